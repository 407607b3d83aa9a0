package amazon.speech.simclient.common;

import amazon.speech.simclient.settings.SettingsClient;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * STAND-IN for the device's SimClient: holds one client per registered handle; the clients work
 * on {@link AlexaDevice}.
 */
public class SimClient {
    private final Map<Handle<?>, Object> clients = new ConcurrentHashMap<>();

    public <T> void registerClient(Context context, Handle<T> handle) throws ServiceNotAvailableException {
        clients.put(handle, handle.factory.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Handle<T> handle) {
        return (T) clients.get(handle);
    }

    /** Unregisters every client; the settings client stops hearing the device. */
    public void teardown() {
        SettingsClient settingsClient = get(SettingsClient.HANDLE);
        if (settingsClient != null) {
            settingsClient.teardown();
        }
        clients.clear();
    }

    /** Names one client type and makes its instances. */
    public static final class Handle<T> {
        private final Supplier<T> factory;

        public Handle(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    /** Thrown when the device does not offer a client's service. */
    public static class ServiceNotAvailableException extends Exception {
    }
}
