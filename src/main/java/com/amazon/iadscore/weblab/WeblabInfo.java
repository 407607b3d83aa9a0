/*
 * Gives a weblab's name and default treatment; WeblabDefinition implements it.
 */
package com.amazon.iadscore.weblab;

public interface WeblabInfo {
    String getWeblabName();

    WeblabTreatment getDefaultWeblabTreatment();
}
