package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.friend.model.FriendInfo;

import java.util.List;

/**
 * The devices friends shared with this account, each with the privileges granted there.
 */
public class PrivilegeResponse {
    private int code;
    @SerializedName("data")
    private List<FriendInfo> privileges;

    public int getCode() { return code; }
    public List<FriendInfo> getPrivileges() { return privileges; }
    public List<FriendInfo> getPrivilegeList() { return privileges; }
}
