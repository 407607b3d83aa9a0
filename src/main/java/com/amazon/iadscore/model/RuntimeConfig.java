/*
 * Mutable settings holder with a feature flag, the supported APL versions, the APL capabilities
 * and a time-to-live in seconds; Lombok generates its accessors, equality, toString, builder and
 * constructors.
 */
package com.amazon.iadscore.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuntimeConfig {
  private boolean featureEnabled;
  /**
   * Builder-created instances get empty mutable lists rather than null when these fields are not
   * set.
   */
  @Builder.Default
  private List<String> supportedAPLVersions = new ArrayList<>();
  @Builder.Default
  private List<APLCapability> aplCapabilities = new ArrayList<>();
  private long timeToLiveInSecs;
}
