package com.zennetra.picamera.friend.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;
import java.util.List;

/**
 * The account's friends (for a device: with their privileges there).
 */
public class UserFriendListResponse extends BaseResponse {
    @SerializedName("data")
    private List<FriendInfo> friendList;

    public List<FriendInfo> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<FriendInfo> friendList) {
        this.friendList = friendList;
    }
}
