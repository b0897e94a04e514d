/* Stand-in for the Aliyun linksdk mobile channel: receives downstream (cloud to app) messages. */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    void onCommand(String topic, String data);

    boolean shouldHandle(String topic);
}
