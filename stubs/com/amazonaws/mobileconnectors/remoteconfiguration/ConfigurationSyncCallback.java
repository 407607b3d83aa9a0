package com.amazonaws.mobileconnectors.remoteconfiguration;

/**
 * STAND-IN for the remote config service's answer to a sync.
 */
public interface ConfigurationSyncCallback {
    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onFailure(Exception exception);

    void onThrottle(long timeLeftMillis);
}
