/*
 * Holds the deviceKey and productKey pair read by Gson from a response; productKey uses the same
 * JSON key as in ProductInfo.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceTripletInfoResp {

    @SerializedName("deviceKey")
    private String deviceKey;

    @SerializedName("productKey")
    private String productKey;

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    @Override
    public String toString() {
        // Prints both keys in single quotes; a missing key shows as 'null'.
        return "DeviceTripletInfoResp{" +
                "deviceKey='" + deviceKey + '\'' +
                ", productKey='" + productKey + '\'' +
                '}';
    }
}
