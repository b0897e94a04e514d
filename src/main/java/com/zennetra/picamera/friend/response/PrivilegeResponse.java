package com.zennetra.picamera.friend.response;

import com.zennetra.picamera.bean.FriendInfo;

import java.util.List;

public class PrivilegeResponse {
    private int code;
    private List<FriendInfo> privileges;
    private List<FriendInfo> privilegeList;

    public int getCode() { return code; }
    public List<FriendInfo> getPrivileges() { return privileges; }
    public List<FriendInfo> getPrivilegeList() { return privilegeList; }
}
