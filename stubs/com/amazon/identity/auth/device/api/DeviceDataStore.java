package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Build;

/**
 * STAND-IN for the device data service: the device type is the product this runs on; it holds no
 * other value.
 */
public class DeviceDataStore {
    private static final String DEVICE_TYPE = "DeviceType";
    private static DeviceDataStore instance;

    private DeviceDataStore() {
    }

    public static synchronized DeviceDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDataStore();
        }
        return instance;
    }

    public String getValue(String key) throws DeviceDataStoreException {
        if (DEVICE_TYPE.equals(key) && Build.PRODUCT != null) {
            return Build.PRODUCT;
        }
        throw new DeviceDataStoreException("No device data for " + key);
    }
}
