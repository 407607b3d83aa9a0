/*
 * Keeps values in insertion order, with a repeated key replacing its old value, and exposes them
 * only through toString.
 */
package com.amazon.minerva.client.api;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the metrics service's event: a group and schema with named values.
 */
public class MetricEvent {
    private final String group;
    private final String schema;
    private final int samplingRate;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<Predefined> predefined = new LinkedHashSet<>();

    public MetricEvent(String group, String schema, int samplingRate) {
        this.group = group;
        this.schema = schema;
        this.samplingRate = samplingRate;
    }

    public void addPredefined(Predefined value) {
        predefined.add(value);
    }

    public void addString(String key, String value) {
        values.put(key, value);
    }

    public void addLong(String key, long value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return "MetricEvent{group=" + group + ", schema=" + schema + ", samplingRate=" + samplingRate
                + ", predefined=" + predefined + ", values=" + values + "}";
    }
}
