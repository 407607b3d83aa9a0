/*
 * Bound service that hands each binding client the application's shared IAdsManager as its binder,
 * after first fetching the weblab manager from the application.
 */
package com.amazon.aiondec.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.iadscore.IAdsManager;
import com.amazon.iadscore.NullIAdsManager;
import com.amazon.iadscore.weblab.WeblabManager;

public class AIOnDeC3PService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        getWeblabManager();
        return getIAdsManager();
    }

    private IAdsManager getIAdsManager() {
        // Every accessor casts getApplication() to IAdsServiceApplication, so the hosting
        // application must implement that interface or binding throws ClassCastException.
        return ((IAdsServiceApplication) getApplication()).getIAdsManager();
    }

    private WeblabManager getWeblabManager() {
        return ((IAdsServiceApplication) getApplication()).getWeblabManager();
    }

    private NullIAdsManager getNullIAdsManager() {
        return ((IAdsServiceApplication) getApplication()).getNullIAdsManager();
    }
}
