package com.amazon.aiondec.api.model.payload;

import com.google.gson.JsonElement;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The Alexa action to invoke in the given marketplace, with the ads context it belongs to.
 */
@Data
@AllArgsConstructor
public class InvokeAlexaActionPayload {
    private String marketplaceId;
    private String alexaAction;
    private JsonElement adsContext;

    /**
     * The ads context as JSON text, or null when there is none.
     */
    public String getAdsContextAsString() {
        return adsContext == null ? null : adsContext.toString();
    }
}
