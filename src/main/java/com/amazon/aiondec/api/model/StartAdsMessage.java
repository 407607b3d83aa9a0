package com.amazon.aiondec.api.model;

import com.amazon.aiondec.api.model.payload.StartAdsPayload;

/**
 * Starts the ad session named by adClientSessionId; the payload carries its ads context.
 */
public class StartAdsMessage extends Message<StartAdsPayload> {
    private final String adClientSessionId;

    public StartAdsMessage(String adClientSessionId, StartAdsPayload payload) {
        super(MessageType.START_ADS, payload);
        this.adClientSessionId = adClientSessionId;
    }

    public String getAdClientSessionId() {
        return adClientSessionId;
    }
}
