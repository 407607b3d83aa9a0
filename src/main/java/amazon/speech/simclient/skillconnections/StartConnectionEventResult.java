package amazon.speech.simclient.skillconnections;

/**
 * Result of a start-connection request. The service reports it by name; a name that is not one
 * of these arrives as {@link #UNSUPPORTED_RESULT}.
 */
public enum StartConnectionEventResult {
    SUCCESS,
    INTERNAL_ERROR,
    UNSUPPORTED_RESULT
}
