/*
 * Turns an invoke-Alexa-action message into an APL user event in JSON and sends it through the
 * SimClient's event client. handle times only the send attempt and, in its finally block, records
 * the duration, an error flag and a "type:action" label. A metric is recorded when the SimClient
 * is missing, when a runtime exception is rethrown, and on success. No reply is sent through the
 * callback.
 */
package com.amazon.iadscore.handler;

import amazon.speech.simclient.common.SimClient;
import amazon.speech.simclient.event.EventClient;
import amazon.speech.simclient.event.EventMetadata;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.aiondec.api.IMessageListener;
import com.amazon.aiondec.api.model.InvokeAlexaActionMessage;
import com.amazon.aiondec.api.model.Message;
import com.amazon.aiondec.api.model.payload.InvokeAlexaActionPayload;
import com.amazon.iadscore.MinervaMetricsManager;
import com.amazon.iadscore.common.Constants;
import com.amazon.iadscore.model.UserEvent;
import com.amazon.iadscore.model.UserEventArgument;
import com.amazon.iadscore.sim.SimClientManager;
import com.google.gson.Gson;

import java.util.Collections;

/**
 * A handler that strictly deals with invoke Alexa action messages.
 * It sends them as APL (Alexa Presentation Language) user events through
 * the SimClient.
 */
public class AplEventHandler implements MessageHandler<InvokeAlexaActionMessage> {

    /** Logger tag. */
    private static final String LOG_TAG = "[AIOnDeC] AplHandler";

    /** JSON POJO serializer and deserializer. */
    private static final Gson GSON = new Gson();

    /** For sending events through the SimClient. */
    private final SimClientManager simClientManager;

    /** Encapsulate call to instrument call counts, durations, success, etc.
     * for this class related actions. */
    @NonNull
    private final MinervaMetricsManager minervaMetricsManager;

    public AplEventHandler(@NonNull SimClientManager simClientManager,
                           @NonNull MinervaMetricsManager minervaMetricsManager) {
        this.simClientManager = simClientManager;
        this.minervaMetricsManager = minervaMetricsManager;
    }

    @Override
    public void handle(@NonNull InvokeAlexaActionMessage message,
                       @NonNull IMessageListener replyCallback) {
        // The payload is built before the timer starts, so serialization is not counted in the
        // duration. An exception thrown here escapes before any metric is recorded.
        final String eventPayload = buildAplEventPayload(message.getPayload());
        boolean error = false;
        long startTimeMillis = System.currentTimeMillis();
        // The label joins the message type and the requested action with a colon, so metrics can
        // be split by action.
        String messageInformation = String.format("%s:%s",
            Message.MessageType.INVOKE_ALEXA_ACTION,
            message.getPayload().getAlexaAction());
        try {
            SimClient simClient = simClientManager.getSimClient();
            // Returning inside the try still runs the finally block, so a missing SimClient is
            // recorded as an error without throwing.
            if (simClient == null) {
                Log.i(LOG_TAG, "Cannot send APL event, SimClient is null.");
                error = true;
                return;
            }

            EventMetadata eventMetadata = new EventMetadata(Constants.APL_PRESENTATION_NAMESPACE,
                Constants.USER_EVENT_CONTEXT_NAME);
            simClient.get(EventClient.HANDLE)
                .sendEvent(eventMetadata, eventPayload);
            Log.i(LOG_TAG, "Apl event was sent for " + eventMetadata.getName());
        } catch (RuntimeException e) {
            // The error is flagged before rethrowing, so the metric records the failure while the
            // caller still receives the exception.
            error = true;
            throw e;
        } finally {
            // The duration uses wall-clock time, so a clock change during the send can skew it.
            long elapsedDuration = System.currentTimeMillis() - startTimeMillis;
            minervaMetricsManager.recordSendMessageMetrics(
                elapsedDuration, error, messageInformation);
        }
    }

    @NonNull
    private String buildAplEventPayload(@NonNull InvokeAlexaActionPayload payload) {
        // The interaction id is a fixed placeholder, and the ads context is carried as a string
        // payload.
        UserEventArgument argument = UserEventArgument.builder()
                .marketplaceId(payload.getMarketplaceId())
                .eventName(payload.getAlexaAction())
                .payloadAsString(payload.getAdsContextAsString())
                .interactionId("not-available")
                .build();

        // A user event with a single argument, tagged with the fixed presentation token.
        UserEvent userEvent = UserEvent.builder()
                .presentationToken(Constants.PRESENTATION_TOKEN)
                .arguments(Collections.singletonList(argument))
                .build();
        return GSON.toJson(userEvent);
    }
}
