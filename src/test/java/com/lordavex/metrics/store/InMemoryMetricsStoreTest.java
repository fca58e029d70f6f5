/*
 * Checks InMemoryMetricsStore's rules: register replaces by name, put registers unknown names with
 * a type that depends on whether a measure is set, get keeps metrics whose span overlaps the
 * interval, and list filters names by glob. JUnit builds a new instance for each test, so every
 * test starts from an empty store; RemoteMetricsStoreTest reuses both helpers.
 */
package com.lordavex.metrics.store;

import static com.google.common.collect.Iterables.getOnlyElement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.common.collect.Streams;
import com.lordavex.metrics.avro.Metric;
import com.lordavex.metrics.avro.MetricMetadata;
import com.lordavex.metrics.avro.Type;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.Test;

public class InMemoryMetricsStoreTest {
    private final InMemoryMetricsStore store = new InMemoryMetricsStore();

    /**
     * Every metric spans five minutes while helper metadata says one, so a PT5M period on stored
     * metadata shows it came from put.
     */
    static Metric metric(String name, String datetime, Double measure) {
        return Metric.newBuilder().setName(name).setDatetime(datetime).setPeriod("PT5M").setMeasure(measure).build();
    }

    static MetricMetadata metadata(String name, Type type) {
        return MetricMetadata.newBuilder().setName(name).setType(type).setPeriod("PT1M").build();
    }

    @Test
    public void registerReplacesEarlierMetadataOfTheSameName() throws IOException {
        store.register(metadata("cpu", Type.MEASURE));
        store.register(metadata("cpu", Type.STATUS));
        // A name without wildcards matches only itself; a single element shows the first entry was
        // replaced, not kept alongside.
        assertEquals(List.of(metadata("cpu", Type.STATUS)), store.list("cpu"));
    }

    @Test
    public void putRegistersUnknownNamesByTheirValueFieldAndKeepsKnownOnes() throws IOException {
        store.register(metadata("net", Type.STATUS));
        store.put(metric("cpu", "2026-01-01T10:00:00Z", 1.0));
        store.put(metric("disk", "2026-01-01T10:00:00Z", null));
        store.put(metric("net", "2026-01-01T10:00:00Z", 2.0));

        MetricMetadata cpu = getOnlyElement(store.list("cpu"));
        assertEquals(Type.MEASURE, cpu.getType());
        assertEquals("PT5M", cpu.getPeriod().toString());
        // A null measure leads put to register the name with a null type.
        assertNull(getOnlyElement(store.list("disk")).getType());
        // The known name keeps its registered STATUS type and PT1M period although the metric
        // carries a measure.
        assertEquals(metadata("net", Type.STATUS), getOnlyElement(store.list("net")));
    }

    @Test
    public void getReturnsOnlyMetricsWhoseSpanOverlapsTheInterval() throws IOException {
        // Spans are half-open: 09:58 plus five minutes ends at 10:03, inside 10:00–10:05, while
        // the 09:55 metric ends exactly at 10:00 and the 10:05 one starts at the end, so both are
        // left out.
        Metric overlapping = metric("cpu", "2026-01-01T09:58:00Z", 1.0);
        store.put(overlapping);
        store.put(metric("cpu", "2026-01-01T09:55:00Z", 2.0));
        store.put(metric("cpu", "2026-01-01T10:05:00Z", 3.0));

        Interval interval = new Interval(DateTime.parse("2026-01-01T10:00:00Z"), DateTime.parse("2026-01-01T10:05:00Z"));
        assertEquals(List.of(overlapping), store.get("cpu", interval));
        // An unknown name gives an empty result rather than an error.
        assertFalse(store.get("mem", interval).iterator().hasNext());
    }

    @Test
    public void listMatchesRegisteredNamesAgainstAGlob() throws IOException {
        store.register(metadata("cpu.user", Type.MEASURE));
        store.register(metadata("cpu.system", Type.MEASURE));
        store.register(metadata("mem.used", Type.MEASURE));

        // Compared as a set of Strings, since list order isn't asserted and getName returns a
        // CharSequence.
        Set<String> names = Streams.stream(store.list("cpu.*")).map(m -> m.getName().toString()).collect(Collectors.toSet());
        assertEquals(Set.of("cpu.user", "cpu.system"), names);
    }
}
