package com.amazon.identity.auth.device.api;

/**
 * STAND-IN for the device data service's error for a value it cannot give.
 */
public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(String message) {
        super(message);
    }
}
