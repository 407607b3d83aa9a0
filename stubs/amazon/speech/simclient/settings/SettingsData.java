package amazon.speech.simclient.settings;

/**
 * STAND-IN for the device SDK's value of a setting, as the device reports it.
 */
public class SettingsData {
    private final String value;

    public SettingsData(String value) {
        this.value = value;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }
}
