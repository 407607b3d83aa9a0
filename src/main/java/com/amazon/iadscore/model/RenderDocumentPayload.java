/*
 * Immutable Lombok-built value holding a document to render plus its session, token, window and
 * timeout type; nested values build the same way.
 */
package com.amazon.iadscore.model;

import com.google.gson.JsonElement;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public final class RenderDocumentPayload {
    private final PresentationSession presentationSession;
    private final String presentationToken;
    private final String windowId;
    private final String timeoutType;
    /**
     * Raw Gson JSON tree, so any document shape fits.
     */
    private final JsonElement document;

    @Data
    @Builder
    public static final class PresentationSession {
        private final String skillId;
        private final String id;
    }

    @Data
    @Builder
    public static final class Extension {
        private final String uri;
    }
}
