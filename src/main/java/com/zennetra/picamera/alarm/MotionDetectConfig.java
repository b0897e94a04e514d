/*
 * Holds motion-detection settings under JCPSerializedName keys. When built from a
 * MotionDetectResponse, thresh is derived from level instead of being read from the response. On
 * the other path every field is set through setters.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;

public class MotionDetectConfig {
    @JCPSerializedName("enable")
    private int enable;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName("timestrategy")
    private String timeStrategy;
    @JCPSerializedName("mbdesc")
    private String mbDesc;
    @JCPSerializedName("thresh")
    private int thresh;

    public MotionDetectConfig() {
    }

    /**
     * Returns early on null, leaving ints at 0 and strings null.
     */
    public MotionDetectConfig(MotionDetectResponse mResp) {
        if(mResp==null){
            return;
        }
        this.enable = mResp.getEnable();
        this.mbDesc = mResp.getMbdesc();
        this.timeStrategy = mResp.getTimeStrategy();
        this.level = mResp.getLevel();
        // Levels 1, 2 and 3 map to thresh 1, 50 and 100, and any other level, including 0, gives
        // thresh 0. So level 3 yields 100.
        switch (level) {
            case 1:
                thresh = 1;
                break;
            case 2:
                thresh = 50;
                break;
            case 3:
                thresh = 100;
                break;
            default:
                thresh = 0;
                break;

        }
    }

    public int getEnable() {
        return enable;
    }

    public int getLevel() {
        return level;
    }

    public String getMbDesc() {
        return mbDesc;
    }

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }
}
