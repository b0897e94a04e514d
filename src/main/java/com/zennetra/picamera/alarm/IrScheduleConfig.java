/*
 * Holds an IR switching schedule as separate begin and end hour and minute fields, plus the IR
 * switch mode and a web turn-on lux value, all ints bound to protocol keys. Unlike LightConfig,
 * nothing here converts from seconds. Callers supply hours and minutes already split, and no range
 * is enforced.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class IrScheduleConfig {
    @JCPSerializedName("beginhour")
    private int beginHour;
    @JCPSerializedName("beginmin")
    private int beginMin;
    @JCPSerializedName("endhour")
    private int endHour;
    @JCPSerializedName("endmin")
    private int endMin;
    @JCPSerializedName("irswitchmode")
    private int irSwitchMode;
    @JCPSerializedName("webturnonlux")
    private int webTurnOnLux;

    public int getBeginHour() {
        return beginHour;
    }

    public int getBeginMin() {
        return beginMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public int getIrSwitchMode() {
        return irSwitchMode;
    }

    public int getWebTurnOnLux() {
        return webTurnOnLux;
    }

    public void setBeginHour(int beginHour) {
        this.beginHour = beginHour;
    }

    public void setBeginMin(int beginMin) {
        this.beginMin = beginMin;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public void setIrSwitchMode(int irSwitchMode) {
        this.irSwitchMode = irSwitchMode;
    }

    public void setWebTurnOnLux(int webTurnOnLux) {
        this.webTurnOnLux = webTurnOnLux;
    }
}
