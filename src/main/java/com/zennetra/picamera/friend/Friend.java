package com.zennetra.picamera.friend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A friend a device is shared with, and what it may do there.
 */
public class Friend {
    @SerializedName("friendId")
    private String friendId;

    @SerializedName("privileges")
    private List<com.zennetra.picamera.friend.model.FriendPrivilege> privileges;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public List<com.zennetra.picamera.friend.model.FriendPrivilege> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<com.zennetra.picamera.friend.model.FriendPrivilege> privileges) {
        this.privileges = privileges;
    }
}
