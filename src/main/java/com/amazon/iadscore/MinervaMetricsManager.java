/*
 * Builds metric events under one fixed group and schema with a sampling rate of 100 and sends them
 * through a client. Each event gets device type and OTA group fields. It also gets the calling
 * app's name when that name differs from this app's package. The client is stored statically,
 * created lazily under the class lock and shared by all instances. teardown shuts it down and
 * clears it, so the next record builds a fresh client.
 */
package com.amazon.iadscore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

/**
 * A wrapper defining Minerva operations for sending runtime metrics over Amazon Minerva
 */
public class MinervaMetricsManager {

    private static final String LOG_TAG = "[AIOnDeC] MinervaMetric";

    public static final String SEND_MESSAGE_OPERATION_NAME = "sendMessage";
    public static final String REGISTER_MESSAGE_LISTENER_OPERATION_NAME = "registerMessageListener";

    // Metric keys.
    public static final String METRIC_APP_ID = "AppID";
    public static final String METRIC_FAILURE_KEY = "Failure";
    public static final String METRIC_LATENCY_KEY = "Latency";
    public static final String METRIC_MESSAGE_TYPE_KEY = "MessageType";
    public static final String METRIC_OPERATION_NAME_KEY = "OperationName";
    public static final String METRIC_CAPABILITY_PREFIX = "ASADeviceCapability";

    //  Amazon Minerva client configuration details.
    public static final String METRIC_RUNTIME_SCHEMA = "dalk/2/02330400";
    private static final String REGION = "us-east-1";
    private static final String METRIC_GROUP = "ghc214il";
    private static final int SAMPLING_RATE_100 = 100;

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Static and shared across instances. Both getMinervaClient and the static synchronized
     * teardown lock the class object, so creation and shutdown cannot interleave.
     */
    private static AmazonMinerva minervaClient;

    public MinervaMetricsManager(final Context context, final PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
    }

    @VisibleForTesting
    AmazonMinerva getMinervaClient() {
        synchronized (MinervaMetricsManager.class) {
            if (minervaClient == null) {
                minervaClient = AmazonMinervaClientBuilder.standard(context).withRegion(REGION).build();
            }

            return minervaClient;
        }
    }

    @VisibleForTesting
    void recordMetricEvent(@NonNull final MetricEvent metricEvent) {
        metricEvent.addPredefined(Predefined.DEVICE_TYPE);
        metricEvent.addPredefined(Predefined.OTA_GROUP_NAME);
        // The caller comes from Binder.getCallingUid. On a thread not serving a binder call, that
        // returns this process's own uid.
        if (!context.getPackageName().equals(getCallingAppId())) {
            metricEvent.addString(METRIC_APP_ID, getCallingAppId());
        }

        Log.i(LOG_TAG, "recording minerva metric event = " + metricEvent);

        getMinervaClient().record(metricEvent);
    }

    public void recordSendMessageMetrics(final long latencyInMs, final boolean isException, final String messageType) {
        final MetricEvent metricEvent = getMetricEvent(METRIC_RUNTIME_SCHEMA);
        metricEvent.addLong(METRIC_LATENCY_KEY, latencyInMs);
        // Failure is stored as 1 or 0 rather than a boolean, so summing the values counts
        // failures.
        metricEvent.addLong(METRIC_FAILURE_KEY, isException ? 1L : 0L);
        metricEvent.addString(METRIC_MESSAGE_TYPE_KEY, messageType);
        metricEvent.addString(METRIC_OPERATION_NAME_KEY, SEND_MESSAGE_OPERATION_NAME);

        recordMetricEvent(metricEvent);
    }

    public void recordRuntimeMetrics(final long latencyInMs, final boolean isException, final String operationName) {
        final MetricEvent metricEvent = getMetricEvent(METRIC_RUNTIME_SCHEMA);
        metricEvent.addLong(METRIC_LATENCY_KEY, latencyInMs);
        metricEvent.addLong(METRIC_FAILURE_KEY, isException ? 1L : 0L);
        metricEvent.addString(METRIC_OPERATION_NAME_KEY, operationName);

        recordMetricEvent(metricEvent);
    }

    private String getCallingAppId() {
        return packageManager.getNameForUid(Binder.getCallingUid());
    }

    /**
     * Emit a metric with given failure string
     *
     * @param isFailure     failure flag
     * @param operationName operation name
     */
    public void recordRuntimeFailureMetric(final boolean isFailure, final String operationName) {
        final MetricEvent metricEvent = getMetricEvent(METRIC_RUNTIME_SCHEMA);
        metricEvent.addLong(METRIC_FAILURE_KEY, isFailure ? 1L : 0L);
        metricEvent.addString(METRIC_OPERATION_NAME_KEY, operationName);
        recordMetricEvent(metricEvent);
    }

    /**
     * Emit a metric to record capability availability
     *
     * @param isAvailable flag for capability is available or not
     * @param capability  capability name
     */
    public void recordCapabilityMetric(final boolean isAvailable, final String capability) {
        final MetricEvent metricEvent = getMetricEvent(METRIC_RUNTIME_SCHEMA);
        // Inverted relative to the flag. For example, isAvailable false with capability "X"
        // records Failure=1 and OperationName "ASADeviceCapability:X".
        metricEvent.addLong(METRIC_FAILURE_KEY, isAvailable ? 0L : 1L);
        metricEvent.addString(METRIC_OPERATION_NAME_KEY, String.format("%s:%s", METRIC_CAPABILITY_PREFIX, capability));
        recordMetricEvent(metricEvent);
    }

    @VisibleForTesting
    MetricEvent getMetricEvent(@NonNull final String namespace) {
        // A new event per call, so fields added by one record call never leak into another.
        return new MetricEvent(METRIC_GROUP, namespace, SAMPLING_RATE_100);
    }

    /**
     * After shutdown the field is cleared, so a later getMinervaClient call creates a new client
     * instead of using the shut-down one.
     */
    public synchronized static void teardown() {
        if (minervaClient != null) {
            minervaClient.shutdown();
            minervaClient = null;
        }
    }
}
