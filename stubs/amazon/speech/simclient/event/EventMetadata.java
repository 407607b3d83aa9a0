/*
 * Holds an event's namespace, name and optional id; the public constructor leaves the id null, and
 * only the builder sets it.
 */
package amazon.speech.simclient.event;

/**
 * STAND-IN for the device SDK's event header: namespace, name and an optional id.
 */
public class EventMetadata {
    private final String namespace;
    private final String name;
    private final String id;

    public EventMetadata(String namespace, String name) {
        this(namespace, name, null);
    }

    private EventMetadata(String namespace, String name, String id) {
        this.namespace = namespace;
        this.name = name;
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public static class Builder {
        private String namespace;
        private String name;
        private String id;

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public EventMetadata build() {
            return new EventMetadata(namespace, name, id);
        }
    }
}
