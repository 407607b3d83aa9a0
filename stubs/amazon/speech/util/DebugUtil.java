package amazon.speech.util;

/**
 * STAND-IN for the device SDK's log tag helper.
 */
public final class DebugUtil {
    public enum Module {
        SKCN
    }

    private DebugUtil() {
    }

    public static String getTag(Module module, Class<?> clazz) {
        return module + ":" + clazz.getSimpleName();
    }
}
