package com.amazon.minerva.client.api;

/**
 * STAND-IN for the metrics service's values that the client adds from the device itself.
 */
public enum Predefined {
    DEVICE_TYPE,
    OTA_GROUP_NAME
}
