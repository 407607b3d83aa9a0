package amazon.speech.simclient.capability;

import amazon.speech.simclient.common.AlexaDevice;
import amazon.speech.simclient.common.SimClient;

/**
 * STAND-IN for the device's capability client: answers the interface versions that
 * {@link AlexaDevice} reports.
 */
public class CapabilityClient {
    public static final SimClient.Handle<CapabilityClient> HANDLE = new SimClient.Handle<>(CapabilityClient::new);

    public interface InterfaceVersionCallback {
        void onResult(boolean success, String version);
    }

    /** Fails when the device reports no version for the namespace. */
    public void getInterfaceVersion(String namespace, InterfaceVersionCallback callback) {
        String version = AlexaDevice.getInterfaceVersion(namespace);
        callback.onResult(version != null, version);
    }
}
