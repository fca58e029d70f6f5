/*
 * Forwards each store operation to an HTTP service through one Jersey client. Register and put
 * post a record's JSON text to the registry and metrics resources. Get and list fetch JSON arrays
 * and decode them with Gson into Avro records. The shared Gson instance reads CharSequence fields
 * as Avro Utf8 values, so decoded records hold the string type Avro itself uses.
 */
package com.lordavex.metrics.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lordavex.metrics.avro.Metric;
import com.lordavex.metrics.avro.MetricMetadata;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.uri.UriComponent;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.avro.util.Utf8;
import org.joda.time.Interval;

/**
 * Stores metrics to a remote location over HTTP.
 */
public class RemoteMetricsStore implements MetricsStore {
    /**
     * Allows NaN and infinite numbers in written JSON, which Gson rejects by default; the instance
     * is static, so every store shares it.
     */
    private static Gson gson = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(CharSequence.class, new TypeAdapter<CharSequence>() {
                @Override
                public void write(JsonWriter out, CharSequence value) throws IOException {
                    out.value(value.toString());
                }

                @Override
                public CharSequence read(JsonReader in) throws IOException {
                    // A JSON null becomes a null field; calling nextString on a null token would
                    // throw instead.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }

                    return new Utf8(in.nextString());
                }
            }).create();
    String serviceLocation;
    Client client;

    public RemoteMetricsStore(String serviceLocation) {
        // One client is created per store and reused for every request.
        client = Client.create();
        this.serviceLocation = serviceLocation;
    }

    @Override
    public void register(MetricMetadata metadata) throws IOException {
        // The body is the record's toString output, which Avro renders as JSON, so no Gson
        // serialization happens here.
        client.resource(serviceLocation + "/registry")
                .type(MediaType.APPLICATION_JSON_TYPE)
                .post(metadata.toString());
    }

    @Override
    public void put(Metric metric) throws IOException {
        client.resource(serviceLocation + "/metrics")
                .type(MediaType.APPLICATION_JSON_TYPE)
                .post(metric.toString());
    }

    @Override
    public Iterable<Metric> get(String name, Interval interval) throws IOException {
        // The name goes into the path percent-encoded, and the interval bounds are sent as ISO strings.
        String json = client.resource(serviceLocation + "/metrics/" + UriComponent.encode(name, UriComponent.Type.PATH_SEGMENT))
                .queryParam("start", interval.getStart().toString())
                .queryParam("end", interval.getEnd().toString())
                .accept(MediaType.APPLICATION_JSON_TYPE)
                .get(String.class);

        // The anonymous TypeToken subclass keeps the List<Metric> element type, which erasure
        // would drop if a plain List class were passed.
        List<Metric> metrics = gson.fromJson(json, new TypeToken<List<Metric>>(){}.getType());
        return metrics;
    }

    @Override
    public Iterable<MetricMetadata> list(String name) throws IOException {
        // The name is appended to the path percent-encoded, so any glob characters reach the service
        // as given.
        String json = client.resource(serviceLocation + "/registry/" + UriComponent.encode(name, UriComponent.Type.PATH_SEGMENT))
                .accept(MediaType.APPLICATION_JSON_TYPE)
                .get(String.class);

        // Same decoding as get, with metadata records as the element type.
        List<MetricMetadata> meta = gson.fromJson(json, new TypeToken<List<MetricMetadata>>(){}.getType());
        return meta;
    }
}
