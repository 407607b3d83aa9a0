package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.service.MobileWeblabDomain;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for what the A/B test service's client is created with: who asks, and the weblabs it
 * may be asked for, each with its default treatment.
 */
public class MobileWeblabClientAttributes {
    private final Map<String, String> weblabs = new HashMap<>();

    public MobileWeblabClientAttributes(String identifier, String applicationName, String applicationVersion,
                                        MobileWeblabOS os, String osVersion, MobileWeblabDomain domain) {
    }

    public void addWeblab(String weblabName, String defaultTreatment) {
        weblabs.put(weblabName, defaultTreatment);
    }

    public Map<String, String> getWeblabs() {
        return weblabs;
    }
}
