package com.amazon.weblab.mobile;

/**
 * STAND-IN for one weblab of the A/B test service's client.
 */
public interface IMobileWeblab {
    /** The treatment this device is in; recording a trigger is not kept by the stand-in. */
    ITreatment getTreatmentAndRecordTrigger();
}
