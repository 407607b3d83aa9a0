package com.amazon.alexa.android.extension.discovery;

/**
 * STAND-IN for the APL runtime's extension SDK service that multiplexes the runtime's connections
 * to an extension; only the connection's id is used here.
 */
public class ExtensionMultiplexService {
    /** Identifies one connection of the APL runtime to an extension. */
    public static final class ConnectionID {
        private final int id;

        public ConnectionID(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "ConnectionID{" + id + "}";
        }
    }
}
