/*
 * Plays a camera's recorded footage through an IjkVideoView, within a time window kept in limitMin
 * and limitMax. queryDayRecords pages through the device's record list with a JSON command, parses
 * the replies with Gson and turns them into TimeItem entries. setTimeRulerView snaps and widens
 * the window around those items. start and seekTo then check each target against the window and
 * the items before preparing or seeking the view. Player callbacks pass through inner listeners
 * that update the prepared, first-frame and cache state before forwarding to any outside listener.
 * start and seekTo fail until both limits have been set to something other than -1.
 */
package com.zennetra.picamera.pvr.onvif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.api.RecordListResult;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.RecordListResponse;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.onvif.PlayerErrorHelper;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.pvr.PlaybackQueue;
import com.zennetra.picamera.pvr.SeekState;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.VideoDataManager;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimeTextFormatter;
import com.sky.clientcommon.Logger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Keeps all playback state for one device and one video view; the outside caller supplies the day,
 * the ruler range and the listeners.
 */
public class PvrPlayerHelper implements PvrPlayer {

    private static final String TAG = "IjkPVRPlayerHelper";

    /**
     * Sentinel -1; the limit and position fields below use the same -1 literal to mean "not set".
     */
    public static final long INVALID_TIME = -1;

    private IjkVideoView videoView;
    private OnvifDevice device;
    /**
     * Only stored by setMode and returned by getMode here; the constructor starts it at 0.
     */
    private int mode = 0;
    /**
     * Stays null unless the device reports a non-empty look-back URL; prepareSource passes it to
     * device.getPlayUrl to build the stream address.
     */
    private String lookBackUrl;

    // State
    private boolean firstFrameRendered = false;
    /**
     * Set to the start position by start and restart, and back to -1 after a seek inside the
     * current item.
     */
    private long playbackStart = -1;

    // Recorder
    private boolean streamRecording = false;
    /**
     * Cleared together with recordFile by resetRecording.
     */
    private long recordDuration = 0;
    /**
     * renameRecordFile moves this file, so it must be non-null before that method is called.
     */
    private File recordFile = null;

    /**
     * Set whenever the limits change and cleared by start() and restart().
     */
    private boolean limitUpdated = false;
    /**
     * Window bounds in epoch milliseconds; start and seekTo refuse every position while either
     * bound is still -1.
     */
    private long limitMin = -1;
    private long limitMax = -1;

    /**
     * Holds the list returned by the holder's getAllItems(); start and seekTo search it with
     * findAtOrAfter, and both limit updates return early while it is empty.
     */
    private final List<TimeItem> timeItems;

    private String calendarTime = "";
    /**
     * Start of the selected day in milliseconds, parsed from calendarTime; getPosition returns
     * this rather than the play position, and a failed parse leaves 0.
     */
    private long dayStartTime = -1;

    /**
     * Saved resume point, -1 when none; getRestorePosition uses it first when it is above 0, and
     * pause stores the current position here.
     */
    private long playPosition = -1;

    /**
     * Tracks the item being played and its started, paused, resumed, stopped and completed marks;
     * hasValidTimeItem and getCurrentRecord read it.
     */
    private PlaybackQueue<TimeItem> timeItemCache;
    private VideoDataManager<TimeItem> timeItemHolder;

    /**
     * Pool of three reusable Date objects that formatTime and formatTimeAlt borrow and return
     * while holding their format's lock.
     */
    private DatePool dateFormatPool;

    /**
     * Pattern yyyyMMdd in the device time zone set by initTimeZone; every use locks on this object
     * because SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat dateFormat;
    private SimpleTimeZone timeZone;

    /**
     * Same pattern as dateFormat, but initTimeZone never changes its zone, so it parses and
     * formats in the phone's default zone.
     */
    private SimpleDateFormat dateFormatAlt;

    private PlayerErrorHelper playerErrorHelper;

    /**
     * Last started, seeked or observed position; restart seeks back to it, and getCurrentPosition
     * refreshes it on every call.
     */
    private long lastPosition;
    /**
     * Given the drag time on start and the fixed time on seek; getCurrentPosition takes the larger
     * of its time and the player's time.
     */
    private SeekState positionHelper;

    private Bitmap snapshot;

    /**
     * Starts at 1; setSpeed returns false without changing it.
     */
    private float speed;

    private TimeTextFormatter timeFormatter;

    /**
     * Set true when the player reports prepared and false on a player error.
     */
    private boolean prepared;
    private boolean muted;

    /**
     * Orders records by begin time, earliest first; each fetched page is sorted with it so
     * queryAllRecords can read the page's first and last begin times.
     */
    private Comparator<RecordListResult.RecordFile> recordComparator = new Comparator<RecordListResult.RecordFile>() {
        @Override
        public int compare(RecordListResult.RecordFile recordFile1, RecordListResult.RecordFile recordFile2) {
            return (int) (recordFile1.getBeginTime() - recordFile2.getBeginTime());
        }
    };

    private OnPreparedListener onPreparedListener;
    /**
     * start only sets the URI and seeks, so playback begins here once the player is prepared; the
     * flag is set before the outside listener runs so that isPrepared already reads true inside
     * it.
     */
    private IMediaPlayer.OnPreparedListener innerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Logger.debug(TAG, "onPrepared");
            setPrepared(true);
            videoView.start();
            if (null != onPreparedListener) {
                onPreparedListener.onPrepared();
            }
        }
    };

    private OnRenderedFirstFrameListener onFirstFrameListener;
    /**
     * Called from onInfo for both normal and post-seek render start, so the first frame after a
     * seek also counts as rendered.
     */
    private OnRenderedFirstFrameListener innerFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onRenderedFirstFrame");
            setFirstFrameRendered(true);
            if (null != onFirstFrameListener) {
                onFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    /**
     * Clears the prepared flag and hands the error to PlayerErrorHelper, which reports back
     * through innerPlayerListener, wired in the constructor. Returning true tells the player the
     * error has been handled.
     */
    private IMediaPlayer.OnErrorListener innerErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int code, int extra) {
            Logger.error(TAG, "onError code: "+code+", extra: "+extra);
            setPrepared(false);
            playerErrorHelper.reportError(new PlayerException(code, extra, "onError"));
            return true;
        }
    };

    private OnCompletionListener onCompletionListener;
    /**
     * Clears the first-frame flag and marks the cache completed before forwarding, so
     * hasValidTimeItem and isFirstFrameRendered reflect the finished item inside the outside
     * callback.
     */
    private OnCompletionListener innerCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            Logger.debug(TAG, "onCompletion");
            resetCompletion();
            setFirstFrameRendered(false);
            timeItemCache.markCompleted();
            if (null != onCompletionListener) {
                onCompletionListener.onCompletion();
            }
        }
    };

    private OnVideoSizeChangedListener onVideoSizeListener;
    private OnVideoSizeChangedListener innerVideoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (null != onVideoSizeListener) {
                onVideoSizeListener.onVideoSizeChanged(width, height);
            }
        }
    };

    private PlayerCallback playerListener;
    /**
     * Receives reports from PlayerErrorHelper; errors and retries both clear the first-frame flag,
     * so isFirstFrameRendered reads false until a new frame renders.
     */
    private PlayerCallback innerPlayerListener = new PlayerCallback() {
        @Override
        public void onPlayerError(PlayerException e) {
            setFirstFrameRendered(false);
            if (null != playerListener) {
                playerListener.onPlayerError(e);
            }
        }

        @Override
        public void onPlaybackStopped() {
            if (null != playerListener) {
                playerListener.onPlaybackStopped();
            }
        }

        @Override
        public void onPlayerErrorRetry(PlayerException e, long delay) {
            setFirstFrameRendered(false);
            if (null != playerListener) {
                playerListener.onPlayerErrorRetry(e, delay);
            }
        }
    };

    /**
     * Logs the known info codes and treats both video render-start codes as the first frame. It
     * returns false for every code, known or not.
     */
    private IMediaPlayer.OnInfoListener innerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            Logger.debug(TAG, "onInfo what:"+what+", extra:"+extra);
            String info;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    info = "MEDIA_INFO_VIDEO_RENDERING_START:";
                    innerFirstFrameListener.onRenderedFirstFrame();
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START:
                    info = "MEDIA_INFO_VIDEO_SEEK_RENDERING_START:";
                    innerFirstFrameListener.onRenderedFirstFrame();
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    info = "MEDIA_INFO_AUDIO_RENDERING_START:";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    info = "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra;
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    info = "MEDIA_INFO_BUFFERING_START:";
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    info = "MEDIA_INFO_BUFFERING_END:";
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    info = "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra;
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    info = "MEDIA_INFO_BAD_INTERLEAVING:";
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    info = "MEDIA_INFO_NOT_SEEKABLE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    info = "MEDIA_INFO_METADATA_UPDATE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    info = "MEDIA_INFO_UNSUPPORTED_SUBTITLE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    info = "MEDIA_INFO_SUBTITLE_TIMED_OUT:";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    info = "MEDIA_INFO_VIDEO_TRACK_LAGGING:";
                    break;
                default:
                    return false;
            }
            Log.d(TAG, info);
            return false;
        }
    };

    /**
     * The order of steps matters here. timeItemHolder must exist before timeItems is taken from
     * it, and device must be assigned before loadLookBackUrl and initTimeZone read it. dateFormat
     * must be created before initTimeZone, which locks on it. PlayerErrorHelper is linked to
     * innerPlayerListener last.
     */
    public PvrPlayerHelper(Context mContext, IjkVideoView videoView, OnvifDevice device) {
        this.videoView = videoView;

        mode = 0;
        timeFormatter = new TimeTextFormatter();

        // Player
        this.speed = 1;
        this.snapshot = null;

        // position
        this.lastPosition = 0;
        positionHelper = new SeekState();

        // error
        playerErrorHelper = new PlayerErrorHelper(TAG);

        timeItemCache = new PlaybackQueue<>();

        this.streamRecording = false;

        timeItemHolder = new VideoDataManager<>("PVRTimeItem");
        // From here on, start, seekTo and the limit updates all read this list.
        timeItems = timeItemHolder.getAllItems();

        this.device = device;

        loadLookBackUrl();

        recordFile = null;
        recordDuration = 0;

        dateFormatPool = new DatePool(3);
        this.dateFormat = new SimpleDateFormat("yyyyMMdd");
        this.dateFormatAlt = new SimpleDateFormat("yyyyMMdd");

        // Needs a non-null device, because initTimeZone reads its uuid.
        initTimeZone(device);

        muted = false;

        // Loads the native player library and sets its log level. Catching Throwable also catches
        // linkage errors from a missing native library, so construction still finishes and the
        // failure is only logged.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            IjkMediaPlayer.native_setLogLevel(6);
        } catch (Throwable e) {
            Logger.error(TAG,"loadLibraries error:"+e);
        }

        playerErrorHelper.setCameraListener(innerPlayerListener);
    }

    /**
     * Registers the inner listeners again on every call, since stop() removes them, and then sets
     * the stream URI built from lookBackUrl. An empty URL is reported straight to the outside
     * playerListener rather than through PlayerErrorHelper, and the method returns false.
     */
    private boolean prepareSource() {
        videoView.setOnPreparedListener(innerPreparedListener);
        videoView.setOnErrorListener(innerErrorListener);
        videoView.setOnInfoListener(innerInfoListener);
        // Bridges the view's completion callback, which takes the player as an argument, to the
        // no-argument innerCompletionListener.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                innerCompletionListener.onCompletion();
            }
        });

        String finalUrl = device.getPlayUrl(lookBackUrl);
        Logger.debug(TAG, "finalUrl:"+finalUrl);
        if (TextUtils.isEmpty(finalUrl)) {
            playerListener.onPlayerError(new PlayerException(-1, "url is empty"));
            return false;
        } else {
            videoView.setVideoURI(Uri.parse(finalUrl));
        }

        return true;
    }

    private void loadLookBackUrl() {
        if (device != null && !TextUtils.isEmpty(device.getLookBackUrl())) {
            lookBackUrl = device.getLookBackUrl();
        }
    }

    private void resetCompletion() {

    }

    /**
     * Sets the window to the calendar day that contains curTime in the device zone. For example, a
     * day start D gives the window [D, D + 86,400,000]. limitUpdated is set only when the bounds
     * actually change.
     */
    private void updateLimitTime(long curTime) {
        if (timeItems.isEmpty()) {
            Log.w(TAG, "updateLimitationTime(long) timeItemList is empty.");
            return;
        }

        long minTimeMillSec = DeviceUtils.getStartOfDay(timeZone, curTime);
        long maxTimeMillSec = minTimeMillSec + 86400000L;
        if (minTimeMillSec == limitMin && maxTimeMillSec == limitMax) {
            return;
        }
        limitMin = minTimeMillSec;
        limitMax = maxTimeMillSec;
        limitUpdated = true;
    }

    /**
     * First snaps each end outward to the start or end of any item that contains it. If the
     * current limits already cover the snapped range, nothing changes. Otherwise the window
     * becomes at least 24 h wide around the midpoint. Example: 100,000,000 to 110,000,000 has
     * midpoint 105,000,000 and gives limits 61,800,000 and 148,200,000.
     */
    private void updateLimitRange(long minTime, long maxTime) {
        if (timeItems.isEmpty()) {
            Log.w(TAG, "updateLimitationTime(long, long) timeItemList is empty.");
            return;
        }

        long curMinTime = minTime;
        long curMaxTime = maxTime;

        for (TimeItem timeItem : timeItems) {
            if (timeItem.contains(minTime)) {
                curMinTime = timeItem.getStartTime();
            }

            if (timeItem.contains(maxTime)) {
                curMaxTime = timeItem.getEndTime();
            }
        }
        // A window that already covers the snapped range is kept as it is, so it only moves when
        // the new range falls outside it.
        if (-1 != limitMin
                && limitMin <= curMinTime
                && -1 != limitMax
                && limitMax >= curMaxTime) {
            return;
        }

        // widen the range to at least one day around its midpoint
        minTime = curMinTime / 2 + curMaxTime / 2;
        limitMin = Math.min(curMinTime, minTime - 43200000L);
        limitMax = Math.max(curMaxTime, minTime + 43200000L);
        limitUpdated = true;
    }

    /**
     * Replaces the shared list's contents; a null argument just leaves it empty.
     */
    @Deprecated
    private void setTimeItems(List<TimeItem> timeItemList) {
        timeItems.clear();

        if (null != timeItemList) {
            timeItems.addAll(timeItemList);
        }
    }

    /**
     * Rejects every position while limitUpdated is set, until start or restart clears it. The
     * bounds here are exclusive, while start and seekTo accept positions equal to a limit.
     */
    private boolean isInLimit(long position) {
        if (limitUpdated) {
            return false;
        }

        return position > limitMin && position < limitMax;
    }

    /**
     * Queries in pages of 10 and moves the next page's begin time past the latest begin time seen.
     * The loop stops on a failed page, a missing record list or a page with fewer than 10 records.
     * The result wraps the last page's status together with every record collected.
     */
    private ApiResponse<RecordListResult> queryAllRecords(
            long beginTime, long endTime, int recordType
    ) {
        Logger.debug(TAG, "queryPVRRecordListSync beginTimeMillSec: "
                +beginTime+", endTimeMillSec: "+endTime+", type: "+recordType);
        final List<RecordListResult.RecordFile> list = new ArrayList<>();
        long latestTime = beginTime;

        ApiResponse<RecordListResult> response;
        // query page by page until a page comes back with fewer than 10 records
        do {
            response = querySyncRecordPage(latestTime,
                    endTime, recordType, 10);
            if (!response.isSuccess()
                    || null == response.getData()
                    || null == response.getData().getRecords()) {
                break;
            } else {
                List<RecordListResult.RecordFile> itemList = response.getData().getRecords();
                Logger.debug(TAG, "recordVideoInfoList size: "+list.size());
                list.addAll(itemList);
                if (itemList.size() > 0) {
                    // Record begin times are multiplied by 1000 to compare with latestTime in
                    // milliseconds. For example, a last begin of 1,700 s makes the next query
                    // start at 1,701,000 ms.
                    long itemMin = itemList.get(0).getBeginTime() * 1000L;
                    long itemMax = itemList.get(itemList.size() - 1).getBeginTime() * 1000L;

                    latestTime = Math.max(itemMax, itemMin) + 1000L;
                }
            }
        } while (response.isSuccess()
                && null != response.getData()
                && null != response.getData().getRecords()
                && 10 <= response.getData().getRecords().size());

        // Status, code, message and raw data come from the last page's response, while the data is
        // replaced with the combined record list.
        ApiResponse<RecordListResult> count = new ApiResponse<>(response);
        final RecordListResult result = new RecordListResult();
        Logger.debug(TAG, "##recordVideoInfoList size: "+list.size());
        result.setRecords(list);
        count.setData(result);
        return count;
    }

    /**
     * Sends one list command with begin and end times in whole seconds; for example, 1,234,567 ms
     * becomes 1234. Success is always set to true. Records are filled in only when the parsed
     * reply reports success, and a parse failure leaves them null, which ends the paging loop in
     * queryAllRecords.
     */
    private ApiResponse<RecordListResult> querySyncRecordPage(
            long beginTime, long endTime, int type, int pageSize
    ) {
        Logger.debug(TAG, "queryPVRRecordListSync beginTimeMillSec: "
                +beginTime+", endTimeMillSec: "+endTime+", type: "+type
                +", querySize: "+pageSize);

        JsonObject json = ProtocolUtils.createCommand("SK_SETTING_GET_LOCAL_VIDEO_LIST");

        json.addProperty("BeginTime", beginTime / 1000);
        json.addProperty("EndTime", endTime / 1000);
        json.addProperty("Type", type);
        json.addProperty("QuerySize", pageSize);
        String jsonString = json.toString();
        String ret = OnvifUtils.callSkySystemData(
                device, jsonString);
        DeviceResponse response = new DeviceResponse();
        response.setRawString(ret);
        // The raw device reply is wrapped with a fixed code of 200 only so its raw data can be
        // copied into retRes below.
        response.setCode(200);
        RecordListResult recordList = new RecordListResult();
        Gson gson1 = new GsonBuilder()
                .serializeNulls().create();
        RecordListResponse res = null;
        ApiResponse<RecordListResult> retRes = new ApiResponse<>();
        try {
            res = gson1.fromJson(ret, RecordListResponse.class);
            if (res != null) {
                // Code 200 and the message are set only when the reply parses to a non-null
                // object; otherwise retRes keeps its defaults.
                retRes.setCode(200);
                retRes.setMessage(res.getMsg());
                retRes.setRawData(response.getRawData().getBytes());
                if(res.isSuccess()) {
                    recordList.setRecords(res.getRecordList());
                }
            } else {
                Logger.warn(TAG,"recordListResp is null");
            }
        } catch (JsonSyntaxException e) {
            Logger.error(TAG,"JsonSyntaxException, result:" + ret);
            e.printStackTrace();
        }
        // Sorting by begin time lets queryAllRecords treat the first and last entries as the
        // page's earliest and latest.
        if(recordList.getRecords() != null){
            Collections.sort(recordList.getRecords(), recordComparator);
        } else {
            Logger.warn(TAG,"recordVideoList is null");
        }
        retRes.setSuccess(true);
        retRes.setData(recordList);
        return retRes;
    }

    /******************************* recorder *********************************/
    private File renameRecordFile(long recordTimeEnd) {
        String newName = FilenameUtils.removeExtension(
                recordFile.getAbsolutePath())
                + "_"
                + recordTimeEnd + ".mp4";
        try {
            File newFile = new File(newName);
            FileUtils.moveFile(recordFile, newFile);
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns the recording flag off and drops the file and its duration together, so none of them
     * outlives a finished recording.
     */
    private void resetRecording() {
        setStreamRecording(false);
        recordFile = null;
        recordDuration = 0;
    }

    /**
     * The limits are logged truncated to whole seconds, and the seek offset is measured from that
     * truncated minimum. Example: time 90,500 with limitMin 10,300 logs begin 10 s and offset
     * 80,500 ms.
     */
    private void logDataSource(@NonNull String tag, long timeMillSec, @NonNull String invoker) {
        long limitMinPlayTimeS = (int) (limitMin / 1000);
        long limitMaxPlayTimeS = (int) (limitMax / 1000);
        Logger.debug(TAG, "setDataSource. invoke by "+invoker
                +" timeMillSec: " + timeMillSec + ", beginTimeInS: " + limitMinPlayTimeS
                + ", endTimeInS: " + limitMaxPlayTimeS + ", seekToPositionInMs: "
                + (timeMillSec - limitMinPlayTimeS * 1000));
    }

    /**
     * Caps the maximum at two hours past the current clock. A saved position beyond the requested
     * maxTime (not the capped value) is cleared to -1.
     */
    @Deprecated
    private void setLimitMax(long maxTime) {
        limitMax = Math.min(maxTime, System.currentTimeMillis() + 7200000L);
        if (getPlayPosition() > maxTime) {
            setPlayPosition(-1);
        }
    }

    /**
     * A saved position earlier than the new minimum is cleared to -1 so that restore does not
     * resume outside the window.
     */
    @Deprecated
    private void setLimitMin(long minTime) {
        limitMin = minTime;
        if (getPlayPosition() < minTime) {
            setPlayPosition(-1);
        }
    }

    @Deprecated
    private long getLimitMax() {
        return limitMax;
    }

    private void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Deprecated
    private long getLimitMin() {
        return limitMin;
    }

    private void setStreamRecording(boolean streamRecording) {
        this.streamRecording = streamRecording;
    }

    private void setFirstFrameRendered(boolean firstFrameRendered) {
        this.firstFrameRendered = firstFrameRendered;
    }

    public long getPlaybackStart() {
        return playbackStart;
    }

    public Bitmap getSnapshot() {
        return null;
    }

    public VideoDataManager getTimeItemHolder() {
        return timeItemHolder;
    }

    public int getMode() {
        return mode;
    }

    public boolean supportsContext(Context context) {
        return false;
    }

    /**
     * Uses only the phone's raw offset, so the SimpleTimeZone has no daylight-saving rules; it
     * carries the device uuid as its ID. The lock matches the one taken by parseDate and
     * formatTime.
     */
    protected void initTimeZone(OnvifDevice device) {
        int offsetInMillSec = TimeZone.getDefault().getRawOffset();
        timeZone = new SimpleTimeZone(offsetInMillSec, device.getUuid());
        synchronized (dateFormat) {
            dateFormat.setTimeZone(timeZone);
        }
    }

    public File getLocalRecordFile() {
        return null;
    }

    /**
     * Changes the offset on the shared zone object, which getTimeZone returns and updateLimitTime
     * uses to find the start of the day.
     */
    public void adjustTimeZoneOffset(int offsetInMillSec) {
        timeZone.setRawOffset(offsetInMillSec);
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * True only when the view is not playing and PlayerErrorHelper is in its retry state.
     */
    public boolean canStart() {
        if (isPlaying()) {
            Logger.debug(TAG, "isPlaying: "+isPlaying());
            return false;
        }

        if (playerErrorHelper.isRetrying()) {
            return true;
        }

        Logger.debug(TAG, "playerOnErrorHelper.isOnRestartState(): "+playerErrorHelper.isRetrying());
        return false;
    }

    public boolean hasNextTimeItem() {
        return timeItemCache.hasItems();
    }

    /**
     * A current item is needed first; after that, the cache decides whether it can still be
     * played.
     */
    public boolean hasValidTimeItem() {
        if (timeItemCache.getCurrentItem() == null) {
            return false;
        }
        return timeItemCache.isCurrentItemPlayable();
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    @Deprecated
    public void onReset() {

    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    public boolean hasPlayer() {
        return this.videoView != null;
    }

    public boolean isFirstFrameRendered() {
        return this.firstFrameRendered;
    }

    /**
     * Parses a yyyyMMdd day in the device zone to its start in milliseconds. It returns 0 on a
     * parse error, which callers then treat as a real time.
     */
    public long parseDate(String text) {
        synchronized (dateFormat) {
            try {
                Date date = dateFormat.parse(text);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Same as parseDate but in the phone's default zone, and it also returns 0 on failure.
     */
    public long parseDateAlt(String timeText) {
        synchronized (dateFormatAlt) {
            try {
                Date date = dateFormatAlt.parse(timeText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Saves the current position before pausing. Because the view then reports not playing, a
     * later restore calls start from this saved position.
     */
    public void pause() {
        long currentPosition = getCurrentPosition();
        Logger.debug(TAG, "pause:"+currentPosition);
        if (-1 != currentPosition) {
            setPlayPosition(currentPosition);
        }
        videoView.pause();
        timeItemCache.markPaused();
    }

    @Override
    public CameraInfo getCurrentItem() {
        return null;
    }

    @Override
    public boolean isPositionValid(long position) {
        return isInLimit(position);
    }

    @Override
    public void setTimeRulerView(PVRTimeRulerView timeRulerView) {
        // Widens the limits to cover the ruler's visible left and right times.
        updateLimitRange(timeRulerView.getLeftTime(), timeRulerView.getRightTime());
    }

    @Override
    public List<TimeItem> getItems() {
        return timeItems;
    }

    @Override
    public long getPosition() {
        return dayStartTime;
    }

    /**
     * The same day text is ignored. A different day clears any saved position, so restore will not
     * jump into the old day, and then the day start is parsed again.
     */
    @Override
    public void setSource(String calendarTime) {
        Logger.debug(TAG, "calendarTime: " + calendarTime);
        if (TextUtils.equals(this.calendarTime, calendarTime)) {
            return;
        }

        if (-1 != getPlayPosition()
            && !TextUtils.equals(this.calendarTime, calendarTime)) {
            setPlayPosition(-1);
        }
        this.calendarTime = calendarTime;
        dayStartTime = parseDate(this.calendarTime);
    }

    @Override
    public String getSource() {
        return calendarTime;
    }

    @Override
    public TimeItem getCurrentRecord() {
        return timeItemCache.getCurrentItem();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Queries one full day starting at the parsed date, for example D to D + 86,400,000. Status
     * fields are copied from the query. The data list stays null when the query has no record
     * list, and otherwise each record becomes one TimeItem.
     */
    public ApiResponse<List<TimeItem>> queryDayRecords(String dayDateTimeText, int recordQueryType) {
        ApiResponse<List<TimeItem>> recordListResult = new ApiResponse<>();
        long beginTime = parseDate(dayDateTimeText);
        long endTime = beginTime + 86400000L;

        Logger.debug(TAG, "dateTimeText: "+dayDateTimeText
                +", beginTime: " + beginTime + ", endTime: " + endTime);

        ApiResponse<RecordListResult> queryResult;

        queryResult = queryAllRecords(beginTime, endTime, recordQueryType);
        recordListResult.setSuccess(queryResult.isSuccess());
        recordListResult.setCode(queryResult.getCode());
        recordListResult.setRawData(queryResult.getRawData());
        recordListResult.setMessage(queryResult.getMessage());
        if (null != queryResult.getData() && null != queryResult.getData().getRecords()) {
            RecordListResult recordList = queryResult.getData();
            List<TimeItem> recordAllList = new ArrayList<>();
            for (RecordListResult.RecordFile recordInfo: recordList.getRecords()) {
                recordAllList.add(new TimeItem(recordInfo));
            }

            recordListResult.setData(recordAllList);
        }
        return recordListResult;
    }

    /**
     * Releases the view's player and ends the native profiling begun in the constructor.
     */
    public void release() {
        videoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Priority: a saved play position first, then the current item's begin clamped into the
     * limits, then the first known item's begin raised to at least limitMin. Returns -1 when none
     * exists, and restore treats any value of 0 or less as a failure.
     */
    public long getRestorePosition() {
        if (playPosition > 0) {
            return playPosition;
        }

        TimeItem timeItem = timeItemCache.getCurrentItem();

        if (timeItem != null) {
            // Example: with limits [100, 200], an item starting at 50 gives 100 and one starting
            // at 250 gives 200.
            return Math.max(limitMin, Math.min(limitMax, timeItem.getStartTime()));
        }

        if (timeItems.size() > 0) {
            return Math.max(limitMin, timeItems.get(0).getStartTime());
        }

        return -1;
    }

    /**
     * Replays from lastPosition using the source and listeners already set on the view, without
     * calling prepareSource. Unlike start, it does not check lastPosition against the limits or
     * the items.
     */
    public void restart() {
        videoView.stopPlayback();

        setPlayPosition(lastPosition);
        logDataSource(device.getUuid(), lastPosition, "restart()");
        videoView.seekTo(lastPosition);
        videoView.start();

        timeItemCache.markStarted();
        positionHelper.setDragTime(lastPosition);
        setPlaybackStart(lastPosition);
        setFirstFrameRendered(false);
        limitUpdated = false;
    }

    /**
     * When the view is not playing, it restarts from getRestorePosition and accepts only values
     * above 0. When it is playing, it resumes the view and marks the cache resumed only if a
     * current item exists.
     */
    public void restore() {
        Logger.debug(TAG, "restore()");
        Logger.info(TAG, "restore player start. isPlaying: "+isPlaying());
        if (!isPlaying()) {
            long currentPlayPosition = getRestorePosition();
            if (currentPlayPosition > 0) {
                start(currentPlayPosition);
            } else {
                Logger.warn(TAG, "restore failed. invalid restorePlayPosition: "+currentPlayPosition);
            }
            return;
        }

        if (timeItemCache.getCurrentItem() != null) {
            videoView.start();
            timeItemCache.markResumed();
        } else {
            Logger.warn(TAG, "restore failed. curTimeItem: null");
        }
    }

    /**
     * Reads false when there is no view.
     */
    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (videoView != null) {
            playing = videoView.isPlaying();
        }
        Logger.debug(TAG, "isPlaying:"+playing);
        return playing;
    }

    @Deprecated
    public void clearTimeItems() {
        timeItems.clear();
    }

    /**
     * Checks run in this order: a non-negative time, both limits set, the time within [limitMin,
     * limitMax], then an item found at or after the time that also contains it. For example, with
     * limits [1,000, 87,400,000], a time of 500 fails. Playback itself begins in
     * innerPreparedListener once the new source is prepared.
     */
    @Override
    public boolean start(long timeMillSec) {
        Logger.debug(TAG, "timeMillSec: " + timeMillSec + ", timeText: "
                + timeFormatter.format(timeMillSec));

        if (timeMillSec < 0) {
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }

        if (-1 == limitMin || -1 == limitMax) {
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMin
                    + ", limitMaxPlayTime: " + limitMax + ", timeMillSec: " + timeMillSec);
            return false;
        }

        if (timeMillSec < limitMin) {
            Log.w(TAG, "start failed. limitMinPlayTime: "
                    + limitMin + ", but timeMillSec: " + timeMillSec);
            return false;
        } else if (timeMillSec > limitMax) {
            Log.w(TAG, "start failed. limitMaxPlayTime: "
                    + limitMax + ", but timeMillSec: " + timeMillSec);
            return false;
        }

        final TimeItem timeItem = TimeItem.findAtOrAfter(timeItems, timeMillSec);
        if (null == timeItem) {
            Log.w(TAG, "start failed. Invalid position: "
                    +timeMillSec+", not contain in itemItemList");
            return false;
        } else if (!timeItem.contains(timeMillSec)) {
            Log.w(TAG, "start failed. Invalid position: "
                    +timeMillSec+" which is not contain in ["+timeItem.getStartTime()
                    +", "+timeItem.getEndTime()+"]");
            return false;
        }

        // Any running playback is stopped and the cache marked stopped before the new source is
        // loaded.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            timeItemCache.markStopped();
            setFirstFrameRendered(false);
        }

        lastPosition = timeMillSec;
        setPlayPosition(lastPosition);

        logDataSource(device.getUuid(), timeMillSec, "start()");

        if (!videoView.isPlaying()) {
            if (!prepareSource()) {
                return false;
            }
        }
        // Seeks with the same absolute millisecond value that was checked against the limits, then
        // makes the found item current.
        videoView.seekTo(lastPosition);
        timeItemCache.setCurrentItem(timeItem);
        timeItemCache.markStarted();
        positionHelper.setDragTime(lastPosition);
        setPlaybackStart(lastPosition);
        setFirstFrameRendered(false);
        // Clearing the flag lets isInLimit accept positions again and lets seekTo switch items in
        // place.
        limitUpdated = false;
        return true;
    }

    /**
     * Detaching the listeners keeps later player callbacks from changing this object's state;
     * prepareSource attaches them again on the next start.
     */
    @Override
    public void stop() {
        Logger.debug(TAG, "stop()");
        this.videoView.stopPlayback();
        this.videoView.setOnPreparedListener(null);
        this.videoView.setOnErrorListener(null);
        this.videoView.setOnInfoListener(null);
        this.videoView.setOnCompletionListener(null);
        setFirstFrameRendered(false);
    }

    /**
     * Returns the value it was given, so a caller can store and use it in one expression.
     */
    public long setPlayPosition(long playPosition) {
        this.playPosition = playPosition;

        return playPosition;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    /**
     * Returns the later of the seek-state time and the player's reported time, or -1 without a
     * player or a current item. As a side effect it updates lastPosition, which restart replays
     * from.
     */
    public long getCurrentPosition() {
        if (null == videoView) {
            Log.w(TAG, "getCurrentPosition player: null");
            return -1;
        } else if (null == timeItemCache.getCurrentItem()) {
            Log.w(TAG, "getCurrentPosition curTimeItem: null");
            return -1;
        }

        final long playerPosition = videoView.getCurrentPosition();
        long currentPosition;
        // The larger value wins, so a seek target that the player has not reached yet is still
        // reported. Example: seek state 5,000 and player 1,200 give 5,000.
        currentPosition = Math.max(
                positionHelper.getTime(), playerPosition);

        lastPosition = currentPosition;
        Logger.debug(TAG, "player.getCurrentPosition(): "+videoView.getCurrentPosition()
                +", playerTimeMillSec: "+playerPosition
                +", currentPosition: "+currentPosition);
        return currentPosition;
    }


    /**
     * Formats the day text in the device zone with a pooled Date, holding the same lock as
     * parseDate.
     */
    public String formatTime(long date) {
        String dateTime;

        synchronized (dateFormat) {
            Date tmp = dateFormatPool.obtain();
            tmp.setTime(date);
            dateTime = dateFormat.format(tmp);
            dateFormatPool.recycle(tmp);
        }

        return dateTime;
    }

    /**
     * Formats in the phone's default zone, because dateFormatAlt never has its zone set.
     */
    public String formatTimeAlt(long timeInMillSec) {
        String timeText;

        synchronized (dateFormatAlt) {
            Date tmp = dateFormatPool.obtain();
            tmp.setTime(timeInMillSec);
            timeText = dateFormatAlt.format(tmp);
            dateFormatPool.recycle(tmp);
        }

        return timeText;
    }

    public boolean setSpeed(float speed) {
        return false;
    }

    public float getSpeed() {
        Logger.debug(TAG, "current speed:"+speed);
        return speed;
    }

    public long getStreamRecordingDuration() {
        return 0;
    }

    public void setPlaybackStart(long time) {
        playbackStart = time;
    }

    /**
     * Returns an empty string when not recording or when the duration is -1. Example: 3,725,000 ms
     * gives 1 h, 125,000 ms left over, so 2 min and 5 s, shown as 01:02:05.
     */
    public String getStreamRecordingDurationText() {
        if (!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. "
                    + "Please start phone record.");
            return "";
        }

        final long duration = getStreamRecordingDuration();
        if (-1 == duration) {
            Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: -1. "
                    + "Please start phone record.");
            return "";
        }

        final long hours = duration / 3600000;
        final long tmp = duration % (60 * 60 * 1000);
        final long minute = tmp / (60 * 1000);
        final long second = tmp % 60000 / 1000;
        return String.format("%02d:%02d:%02d", hours, minute, second);
    }

    public File getRecordFile() {
        return recordFile;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The muted flag changes only when the view reports success, so it always matches the last
     * mute state that took effect.
     */
    public void setMute(boolean mute) {
        boolean result = this.videoView.setMute(mute);
        Logger.debug(TAG, "set mute:"+mute+", success:"+result);
        if (result) {
            muted = mute;
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public int getRotation() {
        return -1;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {

    }

    public Bitmap getLastFrame() {
        return snapshot;
    }

    public void setPlayerListener(PlayerCallback listener) {
        playerListener = listener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        onFirstFrameListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {

    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * After the limit checks, a view that is not playing or has no current item falls back to
     * start. A target outside the current item switches to the item that contains it, or fails if
     * there is none. A target inside the current item seeks in place and saves the position.
     */
    @Override
    public boolean seekTo(long position) {
        Logger.debug(TAG, "position: " + position + ", position timeText: "
                + timeFormatter.format(position));
        if (position < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        } else if (-1 == limitMin || -1 == limitMax) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMin
                    + ", limitMaxPlayTime: " + limitMax + ", position: " + position);
            return false;
        }

        if (position > limitMax) {
            Log.w(TAG, "seekTo failed. limitMaxPlayTime: " + limitMax
                    + ", but position: " + position);
            return false;
        } else if (position < limitMin) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMin
                    + ", but position: " + position);
            return false;
        }

        if (!videoView.isPlaying()) {
            Logger.info(TAG, "seekTo current playerState is Playing "+videoView.isPlaying()+", we have to start player as invoke start(long)");
            return start(position);
        }

        final TimeItem curTimeItem = timeItemCache.getCurrentItem();
        if (null == curTimeItem) {
            Log.w(TAG, "seekTo failed. position: " + position
                    + " which curTimeItem is null. try using start(timeMillSec)");
            return start(position);
        } else if (!curTimeItem.contains(position)) {
            final TimeItem newTimeItem = TimeItem.findAtOrAfter(timeItems, position);
            if (null == newTimeItem || !newTimeItem.contains(position)) {
                Log.w(TAG, "seekTo failed. Invalid position: "
                        + position + " which is not contain in item["
                        + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]");
                return false;
            }

            Log.w(TAG, "seekTo Invalid position: "
                    + position + " which is not contain in item["
                    + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime()
                    + "], new pvrTimeItem["
                    + newTimeItem.getStartTime() + ", " + newTimeItem.getEndTime()
                    + "],  seekTo new Position and set currTimeItem to newPVRTimeItem");
            // A limit change since the last start forces a fresh start instead of an in-place
            // seek; start then clears the flag.
            if (limitUpdated) {
                return start(position);
            }
            // The item is switched in place without a new source, and the seek state is fixed so
            // getCurrentPosition reports the new target.
            timeItemCache.setCurrentItem(newTimeItem);
            lastPosition = position;
            positionHelper.setFixedTime(position);
            videoView.seekTo(position);
            return true;
        }

        setPlayPosition(position);
        Logger.debug(TAG, "seekTo, limitMinPlayTime: "+limitMin
                +", limitMaxPlayTime: "+limitMax+" offset: "+(position - limitMin));
        lastPosition = position;
        positionHelper.setFixedTime(position);
        videoView.seekTo(position);
        // Reset to -1 here, whereas start and restart set it to their start position.
        setPlaybackStart(-1);
        return true;
    }
}
