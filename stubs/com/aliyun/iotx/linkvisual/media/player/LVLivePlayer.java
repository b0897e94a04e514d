// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.view.Surface;

import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;

/** Live stream of one device: plays nothing, reports the states (see LVBasePlayer). */
public class LVLivePlayer extends LVBasePlayer {
    public Surface lvint;
    private String iotId;

    public LVLivePlayer(Context context) {
        super(context);
    }

    public void setLiveDataSource(String iotId, LVStreamType streamType) {
        setLiveDataSource(iotId, streamType, 0);
    }

    public void setLiveDataSource(String iotId, LVStreamType streamType, int cacheMs) {
        this.iotId = iotId;
        hasSource = iotId != null;
    }
}
