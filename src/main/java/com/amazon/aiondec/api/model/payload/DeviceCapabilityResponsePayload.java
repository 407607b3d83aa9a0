package com.amazon.aiondec.api.model.payload;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The capabilities the device offers to the client.
 */
@Data
@AllArgsConstructor
public class DeviceCapabilityResponsePayload {
    private List<Capability> capabilities;

    public enum Capability {
        INTERACTIVE_ADS_ENABLED
    }
}
