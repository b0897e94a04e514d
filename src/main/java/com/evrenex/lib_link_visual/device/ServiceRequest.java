/*
 * Builds the JSON body of a device service call as a Gson tree. The root starts as an empty args
 * object plus callType set to sync. The put methods add entries to args, the setters add top-level
 * keys such as identifier and iotId, and toJson serializes the whole tree.
 */
package com.evrenex.lib_link_visual.device;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ServiceRequest {
    // 设备服务请求
    // 里面包含多个参数

    private static final String argsKey = "args"; // 参数列表键
    private static final String identifierKey = "identifier"; // 标识键名，用于定位物模型服务
    private static final String callTypeKey = "callType"; // 设备服务请求的调用类型键名

    public static final String SYNC = "sync"; // 同步调用
    public static final String ASYNC = "async"; // 异步调用

    private String callType = SYNC; // 请求对应的调用类型

    private JsonObject root = new JsonObject();  // 请求参数大 JSON
    /**
     * The same object is placed under args in root, so put calls show up in toJson. After setArgs
     * replaces the root entry, later put calls change only this detached object and no longer
     * reach the output.
     */
    private JsonObject args = new JsonObject();  // 请求参数列表具体内容

    public ServiceRequest() {
        // 参数列表是一个 JSON 对象，放入请求中
        root.add(argsKey, args);

        root.addProperty(callTypeKey, callType);
    }

    // 添加键值对
    public void putChar(@NonNull String key, char value) {
        args.addProperty(key, value);
    }

    public void putDouble(@NonNull String key, double value) {
        args.addProperty(key, value);
    }

    public void putFloat(@NonNull String key, float value) {
        args.addProperty(key, value);
    }

    public void putInt(@NonNull String key, int value) {
        args.addProperty(key, value);
    }

    public void putLong(@NonNull String key, long value) {
        args.addProperty(key, value);
    }

    public void putString(@NonNull String key, String value) {
        args.addProperty(key, value);
    }

    public void putShort(@NonNull String key, short value) {
        args.addProperty(key, value);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        args.addProperty(key, value);
    }

    // 获取调用类型
    public String getCallType() {
        return callType;
    }

    // 用一个对象替换整个参数列表，传入类型需要一致
    public <T> void setArgs(@NonNull T value, @NonNull Class<?> type) {
        if (root.has(argsKey)) {
            root.remove(argsKey);
        }

        if (value != null) {
            Gson gson = new Gson();

            JsonElement je = gson.toJsonTree(value, type);

            root.add(argsKey, je);
        } else {
            // With a null value, args becomes a JSON null rather than an empty object.
            root.add(argsKey, null);
        }
    }

    // 设置调用类型
    public void setCallType(@NonNull String callType) {
        // Both the field and the root entry change, so getCallType and toJson agree.
        this.callType = callType;
        root.remove(callTypeKey);
        root.addProperty(callTypeKey, callType);
    }

    // 设置服务标识符
    public void setIdentifier(@NonNull String identifier) {
        root.addProperty(identifierKey, identifier);
    }

    // 设置云端的 iot id
    public void setIotId(@NonNull String iotId) {
        root.addProperty("iotId", iotId);
    }

    // 将这个对象转换为对应的 json 字符串
    public String toJson() {
        // After putInt("x", 1) and setIdentifier("s"), this gives
        // {"args":{"x":1},"callType":"sync","identifier":"s"}, with keys in insertion order.
        return root.toString();
    }

}
