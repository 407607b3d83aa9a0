package amazon.speech.simclient.common;

/**
 * STAND-IN for the device SDK's outcome of a client call.
 */
public enum InvocationStatus {
    SUCCESS
}
