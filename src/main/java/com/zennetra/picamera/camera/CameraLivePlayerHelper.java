/*
 * Plays a camera's live major stream through one LVLivePlayer and adds local recording, temporary
 * mute overrides and an optional play-time limit on top of it. The constructors build the player
 * through initPlayer; start or restart then set the data source and listener and start it, and
 * stop or release detach the listener and shut it down. Player events go from playerListener into
 * the first-frame flag, the registered listeners and the PlayerErrorHandler, whose results come
 * back through internalCallback to the caller's PlayerCallback. Recording fields are set by
 * startRecord, read by stopRecord and cleared by resetRecordState. Several public methods use
 * player without a null check, so call them only between initPlayer and release.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.feature.FeatureFlags;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.RecordingFileManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class CameraLivePlayerHelper {

    /**
     * Sentinel compared in getRecordingDurationText; when the duration equals it, an empty string
     * is returned instead of a time.
     */
    public static final long NO_DURATION = -1L;
    private static final String LOG_TAG = "AliLivePlayerHelper";
    /**
     * stopRecord keeps a recording only when it is strictly longer than this, so a recording of
     * exactly 1000 ms is deleted.
     */
    private static final int MIN_RECORD_DURATION_MS = 1000;
    private LVLivePlayer player = null;
    private CameraInfo cameraInfo = null;
    private Resolution selectedResolution = null;
    /**
     * getResolutions returns this same list instance, so entries a caller adds to it are the ones
     * selectResolution searches.
     */
    private List<Resolution> resolutions = new ArrayList<>();
    private int sessionId = 0;
    private boolean firstFrameRendered = false;
    /**
     * Set true by startPlayback just before player.start, and set false by onError and stop.
     */
    private boolean started = false;//标记是否已经执行了start操作
    private boolean streamRecording = false;

    /**
     * Highest duration reported by the player during the current recording; getRecordingDuration
     * never lets it go down.
     */
    private long recordingDuration = 0L;
    private File recordFile = null;

    /**
     * True while a temporary mute or unmute is in force; savedMute then holds the player's mute
     * state from before it, so the end methods can restore it.
     */
    private boolean muteOverridden = false;
    private boolean savedMute = false;

    /**
     * Default decoder choice; the constructors that take a strategy replace it before initPlayer
     * reads it.
     */
    private LVDecoderStrategy decoderStrategy = LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST;
    private PlayerErrorHandler errorHelper;


    private CompleteCallback timeLimitListener = null;
    private Disposable timeLimitTask = null;

    /**
     * errorHelper must exist before initPlayer, because initPlayer registers internalCallback on
     * it.
     */
    public CameraLivePlayerHelper() {
        errorHelper = new PlayerErrorHandler(LOG_TAG);
        initPlayer();
    }

    public CameraLivePlayerHelper(CameraInfo cameraInfo) {
        Logger.d(LOG_TAG, "AliLivePlayerHelper create");
        this.cameraInfo = cameraInfo;
        errorHelper = new PlayerErrorHandler(LOG_TAG);
        initPlayer();
    }

    public CameraLivePlayerHelper(CameraInfo cameraInfo, LVDecoderStrategy decoderStrategy) {
        Logger.d(LOG_TAG, "AliLivePlayerHelper create");
        this.cameraInfo = cameraInfo;
        errorHelper = new PlayerErrorHandler(LOG_TAG);
        this.decoderStrategy = decoderStrategy;
        initPlayer();
    }


    /**
     * No cameraInfo is set here, so setCameraInfo is needed before start, since startPlayback
     * reads cameraInfo.getIotId.
     */
    public CameraLivePlayerHelper(LVDecoderStrategy decoderStrategy, int maxRetries) {
        errorHelper = new PlayerErrorHandler(LOG_TAG, maxRetries);
        this.decoderStrategy = decoderStrategy;
        initPlayer();
    }

    /**
     * Strips the extension and appends the duration, so /x/cam.mp4 with 5230 becomes
     * /x/cam_5230.mp4; on an IOException it returns null, which stopRecord then returns too.
     */
    private File renameRecordFile(long streamRecordingDurationToAppend) {
        String newRecordFilePath = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" + streamRecordingDurationToAppend + ".mp4";
        try {
            File newRecordFile = new File(newRecordFilePath);
            FileUtils.moveFile(recordFile, newRecordFile);
            return newRecordFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void resetRecordState() {
        setStreamRecording(false);
        recordFile = null;
        recordingDuration = 0L;
    }

    /**
     * Returns false only when there is no player; otherwise it configures the player and starts
     * it, returning true whatever happens later.
     */
    private boolean startPlayback(boolean isRestart) {
        Logger.i(LOG_TAG, "start() "
                + ",isRestart:" + isRestart
                + (cameraInfo == null ? "" : (", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName() + ", iotId:" + cameraInfo.getIotId())));
        if (player == null) {
            return false;
        }
        // A fresh start clears the error count, while a restart keeps it so the error handler's
        // retry counting carries on across restarts.
        if (!isRestart) {
            errorHelper.resetErrors();
        }
        player.setPlayerListener(playerListener);
        //停止播放后保留最后一帧画面
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setLiveDataSource(cameraInfo.getIotId(), LVStreamType.LV_STREAM_TYPE_MAJOR, 2000);
        player.setReconnectCount(3);
        // Cleared before start so that isFirstFrameRendered turns true only after
        // onRenderedFirstFrame for this start.
        setFirstFrameRendered(false);
        setStarted(true);
        // Replaces any earlier limit timer before playback begins; its boolean result is not used
        // here.
        startPlayTimeLimitTask();
        player.start();
        return true;
    }

    /**
     * The listener is removed before release so no callbacks reach this helper for the released
     * player; afterwards hasPlayer returns false.
     */
    public void release() {
        Logger.i(LOG_TAG, "release()" + (cameraInfo == null ? "" : (", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName())));
        //视需调用，当不再需要播放流，播放器置空时调用
        player.setPlayerListener(null);
        player.release();
        player = null;
    }

    public void restart() {
        Logger.i(LOG_TAG, "##restart");
        // The boolean from startPlayback is dropped, so a missing player goes unreported to the
        // caller.
        startPlayback(true);
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /**
     * Reads the limit in minutes from the device when it is a CommonDeviceCapacity and returns
     * false when it is 0 or less. For example, a limit of 10 fires one tick on the main thread
     * after 10 minutes, and timeLimitListener runs only if the player is still in STATE_READY.
     */
    private boolean startPlayTimeLimitTask() {
        cancelPlayTimeLimitTask();
        Logger.d(LOG_TAG, "startPlayTimeLimitTask:");
        int limitTime = 0;
        if (cameraInfo != null && cameraInfo.getIotDevice() != null && cameraInfo.getIotDevice() instanceof CommonDeviceCapacity) {
            CommonDeviceCapacity deviceCapacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
            limitTime = deviceCapacity.getP2pPlayTimeLimit();
        }
        if (limitTime <= 0) {
            Logger.e(LOG_TAG, "not need limit play time!");
            return false;
        }
        timeLimitTask = Observable.timer(limitTime, TimeUnit.MINUTES).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger.d(LOG_TAG, "startPlayTimeLimitTask play time limit");
                        if (isPlaying() && timeLimitListener != null) {
                            timeLimitListener.onComplete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(LOG_TAG, "startPlayTimeLimitTask error:" + throwable);
                    }
                });
        return true;
    }

    /**
     * Disposing stops a pending limit tick; the field keeps the disposed reference, and later
     * calls skip it through isDisposed.
     */
    private void cancelPlayTimeLimitTask() {
        Logger.d(LOG_TAG, "cancelPlayTimeLimitTask");
        if (timeLimitTask != null && !timeLimitTask.isDisposed()) {
            timeLimitTask.dispose();
        }
    }

    /************************************************************
     * •播放器状态变更回调接口
     *************************************************************/
    private ILVPlayerListener playerListener = new ILVPlayerListener() {

        @Override
        public void onError(LVPlayerError error) {
            Logger.e(LOG_TAG, "onError code: " + error.getCode() + ", subCode: " + error.getSubCode());
            // The error handler decides between a retry and a final error and reports back through
            // internalCallback; started is cleared and the limit timer cancelled either way.
            errorHelper.onError(new PlayerException(error));
            setStarted(false);
            cancelPlayTimeLimitTask();
        }

        @Override
        public void onPlayerStateChange(LVPlayerState state) {
            Logger.i(LOG_TAG, "onPlayerStateChange:" + state);
            // Ignores state events that arrive after release has cleared player.
            if (player == null) {
                return;
            }
            // Idle or ended clears the flag so the next rendered frame counts as a new first
            // frame.
            if (LVPlayerState.STATE_IDLE == state || LVPlayerState.STATE_ENDED == state) {
                setFirstFrameRendered(false);
            }
            if (stateListener != null) {
                // Listeners get the state's numeric value, not the enum.
                stateListener.onPlayerStateChange(state.getValue());
            }
        }

        @Override
        public void onRenderedFirstFrame(int duration) {
            Logger.i(LOG_TAG, "onRenderedFirstFrame");
            setFirstFrameRendered(true);
            if (firstFrameListener != null) {
                firstFrameListener.onRenderedFirstFrame();
            }
            // Statistics are only logged; nothing is stored.
            if (player != null && player.getStatisticsInfo() != null) {
                Logger.i(LOG_TAG, "state: LVPlayerState.STATE_READY, " + "player.getStatisticsInfo(): " + player.getStatisticsInfo());
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger.d(LOG_TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onVideoJitterBufferEmpty() {
            Logger.d(LOG_TAG, "onVideoJitterBufferEmpty");
        }

        @Override
        public void onSeiInfoUpdate(byte[] seiInfo, int seiType, long seiTimeStamp) {
            Logger.d(LOG_TAG, "onSeiInfoUpdate");
        }

        @Override
        public void onStandardSeiInfoUpdate(byte[] data, int length, long timestamp) {

        }
    };


    /**
     * Saves the current mute state, then unmutes through setMute, which also requests audio focus.
     */
    public void unmuteTemporarily() {
        muteOverridden = true;
        savedMute = player.isMute();
        setMute(false);
    }

    /**
     * Restores only while an override is active, so a call without a matching temporary call
     * changes nothing.
     */
    public void endUnmuteTemporarily() {
        if (muteOverridden) {
            setMute(savedMute);
            muteOverridden = false;
        }
    }

    public void muteTemporarily() {
        muteOverridden = true;
        savedMute = player.isMute();
        setMute(true);
    }

    /**
     * Same restore as endUnmuteTemporarily; the flag is cleared either way.
     */
    public void endMuteTemporarily() {
        if (muteOverridden) {
            setMute(savedMute);
        }
        muteOverridden = false;
    }

    /**
     * Reports silent when muted or when the player lacks audio focus; with no player it reports
     * false.
     */
    public boolean isSilent() {
        if (player == null) {
            Log.w(LOG_TAG, "isMute player is null");
            return false;
        } else {
            Logger.d(LOG_TAG, "isMute:" + player.isMute() + ", isAudioFocus:" + player.isAudioFocus());
            return player.isMute() || player.isAudioFocus() == false;
        }
    }

    public void setMute(boolean mute) {
        Logger.i(LOG_TAG, "setMute mute: " + mute);
        if (player == null) {
            Log.w(LOG_TAG, "setMute player is null");
            return;
        }
        player.mute(mute);
        // Unmuting also requests audio focus; muting leaves focus as it is.
        if (!mute) {
            player.audioFocus();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Buffering and playing are separate states: isPlaying is true only in STATE_READY.
     */
    public boolean isBuffering() {
        return player != null && player.getPlayerState() == LVPlayerState.STATE_BUFFERING;
    }

    public boolean isPlaying() {
        return player != null && player.getPlayerState() == LVPlayerState.STATE_READY;
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }

    /**
     * The camera is turning by itself to make a panorama; the screen holds its controls meanwhile.
     */
    public boolean isOnMakingPanorama() {
        return FeatureFlags.isActive();
    }

    /**
     * True only when the player is not in STATE_READY, the error handler holds a pending error and
     * the camera is online; cameraInfo must be non-null once the first two checks pass.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            Logger.i(LOG_TAG, "isPlaying: " + isPlaying());
            return false;
        }
        if (!errorHelper.hasPendingError()) {
            Log.i(LOG_TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + errorHelper.hasPendingError());
            return false;
        }
        if (!cameraInfo.isOnline()) {
            Log.i(LOG_TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isOnline());
            return false;
        }
        return true;
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    private void setStreamRecording(boolean streamRecording) {
        this.streamRecording = streamRecording;
    }

    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener firstFrameListener = null;
    private OnPlayerStateChangedListener stateListener = null;
    private OnVideoSizeChangedListener videoSizeListener = null;

    public void setPlayerStateListener(OnPlayerStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setFirstFrameListener(OnRenderedFirstFrameListener firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    public void setVideoSizeListener(OnVideoSizeChangedListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    public void setTimeLimitListener(CompleteCallback timeLimitListener) {
        this.timeLimitListener = timeLimitListener;
    }

    private PlayerCallback callback = null;
    /**
     * Clears the first-frame flag on both a final error and a retry before forwarding; with no
     * callback set, the events are dropped.
     */
    private PlayerCallback internalCallback = new PlayerCallback() {
        @Override
        public void onPlayerError(PlayerException e) {
            setFirstFrameRendered(false);
            if (callback != null) {
                callback.onPlayerError(e);
            }
        }

        @Override
        public void onPlayerErrorRetry(PlayerException e, long retryDelayMs) {
            setFirstFrameRendered(false);
            if (callback != null) {
                callback.onPlayerErrorRetry(e, retryDelayMs);
            }
        }

        @Override
        public void onPlaybackStopped() {
            if (callback != null) {
                callback.onPlaybackStopped();
            }
        }
    };

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Linear search by id where the first match wins; with no match the previous selection stays
     * and only a warning is logged.
     */
    public void selectResolution(int resolution) {
        for (Resolution r : resolutions) {
            if (r.getId() == resolution) {
                selectedResolution = r;
                return;
            }
        }
        Log.w(LOG_TAG, "setResolution failed. not match resolution id: " + resolution);
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    public void setFirstFrameRendered(boolean firstFrameRendered) {
        this.firstFrameRendered = firstFrameRendered;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public Bitmap snapshot() {
        return player.snapShot();
    }

    public boolean start() {
        return startPlayback(false);
    }

    /**
     * Returns true only when the player reports LV_PLAYER_SUCCESS, and only then are the recording
     * flag and file stored.
     */
    public boolean startRecord(Context context) {
        Logger.i(LOG_TAG, "startRecord()");
        if (isStreamRecording()) {
            Log.e(LOG_TAG, "startRecord() start record failed. conflict state: isStreamRecording: true");
            return false;
        }
        // Clears old recording fields before the state check, so a start refused for state also
        // leaves them cleared.
        resetRecordState();
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            Log.w(LOG_TAG, "startRecord Illegal state. current player state is not LVPlayerState.STATE_READY, playState: " + player.getPlayerState());
            return false;
        }
        // The file is created from the camera's display name, so cameraInfo must be set.
        File file = new RecordingFileManager(context).createVideoFile(getCameraInfo().getDisplayName());
        if (file == null) {
            Log.w(LOG_TAG, "startPhoneRecord create file failed.");
            return false;
        }
        LVPlayerCode ret = player.startRecordingContent(file.getAbsolutePath());
        if (LVPlayerCode.LV_PLAYER_SUCCESS == ret) {
            setStreamRecording(true);
            recordFile = file;
        } else {
            Log.w(LOG_TAG, "startRecord failed. ret: " + ret);
        }
        return LVPlayerCode.LV_PLAYER_SUCCESS == ret;
    }

    /** The storage permission a recording needs was not granted yet (result is PermissionUtils' code): nothing is recorded. */
    public void onPermissionResult(int result) {
        Log.w(LOG_TAG, "startRecord without storage permission, result: " + result);
        resetRecordState();
    }

    /**
     * Detaching the listener first means stopping produces no state or error callbacks here; any
     * content recording in the player is also stopped.
     */
    public void stop() {
        Logger.i(LOG_TAG, "stop()" + (cameraInfo == null ? "" : (", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName())));
        player.setPlayerListener(null);
        player.stopRecordingContent();
        player.stop();
        setFirstFrameRendered(false);
        setStarted(false);
        cancelPlayTimeLimitTask();
    }

    /**
     * Storage permission was refused (requestCode is the request's result): no recording starts.
     */
    public void onPermissionDenied(int requestCode) {
        Log.w(LOG_TAG, "onPermissionDenied, record not started, requestCode: " + requestCode);
        resetRecordState();
    }

    /**
     * Returns null when not recording. For example, 1500 ms renames the file to name_1500.mp4 and
     * returns it, while 800 ms deletes it and returns null.
     */
    public File stopRecord() {
        Logger.i(LOG_TAG, "stopRecord isStreamRecording: " + isStreamRecording());
        if (!isStreamRecording()) {
            return null;
        }
        // Read before stopping, so the value comes from the active recording.
        long duration = getRecordingDuration();
        player.stopRecordingContent();
        Logger.i(LOG_TAG, "Stream Recording Duration:" + duration);
        File newFile = null;
        if (duration > MIN_RECORD_DURATION_MS) {
            newFile = renameRecordFile(duration);
        } else {
            Logger.i(LOG_TAG, "delete record file, return:" + recordFile.delete());
        }
        resetRecordState();
        return newFile;
    }

    @Deprecated
    public void deprecatedHook() {
    }

    /**
     * Sends the resolution id to the device; on success it reloads device properties and only logs
     * the reported quality, leaving selectedResolution unchanged.
     */
    public void changeResolution(final Resolution resolution) {
        if (player == null) {
            return;
        }
        BaseIOTDevice device = (CommonIPCDevice) IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            Logger.d(LOG_TAG, "device not found, return");
            return;
        }
        Logger.i(LOG_TAG, "resolution id: " + resolution.getId());
        device.setStreamVideoQuality(resolution.getId(), new DeviceCallback() {
            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void onSuccess(@NonNull DeviceResponse response) {
                DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.DeviceSettingsCallback() {
                    @Override
                    public void onSuccess(@NonNull DeviceProperty settings) {
                        // Invalid settings are logged and dropped before the cast to
                        // CameraSettingsDevice.
                        if (!DeviceTypeChecker.isValid(settings)) {
                            DeviceLogger.logInvalid(LOG_TAG, settings, "setData");
                            return;
                        }
                        CameraSettingsDevice deviceSetting = (CameraSettingsDevice) settings;
                        Logger.i(LOG_TAG, "changeResolution onSuccess. resolution: " + (deviceSetting != null && deviceSetting.getStreamVideoQuality() != null ? deviceSetting.getStreamVideoQuality().getValue() : -1));
                    }

                    @Override
                    public void onFailed() {
                        Log.w(LOG_TAG, "changeResolution onFailed. resolution: " + resolution.getId());
                    }
                });
            }
        });
    }

    public void reserved() {
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Returns -1 unless the player is in STATE_READY and has play info with a non-negative
     * bitRate; otherwise it divides by 8, so 2000000 gives 250000.
     */
    public int getBitRate() {
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return -1;
        }
        LVPlayInfo info = player.getCurrentPlayInfo();
        if (info != null && info.bitRate >= 0) {
            return info.bitRate / 8;
        }
        return -1;
    }

    public Resolution getSelectedResolution() {
        return selectedResolution;
    }

    public List<Resolution> getResolutions() {
        return resolutions;
    }

    /**
     * indexOf gives -1 when nothing is selected or the selection is not in the list.
     */
    public int getResolutionIndex() {
        return resolutions.indexOf(selectedResolution);
    }

    /**
     * Null unless the player is in STATE_READY.
     */
    public LVStreamConnectType getStreamConnectType() {
        if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            return null;
        }
        return player.getStreamConnectType();
    }

    /**
     * Returns 0 with no player; otherwise the larger of the player's value and the stored one, so
     * a stored 4000 with a reported 3900 returns 4000 and logs a warning.
     */
    public long getRecordingDuration() {
        if (player == null) {
            return 0L;
        }
        Logger.i(LOG_TAG, "getStreamRecordingDuration" + ", getPlayState:" + player.getPlayerState());
        long duration = player.getCurrentRecordingContentDurationInMs();
        Logger.i(LOG_TAG, "duration:" + duration);
        recordingDuration = Math.max(duration, recordingDuration);

        // 保存的录制时长不小于播放器返回的录制时长
        if (recordingDuration > duration) {
            Log.w(LOG_TAG, "getStreamRecordingDuration streamRecordingDuration > duration , streamRecordingDuration: " + recordingDuration + ", duration: " + duration);
        }

        return recordingDuration;
    }

    /**
     * Formats as hh:mm:ss, so 3725000 ms gives 1 h, 2 min and 5 s, which is "01:02:05"; when not
     * recording it logs and returns an empty string.
     */
    public String getRecordingDurationText() {
        String logText;
        if (!isStreamRecording()) {
            logText = "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.";
        } else {
            long duration = getRecordingDuration();
            if (NO_DURATION != duration) {
                final long hour = duration / (1000 * 60 * 60);
                final long minute = (duration % (1000 * 60 * 60)) / (1000 * 60);
                final long second = (duration % (1000 * 60)) / (1000);
                return String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                logText = "getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.";
            }
        }
        Log.w(LOG_TAG, logText);
        return "";
    }


    public File getRecordFile() {
        return recordFile;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Builds the player from the application context and links errorHelper to internalCallback, so
     * errorHelper must already exist.
     */
    public void initPlayer() {
        //创建播放句柄
        player = new LVLivePlayer(App.getInstance().getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        errorHelper.setListener(internalCallback);

        //播放器配置（优先解码器等）
        player.setDecoderStrategy(decoderStrategy);

        // Needs cameraInfo, so it runs only for the constructors that take one; the net type is
        // compared as the string "1".
        if (cameraInfo != null && cameraInfo.getProductInfo() != null
                && TextUtils.equals(String.valueOf(cameraInfo.getProductInfo().getNetType()), "1")) {
            Logger.d(LOG_TAG, "4G device， setBufMledFrameCount 50, PropertyValue:" + cameraInfo.getIpcState());
            // The buffered frame count is set to 30 when there is no IPC state, or when that state
            // is DeviceProperties whose network type value is 2.
            if (cameraInfo.getIpcState() == null || (cameraInfo.getIpcState() != null && (cameraInfo.getIpcState() instanceof DeviceProperties) && ((DeviceProperties) cameraInfo.getIpcState()).getNetworkType().getValue() == 2)) {
                player.setBufferedFrameCount(30);
            }
        }
    }
}
