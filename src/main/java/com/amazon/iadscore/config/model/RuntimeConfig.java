/*
 * Runtime config adding a feature flag, supported APL version strings, APL capabilities and a
 * warmup flag to the base TTL. The builder constructor takes nullable boxed values and substitutes
 * false or empty lists, so a config built from partial input starts with no null fields.
 */
package com.amazon.iadscore.config.model;

import com.amazon.iadscore.model.APLCapability;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hashing include the base TTL through callSuper.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class RuntimeConfig extends BaseArcusConfig {
  private boolean featureEnabled;
  private List<String> supportedAPLVersions;
  private List<APLCapability> aplCapabilities;
  private boolean ariaWarmupEnabled;

  /**
   * Package-private no-arg constructor: both flags false, both lists empty, TTL 12 hours.
   */
  RuntimeConfig() {
    this(null, null, null, null, null);
  }

  @Builder
  public RuntimeConfig(
      final Long timeToLiveInSecs,
      final Boolean featureEnabled,
      final List<String> supportedAPLVersions,
      final List<APLCapability> aplCapabilities,
      final Boolean ariaWarmupEnabled) {
    super(timeToLiveInSecs);
    this.featureEnabled = MoreObjects.firstNonNull(featureEnabled, false);
    // Each instance gets its own new list, so defaults are never shared between configs.
    this.supportedAPLVersions =
        MoreObjects.firstNonNull(supportedAPLVersions, new ArrayList<String>());
    this.aplCapabilities = MoreObjects.firstNonNull(aplCapabilities, new ArrayList<>());
    this.ariaWarmupEnabled = MoreObjects.firstNonNull(ariaWarmupEnabled, false);
  }
}
