package com.zennetra.picamera.device;

import com.google.gson.annotations.SerializedName;

/**
 * What an NVR channel reports about the camera behind it.
 */
public class DeviceInfo {
    @SerializedName("IotId")
    private String iotId;
    @SerializedName("Model")
    private String model;
    @SerializedName("Protocol")
    private String protocol;
    @SerializedName("ChannelCount")
    private int channelCount;
    @SerializedName("FirmwareVersion")
    private String firmwareVersion;
    @SerializedName("Ip")
    private String ip;
    @SerializedName("SerialNumber")
    private String serialNumber;

    public String getIotId() { return iotId; }
    public void setIotId(String iotId) { this.iotId = iotId; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public int getChannelCount() { return channelCount; }
    public void setChannelCount(int channelCount) { this.channelCount = channelCount; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
}
