/*
 * Builds the JSON body of an APL user event whose single argument is RELEASE_AVA_ACTIONABILITY,
 * and exposes a metadata constant pairing the APL presentation namespace with the user-event
 * context name.
 */
package com.amazon.iadscore.util;

import amazon.speech.simclient.event.EventMetadata;

import com.amazon.iadscore.common.Constants;
import com.amazon.iadscore.model.UserEvent;
import com.amazon.iadscore.model.UserEventArgument;
import com.google.gson.Gson;

import java.util.Collections;

public final class APLEventUtils {
  public static final String RELEASE_AVA_ACTIONABILITY = "RELEASE_AVA_ACTIONABILITY";
  /**
   * One shared Gson instance is enough because Gson is thread-safe.
   */
  private static final Gson GSON = new Gson();

  public static final EventMetadata APL_USER_EVENT_METADATA = new EventMetadata(Constants.APL_PRESENTATION_NAMESPACE, Constants.USER_EVENT_CONTEXT_NAME);

  /**
   * Throwing here also blocks construction through reflection, not just ordinary calls.
   */
  private APLEventUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  // Constructs a UserEvent APLEvent with RELEASE_AVA_ACTIONABILITY argument
  public static String buildReleaseAvaActionabilityPayload() {
    // The event carries the fixed presentation token and a one-element argument list, which is
    // immutable.
    UserEvent userEvent = UserEvent.builder()
        .presentationToken(Constants.PRESENTATION_TOKEN)
        .arguments(Collections.singletonList(UserEventArgument.builder()
            .eventName(RELEASE_AVA_ACTIONABILITY)
            .build()))
        .build();

    // Gson serializes by field name and leaves out null fields by default, so unset UserEvent
    // fields are absent from the JSON.
    return GSON.toJson(userEvent);
  }
}
