package com.zennetra.picamera.bean.aliprotocol;

public class GuardPositionInfo {
    private int enabled;

    public void setEnabled(int enabled) { this.enabled = enabled; }
    // TODO isSamePoint(CruisePointInfo)  # SkyCameraControlLayoutV2.java:1186
}
