/*
 * Builds the client from attributes, configuration and session id alone; marketplace, customer and
 * context are ignored.
 */
package com.amazon.weblab.mobile;

import android.content.Context;

import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

/**
 * STAND-IN for the A/B test service client's factory.
 */
public final class MobileWeblabClientFactory {
    private MobileWeblabClientFactory() {
    }

    public static IMobileWeblabClient createMobileWeblabClient(MobileWeblabClientAttributes attributes,
                                                               MobileWeblabRuntimeConfiguration configuration,
                                                               String sessionId,
                                                               String marketplaceId,
                                                               String customerId,
                                                               Context context) {
        return new MobileWeblabClient(attributes, configuration, sessionId);
    }
}
