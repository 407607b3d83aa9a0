/*
 * Callback that BleedoverObserver invokes to end a stale ad session.
 */
package com.amazon.iadscore.aplstate;

public interface ExitIAdsSessionHandler {
    void exitIAdsSession();
}
