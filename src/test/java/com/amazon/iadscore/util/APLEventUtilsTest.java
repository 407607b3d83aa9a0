/*
 * Pins the exact JSON string of the release-actionability payload: the presentation token first,
 * then one argument naming the event.
 */
package com.amazon.iadscore.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: the UserEvent that releases AVA actionability. */
public class APLEventUtilsTest {
    @Test
    public void payloadIsAUserEventWithTheReleaseArgument() {
        // The payload is compared as a string, so key order and spacing must match too.
        assertEquals("{\"presentationToken\":\"amzn1.as-tt.v1.Domain:Application:ShoppingV4:PhysicalShopping"
                        + "#TID#list-item-details\",\"arguments\":[{\"eventName\":\"RELEASE_AVA_ACTIONABILITY\"}]}",
                APLEventUtils.buildReleaseAvaActionabilityPayload());
    }
}
