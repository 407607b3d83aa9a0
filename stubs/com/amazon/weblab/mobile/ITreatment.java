package com.amazon.weblab.mobile;

/**
 * STAND-IN for a weblab's treatment as the A/B test service's client gives it.
 */
public interface ITreatment {
    String getTreatment();
}
