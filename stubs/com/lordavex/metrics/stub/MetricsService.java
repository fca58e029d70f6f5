package com.lordavex.metrics.stub;

import com.google.common.base.Splitter;
import com.google.common.collect.Streams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.lordavex.metrics.avro.Metric;
import com.lordavex.metrics.avro.MetricMetadata;
import com.lordavex.metrics.store.InMemoryMetricsStore;
import com.lordavex.metrics.store.MetricsStore;
import com.lordavex.metrics.util.FormatUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.avro.util.Utf8;
import org.joda.time.Interval;

/**
 * Stand-in for the metrics service that RemoteMetricsStore calls, not the service itself: it serves
 * the four calls the client makes on 127.0.0.1 and keeps everything in an InMemoryMetricsStore.
 */
public class MetricsService {
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(CharSequence.class,
                    (JsonDeserializer<CharSequence>) (json, type, context) -> new Utf8(json.getAsString()))
            .create();

    public static HttpServer start(int port) throws IOException {
        MetricsStore store = new InMemoryMetricsStore();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

        server.createContext("/registry", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                MetricMetadata metadata = read(exchange, MetricMetadata.class);
                store.register(metadata);
                respond(exchange, metadata.toString());
            } else {
                respond(exchange, json(store.list(name(exchange))));
            }
        });
        server.createContext("/metrics", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                Metric metric = read(exchange, Metric.class);
                store.put(metric);
                respond(exchange, metric.toString());
            } else {
                Map<String, String> query = Splitter.on('&').withKeyValueSeparator('=')
                        .split(exchange.getRequestURI().getQuery());
                Interval interval = new Interval(FormatUtils.formatDateTime(query.get("start")),
                        FormatUtils.formatDateTime(query.get("end")));
                respond(exchange, json(store.get(name(exchange), interval)));
            }
        });

        server.start();
        return server;
    }

    /** The path after /metrics/ or /registry/: the name or glob the client put there. */
    private static String name(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.indexOf('/', 1) + 1);
    }

    private static <T> T read(HttpExchange exchange, Class<T> type) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
    }

    /** Records as the client sends them: each one's own toString() JSON. */
    private static String json(Iterable<?> records) {
        return Streams.stream(records).map(Object::toString).collect(Collectors.joining(", ", "[", "]"));
    }

    private static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Metrics service stand-in on http://127.0.0.1:" + args[0]);
    }
}
