package com.amazon.iadscore.config.store;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.amazon.iadscore.config.model.BaseArcusConfig;
import com.google.gson.Gson;

/**
 * Persistent storage for configuration POJO, backed by shared preferences.
 * @param <T> config's class
 */
public class ArcusConfigStore<T extends BaseArcusConfig> {

    /** Shared preference storage instance. */
    @NonNull
    final SharedPreferences sharedPreferences;

    /** Arcus App's configuration ARN. */
    @NonNull
    final String arcusConfigArn;

    /** POJO class type. */
    @NonNull
    final Class<T> configClass;

    /** JSON POJO serializer/deserializer. */
    @NonNull
    static final Gson GSON = new Gson();

    /** Representation of empty JSON content instead of something like NULL. */
    @NonNull
    static final String EMPTY_JSON = "{}";

    /** Appends to {@link #arcusConfigArn} to form unique key in shared
     * preference. */
    @NonNull
    private static final String SYNC_TIMESTAMP_SUFFIX = "-LastSynced";

    /**
     * The ARN itself is the preferences key for the JSON, and the ARN plus "-LastSynced" is the
     * key for the sync time. Stores that share an ARN and preferences share both entries.
     */
    public ArcusConfigStore(@NonNull SharedPreferences sharedPreferences,
                            @NonNull String arcusConfigArn,
                            @NonNull Class<T> configClass) {
        this.sharedPreferences = sharedPreferences;
        this.arcusConfigArn = arcusConfigArn;
        this.configClass = configClass;
    }

    @VisibleForTesting
    @NonNull
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @NonNull
    public String getArcusConfigArn() {
        return arcusConfigArn;
    }

    @NonNull
    public Class<T> getConfigClass() {
        return configClass;
    }

    @NonNull
    public T loadConfig() {
        // With nothing stored, "{}" parses into an instance with default field values, so an
        // object is returned even before the first sync.
        return parseJson(sharedPreferences.getString(arcusConfigArn, EMPTY_JSON));
    }

    @NonNull
    public T parseJson(@NonNull String configData) {
        // Malformed JSON makes Gson throw here. The sync worker relies on that to avoid saving bad
        // data.
        return GSON.fromJson(configData, configClass);
    }

    public void saveConfig(@NonNull String configData) {
        // These are two separate edits, each applied asynchronously, so the JSON and the timestamp
        // are not written as one unit. The timestamp is wall-clock time.
        sharedPreferences.edit()
                .putString(arcusConfigArn, configData)
                .apply();
        sharedPreferences.edit()
                .putLong(arcusConfigArn + SYNC_TIMESTAMP_SUFFIX, System.currentTimeMillis())
                .apply();
    }

    /**
     * Represents the Time-To-Live for the current remote configuration (in seconds).
     *
     * @return TTL value in seconds.
     */
    public long getConfigTTLInSeconds() {
        // Reads and parses the stored JSON on every call. Before any sync, this is the TTL of an
        // empty "{}" config.
        return loadConfig().getTimeToLiveInSecs();
    }

    /**
     * Time the config was last saved by a sync. 0 if none synced.
     * @return epoch time measured in milliseconds
     */
    public long getLastSyncedTimeMs() {
        return sharedPreferences.getLong(arcusConfigArn + SYNC_TIMESTAMP_SUFFIX, 0);
    }

    /**
     * Whether there is stored data for this config. True if yes. It does not
     * mean anything about its validity. False otherwise.
     * @return stored data existence
     */
    public boolean hasConfig() {
        // A null default is used instead of EMPTY_JSON, so a stored "{}" still counts as present.
        return sharedPreferences.getString(arcusConfigArn, null) != null;
    }
}
