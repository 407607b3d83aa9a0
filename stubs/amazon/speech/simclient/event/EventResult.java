package amazon.speech.simclient.event;

/**
 * STAND-IN for the device SDK's outcome of sending an event.
 */
public enum EventResult {
    SUCCESS
}
