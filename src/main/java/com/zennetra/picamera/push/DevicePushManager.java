package com.zennetra.picamera.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.MobileConnectCallback;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the devices push to the app through the IoT mobile channel, handed to the screens that
 * listen: property changes ("/thing/properties", per device and property, with the value before
 * and after), events ("/thing/events", per device and event identifier) and online state
 * ("/thing/status", given to the status listeners and, as the event "DeviceStatus", to the event
 * listeners of that name). Listeners are called on the main thread.
 */
public class DevicePushManager implements IMobileDownstreamListener, MobileConnectCallback {
    private static final String TAG = "DevicePushManager";

    public static final String TOPIC_PROPERTIES = "/thing/properties";
    public static final String TOPIC_EVENTS = "/thing/events";
    public static final String TOPIC_STATUS = "/thing/status";
    /** Event identifier under which online-state changes reach the event listeners. */
    public static final String EVENT_DEVICE_STATUS = "DeviceStatus";
    /** Property key of the listeners that hear every property of a device. */
    private static final String ALL_PROPERTIES = "*";

    private static volatile DevicePushManager instance;

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** iotId -> property identifier (or ALL_PROPERTIES) -> listeners. */
    private final Map<String, Map<String, List<ValueChangeListener>>> propertyListeners = new ConcurrentHashMap<>();
    /** iotId -> event identifier -> listeners. */
    private final Map<String, Map<String, List<EventListener>>> eventListeners = new ConcurrentHashMap<>();
    /** iotId -> listeners of the device's online state. */
    private final Map<String, List<EventListener>> statusListeners = new ConcurrentHashMap<>();
    /** iotId -> property identifier -> last pushed value, the old value of the next change. */
    private final Map<String, Map<String, Object>> lastValues = new ConcurrentHashMap<>();
    private volatile MobileConnectState connectState;

    private DevicePushManager() {
        MobileChannel channel = MobileChannel.getInstance();
        connectState = channel.getMobileConnectState();
        channel.registerConnectListener(true, this);
        channel.registerDownstreamListener(true, this);
    }

    public static DevicePushManager getInstance() {
        if (instance == null) {
            synchronized (DevicePushManager.class) {
                if (instance == null) {
                    instance = new DevicePushManager();
                }
            }
        }
        return instance;
    }

    // ---- connection ----

    @Override
    public void onConnectStateChange(MobileConnectState state) {
        Logger.info(TAG, "onConnectStateChange: " + state);
        connectState = state;
    }

    /** The push channel is up, so pushed values (PTZ position, flip ...) are current. */
    @Override
    public boolean isConnected() {
        return connectState == MobileConnectState.CONNECTED;
    }

    // ---- registration ----

    /** Listens to one property of a device. */
    public void register(String iotId, String identifier, ValueChangeListener<?> listener) {
        add(propertyListeners, iotId, identifier, listener);
    }

    public void unregister(String iotId, String identifier, ValueChangeListener<?> listener) {
        remove(propertyListeners, iotId, identifier, listener);
    }

    /** Listens to every property of a device. */
    public void addPropertyListener(String iotId, ValueChangeListener<?> listener) {
        add(propertyListeners, iotId, ALL_PROPERTIES, listener);
    }

    public void removePropertyListener(String iotId, ValueChangeListener<?> listener) {
        remove(propertyListeners, iotId, ALL_PROPERTIES, listener);
    }

    /** Listens to one event of a device. */
    public void addEventListener(String iotId, String identifier, EventListener listener) {
        add(eventListeners, iotId, identifier, listener);
    }

    public void removeEventListener(String iotId, String identifier, EventListener listener) {
        remove(eventListeners, iotId, identifier, listener);
    }

    /** Listens to a device's online state. */
    public void register(String iotId, EventListener listener) {
        if (iotId == null || listener == null) {
            return;
        }
        List<EventListener> list = statusListeners.get(iotId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            statusListeners.put(iotId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(String iotId, EventListener listener) {
        List<EventListener> list = iotId == null ? null : statusListeners.get(iotId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Drops the online-state listeners registered so far. */
    public void reset() {
        statusListeners.clear();
    }

    private static <L> void add(Map<String, Map<String, List<L>>> table, String iotId, String key, L listener) {
        if (iotId == null || key == null || listener == null) {
            return;
        }
        Map<String, List<L>> byKey = table.get(iotId);
        if (byKey == null) {
            byKey = new ConcurrentHashMap<>();
            table.put(iotId, byKey);
        }
        List<L> list = byKey.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            byKey.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private static <L> void remove(Map<String, Map<String, List<L>>> table, String iotId, String key, L listener) {
        Map<String, List<L>> byKey = iotId == null ? null : table.get(iotId);
        List<L> list = byKey == null || key == null ? null : byKey.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    // ---- downstream ----

    @Override
    public boolean shouldHandle(String topic) {
        return TOPIC_PROPERTIES.equals(topic) || TOPIC_EVENTS.equals(topic) || TOPIC_STATUS.equals(topic);
    }

    @Override
    public void onCommand(String topic, String data) {
        Logger.debug(TAG, "onCommand: " + topic + ", " + data);
        final PushData push;
        try {
            push = gson.fromJson(data, PushData.class);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "bad push: " + data);
            return;
        }
        if (push == null || TextUtils.isEmpty(push.iotId)) {
            return;
        }
        final ErrorInfo info = new ErrorInfo(push.iotId, push.productKey, push.deviceName, push.nickName, 0, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TOPIC_PROPERTIES.equals(topic)) {
                    dispatchProperties(push, info);
                } else if (TOPIC_EVENTS.equals(topic)) {
                    dispatchEvent(push.iotId, new EventInfo(push.identifier,
                            push.value == null ? null : push.value.toString(), push.time));
                } else {
                    EventInfo event = new EventInfo(EVENT_DEVICE_STATUS,
                            push.status == null ? null : push.status.toString(), push.time);
                    for (EventListener listener : listOf(statusListeners.get(push.iotId))) {
                        listener.onEvent(push.iotId, event);
                    }
                    dispatchEvent(push.iotId, event);
                }
            }
        });
    }

    private void dispatchEvent(String iotId, EventInfo event) {
        Map<String, List<EventListener>> byKey = eventListeners.get(iotId);
        if (byKey == null || event.getIdentifier() == null) {
            return;
        }
        for (EventListener listener : listOf(byKey.get(event.getIdentifier()))) {
            listener.onEvent(iotId, event);
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchProperties(PushData push, ErrorInfo info) {
        if (push.items == null) {
            return;
        }
        DeviceProperties parsed = new DeviceProperties();
        parsed.parseFromJson(push.items);
        Map<String, Object> last = lastValues.get(push.iotId);
        if (last == null) {
            last = new ConcurrentHashMap<>();
            lastValues.put(push.iotId, last);
        }
        Map<String, List<ValueChangeListener>> byKey = propertyListeners.get(push.iotId);
        for (Map.Entry<String, JsonElement> item : push.items.entrySet()) {
            String identifier = item.getKey();
            Object newValue = valueOf(parsed, identifier, item.getValue());
            if (newValue == null) {
                continue;
            }
            Object oldValue = last.put(identifier, newValue);
            if (byKey == null) {
                continue;
            }
            for (ValueChangeListener listener : listOf(byKey.get(identifier))) {
                listener.onValueChanged(push.iotId, identifier, info, oldValue, newValue);
            }
            for (ValueChangeListener listener : listOf(byKey.get(ALL_PROPERTIES))) {
                listener.onValueChanged(push.iotId, identifier, info, oldValue, newValue);
            }
        }
    }

    /**
     * The pushed {"value": ..., "time": ...} in the holder type the device's property set declares
     * for it; properties it doesn't know become an IntProperty for whole numbers, else a DataHolder
     * of the text or JSON.
     */
    private Object valueOf(DeviceProperty parsed, String identifier, JsonElement element) {
        Object typed = fieldValue(parsed, identifier);
        if (typed != null) {
            return typed;
        }
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject boxed = element.getAsJsonObject();
        JsonElement value = boxed.get("value");
        long time = boxed.has("time") ? boxed.get("time").getAsLong() : System.currentTimeMillis();
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                && value.getAsDouble() == Math.rint(value.getAsDouble())) {
            IntProperty property = new IntProperty();
            property.setValue(value.getAsInt());
            property.setTime(time);
            return property;
        }
        DataHolder<String> holder = new DataHolder<>();
        holder.setValue(value.isJsonPrimitive() ? value.getAsString() : value.toString());
        holder.setTime(time);
        return holder;
    }

    private static Object fieldValue(DeviceProperty property, String identifier) {
        for (Class<?> c = property.getClass(); c != DeviceProperty.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedName name = field.getAnnotation(SerializedName.class);
                if (name != null && name.value().equals(identifier)) {
                    try {
                        field.setAccessible(true);
                        return field.get(property);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static <L> List<L> listOf(List<L> list) {
        return list == null ? java.util.Collections.<L>emptyList() : list;
    }

    /** One push's JSON: the device, then items (properties), identifier/value (event) or status. */
    private static class PushData {
        @SerializedName("iotId")
        String iotId;
        @SerializedName("productKey")
        String productKey;
        @SerializedName("deviceName")
        String deviceName;
        @SerializedName("nickName")
        String nickName;
        @SerializedName("items")
        JsonObject items;
        @SerializedName("identifier")
        String identifier;
        @SerializedName("value")
        JsonElement value;
        @SerializedName("status")
        JsonElement status;
        @SerializedName("time")
        long time;
    }
}
