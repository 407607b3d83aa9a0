/*
 * Runs the remote-config sync for the runtime and auth configs through WorkManager's test tooling.
 * Configs are published as JSON files in a temporary folder, which a system property points the
 * remote configuration manager at. Setup drops the sync managers created at app start and installs
 * a test WorkManager built from the app's own configuration but with synchronous executors, so
 * scheduled work runs on the test thread once its constraints are marked met. The tests cover the
 * full scheduled path, a worker's success, retry and failure results, rescheduling after a new
 * TTL, a throttled sync, and the initial delay left over since the last sync.
 */
package com.amazon.iadscore.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import amazon.speech.simclient.common.AlexaDevice;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.amazon.aiondec.Fixtures;
import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.aiondec.StartedApp;
import com.amazon.iadscore.config.model.AuthConfig;
import com.amazon.iadscore.config.model.RuntimeConfig;
import com.amazon.iadscore.config.store.ArcusConfigRegistry.ConfigArn;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.amazon.iadscore.config.worker.ArcusSyncWorker;
import com.amazon.iadscore.config.worker.ArcusSyncWorkerFactory;
import com.amazon.iadscore.util.APLCapabilitiesCache;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Job 10: WorkManager runs the config sync that initArcusSync schedules. */
@RunWith(RobolectricTestRunner.class)
public class ArcusSyncTest {
    private static final String RUNTIME = ConfigArn.RUNTIME_CONFIG.getArn();
    private static final String AUTH = ConfigArn.AUTH_CONFIG.getArn();

    @Rule
    public final StartedApp started = new StartedApp();
    @Rule
    public final TemporaryFolder source = new TemporaryFolder();

    private IAdsServiceApplication app;
    private ArcusConfigStore<RuntimeConfig> runtimeStore;

    @Before
    public void useTestWorkManagerAndLocalSource() throws Exception {
        app = started.get();
        // Most assertions read the stored runtime config through this store.
        runtimeStore = app.getArcusConfigRegistry().getStorage(RuntimeConfig.class);
        // The start already scheduled on a WorkManager that never sees a network; start over on
        // one whose constraints the test can meet, with the app's worker factory, running work
        // on the test's thread.
        StartedApp.forgetSyncManagers();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder(
                app.getWorkManagerConfiguration()).setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor()).build());
        // Points the remote configuration manager at the temporary folder that publish writes
        // into.
        System.setProperty(RemoteConfigurationManager.SOURCE_PROPERTY, source.getRoot().getPath());
    }

    @Test
    public void scheduledSyncStoresBothConfigsAndRefreshesCapabilities() throws Exception {
        Fixtures.installAria(app, "com.amazon.aria.overlays.swim.supported",
                "com.amazon.aria.overlays.notifications.supported");
        AlexaDevice.setInterfaceVersion(Fixtures.APL, "1.6");
        AlexaDevice.setSetting("connected", "true");
        publish(RUNTIME, "{\"featureEnabled\":true,\"supportedAPLVersions\":[\"1.6\"]}");
        publish(AUTH, "{\"allowedSignatures\":{\"com.example.client\":[\"ab\"]}}");

        // The sync scheduling runs as a start task, which is awaited before the work is looked up.
        app.initArcusSync();
        started.awaitStartTasks();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        // Each config's work must be scheduled with no initial delay, and marking its constraints
        // met runs it at once.
        for (String arn : List.of(RUNTIME, AUTH)) {
            WorkInfo work = work(arn);
            assertEquals(0, work.getInitialDelayMillis());
            driver.setAllConstraintsMet(work.getId());
        }
        started.drain();

        // Both configs are now stored, and the capability refresh sees every condition met: both
        // Aria flags, APL 1.6 and an enabled config.
        assertTrue(runtimeStore.loadConfig().isFeatureEnabled());
        assertEquals(List.of("ab"), List.copyOf(app.getArcusConfigRegistry().getStorage(AuthConfig.class)
                .loadConfig().getAllowedSignatures().get("com.example.client")));
        assertEquals(1, new APLCapabilitiesCache(PreferenceManager.getDefaultSharedPreferences(app)).get()
                .getCapabilities().size());
        // The sync sends the device attributes, which here contain only DeviceType.
        assertEquals(Map.of("DeviceType", "robolectric"),
                RemoteConfigurationManager.forAppId(app, RUNTIME).createOrGet().openAttributes().getAllAttributes());
    }

    @Test
    public void workerSavesOrRetriesAndReschedulesOnANewTtl() throws Exception {
        // Nothing has been published yet, so the worker asks to be retried.
        assertEquals(ListenableWorker.Result.retry(), syncRuntimeConfig());

        publish(RUNTIME, "{\"timeToLiveInSecs\":86400,\"featureEnabled\":true}");
        assertEquals(ListenableWorker.Result.success(), syncRuntimeConfig());
        assertTrue(runtimeStore.loadConfig().isFeatureEnabled());
        WorkInfo work = work(RUNTIME);
        // A TTL of 86400 s gives a one-day repeat interval and a one-day initial delay for the
        // rescheduled work.
        assertEquals(TimeUnit.DAYS.toMillis(1), work.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(TimeUnit.DAYS.toMillis(1), work.getInitialDelayMillis());

        // Unmodified: saved again, so its sync time is refreshed.
        runtimeStore.getSharedPreferences().edit().putLong(RUNTIME + "-LastSynced", 1L).commit();
        assertEquals(ListenableWorker.Result.success(), syncRuntimeConfig());
        assertTrue(runtimeStore.getLastSyncedTimeMs() > 1L);

        // A 60 s TTL leads to a 12-hour interval, not a 60-second one.
        publish(RUNTIME, "{\"timeToLiveInSecs\":60}");
        assertEquals(ListenableWorker.Result.success(), syncRuntimeConfig());
        assertEquals(TimeUnit.HOURS.toMillis(12), work(RUNTIME).getPeriodicityInfo().getRepeatIntervalMillis());

        // Malformed JSON fails the worker and leaves the stored config, with its TTL of 60 s,
        // untouched.
        publish(RUNTIME, "{\"featureEnabled\":");
        assertEquals(ListenableWorker.Result.failure(), syncRuntimeConfig());
        assertEquals(60, runtimeStore.getConfigTTLInSeconds());
    }

    @Test
    public void throttledSyncIsRetried() throws Exception {
        // A mock manager whose sync reports a 1000 ms throttle to the callback.
        RemoteConfigurationManager throttling = mock(RemoteConfigurationManager.class);
        doAnswer(call -> {
            ((ConfigurationSyncCallback) call.getArgument(0)).onThrottle(1000L);
            return null;
        }).when(throttling).sync(any());
        // The factory puts the throttling mock into an otherwise normal worker for the runtime
        // store.
        ListenableWorker worker = TestListenableWorkerBuilder.from(app, ArcusSyncWorker.class)
                .setWorkerFactory(new WorkerFactory() {
                    @Override
                    public ListenableWorker createWorker(@NonNull Context context, @NonNull String name,
                                                         @NonNull WorkerParameters parameters) {
                        return new ArcusSyncWorker(context, parameters, throttling,
                                ArcusSyncManager.getOrCreate(WorkManager.getInstance(context), runtimeStore),
                                runtimeStore);
                    }
                }).build();

        // A throttled sync is retried, and nothing is saved.
        assertEquals(ListenableWorker.Result.retry(), worker.startWork().get());
        assertFalse(runtimeStore.hasConfig());
    }

    @Test
    public void initSyncWaitsForTheRestOfTheTtl() throws Exception {
        // A one-hour TTL with the last sync 1,000,000 ms ago leaves 3,600,000 − 1,000,000 =
        // 2,600,000 ms to wait.
        runtimeStore.saveConfig("{\"timeToLiveInSecs\":3600}");
        runtimeStore.getSharedPreferences().edit()
                .putLong(RUNTIME + "-LastSynced", System.currentTimeMillis() - 1_000_000L).commit();

        ArcusSyncManager.getOrCreate(WorkManager.getInstance(app), runtimeStore).initSync();

        long delay = work(RUNTIME).getInitialDelayMillis();
        // The lower bound leaves 10 s for time passing between the back-dating and the scheduling.
        assertTrue(String.valueOf(delay), delay > 2_590_000L && delay <= 2_600_000L);
        // The interval is still 12 hours, even though the TTL is one hour.
        assertEquals(TimeUnit.HOURS.toMillis(12), work(RUNTIME).getPeriodicityInfo().getRepeatIntervalMillis());
    }

    private void publish(String arn, String json) throws Exception {
        // The file name is the ARN with every ':' and '/' replaced by '_', followed by .json.
        Files.write(new File(source.getRoot(), arn.replaceAll("[:/]", "_") + ".json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the worker that the app's factory makes for the runtime config's ARN. */
    private ListenableWorker.Result syncRuntimeConfig() throws Exception {
        // startWork().get() blocks until the worker's result is ready.
        return TestListenableWorkerBuilder.from(app, ArcusSyncWorker.class)
                .setInputData(new Data.Builder().putString(ArcusSyncWorker.CONFIG_ARN_KEY, RUNTIME).build())
                .setWorkerFactory(new ArcusSyncWorkerFactory(app.getArcusConfigRegistry(), DeviceDataStore.getInstance(app)))
                .build().startWork().get();
    }

    private WorkInfo work(String arn) throws Exception {
        // Work is unique per config under "SYNC-" plus its ARN. The first unfinished entry is
        // taken, and the lookup throws if there is none.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SYNC-" + arn).get();
        return infos.stream().filter(info -> !info.getState().isFinished()).findFirst().orElseThrow();
    }
}
