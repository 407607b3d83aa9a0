/*
 * Wraps capabilities as a message typed RETRIEVE_DEVICE_CAPABILITIES_RESPONSE, the type under
 * which the client gets the capability reply.
 */
package com.amazon.aiondec.api.model;

import com.amazon.aiondec.api.model.payload.DeviceCapabilityResponsePayload;

/**
 * The reply to {@link RetrieveDeviceCapabilityMessage}.
 */
public class DeviceCapabilityResponseMessage extends Message<DeviceCapabilityResponsePayload> {
    public DeviceCapabilityResponseMessage(DeviceCapabilityResponsePayload payload) {
        super(MessageType.RETRIEVE_DEVICE_CAPABILITIES_RESPONSE, payload);
    }
}
