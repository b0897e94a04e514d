/* Stand-in for the Aliyun linksdk mobile channel: the channel's connection state. */
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTED, DISCONNECTED, CONNECTING, CONNECTFAIL
}
