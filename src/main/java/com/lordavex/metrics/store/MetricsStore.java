/*
 * Defines the operations shared by the in-memory and HTTP stores: register metadata, put metric
 * values, get one name's values within an interval, and list metadata for matching names.
 */
package com.lordavex.metrics.store;

import com.lordavex.metrics.avro.Metric;
import com.lordavex.metrics.avro.MetricMetadata;

import java.io.IOException;

import org.joda.time.Interval;

/**
 * Stores and retrieves metrics and their metadata.
 */
public interface MetricsStore {
    enum Type {
        HDFS,
        IN_MEMORY,
        REMOTE
    }

    void register(MetricMetadata metadata) throws IOException;
    void put(Metric metric) throws IOException;
    Iterable<Metric> get(String name, Interval interval) throws IOException;
    Iterable<MetricMetadata> list(String name) throws IOException;
}
