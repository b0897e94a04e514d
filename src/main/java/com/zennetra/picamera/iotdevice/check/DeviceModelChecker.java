package com.zennetra.picamera.iotdevice.check;

import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.nvr.NvrDevice;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.SkyworthDevice;

/**
 * Tells the kinds of device apart by the class IotDeviceFactory chose for them: sky cameras speak
 * thing-model properties (CameraSettings, IotDeviceControl for manufacturer 03), jco cameras speak
 * JCP/JSON settings (CommonDevice, manufacturer 22), NVRs are NvrDevice.
 */
public final class DeviceModelChecker {
    private DeviceModelChecker() {
    }

    public static boolean isSkyDevice(BaseIOTDevice device) {
        return device instanceof CameraSettings;
    }

    /** Firmware is upgraded without burning (the IotDeviceControl family). */
    public static boolean isNoBurnDevice(BaseIOTDevice device) {
        return device instanceof IotDeviceControl;
    }

    public static boolean isJcoDevice(BaseIOTDevice device) {
        return device instanceof CommonDevice;
    }

    public static boolean isNvrDevice(BaseIOTDevice device) {
        return device instanceof NvrDevice;
    }

    /** PTZ moves go through the thing-model PTZ services. */
    public static boolean isPtzDevice(BaseIOTDevice device) {
        return device instanceof CameraSettings;
    }

    /** NVR channel cameras take 16 kHz PCM talk audio. */
    public static boolean isAudio16kModel(BaseIOTDevice device) {
        return device instanceof SkyworthDevice;
    }

    /** JCP cameras take 8 kHz talk audio. */
    public static boolean isAudio8kModel(BaseIOTDevice device) {
        return device instanceof CommonDevice;
    }

    public static boolean isSupported(BaseIOTDevice device) {
        return isSkyDevice(device) || isJcoDevice(device) || isNvrDevice(device);
    }

    public static boolean isSupportedModel(BaseIOTDevice device) {
        return isSupported(device);
    }
}
