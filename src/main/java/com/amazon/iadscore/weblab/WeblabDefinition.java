/*
 * Lists each weblab the app checks, pairing its service-side name with the treatment registered as
 * its default; callers read both through the WeblabInfo getters.
 */
package com.amazon.iadscore.weblab;

public enum WeblabDefinition implements WeblabInfo {

    ASA_AIONDEC_NAMESPACE("ASA_AIONDEC_NAMESPACE_577143", WeblabTreatment.C),
    /**
     * The lone semicolon ends the constant list, so new weblabs go above it.
     */
    ;

    private final String weblabName;
    private final WeblabTreatment defaultWeblabTreatment;

    WeblabDefinition(String weblabName, WeblabTreatment defaultWeblabTreatment) {
        this.weblabName = weblabName;
        this.defaultWeblabTreatment = defaultWeblabTreatment;
    }

    public String getWeblabName() {
        return weblabName;
    }

    public WeblabTreatment getDefaultWeblabTreatment() {
        return defaultWeblabTreatment;
    }
}
