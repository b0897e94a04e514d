package com.zennetra.picamera.iotresponse.message;

import com.zennetra.picamera.iotrequest.message.IotMessage;

import java.util.List;

/** A page of device messages: the messages and the token of the next page (0 when none is left). */
public class MessageListResponse {
    private Integer nextToken;
    private List<IotMessage> messageList;

    public Integer getNextToken() {
        return nextToken;
    }

    public void setNextToken(Integer nextToken) {
        this.nextToken = nextToken;
    }

    public List<IotMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<IotMessage> messageList) {
        this.messageList = messageList;
    }
}
