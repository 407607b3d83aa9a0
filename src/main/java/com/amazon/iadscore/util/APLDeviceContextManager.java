/*
 * Publishes APL rendered-document state as device context through the SimClient's ContextClient
 * and pairs it with explicit visual focus from ExplicitFocusClient. setDeviceContext first runs
 * removeDeviceContext, which releases focus and removes the old context, then acquires focus and
 * adds the new context, so each call replaces the state instead of stacking it. Every SIM lookup
 * goes through SimClientManager.getSimClient, which may build the client lazily or return null; a
 * missing client is logged and that step is skipped rather than thrown.
 */
package com.amazon.iadscore.util;

import amazon.speech.simclient.common.SimClient;
import amazon.speech.simclient.context.ContextClient;
import amazon.speech.simclient.focus.ExplicitFocusClient;

import android.util.Log;

import com.amazon.iadscore.common.Constants;
import com.amazon.iadscore.sim.SimClientManager;

public class APLDeviceContextManager {
    private static final String LOG_TAG = "[AIOnDeC] APLCtxMgr";
    private static final String CONTEXT_NAMESPACE = "Alexa.Presentation.APL";
    private final SimClientManager simClientManager;

    public APLDeviceContextManager(SimClientManager simClientManager) {
        this.simClientManager = simClientManager;
    }

    /**
     * Invoke this method to set the RenderedDocumentState context and acquire visual focus. To
     * release the acquired focus and remove the context, call
     * {@link #removeDeviceContext(String, String)}.
     *
     * @param context Valid string ADC.
     */
    public void setDeviceContext(String context) {
        // Any exception, including one from the removal step, is caught and only logged, so the
        // caller gets no failure signal.
        try {
            // Clearing first releases any stale context and its focus before the new pair is
            // taken.
            removeDeviceContext(CONTEXT_NAMESPACE, Constants.RENDERED_DOCUMENT_STATE_CONTEXT_NAME);
            acquireVisualFocus();
            SimClient simClient = simClientManager.getSimClient();
            ContextClient contextClient =
                    simClient != null ? simClient.get(ContextClient.HANDLE) : null;
            if (contextClient != null) {
                Log.i(
                        LOG_TAG,
                        "Add device context result: "
                                + contextClient.addDeviceContext(
                                        CONTEXT_NAMESPACE, Constants.RENDERED_DOCUMENT_STATE_CONTEXT_NAME, context, false));
            } else {
                Log.e(LOG_TAG, "Failed to set context: contextClient is missing.");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Uses the same usage purpose and the same numeric argument as acquireVisualFocus, so this
     * release matches the earlier acquire.
     */
    private void releaseVisualFocus() {
        String usagePurpose = "Alexa.Presentation.APL";
        SimClient simClient = simClientManager.getSimClient();
        ExplicitFocusClient focusClient =
                simClient != null ? simClient.get(ExplicitFocusClient.HANDLE) : null;
        if (focusClient != null) {
            Log.i(
                    LOG_TAG,
                    "Visual focus release result "
                            + focusClient.releaseFocus(usagePurpose, 0x33));
        } else {
            Log.e(LOG_TAG, "Failed to releases VisualFocus: explicitFocusClient is missing.");
        }
    }

    private void acquireVisualFocus() {
        String usagePurpose = "Alexa.Presentation.APL";
        SimClient simClient = simClientManager.getSimClient();
        ExplicitFocusClient focusClient =
                simClient != null ? simClient.get(ExplicitFocusClient.HANDLE) : null;
        if (focusClient != null) {
            Log.i(
                    LOG_TAG,
                    "VisualFocus Taken result "
                            + focusClient.acquireFocus(usagePurpose, 0x33));
        } else {
            Log.e(LOG_TAG, "Failed to acquire VisualFocus: explicitFocusClient is missing.");
        }
    }

    /**
     * Focus is released even when no ContextClient is available, because releaseVisualFocus runs
     * before the ContextClient lookup.
     */
    public synchronized void removeDeviceContext(String namespace, String name) {
        releaseVisualFocus();
        SimClient simClient = simClientManager.getSimClient();
        ContextClient contextClient =
                simClient != null ? simClient.get(ContextClient.HANDLE) : null;
        if (contextClient != null) {
            clearDeviceContext(contextClient, namespace, name);
            Log.d(LOG_TAG, "Cleared device context");
        } else {
            Log.e(LOG_TAG, "contextClient was null.");
        }
    }

    /**
     * The boolean returned by removeDeviceContext is appended directly to the log message.
     */
    private void clearDeviceContext(ContextClient contextClient, String namespace, String name) {
        Log.i(
                LOG_TAG,
                "Device context was removed."
                        + contextClient.removeDeviceContext(namespace, name));
    }
}
