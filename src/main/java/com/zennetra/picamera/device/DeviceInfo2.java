package com.zennetra.picamera.device;

import com.google.gson.annotations.SerializedName;

/**
 * A device related to another one (an NVR's channel camera, a two-lens camera's lens) or a device's
 * catalogue details: ids, names, channel and model.
 */
public class DeviceInfo2 {
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("channel")
    private int channel;
    @SerializedName("status")
    private int status;
    @SerializedName("modelName")
    private String modelName;
    @SerializedName("productModel")
    private String productModel;

    public String getIotId() { return iotId; }
    public void setIotId(String iotId) { this.iotId = iotId; }
    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDn() { return deviceName; }
    public String getDeviceKey() { return deviceName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public int getChannel() { return channel; }
    public void setChannel(int channel) { this.channel = channel; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getProductModel() { return productModel; }
    public void setProductModel(String productModel) { this.productModel = productModel; }
}
