package com.amazon.aiondec.api.model.payload;

import com.google.gson.JsonElement;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The ads context of the ad session being started.
 */
@Data
@AllArgsConstructor
public class StartAdsPayload {
    private JsonElement adsContext;

    /**
     * The ads context as JSON text, or null when there is none.
     */
    public String getAdsContextAsString() {
        return adsContext == null ? null : adsContext.toString();
    }
}
