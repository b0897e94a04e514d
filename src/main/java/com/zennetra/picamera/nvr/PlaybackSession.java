package com.zennetra.picamera.nvr;

import android.os.SystemClock;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.SpeakerHelper;

/**
 * The two-way audio of one NVR tile: push-to-talk (talk) and the full-duplex phone call (dial /
 * hang up) on the tile's live stream. It is the camera intercom (SpeakerHelper) bound to the
 * tile's player, telling each of the tile's listeners, under the names each uses, when a session
 * starts, is ready, fails or stops, and the microphone level.
 */
public class PlaybackSession extends SpeakerHelper {

    private SessionListener sessionListener;
    private StateListener stateListener;
    private SoundLevelListener soundLevelListener;
    private SessionStateCallback sessionStateCallback;
    private SpeakerCallback speakerCallback;
    private VolumeCallback volumeCallback;
    private boolean enabled = true;
    /** When the running session became ready (elapsed realtime), 0 while none runs. */
    private long readyAt;

    private final SpeakerCallback fanOut = new SpeakerCallback() {
        @Override
        public void onStart(int state) {
            if (speakerCallback != null) {
                speakerCallback.onStart(state);
            }
            if (sessionListener != null) {
                sessionListener.onStart(state);
            }
            if (stateListener != null) {
                stateListener.onStart(state);
            }
            if (sessionStateCallback != null) {
                sessionStateCallback.onStart(state);
            }
        }

        @Override
        public void onReady(int state) {
            readyAt = SystemClock.elapsedRealtime();
            if (speakerCallback != null) {
                speakerCallback.onReady(state);
            }
            if (sessionListener != null) {
                sessionListener.onStarted(state);
            }
            if (stateListener != null) {
                stateListener.onPrepared(state);
            }
            if (sessionStateCallback != null) {
                sessionStateCallback.onSessionStarted(state);
            }
        }

        @Override
        public void notifyError(int state, int msg, int error) {
            readyAt = 0;
            if (speakerCallback != null) {
                speakerCallback.notifyError(state, msg, error);
            }
            if (sessionListener != null) {
                sessionListener.onError(state, msg, error);
            }
            if (stateListener != null) {
                stateListener.onError(state, msg, error);
            }
            if (sessionStateCallback != null) {
                sessionStateCallback.onSessionError(state, msg, error);
            }
        }

        @Override
        public void onStop(int state) {
            readyAt = 0;
            if (speakerCallback != null) {
                speakerCallback.onStop(state);
            }
            if (sessionListener != null) {
                sessionListener.onStopped(state);
            }
            if (stateListener != null) {
                stateListener.onStop(state);
            }
            if (sessionStateCallback != null) {
                sessionStateCallback.onSessionEnded(state);
            }
        }
    };

    public PlaybackSession(CameraInfo cameraInfo) {
        super(cameraInfo);
        super.setSpeakerCallback(fanOut);
        super.setVolumeCallback(new VolumeCallback() {
            @Override
            public void onVolumeChanged(double volume) {
                if (volumeCallback != null) {
                    volumeCallback.onVolumeChanged(volume);
                }
                if (soundLevelListener != null) {
                    soundLevelListener.onSoundLevel(volume);
                }
            }
        });
    }

    /** Sessions use the audio of this player's stream. */
    public void bindPlayer(CameraLivePlayerHelper player) {
        init(player);
    }

    @Override
    public void setSpeakerCallback(SpeakerCallback callback) {
        speakerCallback = callback;
    }

    @Override
    public void setVolumeCallback(VolumeCallback callback) {
        volumeCallback = callback;
    }

    public void registerListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setSoundLevelListener(SoundLevelListener listener) {
        soundLevelListener = listener;
    }

    public void setSessionStateCallback(SessionStateCallback callback) {
        sessionStateCallback = callback;
    }

    public void dial() {
        resetTalkTime();
        startPhoneCall();
    }

    public void hangUp() {
        stopPhoneCall();
    }

    public void startTalk() {
        startSpeaking();
    }

    public void stopTalk() {
        stopSpeaking();
    }

    /** A talk or a call runs (the callers hang up or refuse a second session on it). */
    public boolean isSpeaking() {
        return isActive();
    }

    public boolean isPrepared() {
        return isSpeakPrepared();
    }

    public boolean isReady() {
        return isSpeakPrepared();
    }

    public boolean isPlaying() {
        return isActive();
    }

    public boolean isVisible() {
        return isActive();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Seconds of the running call or talk, by the clock: the portrait panel and the tile each tick
     * a timer while a call shows, and both read the same time.
     */
    public long getDuration() {
        return readyAt == 0 ? 0 : (SystemClock.elapsedRealtime() - readyAt) / 1000;
    }

    /** Called once a second while a call is shown; the time is the clock's (getDuration). */
    public void updateDuration() {
    }

    /**
     * The microphone permission was refused (result is the refusal code): the session that asked
     * for it ends with an error.
     */
    public void onPermissionResult(int result) {
        fanOut.notifyError(getState(), 0, result);
        stop();
    }

    public void onPermissionDenied(int result) {
        onPermissionResult(result);
    }

    public void handlePermissionError(int result) {
        onPermissionResult(result);
    }

    /** Told about the call and talk sessions of the portrait panel. */
    public interface SessionListener {
        void onStart(int type);

        void onStarted(int type);

        void onStopped(int type);

        void onError(int type, int what, int extra);
    }

    /** Told about the sessions of a tile (direction: talk or call). */
    public interface StateListener {
        void onStart(int direction);

        void onPrepared(int direction);

        void onStop(int direction);

        void onError(int direction, int errCode, int errMessage);
    }

    /** The microphone level while a session runs. */
    public interface SoundLevelListener {
        void onSoundLevel(double soundLevel);
    }

    /** Told about the sessions of the four-window view. */
    public interface SessionStateCallback {
        void onStart(int sessionType);

        void onSessionStarted(int sessionType);

        void onSessionEnded(int sessionType);

        void onSessionError(int sessionType, int what, int errorMessage);
    }
}
