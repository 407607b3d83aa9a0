package com.amazon.minerva.client.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the metrics service client: it records each metric event instead of uploading it.
 */
public class AmazonMinerva {
    private final List<MetricEvent> recorded = new CopyOnWriteArrayList<>();

    AmazonMinerva() {
    }

    public void record(MetricEvent metricEvent) {
        recorded.add(metricEvent);
    }

    public List<MetricEvent> getRecordedEvents() {
        return new ArrayList<>(recorded);
    }

    /** Nothing is queued for upload, so there is nothing to flush. */
    public void shutdown() {
    }
}
