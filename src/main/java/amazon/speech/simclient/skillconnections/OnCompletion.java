package amazon.speech.simclient.skillconnections;

/**
 * What the skill connection sends back to the requesting skill when it completes. Travels in a
 * {@link StartConnectionRequest} as the constant's name.
 */
public enum OnCompletion {
    /** Only a failed connection is reported back. */
    SEND_ERRORS_ONLY
}
