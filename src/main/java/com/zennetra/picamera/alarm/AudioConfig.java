/*
 * Holds audio settings under JCPSerializedName keys, filled either through setters or by
 * converting the response-side AudioConfig that shares this simple name.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.utils.ProtocolUtils;

public class AudioConfig {
    @JCPSerializedName("involume")
    private int inVolume;
    @JCPSerializedName("outvolume")
    private int outVolume;
    @JCPSerializedName("codetype")
    private int audioType;
    @JCPSerializedName(isMustExists = false, value = "inputtype")
    private int inputType;

    public AudioConfig() {
    }

    /**
     * The parameter type is written in full because this class's own name AudioConfig would
     * otherwise shadow it. Volumes go through ProtocolUtils.toVolumeValue; a null source leaves
     * all fields 0.
     */
    public AudioConfig(com.zennetra.picamera.bean.response.AudioConfig config) {
        if (config != null) {
            this.inVolume = ProtocolUtils.toVolumeValue(config.getMicVolume());
            this.outVolume = ProtocolUtils.toVolumeValue(config.getSpeakerVolume());
            // Each parse has its own try block, so a bad encode value still lets inputType be
            // read; on failure, including a null string, the field stays 0 and only a stack trace
            // is printed.
            try {
                this.audioType = ProtocolUtils.incrementValue(Integer.parseInt(config.getEncodeExt()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                this.inputType = Integer.parseInt(config.getAudioIn());
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }
    }

    public int getAudioType() {
        return this.audioType;
    }

    public int getInVolume() {
        return this.inVolume;
    }

    public int getInputType() {
        return this.inputType;
    }

    public int getOutVolume() {
        return this.outVolume;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setInVolume(int inVolume) {
        this.inVolume = inVolume;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setOutVolume(int outVolume) {
        this.outVolume = outVolume;
    }

    @Override
    public String toString() {
        return "JCPAudioConfigInfo{audioType=" + this.audioType + ", inVolume=" + this.inVolume + ", outVolume=" + this.outVolume + '}';
    }
}
