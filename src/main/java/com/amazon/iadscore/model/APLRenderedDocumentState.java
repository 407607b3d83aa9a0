/*
 * Lombok data holder linking a document token and its presentation session to the components
 * visible on screen.
 */
package com.amazon.iadscore.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@ToString
public class APLRenderedDocumentState {
    private String token;
    private APLPresentationSession presentationSession;
    /**
     * Stays null unless it is set, because Lombok gives this list no default.
     */
    private List<APLComponent> componentsVisibleOnScreen;
}
