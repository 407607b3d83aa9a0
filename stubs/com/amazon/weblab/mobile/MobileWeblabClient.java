package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

/**
 * STAND-IN for the A/B test service's client: it reaches no service, so each weblab answers the
 * default treatment it was registered with. A weblab that was not registered is an error.
 */
public class MobileWeblabClient implements IMobileWeblabClient {
    private final MobileWeblabClientAttributes attributes;
    private final MobileWeblabRuntimeConfiguration configuration;
    private final String sessionId;

    MobileWeblabClient(MobileWeblabClientAttributes attributes,
                       MobileWeblabRuntimeConfiguration configuration,
                       String sessionId) {
        this.attributes = attributes;
        this.configuration = configuration;
        this.sessionId = sessionId;
    }

    @Override
    public IMobileWeblab getWeblab(String weblabName) {
        String treatment = attributes.getWeblabs().get(weblabName);
        if (treatment == null) {
            throw new IllegalArgumentException("Weblab not registered: " + weblabName);
        }
        return () -> () -> treatment;
    }

    public MobileWeblabClientAttributes getAttributes() {
        return attributes;
    }

    public MobileWeblabRuntimeConfiguration getConfiguration() {
        return configuration;
    }

    public String getSessionId() {
        return sessionId;
    }
}
