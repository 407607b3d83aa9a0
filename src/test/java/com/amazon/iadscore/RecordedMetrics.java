/*
 * Reads back the metric events recorded by the app's metrics client as strings, so that tests can
 * search them for text such as OperationName= and Failure=.
 */
package com.amazon.iadscore;

import com.amazon.aiondec.IAdsServiceApplication;

import java.util.List;
import java.util.stream.Collectors;

/** The metric events the app recorded, as text. */
public final class RecordedMetrics {
    private RecordedMetrics() {
    }

    public static List<String> of(IAdsServiceApplication app) {
        return app.getMinervaMetricsManager().getMinervaClient().getRecordedEvents().stream()
                .map(Object::toString).collect(Collectors.toList());
    }
}
