package com.amazon.weblab.mobile;

/**
 * STAND-IN for the A/B test service's client interface.
 */
public interface IMobileWeblabClient {
    IMobileWeblab getWeblab(String weblabName);
}
