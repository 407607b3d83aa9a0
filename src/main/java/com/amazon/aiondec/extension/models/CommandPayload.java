/*
 * Holds a command's attributes in two forms from one parsing pass: the rewritten JSON text, and a
 * map whose values are strings (numbers included), Booleans or nested maps. Both are stored as
 * given.
 */
package com.amazon.aiondec.extension.models;

import java.util.Map;

import lombok.ToString;

@ToString
public class CommandPayload {
    private final String mRawAttributes;
    private final Map<String, Object> mAttributes;

    public CommandPayload(final String rawAttributes,
                          final Map<String, Object> attributesMap) {
        mRawAttributes = rawAttributes;
        mAttributes = attributesMap;
    }

    public String getRawAttributes() {
        return mRawAttributes;
    }

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }
}
