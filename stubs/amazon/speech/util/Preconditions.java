package amazon.speech.util;

/**
 * STAND-IN for the device SDK's argument checks.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkVarNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
