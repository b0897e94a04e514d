package com.zennetra.picamera.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * What the product catalogue says about a device's product: its kind ("IPC" or "NVR"), the maker
 * code that picks the protocol ("03" thing-model, "22" JCP), the product type ("7" TV, "8" two-lens),
 * the form (1/3/5 wired, 2/4/6 wireless), model names and the data-flow flag of 4G products.
 */
public class DeviceProductInfo {
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("nodeType")
    private String nodeType;
    @SerializedName("manufacturerCode")
    private String manufacturerCode;
    @SerializedName("productType")
    private String productType;
    @SerializedName("productMorphology")
    private String productMorphology;
    @SerializedName("model")
    private String model;
    @SerializedName("insideModel")
    private String insideModel;
    @SerializedName("modelName")
    private String modelName;
    @SerializedName("modelCode")
    private String modelCode;
    @SerializedName("productModel")
    private String productModel;
    @SerializedName("serialNumber")
    private String serialNumber;
    @SerializedName("type")
    private String type;
    @SerializedName("netType")
    private int netType;
    @SerializedName("flowFlag")
    private int flowFlag;
    private RoomInfo roomInfo;

    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getNodeType() { return nodeType; }
    public void setNodeType(String nodeType) { this.nodeType = nodeType; }
    public String getManufacturerCode() { return manufacturerCode; }
    public void setManufacturerCode(String manufacturerCode) { this.manufacturerCode = manufacturerCode; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getProductMorphology() { return productMorphology; }
    public void setProductMorphology(String productMorphology) { this.productMorphology = productMorphology; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getInsideModel() { return insideModel; }
    public void setInsideModel(String insideModel) { this.insideModel = insideModel; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getModelCode() { return modelCode; }
    public void setModelCode(String modelCode) { this.modelCode = modelCode; }
    public String getProductModel() { return productModel; }
    public void setProductModel(String productModel) { this.productModel = productModel; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /** The maker code, which the playback screens compare with "03". */
    public String getTypeCode() { return manufacturerCode; }
    public int getNetType() { return netType; }
    public void setNetType(int netType) { this.netType = netType; }
    public int getFlowFlag() { return flowFlag; }
    public void setFlowFlag(int flowFlag) { this.flowFlag = flowFlag; }
    public RoomInfo getRoomInfo() { return roomInfo; }
    public void setRoomInfo(RoomInfo roomInfo) { this.roomInfo = roomInfo; }
    public String getRoomName() { return roomInfo == null ? null : roomInfo.getNickName(); }
    public boolean isSubDevice() { return "SUB".equals(nodeType); }
    /** A TV (product type 7) taking video calls. */
    public boolean isTvDevice() { return TextUtils.equals("7", productType); }
}
