/*
 * Plays a camera's cloud-recorded video files through the LinkVisual VOD player. It maps
 * wall-clock millisecond times on a recording timeline to a file plus an offset inside that file.
 * The caller creates the helper, calls init() to build the player, fetches the day's items with
 * queryTimeItems, and sets play limits through setTimeRulerView. Only then will start(long) and
 * seekTo(long) accept a time. They share the current-item queue timeItemPlayInfo and the
 * pending-seek record startTimeInfo. The player listener reads both to decide which state changes
 * to forward. Phone-side recording of the stream, snapshots, speed, mute and date formatting in
 * the device's time zone are also handled here.
 */
package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordPage;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.pvr.PlaybackQueue;
import com.zennetra.picamera.pvr.SeekState;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.RecordingFileManager;
import com.sky.clientcommon.Logger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class AliHlsPlayerHelper implements PvrPlayer {
    private static final String TAG = "AliHLSPlayerHelper";
    /**
     * Marker for an unset time or position. start, seekTo and getCurrentPosition compare against
     * it directly, so real times must never be -1.
     */
    public static final long INVALID_POSITION = -1;
    private LVVodPlayer player = null;
    private CameraInfo cameraInfo = null;
    private int channel = 0;
    private boolean videoImageLoadComplete = false;
    /**
     * Set to the requested wall-clock time by start and restart. seekTo and stop set it back to
     * INVALID_POSITION.
     */
    private long startPosition = INVALID_POSITION;

    private boolean streamRecording = false;
    private long streamRecordingDuration = 0;
    private File recordFile = null;
    /**
     * Set once updateLimitationTime recomputes the limits; reset() clears it.
     */
    private boolean limitUpdated = false;
    /**
     * Wall-clock window in which start and seekTo accept a time. Both stay INVALID_POSITION until
     * setTimeRulerView runs with a non-empty item list, and until then start and seekTo refuse
     * every time.
     */
    private long limitMinPlayTime = INVALID_POSITION;
    private long limitMaxPlayTime = INVALID_POSITION;
    private String calendarTime = "";
    private long calendarTimeMillis = INVALID_POSITION;

    /**
     * Last wall-clock time chosen for playback. getRestorePlayPosition and restore() use it to
     * start again after the player has stopped or failed.
     */
    private long restorePosition = INVALID_POSITION;
    private CloudRecordFileList timeItemCache = new CloudRecordFileList();
    private List<CloudRecordFileItem> timeItemList = new ArrayList<>();
    /**
     * Holds the record item now loaded in the player and its phase (started, paused, resumed,
     * completed). Cleared whenever the player is stopped.
     */
    private PlaybackQueue<CloudRecordFileItem> timeItemPlayInfo = new PlaybackQueue<>();

    private DatePool datePool = new DatePool(3);

    /**
     * Uses the same pattern as dateFormat, but the time-zone methods point this one at the
     * camera's zone. dateFormat keeps the JVM default zone.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleTimeZone timeZone = null;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Pending seek. start and restart record a "drag" time, seekTo records a "fixed" time. The
     * listener resets it on STATE_READY, and until then state changes are held back and
     * getCurrentPosition can refuse to answer.
     */
    private SeekState startTimeInfo = new SeekState();
    private Bitmap lastSnapshot = null;
    /**
     * Speed last applied while READY. It is applied again on every later READY state, because
     * setPlaybackSpeed only takes effect in that state.
     */
    private float playbackSpeed = 1.0f;

    private Context context = null;

    /**
     * Receives the player's callbacks. Errors go to the error handler, and state changes are
     * filtered through the pending-seek record before they reach playerStateListener.
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onError(LVPlayerError lvPlayerError) {
            Logger.error(TAG, "onError code: " + lvPlayerError.getCode() + ", subCode: " + lvPlayerError.getSubCode());
            playerOnErrorHelper.onError(new PlayerException(lvPlayerError));
        }

        @Override
        public void onPlayerStateChange(LVPlayerState state) {
            Logger.debug(TAG, "state: " + state);
            if (null == player) {
                return;
            }

            // Once the player is idle or has ended, no frame is shown, so snapshots must not be
            // taken from it.
            if (LVPlayerState.STATE_IDLE == state || LVPlayerState.STATE_ENDED == state) {
                setVideoImageLoadComplete(false);
            }

            CloudRecordFileItem curTimeItem = timeItemPlayInfo.getCurrentItem();
            if (null == curTimeItem) {
                return;
            }

            // Marks the current item finished so isCurrentItemPlayable no longer treats it as
            // playing.
            if (state == LVPlayerState.STATE_ENDED) {
                timeItemPlayInfo.markCompleted();
            }

            // Reaching READY ends a pending seek. For a drag start the landed position is only
            // checked and logged: item start plus player offset is compared with the requested
            // time, with a 10 s tolerance.
            if (state == LVPlayerState.STATE_READY && !startTimeInfo.isIdle()) {
                if (startTimeInfo.isDrag()) {
                    long playerTimeMillSec = player.getCurrentPositionMs() + curTimeItem.getStartTime();
                    if (Math.abs(playerTimeMillSec - startTimeInfo.getTime()) > 10000L) {
                        Logger.info(TAG, "onPlayerStateChange unexpected player position, state: STATE_READY, , player.getCurrentPosition(): "
                                + player.getCurrentPositionMs() + ", playerTimeMillSec: " + playerTimeMillSec + ", actually startTime: " + startTimeInfo.getTime());
                    }

                    startTimeInfo.reset();
                }

                if (startTimeInfo.isFixed()) {
                    startTimeInfo.reset();
                }
            }

            // While a seek is still pending, for example BUFFERING right after start, the state is
            // not forwarded. Listeners therefore see READY only after the seek has been consumed.
            if (!startTimeInfo.isIdle()) {
                Log.w(TAG, "onPlayerStateChange ignore because consume: false. state. state: " + state + ", startTimeInfo: " + startTimeInfo);
                return;
            }

            // The player may drop the speed when it loads a new source, so the saved speed is
            // applied again on each READY.
            if (state == LVPlayerState.STATE_READY) {
                Logger.debug(TAG, "restore play speed:" + playbackSpeed);
                setPlaybackSpeed(playbackSpeed);
            }

            if (LVPlayerState.STATE_READY == state && null != player.getStatisticsInfo()) {
                Logger.debug(TAG, "state: LVPlayerState.STATE_READY, player.getStatisticsInfo(): " + player.getStatisticsInfo());
            }

            if (null != playerStateListener) {
                playerStateListener.onPlayerStateChange(state.getValue());
            }
        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }

        @Override
        public void onSeiInfoUpdate(byte[] data, int length, long timestamp) {

        }

        @Override
        public void onStandardSeiInfoUpdate(byte[] data, int length, long timestamp) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (null != videoSizeListener) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame(int elapsedMs) {
            Logger.debug(TAG, "onRenderedFirstFrame");
            setVideoImageLoadComplete(true);
            if (null != renderedFirstFrameListener) {
                renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    /**
     * Registered by start and the deprecated restart helper, and removed by stop and release.
     */
    private ILVVodPlayerCompletionListener vodCompletionListener = new ILVVodPlayerCompletionListener() {
        @Override
        public void onCompletion() {
            Logger.debug(TAG, "onCompletion");
            // The snapshot must be taken before the frame flag is cleared, because
            // updateLastSnapshotBitmap only works while that flag is true.
            updateLastSnapshotBitmap();
            setVideoImageLoadComplete(false);
            timeItemPlayInfo.markCompleted();

            if (null != completionListener) {
                completionListener.onCompletion();
            }
        }
    };

    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException playerException) {
            Logger.error(TAG, "onError code: " + playerException.getCode() + ", subCode: " + playerException.getSubCode());
            playerOnErrorHelper.onError(playerException);
        }
    };
    private OnPlayerStateChangedListener playerStateListener = null;
    private OnCompletionListener completionListener = null;
    private OnVideoSizeChangedListener videoSizeListener = null;

    private PlayerCallback playerEventListener = null;
    /**
     * Given to the error handler in init(). It clears the frame flag on a failure or retry and
     * passes the event on to playerEventListener when one is set.
     */
    private PlayerCallback innerPlayerEventListener = new PlayerCallback() {

        @Override
        public void onPlayerError(PlayerException playerException) {
            setVideoImageLoadComplete(false);
            if (null != playerEventListener) {
                playerEventListener.onPlayerError(playerException);
            }
        }

        @Override
        public void onPlaybackStopped() {
            if (null != playerEventListener) {
                playerEventListener.onPlaybackStopped();
            }
        }

        @Override
        public void onPlayerErrorRetry(PlayerException playerException, long retryDelay) {
            setVideoImageLoadComplete(false);
            if (null != playerEventListener) {
                playerEventListener.onPlayerErrorRetry(playerException, retryDelay);
            }
        }
    };

    private PlayerErrorHandler playerOnErrorHelper;

    /**
     * The first two constructors leave cameraInfo and timeZone null, so setCameraInfo must run
     * before start, queryTimeItems or time formatting in the device zone.
     */
    public AliHlsPlayerHelper(Context context) {
        this.context = context;
        playerOnErrorHelper = new PlayerErrorHandler(TAG);
    }

    /**
     * The channel only reaches the error handler. The channel field stays 0 until setChannel is
     * called.
     */
    public AliHlsPlayerHelper(Context context, int channel) {
        this.context = context;
        playerOnErrorHelper = new PlayerErrorHandler(TAG, channel);
    }

    /**
     * Sets the time zone from the phone's raw offset, with the device's zone ID as its name.
     */
    public AliHlsPlayerHelper(Context context, CameraInfo cameraInfo) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        playerOnErrorHelper = new PlayerErrorHandler(TAG);

        timeItemList = timeItemCache.getAllItems();
        initTimeZone(cameraInfo);
    }


    private void setVideoImageLoadComplete(boolean complete) {
        videoImageLoadComplete = complete;
    }

    /**
     * Requires a non-null player. Keeps the previous snapshot when the player is not READY, no
     * frame has rendered yet, or snapShot returns null.
     */
    private void updateLastSnapshotBitmap() {
        Logger.info(TAG, "updateLastSnapshotBitmap, state:" + player.getPlayerState() + ", isVideoImageLoadComplete:" + videoImageLoadComplete);
        if (LVPlayerState.STATE_READY == player.getPlayerState() && videoImageLoadComplete) {
            Bitmap snapshotBmp = player.snapShot();
            if (null != snapshotBmp) {
                lastSnapshot = snapshotBmp;
            }
        }
    }

    @Deprecated
    private void onPlayPositionChanged(long timeMillSec) {

    }

    /**
     * Widens begin and end to the edges of any item that contains them. If the result is not
     * already inside the current limits, the limits are recomputed as a window of at least 24 h
     * around its center. Example: a span from 10:00 to 11:00 gives center 10:30, so the limits
     * become 22:30 of the previous day to 10:30 of the next day. Halving each end before adding
     * keeps large millisecond values from overflowing.
     */
    private void updateLimitationTime(long begin, long end) {
        if (timeItemList.isEmpty()) {
            Log.w(TAG, "updateLimitationTime timeItemList is empty.");
            return;
        }

        long updatedBegin = begin, updatedEnd = end;
        for (CloudRecordFileItem timeItem : timeItemList) {
            if (timeItem.contains(begin)) {
                updatedBegin = timeItem.getStartTime();
            }

            if (timeItem.contains(end)) {
                updatedEnd = timeItem.getEndTime();
            }
        }

        if ((INVALID_POSITION == limitMinPlayTime || limitMinPlayTime > updatedBegin)
                || (INVALID_POSITION == limitMaxPlayTime || limitMaxPlayTime < updatedEnd)) {
            long center = updatedBegin / 2 + updatedEnd / 2;
            // Half a day in ms (43,200,000).
            long gap = 1000 * 60 * 60 * 24 / 2;
            limitMinPlayTime = Math.min(updatedBegin, center - gap);
            limitMaxPlayTime = Math.max(updatedEnd, center + gap);

            limitUpdated = true;
        }

    }

    @Deprecated
    private void setTimeItemList(List<CloudRecordFileItem> items) {
        timeItemList.clear();

        if (null != items) {
            timeItemList.addAll(items);
        }
    }

    @Deprecated
    private boolean isInLimit(long timeMillSec) {
        if (limitUpdated) {
            return false;
        }
        return timeMillSec > limitMinPlayTime && timeMillSec < limitMaxPlayTime;
    }

    /**
     * Turns "dir/name.mp4" into "dir/name_<duration>.mp4", with the duration in ms. Returns null
     * if the move throws IOException.
     */
    private File renameRecordFile(long duration) {
        String fileName = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" + duration + ".mp4";
        try {
            File renamedFile = new File(fileName);
            FileUtils.moveFile(recordFile, renamedFile);
            return renamedFile;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void resetRecordState() {
        setStreamRecording(false);
        recordFile = null;
        streamRecordingDuration = 0;
    }

    /**
     * Reloads the current item at the pending-seek time. It stops the player and empties the queue
     * when the limits are unset, there is no current item, or the time lies outside that item.
     */
    @Deprecated
    private boolean restartToFixWrongPosition() {
        long seekTimeSeconds = startTimeInfo.getTime();
        long timeMillSec = seekTimeSeconds;

        if (INVALID_POSITION == limitMinPlayTime || INVALID_POSITION == limitMaxPlayTime) {
            Log.w(TAG, "restartToFixWrongPosition failed. limitMinPlayTime: " + limitMinPlayTime
                    + ", limitMaxPlayTime: " + limitMaxPlayTime
                    + ", timeMillSec: " + timeMillSec);
            player.stop();
            timeItemPlayInfo.clear();
            setVideoImageLoadComplete(false);

            return false;
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getCurrentItem();
        if (null == curTimeItem) {
            Log.w(TAG, "restartToFixWrongPosition failed. curTimeItem: null");

            player.stop();
            timeItemPlayInfo.clear();
            setVideoImageLoadComplete(false);

            return false;
        }

        if (!curTimeItem.contains(timeMillSec)) {
            player.stop();
            timeItemPlayInfo.clear();
            setVideoImageLoadComplete(false);

            return false;
        }

        setRestorePosition(timeMillSec);
        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
            player.stop();
            player.stopRecordingContent();
            setVideoImageLoadComplete(false);
            timeItemPlayInfo.clear();
        }

        playerOnErrorHelper.resetErrors();
        player.setVodCompletionListener(vodCompletionListener);
        player.setPlayerListener(playerListener);

        setDataSource(cameraInfo.getIotId(), curTimeItem, timeMillSec, "restartToFixWrongPosition()");

        timeItemPlayInfo.setCurrentItem(curTimeItem);
        timeItemPlayInfo.markStarted();
        startTimeInfo.setDragTime(seekTimeSeconds);
        setStartPosition(seekTimeSeconds);
        setVideoImageLoadComplete(false);

        return true;
    }

    @Deprecated
    private void clearTimeItemList() {
        timeItemList.clear();
    }

    /**
     * The sourceType argument receives the device's IoT ID. The item start is rounded up to a
     * whole second and the seek offset is measured from that second. Example: start 1,000,500 ms
     * gives beginTime 1001 s, so a request for 1,005,000 ms seeks 4,000 ms into the file. endTime
     * is only logged.
     */
    private void setDataSource(@NonNull String sourceType, @NonNull CloudRecordFileItem cloudTimeItem
            , long timeMillSec, @NonNull String invokeMethod) {
        int beginTime = (int) ((cloudTimeItem.getStartTime() + 999)/ 1000); // ceil to second
        int endTime = (int) (cloudTimeItem.getEndTime()/ 1000); // drop millisecond
        long seekToPositionInMs = (timeMillSec - beginTime * 1000L);

        Logger.debug(TAG, "setDataSource, invokeMethod: " + invokeMethod + ", timeMillSec: " + timeMillSec
                + ", beginTimeInS: " + beginTime + ", endTimeInS: " + endTime
                + ", seekToPositionInMs: " + seekToPositionInMs
                + ", fileName: " + cloudTimeItem.getValue().getFileName());

        // Keeps the last frame on screen after the player stops.
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setDataSourceByCloudRecordFileName(sourceType, cloudTimeItem.getValue().getFileName(), seekToPositionInMs);
    }

    @Deprecated
    private void setLimitMaxPlayTime(long timeMillSec) {
        limitMaxPlayTime = Math.min(timeMillSec, System.currentTimeMillis() + 1000 * 60 * 60 * 2);

        if (getRestorePosition() > timeMillSec) {
            setRestorePosition(INVALID_POSITION);
        }
    }

    @Deprecated
    private void setLimitMinPlayTime(long timeMillSec) {
        limitMinPlayTime = timeMillSec;
        if (getRestorePosition() < timeMillSec) {
            setRestorePosition(INVALID_POSITION);
        }
    }

    @Deprecated
    private long getLimitMaxPlayTime() {
        return limitMaxPlayTime;
    }

    @Deprecated
    private long getLimitMinPlayTime() {
        return limitMinPlayTime;
    }

    private void setStreamRecording(boolean streamRecording) {
        this.streamRecording = streamRecording;
    }

    /**
     * Keeps the largest duration seen, so the value never drops during one recording.
     * resetRecordState sets it back to 0.
     */
    public long getStreamRecordingDuration() {
        Logger.debug(TAG, "getStreamRecordingDuration, getPlayState:" + player.getPlayerState());

        long duration = player.getCurrentRecordingContentDurationInMs();
        Logger.debug(TAG, "duration:" + duration);
        streamRecordingDuration = Math.max(duration, streamRecordingDuration);
        if (streamRecordingDuration > duration) {
            Log.w(TAG, "getStreamRecordingDuration streamRecordingDuration > duration , streamRecordingDuration: " + streamRecordingDuration
                    + ", duration: " + duration);
        }

        return streamRecordingDuration;
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    /**
     * Example: 3,725,400 ms gives 3725 s, which is 1 h, 2 min and 5 s, so the text is "01:02:05".
     * Returns "" when no recording is running.
     */
    public String getStreamRecordingDurationText() {
        if (!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return "";
        }

        long streamRecordingDuration = getStreamRecordingDuration();
        if (-1 == streamRecordingDuration) {
            Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.");
            return "";
        }

        long sec = streamRecordingDuration / 1000;

        long hh = sec / 3600;
        long mm = (sec % 3600) / 60;
        long ss = ((sec % 3600) % 60);

        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    public void setStartPosition(long timeMillSec) {
        startPosition = timeMillSec;
    }

    public File getRecordFile() {
        return recordFile;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public CloudRecordFileList getTimeItemCache() {
        return timeItemCache;
    }

    public Bitmap snapShot() {
        return player.snapShot();
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Resets the recording state before the READY check, so a refused start still clears any old
     * file reference. The file name comes from the camera's display name. The flag and file are
     * only kept when the player returns LV_PLAYER_SUCCESS.
     */
    public boolean startRecord(Context context) {
        Logger.debug(TAG, "startRecord()");
        if (isStreamRecording()) {
            Log.e(TAG, "startRecord() start record failed. conflict state: isStreamRecording: " + isStreamRecording());
            return false;
        }

        resetRecordState();

        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            Log.w(TAG, "startRecord Illegal state. current player state is not LVPlayerState.STATE_READY, playState: " + player.getPlayerState());
            return false;
        }

        RecordingFileManager recordingFileMgr = new RecordingFileManager(context);
        File file = recordingFileMgr.createVideoFile(getCurrentItem().getDisplayName());
        if (null == file) {
            Log.w(TAG, "startPhoneRecord create file failed.");
            return false;

        }

        LVPlayerCode ret = player.startRecordingContent(file.getAbsolutePath());
        if (ret == LVPlayerCode.LV_PLAYER_SUCCESS) {
            setStreamRecording(true);
            recordFile = file;
        } else {
            Log.w(TAG, "startRecord failed. ret: " + ret);
        }

        return ret == LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * Must run before any call that uses the player. Most methods dereference it without a null
     * check. The application context is used so the player does not hold the caller's context.
     */
    public void init() {
        player = new LVVodPlayer(context.getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);

        playerOnErrorHelper.setListener(innerPlayerEventListener);
    }

    /**
     * Reads the duration before stopping, then renames the file to carry that duration. The
     * recording state is cleared even when the rename fails and null is returned.
     */
    public File stopRecord() {
        Logger.debug(TAG, "stopRecord isStreamRecording: " + isStreamRecording());
        if (!isStreamRecording()) {
            return null;
        }

        long duration = getStreamRecordingDuration();
        player.stopRecordingContent();
        File renamedFile = renameRecordFile(duration);
        resetRecordState();

        return renamedFile;
    }

    /**
     * Uses the device's reported raw offset when its properties are of a supported type and hold a
     * value with a positive time. Otherwise it falls back to the phone's default raw offset. The
     * finally block applies whatever timeZone holds to the formatter, even if a lookup throws.
     */
    protected void updateTimeZone(CameraInfo cameraInfo) {
        try {
            DeviceProperty ipcState = cameraInfo.getIpcState();
            if (null != ipcState && DeviceTypeChecker.isSupported(ipcState)) {
                DeviceProperties properties = (DeviceProperties) ipcState;
                DataHolder<LocalTimeZone> newTimeZone = properties.getNewTimeZone();
                if (null != newTimeZone && newTimeZone.getTime() > 0 && null != newTimeZone.getValue()) {
                    LocalTimeZone timeZoneVal = newTimeZone.getValue();
                    String timeZoneId = cameraInfo.getDeviceInfo().getTimeZoneId();
                    timeZone = new SimpleTimeZone(timeZoneVal.getRawOffset(), timeZoneId);
                    return;
                }
            }

            int rawOffsetMillSec = TimeZone.getDefault().getRawOffset();
            timeZone = new SimpleTimeZone(rawOffsetMillSec, cameraInfo.getDeviceInfo().getTimeZoneId());
            Log.w(TAG, "constructor get time zone from SkyIPCPropertyValue failed. using phone default time zone. time zone raw offset: "
                    + rawOffsetMillSec);
        } finally {
            synchronized (dateTimeFormat) {
                dateTimeFormat.setTimeZone(timeZone);
            }
        }
    }

    /**
     * A SimpleTimeZone built from a raw offset alone has no daylight-saving rules, so formatted
     * dates follow a fixed offset.
     */
    protected void initTimeZone(CameraInfo cameraInfo) {
        long timeZoneSec = TimeZone.getDefault().getRawOffset();
        timeZone = new SimpleTimeZone((int) timeZoneSec, cameraInfo.getDeviceInfo().getTimeZoneId());
        // SimpleDateFormat is not thread-safe, so every use of this formatter locks on it.
        synchronized (dateTimeFormat) {
            dateTimeFormat.setTimeZone(timeZone);
        }
    }

    public boolean isMute() {
        if (null == player) {
            return false;
        }

        return player.isMute();
    }

    /**
     * True only when not playing, an error is pending, and the camera is online.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            Log.i(TAG, "isOnRestartState, isPlaying: " + isPlaying());
            return false;
        }

        if (playerOnErrorHelper.hasPendingError()) {
            if (cameraInfo.isStatusOnline()) {
                return true;
            }

            Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isStatusOnline());
            return false;
        }

        Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + playerOnErrorHelper.hasPendingError());
        return false;
    }

    /**
     * Reflects the queue's phase only, not the player state.
     */
    public boolean isTimeItemPlayStart() {
        return timeItemPlayInfo.isCurrentItemPlayable();
    }

    @Deprecated
    public void onDeprecatedHook() {
    }

    public boolean hasCurTimeItem() {
        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getCurrentItem();
        if (null == curTimeItem) {
            return false;
        }

        return timeItemPlayInfo.isCurrentItemPlayable();
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    public boolean hasPlayer() {
        return null != player;
    }

    public boolean isVideoImageLoadComplete() {
        return videoImageLoadComplete;
    }

    /**
     * Parses with the camera-zone formatter. A ParseException yields 0 (the epoch), which callers
     * then use as an ordinary time.
     */
    public long parseDateTime(String dateTimeText) {
        synchronized (dateTimeFormat) {
            try {
                return dateTimeFormat.parse(dateTimeText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    @Override
    public CameraInfo getCurrentItem() {
        return cameraInfo;
    }

    @Override
    public boolean isPositionValid(long timeMillSec) {
        CloudRecordFileItem cloudRecord = timeItemPlayInfo.getCurrentItem();
        if (null == cloudRecord) {
            return false;
        }

        if (!timeItemPlayInfo.isCurrentItemPlayable()) {
            Log.w(TAG, "timeItemPlayInfo.isPlayStart: false");
            return false;
        }

        return cloudRecord.contains(timeMillSec);
    }

    @Override
    public void setTimeRulerView(@NonNull PVRTimeRulerView timeRulerView) {
        updateLimitationTime(timeRulerView.getLeftTime(), timeRulerView.getRightTime());
    }

    @Override
    public List<CloudRecordFileItem> getItems() {
        return timeItemList;
    }

    @Override
    public long getPosition() {
        return calendarTimeMillis;
    }

    /**
     * Setting the same text again is a no-op. A new text drops the saved restore position, since
     * it belonged to the previous source.
     */
    @Override
    public void setSource(String calendarTime) {
        Logger.debug(TAG, "calendarTime: " + calendarTime);

        if (TextUtils.equals(this.calendarTime, calendarTime)) {
            return;
        }

        if (INVALID_POSITION != getRestorePosition() && !TextUtils.equals(this.calendarTime, calendarTime)) {
            setRestorePosition(INVALID_POSITION);
        }

        this.calendarTime = calendarTime;
        calendarTimeMillis = parseDateTime(calendarTime);
    }

    @Override
    public String getSource() {
        return calendarTime;
    }

    @Override
    public boolean isReady() {
        return null != player && player.getPlayerState() == LVPlayerState.STATE_BUFFERING;
    }

    public long parseDate(String dateText) {
        synchronized (dateFormat) {
            try {
                return dateFormat.parse(dateText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * The position is saved before pausing, so restore() can start again from it if the player
     * has left READY.
     */
    public void pause() {
        Logger.debug(TAG, "pause");
        long timeMillSec = getCurrentPosition();
        if (INVALID_POSITION != timeMillSec) {
            setRestorePosition(timeMillSec);
        }

        player.stopRecordingContent();
        player.pause();
        timeItemPlayInfo.markPaused();
    }

    /**
     * Queries from 12 h before the day's start to the day's end, 300 records per page. It keeps
     * fetching while a page has data and reports more. Code, message and id in the response come
     * from the last page fetched. The shared item list is not changed; the filtered list is only
     * returned.
     */
    public ApiResponse<List<CloudRecordFileItem>> queryTimeItems(String dateText, int recordType) {
        Logger.debug(TAG, "dateTimeText: " + dateText);

        ApiResponse<List<CloudRecordFileItem>> response = new ApiResponse<>();

        long dateMillSec = parseDateTime(dateText);
        long dateMillSecBegin = dateMillSec;
        long dateMillSecEnd = dateMillSec + 1000 * 60 * 60 * 24;

        long queryBegin = dateMillSecBegin - 1000 * 60 * 60 * 12;
        long queryEnd = dateMillSecEnd;
        int pageSize = 300;

        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        List<TimeItem> listedItems = new ArrayList<>();
        CloudRecordPage pageData = null;
        int queryPageIndex = 0;

        do {
            Logger.debug(TAG, "dateText: " + dateText + ", pageStart: " + queryPageIndex + ", pageSize: " + pageSize);
            ApiResponse<CloudRecordPage> curTimeItemsPage = iotDevice.queryCloudRecordPage(queryBegin, queryEnd, recordType, queryPageIndex, pageSize);
            queryPageIndex++;

            response.setCode(curTimeItemsPage.getCode());
            response.setMessage(curTimeItemsPage.getMessage());
            response.setId(curTimeItemsPage.getId());

            pageData = curTimeItemsPage.getData();
            if (null != pageData) {
                if (null != pageData.getRecords()) {
                    for (CloudRecordInfo oneCloudRecord : pageData.getRecords()) {
                        listedItems.add(new CloudRecordFileItem(oneCloudRecord));
                    }
                }
            }

        } while (null != pageData && pageData.hasMore());

        List<TimeItem> filteredItems = new ArrayList<>();
        for (TimeItem curItem : listedItems) {
            // Keeps an item when its start lies in [day start, day end) or its end lies in (day
            // start, day end]. The extra 12 h fetched earlier lets items that began the evening
            // before still be caught by their end time.
            boolean isDateCoped = ((curItem.getStartTime() >= dateMillSecBegin && curItem.getStartTime() < dateMillSecEnd)
                    || (curItem.getEndTime() > dateMillSecBegin && curItem.getEndTime() <= dateMillSecEnd));
            if (!isDateCoped) {
                continue;
            }

            // Items with an identical start and end are kept once, by the first occurrence.
            boolean duplicate = false;
            for (TimeItem filterItem : filteredItems) {
                if (curItem.getStartTime() == filterItem.getStartTime() && curItem.getEndTime() == filterItem.getEndTime()) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                filteredItems.add(curItem);
            }
        }

        Collections.sort(filteredItems, TimeItem.COMPARATOR);

        // The double cast is valid because every element was built as a CloudRecordFileItem.
        response.setData((List<CloudRecordFileItem>) (List<?>) filteredItems);
        return response;
    }

    /**
     * Listeners are detached before release so no callback reaches this helper afterwards. init()
     * must be called again before the player is used.
     */
    public void release() {
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.release();
        player = null;
    }

    /**
     * Clears playback, recording, limit and source state. The player, listeners, camera, channel
     * and time zone are kept.
     */
    public void reset() {
        videoImageLoadComplete = false;
        startPosition = INVALID_POSITION;

        streamRecording = false;
        streamRecordingDuration = 0;
        recordFile = null;
        limitUpdated = false;
        limitMinPlayTime = INVALID_POSITION;
        limitMaxPlayTime = INVALID_POSITION;
        calendarTime = "";
        calendarTimeMillis = INVALID_POSITION;

        restorePosition = INVALID_POSITION;
        timeItemCache.clear();
        timeItemPlayInfo.clear();

        playerOnErrorHelper.resetErrors();

        startTimeInfo = new SeekState();
        lastSnapshot = null;
        playbackSpeed = 1.0f;
    }

    /**
     * Falls back in order: a positive saved position; the current item's start clamped into the
     * limits; the first item's start raised to the lower limit; otherwise INVALID_POSITION.
     * Example: with no saved position, limits [5,000, 90,000] and a current item starting at
     * 2,000, the result is 5,000.
     */
    public long getRestorePlayPosition() {
        if (restorePosition > 0) {
            return restorePosition;
        }

        CloudRecordFileItem cloudRecord = timeItemPlayInfo.getCurrentItem();
        if (null != cloudRecord) {
            return Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, cloudRecord.getStartTime()));
        }

        if (timeItemList.size() > 0) {
            return Math.max(limitMinPlayTime, timeItemList.get(0).getStartTime());
        }

        return INVALID_POSITION;
    }

    @Override
    public boolean isPlaying() {
        if (null == player) {
            Log.w(TAG, "isPlaying player is null");
            return false;
        }

        return player.getPlayerState() == LVPlayerState.STATE_READY;
    }

    /**
     * Requires a current item, since its start time is read without a null check. Reloads that
     * item from its beginning. Unlike start(long) it does not check limits or attach listeners
     * again.
     */
    public void restart() {
        player.reset();
        CloudRecordFileItem timeItem = timeItemPlayInfo.getCurrentItem();
        long timeMillSec = timeItem.getStartTime();
        setRestorePosition(timeMillSec);

        setDataSource(cameraInfo.getIotId(), timeItem, timeMillSec, "restart()");

        timeItemPlayInfo.markStarted();
        startTimeInfo.setDragTime(timeMillSec);
        setStartPosition(timeMillSec);
        setVideoImageLoadComplete(false);

        player.start();
    }

    /**
     * If the player is neither BUFFERING nor READY, it cannot resume, so playback starts fresh at
     * getRestorePlayPosition when that value is positive. Otherwise the paused source is resumed
     * in place.
     */
    public void restore() {
        Logger.debug(TAG, "restore()");

        LVPlayerState playerState = player.getPlayerState();
        if (LVPlayerState.STATE_BUFFERING != playerState && LVPlayerState.STATE_READY != playerState) {
            long restorePosition = getRestorePlayPosition();
            if (restorePosition > 0) {
                Logger.info(TAG, "restore player start. playerState: " + playerState);
                start(restorePosition);
            } else {
                Logger.warn(TAG, "restore failed. invalid restorePlayPosition: " + restorePosition);
            }

            return;
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getCurrentItem();
        if (null == curTimeItem) {
            Logger.warn(TAG, "restore failed. curTimeItem: null");
            return;
        }

        player.resume();
        timeItemPlayInfo.markResumed();
    }

    /**
     * The time zone is set before reset(), which leaves it untouched. reset() also clears state
     * that belonged to the previous camera.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        timeItemList = timeItemCache.getAllItems();
        initTimeZone(cameraInfo);

        reset();
    }

    public void onCleared() {

    }

    public void setTimeZone(SimpleTimeZone timeZoneOfPvrTime) {
        // The field and the formatter are updated under one lock, so a reader holding the lock
        // sees both agree.
        synchronized (dateTimeFormat) {
            dateTimeFormat.setTimeZone(timeZoneOfPvrTime);
            this.timeZone = timeZoneOfPvrTime;
        }
    }

    public String formatDateTime(long timeMillSec) {
        synchronized (dateTimeFormat) {
            // The Date objects are borrowed from a small pool and returned after formatting.
            Date date = datePool.obtain();
            date.setTime(timeMillSec);
            String dateTime = dateTimeFormat.format(date);
            datePool.recycle(date);

            return dateTime;
        }
    }

    public String formatDate(long timeMillSec) {
        synchronized (dateFormat) {
            Date date = datePool.obtain();
            date.setTime(timeMillSec);
            String dateTime = dateFormat.format(date);
            datePool.recycle(date);

            return dateTime;
        }
    }

    @Override
    public CloudRecordFileItem getCurrentRecord() {
        return timeItemPlayInfo.getCurrentItem();
    }

    public void setMute(boolean mute) {
        if (null == player) {
            Log.w(TAG, "setMute player is null");
            return;
        }

        player.mute(mute);
    }

    /**
     * Returns INVALID_POSITION unless the player exists, an item is loaded, the state is READY and
     * any pending seek is not a drag. The result is item start plus player offset, raised to at
     * least the pending-seek time. Example: start 1,000,000 and offset 5,000 give 1,005,000, but a
     * held time of 1,008,000 is returned instead.
     */
    public long getCurrentPosition() {
        if (null == player) {
            Log.w(TAG, "getCurrentPosition player: null");
            return INVALID_POSITION;
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getCurrentItem();
        if (null == curTimeItem) {
            Log.w(TAG, "getCurrentPosition curTimeItem: null");
            return INVALID_POSITION;
        }

        if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            Log.w(TAG, "getCurrentPosition playState: " + player.getPlayerState());
            return INVALID_POSITION;
        }

        if (startTimeInfo.isIdle() || !startTimeInfo.isDrag()) {
            long playerTimeMillSec = curTimeItem.getStartTime() + player.getCurrentPositionMs();
            long timeMillSec = Math.max(startTimeInfo.getTime(), playerTimeMillSec);
            Logger.debug(TAG, "player.getCurrentPosition(): " + player.getCurrentPositionMs()
                    + ", playerTimeMillSec: " + playerTimeMillSec + ", currentPosition: " + timeMillSec);
            return timeMillSec;
        }

        Log.w(TAG, "getCurrentPosition statTimeInfo consume: false. startTimeInfo: " + startTimeInfo);
        return INVALID_POSITION;
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Rejects negative times, unset limits and times outside the limits. If the player is not
     * active or has no item, the call becomes start(position).
     */
    @Override
    public boolean seekTo(long position) {
        Logger.debug(TAG, "position: " + position);
        if (position < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        }

        if (INVALID_POSITION == limitMinPlayTime || INVALID_POSITION == limitMaxPlayTime) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + ", position: " + position);
            return false;
        }

        if (position > limitMaxPlayTime) {
            Log.w(TAG, "seekTo failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but position: " + position);
            return false;
        } else if (position < limitMinPlayTime) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", but position: " + position);
            return false;
        }

        if (player.getPlayerState() != LVPlayerState.STATE_READY && player.getPlayerState() != LVPlayerState.STATE_BUFFERING) {
            Logger.info(TAG, "seekTo current playerState is " + player.getPlayerState() + ", we have to start player as invoke start(long)");
            return start(position);
        }

        CloudRecordFileItem curTimeItem = timeItemPlayInfo.getCurrentItem();
        if (null == curTimeItem) {
            Log.w(TAG, "seekTo failed. position: " + position + " which curTimeItem is null. try using start(timeMillSec)");
            return start(position);
        }
        
        if (player.getPlayerState() != LVPlayerState.STATE_READY && player.getPlayerState() != LVPlayerState.STATE_BUFFERING) {
            Logger.info(TAG, "seekTo current playerState is " + player.getPlayerState() + ", we have to start player as invoke start(long)");
            return start(position);
        }

        // A time outside the current item switches to the item that contains it, and that item is
        // loaded through start(position).
        if (!curTimeItem.contains(position)) {
            CloudRecordFileItem cloudTimeItem = TimeItem.findContaining(timeItemList, position);
            if (null != cloudTimeItem) {
                Log.w(TAG, "seekTo Invalid position: " + position
                        + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime()
                        + "], new cloudTimeItem[" + cloudTimeItem.getStartTime() + ", " + cloudTimeItem.getEndTime() + "]"
                        + ",  position it not contain oldTimeItem. start with newTimeItem");
                timeItemPlayInfo.setCurrentItem(cloudTimeItem);
                start(position);
                return true;
            }

            Log.w(TAG, "seekTo failed. Invalid position: " + position + " which is not contain in item"
                    + "[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]");
            return false;
        }

        // Inside the current item the seek stays in the loaded file. Example: item start 1,000,000
        // and target 1,030,000 seek the player to 30,000 ms. The target is recorded as a fixed
        // seek so the next READY consumes it.
        setRestorePosition(position);
        Logger.debug(TAG, "seekTo, curTimeItem.getStartTime(): " + curTimeItem.getStartTime()
                + ", curTimeItem.getEndTime(): " + curTimeItem.getEndTime()
                + " offset: " + (position - curTimeItem.getStartTime()));
        player.seekTo(position - curTimeItem.getStartTime());
        startTimeInfo.setFixedTime(position);

        setStartPosition(INVALID_POSITION);
        return true;
    }

    /**
     * Applies the same limit checks as seekTo. The time must lie inside some item of the item
     * list. A playing or buffering source is stopped first and its content recording ended.
     */
    @Override
    public boolean start(long timeMillSec) {
        Logger.debug(TAG, "timeMillSec: " + timeMillSec);
        if (timeMillSec < 0) {
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }

        if (INVALID_POSITION == limitMinPlayTime || INVALID_POSITION == limitMaxPlayTime) {
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime + ", timeMillSec: " + timeMillSec);
            return false;
        }

        if (timeMillSec < limitMinPlayTime) {
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        } else if (timeMillSec > limitMaxPlayTime) {
            Log.w(TAG, "start failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }

        CloudRecordFileItem timeItem = TimeItem.findContaining(timeItemList, timeMillSec);
        if (null == timeItem) {
            Log.w(TAG, "start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList");
            return false;
        }

        if (!timeItem.contains(timeMillSec)) {
            Log.w(TAG, "start failed. Invalid position: " + timeMillSec
                    + " which is not contain in [" + timeItem.getStartTime() + ", " + timeItem.getEndTime() + "]");
            return false;
        }

        setRestorePosition(timeMillSec);
        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
            player.stop();
            player.stopRecordingContent();
            timeItemPlayInfo.clear();
            setVideoImageLoadComplete(false);
        }

        // Errors from the previous source are cleared. Listeners are attached again because stop()
        // removes them.
        playerOnErrorHelper.resetErrors();
        player.setVodCompletionListener(vodCompletionListener);
        player.setPlayerListener(playerListener);

        setDataSource(cameraInfo.getIotId(), timeItem, timeMillSec, "start()");

        timeItemPlayInfo.setCurrentItem(timeItem);
        timeItemPlayInfo.markStarted();
        // Recorded as a drag seek, so state changes are held back until READY confirms the new
        // source.
        startTimeInfo.setDragTime(timeMillSec);
        setStartPosition(timeMillSec);
        setVideoImageLoadComplete(false);

        player.start();
        return true;
    }

    /**
     * Listeners are removed first, so the state changes caused by stopping are never forwarded.
     * The snapshot is taken before stopping, while a frame may still be shown.
     */
    @Override
    public void stop() {
        Logger.debug(TAG, "stop");

        player.setPlayerListener(null);
        player.setVodCompletionListener(null);

        updateLastSnapshotBitmap();

        player.stopRecordingContent();
        player.stop();
        timeItemPlayInfo.clear();
        setStartPosition(INVALID_POSITION);
        setVideoImageLoadComplete(false);
    }

    /**
     * Returns the player's bitRate divided by 8. Example: 2,000,000 gives 250,000. Returns -1 when
     * the player is not READY or has no valid value.
     */
    public int getBitRate() {
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return -1;
        }

        LVPlayInfo curPlayInfo = player.getCurrentPlayInfo();
        if (null != curPlayInfo && curPlayInfo.bitRate >= 0) {
            return curPlayInfo.bitRate / 8;
        }

        return -1;
    }

    public void setPlayerStateListener(OnPlayerStateChangedListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public SimpleTimeZone getTimeZone() {
        return timeZone;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public Bitmap getLastSnapshot() {
        return lastSnapshot;
    }

    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener renderedFirstFrameListener) {
        this.renderedFirstFrameListener = renderedFirstFrameListener;
    }

    public void setPlayerEventListener(PlayerCallback callback) {
        playerEventListener = callback;
    }

    public long setRestorePosition(long restorePosition) {
        this.restorePosition = restorePosition;
        return this.restorePosition;
    }

    public long getRestorePosition() {
        return restorePosition;
    }

    /**
     * Clamps the speed to 1/16 through 16; 32 becomes 16 and 0.01 becomes 0.0625. The value is
     * saved and applied only while READY; otherwise it returns false and the saved speed is kept.
     */
    public boolean setPlaybackSpeed(float speed) {
        float playbackSpeed = Math.max(0.0625f, Math.min(16.0f, speed));
        Logger.debug(TAG, "setSpeed. speed: " + speed + ", realSpeed: " + playbackSpeed + ", player state: " + player.getPlayerState());
        if (player.getPlayerState() == LVPlayerState.STATE_READY) {
            this.playbackSpeed = playbackSpeed;
            player.setPlaybackSpeed(playbackSpeed);
            return true;
        }
        return false;
    }

    public float getPlaybackSpeed() {
        Logger.debug(TAG, "current speed:" + playbackSpeed);
        return playbackSpeed;
    }
}
