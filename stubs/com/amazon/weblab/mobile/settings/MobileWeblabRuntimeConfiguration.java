package com.amazon.weblab.mobile.settings;

/**
 * STAND-IN for the A/B test service client's runtime settings: where it keeps its files and when
 * it refreshes. The stand-in reaches no service, so they are only kept.
 */
public class MobileWeblabRuntimeConfiguration {
    private final String workingDirectory;
    private MobileWeblabServiceEndpoint endpoint;
    private boolean cleanUpAtInitEnabled;
    private boolean updateAtInitEnabled;

    public MobileWeblabRuntimeConfiguration(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setEndpoint(MobileWeblabServiceEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setCleanUpAtInitEnabled(boolean cleanUpAtInitEnabled) {
        this.cleanUpAtInitEnabled = cleanUpAtInitEnabled;
    }

    public void setUpdateAtInitEnabled(boolean updateAtInitEnabled) {
        this.updateAtInitEnabled = updateAtInitEnabled;
    }
}
