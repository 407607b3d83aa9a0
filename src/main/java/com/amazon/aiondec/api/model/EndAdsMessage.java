package com.amazon.aiondec.api.model;

/**
 * Ends the ad session named by adClientSessionId. It has no payload of its own.
 */
public class EndAdsMessage extends Message<Object> {
    private final String adClientSessionId;

    public EndAdsMessage(String adClientSessionId) {
        super(MessageType.END_ADS, null);
        this.adClientSessionId = adClientSessionId;
    }

    public String getAdClientSessionId() {
        return adClientSessionId;
    }
}
