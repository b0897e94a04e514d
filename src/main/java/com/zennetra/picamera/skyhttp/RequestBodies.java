package com.zennetra.picamera.skyhttp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the JSON request bodies the cloud API takes.
 */
public class RequestBodies {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    /** A JSON body from a JsonObject, a Map, a bean or a JSON string. */
    public static RequestBody create(Object body) {
        // A JsonElement (also an anonymous JsonObject subclass, which Gson would write as null)
        // writes itself.
        String json = body instanceof String ? (String) body
                : body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return RequestBody.create(JSON, json);
    }

    /** A JSON body from a bean, serialised as the given type. */
    public static <T> RequestBody create(T body, Class<? super T> type) {
        return RequestBody.create(JSON, GSON.toJson(body, type));
    }

    /** An empty JSON object, for POSTs whose parameters travel in the query. */
    public static RequestBody empty() {
        return create(new JsonObject());
    }
}
