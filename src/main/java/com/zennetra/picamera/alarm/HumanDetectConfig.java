/*
 * Holds human-detection settings under JCPSerializedName keys and can be built from a
 * HumanDetectResponse. The response constructor copies most values directly and derives
 * humanDistance from level. The no-argument constructor and the setters fill the same fields by
 * hand, and no field is validated.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;

public class HumanDetectConfig  {
    @JCPSerializedName("enable")
    private int enable;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName("thresh")
    private int thresh;
    @JCPSerializedName("mbdesc")
    private String mbDesc;
    @JCPSerializedName("humandistance")
    private int humanDistance;
    @JCPSerializedName("outdoor")
    private int outdoor;
    @JCPSerializedName("screenenable")
    private int screenEnable;
    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    public HumanDetectConfig() {
    }

    /**
     * A null response leaves all ints at 0 and both strings null. Here thresh is copied straight
     * from the response, not derived from level as in MotionDetectConfig.
     */
    public HumanDetectConfig(HumanDetectResponse hResp) {
        if (hResp != null) {
            this.enable = hResp.getEnable();
            this.mbDesc = hResp.getMbdesc();
            this.timeStrategy = hResp.getTimeStrategy();
            this.thresh = hResp.getThresh();
            this.level = hResp.getLevel();
            // outdoor is filled from the response's getIndoor value as is, with no inversion.
            this.outdoor = hResp.getIndoor();
            // level selects humanDistance: 1 gives 1, 2 gives 50, 3 gives 100, and any other
            // level, including 0, gives 0. So level 2 yields a humanDistance of 50.
            switch (level) {
                case 1:
                    this.humanDistance = 1;
                    break;
                case 2:
                    this.humanDistance = 50;
                    break;
                case 3:
                    this.humanDistance = 100;
                    break;
                default:
                    this.humanDistance = 0;
                    break;
            }
            this.screenEnable = hResp.getScreenEnable();
        }
    }

    public int getEnable() {
        return enable;
    }

    public int getHumanDistance() {
        return humanDistance;
    }

    public int getLevel() {
        return level;
    }

    public String getMbDesc() {
        return mbDesc;
    }

    public int getOutdoor() {
        return outdoor;
    }

    public int getScreenEnable() {
        return screenEnable;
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

    public void setHumanDistance(int humanDistance) {
        this.humanDistance = humanDistance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public void setOutdoor(int outdoor) {
        this.outdoor = outdoor;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }
}
