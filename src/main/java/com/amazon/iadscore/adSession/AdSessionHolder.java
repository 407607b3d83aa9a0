/*
 * Keeps one process-wide ad session id in a static AtomicReference, so every AdSessionHolder
 * instance reads and writes the same value. Setting an id logs a warning when it replaces a
 * non-null id, and clearing resets it to null.
 */
package com.amazon.iadscore.adSession;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public class AdSessionHolder {
    private static final String LOG_TAG = "[AIOnDeC] AdSession";

    /**
     * Null means there is no current ad session, which is both the start value and the value after
     * clearAdSession.
     */
    private static final AtomicReference<String> AD_SESSION_ID = new AtomicReference<>(null);

    /**
     * Update the reference to have been indicated the given ad session.
     */
    public void setCurrentAdSession(final String adClientSessionId) {
        Log.i(LOG_TAG, String.format("Setting current ad session [%s]", adClientSessionId));

        // getAndSet swaps in the new id and returns the old one in a single atomic step, so the
        // overwrite check sees exactly the id this call replaced.
        final String previousSessionId = AD_SESSION_ID.getAndSet(adClientSessionId);
        final boolean overwroteExistingSession = (previousSessionId != null);
        if (overwroteExistingSession) {
            Log.w(LOG_TAG, String.format("Current ad session overwritten: [%s]", previousSessionId));
        }
    }

    public String getCurrentAdSession() {
        return AD_SESSION_ID.get();
    }

    /**
     * Clear the reference of any observed ad session.
     */
    public void clearAdSession() {
        final String previousSession = AD_SESSION_ID.getAndSet(null);
        Log.i(LOG_TAG, String.format("Cleared current ad session [%s]", previousSession));
    }
}
