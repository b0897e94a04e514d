package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A call room: who calls (sender and its type, 1 = app user) and who is called (receivers); the
 * room the cloud creates comes back in the same shape with its id.
 */
public class CallRoomInfo {
    @SerializedName("roomId")
    private String roomId;

    @SerializedName("sender")
    private String sender;

    @SerializedName("senderType")
    private int senderType;

    @SerializedName("receiverId")
    private String receiverId;

    @SerializedName("receivers")
    private List<CallReceiver> receivers;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public List<CallReceiver> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<CallReceiver> receivers) {
        this.receivers = receivers;
    }
}
