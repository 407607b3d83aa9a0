package com.amazon.aiondec;

import com.amazon.aiondec.api.AIOnDeCServiceInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as the README says: Robolectric creates IAdsServiceApplication from
 * the manifest on a device whose Alexa reports connected with APL 1.6. A client app whose
 * certificate the synced AuthConfig allowlists binds AIOnDeC3PService, registers a listener and
 * asks for the device's capabilities; the reply is printed. Run with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Rule
    public final StartedApp started = new StartedApp();

    @Test
    public void start() throws Exception {
        Fixtures.installClients(started.get());
        Fixtures.enableInteractiveAds(started);
        AIOnDeCServiceInterface service = Fixtures.bind(started.get());
        Fixtures.Listener listener = new Fixtures.Listener();
        service.registerMessageListener(listener.remote());

        String request = "{\"type\":\"RETRIEVE_DEVICE_CAPABILITIES\",\"payload\":{\"interfaceVersion\":\"1.0\"}}";
        System.out.println("client sends:     " + request);
        service.sendMessage(request);
        for (String message : listener.messages) {
            System.out.println("listener gets:    " + message);
        }
    }
}
