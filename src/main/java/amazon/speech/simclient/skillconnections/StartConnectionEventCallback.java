package amazon.speech.simclient.skillconnections;

/**
 * Receives the result of {@link SkillConnectionsClient#startConnection}, on the client's handler.
 */
public interface StartConnectionEventCallback {
    void onResult(StartConnectionEventResult result);
}
