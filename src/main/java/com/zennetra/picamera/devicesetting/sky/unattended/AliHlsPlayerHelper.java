/*
 * Plays a camera's cloud recordings through an LVVodPlayer and looks up one day's recordings from
 * the device. Call createPlayer first: most methods use the player without a null check, and
 * releasePlayer sets it back to null. queryCloudVideos returns a deduplicated, sorted list.
 * startAtTime or startRecordItem stop any active playback, attach the two internal listeners and
 * start the chosen file. Player callbacks are forwarded to whatever listeners the setters
 * installed, and stop or releasePlayer detach them again. Day strings are parsed and formatted
 * with SimpleDateFormat objects, each guarded by its own lock because the formatter holds mutable
 * state.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordPage;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.cloudvideo.CloudRecordFileItem;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DatePool;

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

public class AliHlsPlayerHelper implements PvrPlayer {
    private static final String TAG = "AliHLSPlayerHelper";

    public static final String DAY_FORMAT = "yyyyMMdd";
    public static final String MONTH_FORMAT = "yyyyMM";
    /**
     * Last item handed to startAtTime or startRecordItem; startAtTime stores it before validating,
     * so a rejected call still replaces it.
     */
    private TimeItem recordItem;

    private LVVodPlayer player = null;
    private CameraInfo cameraInfo = null;
    private int channelIndex = 0;
    /**
     * Set true by startPlayback, startAtTime and startRecordItem, and false by pausePlayback and
     * stop; it records what the caller asked for, not the player state.
     */
    public boolean playRequested = false;
    private boolean restarting = false;


    /**
     * Absolute start time of the current playback in milliseconds, or -1 after stop.
     */
    private long playStartMs = -1;
    /**
     * Measured on the SystemClock.elapsedRealtime clock, so durations derived from it are
     * unaffected by wall-clock changes.
     */
    private long phoneRecordStartMs = 0;

    private String phoneRecordPath = null;
    private boolean phoneRecording = false;
    private boolean pausedFlag = false;
    /**
     * Bounds used by resolveStartTime to clamp a start time; both stay -1 until a range is set.
     */
    private long rangeStartMs = -1;
    private long rangeEndMs = -1;

    /**
     * Selected day as a "yyyyMMdd" string; calendarTimeMs holds its midnight parsed in the device
     * time zone.
     */
    private String calendarTime = "";
    private long calendarTimeMs = -1;
    /**
     * -1 means no pending seek.
     */
    private long pendingSeekMs = -1; // 跳转位置时间戳毫秒

    private RecordCache stateHolder = new RecordCache();
    private long currentPositionMs = 0;
    private long spareTimeMs = 0;
    private List<CloudRecordFileItem> cloudVideos = new ArrayList<>();
    private CloudRecordFileItem currentItem = null;
    /**
     * Pool of reusable Date objects that the format methods borrow and return, so formatting does
     * not allocate a new Date each time.
     */
    private DatePool datePool = new DatePool(3);
    /**
     * Only this formatter receives the device time zone from initTimeZone and setTimeZone.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_FORMAT);
    private SimpleTimeZone timeZone = null;
    /**
     * Same pattern, but no shown code sets its time zone, so it parses and formats in the JVM
     * default zone.
     */
    private SimpleDateFormat dayFormatCopy = new SimpleDateFormat(DAY_FORMAT);
    /**
     * Collects player errors; hasPendingError feeds isOnRestartState, and resetErrors runs before
     * each new start.
     */
    private PlayerErrorHandler playerErrorHelper = new PlayerErrorHandler(TAG);
    /**
     * Changes only when setPlaybackSpeed succeeds; stop resets it to 1.0.
     */
    private float playbackSpeed = 1.0F;

    private Context context = null;

    // iotplayer callback
    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener firstFrameListener = null;
    private OnPlayerStateChangedListener stateListener = null;
    /**
     * Adapter that turns the player's callbacks into calls on the listener fields; it is attached
     * by the start methods and detached by stop and releasePlayer.
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onError(LVPlayerError errorCode) {
            if (playerErrorHelper != null) {
                // Wraps the player's error code in a PlayerException so the error handler gets one
                // exception type.
                PlayerException exception = new  PlayerException(errorCode);
                playerErrorHelper.onError(exception);
            }
        }

        @Override
        public void onPlayerStateChange(LVPlayerState state) {
            Logger.info(TAG, " state: " + state.getValue());
            // Drops state changes that arrive after releasePlayer has cleared the player.
            if (player == null) {
                return;
            }

            if (stateListener != null) {
                stateListener.onPlayerStateChange(state.getValue());
            }
        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }

        @Override
        public void onSeiInfoUpdate(byte[] sei, int emulationPreventionByteNum, long utcMs) {

        }

        @Override
        public void onStandardSeiInfoUpdate(byte[] sei, int emulationPreventionByteNum, long utcMs) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame(int elapsedMs) {
            // The elapsed milliseconds are not passed on; the listener only learns that a first
            // frame was drawn.
            if (firstFrameListener != null) {
                firstFrameListener.onRenderedFirstFrame();
            }
        }
    };
    private OnCompletionListener completionListener = null;
    /**
     * Forwards end-of-stream from the player to the completion listener set by
     * setCompletionListener.
     */
    private ILVVodPlayerCompletionListener vodCompletionListener = new ILVVodPlayerCompletionListener() {
        @Override
        public void onCompletion() {
            Logger.info(TAG, "onCompletion");
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    private OnVideoSizeChangedListener videoSizeListener = null;

    /**
     * 构造云录像播放
     *
     * @param context
     * @param cameraInfo
     */
    public AliHlsPlayerHelper(Context context, CameraInfo cameraInfo) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        // cameraInfo must be non-null and carry device info, because initTimeZone reads the device
        // id from it.
        initTimeZone(cameraInfo);
    }

    @Deprecated
    private void clampRangeEnd(long endMs) {
        // Caps the end at now plus two hours (7,200,000 ms), then clears a pending seek that lies
        // beyond the endMs as passed in, not the capped value.
        long currentEndMs = Math.min(endMs, System.currentTimeMillis() + 2 * 60 * 60 * 1000);
        rangeEndMs = currentEndMs;
        if (getPendingSeek() > endMs) {
            setPendingSeek(-1);
        }
    }

    @Deprecated
    private void setRangeStart(long start) {
        // Clears a pending seek earlier than the new start; with a positive start, an unset -1 is
        // also below it and is simply written again.
        rangeStartMs = start;
        if (getPendingSeek() < start) {
            setPendingSeek(-1);
        }
    }

    @Deprecated
    private void clearCloudVideos() {
        cloudVideos.clear();
    }

    @Deprecated
    private long getRangeEnd() {
        return rangeEndMs;
    }

    @Deprecated
    private long getRangeStart() {
        return rangeStartMs;
    }

    @Deprecated
    private void replaceCloudVideos(List<CloudRecordFileItem> items) {
        cloudVideos.clear();
        if (items != null) {
            cloudVideos.addAll(items);
        }
    }

    /**
     * Returns true only when the player is not in STATE_READY, an error is pending and the camera
     * reports itself online.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            Log.i(TAG, "isOnRestartState, isPlaying: " + isPlaying());
            return false;
        }
        if (!playerErrorHelper.hasPendingError()) {
            Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + playerErrorHelper.hasPendingError());
            return false;
        }
        if (cameraInfo.isStatusOnline()) {
            return true;
        }
        Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " +  cameraInfo.isStatusOnline());
        return false;
    }

    public boolean isPhoneRecording() {
        return phoneRecording;
    }

    public boolean isRestarting() {
        return restarting;
    }


    /**
     * Returns midnight of the given day in the device time zone, in epoch milliseconds, or 0 when
     * the text cannot be parsed.
     */
    public long parseDayMillis(String value) {
        long result;
        synchronized(dayFormat) {
            try {
                result = this.dayFormat.parse(value).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return result;
    }

    /**
     * Same parse as parseDayMillis, but in the JVM default time zone, because dayFormatCopy never
     * gets the device zone.
     */
    public long parseDayMillisAlt(String value) {
        long result;
        synchronized(this.dayFormatCopy) {
            try {
                result = this.dayFormatCopy.parse(value).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return result;
    }

    /**
     * Requires a created player.
     */
    public void pausePlayback() {
        Logger.info(TAG, "pause");
        playRequested = false;
        player.pause();
    }

    /**
     * 查询云录像
     *
     * @param dateTimeText
     * @param channelIndex
     * @return
     */
    public ApiResponse<List<CloudRecordFileItem>> queryCloudVideos(String dateTimeText, int channelIndex) {
        Logger.info(TAG, "dateTimeText: " + dateTimeText);
        ApiResponse<List<CloudRecordFileItem>> response = new ApiResponse<>();
        long startMillis = parseDayMillis(dateTimeText);
        long endMillis = startMillis + 86400000L;

        // 查询起点提前半天, 以包含跨天的录像
        long beginMillis = startMillis - 43200000L;
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        List<CloudRecordFileItem> items = new ArrayList<>();
        int pageNo = 0;
        int pageSize = 300;
        boolean hasMore;
        do {
            Logger.info(TAG, "dateText: " + dateTimeText + ", pageStart: " + pageNo + ", pageSize: " + pageSize);
            // Page numbers start at 0; a response without data ends the loop, because hasMore then
            // becomes false.
            ApiResponse<CloudRecordPage> resultResponse = iotDevice.queryCloudRecordPage(beginMillis, endMillis, channelIndex, pageNo, pageSize);
            // Each page overwrites the id, code and messages, so the returned response carries the
            // status of the last page fetched.
            response.setId(resultResponse.getId());
            response.setCode(resultResponse.getCode());
            response.setLocalizedMsg(resultResponse.getLocalizedMsg());
            response.setMessage(resultResponse.getMessage());
            CloudRecordPage page;
            if ((page = resultResponse.getData()) != null) {
                CloudRecordPage finalPage = page;
                if (finalPage.getRecordList() != null) {

                    for (CloudRecordInfo recordInfo : finalPage.getRecordList()) {
                        CloudRecordFileItem fileItem = new CloudRecordFileItem(recordInfo);
                        items.add(fileItem);
                    }
                }
            }

            pageNo++;
            hasMore = page != null && page.hasMore();
        } while (hasMore);

        // 去重后发送
        List<CloudRecordFileItem> tmp = new ArrayList<>();
        for (CloudRecordFileItem item : items) {
            // The half day fetched before midnight brings in recordings that began the previous
            // day; this test keeps only those that start or end inside the requested day.
            if ((item.getStartTime() >= startMillis && item.getStartTime() < endMillis)
                    || ((item.getEndTime() > startMillis) && item.getEndTime() <= endMillis)) {
                boolean found = false;
                // Linear scan of the items already kept, so deduplication costs grow with the
                // square of the item count.
                for (TimeItem other : tmp) {
                    if (item.getStartTime() == other.getStartTime() && item.getEndTime() == other.getEndTime()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    tmp.add(item);
                }
            }
        }

        Collections.sort(tmp, TimeItem.COMPARATOR);
        response.setData(tmp);
        return response;
    }

    public void releasePlayer() {
        // Listeners are detached before release so no callback reaches this object afterwards; the
        // null player then makes isPlaying, setMuted and isMuted return early.
        player.setPlayerListener(null);
        player.setVodCompletionListener( null);
        player.release();
        player = null;
    }

    public void resetPlayer() {
        if (player != null) {
            player.reset();
        }
    }

    /**
     * Order of precedence: a positive pending seek, then the current item's start clamped into the
     * range, then the first cloud video's start raised to the range start, else -1. Example: range
     * 1000–5000 and item start 6000 gives min(5000, 6000) = 5000, then max(1000, 5000) = 5000.
     */
    public long resolveStartTime() {
        long startTimeMs = pendingSeekMs;
        if (startTimeMs > 0) {
            return startTimeMs;
        }
        if (currentItem != null) {
            return Math.max(rangeStartMs, Math.min(rangeEndMs, currentItem.getStartTime()));
        }
        if (cloudVideos.size() > 0) {
            return Math.max(rangeStartMs, cloudVideos.get(0).getStartTime());
        }
        return -1;
    }

    /**
     * Plays currentItem from offset 0; currentItem and a created player must both be non-null.
     */
    public void startCloudPlayback() {
        player.setDataSourceByCloudRecordFileName(cameraInfo.getDeviceInfo().getIotId(),
                currentItem.getValue().getFileName(), 0);
        player.start();
    }

    /**
     * The zone changes under the same lock that parse and format hold, so no call sees the
     * formatter half-updated.
     */
    public void setTimeZone(SimpleTimeZone timeZone) {
        synchronized (dayFormat) {
            dayFormat.setTimeZone(timeZone);
            this.timeZone = timeZone;
        }
    }

    public void setMuted(boolean muted) {
        if (player == null) {
            Log.w(TAG, "setMute player is null");
            return;
        }
        player.mute(muted);
    }

    public void setCompletionListener( OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setStateListener( OnPlayerStateChangedListener listener) {
        this.stateListener = listener;
    }

    public void setPreparedListener( OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public CameraInfo getCurrentItem() {
        return cameraInfo;
    }

    @Override
    public boolean isPositionValid(long timeMillis) {
        return false;
    }

    @Override
    public void setTimeRulerView(@NonNull PVRTimeRulerView timeRulerView) {

    }

    @Override
    public List<CloudRecordFileItem> getItems() {
        return cloudVideos;
    }

    @Override
    public long getPosition() {
        return calendarTimeMs;
    }

    /**
     * A repeated day is ignored. When the day changes, any pending seek is dropped; after the
     * early return the text check in the condition is always true.
     */
    @Override
    public void setSource(String timeStamp) {
        Logger.info(TAG, "calendarTime: " + timeStamp);
        if (TextUtils.equals(this.calendarTime, timeStamp)) {
            return;
        }
        if (-1 != getPendingSeek() &&
                !TextUtils.equals(this.calendarTime, timeStamp)) {
            setPendingSeek(-1);
        }
        this.calendarTime = timeStamp;
        this.calendarTimeMs = parseDayMillis(calendarTime);
    }

    @Override
    public String getSource() {
        return calendarTime;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void setFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    public void setVideoSizeListener(OnVideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }

    public void setPlayerErrorListener(PlayerCallback callback) {
        playerErrorHelper.setListener(callback);
    }

    /**
     * Returns its argument, so a caller can store and use the value in one expression.
     */
    public long setPendingSeek(long timeStamp) {
        pendingSeekMs = timeStamp;
        return timeStamp;
    }

    /**
     * Clamps to 0.0625–16, so 32 becomes 16 and 0.01 becomes 0.0625. The speed is applied and
     * stored only in STATE_READY; in any other state it returns false and leaves the stored speed
     * unchanged.
     */
    public boolean setPlaybackSpeed(float speed) {
        float realSpeed = Math.max(0.0625f, Math.min(16, speed));
        Logger.info(TAG, "setSpeed. speed: " + speed + ", realSpeed: " + realSpeed + ", player state: " + player.getPlayerState());
        if (player.getPlayerState() == LVPlayerState.STATE_READY) {
            playbackSpeed = realSpeed;
            player.setPlaybackSpeed(realSpeed);
            return true;
        }
        return false;
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    public void onHostDestroy() {

    }

    public void setPlayStartMs(long startMs) {
        this.playStartMs = startMs;
    }

    /**
     * Borrows a Date from the pool, formats it in the device time zone and returns it to the pool,
     * all while holding the dayFormat lock.
     */
    public String formatDayMillis(long millis) {
        synchronized (dayFormat) {
            Date date = datePool.obtain();
            date.setTime(millis);
            String result = dayFormat.format(date);
            datePool.recycle(date);
            return result;
        }
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            Log.w(TAG, "isPlaying player is null");
            return false;
        }
        // Only STATE_READY counts as playing; buffering or any other state returns false.
        return player.getPlayerState() == LVPlayerState.STATE_READY;
    }

    public String formatDayMillisAlt(long millis) {
        synchronized (dayFormatCopy) {
            Date date = datePool.obtain();
            date.setTime(millis);
            String result = dayFormatCopy.format(date);
            datePool.recycle(date);
            return result;
        }
    }

    public void setChannelIndex(int chanelIndex) {
        this.channelIndex = chanelIndex;
    }

    @Override
    public CloudRecordFileItem getCurrentRecord() {
        return currentItem;
    }

    public Bitmap takeSnapshot() {
        return player.snapShot();
    }

    /**
     * Returns -1 unless the player is ready; otherwise it also caches the position for seekTo to
     * overwrite later.
     */
    public long getCurrentPositionMs() {
        if (player != null && player.getPlayerState() == LVPlayerState.STATE_READY) {
            this.currentPositionMs = player.getCurrentPositionMs();
            Logger.info(TAG, "player.getCurrentPosition(): " + player.getCurrentPositionMs() + ", currentPosition: " + currentPositionMs);
            return currentPositionMs;
        }
        return -1;
    }

    public void startPlayback() {
        playRequested = true;
        player.start();
    }

    /**
     * Returns -1 unless the player is ready and reports a non-negative bitRate, which is divided
     * by 8, so 800 becomes 100.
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

    /** 定位到时间戳开始播放
     * @param timeMillSec
     * @param recordItem
     * @return
     */
    public boolean startAtTime(long timeMillSec, TimeItem recordItem) {
        Logger.info(TAG, "timeMillSec: " + timeMillSec);
        this.playRequested = true;
        this.recordItem = recordItem;
        if (timeMillSec < 0) {
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }
        if (recordItem == null) {
            Log.w(TAG, "start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList");
            return false;
        }
        if (!recordItem.contains(timeMillSec)) {
            return false;
        }
        setPendingSeek(timeMillSec);
        if (player.getPlayerState() == LVPlayerState.STATE_READY || player.getPlayerState() == LVPlayerState.STATE_BUFFERING) {
            player.stop();
            player.stopRecordingContent();
        }
        playerErrorHelper.resetErrors();

        player.setPlayerListener(playerListener);
        player.setVodCompletionListener(vodCompletionListener);
        // The start is rounded up to whole seconds: a start of 10,500 ms gives (10,500+999)/1000 =
        // 11 s. A request for 15,000 ms then yields an offset of 15,000 − 11,000 = 4,000 ms. The
        // end in seconds is only logged.
        int beginTimeInS = (int) ((recordItem.getStartTime() + 999L) / 1000L);
        int endTimeInS = (int) (recordItem.getEndTime() / 1000L);

        long seekToPositionInMs = timeMillSec - beginTimeInS * 1000L;

        Logger.info(TAG, "timeMillSec: " + timeMillSec + ", beginTimeInS: " + beginTimeInS + ", endTimeInS: " + endTimeInS + ", encryptType: " + 0 + ", seekToPositionInMs: " + seekToPositionInMs + ", fileName: " + recordItem.getFileName());

        // The offset is milliseconds from the file's first whole second, not an absolute
        // timestamp.
        player.setDataSourceByCloudRecordFileName(cameraInfo.getDeviceInfo().getIotId(), recordItem.getFileName(), seekToPositionInMs);
        player.start();

        // Stores the absolute time that was requested, not the rounded file start.
        setPlayStartMs(timeMillSec);
        setRestarting(false);
        return true;
    }

    public long getDurationMs() {
        return player.getDurationMs();
    }

    /**
     * Same stop, reset and listener steps as startAtTime, but the file plays from offset 0; the
     * seconds values computed below do not reach the player.
     */
    public boolean startRecordItem(TimeItem recordItem) {
        if (recordItem == null) {
            return false;
        }
        this.playRequested = true;
        this.recordItem = recordItem;
        if (player.getPlayerState() == LVPlayerState.STATE_READY || player.getPlayerState() == LVPlayerState.STATE_BUFFERING) {
            player.stop();
            player.stopRecordingContent();
        }
        playerErrorHelper.resetErrors();

        player.setPlayerListener( playerListener);
        player.setVodCompletionListener(vodCompletionListener);
        long beginTimeInS = (long) ((recordItem.getStartTime() + 999L) / 1000L);
        long endTimeInS = (long) (recordItem.getEndTime() / 1000L);
        long seekToPositionInS =  0;

        player.setDataSourceByCloudRecordFileName(cameraInfo.getDeviceInfo().getIotId(), recordItem.getFileName(), seekToPositionInS);
        player.start();

        // Playback start is the item's exact start time in milliseconds.
        setPlayStartMs(recordItem.getStartTime());
        setRestarting(false);
        return true;
    }

    public SimpleTimeZone getTimeZone() {
        return timeZone;
    }

    public boolean isContextReady(Context context) {
        return false;
    }

    /**
     * Appends the elapsed recording time in milliseconds to the file name: clip.mp4 after 12,345
     * ms becomes clip_12345.mp4. The path must contain a dot. If the move fails, the error is only
     * printed and the file keeps its old name.
     */
    public void stopPhoneRecord() {
        if (phoneRecording) {
            player.stopRecordingContent();
            phoneRecording = false;
            long recordDuration = SystemClock.elapsedRealtime() - phoneRecordStartMs;
            phoneRecordStartMs = 0;

            // 重命名文件增加时长后缀
            File src = new File(phoneRecordPath);
            phoneRecordPath = phoneRecordPath.substring(0, phoneRecordPath.lastIndexOf("."));
            String targetPath = phoneRecordPath + "_" + recordDuration + ".mp4";
            Logger.info(TAG, "stopPhoneRecord: " + phoneRecordPath);
            try {
                FileUtils.moveFile(src, new File(targetPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            phoneRecordPath = "";
            phoneRecordStartMs = 0;
        }
    }

    /**
     * Formats elapsed time as HH:MM:SS: 3,725,000 ms gives 1 h, 125,000 ms left gives 2 min, and
     * 5,000 ms gives 5 s, so "01:02:05". Returns an empty string when not recording.
     */
    public String getPhoneRecordTime() {
        if (!phoneRecording) {
            Log.w(TAG, "updatePhoneRecordTime isPhoneRecord: " + false + ". Please start phone record.");
            return "";
        }
        long lastTimeMs = SystemClock.elapsedRealtime() - phoneRecordStartMs;
        long lastHour = lastTimeMs / (60 * 60 * 1000);
        long lastMin = (lastTimeMs % (60 * 60 * 1000)) / (60 * 1000);
        long lastSecond = (lastTimeMs % (60 * 60 * 1000) % (60 * 1000)) / 1000;

        return String.format("%02d:%02d:%02d", lastHour, lastMin, lastSecond);
    }

    public long getPendingSeek() {
        return pendingSeekMs;
    }

    @Override
    public boolean seekTo(long timeMillSec) {
        Logger.info(TAG, "position: " + timeMillSec);
        if (timeMillSec < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + timeMillSec);
            return false;
        }
        setPendingSeek(timeMillSec);
        player.seekTo(timeMillSec);
        currentPositionMs = timeMillSec;

        return true;
    }

    @Override
    public boolean start(long timeMillSec) {
        return startAtTime(timeMillSec, null);
    }

    @Override
    public void stop() {
        Logger.info(TAG, "stop");
        playRequested = false;
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.stopRecordingContent();
        player.stop();
        playbackSpeed = 1.0F;
        setPlayStartMs(-1);
        setRestarting(false);
    }

    public float getPlaybackSpeed() {
        Logger.info(TAG, "current speed:" + playbackSpeed);
        return playbackSpeed;
    }

    public long getPlayStartMs() {
        return playStartMs;
    }

    public RecordCache getStateHolder() {
        return stateHolder;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    /**
     * Must run before any method that uses the player. The application context keeps the player
     * from holding a reference to an Activity; fill mode scales the video to cover the view.
     */
    public void createPlayer() {
        player = new LVVodPlayer(context.getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
    }

    /**
     * Builds a zone with the JVM default raw offset, named by the device id; a SimpleTimeZone made
     * this way has no daylight-saving rules, so summer-time shifts are not applied.
     */
    protected void initTimeZone(CameraInfo cameraInfo) {
        int offset = TimeZone.getDefault().getRawOffset();
        timeZone = new SimpleTimeZone(offset, cameraInfo.getDeviceInfo().getIotId());
        synchronized (dayFormat) {
            dayFormat.setTimeZone(timeZone);
        }
    }

    /**
     * Reports false whenever there is no player or it is not ready, whatever the actual mute
     * setting.
     */
    public boolean isMuted() {
        if (player == null) {
            return false;
        }
        if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            return false;
        }
        return player.isMute();
    }
}
