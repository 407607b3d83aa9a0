/*
 * Mutable Lombok bean tying a presentation token to its event arguments; built by builder or by
 * no-arg constructor and setters.
 */
package com.amazon.iadscore.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserEvent {
    private String presentationToken;
    private List<UserEventArgument> arguments;
}
