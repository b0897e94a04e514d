package com.zennetra.picamera.device;

import com.google.gson.annotations.SerializedName;

/**
 * A device as the IoT platform lists it for the account: ids, names, node type, online status,
 * whether the account owns it or has it shared, and the firmware state the app learns later.
 */
public class AliDeviceInfo {
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("nickName")
    private String nickName;
    /** "DEVICE", "GATEWAY" (NVR) or "SUB". */
    @SerializedName("nodeType")
    private String nodeType;
    /** 1 online, 3 offline. */
    @SerializedName("status")
    private int status;
    /** 1 when the account owns the device, 0 when it is shared with it. */
    @SerializedName("owned")
    private int owned = 1;
    @SerializedName("identityId")
    private String identityId;
    @SerializedName("productName")
    private String productName;
    @SerializedName("accessLevel")
    private int accessLevel;
    @SerializedName("channelCount")
    private int channelCount;
    @SerializedName("timeZoneId")
    private String timeZoneId;
    @SerializedName("type")
    private String type;
    @SerializedName("roomType")
    private String roomType;
    @SerializedName("code")
    private int code;
    @SerializedName("firmwareVersion")
    private String firmwareVersion;
    private int firmwareState;

    public AliDeviceInfo() {
    }

    public AliDeviceInfo(AliDeviceInfo other) {
        if (other != null) {
            iotId = other.iotId;
            productKey = other.productKey;
            deviceName = other.deviceName;
            nickName = other.nickName;
            nodeType = other.nodeType;
            status = other.status;
            owned = other.owned;
            identityId = other.identityId;
            productName = other.productName;
            accessLevel = other.accessLevel;
            channelCount = other.channelCount;
            timeZoneId = other.timeZoneId;
            type = other.type;
            roomType = other.roomType;
            code = other.code;
            firmwareVersion = other.firmwareVersion;
            firmwareState = other.firmwareState;
        }
    }

    public String getIotId() { return iotId; }
    public void setIotId(String iotId) { this.iotId = iotId; }
    public String getDeviceId() { return iotId; }
    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getNodeType() { return nodeType; }
    public void setNodeType(String nodeType) { this.nodeType = nodeType; }
    public boolean isSubDevice() { return "SUB".equals(nodeType); }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /** What CameraInfo.isStatusOnline() asks, which its callers read as "the device is online": status 1. */
    public boolean isStatusOnline() { return status == 1; }
    public int getOwned() { return owned; }
    public void setOwned(int owned) { this.owned = owned; }
    public String getIdentityId() { return identityId; }
    public void setIdentityId(String identityId) { this.identityId = identityId; }
    public String getProductName() { return productName; }
    public int getAccessLevel() { return accessLevel; }
    public void setAccessLevel(int accessLevel) { this.accessLevel = accessLevel; }
    public int getChannelCount() { return channelCount; }
    public void setChannelCount(int channelCount) { this.channelCount = channelCount; }
    public String getTimeZoneId() { return timeZoneId; }
    public void setTimeZoneId(String timeZoneId) { this.timeZoneId = timeZoneId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRoomType() { return roomType; }
    public void setRoomType(String roomType) { this.roomType = roomType; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
    public int getFirmwareState() { return firmwareState; }
    public void setFirmwareState(int firmwareState) { this.firmwareState = firmwareState; }

    @Override
    public String toString() {
        return "AliDeviceInfo{iotId=" + iotId + ", productKey=" + productKey + ", deviceName=" + deviceName
                + ", nickName=" + nickName + ", nodeType=" + nodeType + ", status=" + status + ", owned=" + owned + "}";
    }
}
