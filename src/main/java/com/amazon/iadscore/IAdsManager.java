/*
 * Receives JSON messages from client apps over a binder interface, checks the calling app's
 * signature, deserializes each message and dispatches it by type to one of four handlers,
 * recording latency and failure metrics for each call. Replies reach the client through a single
 * registered listener. registerMessageListener sets it, removeMessageListener clears it, and
 * sendMessage and invokeHandler read it, so nothing can be delivered before a client registers.
 * The class also observes APL display state and, for the current ad session only, sends
 * interaction started or stopped messages to that listener. Capability queries run on a private
 * single-thread executor. A separate no-op stub implements the same interface, and every one of
 * its calls only logs a warning.
 */
package com.amazon.iadscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.amazon.aiondec.api.AIOnDeCServiceInterface;
import com.amazon.aiondec.api.IMessageListener;
import com.amazon.aiondec.api.model.AlexaInteractionStartedMessage;
import com.amazon.aiondec.api.model.AlexaInteractionStoppedMessage;
import com.amazon.aiondec.api.model.Message;
import com.amazon.aiondec.api.model.payload.InteractionStartStopPayload;
import com.amazon.iadscore.adSession.AdSessionHolder;
import com.amazon.iadscore.aplstate.APLStateHolder;
import com.amazon.iadscore.auth.SignatureVerifier;
import com.amazon.iadscore.config.model.RuntimeConfig;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.amazon.iadscore.handler.AplEventHandler;
import com.amazon.iadscore.handler.EndAdsMessageHandler;
import com.amazon.iadscore.handler.MessageHandler;
import com.amazon.iadscore.handler.RetrieveCapabilitiesHandler;
import com.amazon.iadscore.handler.StartAdsMessageHandler;
import com.amazon.iadscore.sim.SimClientManager;
import com.amazon.iadscore.util.APLCapabilitiesCache;
import com.amazon.iadscore.util.APLDeviceContextManager;
import com.amazon.iadscore.util.APLExtAttributeUtils;
import com.amazon.iadscore.util.AriaCapabilityUtil;
import com.amazon.iadscore.util.AriaWarmupHelper;
import com.amazon.iadscore.util.MessageAdapter;
import com.amazon.iadscore.weblab.WeblabManager;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IAdsManager extends AIOnDeCServiceInterface.Stub implements APLStateHolder.APLStateObserver {
    private static final String LOG_TAG = "[AIOnDeC] IAdsManager";

    /**
     * Shared serializer used only for outgoing interaction messages; incoming messages are parsed
     * by MessageAdapter instead.
     */
    private static final Gson GSON = new Gson();

    private final WeblabManager weblabManager;
    private final ArcusConfigStore<RuntimeConfig> runtimeConfigStore;
    /**
     * Built once per instance and immutable. The RETRIEVE_DEVICE_CAPABILITIES and END_ADS entries
     * are the same objects held in the fields below, so state in those handlers is shared between
     * map dispatch and direct calls.
     */
    private final ImmutableMap<Message.MessageType, MessageHandler> messageHandlers;
    private final SimClientManager simClientManager;
    private final MinervaMetricsManager minervaMetricsManager;
    private final SignatureVerifier signatureVerifier;
    private final AdSessionHolder adSessionHolder;
    private final EndAdsMessageHandler endAdsMessageHandler;
    private final RetrieveCapabilitiesHandler retrieveCapabilitiesHandler;
    /**
     * Single thread, so capability queries submitted through one manager run one at a time in
     * submission order.
     */
    private final ExecutorService executorService;
    private final AriaCapabilityUtil ariaCapabilityUtil;

    /**
     * Package-private and not final; it is null until a client registers and again after removal,
     * and handlers receive whatever value it holds at dispatch time.
     */
    IMessageListener iMessageListener;

    public ImmutableMap<Message.MessageType, MessageHandler> getMessageHandlers() {
        return messageHandlers;
    }

    /**
     * The capability cache and the capability handler are built from the same default
     * SharedPreferences, and the START_ADS handler reuses that cache. The listener is left null
     * here.
     */
    public IAdsManager(@NonNull final Context context, @NonNull final SimClientManager simClientManager,
                       @NonNull final MinervaMetricsManager minervaMetricsManager,
                       @NonNull final AdSessionHolder adSessionHolder, @NonNull final EndAdsMessageHandler endAdsMessageHandler,
                       @NonNull final APLDeviceContextManager aplDeviceContextManager, @NonNull final SignatureVerifier signatureVerifier,
                       @NonNull final ArcusConfigStore<RuntimeConfig> runtimeConfigStore, @NonNull final WeblabManager weblabManager,
                       @NonNull final String deviceKey) {
        this.signatureVerifier = signatureVerifier;
        this.runtimeConfigStore = runtimeConfigStore;
        executorService = Executors.newSingleThreadExecutor();
        this.simClientManager = simClientManager;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.minervaMetricsManager = minervaMetricsManager;
        this.adSessionHolder = adSessionHolder;
        this.endAdsMessageHandler = endAdsMessageHandler;
        this.weblabManager = weblabManager;
        final APLCapabilitiesCache aplCapabilitiesCache = new APLCapabilitiesCache(sp);
        ariaCapabilityUtil = new AriaCapabilityUtil(context.getPackageManager());
        this.retrieveCapabilitiesHandler = new RetrieveCapabilitiesHandler(simClientManager, aplCapabilitiesCache, sp, this.minervaMetricsManager,
                this.runtimeConfigStore, ariaCapabilityUtil, deviceKey);
        // SharedPreferences holds change listeners weakly, so the field referencing this handler
        // is what keeps it registered for as long as this manager lives.
        sp.registerOnSharedPreferenceChangeListener(this.retrieveCapabilitiesHandler);
        final AriaWarmupHelper ariaWarmupHelper = new AriaWarmupHelper(context, ariaCapabilityUtil);
        // ImmutableMap.Builder rejects duplicate keys when build() is called, so each message type
        // maps to exactly one handler.
        messageHandlers = new ImmutableMap.Builder<Message.MessageType, MessageHandler>()
                .put(Message.MessageType.INVOKE_ALEXA_ACTION, new AplEventHandler(simClientManager, minervaMetricsManager))
                .put(Message.MessageType.RETRIEVE_DEVICE_CAPABILITIES, this.retrieveCapabilitiesHandler)
                .put(Message.MessageType.START_ADS, new StartAdsMessageHandler(simClientManager, aplDeviceContextManager,
                        adSessionHolder, ariaWarmupHelper, this.runtimeConfigStore, aplCapabilitiesCache))
                .put(Message.MessageType.END_ADS, this.endAdsMessageHandler).build();
    }

    /**
     * Takes a prebuilt handler map and a preset listener and needs no Context, so no preferences
     * listener is registered and no cache is created.
     */
    @VisibleForTesting
    protected IAdsManager(@NonNull final IMessageListener iMessageListener,
                          @NonNull final ImmutableMap<Message.MessageType, MessageHandler> messageHandlers,
                          @NonNull final SimClientManager simClientManager,
                          @NonNull final MinervaMetricsManager minervaMetricsManager,
                          @NonNull final AdSessionHolder adSessionHolder,
                          @NonNull final EndAdsMessageHandler endAdsMessageHandler,
                          @NonNull final RetrieveCapabilitiesHandler retrieveCapabilitiesHandler,
                          @NonNull final SignatureVerifier signatureVerifier,
                          @NonNull final ArcusConfigStore<RuntimeConfig> runtimeConfigStore,
                          @NonNull final AriaCapabilityUtil ariaCapabilityUtil,
                          @NonNull final WeblabManager weblabManager) {
        this.messageHandlers = messageHandlers;
        this.iMessageListener = iMessageListener;
        this.minervaMetricsManager = minervaMetricsManager;
        this.signatureVerifier = signatureVerifier;
        executorService = Executors.newSingleThreadExecutor();
        this.simClientManager = simClientManager;
        this.adSessionHolder = adSessionHolder;
        this.endAdsMessageHandler = endAdsMessageHandler;
        this.weblabManager = weblabManager;
        this.runtimeConfigStore = runtimeConfigStore;
        this.retrieveCapabilitiesHandler = retrieveCapabilitiesHandler;
        this.ariaCapabilityUtil = ariaCapabilityUtil;
    }

    /**
     * Handles a message received from the client.
     *
     * @param msg A message from the client.
     */
    @Override
    public void sendMessage(final String msg) throws RemoteException {
        // The check comes before timing starts, so a rejected caller produces no metric and
        // receives a normal return rather than an exception.
        if (!signatureVerifier.isCallingAppVerified(Binder.getCallingUid())) {
            Log.w(LOG_TAG, "Unauthorized. Aborting sendMessage.");
            return;
        }

        final long start = System.currentTimeMillis();
        boolean isException = false;

        // Keeps "UNKNOWN" if deserialization throws before a type is read, so the log line and
        // metric still carry a type value.
        String messageType = "UNKNOWN";
        try {
            final Message<?> message = MessageAdapter.deserialize(msg);
            final Message.MessageType messageTypeEnum = message.getType();
            // A type with no map entry gives null here; the handle call below then throws, and the
            // catch logs and records it as a failure.
            final MessageHandler messageHandler = messageHandlers.get(messageTypeEnum);
            messageType = messageTypeEnum.toString();
            Log.i(LOG_TAG, "Received message of type: " + messageType);
            // The handler receives the current listener, which may be null if no client has
            // registered.
            messageHandler.handle(message, iMessageListener);
        } catch (final Exception ex) {
            isException = true;
            Log.wtf(LOG_TAG, String.format("Failed to handle message [type=%s].", messageType), ex);
            // Only a RemoteException propagates back to the binder caller. Any other exception is
            // logged and the caller sees a normal return. The finally block still records the
            // metric in both cases.
            if (ex instanceof RemoteException) {
                throw (RemoteException) ex;
            }
        } finally {
            // Latency covers deserialization and handling. For example, a start of 1000 ms and an
            // end of 1012 ms records 12 ms.
            final long latency = System.currentTimeMillis() - start;
            this.minervaMetricsManager.recordSendMessageMetrics(latency, isException, messageType);
        }
    }

    /**
     * Registers the given callback function to send messages.
     *
     * @param listener The callback function used to send messages.
     */
    @Override
    public void registerMessageListener(@NonNull final IMessageListener listener) {
        if (!signatureVerifier.isCallingAppVerified(Binder.getCallingUid())) {
            Log.w(LOG_TAG, "Unauthorized. Aborting registerMessageListener.");
            return;
        }

        final long start = System.currentTimeMillis();
        boolean isException = false;

        try {
            // A plain assignment, so a later registration replaces the earlier listener and only
            // the last registered client receives messages.
            this.iMessageListener = listener;
        } catch (final Exception ex) {
            isException = true;
            Log.wtf(LOG_TAG, "There was a problem registering the message listener.", ex);
        } finally {
            final long latency = System.currentTimeMillis() - start;
            this.minervaMetricsManager.recordRuntimeMetrics(
                    latency,
                    isException,
                    MinervaMetricsManager.REGISTER_MESSAGE_LISTENER_OPERATION_NAME
            );
        }
    }

    @Override
    public void removeMessageListener() {
        if (!signatureVerifier.isCallingAppVerified(Binder.getCallingUid())) {
            Log.w(LOG_TAG, "Unauthorized. Aborting removeMessageListener.");
            return;
        }
        // Unlike registration, removal records no metric. Later dispatches pass a null listener.
        iMessageListener = null;
    }

    /**
     * Passes the message to the registered listener, or logs a warning
     * if no listener is registered.
     */
    public void invokeHandler(final String msg) throws RemoteException {
        // Without a listener the message is dropped after logging; nothing is queued for a later
        // registration.
        if (iMessageListener == null) {
            Log.w(LOG_TAG, "Message listener not registered");
        } else {
            iMessageListener.onMessage(msg);
        }
    }

    /**
     * Queries device capabilities on a background thread.
     */
    public void queryDeviceCapabilities() {
        // Returns at once. submit wraps the task in a Future that is not kept, so an exception
        // thrown by the query never reaches this caller.
        executorService.submit(() -> retrieveCapabilitiesHandler.queryDeviceCapabilities());
    }

    /**
     * Sends an Alexa interaction started/stopped message to the listener for the APL state change
     * and records its metrics.
     *
     * @param newState      new APL state value.
     * @param extAttributes attributes related to APL in a message.
     */
    @Override
    public void onStateChanged(final APLStateHolder.APLState newState, final Map<String, Object> extAttributes) {
        final String adClientSessionId = APLExtAttributeUtils.getAdClientSessionId(extAttributes);
        final String adExperienceType = APLExtAttributeUtils.getAdExperienceType(extAttributes);

        Log.i(LOG_TAG, String.format(
                "Receiving APLState [%s] changed event for [adClientSessionId=%s, adExperienceType=%s]",
                newState, adClientSessionId, adExperienceType));

        // Ignores events with an empty session id or one differing from the holder's current
        // session. For example, "s1" while the current session is "s2" returns here without any
        // metric. The warning logs the current session, not the received one.
        if (Strings.isNullOrEmpty(adClientSessionId) || !adClientSessionId.equals(adSessionHolder.getCurrentAdSession())) {
            Log.w(LOG_TAG, String.format("APLState not for current adClientSessionId[%s]; ignoring.", adSessionHolder.getCurrentAdSession()));
            return;
        }

        final Message<InteractionStartStopPayload> msg;

        // Only DISPLAYED and NOT_DISPLAYED produce a message. Any other state is logged and
        // returns before timing, so it records no metric.
        switch (newState) {
            case DISPLAYED:
                msg = new AlexaInteractionStartedMessage(new InteractionStartStopPayload(adClientSessionId, adExperienceType));
                break;
            case NOT_DISPLAYED:
                msg = new AlexaInteractionStoppedMessage(new InteractionStartStopPayload(adClientSessionId, adExperienceType));
                break;
            default:
                Log.e(LOG_TAG, String.format("Unknown apl state '%s'. Skip processing", newState));
                return;
        }

        // Timing starts after the message is built and covers JSON serialization and delivery to
        // the listener.
        final long start = System.currentTimeMillis();
        boolean isException = false;
        try {
            // A missing listener only logs and does not throw, so that case is recorded as a
            // non-failure.
            invokeHandler(GSON.toJson(msg));
        } catch (Exception e) {
            isException = true;
            Log.e(LOG_TAG, "Failed to handle alexa interaction event." ,e);
        } finally {
            long latency = System.currentTimeMillis() - start;
            // The metric type is the started or stopped message type chosen in the switch.
            this.minervaMetricsManager.recordSendMessageMetrics(latency, isException, msg.getType().toString());
        }
    }
}
