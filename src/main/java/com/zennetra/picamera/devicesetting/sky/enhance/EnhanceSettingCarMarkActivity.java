package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;

/**
 * Screen that switches the vehicle-detection mark on or off: the pet-mark screen for alarm type 6,
 * reading and writing the vehicle-detect config.
 */
public class EnhanceSettingCarMarkActivity extends EnhanceSettingPetMarkActivity {

    public static void launch(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingCarMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    @Override
    protected int getMarkedAlarmType() {
        return 6;
    }

    @Override
    protected String getMarkTitle() {
        return getString(R.string.set2_alarm_car_mark);
    }

    @Override
    protected int readDetectMark(DeviceProperties properties) {
        return properties.getVehicleDetect().getValue().getDetectMark();
    }

    @Override
    protected void storeDetectMark(DeviceProperties properties, int detectMark) {
        properties.getVehicleDetect().getValue().setDetectMark(detectMark);
    }

    @Override
    protected void writeDetectConfig(IotDeviceControl device, DeviceProperties properties, DeviceCallback callback) {
        device.setVehicleDetect(properties.getVehicleDetect().getValue(), callback);
    }
}
