// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
// A renderer that plays nothing: it takes a data source, reports buffering, ready and the first
// frame on the main looper, gives a blank frame for snapshots and writes a file when recording.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

abstract class LVBasePlayer {
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;

    public long lvdo;
    final Handler handler = new Handler(Looper.getMainLooper());
    ILVPlayerListener listener;
    LVPlayerState state = LVPlayerState.STATE_IDLE;
    boolean hasSource;
    private boolean mute;
    private boolean audioFocus;
    private String recordingPath;
    private long recordingStart;

    LVBasePlayer(Context context) {
    }

    public static void native_set_window(long handle, Surface surface, int rotation) {
    }

    public static void native_unset_window(long handle) {
    }

    public void setPlayerListener(ILVPlayerListener listener) {
        this.listener = listener;
    }

    public void setTextureView(TextureView textureView) {
    }

    public void setDecoderStrategy(LVDecoderStrategy strategy) {
    }

    public void setVideoScalingMode(LVVideoScalingMode mode) {
    }

    public void setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode mode) {
    }

    public void setReconnectCount(int count) {
    }

    public void setBufferedFrameCount(int count) {
    }

    public LVPlayerState getPlayerState() {
        return state;
    }

    void setState(LVPlayerState newState) {
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onPlayerStateChange(newState);
    }

    /** Buffering now, then ready with the first frame on the next turn of the main looper. */
    public LVPlayerCode start() {
        if (!hasSource) {
            return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        }
        setState(LVPlayerState.STATE_BUFFERING);
        handler.post(() -> {
            if (state != LVPlayerState.STATE_BUFFERING) return;
            onReady();
            setState(LVPlayerState.STATE_READY);
            if (listener != null) {
                listener.onVideoSizeChanged(WIDTH, HEIGHT);
                listener.onRenderedFirstFrame(0);
            }
        });
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    void onReady() {
    }

    public LVPlayerCode stop() {
        handler.removeCallbacksAndMessages(null);
        stopRecordingContent();
        setState(LVPlayerState.STATE_IDLE);
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /** Stops and forgets the data source. */
    public void reset() {
        stop();
        hasSource = false;
    }

    public LVPlayerCode release() {
        handler.removeCallbacksAndMessages(null);
        stopRecordingContent();
        state = LVPlayerState.STATE_IDLE;
        hasSource = false;
        listener = null;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public void mute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void audioFocus() {
        audioFocus = true;
    }

    public boolean isAudioFocus() {
        return audioFocus;
    }

    public int getVideoWidth() {
        return state == LVPlayerState.STATE_READY ? WIDTH : 0;
    }

    public int getVideoHeight() {
        return state == LVPlayerState.STATE_READY ? HEIGHT : 0;
    }

    public String getStatisticsInfo() {
        return state == LVPlayerState.STATE_READY ? "{\"width\":" + WIDTH + ",\"height\":" + HEIGHT + "}" : null;
    }

    public LVPlayInfo getCurrentPlayInfo() {
        if (state != LVPlayerState.STATE_READY) return null;
        LVPlayInfo info = new LVPlayInfo();
        info.bitRate = 0;
        info.fps = 15;
        return info;
    }

    public LVStreamConnectType getStreamConnectType() {
        return LVStreamConnectType.LV_STREAM_CONNECT_TYPE_P2P;
    }

    /** A plain black frame of the stream's size, or null when nothing plays. */
    public Bitmap snapShot() {
        if (state != LVPlayerState.STATE_READY) return null;
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    public LVPlayerCode snapShotToFile(String path) {
        Bitmap bitmap = snapShot();
        if (bitmap == null) return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return LVPlayerCode.LV_PLAYER_SUCCESS;
        } catch (IOException e) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_PARAM;
        }
    }

    /** Creates the file at once; it holds no video. */
    public LVPlayerCode startRecordingContent(String path) {
        if (state != LVPlayerState.STATE_READY) return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        } catch (IOException e) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_PARAM;
        }
        recordingPath = path;
        recordingStart = System.currentTimeMillis();
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public LVPlayerCode stopRecordingContent() {
        if (recordingPath == null) return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        recordingPath = null;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public long getCurrentRecordingContentDurationInMs() {
        return recordingPath == null ? 0 : System.currentTimeMillis() - recordingStart;
    }
}
