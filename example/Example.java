/*
 * Runs the same steps on two stores, first in memory and then remote at the address in args[0].
 * Each run registers cpu.load, puts two one-minute measures, and prints the store's class name,
 * the metadata matching cpu.* and the measures in a two-minute interval.
 */
import com.lordavex.metrics.avro.Metric;
import com.lordavex.metrics.avro.MetricMetadata;
import com.lordavex.metrics.avro.Type;
import com.lordavex.metrics.store.InMemoryMetricsStore;
import com.lordavex.metrics.store.MetricsStore;
import com.lordavex.metrics.store.RemoteMetricsStore;
import com.lordavex.metrics.util.FormatUtils;

import java.io.IOException;

import org.joda.time.Interval;

/**
 * Registers a metric, puts two values and reads them back: in memory, then through the metrics
 * service at the location given as the first argument.
 */
public class Example {
    public static void main(String[] args) throws IOException {
        run(new InMemoryMetricsStore());
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException, after the in-memory run
        // has already printed.
        run(new RemoteMetricsStore(args[0]));
    }

    static void run(MetricsStore store) throws IOException {
        store.register(MetricMetadata.newBuilder().setName("cpu.load").setType(Type.MEASURE).setPeriod("PT1M").build());
        store.put(Metric.newBuilder().setName("cpu.load").setDatetime("2026-12-12T10:00:00Z").setPeriod("PT1M").setMeasure(0.5).build());
        store.put(Metric.newBuilder().setName("cpu.load").setDatetime("2026-12-12T10:01:00Z").setPeriod("PT1M").setMeasure(0.7).build());

        System.out.println(store.getClass().getSimpleName() + ":");
        store.list("cpu.*").forEach(System.out::println);
        // formatDateTime parses the ISO text into a DateTime; 10:00 to 10:02 overlaps both spans,
        // 10:00–10:01 and 10:01–10:02, so both measures should print.
        Interval interval = new Interval(FormatUtils.formatDateTime("2026-12-12T10:00Z"), FormatUtils.formatDateTime("2026-12-12T10:02Z"));
        store.get("cpu.load", interval).forEach(System.out::println);
    }
}
