package com.amazon.iadscore.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Mutable bean; every field starts null and nothing here validates or parses it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserEventArgument {
    private String marketplaceId;
    private String interactionId;
    /**
     * The payload of the event as a string.
     */
    private String payloadAsString;
    private String eventName;
}
