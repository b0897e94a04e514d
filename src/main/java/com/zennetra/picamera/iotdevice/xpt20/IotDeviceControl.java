package com.zennetra.picamera.iotdevice.xpt20;

import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.AudioConfig;
import com.zennetra.picamera.bean.aliprotocol.AliProtocolParams;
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

    // ---- the enhanced alarm screens' writes ----
    // set*Config / set*Detect write a detection's whole configuration; update*Config and
    // update*Switch write it after one field changed (switch, light, duration); update*(config,
    // voice, callback) writes it together with the custom alarm voice chosen for it, if any.

    public void setAudioDetect(AudioConfig config, DeviceCallback callback) {
        setObjectProperty("AudioEventDetect", config, callback);
    }

    public void setNoiseDetectConfig(AudioConfig config, DeviceCallback callback) {
        setAudioDetect(config, callback);
    }

    public void setHumanDetectConfig(DetectHumanConfig config, DeviceCallback callback) {
        setHumanDetect(config, callback);
    }

    public void setMotionDetectConfig(DetectMotionConfig config, DeviceCallback callback) {
        setMotionDetect(config, callback);
    }

    public void setCarDetectConfig(VehicleDetectConfig config, DeviceCallback callback) {
        setVehicleDetect(config, callback);
    }

    public void setFallDownDetectConfig(HumanFallConfig config, DeviceCallback callback) {
        setHumanFallDetect(config, callback);
    }

    public void setFireDetectConfig(FireDetectConfig config, DeviceCallback callback) {
        setFireDetect(config, callback);
    }

    public void setCrossBorderConfig(AreaDetectConfig config, DeviceCallback callback) {
        setAreaDetectConfig(config, callback);
    }

    public void setCrossBorderDetectConfig(AreaDetectConfig config, DeviceCallback callback) {
        setAreaDetectConfig(config, callback);
    }

    public void setVGLineDetect(AreaDetectConfig config, DeviceCallback callback) {
        setAreaDetectConfig(config, callback);
    }

    public void setAreaChangeDetect(AreaDetectConfig config, DeviceCallback callback) {
        setAreaDetectConfig(config, callback);
    }

    public void setOcclusionDetect(CrossBorderConfig config, DeviceCallback callback) {
        setCrossBorderDetect(config, callback);
    }

    public void setVideoShelterConfig(CrossBorderConfig config, DeviceCallback callback) {
        setCrossBorderDetect(config, callback);
    }

    private void updateWithVoice(String property, Object config, AliProtocolParams voice, DeviceCallback callback) {
        ActionBuilder actionBuilder = new ActionBuilder();
        actionBuilder.setDeviceId(deviceId);
        actionBuilder.putObject(property, config);
        if (voice != null) {
            actionBuilder.putObject("CustomedVoice", voice);
        }
        setProperties(actionBuilder.build(), callback);
    }

    public void updateHumanConfig(DetectHumanConfig config, DeviceCallback callback) { setHumanDetect(config, callback); }
    public void updateHumanDetectSwitch(DetectHumanConfig config, DeviceCallback callback) { setHumanDetect(config, callback); }
    public void updateHumanDetect(DetectHumanConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("HumanDetect", config, voice, callback); }

    public void updateMotionConfig(DetectMotionConfig config, DeviceCallback callback) { setMotionDetect(config, callback); }
    public void updateMotionSwitch(DetectMotionConfig config, DeviceCallback callback) { setMotionDetect(config, callback); }
    public void updateMotionDetect(DetectMotionConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("MotionDetect", config, voice, callback); }

    public void updateAreaConfig(AreaDetectConfig config, DeviceCallback callback) { setAreaDetectConfig(config, callback); }
    public void updateAreaSwitch(AreaDetectConfig config, DeviceCallback callback) { setAreaDetectConfig(config, callback); }
    public void updateAreaDetect(AreaDetectConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("VGLineDetect", config, voice, callback); }

    public void updateDetectInfo(DetectInfo config, DeviceCallback callback) { setDetectInfo(config, callback); }
    public void updateDetectInfoSwitch(DetectInfo config, DeviceCallback callback) { setDetectInfo(config, callback); }
    public void updateDetectInfo(DetectInfo config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("VGRectDetect", config, voice, callback); }

    public void updateCrossBorderConfig(CrossBorderConfig config, DeviceCallback callback) { setCrossBorderDetect(config, callback); }
    public void updateCrossBorderSwitch(CrossBorderConfig config, DeviceCallback callback) { setCrossBorderDetect(config, callback); }
    public void updateCrossBorder(CrossBorderConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("OcclusionDetect", config, voice, callback); }

    public void updatePetConfig(PetDetectConfig config, DeviceCallback callback) { setPetDetect(config, callback); }
    public void updatePetSwitch(PetDetectConfig config, DeviceCallback callback) { setPetDetect(config, callback); }
    public void updatePetDetect(PetDetectConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("PetDetect", config, voice, callback); }

    public void updateVehicleConfig(VehicleDetectConfig config, DeviceCallback callback) { setVehicleDetect(config, callback); }
    public void updateVehicleSwitch(VehicleDetectConfig config, DeviceCallback callback) { setVehicleDetect(config, callback); }
    public void updateVehicleDetect(VehicleDetectConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("VehicleDetect", config, voice, callback); }

    public void updateFireConfig(FireDetectConfig config, DeviceCallback callback) { setFireDetect(config, callback); }
    public void updateFireSwitch(FireDetectConfig config, DeviceCallback callback) { setFireDetect(config, callback); }
    public void updateFireDetect(FireDetectConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("FireDetect", config, voice, callback); }

    public void updateHumanFallConfig(HumanFallConfig config, DeviceCallback callback) { setHumanFallDetect(config, callback); }
    public void updateHumanFallSwitch(HumanFallConfig config, DeviceCallback callback) { setHumanFallDetect(config, callback); }
    public void updateHumanFall(HumanFallConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("HumanFallDetect", config, voice, callback); }

    public void updateAudioConfig(AudioConfig config, DeviceCallback callback) { setAudioDetect(config, callback); }
    public void updateAudioSwitch(AudioConfig config, DeviceCallback callback) { setAudioDetect(config, callback); }
    public void updateAudio(AudioConfig config, AliProtocolParams voice, DeviceCallback callback) { updateWithVoice("AudioEventDetect", config, voice, callback); }
}
