package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

/**
 * STAND-IN for the sign-in service's customer attributes: with no account signed in there are
 * none, so every attribute comes back empty.
 */
public class CustomerAttributeStore {
    private static final String KEY_VALUE = "value";
    private static final String KEY_DEFAULT_VALUE = "defaultValue";
    private static CustomerAttributeStore instance;

    private CustomerAttributeStore() {
    }

    public static synchronized CustomerAttributeStore getInstance(Context context) {
        if (instance == null) {
            instance = new CustomerAttributeStore();
        }
        return instance;
    }

    public Bundle peekAttribute(String account, String key) {
        return new Bundle();
    }

    /** The attribute's value, or its default when it has none; null when it has neither. */
    public static String getValueOrAttributeDefault(Bundle attribute) {
        return attribute.getString(KEY_VALUE, attribute.getString(KEY_DEFAULT_VALUE));
    }
}
