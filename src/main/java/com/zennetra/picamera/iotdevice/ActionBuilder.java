package com.zennetra.picamera.iotdevice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds the text of one property write for the IoT panel:
 * {"iotId": device, "items": {"Property": value, ...}}.
 */
public class ActionBuilder {
    private static final Gson GSON = new Gson();
    private String deviceId;
    private final JsonObject items = new JsonObject();

    public ActionBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ActionBuilder putInt(String key, int value) {
        items.addProperty(key, value);
        return this;
    }

    public ActionBuilder putLong(String key, long value) {
        items.addProperty(key, value);
        return this;
    }

    public ActionBuilder putString(String key, String value) {
        items.addProperty(key, value);
        return this;
    }

    public ActionBuilder putElement(String key, JsonElement value) {
        items.add(key, value);
        return this;
    }

    public ActionBuilder putObject(String key, Object value) {
        items.add(key, GSON.toJsonTree(value));
        return this;
    }

    public ActionBuilder addParam(String key, Object value) {
        return putObject(key, value);
    }

    /** How many properties have been put. */
    public int size() {
        return items.size();
    }

    public String build() {
        JsonObject root = new JsonObject();
        root.addProperty("iotId", deviceId);
        root.add("items", items);
        return root.toString();
    }
}
