/*
 * Holds ten system description strings. Each field is tagged with a Gson SerializedName and a
 * JCPSerializedName using the same key, so both mappings read and write identical names. The class
 * has no constructors beyond the default and no derived values, so every field is null until
 * filled by deserialization or a setter.
 */
package com.zennetra.picamera.config.sub;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;

public class SystemInfo {
    /**
     * Every Gson key equals its JCP key; renaming one without the other makes the two mappings
     * disagree.
     */
    @SerializedName(value = "devclass")
    @JCPSerializedName(value = "devclass")
    private String devClass;
    @SerializedName(value = "cpu")
    @JCPSerializedName(value = "cpu")
    private String cpu;
    @SerializedName(value = "flash")
    @JCPSerializedName(value = "flash")
    private String flash;
    @SerializedName(value = "version")
    @JCPSerializedName(value = "version")
    private String version;
    /**
     * compiledate is stored as text, not parsed into a date or time type.
     */
    @SerializedName(value = "compiledate")
    @JCPSerializedName(value = "compiledate")
    private String compileDate;
    @SerializedName(value = "customer")
    @JCPSerializedName(value = "customer")
    private String customer;
    @SerializedName(value = "ddr")
    @JCPSerializedName(value = "ddr")
    private String ddr;
    @SerializedName(value = "devtype")
    @JCPSerializedName(value = "devtype")
    private String devType;
    @SerializedName(value = "wifi")
    @JCPSerializedName(value = "wifi")
    private String wifi;
    /**
     * upgrade_time is also kept as a raw string, so callers that need a time value must parse it
     * themselves.
     */
    @SerializedName(value = "upgrade_time")
    @JCPSerializedName(value = "upgrade_time")
    private String upgradeTime;

    /**
     * The getters return the stored strings as they are and can return null.
     */
    public String getCompileDate() {
        return compileDate;
    }

    public String getCpu() {
        return cpu;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDdr() {
        return ddr;
    }

    public String getDevClass() {
        return devClass;
    }

    public String getDevType() {
        return devType;
    }

    public String getFlash() {
        return flash;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public String getVersion() {
        return version;
    }

    public String getWifi() {
        return wifi;
    }

    /**
     * The setters store any string, with no format check or trimming.
     */
    public void setCompileDate(String compileDate) {
        this.compileDate = compileDate;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDdr(String ddr) {
        this.ddr = ddr;
    }

    public void setDevClass(String devClass) {
        this.devClass = devClass;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setFlash(String flash) {
        this.flash = flash;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }
}
