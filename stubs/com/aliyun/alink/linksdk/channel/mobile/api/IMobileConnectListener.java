/* Stand-in for the Aliyun linksdk mobile channel: told when the channel connects or drops. */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
