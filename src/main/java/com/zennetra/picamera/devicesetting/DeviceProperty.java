package com.zennetra.picamera.devicesetting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copyaction.CopyAction;
import com.zennetra.picamera.model.devicesetting.DevicePropertyException;
import com.zennetra.picamera.property.value.DataHolder;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device's thing-model properties. Subclasses declare one holder field per property, named by
 * {@link SerializedName}, and register each property's holder and value class; parseFromJson reads
 * the panel's {"Property": {"value": v, "time": t}} map into those fields, mergeFrom fills the
 * properties the device left out from another set (the defaults) by each field's
 * {@link AutoCopyAction}.
 */
public abstract class DeviceProperty {
    private static final Gson GSON = new Gson();

    protected final Object attributeLock = new Object();
    protected boolean attributesRegistered;
    private final Map<String, Class<?>[]> attributes = new LinkedHashMap<>();
    private String assetName;

    /** Registers the properties; subclasses add theirs, then call this. */
    protected void registerAttributes() {
        synchronized (attributeLock) {
            attributesRegistered = true;
        }
    }

    protected void registerAttribute(String key, Class<?> holderClass, Class<?> valueClass) {
        attributes.put(key, new Class<?>[]{holderClass, valueClass});
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    private Field findField(String key) {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                SerializedName name = f.getAnnotation(SerializedName.class);
                if (name != null && name.value().equals(key) && DataHolder.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Reads every registered property found in json. Returns false when some property could not be
     * read (the others are still set).
     */
    public boolean parseFromJson(JsonObject json) {
        if (json == null) {
            throw new DevicePropertyException("no property json");
        }
        registerAttributes();
        boolean allRead = true;
        for (Map.Entry<String, Class<?>[]> attribute : attributes.entrySet()) {
            JsonElement element = json.get(attribute.getKey());
            if (element == null || element.isJsonNull()) {
                continue;
            }
            try {
                Field field = findField(attribute.getKey());
                if (field == null) {
                    continue;
                }
                Class<?> holderClass = field.getType();
                DataHolder<Object> holder = (DataHolder<Object>) holderClass.getDeclaredConstructor().newInstance();
                JsonElement value = element;
                if (element.isJsonObject() && element.getAsJsonObject().has("value")) {
                    JsonObject object = element.getAsJsonObject();
                    value = object.get("value");
                    if (object.has("time") && object.get("time").isJsonPrimitive()) {
                        holder.setTime(object.get("time").getAsLong());
                    }
                }
                holder.setValue(GSON.fromJson(value, attribute.getValue()[1]));
                field.set(this, holder);
            } catch (ReflectiveOperationException | RuntimeException e) {
                allRead = false;
            }
        }
        return allRead;
    }

    /** Fills each property without a value from other, as the field's copy action says. */
    public void mergeFrom(DeviceProperty other) {
        if (other == null || other.getClass() != getClass()) {
            return;
        }
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                AutoCopyAction action = f.getAnnotation(AutoCopyAction.class);
                if (action == null || !DataHolder.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    CopyAction copy = action.value().getDeclaredConstructor().newInstance();
                    f.set(this, copy.copy((DataHolder<?>) f.get(this), (DataHolder<?>) f.get(other)));
                } catch (ReflectiveOperationException e) {
                    throw new DevicePropertyException("merge " + f.getName(), e);
                }
            }
        }
    }
}
