/*
 * Gson-mapped record for one contact person of a device. It holds the contact's image, nickname,
 * phone and state, the ids of the contact, user, device and product, and the create and update
 * times. Each field is bound to a fixed JSON key by its annotation, and the accessors are plain
 * getters and setters with no checks.
 */
package com.zennetra.picamera.contactperson;

import com.google.gson.annotations.SerializedName;

public class ContactPersonInfo {

    /**
     * An image location that the adapter loads into the row's avatar with Glide; the mock builder
     * sets it to an empty string.
     */
    @SerializedName("contactsImage")
    private String image;
    @SerializedName("contactsNickname")
    private String nickname;
    /**
     * Shown under the nickname in each row, and logged when the delete dialog opens.
     */
    @SerializedName("contactsPhone")
    private String phone;
    /**
     * The contact list screen treats 1 as already added, and any other value, including the
     * default 0, as waiting to be added.
     */
    @SerializedName("contactsState")
    private int contactsState;
    @SerializedName("contactsUserId")
    private long contactsUserId;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("devTenantId")
    private String devTenantId;
    @SerializedName("deviceKey")
    private String deviceKey;
    /**
     * Used as the key when the contact list screen asks the server to remove this contact.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("updateTime")
    private long updateTime;
    @SerializedName("userId")
    private String userId;

    public String getImage() {
        return image;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public int getContactsState() {
        return contactsState;
    }

    public long getContactsUserId() {
        return contactsUserId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDevTenantId() {
        return devTenantId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public int getId() {
        return id;
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContactsState(int contactsState) {
        this.contactsState = contactsState;
    }

    public void setContactsUserId(long contactsUserId) {
        this.contactsUserId = contactsUserId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
