package com.zennetra.picamera.iotdevice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Builds the text of one service call for the IoT panel:
 * {"iotId": device, "identifier": service, "args": {...}} (plus "callType" when set).
 */
public class ServiceRequestBuilder {
    private static final Gson GSON = new Gson();
    private String deviceId;
    private String method;
    private String callType;
    private final JsonObject args = new JsonObject();

    public ServiceRequestBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ServiceRequestBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    public ServiceRequestBuilder setCallType(String callType) {
        this.callType = callType;
        return this;
    }

    public ServiceRequestBuilder addParam(String key, Object value) {
        args.add(key, GSON.toJsonTree(value));
        return this;
    }

    public String build() {
        JsonObject root = new JsonObject();
        root.addProperty("iotId", deviceId);
        root.addProperty("identifier", method);
        if (callType != null) {
            root.addProperty("callType", callType);
        }
        root.add("args", args);
        return root.toString();
    }
}
