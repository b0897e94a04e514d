/*
 * Holds a user's profile along with a device list, a friend list and an auth code, mapped to JSON
 * through the Gson keys. The only constructor builds it from a UserEntity, and the lists can be
 * attached afterwards through their setters. toString prints only part of the profile.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.config.UserEntity;

import java.util.Date;
import java.util.List;

public class UserInfo2 {

    @SerializedName("devices")
    private List<DeviceBrief> devices;

    @SerializedName("friends")
    private List<FriendInfo> friends;

    @SerializedName("id")
    private String userId;

    @SerializedName("openId")
    private String openId;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("userEmail")
    private String userEmail;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("phoneCode")
    private String phoneCode;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("createTime")
    private Date createTime;

    /** The code that signs the account in to the device service (IoT). */
    @SerializedName("authCode")
    private String authCode;

    /**
     * ue must not be null, or the first getter call throws NullPointerException. Copies eight
     * profile fields; devices, friends and authCode are not touched, so they stay null.
     */
    public UserInfo2(UserEntity ue) {
        userId = ue.getId();
        openId = ue.getOpenId();
        avatar = ue.getAvatar();
        userEmail = ue.getUserEmail();
        mobile = ue.getMobile();
        phoneCode = ue.getPhoneCode();
        nickName = ue.getNickName();
        createTime = ue.getCreateTime();
    }

    /**
     * This class has no setter for authCode, so within it the value arrives only by field access
     * such as Gson deserialization.
     */
    public String getAuthCode() {
        return authCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public List<DeviceBrief> getDevices() {
        return devices;
    }

    public List<FriendInfo> getFriends() {
        return friends;
    }

    /**
     * Backed by the JSON key id, not userId.
     */
    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDevices(List<DeviceBrief> devices) {
        this.devices = devices;
    }

    public void setFriends(List<FriendInfo> friends) {
        this.friends = friends;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    @Override
    public String toString() {
        // Labels the output UserInfo, prints userId as id, and leaves out openId, phoneCode,
        // createTime, authCode and the two lists.
        return "UserInfo{" +
                "id='" + userId + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickName + '\'' +
                '}';
    }
}
