package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Stand-in for the Xiaomi push SDK (not served by any registry): a received push message. */
public class MiPushMessage implements Serializable {
    private String messageId;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
