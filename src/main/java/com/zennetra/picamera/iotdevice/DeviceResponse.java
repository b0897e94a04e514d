package com.zennetra.picamera.iotdevice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One reply of the IoT panel (a property write or a service call): the JSON text the panel
 * answered, with its "code", "data", "message", "localizedMsg" and "id" read out of it.
 */
public class DeviceResponse {
    private int code = -1;
    private String id;
    private String message;
    private String localizedMsg;
    private String statusMessage;
    private JsonElement data;
    private String rawString;
    private boolean success;
    private boolean completed;
    private int channel;
    private String deviceId;

    public DeviceResponse() {
    }

    /**
     * Reads a panel reply. A reply that is not a JSON object keeps code -1 and only its text.
     */
    public static DeviceResponse fromPanelResult(boolean succeeded, Object payload) {
        DeviceResponse response = new DeviceResponse();
        String raw = payload == null ? "" : payload.toString();
        response.rawString = raw;
        try {
            JsonElement root = raw.isEmpty() ? null : JsonParser.parseString(raw);
            if (root != null && root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                if (object.has("code") && object.get("code").isJsonPrimitive()) {
                    response.code = object.get("code").getAsInt();
                }
                response.id = string(object, "id");
                response.message = string(object, "message");
                response.localizedMsg = string(object, "localizedMsg");
                response.data = object.get("data");
            }
        } catch (RuntimeException e) {
            response.message = e.getMessage();
        }
        if (!succeeded && response.code == 200) {
            response.code = -1;
        }
        response.success = succeeded && response.code == 200;
        response.completed = true;
        return response;
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getLocalizedMsg() { return localizedMsg; }
    public String getLocalizedMessage() { return localizedMsg; }
    public void setLocalizedMsg(String localizedMsg) { this.localizedMsg = localizedMsg; }
    public String getStatusMessage() { return statusMessage; }
    public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }
    public JsonElement getData() { return data; }
    public void setData(JsonElement data) { this.data = data; }
    public String getRawString() { return rawString; }
    public String getRawData() { return rawString; }
    public void setRawString(String rawString) { this.rawString = rawString; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public void setStatusCode(int code) { this.code = code; }
    public int getChannel() { return channel; }
    public void setChannel(int channel) { this.channel = channel; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    @Override
    public String toString() {
        return "DeviceResponse{code=" + code + ", message=" + message + ", localizedMsg=" + localizedMsg
                + ", raw=" + rawString + "}";
    }
}
