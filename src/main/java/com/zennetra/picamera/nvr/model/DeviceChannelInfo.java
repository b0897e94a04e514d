/*
 * Data holder for one NVR channel in JSON: channel number, product key, device name, OSD name, an
 * existence flag, an inside model code and protocol info. Gson maps each field through a
 * @SerializedName key equal to its field name, so renaming a field alone keeps its JSON key.
 */
package com.zennetra.picamera.nvr.model;

import com.google.gson.annotations.SerializedName;

public class DeviceChannelInfo {
    /**
     * 通道号
     */

    @SerializedName(value = "channelNumber")
    private int channelNumber;

    @SerializedName(value = "productKey")
    private String productKey;

    @SerializedName(value = "deviceName")
    private String deviceName;

    @SerializedName(value = "osdName")
    private String osdName;

    /**
     * A key absent from the JSON leaves this false, and channelNumber 0, since primitive fields
     * cannot hold null.
     */
    @SerializedName(value = "deviceExist")
    private boolean deviceExist;

    @SerializedName(value = "insideModelCode")
    private String insideModelCode;

    @SerializedName(value = "protocolInfo")
    private String protocolInfo;

    /**
     * Takes all seven values; the adjacent String parameters productKey, deviceName and osdName
     * can be swapped without a compile error.
     */
    public DeviceChannelInfo(int channelNumber, String productKey, String deviceName, String osdName, boolean deviceExist, String insideModelCode, String protocolInfo) {
        this.channelNumber = channelNumber;
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.osdName = osdName;
        this.deviceExist = deviceExist;
        this.insideModelCode = insideModelCode;
        this.protocolInfo = protocolInfo;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getInsideModelCode() {
        return insideModelCode;
    }

    public String getOsdName() {
        return osdName;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public boolean isDeviceExist() {
        return deviceExist;
    }

    /**
     * Setters store values as given, with no range or null checks.
     */
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setDeviceExist(boolean deviceExist) {
        this.deviceExist = deviceExist;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setInsideModelCode(String insideModelCode) {
        this.insideModelCode = insideModelCode;
    }

    public void setOsdName(String osdName) {
        this.osdName = osdName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }
}
