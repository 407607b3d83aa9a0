package com.amazon.iadscore.config.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.amazon.iadscore.config.ArcusSyncManager;
import com.amazon.iadscore.config.model.BaseArcusConfig;
import com.amazon.iadscore.config.store.ArcusConfigRegistry;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

/**
 * How we create {@link ArcusSyncWorker}. Links
 * {@link ArcusSyncWorker} with its associated configuration; creates
 * {@link com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager}.
 */
public class ArcusSyncWorkerFactory extends WorkerFactory {

    /** Logger tag. */
    private static final String LOG_TAG = "[AIOnDeC] ArcusWrkFctry";

    /** {@link ArcusConfigRegistry#registerConfigStore} should be set up before
     * query must be done. */
    @NonNull
    private final ArcusConfigRegistry arcusConfigRegistry;

    /** Source of the running device's type, supplied as the
     * {@link #DEVICE_TYPE} attribute for remote configuration retrieval. */
    @NonNull
    private final DeviceDataStore deviceDataStore;

    /** Key of the device type, both as remote configuration attribute and
     * as device data store value. */
    @NonNull
    private static final String DEVICE_TYPE = "DeviceType";

    public ArcusSyncWorkerFactory(@NonNull ArcusConfigRegistry arcusConfigRegistry,
                                  @NonNull DeviceDataStore deviceDataStore) {
        this.arcusConfigRegistry = arcusConfigRegistry;
        this.deviceDataStore = deviceDataStore;
    }

    /**
     * Returning null for other worker class names lets WorkManager fall back to its default
     * factory.
     */
    @Nullable
    @Override
    public ListenableWorker createWorker(@NonNull Context appContext,
                                         @NonNull String workerClassName,
                                         @NonNull WorkerParameters workerParameters) {
        // Only knows certain class. Update here when new type comes.
        if (!ArcusSyncWorker.class.getName().equals(workerClassName)) {
            Log.e(LOG_TAG, "Cannot initialize unknown worker class: " + workerClassName);
            return null;
        }

        WorkManager workManager = WorkManager.getInstance(appContext);
        // The ARN comes from the work's input data. If it is absent, it is null and getStorage
        // throws.
        String configArn = workerParameters.getInputData().getString(ArcusSyncWorker.CONFIG_ARN_KEY);
        // Throws if no store has this ARN, so stores must be registered before WorkManager runs
        // this work.
        ArcusConfigStore<? extends BaseArcusConfig> arcusConfigStore =
            arcusConfigRegistry.getStorage(configArn);
        // One manager per configuration, identified by its ARN as app id.
        RemoteConfigurationManager remoteConfigurationManager =
            RemoteConfigurationManager
                .forAppId(appContext, configArn)
                .createOrGet();
        // If the device type cannot be read, the error is logged and the sync goes ahead; this
        // call adds no DeviceType attribute.
        try {
            remoteConfigurationManager
                .openAttributes()
                .addAttribute(DEVICE_TYPE, deviceDataStore.getValue(DEVICE_TYPE));
        } catch (DeviceDataStoreException e) {
            Log.w(LOG_TAG, "Cannot supply device type id", e);
        }

        // This manager reschedules the periodic sync when a synced config brings a new TTL.
        ArcusSyncManager arcusSyncManager = ArcusSyncManager.getOrCreate(workManager, arcusConfigStore);

        // The worker receives the store and manager resolved from the same ARN, so it saves into
        // the store it syncs.
        return new ArcusSyncWorker(
            appContext,
            workerParameters,
            remoteConfigurationManager,
            arcusSyncManager,
            arcusConfigStore);
    }
}
