package com.amazon.aiondec.api.model;

/**
 * A JSON message between a client app and the service. The "type" field names the message and
 * selects its subclass when read; the payload's class is fixed by the subclass.
 *
 * @param <T> payload type
 */
public abstract class Message<T> {
    public enum MessageType {
        INVOKE_ALEXA_ACTION,
        RETRIEVE_DEVICE_CAPABILITIES,
        RETRIEVE_DEVICE_CAPABILITIES_RESPONSE,
        START_ADS,
        END_ADS,
        ALEXA_INTERACTION_STARTED,
        ALEXA_INTERACTION_STOPPED
    }

    private final MessageType type;
    private final T payload;

    protected Message(MessageType type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public MessageType getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
