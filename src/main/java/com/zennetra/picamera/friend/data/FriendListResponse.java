package com.zennetra.picamera.friend.data;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.FriendItem;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * Friend requests sent to this account.
 */
public class FriendListResponse extends BaseResponse {
    @SerializedName("data")
    private List<FriendItem> items;

    public List<FriendItem> getItems() {
        return items;
    }
}
