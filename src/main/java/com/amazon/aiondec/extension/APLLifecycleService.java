/*
 * Runs as an Alexa APL extension service that keeps the shared APLStateHolder told whether the ad
 * document is on screen, and that lets other components end the ad session. Lifecycle callbacks
 * map directly to DISPLAYED or NOT_DISPLAYED. Incoming messages are parsed into a CommandMessage,
 * and only a "register" command passes its attributes to the holder. Between onCreate and
 * onDestroy the service is registered as the ExitIAdsSessionHandler of both the bleedover observer
 * and the end-ads handler, which trigger the exit broadcast. All three collaborators come from the
 * Application object.
 */
package com.amazon.aiondec.extension;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.aiondec.R;
import com.amazon.aiondec.extension.models.BaseMessage;
import com.amazon.aiondec.extension.models.CommandMessage;
import com.amazon.aiondec.extension.typeadapters.CommandMessageTypeAdapter;
import com.amazon.aiondec.extension.typeadapters.Serializer;
import com.amazon.alexa.android.extension.discovery.AbstractExtensionService;
import com.amazon.alexa.android.extension.discovery.ExtensionMultiplexService;
import com.amazon.iadscore.adSession.BleedoverObserver;
import com.amazon.iadscore.aplstate.APLStateHolder;
import com.amazon.iadscore.aplstate.ExitIAdsSessionHandler;
import com.amazon.iadscore.handler.EndAdsMessageHandler;

import java.util.HashMap;
import java.util.Map;

public class APLLifecycleService extends AbstractExtensionService implements ExitIAdsSessionHandler {

    private static final String TAG = "[AIOnDeC] APLLifecycle";
    private static final String REGISTER_COMMAND = "register";

    /**
     * Fixed event JSON with an empty payload that exitIAdsSession broadcasts unchanged; nothing in
     * it varies per session.
     */
    private static final String EXIT_SESSION_COMMAND =
        "{"
                + "\"version\": \"1.0\","
                + "\"method\": \"Event\","
                + "\"target\": \"aplext:iadsservice:10\","
                + "\"name\": \"KillAdExperience\","
                + "\"payload\": {}"
                + "}";

    @Override
    public String getName() {
        // The URI clients connect with is read from a string resource, so changing it needs no
        // code change.
        return getString(R.string.uri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the two shared, application-level handlers from calling back into a
        // destroyed service; it mirrors the registration in onCreate.
        getBleedoverObserver().unregisterExitIAdsSessionHandler(this);
        getEndAdsMessageHandler().unregisterExitIAdsSessionHandler(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration follows super.onCreate, so the base service is set up before any handler
        // can call exitIAdsSession.
        getBleedoverObserver().registerExitIAdsSessionHandler(this);
        getEndAdsMessageHandler().registerExitIAdsSessionHandler(this);
    }

    @Override
    public void onMessage(final ExtensionMultiplexService.ConnectionID connectionId, int clientId, final String message) {
        Log.d(TAG, "onMessage");
        // Null or empty messages return before any parsing.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Serializer<CommandMessage> commandMessageSerializer = new Serializer<>();
        CommandMessage commandMessage = commandMessageSerializer.deserialize(
                new CommandMessageTypeAdapter(), message);
        // A message the adapter cannot turn into a CommandMessage comes back null and is ignored.
        if (commandMessage == null) {
            return;
        }

        switch(commandMessage.getMethod()) {
            case BaseMessage.MSG_METHOD_COMMAND:
                final String commandName = commandMessage.getName();
                Map<String, Object> attributes = new HashMap<>();
                // Attributes default to an empty map, so handleRegister gets a non-null map even
                // when the payload or its attributes are absent.
                if (commandMessage.getPayload() != null && commandMessage.getPayload().getAttributes() != null) {
                    attributes = commandMessage.getPayload().getAttributes();
                }
                // Only the "register" command name changes state; other command names and messages
                // with the register method fall through with no effect.
                if (REGISTER_COMMAND.equals(commandName)) {
                    getAPLStateHolder().handleRegister(APLStateHolder.APLState.DISPLAYED, attributes);
                }
                break;
            case BaseMessage.MSG_METHOD_REGISTER:
                break;
        }
    }

    @Override
    public void onFocusLost(ExtensionMultiplexService.ConnectionID connectionId, int clientId) {
        Log.d(TAG, "onFocusLost");
        // Focus loss, pause and exit all set NOT_DISPLAYED, while focus gain and resume set
        // DISPLAYED, so the holder reflects the most recent callback.
        getAPLStateHolder().updateState(APLStateHolder.APLState.NOT_DISPLAYED);
    }

    @Override
    public void onFocusGained(ExtensionMultiplexService.ConnectionID connectionId, int clientId) {
        Log.d(TAG, "onFocusGained");
        getAPLStateHolder().updateState(APLStateHolder.APLState.DISPLAYED);
    }

    @Override
    public void onPause(ExtensionMultiplexService.ConnectionID connectionId, int clientId) {
        Log.d(TAG, "onPause");
        getAPLStateHolder().updateState(APLStateHolder.APLState.NOT_DISPLAYED);
    }

    @Override
    public void onResume(ExtensionMultiplexService.ConnectionID connectionId, int clientId) {
        Log.d(TAG, "onResume");
        getAPLStateHolder().updateState(APLStateHolder.APLState.DISPLAYED);
    }

    @Override
    public void onExit(ExtensionMultiplexService.ConnectionID connectionId, int clientId) {
        Log.d(TAG, "onExit");
        getAPLStateHolder().updateState(APLStateHolder.APLState.NOT_DISPLAYED);
    }

    @Override
    public void exitIAdsSession() {
        sendBroadcast(EXIT_SESSION_COMMAND);
    }

    private APLStateHolder getAPLStateHolder() {
        // The cast requires the application class to implement IAdsServiceApplication, otherwise
        // it throws ClassCastException; each getter looks the object up again rather than caching
        // it.
        return ((IAdsServiceApplication) getApplication()).getAplStateHolder();
    }

    private EndAdsMessageHandler getEndAdsMessageHandler() {
        return ((IAdsServiceApplication) getApplication()).getEndAdsMessageHandler();
    }

    private BleedoverObserver getBleedoverObserver() {
        return ((IAdsServiceApplication) getApplication()).getBleedoverObserver();
    }
}
