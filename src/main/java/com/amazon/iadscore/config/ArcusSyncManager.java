/*
 * Schedules periodic background config sync through WorkManager, with one manager per config ARN
 * kept in a static map. getOrCreate returns the cached manager for a store's ARN. initSync derives
 * the first delay from the store's last sync time and TTL, while reScheduleSync uses a given delay
 * as both delay and interval. Both go through scheduleSync, which enqueues unique periodic work
 * named from the ARN with REPLACE, so a later call overrides the earlier schedule for that ARN.
 */
package com.amazon.iadscore.config;

import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.amazon.iadscore.config.model.BaseArcusConfig;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.amazon.iadscore.config.worker.ArcusSyncWorker;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ArcusSyncManager {
  private static final String LOG_TAG = "[AIOnDeC] ArcusCfgMgr";
  private static final String JOB_ID_PREFIX = "SYNC-";

  /**
   * Keyed by config ARN and static, so the first store and WorkManager registered for an ARN are
   * the ones kept for the life of the process.
   */
  private static final ConcurrentHashMap<String, ArcusSyncManager> MANAGERS =
      new ConcurrentHashMap<>();
  /**
   * Floor for every repeat interval, and also the interval used before any config has been stored.
   */
  private static final long MINIMUM_INTERVAL_MS = TimeUnit.HOURS.toMillis(12L);

  private final ArcusConfigStore<? extends BaseArcusConfig> arcusConfigStore;
  private final WorkManager workManager;

  protected ArcusSyncManager(
      final ArcusConfigStore<? extends BaseArcusConfig> arcusConfigStore,
      final WorkManager workManager) {
    this.arcusConfigStore = arcusConfigStore;
    this.workManager = workManager;
  }

  public static ArcusSyncManager getOrCreate(
      final WorkManager workManager, final ArcusConfigStore<? extends BaseArcusConfig> cfgStore) {
    final String cfgArn = cfgStore.getArcusConfigArn();
    // Two threads may both build an instance here, but putIfAbsent keeps only the first, and get
    // returns that one to both.
    if (!MANAGERS.containsKey(cfgArn)) {
      Log.i(LOG_TAG, String.format("Initializing Sync Manager for %s", cfgArn));
      MANAGERS.putIfAbsent(cfgArn, new ArcusSyncManager(cfgStore, workManager));
    }
    return MANAGERS.get(cfgArn);
  }

  public void reScheduleSync(final long initialDelayMs) {
    // The delay doubles as the interval and is then floored at 12 hours, so 1 hour gives a 1h
    // delay and a 12h repeat.
    scheduleSync(initialDelayMs, initialDelayMs);
  }

  public void initSync() {
    // With no stored config, the first sync is due immediately.
    if (!arcusConfigStore.hasConfig()) {
      scheduleSync(0L, MINIMUM_INTERVAL_MS);
      return;
    }
    final long currentTimeMs = System.currentTimeMillis();
    final long lastSyncedTimeMs = arcusConfigStore.getLastSyncedTimeMs();
    final long ttlInMs = arcusConfigStore.getConfigTTLInSeconds() * 1000L;

    // Time left until the TTL expires, clamped at zero: last sync at 0h with a 12h TTL gives a 7h
    // delay at 5h, and 0 at 13h.
    final long initialDelayMs = Math.max(0L, ((lastSyncedTimeMs + ttlInMs) - currentTimeMs));
    scheduleSync(initialDelayMs, ttlInMs);
  }

  private void scheduleSync(final long delayMs, long intervalMs) {
    intervalMs = Math.max(MINIMUM_INTERVAL_MS, intervalMs);
    final String arcusConfigArn = arcusConfigStore.getArcusConfigArn();
    final PeriodicWorkRequest workRequest =
        new PeriodicWorkRequest.Builder(ArcusSyncWorker.class, intervalMs, TimeUnit.MILLISECONDS)
            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            .setConstraints(
                new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
            .setInputData(new Data.Builder().putString(ArcusSyncWorker.CONFIG_ARN_KEY, arcusConfigArn).build())
            .build();

    // REPLACE swaps out any existing work under the same unique name, so rescheduling restarts the
    // timer instead of stacking jobs.
    workManager.enqueueUniquePeriodicWork(
        JOB_ID_PREFIX + arcusConfigArn, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    Log.i(
        LOG_TAG,
        String.format(
            "Scheduled sync: %s [id=%s, delay=%dms, repeat=%dms]",
            arcusConfigArn, workRequest.getId(), delayMs, intervalMs));
  }
}
