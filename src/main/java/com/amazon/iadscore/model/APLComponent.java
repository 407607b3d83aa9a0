/*
 * Lombok data holder for one component of a rendered document, carrying nested child and entity
 * lists.
 */
package com.amazon.iadscore.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class APLComponent {
    private String id;
    private @NonNull String position;
    private @NonNull String type;
    private String uid;
    private int visibility;
    private List<APLEntity> children;
    private List<APLEntity> entities;
}
