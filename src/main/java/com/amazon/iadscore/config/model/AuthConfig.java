/*
 * Config mapping string keys to collections of allowed signature strings, plus the TTL inherited
 * from the base. Lombok generates accessors, equality that includes base fields, and a builder.
 */
package com.amazon.iadscore.config.model;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AuthConfig extends BaseArcusConfig {
  private Map<String, Collection<String>> allowedSignatures;

  AuthConfig() {
    this(null, null);
  }

  @Builder
  public AuthConfig(
      final Long timeToLiveInSecs, final Map<String, Collection<String>> allowedSignatures) {
    super(timeToLiveInSecs);
    // A null map becomes a new empty HashMap, so a newly built config never starts with a null
    // map.
    this.allowedSignatures = MoreObjects.firstNonNull(allowedSignatures, new HashMap<>());
  }
}
