/*
 * Keeps device context in AlexaDevice, keyed by namespace and name.
 */
package amazon.speech.simclient.context;

import amazon.speech.simclient.common.AlexaDevice;
import amazon.speech.simclient.common.SimClient;

/**
 * STAND-IN for the device's context client: keeps the device context in {@link AlexaDevice}.
 */
public class ContextClient {
    public static final SimClient.Handle<ContextClient> HANDLE = new SimClient.Handle<>(ContextClient::new);

    public boolean addDeviceContext(String namespace, String name, String context, boolean persistent) {
        AlexaDevice.putDeviceContext(namespace, name, context);
        return true;
    }

    public boolean removeDeviceContext(String namespace, String name) {
        return AlexaDevice.removeDeviceContext(namespace, name);
    }
}
