package com.zennetra.picamera.bean.aliprotocol;

public class SmartWhiteLightConfig {
    private int enable;
    private int level;

    public int getEnable() { return enable; }
    public void setEnable(int enable) { this.enable = enable; }
    public void setLevel(int level) { this.level = level; }
}
