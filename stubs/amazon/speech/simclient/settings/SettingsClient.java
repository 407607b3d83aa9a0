package amazon.speech.simclient.settings;

import amazon.speech.simclient.common.AlexaDevice;
import amazon.speech.simclient.common.InvocationStatus;
import amazon.speech.simclient.common.SimClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * STAND-IN for the device's settings client: callbacks hear the settings that
 * {@link AlexaDevice} reports.
 */
public class SettingsClient {
    public static final SimClient.Handle<SettingsClient> HANDLE = new SimClient.Handle<>(SettingsClient::new);

    private final Map<Consumer<String>, String> listeners = new ConcurrentHashMap<>();

    public interface Callback {
        void onSettingChanged(SettingsData data);
    }

    /**
     * @param notifyCurrentValue also call back at once with the value the device reports now
     */
    public InvocationStatus registerCallback(String name, Callback callback, boolean notifyCurrentValue) {
        Consumer<String> listener = value -> callback.onSettingChanged(new SettingsData(value));
        listeners.put(listener, name);
        AlexaDevice.addSettingListener(name, listener);
        String current = AlexaDevice.getSetting(name);
        if (notifyCurrentValue && current != null) {
            listener.accept(current);
        }
        return InvocationStatus.SUCCESS;
    }

    public void teardown() {
        listeners.forEach((listener, name) -> AlexaDevice.removeSettingListener(name, listener));
        listeners.clear();
    }
}
