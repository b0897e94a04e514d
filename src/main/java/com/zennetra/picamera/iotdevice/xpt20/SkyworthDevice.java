package com.zennetra.picamera.iotdevice.xpt20;

import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.iotdevice.ResponseCallback;

/**
 * A camera behind a parent device (an NVR channel or a lens of a two-lens camera). Its record
 * cache is seeded from the parent's settings; the object (pet/vehicle) detection configuration is
 * read and written as a whole.
 */
public class SkyworthDevice extends CommonDevice {

    public SkyworthDevice(String productKey, String iotId, String protocolName) {
        super(productKey, iotId, protocolName);
    }

    /** The object detection configuration. */
    public void requestAlarmConfig(ResponseCallback<AlarmConfig> callback) {
        queryObjectDetectConfig(callback);
    }

    /** Writes the object detection configuration's changed keys. */
    public void updateSettings(SettingRequest request, SettingCallback callback) {
        setObjectDetectConfig(request, callback);
    }
}
