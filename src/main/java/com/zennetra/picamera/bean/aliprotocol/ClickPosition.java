package com.zennetra.picamera.bean.aliprotocol;

public class ClickPosition {
    private int xPercentage;
    private int yPercentage;

    public void setXPercentage(int xPercentage) { this.xPercentage = xPercentage; }
    public void setYPercentage(int yPercentage) { this.yPercentage = yPercentage; }
    public int getXPercentage() { return xPercentage; }
    public int getYPercentage() { return yPercentage; }
}
