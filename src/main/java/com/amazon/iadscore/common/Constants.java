/*
 * Shared string constants: the app package name, the namespace, context names, token and domain id
 * used for APL presentation, the runtime config location, and a message prefix for interface and
 * app version mismatches.
 */
package com.amazon.iadscore.common;

public final class Constants {
    // App name
    public static final String AIONDEC_APP_NAME = "com.amazon.aiondec";

    // APL Presentation Constants
    public static final String APL_PRESENTATION_NAMESPACE = "Alexa.Presentation.APL";
    public static final String RENDERED_DOCUMENT_STATE_CONTEXT_NAME = "RenderedDocumentState";
    public static final String PRESENTATION_TOKEN = "amzn1.as-tt.v1.Domain:Application:ShoppingV4:PhysicalShopping#TID#list-item-details";
    public static final String USER_EVENT_CONTEXT_NAME = "UserEvent";
    public static final String SHOPPING_DOMAIN_ID = "Domain:Application:ShoppingV4:PhysicalShopping";

    // Arcus Runtime Config URL
    public static final String RUNTIME_CONFIG_URL = "https://cdn.example/runtime_config.json";


    /**
     * Ends with ": " so detail text can be appended directly after it.
     */
    public static final String INTERFACE_VERSION_MISMATCH = "Failed to verify interface and app versions: ";
}
