/*
 * Keeps one process-wide SimClient and one SkillConnectionsClient in static fields, built lazily
 * and shared by every instance. An instance holds only a Context, which its getters pass to the
 * static init methods on first use. Those init methods and teardown are synchronized on the class,
 * so concurrent builds cannot overlap. teardown releases both clients and clears the fields, and
 * the next getter or init call then builds fresh ones. A failed build leaves the field null and
 * returns null, so callers must handle a null client.
 */
package com.amazon.iadscore.sim;

import amazon.speech.simclient.capability.CapabilityClient;
import amazon.speech.simclient.common.SimClient;
import amazon.speech.simclient.context.ContextClient;
import amazon.speech.simclient.event.EventClient;
import amazon.speech.simclient.focus.ExplicitFocusClient;
import amazon.speech.simclient.settings.SettingsClient;
import amazon.speech.simclient.skillconnections.SkillConnectionsClient;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class SimClientManager {
    private static final String LOG_TAG = "[AIOnDeC] SimClient";

    /**
     * Written only by init and cleared by teardown; every instance reads the same value.
     */
    private static SimClient simClient;
    private static SkillConnectionsClient skillConnectionsClient;

    private Context context;

    private SimClientManager() {}

    public SimClientManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached client, or builds one from the stored context through init, which returns
     * null when the SIM services are unavailable.
     */
    public SimClient getSimClient() {
        if (simClient != null) {
            return simClient;
        } else {
            Log.w(LOG_TAG, "SimClient not initialized! Attempting to initialize.");
            return init(context);
        }
    }

    public SkillConnectionsClient getSkillConnectionsClient() {
        if (skillConnectionsClient != null) {
            return skillConnectionsClient;
        } else {
            Log.w(LOG_TAG, "SkillConnectionsClient not initialized! Attempting to initialize.");
            return initSkillConnectionsClient(context);
        }
    }

    /**
     * Each client is torn down before its field is nulled, so a later init builds a new instance
     * rather than handing back one that has been torn down.
     */
    public static synchronized void teardown() {
        if (simClient != null) {
            simClient.teardown();
            simClient = null;
        }
        if (skillConnectionsClient != null) {
            skillConnectionsClient.teardown();
            skillConnectionsClient = null;
        }
    }

    public static synchronized SkillConnectionsClient initSkillConnectionsClient(Context context) {
        if (skillConnectionsClient != null) {
            Log.i(LOG_TAG, "SimClient already initialized");
            return skillConnectionsClient;
        } else {
            // Each successful build starts a dedicated background thread whose Looper backs the
            // Handler given to the client; on failure that thread is quit.
            HandlerThread handlerThread = new HandlerThread("SCBgWorker");
            try {
                handlerThread.start();
                Handler bgWorker = new Handler(handlerThread.getLooper());
                skillConnectionsClient = new SkillConnectionsClient(context, bgWorker);
                Log.i(LOG_TAG, "SkillConnectionsClient initialized");
                return skillConnectionsClient;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to build SkillConnectionsClient", e);
                handlerThread.quit();
                return null;
            }
        }
    }

    /**
     * Registers the capability, event, settings, explicit focus and context clients, so other code
     * can later fetch each of them from the SimClient by its HANDLE.
     */
    public static synchronized SimClient init(Context context) {
        if (simClient != null) {
            Log.i(LOG_TAG, "SimClient already initialized");
            return simClient;
        } else {
            try {
                // This local shadows the static field, which is assigned only after all five
                // registrations succeed, so a failed registration caches nothing.
                SimClient simClient = new SimClient();
                simClient.registerClient(context, CapabilityClient.HANDLE);
                simClient.registerClient(context, EventClient.HANDLE);
                simClient.registerClient(context, SettingsClient.HANDLE);
                simClient.registerClient(context, ExplicitFocusClient.HANDLE);
                simClient.registerClient(context, ContextClient.HANDLE);
                Log.i(LOG_TAG, "SimClient initialized");
                SimClientManager.simClient = simClient;
                return simClient;
            } catch (SimClient.ServiceNotAvailableException ex) {
                Log.e(
                        LOG_TAG,
                        "Failed to build SimClient, the necessary services for this application aren't supported by this device",
                        ex);
                return null;
            }
        }
    }
}
