/*
 * Starts the service stub on a port the system picks and drives RemoteMetricsStore against it over
 * HTTP. It checks that records come back equal, including a NaN measure and a name with a space
 * and a question mark, and stops the server even when an assertion fails.
 */
package com.lordavex.metrics.store;

import static com.lordavex.metrics.store.InMemoryMetricsStoreTest.metadata;
import static com.lordavex.metrics.store.InMemoryMetricsStoreTest.metric;
import static org.junit.Assert.assertEquals;

import com.lordavex.metrics.avro.Metric;
import com.lordavex.metrics.avro.MetricMetadata;
import com.lordavex.metrics.avro.Type;
import com.lordavex.metrics.stub.MetricsService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.junit.Test;

public class RemoteMetricsStoreTest {
    @Test
    public void roundTripsThroughTheMetricsService() throws IOException {
        HttpServer server = MetricsService.start(0);
        try {
            MetricsStore store = new RemoteMetricsStore("http://127.0.0.1:" + server.getAddress().getPort());
            MetricMetadata cpu = metadata("cpu.load", Type.MEASURE);
            store.register(cpu);
            store.register(metadata("mem.used", Type.MEASURE));
            Metric nan = metric("cpu.load", "2026-01-01T10:00:00Z", Double.NaN);
            store.put(nan);
            store.put(metric("cpu.load", "2026-01-01T10:05:00Z", 1.0));
            Metric spaced = metric("cpu load?", "2026-01-01T10:00:00Z", 2.0);
            store.put(spaced);

            // The interval runs from 10:00 to 10:05, so the 10:05 metric, starting at its end, is
            // left out and only the NaN one returns.
            Interval first = new Interval(DateTime.parse("2026-01-01T10:00:00Z"), Period.minutes(5));
            assertEquals(List.of(nan), store.get("cpu.load", first));
            // The space and '?' have to reach the server inside the path, not as the start of a
            // query.
            assertEquals(List.of(spaced), store.get("cpu load?", first));
            assertEquals(List.of(cpu), store.list("cpu.*"));
            // '?' matches exactly one character, so cpu.loa? matches cpu.load but not mem.used.
            assertEquals(List.of(cpu), store.list("cpu.loa?"));
        } finally {
            server.stop(0);
        }
    }
}
