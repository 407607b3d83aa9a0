package com.amazon.aiondec;

import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.common.AlexaDevice;

import android.content.IntentFilter;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import com.amazon.iadscore.IAdsManager;
import com.amazon.iadscore.adSession.AdSessionHolder;
import com.amazon.iadscore.config.ArcusSyncManager;
import com.amazon.iadscore.weblab.WeblabManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The application as Robolectric started it from the manifest, once its start tasks have run.
 * Afterwards (Robolectric itself then calls onTerminate) the process-wide state that outlives
 * Robolectric's per-test application (the app's statics, WorkManager's instance, the device
 * stand-in) is cleared, so the next test starts as a fresh process would.
 */
public class StartedApp extends ExternalResource {
    private IAdsServiceApplication app;

    public IAdsServiceApplication get() {
        return app;
    }

    @Override
    protected void before() throws Exception {
        // The app logs some refusals with Log.wtf; on a device that does not stop the path.
        ShadowLog.setWtfIsFatal(false);
        app = (IAdsServiceApplication) RuntimeEnvironment.getApplication();
        awaitStartTasks();
    }

    /** Waits for the tasks onCreate queued on the app's pool, then gives it a fresh pool. */
    public void awaitStartTasks() throws Exception {
        ExecutorService pool = app.getExecutorService();
        pool.shutdown();
        pool.awaitTermination(20, TimeUnit.SECONDS);
        app.setExecutorService(Executors.newCachedThreadPool());
        drain();
    }

    /** Waits for the manager's queued work (capability queries) and the main looper's. */
    public void drain() throws Exception {
        ExecutorService managerExecutor =
                (ExecutorService) field(IAdsManager.class, "executorService").get(app.getIAdsManager());
        managerExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        try {
            awaitStartTasks();
            forgetSyncManagers();
            ((Map<?, ?>) field(RemoteConfigurationManager.class, "MANAGERS").get(null)).clear();
            field(WeblabManager.class, "mobileWeblabClient").set(null, null);
            field(WeblabManager.class, "mapAccountManager").set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        WorkManagerImpl.setDelegate(null);
        new AdSessionHolder().clearAdSession();
        AlexaDevice.reset();
    }

    /** ArcusSyncManager keeps one manager per ARN for the process, with the WorkManager it was made with. */
    public static void forgetSyncManagers() throws Exception {
        ((Map<?, ?>) field(ArcusSyncManager.class, "MANAGERS").get(null)).clear();
    }

    /** The filter the app's Aria package receiver is registered with, or null when it is not. */
    static IntentFilter ariaReceiverFilter(IAdsServiceApplication app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver == app.getAplChangeReceiver())
                .map(wrapper -> wrapper.intentFilter).findFirst().orElse(null);
    }

    public static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
