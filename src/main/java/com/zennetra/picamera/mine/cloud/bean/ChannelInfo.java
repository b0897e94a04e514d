/*
 * Gson model of one channel, pairing a channel number with a device name, iotId and productKey
 * under JSON keys of the same names.
 */
package com.zennetra.picamera.mine.cloud.bean;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo {
    /**
     * A primitive int, so it reads 0 when the key is missing from parsed JSON, which cannot be
     * told apart from an explicit 0.
     */
    @SerializedName("channelNumber")
    private int channelNumber;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("productKey")
    private String productKey;

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

}
