package com.zennetra.picamera.iotdevice;

public class UserInfo {
    private String nickName;
    private String account;

    public String getNickName() { return nickName; }
    public String getAccount() { return account; }
}
