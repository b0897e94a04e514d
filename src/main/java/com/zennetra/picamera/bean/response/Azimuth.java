/*
 * Holds a camera position as four ints bound to JSON by SerializedName: magnification, zoomVisca,
 * horizontal and perpendicular. Every field is set on its own, absent keys leave 0, and nothing
 * here keeps magnification and zoomVisca consistent with each other.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

public class Azimuth{

    /**
     * 变倍
     */
    @SerializedName("magnification")
    private int magnification;
    /**
     * Read from its own key, zoomVisca, and passed through exactly as received, separately from
     * magnification.
     */
    @SerializedName("zoomVisca")
    private int zoomVisca;
    /**
     * 水平位置
     */
    @SerializedName("horizontal")
    private int horizontal;
    /**
     * 垂直位置
     */
    @SerializedName("perpendicular")
    private int perpendicular;

    public int getHorizontal() {
        return horizontal;
    }

    public int getMagnification() {
        return magnification;
    }

    public int getPerpendicular() {
        return perpendicular;
    }

    public int getZoomVisca() {
        return zoomVisca;
    }

    public void setHorizontal(int horizontal) {
        this.horizontal = horizontal;
    }

    public void setMagnification(int magnification) {
        this.magnification = magnification;
    }

    public void setPerpendicular(int perpendicular) {
        this.perpendicular = perpendicular;
    }

    public void setZoomVisca(int zoomVisca) {
        this.zoomVisca = zoomVisca;
    }

    /**
     * Prints all four fields in declaration order, which makes it useful for logging a received
     * position.
     */
    @Override
    public String toString() {
        return "Azimuth{" +
                "magnification=" + magnification +
                ", zoomVisca=" + zoomVisca +
                ", horizontal=" + horizontal +
                ", perpendicular=" + perpendicular +
                '}';
    }
}
