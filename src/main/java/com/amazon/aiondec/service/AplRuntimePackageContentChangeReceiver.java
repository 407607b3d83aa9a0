/*
 * Listens for package-change broadcasts and, when the changed package is the one named by
 * Constants.ARIA_PACKAGE_NAME, asks the IAdsManager to query device capabilities again after a
 * delay. The query runs on a single-thread scheduled executor rather than on the broadcast thread,
 * so repeated broadcasts queue their re-queries one after another.
 */
package com.amazon.aiondec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amazon.aiondec.Constants;
import com.amazon.iadscore.IAdsManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receiver for package content changed event
 */
public class AplRuntimePackageContentChangeReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "[AIOnDeC] APLChangeRcvr";
    private IAdsManager iAdsManager;
    private final ScheduledExecutorService executorService;

    public AplRuntimePackageContentChangeReceiver(IAdsManager iAdsManager)
    {
        this.iAdsManager = iAdsManager;
        this.executorService = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Protected constructor letting subclasses supply the executor that runs the delayed query
     * instead of creating a new single-thread one.
     */
    protected AplRuntimePackageContentChangeReceiver(IAdsManager iAdsManager, ScheduledExecutorService executorService)
    {
        this.iAdsManager = iAdsManager;
        this.executorService = executorService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Uri uri = intent.getData();
        // For a package URI the scheme-specific part is the package name, so an intent without
        // data or a change to any other package is ignored.
        if(uri != null && uri.getSchemeSpecificPart() != null && Constants.ARIA_PACKAGE_NAME.equals(uri.getSchemeSpecificPart()))
        {
            Log.i(LOG_TAG, String.format("%s has changed, re-evaluating the device capabilities", Constants.ARIA_PACKAGE_NAME));
            // Re-query the device capabilities after a 3 second delay
            executorService.schedule(() -> iAdsManager.queryDeviceCapabilities(), 3, TimeUnit.SECONDS);
        }
    }
}
