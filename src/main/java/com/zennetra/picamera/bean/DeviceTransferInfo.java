/*
 * Carries one device transfer record to and from JSON: the device and tenant identifiers, the
 * phone number and user before the move, the target phone, and integer state flags for the send
 * and for each kind of data. Every numeric field is a boxed type, so a key missing from the JSON
 * leaves null rather than zero, and callers must check before unboxing. Fields can be filled one
 * by one through setters, all at once through the full constructor, or by Gson starting from the
 * no-argument constructor.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class DeviceTransferInfo {
    /**
     * JSON key id lands in transferId and devTenantId in tenantId; the annotation string, not the
     * field name, must match the wire key.
     */
    @SerializedName("id")
    private Integer transferId;
    @SerializedName("devTenantId")
    private String tenantId;

    @SerializedName("deviceKey")
    private String deviceKey;// 设备唯一标识
    @SerializedName("srcPhone")
    private String srcPhone;// 转移前的手机号码
    @SerializedName("srcUserId")
    private Long srcUserId;// 转移前的用户ID
    @SerializedName("newPhone")
    private String newPhone;// 转移到的目的手机号
    @SerializedName("transferState")
    private Integer transferState;// 转移的发送状态
    @SerializedName("cardState")
    private Integer cardState;// 卡数据是否转移
    @SerializedName("unattendedState")
    private Integer unattendedState;// 布撤防数据是否转移
    @SerializedName("cloudStorageState")
    private Integer cloudStorageState;// 云存储数据是否转移
    /**
     * The JSON key spells TF in capitals while the field uses Tf; only the annotation decides the
     * mapping.
     */
    @SerializedName("formatTFCardState")
    private Integer formatTfCardState;// 摄像头端SD卡是否格式化
    @SerializedName("deviceNickname")
    private String deviceNickname;// 摄像头名称
    /**
     * The three time values stay as raw strings; nothing here parses them or checks their format.
     */
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("createTimeBegin")
    private String createTimeBegin;
    @SerializedName("createTimeEnd")
    private String createTimeEnd;

    /**
     * Leaves every field null until Gson or the setters fill it in.
     */
    public DeviceTransferInfo() {

    }

    /**
     * Takes all fifteen values in field order, from transferId to createTimeEnd, and checks none
     * of them, so nulls are kept. Five Integer parameters sit side by side from transferState to
     * formatTfCardState, so swapping two of them still compiles.
     */
    public DeviceTransferInfo(Integer transferId, String tenantId, String deviceKey, String srcPhone, Long srcUserId, String newPhone,
							   Integer transferState, Integer cardState, Integer unattendedState, Integer cloudStorageState,
							   Integer formatTfCardState, String deviceNickname, String createTime, String createTimeBegin,
							   String createTimeEnd) {
		this.transferId = transferId;
		this.tenantId = tenantId;
        this.deviceKey = deviceKey;
		this.srcPhone = srcPhone;
        this.srcUserId = srcUserId;
        this.newPhone = newPhone;
        this.transferState = transferState;
		this.cardState = cardState;
		this.unattendedState = unattendedState;
		this.cloudStorageState = cloudStorageState;
		this.formatTfCardState = formatTfCardState;
		this.deviceNickname = deviceNickname;
        this.createTime = createTime;
        this.createTimeBegin = createTimeBegin;
        this.createTimeEnd = createTimeEnd;
	}

    public void setSrcPhone(String srcPhone) {
        this.srcPhone = srcPhone;
    }

    public void setSrcUserId(Long srcUserId) {
        this.srcUserId = srcUserId;
    }

    public void setTransferState(Integer transferState) {
        this.transferState = transferState;
    }

    public void setUnattendedState(Integer unattendedState) {
        this.unattendedState = unattendedState;
    }

    public Integer getCardState() {
        return cardState;
    }

    public Integer getCloudStorageState() {
        return cloudStorageState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateTimeBegin() {
        return createTimeBegin;
    }

    public String getCreateTimeEnd() {
        return createTimeEnd;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceNickname() {
        return deviceNickname;
    }

    public Integer getFormatTfCardState() {
        return formatTfCardState;
    }

    public Integer getTransferId() {
        return transferId;
    }

    public String getNewPhone() {
        return newPhone;
    }

    public String getSrcPhone() {
        return srcPhone;
    }

    /**
     * srcUserId is a Long, so compare values with equals rather than ==, which compares references
     * outside the small cached range.
     */
    public Long getSrcUserId() {
        return srcUserId;
    }

    /**
     * Returns null, not 0, when the key was absent; unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getTransferState() {
        return transferState;
    }

    public Integer getUnattendedState() {
        return unattendedState;
    }

    public void setCardState(Integer cardState) {
        this.cardState = cardState;
    }

    public void setCloudStorageState(Integer cloudStorageState) {
        this.cloudStorageState = cloudStorageState;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimeBegin(String createTimeBegin) {
        this.createTimeBegin = createTimeBegin;
    }

    public void setCreateTimeEnd(String createTimeEnd) {
        this.createTimeEnd = createTimeEnd;
    }

    @Override
    public String toString() {
        // Labels each value with its JSON key rather than its field name, so id stands for
        // transferId. Strings are wrapped in single quotes and numbers are not; a null phone
        // prints as srcPhone='null'.
        return "DeviceTransferInfo{" +
                "id=" + transferId +
                ", devTenantId='" + tenantId + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", srcPhone='" + srcPhone + '\'' +
                ", srcUserId=" + srcUserId +
                ", newPhone='" + newPhone + '\'' +
                ", transferState=" + transferState +
                ", cardState=" + cardState +
                ", unattendedState=" + unattendedState +
                ", cloudStorageState=" + cloudStorageState +
                ", formatTFCardState=" + formatTfCardState +
                ", deviceNickname='" + deviceNickname + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createTimeBegin='" + createTimeBegin + '\'' +
                ", createTimeEnd='" + createTimeEnd + '\'' +
                '}';
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceNickname(String deviceNickname) {
        this.deviceNickname = deviceNickname;
    }

    public void setFormatTfCardState(Integer formatTfCardState) {
        this.formatTfCardState = formatTfCardState;
    }

    public void setTransferId(Integer transferId) {
        this.transferId = transferId;
    }

    public void setNewPhone(String newPhone) {
        this.newPhone = newPhone;
    }
}
