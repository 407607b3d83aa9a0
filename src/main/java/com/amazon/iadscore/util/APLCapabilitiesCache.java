/*
 * Stores a single APLCapabilityPreference as JSON under one SharedPreferences key, using a shared
 * Gson instance; get returns null until something has been stored under that key.
 */
package com.amazon.iadscore.util;

import android.content.SharedPreferences;

import com.amazon.iadscore.model.APLCapabilityPreference;
import com.google.gson.Gson;

public class APLCapabilitiesCache {
    public static final String APL_CAPABILITIES_PREF = "APLCapabilitiesPref";

    private static final Gson GSON = new Gson();

    private final SharedPreferences sharedPreferences;

    public APLCapabilitiesCache(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public APLCapabilityPreference get() {
        String aplCapabilityPrefJson = sharedPreferences.getString(APL_CAPABILITIES_PREF, null);
        if (aplCapabilityPrefJson == null) {
            return null;
        }

        return GSON.fromJson(aplCapabilityPrefJson, APLCapabilityPreference.class);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after set already sees the new value.
     */
    public void set(APLCapabilityPreference aplCapabilityPreference) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(APL_CAPABILITIES_PREF, GSON.toJson(aplCapabilityPreference));
        editor.apply();
    }
}
