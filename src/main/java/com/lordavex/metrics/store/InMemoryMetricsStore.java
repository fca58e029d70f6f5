/*
 * Keeps metric metadata and metric values in two in-memory maps keyed by the metric name string.
 * Each put stores the metric and registers metadata for a name not yet seen. Get keeps only the
 * values whose time span overlaps a query interval, and list matches registered names against a
 * glob. Nothing is persisted, so the contents last only as long as the instance.
 */
package com.lordavex.metrics.store;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lordavex.metrics.avro.Metric;
import com.lordavex.metrics.avro.MetricMetadata;
import com.lordavex.metrics.util.GlobPattern;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

/**
 * Stores metrics in memory.
 */
public class InMemoryMetricsStore implements MetricsStore {
    /**
     * Metadata per metric name; a later register with the same name replaces the earlier entry.
     */
    private Map<String, MetricMetadata> registry;

    /**
     * All metrics per name in insertion order, with duplicates kept because the multimap is
     * list-backed.
     */
    private Multimap<String, Metric> store;

    public InMemoryMetricsStore() {
        this.registry = new HashMap<>();
        this.store = ArrayListMultimap.create();
    }

    @Override
    public void register(MetricMetadata metadata) throws IOException {
        registry.put(metadata.getName().toString(), metadata); //TODO: make thread safe!
    }

    @Override
    public void put(Metric metric) throws IOException {
        // Auto-registration happens only the first time a name is seen, so metadata registered
        // earlier by the caller is left untouched.
        if (!registry.containsKey(metric.getName().toString())) {
            // Unregistered metric: derive its type from whichever value field is set
            MetricMetadata metadata = MetricMetadata.newBuilder()
                    .setName(metric.getName())
                    .setType(metric.getMeasure() != null ? com.lordavex.metrics.avro.Type.MEASURE :
                            metric.getDistribution() != null ? com.lordavex.metrics.avro.Type.DISTRIBUTION :
                                    metric.getStatus() != null ? com.lordavex.metrics.avro.Type.STATUS :
                                            metric.getBinary() != null ? com.lordavex.metrics.avro.Type.BINARY : null)
                    .setPeriod(metric.getPeriod())
                    .build();

            register(metadata);
        }

        store.put(metric.getName().toString(), metric);
    }

    @Override
    public Iterable<Metric> get(String name, Interval interval) throws IOException {
        List<Metric> metrics = new ArrayList<Metric>();

        for(Metric metric : store.get(name)) {
            // Each metric covers the span from its datetime through its period, both parsed from
            // ISO strings; a metric at 10:00 with period PT1H overlaps a query from 10:30 to 12:00
            // but not one starting at 11:00, because Joda intervals that only touch do not
            // overlap.
            if (interval.overlaps(new Interval(new DateTime(metric.getDatetime().toString()),
                    new Period(metric.getPeriod().toString())))) {
                metrics.add(metric);
            }
        }

        return metrics;
    }

    @Override
    public Iterable<MetricMetadata> list(String name) throws IOException {
        // Matching runs over registry keys rather than stored metrics, so each name appears at
        // most once, whether it was registered explicitly or by put.
        GlobPattern glob = new GlobPattern(name);
        List<MetricMetadata> metadata = new ArrayList<MetricMetadata>();

        for(Map.Entry<String, MetricMetadata> entry : registry.entrySet()) {
            if (glob.matches(entry.getKey())) {
                metadata.add(entry.getValue());
            }
        }

        return metadata;
    }
}
