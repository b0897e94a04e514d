/*
 * Chooses and owns one PlayerBackend per playback. The constructor picks the engine from the
 * config's player type and starts it at once; the remaining methods delegate to it. noOpCallback
 * and noOpEventCallback are shared completion callbacks for fire-and-forget messages to Flutter
 * from the players and IotBridge.
 */
package com.evrenex.lib_link_visual.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.evrenex.lib_link_visual.plugin.AliIotHub;
import com.evrenex.lib_link_visual.plugin.PluginCalls;

public class PlayerWrapper {
    public PlayerBackend getPlayer() {
        return this.player;
    }

    public static final String SURFACE_THREAD_NAME = "ExternalSurfaceThread";

    public static final PluginCalls.PropertyChannel.Callback<Void> noOpCallback = (r) -> {
    };
    private PlayerBackend player;
    public static final AliIotHub.FlutterChannel.EventCallback<Void> noOpEventCallback = (v) -> {
    };


    public   PlayerWrapper(Context context, Activity activity, IotBridge iotBridge, SurfaceTexture surfaceTexture, PluginCalls.PlaybackConfig config) {

        // Player type null, 0 or 3 selects the live LvPlayerImpl; any other value, for example 1,
        // selects VodPlayerImpl.
        if(config.getPlayerType() == null || config.getPlayerType() == 0 || config.getPlayerType() == 3) {
            this.player = new LvPlayerImpl();
        } else {
            this.player = new VodPlayerImpl();
        }

        // Playback starts inside the constructor, so a wrapper is already playing once it exists.
        this.player.startPlayback(context, activity, iotBridge, surfaceTexture, config);

    }



    public LVPlayerCode start() {
        return this.player.start();
    }

    public LVPlayerCode stop() {
        return this.player.stop();
    }

    /**
     * A second call finds player null and just returns SUCCESS. After release, the delegating
     * methods below dereference null and throw; getPlayer returns null.
     */
    public LVPlayerCode release() {
        LVPlayerCode code = LVPlayerCode.LV_PLAYER_SUCCESS;
        if(this.player != null) {
            code = this.player.release();
            this.player = null;
        }
        return code;
    }

    public int[] getVideoSize() {
        return this.player.getVideoSize();
    }

    public int startRecording(String location) {
        return this.player.startRecording(location);
    }

    public long stopRecording(String location) {

        return this.player.stopRecording(location);
    }

    public int snapshotToFile(String location) {
        return this.player.snapshotToFile(location);
    }

    public long getRecordingDuration() {
        return this.player.getRecordingDuration();
    }


}
