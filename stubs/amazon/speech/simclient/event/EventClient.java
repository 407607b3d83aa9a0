package amazon.speech.simclient.event;

import amazon.speech.simclient.common.AlexaDevice;
import amazon.speech.simclient.common.SimClient;

/**
 * STAND-IN for the device's event client: every event sent is kept in {@link AlexaDevice}.
 */
public class EventClient {
    public static final SimClient.Handle<EventClient> HANDLE = new SimClient.Handle<>(EventClient::new);

    public interface Callback {
        void onResult(EventResult result);
    }

    public void sendEvent(EventMetadata metadata, String payload) {
        AlexaDevice.recordEvent(metadata, payload);
    }

    public void sendEvent(EventMetadata metadata, String payload, Callback callback) {
        sendEvent(metadata, payload);
        callback.onResult(EventResult.SUCCESS);
    }
}
