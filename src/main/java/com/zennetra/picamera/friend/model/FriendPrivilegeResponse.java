package com.zennetra.picamera.friend.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * The answer to setting a friend's privileges on a device: when asked for, the friend's IoT
 * identity to share the device with.
 */
public class FriendPrivilegeResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;

    public String getIdentityId() {
        return data == null ? null : data.identityId;
    }

    private static class Data {
        @SerializedName("identityId")
        private String identityId;
    }
}
