/*
 * Contract for a player engine that PlayerWrapper drives, where T is the SDK player type returned
 * by getPlayer. Results are LVPlayerCode values or their int values, and in LvPlayerImpl -1 stands
 * for an unavailable duration, position or recording stop.
 */
package com.evrenex.lib_link_visual.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.evrenex.lib_link_visual.plugin.PluginCalls;

public interface PlayerBackend<T> {
    long  getDuration();
    LVPlayerState getPlayerState();
    int[]  getVideoSize();
    T  getPlayer();

    /**
     * Called once right after construction. In LvPlayerImpl it creates the player, binds the
     * surface and starts playback, and the other player calls depend on it having run.
     */
    void  startPlayback(Context context, Activity activity,
                        IotBridge iotBridge,
                        SurfaceTexture surfaceTexture,
                        PluginCalls.PlaybackConfig config);

    LVPlayerCode  bindSurface(SurfaceTexture surfaceTexture);
    int startRecording(String location) ;
    LVPlayerCode start();
    LVPlayerCode stop();
    LVPlayerCode pause();
    LVPlayerCode resume();
    LVPlayerCode seekTo(long timeInMs);
    LVPlayerCode release();
    long getRecordingDuration();
    int snapshotToFile(String location);
    long stopRecording(String location);
    LVPlayerCode  setSpeed(float speed);
    long getPosition();
}
