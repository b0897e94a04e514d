/*
 * Holds four detection switches under compound JCP keys of the form "section:enable". They are
 * filled either by setters or by copying the four level values from a QualityLevels response.
 */
package com.zennetra.picamera.config.sub;

import androidx.annotation.NonNull;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.QualityLevels;

public class DetectEnableConfig {
    /**
     * Each key names a section and its enable entry, such as humandetectcfg:enable, rather than a
     * flat name.
     */
    @JCPSerializedName(value = "humandetectcfg:enable")
    private int humanDetectEnable;
    @JCPSerializedName(value = "mdmbcfg:enable")
    private int motionDetectEnable;
    @JCPSerializedName(value = "vgrect:enable")
    private int areaDetectEnable;
    @JCPSerializedName(value = "vgline:enable")
    private int crossBorderEnable;

    public DetectEnableConfig(){

    }

    /**
     * Each level is copied straight into an enable field: hd to human, md to motion, vgr to area,
     * and vgl to cross-border. A null argument leaves all four fields at 0.
     */
    public DetectEnableConfig(QualityLevels levels) {
        if (levels == null) return;
        this.humanDetectEnable = levels.getHdLevel();
        this.motionDetectEnable = levels.getMdLevel();
        this.areaDetectEnable = levels.getVgrLevel();
        this.crossBorderEnable = levels.getVglLevel();
    }

    public int getAreaDetectEnable() {
        return areaDetectEnable;
    }

    public int getCrossBorderEnable() {
        return crossBorderEnable;
    }

    public int getHumanDetectEnable() {
        return humanDetectEnable;
    }

    public int getMotionDetectEnable() {
        return motionDetectEnable;
    }

    public void setAreaDetectEnable(int areaDetectEnable) {
        this.areaDetectEnable = areaDetectEnable;
    }

    public void setCrossBorderEnable(int crossBorderEnable) {
        this.crossBorderEnable = crossBorderEnable;
    }

    public void setHumanDetectEnable(int humanDetectEnable) {
        this.humanDetectEnable = humanDetectEnable;
    }

    public void setMotionDetectEnable(int motionDetectEnable) {
        this.motionDetectEnable = motionDetectEnable;
    }

    /**
     * The split string literals join into one format. For example, values 1, 0, 1, 0 print as
     * "[humanDetectEnable:1,motionDetectEnable:0,areaDetectEnable:1,crossBorderEnable:0]".
     */
    @NonNull
    @Override
    public String toString() {
        return "[humanDetectEnable:" + humanDetectEnable + ",motionDetectEnable" +
                ":" + motionDetectEnable + ",areaDetectEnable:" + areaDetectEnable + ",crossBorderEnable:" +
                "" + crossBorderEnable + "]";
    }
}
