/*
 * Reads the ad client session id and ad experience type from an APL external-attributes map,
 * returning an empty string whenever a key is absent or its value is not a String.
 */
package com.amazon.iadscore.util;

import java.util.Map;

public final class APLExtAttributeUtils {
    public static final String AD_CLIENT_SESSION_ID = "adClientSessionId";
    public static final String AD_EXPERIENCE_TYPE = "adExperienceType";

    private APLExtAttributeUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static String getAdClientSessionId(Map<String, Object> externalAttributes) {
        return attributeStringOrEmpty(externalAttributes, AD_CLIENT_SESSION_ID);
    }

    public static String getAdExperienceType(Map<String, Object> externalAttributes) {
        return attributeStringOrEmpty(externalAttributes, AD_EXPERIENCE_TYPE);
    }

    /**
     * A null value fails the instanceof test and also yields empty; for example a map holding
     * adExperienceType as the number 5 gives "". A null map throws NullPointerException.
     */
    private static String attributeStringOrEmpty(Map<String, Object> externalAttributes,
                                                 String key) {
        return externalAttributes.containsKey(key) && externalAttributes.get(key) instanceof String
               ? (String) externalAttributes.get(key)
               : "";
    }
}
