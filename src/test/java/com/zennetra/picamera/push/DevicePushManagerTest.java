package com.zennetra.picamera.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.PtzLocationInfo;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Device pushes from the mobile channel reach the listeners of that device and property, typed. */
@RunWith(RobolectricTestRunner.class)
public class DevicePushManagerTest {

    static class Recorder<T> implements ValueChangeListener<T>, EventListener {
        final List<Object[]> values = new ArrayList<>();
        final List<EventInfo> events = new ArrayList<>();

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(String iotId, String key, ErrorInfo info, T oldValue, T newValue) {
            values.add(new Object[]{key, oldValue, newValue});
        }

        @Override
        public void onEvent(String iotId, EventInfo info) {
            events.add(info);
        }
    }

    private static void push(String topic, String json) {
        MobileChannel.getInstance().send(topic, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void propertyPushesCarryTheDeclaredTypeAndThePreviousValue() {
        DevicePushManager manager = DevicePushManager.getInstance();
        Recorder<IntProperty> quality = new Recorder<>();
        Recorder<Object> ptz = new Recorder<>();
        manager.register("cam-1", "StreamVideoQuality", quality);
        manager.register("cam-1", "PTZCurrentLocation", ptz);

        push("/thing/properties", "{\"iotId\":\"cam-1\",\"items\":{\"StreamVideoQuality\":{\"value\":1,\"time\":5}}}");
        push("/thing/properties", "{\"iotId\":\"cam-2\",\"items\":{\"StreamVideoQuality\":{\"value\":0,\"time\":6}}}");
        push("/thing/properties", "{\"iotId\":\"cam-1\",\"items\":{\"StreamVideoQuality\":{\"value\":2,\"time\":7},"
                + "\"PTZCurrentLocation\":{\"value\":{\"x\":10,\"y\":90},\"time\":7}}}");

        assertEquals(2, quality.values.size());
        assertNull(quality.values.get(0)[1]);
        assertEquals(1, ((IntProperty) quality.values.get(1)[1]).getIntValue());
        assertEquals(2, ((IntProperty) quality.values.get(1)[2]).getIntValue());
        PtzLocationInfo location = (PtzLocationInfo) ((DataHolder<?>) ptz.values.get(0)[2]).getValue();
        assertEquals(10, location.getX());

        manager.unregister("cam-1", "StreamVideoQuality", quality);
        push("/thing/properties", "{\"iotId\":\"cam-1\",\"items\":{\"StreamVideoQuality\":{\"value\":0,\"time\":8}}}");
        assertEquals(2, quality.values.size());
    }

    @Test
    public void statusPushesReachStatusAndDeviceStatusEventListeners() {
        DevicePushManager manager = DevicePushManager.getInstance();
        Recorder<Object> status = new Recorder<>();
        Recorder<Object> event = new Recorder<>();
        manager.register("cam-3", (EventListener) status);
        manager.addEventListener("cam-3", DevicePushManager.EVENT_DEVICE_STATUS, event);

        push("/thing/status", "{\"iotId\":\"cam-3\",\"status\":{\"value\":1,\"time\":9}}");

        assertEquals(1, status.events.size());
        assertEquals(1, event.events.size());
        assertTrue(status.events.get(0).getParams().contains("\"value\":1"));
        manager.reset();
        push("/thing/status", "{\"iotId\":\"cam-3\",\"status\":{\"value\":3,\"time\":10}}");
        assertEquals(1, status.events.size());
        assertEquals(2, event.events.size());
    }
}
