package com.amazon.aiondec.api.model;

import com.amazon.aiondec.api.model.payload.RetrieveDeviceCapabilityPayload;

/**
 * Asks for the device's capabilities for the client's interface version.
 */
public class RetrieveDeviceCapabilityMessage extends Message<RetrieveDeviceCapabilityPayload> {
    public RetrieveDeviceCapabilityMessage(RetrieveDeviceCapabilityPayload payload) {
        super(MessageType.RETRIEVE_DEVICE_CAPABILITIES, payload);
    }
}
