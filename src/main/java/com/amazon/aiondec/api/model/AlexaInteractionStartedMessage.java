package com.amazon.aiondec.api.model;

import com.amazon.aiondec.api.model.payload.InteractionStartStopPayload;

/**
 * Tells the client that the Alexa interaction of its ad session is shown.
 */
public class AlexaInteractionStartedMessage extends Message<InteractionStartStopPayload> {
    public AlexaInteractionStartedMessage(InteractionStartStopPayload payload) {
        super(MessageType.ALEXA_INTERACTION_STARTED, payload);
    }
}
