package amazon.speech.simclient.common;

import amazon.speech.simclient.event.EventMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * STAND-IN for the device's Alexa client services, which SimClient's clients reach on a real
 * device. It keeps what the app tells them (events sent, device context set, visual focus held)
 * and answers from what a run sets (the settings and interface versions the device reports).
 */
public final class AlexaDevice {
    /** One event as the app sent it. */
    public record SentEvent(EventMetadata metadata, String payload) {
    }

    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static final Map<String, List<Consumer<String>>> SETTING_LISTENERS = new ConcurrentHashMap<>();
    private static final Map<String, String> INTERFACE_VERSIONS = new ConcurrentHashMap<>();
    private static final List<SentEvent> EVENTS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> DEVICE_CONTEXT = new ConcurrentHashMap<>();
    private static final Set<String> FOCUS = ConcurrentHashMap.newKeySet();

    private AlexaDevice() {
    }

    /** Forgets everything, as a freshly booted device with nothing reported yet. */
    public static void reset() {
        SETTINGS.clear();
        SETTING_LISTENERS.clear();
        INTERFACE_VERSIONS.clear();
        EVENTS.clear();
        DEVICE_CONTEXT.clear();
        FOCUS.clear();
    }

    /** The device reports a new value for a setting; every listener of that setting hears it. */
    public static void setSetting(String name, String value) {
        SETTINGS.put(name, value);
        for (Consumer<String> listener : SETTING_LISTENERS.getOrDefault(name, List.of())) {
            listener.accept(value);
        }
    }

    public static String getSetting(String name) {
        return SETTINGS.get(name);
    }

    public static void addSettingListener(String name, Consumer<String> listener) {
        SETTING_LISTENERS.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void removeSettingListener(String name, Consumer<String> listener) {
        SETTING_LISTENERS.getOrDefault(name, new ArrayList<>()).remove(listener);
    }

    /** The interface version the device reports for a namespace, such as "N/A" or "1.6". */
    public static void setInterfaceVersion(String namespace, String version) {
        INTERFACE_VERSIONS.put(namespace, version);
    }

    public static String getInterfaceVersion(String namespace) {
        return INTERFACE_VERSIONS.get(namespace);
    }

    public static void recordEvent(EventMetadata metadata, String payload) {
        EVENTS.add(new SentEvent(metadata, payload));
    }

    public static List<SentEvent> getSentEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static void putDeviceContext(String namespace, String name, String context) {
        DEVICE_CONTEXT.put(namespace + "." + name, context);
    }

    /** @return whether a context was there to remove */
    public static boolean removeDeviceContext(String namespace, String name) {
        return DEVICE_CONTEXT.remove(namespace + "." + name) != null;
    }

    public static String getDeviceContext(String namespace, String name) {
        return DEVICE_CONTEXT.get(namespace + "." + name);
    }

    /** @return whether the focus was not held before */
    public static boolean acquireFocus(String usagePurpose) {
        return FOCUS.add(usagePurpose);
    }

    /** @return whether the focus was held */
    public static boolean releaseFocus(String usagePurpose) {
        return FOCUS.remove(usagePurpose);
    }

    public static boolean isFocusHeld(String usagePurpose) {
        return FOCUS.contains(usagePurpose);
    }
}
