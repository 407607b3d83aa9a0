/*
 * Lombok data holder naming a presentation session by its own id and an associated skill id.
 */
package com.amazon.iadscore.model;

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
public class APLPresentationSession {
    private String id;
    private String skillId;
}
