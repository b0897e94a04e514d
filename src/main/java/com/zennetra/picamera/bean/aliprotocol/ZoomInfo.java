/*
 * Holds camera zoom data bound to JSON through Gson's SerializedName keys, as five plain ints that
 * default to 0. The four-argument constructor fills every field except intelligent, which stays 0
 * until setIntelligent runs or a deserializer writes it. The no-argument constructor leaves all
 * five at 0.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ZoomInfo {

    /**
     * Keys are capitalised (Intelligent, OpticalMax and so on), and Gson matches them
     * case-sensitively, so a lowercase key in the payload leaves the field at 0.
     */
    @SerializedName("Intelligent")
    private int intelligent;
    @SerializedName("OpticalMax")
    private int opticalMax;
    @SerializedName("DigitalMax")
    private int digitalMax;
    @SerializedName("Optical")
    private int optical;
    @SerializedName("Digital")
    private int digital;

    public ZoomInfo(){

    }

    /**
     * Argument order is opticalMax, digitalMax, optical, digital, and swapped ints still compile:
     * ZoomInfo(10, 4, 2, 1) sets opticalMax 10, digitalMax 4, optical 2 and digital 1.
     */
    public ZoomInfo(int opticalMax, int digitalMax, int optical, int digital){
        this.opticalMax = opticalMax;
        this.digitalMax = digitalMax;
        this.optical = optical;
        this.digital = digital;
    }

    public int getDigital() {
        return digital;
    }

    public int getDigitalMax() {
        return digitalMax;
    }

    public int getIntelligent() {
        return intelligent;
    }

    public int getOptical() {
        return optical;
    }

    public int getOpticalMax() {
        return opticalMax;
    }

    public void setDigital(int digital) {
        this.digital = digital;
    }

    public void setDigitalMax(int digitalMax) {
        this.digitalMax = digitalMax;
    }

    public void setIntelligent(int intelligent) {
        this.intelligent = intelligent;
    }

    public void setOptical(int optical) {
        this.optical = optical;
    }

    public void setOpticalMax(int opticalMax) {
        this.opticalMax = opticalMax;
    }

    @Override
    public String toString() {
        return "ZoomInfo{" +
                "opticalMax=" + opticalMax +
                ", digitalMax=" + digitalMax +
                ", optical=" + optical +
                ", digital=" + digital +
                ", intelligent=" + intelligent +
                '}';
    }
}
