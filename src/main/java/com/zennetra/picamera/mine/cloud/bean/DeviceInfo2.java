/*
 * Gson model of a device record holding ids, nickname, model, product code, cell, owned as an int,
 * a cover URI and productMorphology, each bound to the JSON key of the same name. Apart from plain
 * getters and setters, it only adds a toString for logging.
 */
package com.zennetra.picamera.mine.cloud.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo2 {

    @SerializedName("iotId")
    private String iotId;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("model")
    private String model;
    @SerializedName("productCode")
    private String productCode;
    @SerializedName("cell")
    private String cell;
    /**
     * Stored as an int, not a boolean; it is 0 when absent from parsed JSON, and the code here
     * gives no meaning to other values.
     */
    @SerializedName("owned")
    private int owned;
    @SerializedName("deviceCoverUri")
    private String deviceCoverUri;
    @SerializedName("productMorphology")
    private String productMorphology;

    public String getCell() {
        return cell;
    }

    public String getDeviceCoverUri() {
        return deviceCoverUri;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getModel() {
        return model;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOwned() {
        return owned;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductMorphology() {
        return productMorphology;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setDeviceCoverUri(String deviceCoverUri) {
        this.deviceCoverUri = deviceCoverUri;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductMorphology(String productMorphology) {
        this.productMorphology = productMorphology;
    }

    @Override
    public String toString() {
        // The output starts with the label H5DeviceInfo, not the class name. String fields print
        // inside quotes, so a null nickName prints as nickName='null', while owned prints bare,
        // for example owned=1.
        return "H5DeviceInfo{" +
                "iotId='" + iotId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", model='" + model + '\'' +
                ", productCode='" + productCode + '\'' +
                ", cell='" + cell + '\'' +
                ", owned=" + owned +
                ", deviceCoverUri='" + deviceCoverUri + '\'' +
                ", productMorphology='" + productMorphology + '\'' +
                '}';
    }
}
