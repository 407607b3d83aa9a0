package com.amazon.aiondec.api.model.payload;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The ad session and ad experience whose Alexa interaction started or stopped.
 */
@Data
@AllArgsConstructor
public class InteractionStartStopPayload {
    private String adClientSessionId;
    private String adExperienceType;
}
