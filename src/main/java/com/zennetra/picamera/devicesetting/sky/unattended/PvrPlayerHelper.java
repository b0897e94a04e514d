/*
 * Plays a camera's stored recordings through an LVVodPlayer by time window and asks the device for
 * one day's record list. Positions outside the player are absolute epoch milliseconds, while the
 * player works in offsets from minTimeMs: start(position) or playItem(item) set the window, attach
 * the listeners, stop a READY or BUFFERING player, load the source in whole seconds and start it.
 * getPlayerPosition adds minTimeMs back and seekTo subtracts it. Player callbacks are forwarded to
 * the listeners given through the setters. createPlayer must run before any method that touches
 * player, and release sets it back to null.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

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
import com.zennetra.picamera.App;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.api.RecordListResult;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.VideoDataManager;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.TimeTextFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class PvrPlayerHelper implements PvrPlayer {
    private static final String TAG = "b";
    /**
     * Null until createPlayer and again after release; most playback methods dereference it
     * without a check.
     */
    private LVVodPlayer player = null;
    private CameraInfo cameraInfo = null;
    private int channel = 0;
    /**
     * Set true by start, playItem and resume, false by pause and stop; isPlaying asks the player
     * state instead.
     */
    public boolean playing = false;
    /**
     * Cleared by start, playItem and stop; this class only stores it for callers.
     */
    private boolean seekPending = false;
    /**
     * Absolute start of the last loaded window, or -1 after stop.
     */
    private long savedPosition = -1;

    private long phoneRecordStartTime = 0;
    private String pendingText = null;
    private boolean phoneRecord = false;
    private boolean startedFlag = false;
    /**
     * minTimeMs and maxTimeMs bound the loaded window in absolute ms; -1 before the first start or
     * playItem.
     */
    private long minTimeMs = -1;
    private long maxTimeMs = -1;
    private String calendarTime = "";
    private long calendarTimeMs = -1;
    /**
     * -1 means no override; getPlaybackPosition ignores any value of 0 or below.
     */
    private long positionOverride = -1;
    private VideoDataManager<TimeItem> pvrTimeItems = new VideoDataManager<TimeItem>("PVRTimeItem");
    /**
     * Holds the list returned by pvrTimeItems.getAllItems(), so clearTimeItems and
     * replaceTimeItems act on that list.
     */
    private final List<TimeItem> timeItems;

    private TimeItem currentItem = null;
    //用来存3个日期的对象
    private DatePool datePool = new DatePool(3);
    private SimpleDateFormat localDayFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleTimeZone timeZone = null;
    private SimpleDateFormat utcDayFormat = new SimpleDateFormat("yyyyMMdd");
    private PlayerErrorHandler playerErrorHelper = new PlayerErrorHandler("AliPVRPlayerHelper");
    /**
     * Last known absolute position, refreshed by getPlayerPosition and seekTo and read by
     * restartAtPosition.
     */
    private long currentPosition = 0;
    private TimeTextFormatter timeTextFormatter = new TimeTextFormatter();

    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener firstFrameListener = null;
    /**
     * Forwards player callbacks to the listeners set on this helper; a null listener simply drops
     * the event.
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onPlayerStateChange(LVPlayerState state)
        {
            Logger.log(TAG," state: " + state.getValue());
            // State changes that arrive after release (player == null) are not forwarded.
            if (player == null)
            {
                return;
            }

            if (playerStateListener != null)
            {
                playerStateListener.onPlayerStateChange(state.getValue());
            }
        }

        @Override
        public void onSeiInfoUpdate(byte[] seiData, int timestampMs, long dts)
        {
        }

        @Override
        public void onVideoJitterBufferEmpty()
        {

        }

        @Override
        public void onStandardSeiInfoUpdate(byte[] data, int length, long timestamp)
        {

        }

        @Override
        public void onVideoSizeChanged(int width, int height)
        {
            if (videoSizeListener != null)
            {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame(int pixel)
        {
            if (firstFrameListener != null)
            {
                firstFrameListener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onError(LVPlayerError errorInfo)
        {
            // Errors go through playerErrorHelper, which checkPlayable later asks via
            // hasPendingError.
            if (playerErrorHelper != null)
            {
                playerErrorHelper.onError(new PlayerException(errorInfo));
            }
        }
    };

    private OnPlayerStateChangedListener playerStateListener = null;
    private OnCompletionListener completionListener = null;
    /**
     * Completion of the loaded window is passed on to completionListener if one is set.
     */
    private ILVVodPlayerCompletionListener vodCompletionListener = new ILVVodPlayerCompletionListener()
    {
        @Override
        public void onCompletion()
        {
            Logger.log(TAG, "onCompletion1111 ");

            if (completionListener != null)
            {
                completionListener.onCompletion();
            }
        }
    };
    private OnVideoSizeChangedListener videoSizeListener = null;

    /**
     * Requires cameraInfo.getDeviceInfo() to be non-null, because initTimeZone reads its iotId.
     */
    public PvrPlayerHelper(CameraInfo cameraInfo)
    {
        this.cameraInfo = cameraInfo;
        timeItems = pvrTimeItems.getAllItems();
        initTimeZone(cameraInfo);
    }

    public boolean isPhoneRecord()
    {
        return phoneRecord;
    }

    public boolean isSeekPending()
    {
        return seekPending;
    }

    /**
     * Parses yyyyMMdd text as midnight in the camera time zone; a parse failure logs the stack
     * trace and yields 0. Locking matters because SimpleDateFormat is not thread-safe.
     */
    public long parseLocalDayMillis(String dayText)
    {
        synchronized (localDayFormat) {
            try {
                Date date = localDayFormat.parse(dayText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same as parseLocalDayMillis, but utcDayFormat is never given a zone here, so it parses in
     * the JVM default time zone.
     */
    public long parseUtcDayMillis(String utcTime)
    {
        synchronized (utcDayFormat) {
            try {
                Date date = utcDayFormat.parse(utcTime);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void pause()
    {
        playing = false;
        player.pause();
    }

    /**
     * Asks the device for the records of one local day, from midnight to midnight plus 86,400,000
     * ms. Returns null when IotDeviceFactory yields no device, otherwise the data of the device
     * response as it is.
     */
    public RecordListResult queryDayRecord(String dayText, int timeout)
    {
        ApiResponse<RecordListResult> apiResponse = new ApiResponse<>();
        long beginTime = parseLocalDayMillis(dayText);
        long endTime = beginTime + 24 * 3600 * 1000;
        Logger.log(TAG,"dateTimeText: "+dayText+", beginTime: " + beginTime + ", endTime: " + endTime);
        cameraInfo.getDeviceInfo();
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (null == iotDevice) {
            return null;
        }
        ApiResponse<RecordListResult> records = iotDevice.queryPvrRecordListSync(beginTime, endTime, timeout);
        apiResponse.setCode(records.getCode());
        apiResponse.setMessage(records.getMessage());
        apiResponse.setId(records.getId());
        apiResponse.setTimestamp(records.getTimestamp());

        return records.getData();
    }

    /**
     * Returns a response with the device's code, message, id and timestamp, plus one TimeItem per
     * record file in device order. Data stays unset when there is no device, no data or no record
     * list, so callers must check it for null.
     */
    public ApiResponse<List<TimeItem>> queryDayItems(String dayText, int timeout)
    {
        ApiResponse<List<TimeItem>> apiResponse = new ApiResponse<>();
        long beginTime = parseLocalDayMillis(dayText);
        // An unparseable dayText gives beginTime 0, so the query covers 0 to 86,400,000.
        long endTime = beginTime + 24 * 3600 * 1000;
        Logger.log(TAG,"dateTimeText: "+dayText+", beginTime: " + beginTime + ", endTime: " + endTime);
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (null == iotDevice) {
            return apiResponse;
        }
        ApiResponse<RecordListResult> records = iotDevice.queryPvrRecordListSync(beginTime, endTime, timeout);
        apiResponse.setCode(records.getCode());
        apiResponse.setMessage(records.getMessage());
        apiResponse.setId(records.getId());
        apiResponse.setTimestamp(records.getTimestamp());

        if (records.getData() == null)
        {
            return apiResponse;
        }

        RecordListResult result = records.getData();
        if (result.getRecords() == null)
        {
            return apiResponse;
        }


        //放每一天的item集合
        List<TimeItem> dayItems = new ArrayList<>();
        for (RecordListResult.RecordFile item : result.getRecords())
        {
            TimeItem timeItem = new TimeItem(item);
            dayItems.add(timeItem);
        }
        apiResponse.setData(dayItems);

        return apiResponse;
    }

    /**
     * Detaches both listeners before releasing so no late callback reaches the forwarded
     * listeners. Calling createPlayer is required before playing again.
     */
    public void release()
    {
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.release();
        player = null;
    }

    @Deprecated
    private void setMaxTimeMs(long maxTimeMs)
    {
        // The cap is now plus 7,200,000 ms (two hours); an override beyond the given value is
        // reset to -1.
        this.maxTimeMs = Math.min(maxTimeMs, System.currentTimeMillis() + 2 * 3600 * 1000);
        if (this.getPositionOverride() > maxTimeMs) {
            this.setPositionOverride(-1);
        }
    }

    @Deprecated
    private void setMinTimeMs(long minTimeMs)
    {
        this.minTimeMs = minTimeMs;
        if (this.getPositionOverride() < minTimeMs) {
            this.setPositionOverride(-1);
        }
    }

    @Deprecated
    private void replaceTimeItems(List<TimeItem> timeItems)
    {
        this.timeItems.clear();
        if (null != timeItems) {
            this.timeItems.addAll(timeItems);
        }
    }

    @Deprecated
    public void clearTimeItems()
    {
        this.timeItems.clear();
    }

    @Deprecated
    private long getMaxTimeMs()
    {
        return maxTimeMs;
    }

    @Deprecated
    private long getMinTimeMs()
    {
        return minTimeMs;
    }

    public void clearState() {
    }

    /**
     * Picks the first that applies: a positive override, then the current item's start clamped
     * into the window, then the first stored item's start raised to minTimeMs, else -1. Example:
     * with minTimeMs 1,000, maxTimeMs 5,000 and an item starting at 500, it returns 1,000.
     */
    public long getPlaybackPosition()
    {
        long positionOverride = this.positionOverride;
        if (0 < positionOverride) {
            return positionOverride;
        }
        if (null != currentItem) {
            return Math.max(minTimeMs, Math.min(maxTimeMs, currentItem.getStartTime()));
        }
        if (0 < timeItems.size()) {
            return Math.max(minTimeMs, timeItems.get(0).getStartTime());
        }
        return -1;
    }

    /**
     * Reloads the current window and resumes at currentPosition. The offset is measured from the
     * window start truncated to whole seconds, so minTimeMs 10,500 and currentPosition 12,300 give
     * beginTimeInS 10 and an offset of 2,300.
     */
    public void restartAtPosition() {
        int beginTimeInS = (int) (this.minTimeMs / 1000);
        int endTimeInS = (int) (this.maxTimeMs / 1000);
        player.reset();
        long seekToPositionInMs = this.currentPosition - (beginTimeInS * 1000L);
        Logger.log(TAG, "seekToPositionInMs: " + seekToPositionInMs);
        player.setDataSourceByLocalRecordTime(
                this.cameraInfo.getDeviceInfo().getIotId(),
                beginTimeInS, endTimeInS,
                seekToPositionInMs, 99);
        player.start();
    }

    public void setMute(boolean mute)
    {
        if (player == null)
        {
            Log.w(TAG, "setMute player is null");
            return;
        }
        player.mute(mute);
    }

    public void setCompletionListener(OnCompletionListener completionListener)
    {
        this.completionListener = completionListener;
    }

    public void setPlayerStateListener(OnPlayerStateChangedListener playerStateListener)
    {
        this.playerStateListener = playerStateListener;
    }

    public void setPreparedListener(OnPreparedListener preparedListener)
    {
        this.preparedListener = preparedListener;
    }

    public void setFirstFrameListener(OnRenderedFirstFrameListener firstFrameListener)
    {
        this.firstFrameListener = firstFrameListener;
    }

    public void setVideoSizeListener(OnVideoSizeChangedListener videoSizeListener)
    {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public void stop()
    {
        Logger.log(TAG, "stop");
        playing = false;
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.stopRecordingContent();
        player.stop();
        setSavedPosition(-1);
        setSeekPending(false);
    }

    @Override
    public void setTimeRulerView(@NonNull PVRTimeRulerView timeRulerView)
    {

    }

    @Override
    public CameraInfo getCurrentItem()
    {
        return cameraInfo;
    }

    @Override
    public List<TimeItem> getItems()
    {
        return timeItems;
    }

    @Override
    public boolean isPositionValid(long timeMillis)
    {
        return false;
    }

    @Override
    public void setSource(String source)
    {
        Logger.log(TAG, "calendarTime: " + source);
        if (TextUtils.equals(this.calendarTime, source)) {
            return;
        }
        if ((-1 != this.getPositionOverride()) && !TextUtils.equals(this.calendarTime, source)) {
            this.setPositionOverride(-1);
        }
        this.calendarTime = source;
        this.calendarTimeMs = this.parseLocalDayMillis(source) ;
    }

    @Override
    public String getSource()
    {
        return calendarTime;
    }

    @Override
    public TimeItem getCurrentRecord()
    {
        return currentItem;
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public long getPosition()
    {
        return calendarTimeMs;
    }

    @Override
    public boolean isPlaying()
    {
        if (player == null)
        {
            Log.w(TAG, "isPlaying player is null");
            return false;
        }
        return (false) || (player.getPlayerState() == LVPlayerState.STATE_READY);
    }

    /**
     * Borrows a Date from datePool for the format and returns it to the pool before returning the
     * text.
     */
    public String formatLocalDay(long timeMillis)
    {
        synchronized (localDayFormat) {
            Date date = datePool.obtain();
            date.setTime(timeMillis);
            String dateText = localDayFormat.format(date);
            datePool.recycle(date);
            return dateText;
        }
    }

    public void resume()
    {
        playing = true;
        player.start();
    }

    public String formatUtcDay(long timeMillis)
    {
        synchronized (utcDayFormat) {
            Date date = datePool.obtain();
            date.setTime(timeMillis);
            String dateTime = utcDayFormat.format(date);
            datePool.recycle(date);
            return dateTime;
        }
    }

    /**
     * Loads the item's start-to-end window and plays from its beginning, with zero offset. A null
     * item returns false and changes nothing. currentItem is set only after start(), and a READY
     * or BUFFERING player is stopped first so the new source replaces the old one.
     */
    public boolean playItem(final TimeItem item) {
        if (item == null)
        {
            return false;
        }

        playing = true;
        this.currentPosition = item.getStartTime();
        this.minTimeMs = item.getStartTime();
        this.maxTimeMs = item.getEndTime();

        player.setPlayerListener(playerListener);
        player.setVodCompletionListener(vodCompletionListener);
        int beginTimeInS = (int) (item.getStartTime() / 1000);
        int endTimeInS = (int) (item.getEndTime() / 1000);

        if (LVPlayerState.STATE_READY == player.getPlayerState() ||
                LVPlayerState.STATE_BUFFERING == player.getPlayerState())
        {
            player.stop();
        }
        Logger.log(TAG, "onCompletion beginTimeInS="+beginTimeInS + " endTimeInS=" + endTimeInS);
        player.setDataSourceByLocalRecordTime(this.cameraInfo.getDeviceInfo().getIotId(), beginTimeInS, endTimeInS, 0, 99);
        player.start();
        setSavedPosition(currentPosition);
        setSeekPending(false);

        currentItem = item;
        startedFlag = false;
        return true;
    }

    /**
     * Returns -1 unless a player exists, an item was set by playItem and the state is READY.
     * Otherwise it converts the player offset to absolute time and caches it: minTimeMs 1,000,000
     * plus offset 2,500 gives 1,002,500.
     */
    public long getPlayerPosition()
    {
        if ((player == null)
                || (currentItem == null)
                || (LVPlayerState.STATE_READY != player.getPlayerState())) {
            return -1;
        }
        currentPosition = minTimeMs + player.getCurrentPositionMs();

        Logger.log(TAG, "player.getCurrentPosition(): " + player.getCurrentPositionMs()
                + ", currentPosition: "+ currentPosition);
        return currentPosition;
    }

    /**
     * Measures time since phoneRecordStartTime on the elapsed-realtime clock, which is not moved
     * by wall-clock changes. Example: 3,725,000 ms gives 01:02:05; past 99 hours the hour field
     * just grows wider.
     */
    public String formatPhoneRecordTime()
    {
        if (!phoneRecord)
        {
            Log.w(TAG, "updatePhoneRecordTime isPhoneRecord: " + false + ". Please start phone record.");
            return "";
        }
        long now = SystemClock.elapsedRealtime();
        long duration = now - phoneRecordStartTime;
        long hour = duration / (60 * 60 * 1000);
        long min = duration % (60 * 60 * 1000) / (60 * 1000);
        long s = duration % (60 * 1000) / (1000);
        return String.format("%02d:%02d:%02d", hour, min, s);
    }

    /**
     * Integer division by 8 turns bits into bytes, e.g. 2,000,000 becomes 250,000. Reports -1
     * unless the player is READY with play info holding a non-negative rate.
     */
    public int getBitRate()
    {
        if (player.getPlayerState() != LVPlayerState.STATE_READY)
        {
            return -1;
        }
        LVPlayInfo playInfo = player.getCurrentPlayInfo();
        if (playInfo != null)
        {
            int bitRate = playInfo.bitRate;
            if (bitRate >= 0)
            {
                return bitRate / 8; //字节每秒
            }
        }
        return -1;
    }

    public long getDuration()
    {
        return player.getDurationMs();
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * Changes the raw offset of the zone object getTimeZone returns; no daylight-saving rules are
     * involved.
     */
    public void setTimeZoneOffset(int timeZoneOffset)
    {
        this.timeZone.setRawOffset(timeZoneOffset);
    }

    public int setPlaybackSpeed(float speed)
    {
        Logger.log(TAG, "setSpeed: "+speed);
        return -1;
    }

    /**
     * Returns true only when not playing, an error is pending, and cameraInfo.isStatusOnline() is
     * true. Every other path returns false.
     */
    public boolean checkPlayable()
    {
        boolean playable = false;
        if (isPlaying())
        {
            Logger.log(TAG, "isPlaying: " + isPlaying());
        }
        else if (!playerErrorHelper.hasPendingError())
        {
            Logger.log(TAG, "playerOnErrorHelper.isOnRestartState(): " + playerErrorHelper.hasPendingError());
        }
        else if (cameraInfo.isStatusOnline())
        {
            return true;
        }
        else
        {
            Logger.log(TAG, "cameraInfo.isOnline(): " + cameraInfo.isStatusOnline());
        }

        return playable;
    }

    public void setErrorCallback(PlayerCallback errorCallback) {
        playerErrorHelper.setListener(errorCallback);
    }

    public long setPositionOverride(final long position) {
        positionOverride = position;
        return position;
    }

    public long getPositionOverride() {
        return positionOverride;
    }

    /**
     * position is an absolute time in ms and is passed to the player as an offset from minTimeMs.
     * Negative values are rejected.
     */
    @Override
    public boolean seekTo(long position) {
        Logger.log(TAG,"position: " + position +", position timeText: "+ timeTextFormatter.format(position));
        if (position < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        }
        // The override makes getPlaybackPosition report the target until it is cleared. Updating
        // currentPosition means a later restartAtPosition resumes here. Example: minTimeMs
        // 1,000,000 and position 1,060,000 seek the player to 60,000.
        setPositionOverride(position);
        currentPosition = position;

        player.seekTo(position - minTimeMs);
        return true;
    }

    public long getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(long position) {
        this.savedPosition = position;
    }

    public void setSeekPending(boolean seekPending) {
        this.seekPending = seekPending;
    }

    /**
     * Opens a 24-hour window (86,400,000 ms) that starts at position and plays from offset 0.
     * currentItem is left as it was, so getPlayerPosition keeps returning -1 unless playItem has
     * set one.
     */
    @Override
    public boolean start(final long position) {
        Logger.log(TAG,"timeMillSec: " + position +", timeText: "+ timeTextFormatter.format(position));

        playing = true;
        currentPosition = position;
        setPositionOverride(position);
        minTimeMs = position;
        maxTimeMs = position + (24 * 3600 * 1000);

        player.setPlayerListener(playerListener);
        player.setVodCompletionListener(vodCompletionListener);
        // Seconds are truncated: position 90,500 gives beginTimeInS 90 and endTimeInS 86,490.
        final int beginTimeInS = (int) (position / 1000);
        final int endTimeInS = (int) ((position + (24 * 3600 * 1000)) / 1000);
        final int encryptType = 0;
        final long seekToPositionInMs = 0;

        Logger.log(TAG, "timeMillSec: "+position+", beginTimeInS: "+beginTimeInS
        +", endTimeInS: "+endTimeInS+", encryptType: "+encryptType
        +", seekToPositionInMs: "+seekToPositionInMs+", state: "+player.getPlayerState());
        // A READY or BUFFERING player is stopped before the new source is set.
        if (LVPlayerState.STATE_READY == player.getPlayerState() ||
                LVPlayerState.STATE_BUFFERING == player.getPlayerState())
        {
            player.stop();
        }

        player.setDataSourceByLocalRecordTime(this.cameraInfo.getDeviceInfo().getIotId(), beginTimeInS, endTimeInS, seekToPositionInMs, 99);
        player.start();
        setSavedPosition(position);
        setSeekPending(false);
        startedFlag = false;

        return true;
    }

    public void setTextureView(TextureView playerView)
    {
        this.player.setTextureView(playerView);
    }

    public Bitmap getSnapshot()
    {
        return this.player.snapShot();
    }

    public VideoDataManager<TimeItem> getTimeItemsManager() {
        return pvrTimeItems;
    }

    public int getChannelValue() {
        return channel;
    }

    public void setChannel(int channelvalue) {
        this.channel = channelvalue;
    }

    /**
     * Uses the application context so the player does not hold on to an activity; the FILL scaling
     * mode is applied once here.
     */
    public void createPlayer() {
        player = new LVVodPlayer(App.getInstance().getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
    }

    /**
     * Builds a fixed-offset zone from the device's default raw offset, with the camera's iotId as
     * its ID. Only localDayFormat receives it, so day parsing and formatting follow it while
     * utcDayFormat keeps the default zone.
     */
    protected void initTimeZone(CameraInfo cameraInfo)
    {
        TimeZone timezone = TimeZone.getDefault();
        int offset = timezone.getRawOffset();
        timeZone = new SimpleTimeZone(offset, cameraInfo.getDeviceInfo().getIotId());
        synchronized (localDayFormat) {
            localDayFormat.setTimeZone(timeZone);
        }
    }

    public boolean isPlayerReady() {
        return false;
    }
}
