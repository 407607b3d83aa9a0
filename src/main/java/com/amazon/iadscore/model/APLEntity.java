/*
 * Lombok data holder for an entity with a type, an id and a string value, held in the lists of
 * APLComponent.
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
public class APLEntity {
    private String type;
    private String id;
    private String value;
}
