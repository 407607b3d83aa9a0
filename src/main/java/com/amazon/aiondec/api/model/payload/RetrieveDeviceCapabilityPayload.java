package com.amazon.aiondec.api.model.payload;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The interface version ("major.minor") the client speaks.
 */
@Data
@AllArgsConstructor
public class RetrieveDeviceCapabilityPayload {
    private String interfaceVersion;
}
