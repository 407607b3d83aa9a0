package com.amazon.weblab.mobile.settings;

/**
 * STAND-IN for the A/B test service's endpoints.
 */
public enum MobileWeblabServiceEndpoint {
    PROD
}
