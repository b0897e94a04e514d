// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.Surface;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

/**
 * Recorded video (SD card by time span, cloud by file name): plays nothing, but its clock runs at
 * the set speed from the seek position, and it reports completion when the span has been played.
 */
public class LVVodPlayer extends LVBasePlayer {
    /** Length of a cloud file, which the stand-in cannot read from the file. */
    static final long CLOUD_FILE_MS = 60_000L;

    public Surface lvnew;
    private ILVVodPlayerCompletionListener completionListener;
    private long durationMs;
    private long basePositionMs;
    private long baseUptime;
    private float speed = 1f;
    private boolean paused;
    private final Runnable completion = () -> {
        setState(LVPlayerState.STATE_ENDED);
        if (completionListener != null) completionListener.onCompletion();
    };

    public LVVodPlayer(Context context) {
        super(context);
    }

    public void setVodCompletionListener(ILVVodPlayerCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setDataSourceByLocalRecordTime(String iotId, int beginTimeInS, int endTimeInS, long seekToPositionInMs, int type) {
        setSource(iotId != null, (endTimeInS - (long) beginTimeInS) * 1000L, seekToPositionInMs);
    }

    public void setDataSourceByCloudRecordFileName(String iotId, String fileName, long seekToPositionInMs) {
        setSource(iotId != null && fileName != null, CLOUD_FILE_MS, seekToPositionInMs);
    }

    public void setDataSourceByLocalRecordFileName(String iotId, String fileName, long seekToPositionInMs) {
        setSource(iotId != null && fileName != null, CLOUD_FILE_MS, seekToPositionInMs);
    }

    private void setSource(boolean valid, long durationMs, long seekMs) {
        hasSource = valid;
        this.durationMs = Math.max(0, durationMs);
        this.basePositionMs = Math.max(0, Math.min(seekMs, this.durationMs));
        this.paused = false;
    }

    @Override
    void onReady() {
        baseUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (!paused) {
            handler.postDelayed(completion, (long) ((durationMs - basePositionMs) / speed));
        }
    }

    public long getDurationMs() {
        return state == LVPlayerState.STATE_READY ? durationMs : -1;
    }

    /** -1 outside the ready state. */
    public long getCurrentPositionMs() {
        if (state != LVPlayerState.STATE_READY) return -1;
        if (paused) return basePositionMs;
        long pos = basePositionMs + (long) ((SystemClock.uptimeMillis() - baseUptime) * speed);
        return Math.min(pos, durationMs);
    }

    public LVPlayerCode seekTo(long positionMs) {
        if (state != LVPlayerState.STATE_READY) return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        if (positionMs < 0 || positionMs > durationMs) return LVPlayerCode.LV_PLAYER_ERROR_INVALID_PARAM;
        basePositionMs = positionMs;
        baseUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public LVPlayerCode pause() {
        if (state != LVPlayerState.STATE_READY) return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        basePositionMs = getCurrentPositionMs();
        paused = true;
        handler.removeCallbacks(completion);
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public LVPlayerCode resume() {
        if (state != LVPlayerState.STATE_READY) return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        paused = false;
        baseUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public LVPlayerCode setPlaybackSpeed(float speed) {
        if (state != LVPlayerState.STATE_READY || speed <= 0) return LVPlayerCode.LV_PLAYER_ERROR_ILLEGAL_STATE;
        basePositionMs = getCurrentPositionMs();
        baseUptime = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }
}
