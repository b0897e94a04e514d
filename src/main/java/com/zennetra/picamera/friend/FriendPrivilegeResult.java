package com.zennetra.picamera.friend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The friends a device is shared with.
 */
public class FriendPrivilegeResult {
    @SerializedName("friends")
    private List<Friend> friends;

    public List<Friend> getFriends() {
        return friends;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
    }
}
