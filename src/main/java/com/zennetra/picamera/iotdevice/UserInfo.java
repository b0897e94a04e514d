package com.zennetra.picamera.iotdevice;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the cloud's user-info service describes it: nickname and account.
 */
public class UserInfo {
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("account")
    private String account;
    @SerializedName("avatar")
    private String avatar;

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
