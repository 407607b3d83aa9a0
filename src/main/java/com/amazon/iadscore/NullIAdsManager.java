/*
 * Implements the same binder service interface as the active manager but does nothing. Each of its
 * three calls only logs a warning, with no caller check, no metrics and no listener kept.
 */
package com.amazon.iadscore;

import android.util.Log;

import com.amazon.aiondec.api.AIOnDeCServiceInterface;
import com.amazon.aiondec.api.IMessageListener;

/**
 * No-op implementation of the service interface used when this binding is disabled.
 */
public class NullIAdsManager extends AIOnDeCServiceInterface.Stub {
    private static final String LOG_TAG = "[AIOnDeC] NullIAdsMgr";

    @Override
    public void sendMessage(String msg) {
        Log.w(LOG_TAG, "sendMessage: no-op as this binding is disabled.");
    }

    @Override
    public void registerMessageListener(IMessageListener messageHandler) {
        Log.w(LOG_TAG, "registerMessageListener: no-op as this binding is disabled.");
    }

    @Override
    public void removeMessageListener() {
        Log.w(LOG_TAG, "removeMessageListener: no-op as this binding is disabled.");
    }
}
