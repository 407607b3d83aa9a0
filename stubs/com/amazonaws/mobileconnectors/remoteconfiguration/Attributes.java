package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the attributes a remote config client sends with its syncs. The local source
 * serves one configuration per app id, so they are kept but select nothing.
 */
public class Attributes {
    private final Map<String, Object> attributes = new HashMap<>();

    Attributes() {
    }

    public synchronized Attributes addAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public synchronized Map<String, Object> getAllAttributes() {
        return new HashMap<>(attributes);
    }
}
