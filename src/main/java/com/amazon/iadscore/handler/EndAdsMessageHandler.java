package com.amazon.iadscore.handler;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.aiondec.api.IMessageListener;
import com.amazon.aiondec.api.model.EndAdsMessage;
import com.amazon.iadscore.adSession.AdSessionHolder;
import com.amazon.iadscore.aplstate.ExitIAdsSessionHandler;
import com.amazon.iadscore.common.Constants;
import com.amazon.iadscore.sim.SimClientManager;
import com.amazon.iadscore.util.APLDeviceContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler that strictly deals with end ads messages. This class clears
 * the ad session, notifies the registered exit handlers and removes the APL
 * rendered document state from the device context.
 */
public class EndAdsMessageHandler implements MessageHandler<EndAdsMessage> {

    /** Logger tag. */
    private static final String LOG_TAG = "[AIOnDeC] EndAds";

    /** SimClient access. */
    private final SimClientManager simClientManager;

    /**
     * Handlers notified when the ads session ends, in registration order.
     */
    @NonNull
    private final List<ExitIAdsSessionHandler> exitIAdsSessionHandlers;

    /** Should end ads session be received, use this to clear the current ad
     * session. */
    @NonNull
    private final AdSessionHolder adSessionHolder;

    /** Removes the APL device context when the ads session ends. */
    @NonNull
    private final APLDeviceContextManager aplDeviceContextManager;

    /**
     * The exit handler list starts empty; handlers are added only through
     * registerExitIAdsSessionHandler.
     */
    public EndAdsMessageHandler(@NonNull SimClientManager simClientManager,
                                @NonNull APLDeviceContextManager aplDeviceContextManager,
                                @NonNull AdSessionHolder adSessionHolder) {
        this.exitIAdsSessionHandlers = new ArrayList<>();
        this.simClientManager = simClientManager;
        this.aplDeviceContextManager = aplDeviceContextManager;
        this.adSessionHolder = adSessionHolder;
    }

    /**
     * Registers a handler to be called when the ads session ends. A handler
     * that is already registered is not added again.
     * @param handler An implementation of {@link ExitIAdsSessionHandler}
     */
    public void registerExitIAdsSessionHandler(@NonNull ExitIAdsSessionHandler handler) {
        // Duplicates are judged by equals, and a repeat registration is dropped with a warning.
        if (exitIAdsSessionHandlers.contains(handler)) {
            Log.w(LOG_TAG, "This ExitIAdsSessionHandler is already registered!");
        } else {
            exitIAdsSessionHandlers.add(handler);
        }
    }
    /**
     * Unregistering a handler that is not in the list only logs a warning.
     */
    public void unregisterExitIAdsSessionHandler(@NonNull ExitIAdsSessionHandler handler) {
        if (!exitIAdsSessionHandlers.contains(handler)) {
            Log.w(LOG_TAG, "This ExitIAdsSessionHandler is not registered!");
        } else {
            exitIAdsSessionHandlers.remove(handler);
        }
    }

    @Override
    public void handle(@NonNull EndAdsMessage message,
                       @NonNull IMessageListener replyCallback) {
        // clearAdSession takes no id, so any current session is cleared, not only one matching
        // this id. A message without an id leaves the session in place.
        if (message.getAdClientSessionId() != null) {
            Log.i(LOG_TAG, String.format("Clearing ad session %s",
                message.getAdClientSessionId()));
            adSessionHolder.clearAdSession();
        }

        // Handlers run in registration order on the calling thread. If a handler registers or
        // unregisters during the loop, the ArrayList iterator throws. An exception from any
        // handler also skips the device context removal below.
        for (ExitIAdsSessionHandler exitIAdsSessionHandler: exitIAdsSessionHandlers) {
            exitIAdsSessionHandler.exitIAdsSession();
        }

        // Removes the APL rendered document state when the ads session stops.
        aplDeviceContextManager.removeDeviceContext(Constants.APL_PRESENTATION_NAMESPACE,
            Constants.RENDERED_DOCUMENT_STATE_CONTEXT_NAME);
    }
}
