package amazon.speech.requestid;

import java.util.UUID;

/**
 * STAND-IN for the device SDK's request id: the service's name and a random UUID.
 */
public class RequestId {
    private final String id;

    public RequestId(String serviceName) {
        this.id = serviceName + "-" + UUID.randomUUID();
    }

    @Override
    public String toString() {
        return id;
    }
}
