package com.amazon.iadscore.config.store;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.amazon.iadscore.config.model.BaseArcusConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of Arcus config stores. Each {@link ArcusConfigStore} is bound to a
 * config POJO class of type {@link BaseArcusConfig} and to the ARN of the
 * Arcus configuration backing it, and can be looked up by either.
 */
public class ArcusConfigRegistry {

    /** Arcus App's configuration ARN reserved for the platform wide
     * configuration. */
    public enum ConfigArn {
        RUNTIME_CONFIG("arn:aws:remote-config:us-west-2:000000000000:appConfig:RUNTIME_CONFIG_ID"),
        AUTH_CONFIG("arn:aws:remote-config:us-west-2:000000000000:appConfig:AUTH_CONFIG_ID");

        /**
         * The ARN of the configuration.
         */
        private final String arn;

        ConfigArn(String arn) {
            this.arn = arn;
        }

        public String getArn() {
            return arn;
        }
    }

    /** In device persistent storage. */
    @NonNull
    private final SharedPreferences sharedPreferences;

    /** Configuration mapping for loading and saving. Mapping rules are
     * class {@link Class#equals} and string {@link String#equals}. */
    @NonNull
    private final Map<Class<? extends BaseArcusConfig>, ArcusConfigStore<? extends BaseArcusConfig>> registry;

    /**
     * The map passed in is stored as is, not copied, so registerConfigStore writes into the
     * caller's map and lookups read from it.
     */
    protected ArcusConfigRegistry(@NonNull SharedPreferences sharedPreferences,
                                  @NonNull Map<Class<? extends BaseArcusConfig>, ArcusConfigStore<? extends BaseArcusConfig>> registry) {
        this.sharedPreferences = sharedPreferences;
        this.registry = registry;
    }

    /**
     * Starts empty, so every getStorage call throws until registerConfigStore has been called for
     * that class or ARN.
     */
    public ArcusConfigRegistry(@NonNull SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        this.registry = new HashMap<>();
    }

    /**
     * It is necessary to first register a config store so we can query
     * later by config pojo class of type {@link BaseArcusConfig}. ARN is
     * Arcus' way of naming the configuration the config store is backed by.
     * If a config is already registered to the class, it will override the
     * previous one.
     * @param arn AWS ARN of the configuration
     * @param configClass POJO configuration class type
     */
    public void registerConfigStore(@NonNull String arn,
                                    @NonNull Class<? extends BaseArcusConfig> configClass) {
        // Keyed by class alone. Registering the same class again replaces its store, and the old
        // ARN can no longer be found by getStorage(String). Two classes registered with the same
        // ARN both stay in the map.
        registry.put(configClass,
            new ArcusConfigStore<>(sharedPreferences, arn, configClass));
    }

    /**
     * Get a config store of class type {@link ArcusConfigStore} corresponding to
     * the config pojo.
     * @param configClass config's POJO class
     * @param <T> config type
     * @return storage class specialized in POJO type or RuntimeException if no
     *         storage is found
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseArcusConfig> ArcusConfigStore<T> getStorage(@NonNull Class<T> configClass) {
        // Beyond presence, the store's own class must equal the key. Stores built by
        // registerConfigStore always pass this check; an injected map may not. A lookup miss
        // throws instead of returning null.
        if (!registry.containsKey(configClass)
            || !registry.get(configClass).getConfigClass().equals(configClass)) {
            throw new RuntimeException("No storage class found for " + configClass.getName());
        }
        // The class check above ties the store's class to configClass, so the cast matches T.
        return (ArcusConfigStore<T>) registry.get(configClass);
    }

    /**
     * Get a config store of class type {@link ArcusConfigStore} corresponding to
     * the config ARN.
     * @param arn config's ARN
     * @param <T> config type
     * @return storage class specialized in POJO type or RuntimeException if no
     *         storage is found
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseArcusConfig> ArcusConfigStore<T> getStorage(@NonNull String arn) {
        // This is a linear scan over the values. If several stores share an ARN, the map's
        // iteration order decides which one is returned.
        for (ArcusConfigStore<? extends BaseArcusConfig> configStore : registry.values()) {
            if (configStore.getArcusConfigArn().equals(arn)) {
                // T is whatever the caller asks for and is not checked against the store's class.
                // The caller must pick the class registered for this ARN.
                return (ArcusConfigStore<T>) configStore;
            }
        }

        // An unknown or null ARN throws here; null is never returned.
        throw new RuntimeException("No storage class found for " + arn);
    }
}
