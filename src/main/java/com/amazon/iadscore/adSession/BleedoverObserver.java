/*
 * Reacts to APL state callbacks by reading the ad client session id from the extended attributes
 * and comparing it with the id in the shared AdSessionHolder. When the APL is DISPLAYED and that
 * id is null, empty or different, the registered ExitIAdsSessionHandlers are called in
 * registration order. One runtime failure metric then records whether the handlers finished
 * without an exception. A handler is only called for bleedovers detected after it has been
 * registered.
 */
package com.amazon.iadscore.adSession;

import android.util.Log;

import com.amazon.iadscore.MinervaMetricsManager;
import com.amazon.iadscore.aplstate.APLStateHolder;
import com.amazon.iadscore.aplstate.APLStateHolder.APLState;
import com.amazon.iadscore.aplstate.APLStateHolder.APLStateObserver;
import com.amazon.iadscore.aplstate.ExitIAdsSessionHandler;
import com.amazon.iadscore.sim.SimClientManager;
import com.amazon.iadscore.util.APLExtAttributeUtils;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Observes the APL state and detects a bleedover: the APL is displayed while its ad client session id is missing or
 * does not match the current ad session. All registered {@link ExitIAdsSessionHandler}s are then invoked to exit the
 * stale session.
 */
public class BleedoverObserver implements APLStateObserver {
    private static final String LOG_TAG = "[AIOnDeC] BleedoverObs";
    /**
     * Metric name passed to recordRuntimeFailureMetric after each attempt to end a bleedover.
     */
    private static final String BLEEDOVER_KILLED = "bleedoverKilled";

    /**
     * Handlers are kept in registration order, which is the order killBleedover calls them.
     */
    private final List<ExitIAdsSessionHandler> exitIAdsSessionHandlers = new ArrayList<>();
    private final SimClientManager simClientManager;
    private final MinervaMetricsManager minervaMetricsManager;
    private final AdSessionHolder adSessionHolder;

    public BleedoverObserver(final SimClientManager simClientManager, final AdSessionHolder adSessionHolder, final MinervaMetricsManager minervaMetricsManager) {
        this.simClientManager = simClientManager;
        this.minervaMetricsManager = minervaMetricsManager;
        this.adSessionHolder = adSessionHolder;
    }

    public void registerExitIAdsSessionHandler(final ExitIAdsSessionHandler exitIAdsSessionHandler) {
        // contains compares with equals, so a handler equal to one already in the list is rejected
        // and each handler runs at most once per kill.
        if (exitIAdsSessionHandlers.contains(exitIAdsSessionHandler)) {
            Log.w(LOG_TAG, "This ExitIAdsSessionHandler is already registered!");
            return;
        }

        exitIAdsSessionHandlers.add(exitIAdsSessionHandler);
    }

    public void unregisterExitIAdsSessionHandler(final ExitIAdsSessionHandler exitIAdsSessionHandler) {
        // Removing a handler that is not in the list only logs a warning and leaves the list
        // unchanged.
        if (!exitIAdsSessionHandlers.contains(exitIAdsSessionHandler)) {
            Log.w(LOG_TAG, "This ExitIAdsSessionHandler is not registered!");
            return;
        }

        exitIAdsSessionHandlers.remove(exitIAdsSessionHandler);
    }

    @Override
    public void onStateChanged(final APLState state, final Map<String, Object> extendedAttributes) {
        final String adClientSessionId = APLExtAttributeUtils.getAdClientSessionId(extendedAttributes);

        Log.i(LOG_TAG, String.format("onStateChanged: [state=%s] [adClientSessionId=%s]", state, adClientSessionId));

        // A null or empty id is invalid no matter what the holder contains, because isNullOrEmpty
        // short-circuits before equals. A non-empty id is valid only if it equals the current
        // session. For example, received "s1" with current "s1" is valid, but received "s1" with a
        // current of null is not.
        final boolean adClientSessionIdValid = !Strings.isNullOrEmpty(adClientSessionId) && adClientSessionId.equals(adSessionHolder.getCurrentAdSession());
        if (!adClientSessionIdValid) {
            Log.w(LOG_TAG, String.format("AdClientSessionId was null or does not match expected! [actual=%s, expected=%s]", adClientSessionId, adSessionHolder.getCurrentAdSession()));
        }

        final boolean runningBackgroundSession = !adClientSessionIdValid;
        // An invalid id while the APL is NOT_DISPLAYED is only logged; only a displayed APL
        // triggers the kill.
        final boolean bleedoverDetected = (state == APLState.DISPLAYED) && runningBackgroundSession;
        if (bleedoverDetected) {
            Log.e(LOG_TAG, "Bleedover detected! Attempting to clear.");
            killBleedover();
        }
    }

    private void killBleedover() {
        boolean success = true;
        try {
            // An exception from one handler ends the loop, so the handlers after it are not called
            // for this bleedover.
            for (final ExitIAdsSessionHandler exitIAdsSessionHandler : exitIAdsSessionHandlers) {
                exitIAdsSessionHandler.exitIAdsSession();
            }
        } catch (final Exception e) {
            Log.w(LOG_TAG, "There was a problem invoking an exit handler.", e);
            success = false;
        } finally {
            // Runs on both paths; the failure flag is true only when a handler threw an Exception.
            minervaMetricsManager.recordRuntimeFailureMetric(!success, BLEEDOVER_KILLED);
        }
    }
}
