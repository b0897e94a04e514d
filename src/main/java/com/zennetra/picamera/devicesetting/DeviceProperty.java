package com.zennetra.picamera.devicesetting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copyaction.CopyAction;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The property values a device reports (its thing-model properties), kept as holder fields named
 * by @SerializedName. Subclasses register the attributes they read; parseFromJson fills the
 * registered fields from the device's reply and mergeFrom fills the missing ones from defaults.
 */
public abstract class DeviceProperty {

    private static final Gson GSON = new Gson();

    protected final Object attributeLock = new Object();
    protected boolean attributesRegistered;
    private final Map<String, Class<?>[]> attributes = new LinkedHashMap<>();
    private String assetName;
    private long updateTime;

    /** Registers every attribute this property set reads from a reply. */
    protected void registerAttributes() {
        synchronized (attributeLock) {
            attributesRegistered = true;
        }
    }

    protected void registerAttribute(String name, Class<?> holderClass, Class<?> valueClass) {
        attributes.put(name, new Class<?>[]{holderClass, valueClass});
    }

    /**
     * Fills the registered fields from a reply such as {"StorageStatus": {"value": 1, "time": ...}}.
     * Returns false when a present attribute could not be parsed.
     */
    public boolean parseFromJson(JsonObject json) {
        registerAttributes();
        boolean ok = true;
        for (String name : attributes.keySet()) {
            JsonElement element = json.get(name);
            Field field = findField(name);
            if (element == null || element.isJsonNull() || field == null) {
                continue;
            }
            try {
                field.set(this, GSON.fromJson(element, field.getGenericType()));
            } catch (Exception e) {
                ok = false;
            }
        }
        return ok;
    }

    /** Fills each field that is still empty from other, through the field's copy action. */
    public void mergeFrom(DeviceProperty other) {
        if (other == null || other.getClass() != getClass()) {
            return;
        }
        for (Class<?> c = getClass(); c != DeviceProperty.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                AutoCopyAction action = field.getAnnotation(AutoCopyAction.class);
                if (action == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object source = field.get(other);
                    if (field.get(this) == null && source != null) {
                        CopyAction copy = action.value().getDeclaredConstructor().newInstance();
                        field.set(this, copy.copy(source));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private Field findField(String name) {
        for (Class<?> c = getClass(); c != DeviceProperty.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedName sn = field.getAnnotation(SerializedName.class);
                if (sn != null && sn.value().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** When these values were read from the device (ms since the epoch). */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }
}
