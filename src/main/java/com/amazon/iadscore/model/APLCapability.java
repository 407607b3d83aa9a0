/*
 * Lombok data holder that pairs a capability name with a minimum version string, built through the
 * builder or either constructor.
 */
package com.amazon.iadscore.model;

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
public class APLCapability {
    private String name;
    private String minVersion;
}
