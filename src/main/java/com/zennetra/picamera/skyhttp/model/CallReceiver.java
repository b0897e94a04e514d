package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * One callee of a call room: its id and its type (2 = device).
 */
public class CallReceiver {
    @SerializedName("receiverId")
    private String receiverId;

    @SerializedName("receiverType")
    private int receiverType;

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }
}
