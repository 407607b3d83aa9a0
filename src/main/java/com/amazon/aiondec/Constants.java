/*
 * Intent filter values that limit the application's package receiver to added or changed
 * broadcasts for one literal package name.
 */
package com.amazon.aiondec;

import android.content.Intent;

public class Constants {
    /** Package event receiver constants */
    public static final String ARIA_PACKAGE_ADDED = Intent.ACTION_PACKAGE_ADDED;
    public static final String ARIA_PACKAGE_CHANGED = Intent.ACTION_PACKAGE_CHANGED;
    public static final String ARIA_PACKAGE_NAME = "com.amazon.aria";
    public static final String ARIA_PACKAGE_SCHEME = "package";
}
