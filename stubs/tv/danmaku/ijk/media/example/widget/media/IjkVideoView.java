// Stand-in for ijkplayer (tv.danmaku.ijk.media), which no registry serves.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view that plays nothing: a set URI is "prepared" on the main looper, start reports
 * rendering start, and its clock runs from the seek position while playing.
 */
public class IjkVideoView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer mediaPlayer = new IjkMediaPlayer();
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private boolean renderedFirst;
    private long basePosition;
    private long baseUptime;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        prepared = false;
        renderedFirst = false;
        basePosition = 0;
        handler.post(() -> {
            if (this.uri == null) return;
            if (this.uri.getScheme() == null) {
                if (errorListener != null) errorListener.onError(mediaPlayer, 1, -1004);
                return;
            }
            prepared = true;
            if (preparedListener != null) preparedListener.onPrepared(mediaPlayer);
        });
    }

    public void start() {
        if (!prepared || playing) return;
        playing = true;
        baseUptime = SystemClock.uptimeMillis();
        if (!renderedFirst) {
            renderedFirst = true;
            handler.post(() -> {
                if (infoListener != null) infoListener.onInfo(mediaPlayer, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    public void pause() {
        if (!playing) return;
        basePosition = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? basePosition + SystemClock.uptimeMillis() - baseUptime : basePosition;
    }

    /** Seek. */
    public void seekTo(long positionMs) {
        basePosition = Math.max(0, positionMs);
        baseUptime = SystemClock.uptimeMillis();
    }

    /** Mute; reports whether it took effect (only with a stream open). */
    public boolean setMute(boolean mute) {
        return prepared;
    }

    /** Stop playback. */
    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
        uri = null;
    }

    /** Release the player. */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }
}
