/*
 * Builds a set-properties request as a Gson tree: a root object holding an "items" object plus an
 * optional "iotId". The put* methods write into the items field, setItems swaps root's "items"
 * entry for a serialized object, and toJson serializes root. After setItems, the items field is no
 * longer under root, so later put* calls and size() act on an object that toJson does not output.
 */
package com.evrenex.lib_link_visual.device;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds a set-properties request, e.g. putInt("a",1) and setIotId("x") give
 * {"items":{"a":1},"iotId":"x"}.
 */
public class ItemListBuilder {
    // 用来构造设置属性值的请求
    // 只普通的键值对组成的集合
    private static final String ITEMS_KEY = "items"; // 参数列表键

    private JsonObject root = new JsonObject();  // 请求参数大 JSON
    private JsonObject items = new JsonObject();  // 请求参数列表具体内容

    /**
     * items is added by reference, so later put* calls appear in toJson.
     */
    public ItemListBuilder() {
        // 参数列表是一个 JSON 对象，放入请求中
        root.add(ITEMS_KEY, items);
    }

    // 添加键值对
    public void putChar(@NonNull String key, char value) {
        // Gson stores a char as a one-character JSON string.
        items.addProperty(key, value);
    }

    public void putDouble(@NonNull String key, double value) {
        items.addProperty(key, value);
    }

    public void putFloat(@NonNull String key, float value) {
        items.addProperty(key, value);
    }

    public void putInt(@NonNull String key, int value) {
        items.addProperty(key, value);
    }

    public void putLong(@NonNull String key, long value) {
        items.addProperty(key, value);
    }

    // 添加 json 结构体
    public void putJsonElement(@NonNull String key, JsonElement value) {
        // Reusing a key replaces its earlier value.
        items.add(key, value);
    }

    public void putJsonObject(@NonNull String key, @NonNull JsonObject jsonObject) {
        items.add(key, jsonObject);
    }

    // 添加一个结构体参数，传入类型需要一致
    public <T> void putObject(@NonNull String key, @NonNull T value, @NonNull Class<?> type) {
        // A null value is stored as JsonNull, giving "key":null in the output.
        if (value != null) {
            Gson gson = new Gson();

            // The given type, not the runtime class, drives serialization, so it must match value.
            JsonElement je = gson.toJsonTree(value, type);

            items.add(key, je);
        } else {
            items.add(key, null);
        }
    }

    public void putString(@NonNull String key, String value) {
        // A null string is stored as JsonNull, giving "key":null.
        items.addProperty(key, value);
    }

    public void putShort(@NonNull String key, short value) {
        items.addProperty(key, value);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        items.addProperty(key, value);
    }

    // 得到当前参数数量
    public int size() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    // 设置云端的 iot id
    public void setIotId(@NonNull String iotId) {
        // Calling this again replaces the previous iotId.
        root.addProperty("iotId", iotId);
    }

    // 用一个对象替换整个属性键值对列表
    public <T> void setItems(@NonNull T value, @NonNull Class<?> type) {
        // Removing before adding puts "items" after any "iotId" already set in the output, since
        // Gson keeps insertion order.
        if (root.has(ITEMS_KEY)) {
            root.remove(ITEMS_KEY);
        }

        if (value != null) {
            Gson gson = new Gson();
            JsonElement je = gson.toJsonTree(value, type);
            root.add(ITEMS_KEY, je);
        } else {
            root.add(ITEMS_KEY, null);
        }
    }

    // 将这个对象转换为对应的 json 字符串
    public String toJson() {
        return root.toString();
    }

}
