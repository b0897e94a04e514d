/*
 * Gives a preset capability profile in which each override returns a constant instead of the
 * ability-map lookup it replaces in CommonDeviceCapacity, so these answers stay the same whatever
 * the device reports. Methods not overridden here, such as hasBattery, hasCryDetection or
 * getCruiseTime, still read the ability map through the parent.
 */
package com.zennetra.picamera.iotdevice.ability.preset;

import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;

import java.util.List;

public class DefaultDeviceCapacity extends CommonDeviceCapacity {
    /**
     * Only the device id is passed on, and this class sets no ability data of its own.
     */
    public DefaultDeviceCapacity(String did) {
        super(did);
    }

    @Override
    public boolean hasCarDetection() {
        return false;
    }

    @Override
    public boolean hasPetTrack() {
        return false;
    }

    @Override
    public boolean hasPetDetection() {
        return false;
    }

    @Override
    public boolean hasCell() {
        return false;
    }

    @Override
    public boolean hasRebootTimer() {
        return false;
    }

    @Override
    public boolean hasCloudRecording() {
        return true;
    }

    /**
     * Only hasCryDetect is fixed to true here. The parent's hasCryDetection reads the same
     * "cry_detect" key and is not overridden, so the two methods can give different answers.
     */
    @Override
    public boolean hasCryDetect() {
        return true;
    }

    @Override
    public boolean hasFaceEnhancement() {
        return false;
    }

    @Override
    public boolean hasTf() {
        return true;
    }

    @Override
    public boolean hasVgline() {
        return false;
    }

    @Override
    public boolean hasVgrect() {
        return false;
    }

    @Override
    public boolean hasFillLight() {
        return false;
    }

    @Override
    public boolean hasP2pVideoBufferSetting() {
        return false;
    }

    @Override
    public boolean hasWdr() {
        return true;
    }

    @Override
    public boolean hasWifi24G() {
        return true;
    }

    /**
     * Only the 2.4 GHz band is reported, and 5 GHz answers false even if the device's map lists
     * "wifi_5G".
     */
    @Override
    public boolean hasWifi5G() {
        return false;
    }

    @Override
    public boolean hasImgFlip() {
        return true;
    }

    @Override
    public boolean hasZoom() {
        return false;
    }

    @Override
    public boolean hasIntercom() {
        return true;
    }

    @Override
    public boolean hasIrCutter() {
        return false;
    }

    @Override
    public boolean hasLenscover() {
        return false;
    }

    @Override
    public boolean hasMarkFace() {
        return true;
    }

    @Override
    public boolean hasMd() {
        return true;
    }

    @Override
    public boolean hasMic() {
        return true;
    }

    @Override
    public boolean hasMoveTrack() {
        return true;
    }

    @Override
    public boolean hasP2pAudioSetting() {
        return false;
    }

    @Override
    public boolean hasP2pCallKey() {
        return false;
    }

    @Override
    public boolean hasP2pIpSetting() {
        return false;
    }

    @Override
    public boolean hasP2pOsdSetting() {
        return false;
    }

    @Override
    public boolean hasP2pVideoSetting() {
        return false;
    }

    @Override
    public boolean hasPanorama() {
        return true;
    }

    @Override
    public boolean hasPd() {
        return true;
    }

    @Override
    public boolean hasPtzType() { return true; }

    @Override
    public boolean hasRec() {
        return true;
    }

    /**
     * Factory restore is reported as unavailable regardless of any "restore_factory" entry.
     */
    @Override
    public boolean hasRestoreFactory() {
        return false;
    }

    /**
     * This and getSimNum are fixed at 0, replacing the "p2p_play_time_limit" and "sim_num"
     * lookups.
     */
    @Override
    public int getP2pPlayTimeLimit() {
        return 0;
    }

    @Override
    public int getSimNum() {
        return 0;
    }

    /**
     * Fixed at 3, so the inherited isStatusLedOn, which tests for non-zero, always returns true
     * for this profile.
     */
    @Override
    public int getStatusLed() {
        return 3;
    }

    /**
     * Skips parsing "video_quality" entirely and returns the same default list that
     * CommonDeviceCapacity falls back to when its parsing yields nothing.
     */
    @Override
    public List<Resolution> getVideoQualityList() {
        return IotDevice.getDefaultVideoQualityList();
    }

    @Override
    public boolean hasSpeaker() {
        return true;
    }

    @Override
    public boolean hasAlarmRecord() {
        return true;
    }
}
