package com.amazon.weblab.mobile.settings;

/**
 * STAND-IN for the A/B test service client's runtime settings: where it keeps its files and when
 * it refreshes. The stand-in reaches no service, so only the working directory is kept.
 */
public class MobileWeblabRuntimeConfiguration {
    private final String workingDirectory;

    public MobileWeblabRuntimeConfiguration(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setEndpoint(MobileWeblabServiceEndpoint endpoint) {
    }

    public void setCleanUpAtInitEnabled(boolean cleanUpAtInitEnabled) {
    }

    public void setUpdateAtInitEnabled(boolean updateAtInitEnabled) {
    }
}
