/* Stand-in for the Aliyun IoT SDK (linksdk tmp): per-call options of a panel call. */
package com.aliyun.alink.linksdk.tmp.device.panel.data;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

public class PanelMethodExtraData {
    private final TmpEnum.ChannelStrategy channelStrategy;

    public PanelMethodExtraData(TmpEnum.ChannelStrategy channelStrategy) {
        this.channelStrategy = channelStrategy;
    }

    public TmpEnum.ChannelStrategy getChannelStrategy() {
        return channelStrategy;
    }
}
