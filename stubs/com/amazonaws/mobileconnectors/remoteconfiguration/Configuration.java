package com.amazonaws.mobileconnectors.remoteconfiguration;

/**
 * STAND-IN for the remote config service's configuration: its JSON text.
 */
public class Configuration {
    private final String json;

    Configuration(String json) {
        this.json = json;
    }

    public String getAsJsonString() {
        return json;
    }
}
