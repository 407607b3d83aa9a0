package amazon.speech.simclient.focus;

import amazon.speech.simclient.common.AlexaDevice;
import amazon.speech.simclient.common.SimClient;

/**
 * STAND-IN for the device's focus client: keeps the focus held in {@link AlexaDevice}. The
 * channel is not told apart.
 */
public class ExplicitFocusClient {
    public static final SimClient.Handle<ExplicitFocusClient> HANDLE = new SimClient.Handle<>(ExplicitFocusClient::new);

    public boolean acquireFocus(String usagePurpose, int channel) {
        return AlexaDevice.acquireFocus(usagePurpose);
    }

    public boolean releaseFocus(String usagePurpose, int channel) {
        return AlexaDevice.releaseFocus(usagePurpose);
    }
}
