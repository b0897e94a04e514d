package com.zennetra.picamera.iotdevice.xpt20;

import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.CrossBorderConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FireDetectConfig;
import com.zennetra.picamera.bean.HumanFallConfig;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.bean.RecordConfig;
import com.zennetra.picamera.iotdevice.ActionBuilder;
import com.zennetra.picamera.iotdevice.DeviceCallback;

/**
 * A thing-model camera of maker code 03: everything CameraSettings does, plus writing each
 * detection's whole configuration (and the fill light's) as one property. Its firmware is upgraded
 * without burning.
 */
public class IotDeviceControl extends CameraSettings {

    public IotDeviceControl(String productKey, String deviceId) {
        super(productKey, deviceId);
    }

    private void setObjectProperty(String property, Object config, DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putObject(property, config);
        setProperties(actionBuilder.build(), callback);
    }

    public void setHumanDetect(DetectHumanConfig config, DeviceCallback callback) {
        setObjectProperty("HumanDetect", config, callback);
    }

    public void setDetectHumanConfig(DetectHumanConfig config, DeviceCallback callback) {
        setHumanDetect(config, callback);
    }

    public void setMotionDetect(DetectMotionConfig config, DeviceCallback callback) {
        setObjectProperty("MotionDetect", config, callback);
    }

    /** Area (rectangle) detection. */
    public void setDetectInfo(DetectInfo config, DeviceCallback callback) {
        setObjectProperty("VGRectDetect", config, callback);
    }

    public void setAreaDetect(DetectInfo config, DeviceCallback callback) {
        setDetectInfo(config, callback);
    }

    /** Line-crossing detection. */
    public void setAreaDetectConfig(AreaDetectConfig config, DeviceCallback callback) {
        setObjectProperty("VGLineDetect", config, callback);
    }

    public void setCrossBorderDetect(CrossBorderConfig config, DeviceCallback callback) {
        setObjectProperty("OcclusionDetect", config, callback);
    }

    public void setVehicleDetect(VehicleDetectConfig config, DeviceCallback callback) {
        setObjectProperty("VehicleDetect", config, callback);
    }

    public void setScenarioMode(VehicleDetectConfig config, DeviceCallback callback) {
        setVehicleDetect(config, callback);
    }

    public void setPetDetect(PetDetectConfig config, DeviceCallback callback) {
        setObjectProperty("PetDetect", config, callback);
    }

    public void setPetDetectConfig(PetDetectConfig config, DeviceCallback callback) {
        setPetDetect(config, callback);
    }

    public void setHumanFallDetect(HumanFallConfig config, DeviceCallback callback) {
        setObjectProperty("HumanFallDetect", config, callback);
    }

    public void setFireDetect(FireDetectConfig config, DeviceCallback callback) {
        setObjectProperty("FireDetect", config, callback);
    }

    public void setFillLightConfig(RecordConfig config, DeviceCallback callback) {
        setObjectProperty("FillLight", config, callback);
    }
}
