/*
 * Plays a camera stream in an IjkVideoView and relays the player's events to listeners that the
 * caller sets. The constructor takes the RTSP url of the device's first profile and loads the
 * native player libraries. openStream attaches the internal media listeners to the view, resolves
 * the final url through the device and hands it to the view. Preparation marks the helper prepared
 * and can start playback, info code 3 marks the first frame as rendered, and errors clear the
 * prepared flag and pass through PlayerErrorHelper. That helper calls back into
 * internalCameraListener, which clears the first-frame flag and forwards to cameraListener;
 * stopPlayback detaches the listeners, so events flow again only after another openStream.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.StreamResolution;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.onvif.bean.OnvifDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Wraps an IjkVideoView for playing ONVIF device streams.
 */
public class IjkPlayerHelper {
    private static final String LOG_TAG = "IjkPlayerHelper";
    /// Invalid duration.
    public static final long INVALID_DURATION = -1;

    private OnvifDevice device;
    private String url;
    /**
     * Stays null until selectResolution finds a matching id; changeResolution reads its id, so a
     * resolution must have been selected before that call.
     */
    private Resolution resolution = null;
    /**
     * Starts empty and nothing in this class adds to it; getResolutions returns this same list,
     * and selectResolution searches it.
     */
    private List<Resolution> resolutions = new ArrayList<>();
    /// Current camera channel index
    private int channelIndex = 0;
    /**
     * Set by renderedListener and cleared by internalCameraListener on any error or retry, so it
     * is true only between a rendering-start event and the next failure.
     */
    private boolean firstFrameRendered = false;
    /**
     * Set in onPrepared and cleared in errorListener; no other code changes it.
     */
    private boolean prepared = false;
    private boolean recording = false;
    private long recordingDuration = 0;
    private File recordFile = null;   // recording file saved path
    private IjkVideoView videoView;
    private PlayerErrorHelper errorHelper = new PlayerErrorHelper(LOG_TAG);
    private boolean muted = false;
    private boolean autoStart = true;

    /**
     * The url is resolved from the device before the libraries load, and a library load failure is
     * only logged, so construction never throws from that step.
     */
    public IjkPlayerHelper(Context context, IjkVideoView ijkVideoView, OnvifDevice device) {
        this.videoView = ijkVideoView;
        this.device = device;
        loadPlayUrl();

        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            IjkMediaPlayer.native_setLogLevel(6);
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "loadLibraries error:"+e);
        }

        // Errors the helper reports come back through internalCameraListener before any caller-set
        // cameraListener sees them.
        errorHelper.setCameraListener(internalCameraListener);
    }

    /**
     * Rename recording file name with its duration.
     * @param duration Recording duration.
     * @return Renamed recording file.
     */
    private File renameRecording(long duration) {
        // Drops the old extension and adds the duration, so "/x/rec.mp4" with a duration of 5000
        // becomes "/x/rec_5000.mp4"; the result always ends in ".mp4", recordFile must already be
        // set, and a failed move returns null after printing the stack trace.
        String fullName = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" + duration + ".mp4";
        try {
            File renamedFile = new File(fullName);
            FileUtils.moveFile(recordFile, renamedFile);
            return renamedFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void resetRecording() {
        // Returns all three recording fields to their initial values together, so isRecording,
        // getRecordFile and the stored duration stay consistent.
        setRecording(false);
        recordFile = null;
        recordingDuration = 0;
    }

    /**
     * set prepare status
     */
    private void setPrepared(boolean ready) {
        prepared = ready;
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
    }

    private void setFirstFrameRendered(boolean rendered) {
        firstFrameRendered = rendered;
    }

    private void loadPlayUrl() {
        // Use the RTSP url of the first profile
        if (device != null && device.getProfileList() != null && !device.getProfileList().isEmpty()) {
            // The map is keyed by profile name, so url is null when the first profile's name has
            // no entry; with no profiles the url keeps whatever it held before.
            url = device.getRtspMap().get(device.getProfileList().get(0).getName());
        }
    }

    public boolean hasVideoView() {
        return (videoView != null);
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }

    public void pause() {
        videoView.pause();
    }

    public void release() {
        videoView.release(true);
        // Ends the native profiling that the constructor began, after the view has released its
        // player.
        IjkMediaPlayer.native_profileEnd();
    }

    public void restart() {
        Logger.info(LOG_TAG, "##restart");
        // Clears the error history first, so retry counts after a restart start from zero.
        errorHelper.reset();
        openStream();
    }

    public void start() {
        videoView.start();
    }

    public void seekTo(long duration) {
        // Playback is started before the seek, so a paused player resumes at the new position.
        if (!isPlaying()) {
            videoView.start();
        }
        videoView.seekTo(duration);
    }

    public void setAutoStart(boolean auto) {
        autoStart = auto;
    }

    public void setMuted(boolean mute) {
        // muted only changes when the view reports success, so isMuted reflects the last mute
        // state the view accepted.
        boolean success = videoView.setMute(mute);
        Logger.info(LOG_TAG, "set mute:"+mute+"success:"+success);
        if (success) {
            muted = mute;
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        // Stored callbacks are not attached to the view; the internal listeners forward to them
        // and skip them while they are null.
        completionCallback = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        playerStateListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        renderedFirstFrameListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public void setCameraListener(PlayerCallback listener) {
        cameraListener = listener;
    }

    public void selectResolution(final int resolutionId) {
        // Linear search that keeps the first match; an unknown id leaves the current resolution
        // unchanged and only logs a warning.
        for (Resolution value : resolutions) {
            if (value.getId() == resolutionId) {
                resolution = value;
                return;
            }
        }
        Log.w(LOG_TAG, "setResolution failed. not match resolution id: " + resolutionId);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public Bitmap snapshot() {
        return null;
    }

    public boolean openStream() {
        // Listeners are attached on every open because stopPlayback sets them all to null.
        videoView.setOnPreparedListener(mediaPreparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnCompletionListener(completionListener);
        // This replaces the listener set just above with a wrapper, so completion reaches
        // completionListener through the wrapper.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                completionListener.onCompletion(player);
            }
        });
        String finalUrl;
        if (device != null) {
            // The device turns the stored url into the one actually played; without a device the
            // stored url is used as is.
            finalUrl = device.getPlayUrl(url);
        } else {
            finalUrl = url;
        }
        Logger.info(LOG_TAG, "finalUrl:"+finalUrl);
        // An empty url and the literal text "null" both count as missing: the view is left
        // untouched, cameraListener gets a code of -1 and the method returns false.
        if (TextUtils.isEmpty(finalUrl) || TextUtils.equals(finalUrl,"null")) {
            if (cameraListener != null) {
                cameraListener.onPlayerError(new PlayerException(-1, "url is empty"));
            }
            return false;
        }
        // Urls starting with "rtsp" are passed as a parsed Uri; anything else is passed as a path.
        if (finalUrl.startsWith("rtsp")) {
            videoView.setVideoURI(Uri.parse(finalUrl));
        } else {
            videoView.setVideoPath(finalUrl);
        }
        // True only means the source was handed to the view; preparation and errors arrive later
        // through the listeners.
        return true;
    }

    /**
     * Check whether this player can play the requested video.
     *
     * @param context The context.
     * @return always false.
     */
    public boolean isAvailable(Context context) {
        return false;
    }

    public void stopPlayback() {
        Logger.info(LOG_TAG, "stop()");
        videoView.stopPlayback();
        // Detaching after the stop means late callbacks from the stopped player no longer reach
        // this helper.
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnCompletionListener(null);
    }

    /**
     * Recording files are not supported.
     * @return always null.
     */
    public File createRecordFile() {
        return null;
    }

    @Deprecated
    public void resetLegacy() {
    }

    public void changeResolution(Resolution afterChange) {
        // Selecting the current resolution again is a no-op, so the stream is not reopened.
        if (afterChange.getId() == resolution.getId()) {
            return;
        }

        // Selection runs before the stop and reopen, so getResolution already returns the new
        // value while the stream switches.
        selectResolution(afterChange.getId());
        errorHelper.reset();
        stopPlayback();

        // The new resolution must be a StreamResolution; its url replaces the stored one and is
        // the one that openStream then resolves.
        StreamResolution streamResolution = (StreamResolution) afterChange;
        url = streamResolution.getUrl();
        openStream();
        Logger.info(LOG_TAG, "url:"+streamResolution.getUrl());
    }

    public int getPosition() {
        return -1;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public List<Resolution> getResolutions() {
        return resolutions;
    }

    public int getResolutionIndex() {
        return resolutions.indexOf(resolution);
    }

    public long getRecordingDuration() {
        return 0;
    }

    /**
     * Must be called after start local recording.
     * @return String time text like xx:xx:xx.
     */
    public String getRecordingDurationText() {
        long duration = 0;
        // Returns an empty string when not recording or when the duration is -1, so callers can
        // show nothing instead of a time.
        if (!isRecording()) {
            Log.w(LOG_TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return "";
        }
        duration = getRecordingDuration();
        if (-1 == duration) {
            Log.w(LOG_TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: " + duration
                    + ". Please start phone record.");
            return "";
        }
        String timeText = "";
        long timeLeft = duration;
        // Splits milliseconds into hours, minutes and seconds: 3,723,000 ms gives 1 hour, leaving
        // 123,000 ms for 2 minutes and 3,000 ms for 3 seconds, formatted as "01:02:03"; hours do
        // not wrap at 24.
        long hours = timeLeft / (1000 * 60 * 60);
        timeLeft = timeLeft % (1000 * 60 * 60);
        long minutes = timeLeft / (1000 * 60);
        timeLeft = timeLeft % (1000 * 60);
        long seconds = timeLeft / 1000;
        timeText = String.format("%02d:%02d:%02d", hours, minutes , seconds);

        return timeText;
    }

    public File getRecordFile() {
        return recordFile;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public boolean isSeekable() {
        return false;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPlaying() {
        // Without a view this reports false, so seekTo's check does not throw there.
        if (videoView != null) {
            return videoView.isPlaying();
        }
        Logger.info(LOG_TAG, "isPlaying:"+false);
        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isRecording() {
        return recording;
    }

    // OnInfoListener
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            String info = null;
            Logger.info(LOG_TAG, "onInfo what:"+what+", extra:"+extra);
            // Only code 3, labelled as the start of video rendering, drives state; every other
            // listed code just chooses a debug label, and unlisted codes are only logged by the
            // line above.
            switch (what) {
                case 3:
                    renderedListener.onRenderedFirstFrame();
                    info = "MEDIA_INFO_VIDEO_RENDERING_START:";
                    break;
                case 700:
                    info = "MEDIA_INFO_VIDEO_TRACK_LAGGING:";
                    break;
                case 701:
                    info = "MEDIA_INFO_BUFFERING_START:";
                    break;
                case 702:
                    info = "MEDIA_INFO_BUFFERING_END:";
                    break;
                case 10001:
                    info = "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra;
                    break;
                case 703:
                    info = "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra;
                    break;
                case 801:
                    info = "MEDIA_INFO_NOT_SEEKABLE:";
                    break;
                case 800:
                    info = "MEDIA_INFO_BAD_INTERLEAVING:";
                    break;
                case 10002:
                    info = "MEDIA_INFO_AUDIO_RENDERING_START:";
                    break;
                case 802:
                    info = "MEDIA_INFO_METADATA_UPDATE:";
                    break;
                case 901:
                    info = "MEDIA_INFO_UNSUPPORTED_SUBTITLE:";
                    break;
                case 902:
                    info = "MEDIA_INFO_SUBTITLE_TIMED_OUT:";
                    break;
                default:
                    break;
            }

            if (info != null) {
                Log.d(LOG_TAG, info);
            }

            return false;
        }
    };

    // OnCompletionListener
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.debug(LOG_TAG, "onCompletion");
            // With no callback set, completion is only logged.
            if (completionCallback != null) {
                completionCallback.onCompletion();
            }
        }
    };
    private OnCompletionListener completionCallback = null;

    // OnPreparedListener
    private OnPreparedListener preparedListener = null;
    private IMediaPlayer.OnPreparedListener mediaPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Logger.info(LOG_TAG, "onPrepared");
            // The flag is set before auto-start and before the caller's listener runs, so that
            // listener already sees isPrepared as true.
            setPrepared(true);
            // With autoStart false the view stays prepared but not playing until start is called.
            if (autoStart) {
                videoView.start();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    };

    // OnRenderedFirstFrameListener
    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    private OnRenderedFirstFrameListener renderedListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.info(LOG_TAG, "onRenderedFirstFrame");
            // The flag is set before forwarding, so a caller's listener sees isFirstFrameRendered
            // as true.
            setFirstFrameRendered(true);
            if (null != renderedFirstFrameListener) {
                renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    // player state listener
    private OnPlayerStateChangedListener playerStateListener = null;
    private OnPlayerStateChangedListener defaultStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {

        }
    };

    /**
     * error listener.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logger.error(LOG_TAG, "onError code: " + what + ", extra: " + extra);
            // Errors go straight to reportError, which tells cameraListener through
            // internalCameraListener and clears the helper's error history.
            setPrepared(false);
            errorHelper.reportError(new PlayerException(what, extra, "onError"));
            return true;
        }
    };

    /**
     * video size changed listener.
     */
    private OnVideoSizeChangedListener videoSizeListener = null;

    private OnVideoSizeChangedListener internalSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }
    };

    private PlayerCallback cameraListener = null;
    /**
     * Handle player error callbacks.
     */
    private PlayerCallback internalCameraListener = new PlayerCallback() {
        @Override
        public void onPlayerError(PlayerException error) {
            // Both error paths clear the first-frame flag, so after a failure isFirstFrameRendered
            // stays false until the next rendering-start event.
            setFirstFrameRendered(false);
            if (cameraListener != null) {
                cameraListener.onPlayerError(error);
            }
        }

        @Override
        public void onPlaybackStopped() {
            if (cameraListener != null) {
                cameraListener.onPlaybackStopped();
            }
        }

        @Override
        public void onPlayerErrorRetry(PlayerException error, long timeout) {
            setFirstFrameRendered(false);
            if (cameraListener != null) {
                cameraListener.onPlayerErrorRetry(error, timeout);
            }
        }
    };
}
