/*
 * Base for synced configs: holds a time-to-live in seconds, which defaults to 12 hours when none
 * or null is given.
 */
package com.amazon.iadscore.config.model;

import com.google.common.base.MoreObjects;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public abstract class BaseArcusConfig {
  private static final long DEFAULT_TTL_SECONDS = TimeUnit.HOURS.toSeconds(12);

  private long timeToLiveInSecs;

  public BaseArcusConfig() {
    this(DEFAULT_TTL_SECONDS);
  }

  public BaseArcusConfig(Long timeToLiveInSecs) {
    // A boxed Long lets builders pass null; null falls back to 43200 seconds.
    this.timeToLiveInSecs = MoreObjects.firstNonNull(timeToLiveInSecs, DEFAULT_TTL_SECONDS);
  }
}
