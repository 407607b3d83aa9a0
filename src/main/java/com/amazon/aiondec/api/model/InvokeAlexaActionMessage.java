package com.amazon.aiondec.api.model;

import com.amazon.aiondec.api.model.payload.InvokeAlexaActionPayload;

/**
 * Asks for an Alexa action to be sent as an APL user event.
 */
public class InvokeAlexaActionMessage extends Message<InvokeAlexaActionPayload> {
    public InvokeAlexaActionMessage(InvokeAlexaActionPayload payload) {
        super(MessageType.INVOKE_ALEXA_ACTION, payload);
    }
}
