/*
 * Stand-in for the Aliyun IoT API client SDK: the IoT cloud API gateway. It answers the paths the
 * app sends from the shared stand-in World (bindings, sub-devices, device status, properties, thing model, nicknames, OTA
 * firmware versions, log uploads); any other path is answered 404. The callback runs on the
 * calling thread.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.StandinCamera;
import standin.World;

public class IoTAPIClient {
    private static final Gson GSON = new Gson();
    /** Confirmed firmware upgrades under way: iot id -> {version, percent done}. */
    private static final Map<String, String[]> UPGRADES = new java.util.HashMap<>();

    /** Test code may take the gateway off the network: every request then fails as without a connection. */
    public static volatile boolean unreachable;

    IoTAPIClient() {
    }

    public void send(IoTRequest request, IoTCallback callback) {
        if (unreachable) {
            callback.onFailure(request, new java.net.ConnectException("IoT gateway unreachable"));
            return;
        }
        JsonObject reply;
        try {
            reply = answer(request);
        } catch (RuntimeException e) {
            callback.onFailure(request, e);
            return;
        }
        int code = reply.get("code").getAsInt();
        JsonElement data = reply.get("data");
        String message = reply.has("message") ? reply.get("message").getAsString() : (code == 200 ? "success" : "error");
        // Objects and arrays come as the SDK gives them: JSON maps/lists whose toString() is their JSON.
        Object value = data == null || data.isJsonNull() ? null
                : data.isJsonPrimitive() ? data.getAsString() : com.alibaba.fastjson.JSON.parse(data.toString());
        callback.onResponse(request, new IoTResponse(code, value, message, message,
                Long.toHexString(System.nanoTime()), reply.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject result(int code, JsonElement data, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        if (data != null) r.add("data", data);
        r.addProperty("message", message);
        return r;
    }

    private static String param(Map<String, Object> params, String key) {
        Object v = params == null ? null : params.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private JsonObject answer(IoTRequest request) {
        World world = World.get();
        Map<String, Object> params = request.getParams();
        String path = request.getPath() == null ? "" : request.getPath();
        if ("iotAuth".equals(request.getAuthType()) && !LoginBusiness.isLogin()) {
            return result(401, null, "identity not signed in");
        }
        String userId = LoginBusiness.isLogin() ? LoginBusiness.getUserId() : world.getAccount().userId;
        String iotId = param(params, "iotId");
        World.Device device = iotId == null ? null : world.device(iotId);
        switch (path) {
            case "/uc/listBindingByAccount": {
                JsonArray list = new JsonArray();
                for (World.Device d : world.boundTo(userId)) {
                    list.add(deviceJson(d));
                    // the lenses of a two-lens camera ("8") and the channels of an NVR (a gateway) are platform
                    // devices of their own (NAME_01, NAME_02 / NAME_CH1 ...)
                    if ("8".equals(d.productType) || "GATEWAY".equals(d.nodeType)) {
                        for (World.Device lens : world.children(d.iotId)) list.add(deviceJson(lens));
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", list.size());
                data.add("data", list);
                return result(200, data, "success");
            }
            case "/uc/listBindingByDev": {
                if (device == null) return result(404, null, "device not found");
                JsonArray list = new JsonArray();
                if (device.owner != null) {
                    JsonObject binding = new JsonObject();
                    binding.addProperty("identityId", device.owner);
                    binding.addProperty("owned", 1);
                    list.add(binding);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", list.size());
                data.add("data", list);
                return result(200, data, "success");
            }
            case "/subdevices/list": {
                if (device == null) return result(404, null, "device not found");
                JsonArray list = new JsonArray();
                for (World.Device d : world.children(iotId)) {
                    JsonObject o = deviceJson(d);
                    o.addProperty("channel", d.channel);
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", list.size());
                data.add("data", list);
                return result(200, data, "success");
            }
            case "/uc/unbindAccountAndDev":
                if (device == null || !userId.equals(device.owner)) return result(404, null, "no binding");
                world.unbind(iotId);
                return result(200, null, "success");
            case "/uc/setDeviceNickName":
                if (device == null) return result(404, null, "device not found");
                synchronized (world) {
                    device.nickName = param(params, "nickName");
                }
                return result(200, null, "success");
            case "/user/account/session/authidentity": {
                JsonObject data = new JsonObject();
                data.addProperty("identityId", world.getAccount().identityId);
                data.addProperty("userId", userId);
                data.addProperty("iotToken", param(params, "iotToken"));
                return result(200, data, "success");
            }
            case "/thing/info/get":
                if (device == null) return result(404, null, "device not found");
                return result(200, deviceJson(device), "success");
            case "/thing/status/get":
                if (device == null) return result(404, null, "device not found");
                return StandinCamera.getStatus(device);
            case "/thing/properties/get":
                if (device == null) return result(404, null, "device not found");
                return StandinCamera.getProperties(device);
            case "/thing/tsl/get": {
                if (device == null) return result(404, null, "device not found");
                // The thing model: of its properties, the stand-in cameras describe the stream quality
                // (an enum of value to name) when they have one.
                JsonArray properties = new JsonArray();
                if (device.properties.has("StreamVideoQuality")) {
                    properties.add(GSON.fromJson("{\"identifier\":\"StreamVideoQuality\",\"dataType\":"
                            + "{\"type\":\"enum\",\"specs\":{\"0\":\"SD\",\"1\":\"HD\"}}}", JsonObject.class));
                }
                JsonObject data = new JsonObject();
                data.add("properties", properties);
                return result(200, data, "success");
            }
            case "/thing/properties/set":
                if (device == null) return result(404, null, "device not found");
                return StandinCamera.setProperties(device, GSON.toJson(params.get("items")));
            case "/thing/ota/firmware/get": {
                if (device == null) return result(404, null, "device not found");
                JsonObject data = new JsonObject();
                data.addProperty("currentVersion", device.firmwareVersion);
                data.addProperty("version", device.firmwareVersion);
                return result(200, data, "success");
            }
            case "/thing/ota/upgrade/confirm":
                if (device == null) return result(404, null, "device not found");
                synchronized (UPGRADES) {
                    UPGRADES.put(iotId, new String[]{param(params, "version"), "0"});
                }
                return result(200, null, "success");
            case "/thing/ota/upgrade/info":
            case "/thing/ota/upgrade/progress": {
                if (device == null) return result(404, null, "device not found");
                JsonObject data = new JsonObject();
                data.addProperty("upgradeStatus", 0);
                // a confirmed upgrade moves on by half at each look; then the camera runs the new version
                synchronized (UPGRADES) {
                    String[] pending = UPGRADES.get(iotId);
                    if (pending != null && path.endsWith("/progress")) {
                        int step = Integer.parseInt(pending[1]) + 50;
                        pending[1] = String.valueOf(step);
                        data.addProperty("step", Math.min(step, 100));
                        data.addProperty("upgradeStatus", step >= 100 ? 4 : 1);
                        if (step >= 100) {
                            device.firmwareVersion = pending[0];
                            UPGRADES.remove(iotId);
                        }
                    }
                }
                data.addProperty("currentVersion", device.firmwareVersion);
                data.addProperty("needUpgrade", false);
                return result(200, data, "success");
            }
            case "/monitor/api/uploadFeedback":
                return result(200, null, "success");
            default:
                return result(404, null, "no such API: " + path);
        }
    }

    private static JsonObject deviceJson(World.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("iotId", d.iotId);
        o.addProperty("productKey", d.productKey);
        o.addProperty("deviceName", d.deviceName);
        o.addProperty("nickName", d.nickName);
        o.addProperty("nodeType", d.nodeType);
        o.addProperty("status", d.status);
        // the stand-in cameras keep the phone's time zone
        o.addProperty("timeZoneId", java.util.TimeZone.getDefault().getID());
        o.addProperty("owned", 1);
        o.addProperty("accessLevel", 1);   // the binding's level: 1 is the owner's
        // A camera is one channel; an NVR or a two-lens camera has one per device under it.
        o.addProperty("channelCount", Math.max(1, World.get().children(d.iotId).size()));
        return o;
    }
}
