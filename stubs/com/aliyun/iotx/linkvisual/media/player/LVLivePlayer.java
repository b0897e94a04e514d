// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.view.Surface;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.google.gson.JsonElement;

import standin.World;

/**
 * Live stream of one device: plays nothing, reports the states (see LVBasePlayer). A world camera
 * that is shut down (property DeviceStatus 2, set by its PowerControl service) sends no stream: the
 * start ends in a source error (code 6, sub code 1008).
 */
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

    @Override
    public LVPlayerCode start() {
        World.Device device = iotId == null ? null : World.get().device(iotId);
        JsonElement status;
        synchronized (World.get()) {
            status = device == null ? null : device.properties.get("DeviceStatus");
        }
        if (status == null || status.getAsInt() != 2) {
            return super.start();
        }
        setState(LVPlayerState.STATE_BUFFERING);
        handler.post(() -> {
            if (state != LVPlayerState.STATE_BUFFERING) return;
            setState(LVPlayerState.STATE_IDLE);
            if (listener != null) listener.onError(new LVPlayerError(6, 1008, "device is sleeping"));
        });
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }
}
