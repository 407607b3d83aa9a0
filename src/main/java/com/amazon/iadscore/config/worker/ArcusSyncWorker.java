/*
 * Runs one remote configuration sync as a WorkManager job and turns its outcome into a work
 * Result. createWork wraps the callback-based sync in a Single. A modified or unmodified
 * configuration goes through onConfigSynced, which parses the JSON, reschedules the periodic sync
 * when the time-to-live differs from the stored one, and then saves the JSON. Failure and
 * throttling map to retry, and an exception while parsing, rescheduling or saving maps to failure.
 * Each callback emits at most one result.
 */
package com.amazon.iadscore.config.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;
import androidx.work.rxjava3.RxWorker;

import com.amazon.iadscore.config.ArcusSyncManager;
import com.amazon.iadscore.config.model.BaseArcusConfig;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Single;

/**
 * Executes the Arcus synchronization work and saves the synced
 * configuration to its store.
 */
public class ArcusSyncWorker extends RxWorker {

    /** Identifies which Arcus configuration (application) this sync
     * is handled for. */
    public static final String CONFIG_ARN_KEY = "ConfigArn";

    /** Logger tag. */
    private static final String LOG_TAG = "[AIOnDeC] ArcusSyncWrkr";

    /** Json formatter. */
    private static final Gson GSON = new Gson();

    /** Manager of the App's Arcus configuration used to synchronize it. */
    @NonNull
    private final RemoteConfigurationManager remoteConfigurationManager;

    /** In charge of scheduling the periodic sync. */
    @NonNull
    final ArcusSyncManager arcusSyncManager;

    /** App's associated configuration storing interface. For saving the
     * configuration after retrieval through sync workers. */
    @NonNull
    final ArcusConfigStore<? extends BaseArcusConfig> arcusConfigStore;

    /**
     * The manager, sync scheduler and store come from the caller, so each instance is bound to
     * exactly one configuration ARN.
     */
    public ArcusSyncWorker(@NonNull Context context,
                           @NonNull WorkerParameters workerParams,
                           @NonNull RemoteConfigurationManager remoteConfigurationManager,
                           @NonNull ArcusSyncManager arcusSyncManager,
                           @NonNull ArcusConfigStore<? extends BaseArcusConfig> arcusConfigStore) {
        super(context, workerParams);
        this.remoteConfigurationManager = remoteConfigurationManager;
        this.arcusSyncManager = arcusSyncManager;
        this.arcusConfigStore = arcusConfigStore;
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // The ARN is read once and captured by every callback, where it is only used to label log
        // lines.
        String arcusConfigArn = arcusConfigStore.getArcusConfigArn();
        Log.i(LOG_TAG, String.format("Starting sync for %s", arcusConfigArn));
        // Single.create keeps the work pending until one callback emits, so the worker stays
        // running for the whole asynchronous sync.
        return Single.create(emitter -> remoteConfigurationManager.sync(new ConfigurationSyncCallback() {
            @Override
            public void onConfigurationModified(Configuration configuration) {
                Log.i(LOG_TAG, String.format("onConfigurationModified: [%s] %s",
                        arcusConfigArn, configuration.getAsJsonString()));
                onConfigSynced(configuration);
            }

            @Override
            public void onConfigurationUnmodified(Configuration configuration) {
                Log.i(LOG_TAG, String.format("onConfigurationUnmodified: [%s] %s",
                        arcusConfigArn, configuration.getAsJsonString()));
                // An unmodified configuration is still saved, which refreshes the last-synced
                // timestamp the store keeps beside the JSON.
                onConfigSynced(configuration);
            }

            @Override
            public void onFailure(Exception exception) {
                Log.w(LOG_TAG, String.format("onFailure: [%s]", arcusConfigArn), exception);
                // Skips emitting once the subscriber has disposed, for example after WorkManager
                // stopped the work.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(Result.retry());
                }
            }

            @Override
            public void onThrottle(long timeLeftMillis) {
                // The remaining throttle time is not passed on, so WorkManager's own backoff
                // decides when the retry runs.
                Log.w(LOG_TAG, String.format("onThrottle: [%s]", arcusConfigArn));
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(Result.retry());
                }
            }

            private void onConfigSynced(Configuration configuration) {
                boolean unrecoverableError = false;
                try {
                    String configurationJson = configuration.getAsJsonString();
                    BaseArcusConfig recentConfig = arcusConfigStore.parseJson(configurationJson);
                    // This comparison must run before saveConfig, because it reads the stored TTL.
                    // Once the new JSON is saved, both sides would be equal and no reschedule
                    // would happen. For example, a stored TTL of 3600 and a new TTL of 1800
                    // reschedule with 1,800,000 ms.
                    if (ttlHasChanged(recentConfig)) {
                        // Reschedule the sync to the newly updated interval.
                        arcusSyncManager.reScheduleSync(recentConfig.getTimeToLiveInSecs() * 1000L);
                    }
                    // Save whether the configuration was modified or not.
                    arcusConfigStore.saveConfig(configurationJson);
                } catch (Exception e) {
                    // A parse or save error is not retried, since the same payload would fail
                    // again.
                    unrecoverableError = true;
                    Log.wtf(LOG_TAG, "Unrecoverable: Error during config store " + arcusConfigArn, e);
                } finally {
                    // The finally block emits in every branch, so the Single always completes
                    // after a synced callback. The result is success unless an exception was
                    // caught.
                    if (!emitter.isDisposed()) {
                        Result result = Result.success();
                        if (unrecoverableError) {
                            result = Result.failure();
                        }
                        emitter.onSuccess(result);
                    }
                }
            }
        }));
    }

    final boolean ttlHasChanged(@NonNull BaseArcusConfig recentConfig) {
        // The stored value comes from loadConfig, which parses "{}" when nothing has been saved
        // for this ARN yet.
        return recentConfig.getTimeToLiveInSecs() != arcusConfigStore.getConfigTTLInSeconds();
    }
}
