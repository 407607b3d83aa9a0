/*
 * Lists the treatments a weblab can report, each with a text label.
 */
package com.amazon.iadscore.weblab;

public enum WeblabTreatment {

    C("C"),    // control
    T1("T1"),  // treatment 1
    T2("T2"),  // treatment 2
    UNDEF("UNDEF"); // undefined

    /**
     * Each label equals its constant's name, so name() and getTreatmentName() agree.
     */
    private final String treatmentName;

    WeblabTreatment(final String treatmentName) {
        this.treatmentName = treatmentName;
    }

    public String getTreatmentName() {
        return this.treatmentName;
    }
}
