package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.model.CruisePointInfo;

/**
 * The PTZ position the camera returns to when idle (its guard position): on or off, its name and
 * place.
 */
public class GuardPositionInfo {
    @SerializedName("Enabled")
    private int enabled;
    @SerializedName("Name")
    private String name;
    @SerializedName("X")
    private int x;
    @SerializedName("Y")
    private int y;

    public GuardPositionInfo() {
    }

    /** A copy, to change and send without touching the one shown. */
    public GuardPositionInfo(GuardPositionInfo other) {
        enabled = other.enabled;
        name = other.name;
        x = other.x;
        y = other.y;
    }

    /** A guard position at the given cruise point. */
    public GuardPositionInfo(CruisePointInfo point) {
        x = point.getX();
        y = point.getY();
    }

    public int getEnabled() { return enabled; }
    public void setEnabled(int enabled) { this.enabled = enabled; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }

    /** The guard position is at the given cruise point. */
    public boolean isSamePoint(CruisePointInfo point) {
        return point != null && point.getX() == x && point.getY() == y;
    }
}
