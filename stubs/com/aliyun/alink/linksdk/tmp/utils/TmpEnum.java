/* Stand-in for the Aliyun IoT SDK (linksdk tmp): the channel a panel call may take. */
package com.aliyun.alink.linksdk.tmp.utils;

public class TmpEnum {
    public enum ChannelStrategy {
        CLOUD_CHANNEL_ONLY, LOCAL_CHANNEL_ONLY, LOCAL_CHANNEL_FIRST, CLOUD_CHANNEL_FIRST
    }
}
