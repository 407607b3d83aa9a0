/*
 * Checks boolean capability flags that the com.amazon.aria package declares as application
 * meta-data, read through PackageManager with GET_META_DATA.
 */
package com.amazon.iadscore.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AriaCapabilityUtil {
    public static final String ARIA_DEFAULT_PACKAGE_NAME = "com.amazon.aria";

    public static final String ARIA_OVERLAY_NOTIFICATION_CAPABILITY =
            "com.amazon.aria.overlays.notifications.supported";
    public static final String ARIA_LOCAL_RENDERING_CAPABILITY =
            "com.amazon.aria.localRendering.supported";
    public static final String ARIA_SWIM_SUPPORTED_CAPABILITY =
            "com.amazon.aria.overlays.swim.supported";

    private static final String LOG_TAG = "[AIOnDeC] AriaCapUtil";

    private final PackageManager packageManager;

    public AriaCapabilityUtil(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Returns true only when the package is installed, has a meta-data bundle, and that bundle
     * maps the given key to true; a missing key or a non-boolean value falls back to false.
     */
    public boolean ariaHasCapability(String capability) {
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(
                            ARIA_DEFAULT_PACKAGE_NAME, PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return false;
            }
            return applicationInfo.metaData.getBoolean(capability, false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(
                    LOG_TAG,
                    String.format("Aria not found, returning default value for [%s]: false", capability),
                    e);
            return false;
        }
    }
}
