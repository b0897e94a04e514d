/*
 * Drives a LinkVisual on-demand player for recorded video from a TF card or the cloud, behind the
 * PlayerBackend interface. startPlayback must run first: it creates the LVVodPlayer, binds it to a
 * SurfaceTexture, picks the data source from the config, and installs listeners that pass player
 * events to the bridge's property sink on the UI thread. The other methods delegate to that one
 * player through getPlayer, which throws until startPlayback has run and again after release
 * clears it. Recording and snapshot calls reach the player only when its state is STATE_READY.
 */
package com.evrenex.lib_link_visual.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoRotationMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.evrenex.lib_link_visual.plugin.PluginCalls;

import java.util.List;

public class VodPlayerImpl implements PlayerBackend<LVVodPlayer> {
    public static final String TAG = "CzfVodPlayerImpl";
    /**
     * The player this backend owns. It is null before startPlayback and after release, and
     * getPlayer turns that into a NullPointerException.
     */
    private LVVodPlayer player;
    /**
     * Source identifier from the config, used for the data source and as the key on every
     * forwarded event. The listeners read this field when an event fires, so a later startPlayback
     * changes the key they report.
     */
    private String source;

    @Override
    public LVVodPlayer getPlayer() {
        if (player == null) {
            throw new NullPointerException("必须先调用 initPlayer");
        }
        return player;
    }

    @Override
    public LVPlayerCode bindSurface(SurfaceTexture surfaceTexture) {
        // Wraps the texture in a new Surface stored in the player's lvnew field, then passes it
        // with lvdo to the native window call at zero rotation. The native call's outcome is not
        // checked, and the returned code is always LV_PLAYER_SUCCESS.
        getPlayer().lvnew = new Surface(surfaceTexture);
        LVVodPlayer.native_set_window(getPlayer().lvdo, getPlayer().lvnew, LVVideoRotationMode.LV_VIDEO_ROTATE_0_CLOCKWISE.getValue());
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    @Override
    public LVPlayerCode release() {
        ALog.d("LVVodPlayer", "onSurfaceTextureDestroyed");
        // Stops playback and unsets the native window through lvdo before release is called on the
        // same instance. Clearing the field afterwards makes any later call throw until
        // startPlayback builds a new player.
        getPlayer().stop();
        LVVodPlayer.native_unset_window(getPlayer().lvdo);
        LVPlayerCode code = getPlayer().release();
        player = null;
        return code;
    }

    @Override
    public LVPlayerCode start() {
        return getPlayer().start();
    }

    @Override
    public LVPlayerCode pause() {
        return getPlayer().pause();
    }

    @Override
    public LVPlayerCode resume() {
        return getPlayer().resume();
    }

    @Override
    public LVPlayerCode seekTo(long position) {
        return getPlayer().seekTo(position);
    }

    @Override
    public LVPlayerCode stop() {
        return getPlayer().stop();
    }

    @SuppressWarnings("DataFlowIssue")
    @Override
    public void startPlayback(Context context, Activity activity, IotBridge bridge, SurfaceTexture texture, PluginCalls.PlaybackConfig config) {
        // Only type 1 (TF card) and type 2 (cloud) are accepted. A null or any other value throws
        // before a player is created, so the backend stays uninitialised.
        final Long playbackType = config.getPlaybackType();
        // only support tf card and cloud
        if (playbackType == null || playbackType != 1 && playbackType != 2) {
            throw new IllegalArgumentException("只有TF卡回放和云端回放可以进到此处");
        }

        // The surface is bound right after construction, before the data source and the decoder
        // and scaling options are set.
        player = new LVVodPlayer(context);
        source = config.getSource();
        bindSurface(texture);

        Long startPosition = config.getStartPosition();
        // A missing start position means 0. For example, null gives 0 and 5000 stays 5000.
        final long position = startPosition == null ? 0L : (long) startPosition;
        if (playbackType == 1) {
            // tf card playback
            String fileName = config.getFileName();
            // Pair<int64, int64>
            List<Long> startEndTimestampMs = config.getTimeRange();

            // A non-empty file name selects file-based TF card playback. Otherwise the time range
            // list is used, and it must hold at least two entries.
            if (!TextUtils.isEmpty(fileName)) {
                getPlayer().setDataSourceByLocalRecordFileName(source, fileName, position);
            } else {
                // Each timestamp goes through its decimal string into an int, so a value beyond
                // the int range throws NumberFormatException. For example, 1600000000 passes and
                // 3000000000 fails.
                int startIn = Integer.parseInt(String.valueOf(startEndTimestampMs.get(0)));
                int endIn = Integer.parseInt(String.valueOf(startEndTimestampMs.get(1)));
                getPlayer().setDataSourceByLocalRecordTime(source, startIn, endIn, position, 99);
            }
        } else {
            // cloud playback
            String fileName = config.getFileName();
            // Cloud playback uses only the file name and position, and ignores the time range.
            getPlayer().setDataSourceByCloudRecordFileName(source, fileName, position);
        }

        // Decoder strategy and scaling mode arrive as Long codes and are converted with parseInt,
        // so a null in either fails on unboxing. Stopped playback keeps the last frame on screen.
        getPlayer().setDecoderStrategy(LVDecoderStrategy.parseInt(config.getDecoderStrategy().intValue()));
        getPlayer().setVideoScalingMode(LVVideoScalingMode.parseInt(config.getScalingMode().intValue()));
        getPlayer().setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);

        // forward player events to the property sink on the UI thread
        getPlayer().setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onPlayerStateChange(LVPlayerState state) {
                // Each forwarded callback moves to the UI thread with runOnUiThread before calling
                // the property sink. It passes source, widens ints to long, and uses the no-op
                // callback, so the sink's reply is ignored.
                activity.runOnUiThread(() -> {
                    Log.d(TAG, "play state= " + state.name());
                    bridge.getPropertySink().onPlayerStateChange(source, (long) state.getValue(), PlayerWrapper.noOpCallback);
                });
            }

            @Override
            public void onRenderedFirstFrame(int elapsedMs) {
                activity.runOnUiThread(() -> bridge.getPropertySink().onRenderedFirstFrame(source, (long) elapsedMs, PlayerWrapper.noOpCallback));
            }

            @Override
            public void onSeiInfoUpdate(final byte[] data, final int offset, final long pts) {
                activity.runOnUiThread(() -> bridge.getPropertySink().onSeiInfoUpdate(source, data, (long) offset, pts, PlayerWrapper.noOpCallback));
            }

            @Override
            public void onStandardSeiInfoUpdate(final byte[] data, final int offset, final long pts) {
                // Standard SEI data goes to the same sink method as the other SEI callback, so the
                // receiver gets both through one path.
                activity.runOnUiThread(() -> bridge.getPropertySink().onSeiInfoUpdate(source, data, (long) offset, pts, PlayerWrapper.noOpCallback));
            }

            // Video size changes and empty jitter buffer events are not forwarded.
            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onError(LVPlayerError lvPlayerError) {
                activity.runOnUiThread(() ->
                        bridge.getPropertySink().onError(source, (long) lvPlayerError.getCode(), (long) lvPlayerError.getSubCode(), PlayerWrapper.noOpCallback));
            }
        });
        // playback completion listener
        getPlayer().setVodCompletionListener(new ILVVodPlayerCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion is forwarded the same way, keyed by source.
                activity.runOnUiThread(() -> bridge.getPropertySink().onCompletion(source, PlayerWrapper.noOpCallback));
            }
        });
    }

    @Override
    public LVPlayerCode setSpeed(float speed) {
        return getPlayer().setPlaybackSpeed(speed);
    }

    @Override
    public LVPlayerState getPlayerState() {
        return getPlayer().getPlayerState();
    }

    @Override
    public int[] getVideoSize() {
        // Index 0 holds the width and index 1 the height.
        int width = getPlayer().getVideoWidth();
        int height = getPlayer().getVideoHeight();
        return new int[]{width, height};
    }

    @Override
    public long getPosition() {
        return getPlayer().getCurrentPositionMs();
    }

    @Override
    public long getDuration() {
        return getPlayer().getDurationMs();
    }

    @Override
    public long getRecordingDuration() {
        return getPlayer().getCurrentRecordingContentDurationInMs();
    }

    @Override
    public int startRecording(String path) {

        // Recording starts only in STATE_READY. Otherwise the UNSUPPORTED code's value is returned
        // without touching the player.
        if (getPlayer().getPlayerState() == LVPlayerState.STATE_READY) {
            LVPlayerCode lvPlayerCode = getPlayer().startRecordingContent(path);
            return lvPlayerCode.getValue();
        } else {
            return LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED.getValue();
        }
    }

    @Override
    public long stopRecording(String path) {
        if (getPlayer().getPlayerState() == LVPlayerState.STATE_READY) {
            // The duration is read before stopping, so the returned value is the length of the
            // recording being closed. A return of -1 means the player was not ready and nothing
            // was stopped.
            long currentRecordingContentDurationInMs = getPlayer().getCurrentRecordingContentDurationInMs();
            getPlayer().stopRecordingContent();
            return currentRecordingContentDurationInMs;
        } else {
            return -1L;
        }
    }

    @Override
    public int snapshotToFile(String path) {
        LVPlayerCode result;
        // Snapshots use the same READY check as recording and return the code's int value either
        // way.
        if (getPlayer().getPlayerState() == LVPlayerState.STATE_READY) {
            result = getPlayer().snapShotToFile(path);
        } else {
            result = LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED;
        }
        return result.getValue();
    }
}
