/*
 * Lombok data holder that groups the supported APL version strings, a set of device capabilities,
 * the current version and an expiration value.
 */
package com.amazon.iadscore.model;

import com.amazon.aiondec.api.model.payload.DeviceCapabilityResponsePayload;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@ToString
public class APLCapabilityPreference {
    private Set<String> supportedAPLVersions;
    private Set<DeviceCapabilityResponsePayload.Capability> capabilities;
    private String currentAPLVersion;
    /**
     * A primitive long, so it is 0 when the builder or the no-args constructor leaves it unset.
     */
    private long expirationDate;
}
