/*
 * Plays back one camera's recordings through an LVVodPlayer, addressing every position as an
 * absolute epoch time in milliseconds. The recordings are either stored on the device (local) or
 * held as cloud record files, and the cloud flag picks the path. start and seekTo check the time
 * against a play window [minPlayTime, maxPlayTime] and the list of time items. They then either
 * seek inside the loaded source or load a new data source and mark a pending seek in
 * startTimeInfo. The player callbacks consult that pending seek to decide when to clear it and
 * when to forward state changes, re-apply the speed and report errors through a retrying error
 * handler. Beyond playback it records the shown stream to a file, keeps the last snapshot,
 * controls mute and speed, and queries recording lists for a calendar day. initWithCamera and
 * createPlayer must run before playback calls, because most methods dereference the camera or the
 * player; release sets the player to null.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.zennetra.picamera.App;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.api.RecordListResult;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordPage;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.cloudvideo.CloudRecordFileItem;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.RecordingFileManager;
import com.zennetra.picamera.utils.TimeTextFormatter;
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

public class PvrPlayerHelper implements PvrPlayer {
    /**
     * Static, so the constructor's reassignment for cloud instances changes the log tag seen by
     * every instance in the process.
     */
    private static String tag = "AliPVRPlayerHelper";
    /**
     * Sentinel meaning no time; the fields below use the same -1 value inline for "unset".
     */
    public static final long NO_TIME = -1;

    /**
     * Null until createPlayer and again after release; only a few methods (isPlaying,
     * isPlaybackFinished, isMuted, setMute, getCurrentPosition, restart and the state callback)
     * guard against null.
     */
    private LVVodPlayer player = null;
    private CameraInfo cameraInfo = null;
    private int channelIndex = 0;

    private boolean videoImageLoaded = false;
    /**
     * Absolute millisecond time of a start that is still pending, or -1 once an in-stream seek has
     * been issued or playback stopped.
     */
    private long seekPosition = -1;
    private boolean streamRecording = false;
    /**
     * Largest recording duration reported so far, so the value returned to callers does not go
     * backwards while recording.
     */
    private long streamRecordingDuration = 0;
    private File recordFile = null;
    /**
     * True after the play window moved while the loaded local source still covers the old window.
     * Local seeks then restart instead of seeking in the stream, and isPositionAllowed rejects
     * every time.
     */
    private boolean limitationChanged = false;

    /**
     * Play window bounds in absolute milliseconds, -1 until a window is set. The local data source
     * is loaded for exactly this span, and local seek offsets are measured from minPlayTime.
     */
    private long minPlayTime = -1;
    private long maxPlayTime = -1;

    /**
     * Alias of the store's item list taken in initWithCamera; start and seek look items up here.
     */
    private List<TimeItem> timeItems;
    private VideoDataManager<TimeItem> timeItemStore = new VideoDataManager<TimeItem>("PVRTimeItem");
    private PlaybackQueue<TimeItem> playbackQueue = new PlaybackQueue<>();

    private String calendarTime = "";
    private long calendarTimeMs = -1;

    /**
     * Time to resume from after pause or interruption; values of 0 or below make
     * getRestorePlayPosition fall back to item start times.
     */
    private long restorePosition = -1;
    /**
     * Reusable Date objects for the formatting helpers, so each format call borrows one instead of
     * allocating.
     */
    private DatePool datePool = new DatePool(3);
    private SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleTimeZone timeZone = null;
    private SimpleDateFormat secondDateFormat = new SimpleDateFormat("yyyyMMdd");
    private String cameraName;
    /**
     * Last known absolute play time; restart replays the local source from here.
     */
    private long lastPosition = 0;
    /**
     * Pending-seek marker: drag after a new data source is loaded, fixed after an in-stream seek,
     * idle when nothing is pending. Replaced with a fresh instance by resetState.
     */
    private SeekState startTimeInfo = new SeekState();
    private Bitmap lastSnapshot = null;
    /**
     * Requested playback speed. It is kept so that the state callback can apply it again each time
     * the player becomes ready after a new start.
     */
    private float speed = 1F;
    private boolean cloud = false;
    /**
     * Used by createPlayer; the constructor replaces it only when given a non-null strategy.
     */
    private LVDecoderStrategy decoderStrategy = LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST;
    private TimeTextFormatter timeFormatter = new TimeTextFormatter();

    // playerState 事件处理
    private ILVPlayerListener playerListener = new ILVPlayerListener() {

        @Override
        public void onError(LVPlayerError lvPlayerError) {
            // Errors are not forwarded directly: the error handler decides between retry and final
            // failure and reports back through errorCallback.
            Logger.error(tag, cameraName + " onError code: " + lvPlayerError.getCode() + ", subCode: " + lvPlayerError.getSubCode());
            playerErrorHelper.onError(new PlayerException(lvPlayerError));
        }

        @Override
        public void onSeiInfoUpdate(byte[] data, int length, long timestamp) {

        }

        @Override
        public void onStandardSeiInfoUpdate(byte[] data, int length, long timestamp) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger.info(tag, "onVideoSizeChanged:" + width + ", height:" + height);
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame(int elapsedMs) {
            Logger.debug(tag, cameraName + " onRenderedFirstFrame");
            // Marks the picture as shown, which updateLastSnapshot requires before it takes a
            // snapshot.
            setVideoImageLoaded(true);
            if (renderedFirstFrameListener != null) {
                renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }

        @Override
        public void onPlayerStateChange(LVPlayerState state) {
            Logger.debug(tag, cameraName + " state: " + state);
            // Events arriving after release are dropped, since the body below reads player
            // positions.
            if (player == null) {
                return;
            }

            // Idle or ended means no frame is shown, so a later snapshot must not be taken until a
            // first frame is rendered again.
            if (LVPlayerState.STATE_IDLE == state || LVPlayerState.STATE_ENDED == state) {
                setVideoImageLoaded(false);
            }

            // Without a current item the queue state cannot be updated, so neither the queue nor
            // the outer listener hears about this event.
            if (playbackQueue.getCurrentItem() == null) {
                return;
            }
            // 播放结束
            if (state == LVPlayerState.STATE_ENDED) {
                playbackQueue.markCompleted();
            }

            // 开始播放
            if (state == LVPlayerState.STATE_READY && !startTimeInfo.isIdle()) {
                // 手动拖动
                if (startTimeInfo.isDrag()) {
                    long playerTimeMillSec = player.getCurrentPositionMs() + minPlayTime;
                    if (Math.abs(playerTimeMillSec - startTimeInfo.getTime()) > 10000) {
                        Logger.info(tag, cameraName + " onPlayerStateChange unexpected player position"
                                + ", state: STATE_READY, "
                                + ", player.getCurrentPosition(): " + player.getCurrentPositionMs()
                                + ", playerTimeMillSec: " + playerTimeMillSec
                                + ", actually startTime: " + startTimeInfo.getTime());
                    }
                    startTimeInfo.reset();
                }

                // 指定位置播放
                if (startTimeInfo.isFixed()) {
                    startTimeInfo.reset();
                }
            }

            // While a seek is still pending, for example during buffering before the first ready
            // state, the event is swallowed: the speed is not re-applied and the outer listener is
            // not called.
            if (!startTimeInfo.isIdle()) {
                Log.w(tag, cameraName + " onPlayerStateChange ignore because consume: false. state. state: " + state + ", startTimeInfo: " + startTimeInfo);
                return;
            }

            // A newly loaded source starts at the player's default rate, so the stored speed is
            // applied again here; setSpeed only succeeds in the ready state, which holds at this
            // point.
            if (state == LVPlayerState.STATE_READY) {
                Logger.debug(tag, cameraName + " restore play speed:" + speed);
                setSpeed(speed);
            }

            if (LVPlayerState.STATE_READY == state && player.getStatisticsInfo() != null) {
                Logger.debug(tag, cameraName + " state: LVPlayerState.STATE_READY, player.getStatisticsInfo(): " + player.getStatisticsInfo());
            }

            if (playerStateListener != null) {
                // Outer listeners receive the numeric state value rather than the LVPlayerState
                // enum.
                playerStateListener.onPlayerStateChange(state.getValue());
            }
        }

    };
    private ILVVodPlayerCompletionListener completionListener = new ILVVodPlayerCompletionListener() {
        @Override
        public void onCompletion() {
            Logger.debug(tag, cameraName + " onCompletion");
            // The snapshot is taken before the loaded flag is cleared, because updateLastSnapshot
            // only captures while that flag is still true.
            updateLastSnapshot();
            setVideoImageLoaded(false);
            playbackQueue.markCompleted();
            if (playbackCompletionListener != null) {
                playbackCompletionListener.onCompletion();
            }
        }
    };
    /**
     * Stored by setPreparedListener; no player callback shown here calls it.
     */
    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    private OnPlayerStateChangedListener playerStateListener = null;
    private OnCompletionListener playbackCompletionListener = null;
    private OnVideoSizeChangedListener videoSizeListener = null;
    private PlayerCallback cameraListener = null;
    // 错误处理回调：先清除画面加载标志，再转发给外部监听
    private PlayerCallback errorCallback = new PlayerCallback() {
        @Override
        public void onPlayerError(PlayerException e) {
            setVideoImageLoaded(false);
            if (cameraListener != null) {
                cameraListener.onPlayerError(e);
            }
        }

        @Override
        public void onPlaybackStopped() {
            // Unlike the two error paths, a stop notice leaves the picture-loaded flag as it is.
            if (cameraListener != null) {
                cameraListener.onPlaybackStopped();
            }
        }

        @Override
        public void onPlayerErrorRetry(PlayerException e, long time) {
            setVideoImageLoaded(false);
            if (cameraListener != null) {
                cameraListener.onPlayerErrorRetry(e, time);
            }
        }
    };
    private PlayerErrorHandler playerErrorHelper;

    /**
     * Defaults: hardware-first decoding (null strategy keeps the field value), local playback, and
     * three error retries.
     */
    public PvrPlayerHelper() {
        this(null, false, 3);
    }

    public PvrPlayerHelper(LVDecoderStrategy strategy, boolean iscloudVideo, int maxPlayerErrorRetryCount) {
        Logger.info(tag, "isCloudVideo:" + iscloudVideo);
        this.cloud = iscloudVideo;
        this.playerErrorHelper = new PlayerErrorHandler("AliPVRPlayerHelper", maxPlayerErrorRetryCount);
        if (iscloudVideo) {
            tag = "AliHLSPlayerHelper";
        }
        // A null strategy keeps the hardware-first default assigned at the field.
        if (strategy != null) {
            decoderStrategy = strategy;
        }
    }

    private void setStreamRecording(boolean streamRecording) {
        this.streamRecording = streamRecording;
    }

    private void setVideoImageLoaded(boolean loaded) {
        videoImageLoaded = loaded;
    }

    // 指定时间播放(时间戳，单位毫秒)
    // 云存储
    private boolean startCloudPlayback(long timeMillSec) {
        // Preconditions, each logged and returning false: time not negative, window set, time
        // inside [minPlayTime, maxPlayTime] inclusive, an item found that contains the time, and
        // that item being a cloud record file, because only it carries the file name the data
        // source needs.
        Logger.debug(tag, cameraName + " timeMillSec: " + timeMillSec);
        if (timeMillSec < 0) {
            Log.w(tag, cameraName + " start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }
        if (-1 == minPlayTime || -1 == maxPlayTime) {
            Log.w(tag, cameraName + " start failed. limitMinPlayTime: " + minPlayTime + ", limitMaxPlayTime: " + maxPlayTime + ", timeMillSec: " + timeMillSec);
            return false;
        }
        if (timeMillSec < minPlayTime) {
            Log.w(tag, cameraName + " start failed. limitMinPlayTime: " + minPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }
        if (timeMillSec > maxPlayTime) {
            Log.w(tag, cameraName + " start failed. limitMaxPlayTime: " + maxPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }

        // findAtOrAfter can return a later item when the time falls in a gap, so the contains
        // check below is what rejects gaps.
        TimeItem cloudTimeItem = TimeItem.findAtOrAfter(timeItems, timeMillSec);
        if (cloudTimeItem == null) {
            Log.w(tag, cameraName + " start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList");
            return false;
        }
        if (!cloudTimeItem.contains(timeMillSec)) {
            Log.w(tag, cameraName + " start failed. Invalid position: " + timeMillSec + " which is not contain in [" + cloudTimeItem.getStartTime() + ", " + cloudTimeItem.getEndTime() + "]");
            return false;
        }
        if (!(cloudTimeItem instanceof CloudRecordFileItem)) {
            Log.w(tag, cameraName + " start failed. item is not CloudRecordFileTimeItem:" + String.valueOf(cloudTimeItem.getClass()));
            return false;
        }

        CloudRecordFileItem cloudRecordFileItmIem = (CloudRecordFileItem) cloudTimeItem;
        // Saved first so that an interruption before playback settles can resume at the requested
        // time.
        setRestorePosition(timeMillSec);

        // A running stream is stopped first; recording is stopped too, since the recorded content
        // would otherwise span two sources.
        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
            player.stop();
            player.stopRecordingContent();
            playbackQueue.markStopped();
            setVideoImageLoaded(false);
        }

        // Old errors are cleared so that retry counting starts fresh for the new file.
        playerErrorHelper.resetErrors();
        // Listeners are attached again on every start because stop() detaches them.
        player.setVodCompletionListener(completionListener);
        player.setPlayerListener(playerListener);

        // Loads the file and initial offset without starting; the explicit player.start() at the
        // end does that after the queue and seek state are set.
        setCloudDataSource(cameraInfo.getIotId(), cloudRecordFileItmIem, timeMillSec, "start()");

        playbackQueue.setCurrentItem(cloudTimeItem);
        playbackQueue.markStarted();
        // Marks a drag so that state events are swallowed until the player first reports ready,
        // and getCurrentPosition returns -1 until then.
        startTimeInfo.setDragTime(timeMillSec);
        setSeekPosition(timeMillSec);
        setVideoImageLoaded(false);
        player.start();

        return true;
    }

    // 指定时间播放(时间戳，单位毫秒)
    // 本地存储
    private boolean startLocalPlayback(long timeMillSec) {
        // Same checks as the cloud path, except any item type is accepted, because the local
        // source is requested by time range rather than by file.
        Logger.debug(tag, cameraInfo.getDeviceName() + " ,timeMillSec: " + timeMillSec + ", timeText: " + timeFormatter.format(timeMillSec));
        if (timeMillSec < 0) {
            Log.w(tag, cameraName + " start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }
        if (-1 == minPlayTime || -1 == maxPlayTime) {
            Log.w(tag, cameraName + " start failed. limitMinPlayTime: " + minPlayTime + ", limitMaxPlayTime: " + maxPlayTime + ", timeMillSec: " + timeMillSec);
            return false;
        }
        if (timeMillSec < minPlayTime) {
            Log.w(tag, cameraName + " start failed. limitMinPlayTime: " + minPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }
        if (timeMillSec > maxPlayTime) {
            Log.w(tag, cameraName + " start failed. limitMaxPlayTime: " + maxPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }

        TimeItem localTimeItem = TimeItem.findAtOrAfter(timeItems, timeMillSec);
        if (localTimeItem == null) {
            Log.w(tag, cameraName + " start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList");
            return false;
        }
        if (!localTimeItem.contains(timeMillSec)) {
            Log.w(tag, cameraName + " start failed. Invalid position: " + timeMillSec + " which is not contain in [" + localTimeItem.getStartTime() + ", " + localTimeItem.getEndTime() + "]");
            return false;
        }

        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
            player.stopRecordingContent();
            player.stop();
            playbackQueue.markStopped();
            setVideoImageLoaded(false);
        }

        // Recorded so that restart() can replay from this time.
        lastPosition = timeMillSec;
        setRestorePosition(timeMillSec);
        player.setVodCompletionListener(completionListener);
        player.setPlayerListener(playerListener);

        // Unlike the cloud path, setLocalDataSource also starts the player, so no separate start
        // call follows here.
        setLocalDataSource(cameraInfo.getIotId(), timeMillSec, "start()");

        playbackQueue.setCurrentItem(localTimeItem);
        playbackQueue.markStarted();
        startTimeInfo.setDragTime(timeMillSec);
        setSeekPosition(timeMillSec);
        setVideoImageLoaded(false);
        // The source just loaded covers the current window, so later seeks inside it may seek in
        // the stream again.
        limitationChanged = false;

        return true;
    }

    private void updateLastSnapshot() {
        Logger.info(tag, cameraName + " updateLastSnapshotBitmap, state:" + player.getPlayerState() + ", isVideoImageLoadComplete:" + videoImageLoaded);
        // A snapshot is only useful when a frame is on screen: the player must be ready and a
        // first frame must have been rendered since the last load.
        if (LVPlayerState.STATE_READY == player.getPlayerState() && videoImageLoaded) {
            Bitmap bitmap = player.snapShot();
            // A null result keeps the previous snapshot instead of erasing it.
            if (bitmap != null) {
                lastSnapshot = bitmap;
            }
        }
    }

    private boolean isPositionAllowed(long positionTime) {
        // After the window moved the loaded source no longer matches it, so every time counts as
        // not allowed until a start reloads the source.
        if (limitationChanged) {
            return false;
        }
        // Both bounds are exclusive: exactly minPlayTime or maxPlayTime is rejected here, although
        // start and seekTo accept them.
        if (positionTime > minPlayTime && positionTime < maxPlayTime) {
            return true;
        }
        return false;
    }

    // 更新对应条目的最大和最小播放时间
    private void updateLimitationByDay(long currentTime) {
        // Does nothing when there are no items, which leaves the window and the changed flag as
        // they were.
        if (timeItems.isEmpty()) {
            Log.w(tag, "updateLimitationTime(long) timeItemList is empty.");
            return;
        }

        // The window becomes the whole calendar day in the camera's time zone that contains
        // currentTime, 86 400 000 ms long.
        long minTime = DeviceUtils.getStartOfDay(timeZone, currentTime);
        long maxTime = minTime + 24 * 3600 * 1000;

        if (minTime == minPlayTime && maxTime == maxPlayTime) {
            // minPlayTime、maxPlayTime 离当前事件命中范围内，不更新
            return;
        }

        minPlayTime = minTime;
        maxPlayTime = maxTime;

        // Set only when the day actually changed, because the check above returns early for the
        // same day.
        limitationChanged = true;
    }

    // 更新对应条目的最大和最小播放时间
    private void updateLimitationByRange(long leftTime, long rightTime) {
        // Finds a window that covers the ruler's visible range [leftTime, rightTime], snapped
        // outward to the items that contain either edge. It keeps the current window if that
        // already covers the range and otherwise widens the result to at least a day centred on
        // it.
        Logger.info(tag, cameraName + " ,updateLimitationTime:" + leftTime + ", viewRightTime:" + rightTime);
        if (timeItems.isEmpty()) {
            Log.w(tag, "updateLimitationTime(long, long) timeItemList is empty.");
            return;
        }

        long minTime = leftTime;
        long maxTime = rightTime;

        for (TimeItem item : timeItems) {
            Logger.info(tag, "timeItem:" + item);
            // Only items whose end minus start is below 3600 * 24 * 7 (604 800 in the same
            // millisecond units) may move the left edge; the right edge snaps to any containing
            // item.
            if (item.contains(leftTime) && item.getEndTime() - item.getStartTime() < 3600 * 24 * 7) {
                Logger.debug(tag, "find startTime:");

                minTime = item.getStartTime();
            }
            if (item.contains(rightTime)) {
                Logger.debug(tag, "find endTime:");
                maxTime = item.getEndTime();
            }
        }

        // No reload is needed when the existing window already contains the snapped range.
        if (-1 != minPlayTime && minPlayTime <= minTime && -1 != maxPlayTime && maxPlayTime >= maxTime) {
            // minPlayTime、maxPlayTime 离当前事件命中范围内，不更新
            Logger.info(tag, "那么不需要更新限制时间");
            return;
        }

        // Each bound is halved before adding, which keeps the sum within long range; an odd bound
        // loses half a millisecond to integer division.
        long midTime = minTime / 2 + maxTime / 2;
        long deltaTime = 43200000;//12 hour, 半天.
        Logger.info(tag, "startTime:" + minTime + ", midTime - deltaTime:" + (midTime - deltaTime) + ", midTime:" + midTime);
        // Stretches the range to at least 12 h either side of its middle. Example: range 10:00 to
        // 11:00 has middle 10:30, so the window becomes 22:30 the day before to 22:30 the same
        // day; a range longer than 24 h is kept as is.
        minTime = Math.min(minTime, midTime - deltaTime);
        maxTime = Math.max(maxTime, midTime + deltaTime);

        this.minPlayTime = minTime;
        this.maxPlayTime = maxTime;

        // Marks that the loaded local source is stale, so the next local seek reloads through
        // start().
        limitationChanged = true;
    }

    @Deprecated
    private void replaceTimeItems(List<TimeItem> timeItems) {
        // timeItems must be non-null here; a null argument just leaves the list empty.
        this.timeItems.clear();
        if (timeItems != null) {
            this.timeItems.addAll(timeItems);
        }
    }

    private File saveRecordFile(long duration) {
        // 源文件名：example.ext， 扩展名为.ext
        // duration:100,  example.ext ==> example_100.mp4
        String absoluteFilename = FilenameUtils.removeExtension(recordFile.getAbsolutePath()) + "_" + duration + ".mp4";
        File file = null;
        try {
            file = new File(absoluteFilename);
            // If the move fails the method returns null and the recording stays under its original
            // name.
            FileUtils.moveFile(recordFile, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Returns all playback bookkeeping to its initial values. It leaves the player, listeners,
     * camera and time zone unchanged and clears the shared item store, which empties what getItems
     * exposes.
     */
    private void resetState() {
        videoImageLoaded = false;
        seekPosition = -1;
        streamRecording = false;
        streamRecordingDuration = 0;
        recordFile = null;
        limitationChanged = false;
        minPlayTime = -1;
        maxPlayTime = -1;
        calendarTime = "";
        calendarTimeMs = -1;
        restorePosition = -1;
        timeItemStore.clear();
        playbackQueue.clear();
        playerErrorHelper.resetErrors();
        lastPosition = 0;
        startTimeInfo = new SeekState();
        lastSnapshot = null;
        speed = 1F;
    }

    /**
     * Clears only the recording flags; the file on disk is left alone.
     */
    private void clearRecordState() {
        setStreamRecording(false);
        recordFile = null;
        streamRecordingDuration = 0;
    }

    @Deprecated
    private boolean restartToFixPosition() {
        // Retries playback of the pending seek time inside the current item using the local
        // source. Every failing case stops the player and returns false.
        long timeMillSec = startTimeInfo.getTime();
        if (-1 == minPlayTime || -1 == maxPlayTime) {
            Log.w(tag, "restartToFixWrongPosition failed. limitMinPlayTime: " + minPlayTime + ", limitMaxPlayTime: " + maxPlayTime + ", timeMillSec: " + timeMillSec);
        } else {
            TimeItem curTimeItem = playbackQueue.getCurrentItem();
            if (curTimeItem == null) {
                Log.w(tag, "restartToFixWrongPosition failed. curTimeItem: null");
            } else if (curTimeItem.contains(timeMillSec)) {
                if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
                    player.stopRecordingContent();
                    player.stop();
                    playbackQueue.markStopped();
                    setVideoImageLoaded(false);
                }
                lastPosition = timeMillSec;
                setRestorePosition(timeMillSec);
                player.setVodCompletionListener(completionListener);
                player.setPlayerListener(playerListener);

                setLocalDataSource(cameraInfo.getIotId(), timeMillSec, "restartToFixWrongPosition()");

                playbackQueue.setCurrentItem(curTimeItem);
                playbackQueue.markStarted();
                startTimeInfo.setDragTime(timeMillSec);
                setSeekPosition(timeMillSec);
                setVideoImageLoaded(false);
                limitationChanged = false;
                return true;
            }
        }
        player.stopRecordingContent();
        player.stop();
        playbackQueue.markStopped();
        setVideoImageLoaded(false);
        return false;
    }

    // 从指定时间开始播放
    private boolean seekToCloud(long position) {
        // Validates like start, but if the player is not running, or has no current item, it falls
        // through to start(position) and loads a new source.
        Logger.debug(tag, cameraName + " position: " + position);
        if (position < 0) {
            Log.w(tag, cameraName + " seekTo failed. invalid argument position: " + position);
            return false;
        }
        if (-1 == minPlayTime || -1 == maxPlayTime) {
            Log.w(tag, cameraName + " seekTo failed. limitMinPlayTime: " + minPlayTime + ", limitMaxPlayTime: " + maxPlayTime + ", position: " + position);
            return false;
        }
        if (position > maxPlayTime) {
            Log.w(tag, cameraName + " seekTo failed. limitMaxPlayTime: " + maxPlayTime + ", but position: " + position);
            return false;
        }
        if (position < minPlayTime) {
            Log.w(tag, cameraName + " seekTo failed. limitMinPlayTime: " + minPlayTime + ", but position: " + position);
            return false;
        }

        if (player.getPlayerState() != LVPlayerState.STATE_READY && player.getPlayerState() != LVPlayerState.STATE_BUFFERING) {
            Logger.info(tag, cameraName + " seekTo current playerState is " + player.getPlayerState() + ", we have to start player as invoke start(long)");
        } else {
            TimeItem curTimeItem = playbackQueue.getCurrentItem();
            if (curTimeItem == null) {
                Log.w(tag, cameraName + " seekTo failed. position: " + position + " which curTimeItem is null. try using start(timeMillSec)");
            } else if (player.getPlayerState() == LVPlayerState.STATE_READY || player.getPlayerState() == LVPlayerState.STATE_BUFFERING) {
                // A time outside the current item makes the item containing or following it
                // current and reloads through start(), which applies its own containment check.
                if (!curTimeItem.contains(position)) {
                    // 命中的条目，是新的，需要重新播放当前时间段
                    // 新的任务也是时间范围，已经在回看播放列表。
                    TimeItem timeItem = TimeItem.findAtOrAfter(timeItems, position);
                    if (timeItem != null) {
                        Log.w(tag, cameraName + " seekTo Invalid position: " + position
                                + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime()
                                + "], new cloudTimeItem[" + timeItem.getStartTime() + ", " + timeItem.getEndTime()
                                + "],  position it not contain oldTimeItem. start with newTimeItem");
                        playbackQueue.setCurrentItem(timeItem);
                        start(position);
                        return true;
                    } else {
                        Log.w(tag, cameraName + " seekTo failed. Invalid position: " + position + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]");
                        return false;
                    }
                }

                setRestorePosition(position);
                Logger.debug(tag, cameraName + " seekTo, curTimeItem.getStartTime(): " + curTimeItem.getStartTime() + ", curTimeItem.getEndTime(): " + curTimeItem.getEndTime() + " offset: " + (position - curTimeItem.getStartTime()));
                // Cloud offsets are relative to the current file's start. Example: item starting
                // at 50 000 000 and position 50 090 000 seek to 90 000.
                player.seekTo(position - curTimeItem.getStartTime());
                // A fixed seek stays in the same source; the state callback clears it on the next
                // ready state.
                startTimeInfo.setFixedTime(position);
                setSeekPosition(-1);
                return true;
            } else {
                Logger.info(tag, cameraName + " seekTo current playerState is " + player.getPlayerState() + ", we have to start player as invoke start(long)");
            }
        }
        return start(position);
    }

    // 从指定时间开始播放
    private boolean seekToLocal(long position) {
        // Same validation and fallback as the cloud seek, but offsets are measured from
        // minPlayTime, because the local source is loaded for the whole window rather than one
        // item.
        Logger.debug(tag, cameraName + ", position: " + position + ", position timeText: " + timeFormatter.format(position));
        if (position < 0) {
            Log.w(tag, cameraName + " seekTo failed. invalid argument position: " + position);
            return false;
        }
        if (-1 == minPlayTime || -1 == maxPlayTime) {
            Log.w(tag, cameraName + " seekTo failed. limitMinPlayTime: " + minPlayTime + ", limitMaxPlayTime: " + maxPlayTime + ", position: " + position);
            return false;
        }
        if (position > maxPlayTime) {
            Log.w(tag, cameraName + " seekTo failed. limitMaxPlayTime: " + maxPlayTime + ", but position: " + position);
            return false;
        }
        if (position < minPlayTime) {
            Log.w(tag, cameraName + " seekTo failed. limitMinPlayTime: " + minPlayTime + ", but position: " + position);
            return false;
        }

        if (player.getPlayerState() != LVPlayerState.STATE_READY && player.getPlayerState() != LVPlayerState.STATE_BUFFERING) {
            Logger.info(tag, cameraName + " seekTo current playerState is " + player.getPlayerState() + ", we have to start player as invoke start(long)");
        } else {
            TimeItem curTimeItem = playbackQueue.getCurrentItem();
            if (curTimeItem == null) {
                Log.w(tag, cameraName + " seekTo failed. position: " + position + " which curTimeItem is null. try using start(timeMillSec)");
            } else {
                if (!curTimeItem.contains(position)) {
                    // 命中的条目，是新的，需要重新播放当前时间段
                    // 新的任务也是时间范围，已经在回看播放列表。
                    TimeItem timeItem = TimeItem.findAtOrAfter(timeItems, position);
                    if (timeItem != null) {
                        Log.w(tag, cameraName + " seekTo Invalid position: " + position
                                + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime()
                                + "], new pvrTimeItem[" + timeItem.getStartTime() + ", " + timeItem.getEndTime()
                                + "],  seekTo new Position and set currTimeItem to newPVRTimeItem");
                        playbackQueue.setCurrentItem(timeItem);
                        // When the window changed, the loaded source does not match it, so only a
                        // reload through start() can reach the new time.
                        if (limitationChanged) {
                            start(position);
                        } else {
                            lastPosition = position;
                            startTimeInfo.setFixedTime(position);
                            // Seeks within the window-wide stream. Example: minPlayTime 28 800 000
                            // and position 34 200 000 seek to 5 400 000.
                            player.seekTo(position - minPlayTime);
                        }
                        return true;
                    } else {
                        Log.w(tag, cameraName + " seekTo failed. Invalid position: " + position + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]");
                        return false;
                    }
                }
                Logger.info(tag, cameraName + " isLimitationChanged:" + limitationChanged);

                if (limitationChanged) {
                    start(position);
                } else {
                    setRestorePosition(position);
                    Logger.debug(tag, cameraName + " seekTo, limitMinPlayTime: " + minPlayTime + ", limitMaxPlayTime: " + maxPlayTime + " offset: " + (position - minPlayTime));
                    lastPosition = position;
                    startTimeInfo.setFixedTime(position);
                    player.seekTo(position - minPlayTime);
                    setSeekPosition(-1);
                }
                return true;
            }
        }
        // 播放器未播放，调用start从刚设置的position开始播放。
        return start(position);
    }

    /**
     * Loads and starts the device's recordings for the whole window. Both bounds are truncated to
     * whole seconds, and the offset is taken from the truncated start. Example: minPlayTime 1 000
     * 000 500 gives 1 000 000 s, and a target of 1 000 010 000 gives offset 10 000.
     */
    private void setLocalDataSource(@NonNull String cameraIotId, long timeMillSec, @NonNull String invokeBy) {
        int beginTimeInS = (int) (minPlayTime / 1000);
        int endTimeInS = (int) (maxPlayTime / 1000);
        long seekToPositionInMs = timeMillSec - beginTimeInS * 1000L;
        Logger.debug(tag, cameraName + " setDataSource. invoke by " + invokeBy + " timeMillSec: "
                + timeMillSec + ", beginTimeInS: " + beginTimeInS + ", endTimeInS: "
                + endTimeInS + ", seekToPositionInMs: " + seekToPositionInMs
                + ", state: " + player.getPlayerState());
        // Keeps the last frame on screen when the player stops, so switching sources does not
        // flash a blank view.
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setDataSourceByLocalRecordTime(cameraIotId, beginTimeInS, endTimeInS, seekToPositionInMs, 99);
        player.start();
    }

    /**
     * Loads one cloud file by name without starting playback; the caller starts it. The item start
     * is rounded up to a whole second and the offset is taken from that second. Example: start 1
     * 000 500 gives 1001 s, and a target of 1 005 000 gives offset 4000.
     */
    private void setCloudDataSource(@NonNull String cameraIotId, @NonNull CloudRecordFileItem timeItem, long timeMillSec, @NonNull String invokeMethod) {
        // 开始时间向上取整到秒
        int beginTimeInS = (int) ((timeItem.getStartTime() + 999) / 1000);
        int endTimeInS = (int) (timeItem.getEndTime() / 1000);
        long seekToPositionInMs = timeMillSec - beginTimeInS * 1000L;

        Logger.debug(tag, cameraName + " setDataSource, invokeMethod: " + invokeMethod
                + ", timeMillSec: " + timeMillSec + ", beginTimeInS: " + beginTimeInS
                + ", endTimeInS: " + endTimeInS + ", seekToPositionInMs: " + seekToPositionInMs
                + ", fileName: " + timeItem.getValue().getFileName());
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setDataSourceByCloudRecordFileName(cameraIotId, timeItem.getValue().getFileName(), seekToPositionInMs);
    }

    @Deprecated
    private void setMaxPlayTime(long maxPlayTime) {
        // Caps the bound at two hours past the current clock.
        this.maxPlayTime = Math.min(maxPlayTime, System.currentTimeMillis() + 7200 * 1000);

        if (getRestorePosition() > maxPlayTime) {
            setRestorePosition(-1);
        }
    }

    @Deprecated
    private void setMinPlayTime(long minPlayTime) {
        this.minPlayTime = minPlayTime;
        if (getRestorePosition() < minPlayTime) {
            setRestorePosition(-1);
        }
    }

    @Deprecated
    private long getMaxPlayTime() {
        return maxPlayTime;
    }

    @Deprecated
    private long getMinPlayTime() {
        return minPlayTime;
    }

    public float getSpeed() {
        Logger.debug(tag, cameraName + " current speed:" + speed);
        return speed;
    }

    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.renderedFirstFrameListener = listener;
    }

    public LVStreamConnectType getStreamConnectType() {
        if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            return null;
        }
        return player.getStreamConnectType();
    }

    public void setCameraListener(PlayerCallback cameraListener) {
        this.cameraListener = cameraListener;
    }

    public long getStreamRecordingDuration() {
        Logger.debug(tag, cameraName + " getStreamRecordingDuration, getPlayerState:" + player.getPlayerState());
        // The player's figure can drop back, so the largest value seen is kept; the warning below
        // fires when the player reports less than was seen before.
        long duration = player.getCurrentRecordingContentDurationInMs();
        Logger.debug(tag, cameraName + " duration:" + duration);
        streamRecordingDuration = Math.max(duration, streamRecordingDuration);

        if (streamRecordingDuration > duration) {
            Log.w(tag, cameraName + " getStreamRecordingDuration streamRecordingDuration > duration , streamRecordingDuration: " + streamRecordingDuration + ", duration: " + duration);
        }

        return streamRecordingDuration;
    }

    public long setRestorePosition(long restorePosition) {
        this.restorePosition = restorePosition;
        return restorePosition;
    }

    //获取录屏时长
    public String getStreamRecordingDurationText() {
        // Empty text when not recording. Otherwise the duration is split into hours, minutes and
        // seconds, for example 3 723 000 ms gives "01:02:03".
        if (!isStreamRecording()) {
            Log.w(tag, cameraName + " getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return "";
        }
        long streamRecordingDuration = getStreamRecordingDuration();
        if (-1 == streamRecordingDuration) {
            Log.w(tag, cameraName + " getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.");
            return "";
        }
        long hours = streamRecordingDuration / (3600 * 1000);
        long minutes = (streamRecordingDuration % (3600 * 1000)) / (60 * 1000);
        long seconds = (streamRecordingDuration % (60 * 1000)) / 1000;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    // 设置播放速度
    public boolean setSpeed(float speed) {
        // Clamped to [0.0625, 16]: 32 becomes 16 and 0.01 becomes 0.0625. The value is only stored
        // and applied in the ready state, so a request made earlier returns false and leaves the
        // stored speed unchanged.
        float realSpeed = Math.max(0.0625f, Math.min(16f, speed));
        Logger.debug(tag, cameraName + " setSpeed. speed: " + speed + ", realSpeed: " + realSpeed + ", player state: " + player.getPlayerState());

        if (player.getPlayerState() == LVPlayerState.STATE_READY) {
            this.speed = realSpeed;
            player.setPlaybackSpeed(realSpeed);
            return true;
        }
        return false;
    }

    public File getRecordFile() {
        return recordFile;
    }

    public long getSeekPosition() {
        return seekPosition;
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    public VideoDataManager getTimeItemStore() {
        return timeItemStore;
    }

    public void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;
    }

    public int getChannelIndex() {
        return this.channelIndex;
    }

    /**
     * Must run before any playback call. It also wires the error handler to errorCallback; the
     * state and completion listeners are attached later by start and restart-style paths.
     */
    public void createPlayer() {
        player = new LVVodPlayer(App.getInstance().getApplicationContext());
        // 设置画面拉伸方式
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        player.setDecoderStrategy(decoderStrategy);
        this.playerErrorHelper.setListener(errorCallback);
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    protected void updateTimeZone(CameraInfo cameraInfo) {
        // The zone combines this phone's raw UTC offset with the camera's zone ID; SimpleTimeZone
        // takes the offset from the first argument, and the ID only names it.
        final int deviceTzRawOffset = TimeZone.getDefault().getRawOffset();

        // 以设备的时区 ID 创建时区对象
        timeZone = new SimpleTimeZone(deviceTzRawOffset, cameraInfo.getDeviceInfo().getTimeZoneId());

        // Synchronized because the day-format helpers use the same formatter under the same lock.
        synchronized (dayDateFormat) {
            // 设置时区对象
            dayDateFormat.setTimeZone(timeZone);
        }
    }

    //截取播放的一帧
    public Bitmap takeSnapshot() {
        return player.snapShot();
    }

    public boolean isPlaybackFinished() {
        if (player == null) {
            Log.w(tag, "isPlaying player is null");
            return false;
        }

        return player.getPlayerState() == LVPlayerState.STATE_IDLE || player.getPlayerState() == LVPlayerState.STATE_ENDED;
    }

    public boolean isMuted() {
        if (player == null) {
            Log.w(tag, cameraName + " isMute player is null");
            return false;
        }
        Logger.info(tag, cameraName + " isMute:" + player.isMute() + ", isAudioFocus:" + player.isAudioFocus());
        // Losing audio focus counts as muted even when the player itself is not muted.
        return player.isMute() || !player.isAudioFocus();
    }

    public boolean canStartPlayback() {
        // True only when nothing is playing, the error handler holds a pending error and the
        // camera is online.
        if (isPlaying()) {
            Logger.debug(tag, cameraName + " isPlaying: " + this.isPlaying());
            return false;
        }
        if (!playerErrorHelper.hasPendingError()) {
            Logger.debug(tag, cameraName + " playerOnErrorHelper.isOnRestartState(): " + playerErrorHelper.hasPendingError());
            return false;
        }
        if (cameraInfo.isOnline()) {
            return true;
        }
        Logger.debug(tag, cameraName + " cameraInfo.isOnline(): " + cameraInfo.isOnline());
        return false;
    }

    public boolean startRecord(Context context) {
        // Recording needs a ready player; the record flags are cleared before that check, so a
        // failed call leaves no stale file reference behind.
        Logger.debug(tag, cameraName + " startRecord()" + (cameraInfo != null ? cameraInfo.getDeviceName() : ""));
        if (this.isStreamRecording()) {
            Log.e(tag, cameraName + " startRecord() start record failed. conflict state: isStreamRecording: true");
            return false;
        }
        // 这里清空录屏相关标志
        clearRecordState();
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            Log.w(tag, cameraName + " startRecord Illegal state. current player state is not LVPlayerState.STATE_READY, playState: " + player.getPlayerState());
            return false;
        }
        // start record
        RecordingFileManager recordingFileManager = new RecordingFileManager(context);
        // The output file is named after the camera's display name.
        String displayName = getCurrentItem().getDisplayName();
        File file = recordingFileManager.createVideoFile(displayName);
        if (file == null) {
            Log.w(tag, displayName + " startPhoneRecord create file failed.");
            return false;
        }
        // Flags and file are stored only when the player confirms success; any other code returns
        // false and leaves recording off.
        LVPlayerCode lvPlayerCode = player.startRecordingContent(file.getAbsolutePath());
        if (lvPlayerCode == LVPlayerCode.LV_PLAYER_SUCCESS) {
            setStreamRecording(true);
            recordFile = file;
        } else {
            Log.w(tag, displayName + " startRecord failed. ret: " + lvPlayerCode);
        }

        return lvPlayerCode == LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public boolean hasPlayQueueItems() {
        return playbackQueue.hasItems();
    }

    public File stopRecord() {
        Logger.debug(tag, cameraName + " stopRecord isStreamRecording: " + isStreamRecording());
        if (!isStreamRecording()) {
            return null;
        }
        // The duration is read before recording stops, since the player's duration figure is taken
        // from the active recording.
        long now = getStreamRecordingDuration();
        player.stopRecordingContent();

        // The file is renamed with the duration in milliseconds; null means the rename failed. The
        // record flags are cleared in either case.
        File file = saveRecordFile(now);

        clearRecordState();

        return file;
    }

    public boolean isCurrentItemPlayable() {
        if (playbackQueue.getCurrentItem() == null) {
            return false;
        }
        return playbackQueue.isCurrentItemPlayable();
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        // Requires updateTimeZone to have created the zone; the new offset changes the day
        // boundaries used by updateLimitationByDay.
        timeZone.setRawOffset(timeZoneOffset);
    }

    public boolean isStreamRecording() {
        return this.streamRecording;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    @Override
    public CameraInfo getCurrentItem() {
        return cameraInfo;
    }

    @Override
    public boolean isPositionValid(long pvrPosition) {
        // Delegates to the window check, so both bounds are exclusive and every time is rejected
        // while the window change is pending.
        return isPositionAllowed(pvrPosition);
    }

    @Deprecated
    public void onLegacyReset() {

    }

    @Override
    public void setTimeRulerView(PVRTimeRulerView timeRulerView) {
        // The ruler's visible range drives the play window; see updateLimitationByRange.
        updateLimitationByRange(timeRulerView.getLeftTime(), timeRulerView.getRightTime());
    }

    @Override
    public List<TimeItem> getItems() {
        return timeItems;
    }

    @Override
    public long getPosition() {
        return calendarTimeMs;
    }

    @Override
    public void setSource(String calendarTime) {
        Logger.debug(tag, "calendarTime: " + calendarTime);
        // Setting the same day text again keeps the restore position; a different day clears it,
        // since a time from another day cannot be resumed.
        if (TextUtils.equals(this.calendarTime, calendarTime)) {
            // 无更新，即不重设
            return;
        }

        if (-1 != getRestorePosition() && !TextUtils.equals(this.calendarTime, calendarTime)) {
            setRestorePosition(-1);
        }

        // 为当前选中的日期赋值
        this.calendarTime = calendarTime;
        // 将日期转换成毫秒，如 20171101
        calendarTimeMs = parseDayMillis(calendarTime);

    }

    @Override
    public String getSource() {
        return calendarTime;
    }

    @Override
    public TimeItem getCurrentRecord() {
        return playbackQueue.getCurrentItem();
    }

    @Override
    public boolean isReady() {
        // True only while buffering; a player that is already in the ready state returns false.
        return player != null && player.getPlayerState() == LVPlayerState.STATE_BUFFERING;
    }

    public boolean isVideoImageLoaded() {
        return videoImageLoaded;
    }

    /**
     * Parses yyyyMMdd text in the camera zone to the start of that day, for example "20171101" to
     * its midnight. Unparseable text yields 0.
     */
    public long parseDayMillis(String dateText) {
        long ret = 0;
        synchronized (dayDateFormat) {
            try {
                ret = dayDateFormat.parse(dateText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same parsing with the second formatter, which never has its time zone set, so it uses the
     * formatter's own default zone.
     */
    public long parseDayMillisAlt(String dateText) {
        long ret = 0;
        synchronized (secondDateFormat) {
            try {
                ret = secondDateFormat.parse(dateText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void pausePlayback() {
        Logger.debug(tag, cameraName + " pause");
        // The position is saved only when known (player ready, current item set, no pending drag);
        // otherwise the previous restore point stays.
        long position = getCurrentPosition();
        if (-1 != position) {
            setRestorePosition(position);
        }
        // Recording is stopped before pausing, so a paused stream is never left recording.
        player.stopRecordingContent();
        player.pause();
        playbackQueue.markPaused();
    }

    /**
     * Collects every cloud record page for the day and filters, dedupes and sorts the result. The
     * query starts 12 h before midnight to catch recordings that began the previous day.
     */
    public ApiResponse<List<CloudRecordFileItem>> queryCloudRecordsByDay(String dateTimeText, int recordType) {
        Logger.debug(tag, "dateTimeText: " + dateTimeText);
        ApiResponse<List<CloudRecordFileItem>> response = new ApiResponse<>();
        long beginTime = parseDayMillis(dateTimeText);
        long endTime = beginTime + 1000 * 3600 * 24;
        // 向前多查半天
        long queryBeginTime = beginTime - 1000 * 3600 * 12;

        BaseIOTDevice baseIOTDevice = IotDeviceFactory.createDevice(cameraInfo);
        List<CloudRecordFileItem> timeItemList = new ArrayList<>();
        int PAGE_SIZE = 300;
        int pageStart = 0;
        CloudRecordPage recordPage = null;
        do {
            Logger.debug(tag, "dateText: " + dateTimeText + ", pageStart: " + pageStart + ", pageSize: " + PAGE_SIZE);
            // Page indexes start at 0. The response's id, code and messages are overwritten on
            // each page, so the returned metadata is the last page's.
            ApiResponse<CloudRecordPage> res = baseIOTDevice.queryCloudRecordPage(queryBeginTime, endTime, recordType, pageStart++, PAGE_SIZE);
            response.setId(res.getId());
            response.setCode(res.getCode());
            response.setLocalizedMsg(res.getLocalizedMsg());
            response.setMessage(res.getMessage());

            recordPage = res.getData();
            if (recordPage != null) {
                if (recordPage.getRecordList() != null) {
                    for (CloudRecordInfo item : recordPage.getRecordList()) {
                        timeItemList.add(new CloudRecordFileItem(item));
                    }
                }
            }
        } while (recordPage != null && recordPage.hasNextPage());

        List<CloudRecordFileItem> rtnList = new ArrayList<>();
        for (CloudRecordFileItem timeItem : timeItemList) {
            // An item is kept when it starts inside [begin, end) or ends inside (begin, end]; an
            // item starting before midnight and ending after the next matches neither test.
            if ((timeItem.getStartTime() >= beginTime && timeItem.getStartTime() < endTime) ||
                    (timeItem.getEndTime() > beginTime && timeItem.getEndTime() <= endTime)) {
                boolean exist = false;
                for (CloudRecordFileItem t : rtnList) {
                    // Items with the same start and end count as duplicates; the first one seen is
                    // kept.
                    if ((timeItem.getStartTime() == t.getStartTime() && timeItem.getEndTime() == t.getEndTime())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    rtnList.add(timeItem);
                }
            }
        }

        // Sorted with the shared TimeItem comparator before being returned.
        Collections.sort(rtnList, TimeItem.COMPARATOR);
        response.setData(rtnList);
        return response;
    }

    /**
     * Single synchronous query for the day's device recordings; the data stays null when the
     * device returns no result or no record list.
     */
    public ApiResponse<List<TimeItem>> queryTimeItemsByDay(String dateTimeText, int recordType) {
        ApiResponse<List<TimeItem>> response = new ApiResponse<>();
        //获取开始时间
        long beginTime = parseDayMillis(dateTimeText);

        // 结束时间，单位毫秒，不包含
        long endTime = beginTime + 1000 * 3600 * 24;
        Logger.debug(tag, "dateTimeText: " + dateTimeText + ", beginTime: " + beginTime + ", endTime: " + endTime);

        BaseIOTDevice baseIOTDevice = IotDeviceFactory.createDevice((cameraInfo));
        ApiResponse<RecordListResult> apiResponse = baseIOTDevice.queryPvrRecordListSync(beginTime, endTime, recordType);
        response.setId(apiResponse.getId());
        response.setCode(apiResponse.getCode());
        response.setLocalizedMsg(apiResponse.getLocalizedMsg());
        response.setMessage(apiResponse.getMessage());
        if (apiResponse.getData() != null) {
            RecordListResult recordListResult = apiResponse.getData();
            if (recordListResult.getRecords() != null) {
                List<TimeItem> lt = new ArrayList<TimeItem>();
                List<RecordListResult.RecordFile> res = recordListResult.getRecords();
                for (RecordListResult.RecordFile item : res) {
                    TimeItem t = new TimeItem(item);
                    lt.add(t);
                }
                response.setData(lt);
            }
        }
        return response;
    }

    /**
     * Listeners are removed before release so that no callback reaches this helper during
     * teardown. After this, methods that do not check for null will fail until createPlayer runs
     * again.
     */
    public void release() {
        // 删除播放器事件监听
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        // 释放播放器资源
        player.release();
        // 释放内存
        player = null;
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            Log.w(tag, "isPlaying player is null");
            return false;
        }

        return player.getPlayerState() == LVPlayerState.STATE_READY;
    }

    /** Where the ruler points when nothing was played or chosen yet: now. */
    public long getDefaultTime() {
        return System.currentTimeMillis();
    }

    public long getRestorePlayPosition() {
        // A saved restore time of 0 or below is ignored.
        if (restorePosition > 0) {
            return restorePosition;
        }

        TimeItem curTimeItem = playbackQueue.getCurrentItem();
        if (curTimeItem != null) {
            // Without a saved time, the current item's start is clamped into the window. Example:
            // window 08:00 to 20:00 and an item starting at 07:30 give 08:00. Next comes the first
            // item's start, and -1 when there are no items.
            return Math.max(minPlayTime, Math.min(maxPlayTime, curTimeItem.getStartTime()));
        } else if (timeItems.size() > 0) {
            return Math.max(minPlayTime, timeItems.get(0).getStartTime());
        }

        return -1;
    }

    /**
     * Reloads the local source from lastPosition after a reset, whatever the cloud flag is;
     * listeners are not attached again here.
     */
    public void restart() {
        if (null == player) {
            return;
        }

        // 先重置播放器
        player.reset();
        long timeMillSec = lastPosition;

        setRestorePosition(timeMillSec);

        setLocalDataSource(cameraInfo.getIotId(), timeMillSec, "restart()");

        playbackQueue.markStarted();
        startTimeInfo.setDragTime(timeMillSec);
        setSeekPosition(timeMillSec);
        setVideoImageLoaded(false);
        limitationChanged = false;
    }

    public void restore() {
        Logger.debug(tag, cameraName + " restore()");

        LVPlayerState playerState = player.getPlayerState();
        Logger.debug(tag, cameraName + " restore:" + playerState);
        // A running player with a current item is resumed in place; otherwise playback restarts
        // from getRestorePlayPosition, and nothing happens when that is 0 or below.
        if ((LVPlayerState.STATE_BUFFERING == playerState || LVPlayerState.STATE_READY == playerState)) {
            if (playbackQueue.getCurrentItem() != null) {
                player.resume();
                playbackQueue.markResumed();
            } else {
                Logger.warn(tag, cameraName + " restore failed. curTimeItem: null");
            }
        } else {
            long restorePosition = getRestorePlayPosition();
            if (restorePosition > 0) {
                Logger.info(tag, cameraName + " restore player start. playerState: " + playerState);
                start(restorePosition);
            } else {
                Logger.warn(tag, cameraName + " restore failed. invalid restorePlayPosition: " + restorePosition);
            }
        }
    }

    @Deprecated
    public void clearTimeItems() {
        timeItems.clear();
    }

    public void onDetached() {
    }

    public String formatDayTime(long timeMillSec) {
        synchronized (dayDateFormat) {
            // The borrowed Date is returned to the pool inside the lock, before the text is
            // returned.
            Date date = datePool.obtain();
            date.setTime(timeMillSec);
            String ret = dayDateFormat.format(date);
            datePool.recycle(date);
            return ret;
        }
    }

    public void initWithCamera(CameraInfo cameraInfo) {
        // The camera must be non-null, because updateTimeZone reads its device info. resetState
        // runs last, so the previous camera's state is cleared after the new zone is set.
        this.cameraInfo = cameraInfo;
        this.cameraName = cameraInfo != null ? cameraInfo.getDeviceName() : "";
        this.timeItems = timeItemStore.getAllItems();
        updateTimeZone(cameraInfo);
        resetState();
    }

    public String formatDayTimeAlt(long timeMillSec) {
        synchronized (secondDateFormat) {
            Date date = datePool.obtain();
            date.setTime(timeMillSec);
            String ret = secondDateFormat.format(date);
            datePool.recycle(date);
            return ret;
        }
    }

    @Override
    public boolean seekTo(long timeMillSec) {
        // The cloud flag is fixed at construction, so one helper always takes the same path.
        if (cloud) {
            return seekToCloud(timeMillSec);
        }
        return seekToLocal(timeMillSec);
    }

    // 指定时间播放(时间戳，单位毫秒)
    @Override
    public boolean start(long timeMillSec) {
        if (cloud) {
            return startCloudPlayback(timeMillSec);
        }
        return startLocalPlayback(timeMillSec);
    }

    @Override
    public void stop() {
        Logger.debug(tag, cameraName + " stop");
        // Listeners are detached first, so stopping does not trigger the completion or state
        // callbacks. The snapshot is taken before stop while a frame may still be shown.
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        updateLastSnapshot();
        player.stopRecordingContent();
        player.stop();
        playbackQueue.markStopped();
        setSeekPosition(-1);
        setVideoImageLoaded(false);
    }

    /**
     * Returns -1 unless there is a player, a current item, a ready state and no pending drag.
     */
    public long getCurrentPosition() {
        if (player == null) {
            Log.w(tag, "getCurrentPosition player: null");
            return -1;
        }

        TimeItem curTimeItem = playbackQueue.getCurrentItem();
        if (curTimeItem == null) {
            Log.w(tag, "getCurrentPosition curTimeItem: null");
            return -1;
        }

        if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            Log.w(tag, "getCurrentPosition playState: " + player.getPlayerState());
            return -1;
        }

        if (startTimeInfo.isIdle() || !startTimeInfo.isDrag()) {
            // Absolute time is the source base plus the player offset: the item start for cloud
            // and minPlayTime for local. A fixed seek's target acts as a lower bound, so the time
            // does not jump back before the player catches up.
            long playerTimeMillSec = (cloud ? curTimeItem.getStartTime() : minPlayTime) + player.getCurrentPositionMs();
            lastPosition = Math.max(startTimeInfo.getTime(), playerTimeMillSec);
            // Logs only during epoch seconds divisible by 5, which limits output from frequent
            // polling.
            if (System.currentTimeMillis() / 1000 % 5 == 0) {
                Logger.debug(tag, cameraName + " player.getCurrentPosition(): " + player.getCurrentPositionMs()
                        + ", playerTimeMillSec: " + playerTimeMillSec
                        + ", currentPosition: " + lastPosition);
            }
            return lastPosition;
        }
        Log.w(tag, "getCurrentPosition statTimeInfo consume: false. startTimeInfo: " + startTimeInfo);


        return -1;
    }

    public int getBitRate() {
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return -1;
        }
        LVPlayInfo playInfo = player.getCurrentPlayInfo();
        if (playInfo != null) {
            int bitRate = playInfo.bitRate;
            if (bitRate >= 0) {
                // The player's rate is divided by 8, so 800 becomes 100; a negative value or
                // missing info gives -1.
                return bitRate / 8;
            }
        }
        return -1;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    // 获取最后一桢画面
    public Bitmap getLastSnapshot() {
        return lastSnapshot;
    }

    // 是否禁音
    public void setMute(boolean mute) {
        Logger.debug(tag, cameraName + " setMute mute: " + mute);
        if (player == null) {
            Log.w(tag, cameraName + " setMute player is null");
            return;
        }

        // Unmuting also requests audio focus, which isMuted also checks.
        player.mute(mute);
        // 如果不是禁声，那么就应该申请音频焦点
        if (!mute) {
            player.audioFocus();
        }
    }

    // 播放完成事件监听
    public void setCompletionListener(OnCompletionListener playbackCompletionListener) {
        this.playbackCompletionListener = playbackCompletionListener;
    }

    // playerState 状态监听
    public void setPlayerStateListener(OnPlayerStateChangedListener listener) {
        this.playerStateListener = listener;
    }

    // 获取自动恢复播放位置
    public long getRestorePosition() {
        return restorePosition;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }
}
