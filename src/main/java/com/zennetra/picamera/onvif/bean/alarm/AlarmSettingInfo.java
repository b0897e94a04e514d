package com.zennetra.picamera.onvif.bean.alarm;

import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.ShelterDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;

/**
 * The alarm configs of one ONVIF camera, read through the SK_SETTING_GET_*DETECT commands and
 * handed between the alarm screens.
 */
public class AlarmSettingInfo {

    private MotionDetectResponse motionDetectResp;
    private HumanDetectResponse humanDetectResp;
    private VgRectDetectConfig vgRectDetectResp;
    private VgLineDetectConfig vgLineDetectResp;
    private ShelterDetectResponse shelterDetectResp;

    public MotionDetectResponse getMotionDetectResp() {
        return motionDetectResp;
    }

    public void setMotionDetectResp(MotionDetectResponse motionDetectResp) {
        this.motionDetectResp = motionDetectResp;
    }

    public HumanDetectResponse getHumanDetectResp() {
        return humanDetectResp;
    }

    public void setHumanDetectResp(HumanDetectResponse humanDetectResp) {
        this.humanDetectResp = humanDetectResp;
    }

    public VgRectDetectConfig getVgRectDetectResp() {
        return vgRectDetectResp;
    }

    public void setVgRectDetectResp(VgRectDetectConfig vgRectDetectResp) {
        this.vgRectDetectResp = vgRectDetectResp;
    }

    public VgLineDetectConfig getVgLineDetectResp() {
        return vgLineDetectResp;
    }

    public void setVgLineDetectResp(VgLineDetectConfig vgLineDetectResp) {
        this.vgLineDetectResp = vgLineDetectResp;
    }

    public ShelterDetectResponse getShelterDetectResp() {
        return shelterDetectResp;
    }

    public void setShelterDetectResp(ShelterDetectResponse shelterDetectResp) {
        this.shelterDetectResp = shelterDetectResp;
    }
}
