package com.amazon.aiondec.api.model;

import com.amazon.aiondec.api.model.payload.InteractionStartStopPayload;

/**
 * Tells the client that the Alexa interaction of its ad session is no longer shown.
 */
public class AlexaInteractionStoppedMessage extends Message<InteractionStartStopPayload> {
    public AlexaInteractionStoppedMessage(InteractionStartStopPayload payload) {
        super(MessageType.ALEXA_INTERACTION_STOPPED, payload);
    }
}
