package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerOverlayView;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthTimeData;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.iotrequest.message.MessageListRequest;
import com.zennetra.picamera.iotresponse.message.MessageListResponse;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PlaybackLocator;
import com.zennetra.picamera.pvr.DaySeekPresenter;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.PlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cloud video of one camera: the recordings the cloud keeps for it, by day, on a time ruler, with
 * the day's alarm messages; at the end of a recording the next one follows after a countdown.
 * Opened (after the cloud service check) from the live view, the SD-card playback and the NVR
 * channel screen with the camera to play.
 * <p>
 * The screen holds the player and the data (the day lists of cloud recordings, the months' record
 * flags, the day's messages); CloudVideoPortraitPresenter draws them and asks for more.
 */
public class CloudVideoActivity extends BaseActivity {
    private static final String TAG = "CloudVideoActivity";

    static final String EXTRA_IOT_ID = "extra_iot_id";
    static final String EXTRA_MESSAGE_INFO = "extra_message_info";

    /** Record type asked from the cloud: every recording (99, as the two-lens screens ask). */
    private static final int RECORD_TYPE_ALL = 99;
    private static final int MESSAGE_PAGE_SIZE = 100;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private CameraInfo cameraInfo;
    private AliHlsPlayerHelper model;
    /** The presenter shown: the portrait one, or the landscape one while the screen is turned. */
    private PlayerOverlayView presenter;
    private CloudVideoPortraitPresenter portraitPresenter;
    private CloudVideoLandscapePresenter landscapePresenter;
    private PlayerView playerView;
    private View deviceListLayout;

    private VideoTimeItemRequestHelper<CloudRecordFileItem> timeItemRequestHelper;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Set<String> loadingMonths = new HashSet<>();
    private final Set<String> loadingDays = new HashSet<>();
    /** What waits for a day's recordings in order to play: the day, or the message to play. */
    private Object pendingPlayItem;
    private long pendingPlayTime;

    private final DayMessageList dayMessageCache = new DayMessageList();
    private final Set<String> requestingMessageDays = new HashSet<>();
    private String currentDateText;
    private MessageRecord initMessage;
    private int nextPlayCountdown;

    private final TimeHolder timeHolder = new TimeHolder();
    private final MuteSetting muteSetting = new MuteSetting();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Moves the ruler with the playing time and shows the stream's speed once a second. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (model != null && model.isPlaying() && model.isVideoImageLoadComplete()) {
                long position = model.getCurrentPosition();
                if (position > 0) {
                    presenter.setTimeOnRuler(position);
                }
                presenter.updateNetworkSpeed(model.getBitRate());
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final PlaybackLocator messagePlayHelper = new PlaybackLocator(new PlaybackLocator.PlaybackLocatorListener() {
        @Override
        public void updateLoadingState() {
            presenter.startPlayback();
        }

        @Override
        public PvrPlayer getPlayer() {
            return model;
        }

        @Override
        public void notifyNoVideo(MessageRecord record) {
            presenter.getPlayerLayout().onItemLongPress(cameraInfo, record);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }
    });

    /** What the ruler's seek helper asks of this screen (see TouchSeekTimeHelper). */
    private final TouchSeekTimeHelper.SeekPresenter touchSeekListener = new DaySeekPresenter(this) {
        @Override
        protected PvrPlayer player() {
            return model;
        }

        @Override
        protected long currentPosition() {
            return model.getCurrentPosition();
        }

        @Override
        protected List<CloudRecordFileItem> dayItems(String day) {
            return getDayVideos(day);
        }

        @Override
        protected boolean isMonthLoaded(String month) {
            return CloudVideoActivity.this.isMonthLoaded(month);
        }

        @Override
        protected boolean isDayLoaded(String day) {
            return isDayVideosLoaded(day);
        }

        @Override
        protected void requestMonth(String month) {
            requestMonthData(month);
        }

        @Override
        protected void requestDay(String day) {
            requestDayVideos(day);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }

        @Override
        public long getStartTime(String dateText) {
            return model.parseDate(dateText);
        }

        @Override
        public long getTimeByDate(String dateText) {
            return model.parseDateTime(dateText);
        }

        @Override
        public String formatTime(long time) {
            return model.formatDateTime(time);
        }

        @Override
        public String formatDate(long time) {
            return model.formatDate(time);
        }

        @Override
        public boolean seekTo(long seekTime) {
            presenter.startPlayback();
            if (model.isPlaying() && model.seekTo(seekTime)) {
                return true;
            }
            return model.start(seekTime);
        }

        @Override
        public void prepareSeek() {
            model.stop();
            presenter.startPlayback();
        }

        @Override
        public void finishSeek() {
            presenter.hideControls();
        }

        @Override
        public void setPendingSeek(long seek) {
            if (pendingDate != null) {
                pendingPlayItem = pendingDate;
                pendingPlayTime = seek;
            }
        }

        @Override
        public void updateRulerTime(long timeMillSec) {
            presenter.setTimeOnRuler(timeMillSec);
        }

        @Override
        public void stopRecord() {
            if (model.isStreamRecording()) {
                model.stopRecord();
                presenter.getRecordListener().onStopRecord();
            }
        }

        @Override
        public void resetRecordState() {
            presenter.refreshControls();
        }

        @Override
        public void startPlayback() {
            presenter.startPlayback();
        }

        @Override
        public void restoreState() {
            presenter.resumePlayback();
        }

        @Override
        public void onSeekNotReady() {
            presenter.startPlayback();
        }
    };

    private final CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            requestMonthData(String.format(Locale.US, "%04d%02d", year, month));
        }
    };

    private final View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            notifyTimeChanged();
            return false;
        }
    };

    public static void start(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo, null);
    }

    /**
     * The message is not put in the intent itself; a TimestampedCache key is passed and popped
     * once when the screen opens.
     */
    public static void start(Context context, CameraInfo cameraInfo, MessageRecord message) {
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        if (message != null) {
            intent.putExtra(EXTRA_MESSAGE_INFO, TimestampedCache.getInstance().put(message));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        cameraInfo = iotId == null ? null : App.getInstance().getSessionHolder().getCameraById(iotId);
        if (cameraInfo == null) {
            Logger.error(TAG, "no camera for iotId: " + iotId);
            finish();
            return;
        }
        String messageKey = getIntent().getStringExtra(EXTRA_MESSAGE_INFO);
        if (messageKey != null) {
            Object message = TimestampedCache.getInstance().pop(messageKey);
            if (message instanceof MessageRecord) {
                initMessage = (MessageRecord) message;
            }
        }

        model = new AliHlsPlayerHelper(this, cameraInfo);
        model.init();
        bindPlayerListeners();
        timeItemRequestHelper = new VideoTimeItemRequestHelper<CloudRecordFileItem>(new VideoTimeItemRequestHelper.TimeItemDataSource<CloudRecordFileItem>() {
            @Override
            public ApiResponse<List<CloudRecordFileItem>> loadTimeItems(String dateText, int dataType) {
                return model.queryTimeItems(dateText, dataType);
            }

            @Override
            public void saveTimeItems(String dateText, List<CloudRecordFileItem> list) {
                model.getTimeItemCache().putItems(dateText, list);
            }

            @Override
            public ExecutorService getExecutor() {
                return executor;
            }
        });

        portraitPresenter = new CloudVideoPortraitPresenter(this, model);
        landscapePresenter = new CloudVideoLandscapePresenter(this, model);
        presenter = portraitPresenter;
        setContentView(R.layout.activity_cloud_video);
        playerView = findViewById(R.id.view_player);
        deviceListLayout = findViewById(R.id.live_pvr_modules_container);
        model.setTextureView(playerView);
        presenter.initViews();
        landscapePresenter.initViews();
        presenter.onCreate(savedInstanceState);

        model.setMute(muteSetting.isMuted());
        String firstDay = model.formatDateTime(initMessage != null ? initMessage.getGmtCreate() : System.currentTimeMillis());
        currentDateText = firstDay;
        requestMonthData(DateUtils2.getMonthText(firstDay));
        requestDayMessages(firstDay);
        if (initMessage != null) {
            requestMessagePlayback(initMessage, initMessage.getGmtCreate());
        } else {
            presenter.showToast(firstDay, 0);
        }
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter == null) {
            // no camera: the screen finished in onCreate
            return;
        }
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter == null) {
            // no camera: the screen finished in onCreate
            return;
        }
        presenter.onResume();
        handler.post(progressTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter == null) {
            // no camera: the screen finished in onCreate
            return;
        }
        handler.removeCallbacks(progressTask);
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter == null) {
            // no camera: the screen finished in onCreate
            return;
        }
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (model != null) {
            model.release();
        }
        executor.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        if (presenter != null && presenter.onBackPressed()) {
            return;
        }
        if (presenter == landscapePresenter) {
            // back from the turned screen goes to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    /** Turned: the landscape presenter takes over the player; back in portrait, the portrait one. */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter == null) {
            return;
        }
        PlayerOverlayView next = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation
                ? landscapePresenter : portraitPresenter;
        if (next != presenter) {
            presenter.hidePresenter();
            if (next == portraitPresenter) {
                playerView.resetLayout();
            }
            presenter = next;
            next.showPresenter();
        }
    }

    private void bindPlayerListeners() {
        model.setPreparedListener(() -> presenter.notifyPlayerPrepared());
        model.setRenderedFirstFrameListener(() -> {
            pendingPlayItem = null;
            presenter.notifyFirstFrameRendered();
        });
        model.setPlayerStateListener(state -> {
            if (state == LVPlayerState.STATE_BUFFERING.getValue()) {
                presenter.startPlayback();
            }
        });
        // At the end of a recording the presenter counts down to the next one.
        model.setCompletionListener(() -> presenter.hideOverlay());
        model.setPlayerEventListener(new PlayerCallback() {
            @Override
            public void onPlayerError(PlayerException error) {
                Logger.warn(TAG, "player error: " + error);
                presenter.onPlayerError();
            }

            @Override
            public void onPlaybackStopped() {
                presenter.onPlaybackStopped();
            }

            @Override
            public void onPlayerErrorRetry(PlayerException error, long reconnectDelayMillis) {
                presenter.startPlayback();
                handler.postDelayed(() -> model.restart(), reconnectDelayMillis);
            }
        });
    }

    // region recordings

    public AliHlsPlayerHelper getPlayerHelper() {
        return model;
    }

    public boolean isMonthLoaded(String month) {
        return model.getTimeItemCache().hasMonth(month);
    }

    /** Whether the month's flags say the cloud has recordings on the day. */
    public boolean hasDayVideos(String day) {
        return model.getTimeItemCache().hasDataOn(day);
    }

    public boolean isDayVideosLoaded(String day) {
        return model.getTimeItemCache().hasDate(day);
    }

    public List<CloudRecordFileItem> getDayVideos(String day) {
        if (TextUtils.isEmpty(day)) {
            return Collections.emptyList();
        }
        return model.getTimeItemCache().getItemsForDate(day);
    }

    /** Days of the loaded months that have cloud recordings (for the calendar). */
    public long[] getVideoDays() {
        return model.getTimeItemCache().getAllTimes(TimeZone.getDefault());
    }

    /** The day's recordings are fetched for a play at this time, then played from it. */
    public void requestVideosAt(long timeMillSec) {
        String day = model.formatDateTime(timeMillSec);
        pendingPlayItem = day;
        pendingPlayTime = timeMillSec;
        requestMonthData(DateUtils2.getMonthText(day));
        requestDayVideos(day);
    }

    /** Cloud record flags of a month. The presenter's calendar is told when they come. */
    public void requestMonthData(final String month) {
        if (TextUtils.isEmpty(month) || isMonthLoaded(month) || !loadingMonths.add(month)) {
            return;
        }
        IotDeviceFactory.createDevice(cameraInfo).queryMonthRecord(true, month, new ResponseCallback<MonthTimeData>() {
            @Override
            public void onResponse(Response2<MonthTimeData> response) {
                handler.post(() -> {
                    loadingMonths.remove(month);
                    if (isFinishing()) {
                        return;
                    }
                    if (200 == response.getCode() && response.getData() != null) {
                        model.getTimeItemCache().putMonth(month, response.getData());
                        presenter.showWarning(month);
                        // The day on show waited for its month: with recordings it now plays.
                        String day = model.getSource();
                        if (pendingPlayItem == null && !model.isPlaying() && day != null
                                && month.equals(DateUtils2.getMonthText(day)) && hasDayVideos(day) && !isDayVideosLoaded(day)) {
                            pendingPlayItem = day;
                            pendingPlayTime = model.parseDate(day);
                            requestDayVideos(day);
                        }
                        playPendingIfReady();
                    } else {
                        Logger.warn(TAG, "cloud month failed. month: " + month + ", code: " + response.getCode());
                    }
                });
            }
        });
    }

    /** Cloud recordings of a day. A day waited for in order to play starts playing. */
    public void requestDayVideos(final String day) {
        if (TextUtils.isEmpty(day) || !loadingDays.add(day)) {
            return;
        }
        timeItemRequestHelper.requestTimeItemList(day, RECORD_TYPE_ALL, new VideoTimeItemRequestHelper.TimeItemCallback<CloudRecordFileItem>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public void onFailure(String dateText, int recordType, int errorCode, String message) {
                loadingDays.remove(day);
                Logger.warn(TAG, "cloud day list failed. day: " + day + ", code: " + errorCode + ", " + message);
                if (!isFinishing() && day.equals(pendingDay())) {
                    pendingPlayItem = null;
                    presenter.onPlayerError();
                }
            }

            @Override
            public void onSuccess(String dateText, int recordType, List<CloudRecordFileItem> items) {
                loadingDays.remove(day);
                if (isFinishing()) {
                    return;
                }
                presenter.hideControls();
                playPendingIfReady();
            }
        });
    }

    private String pendingDay() {
        if (pendingPlayItem instanceof MessageRecord) {
            return model.formatDateTime(pendingPlayTime);
        }
        return (String) pendingPlayItem;
    }

    /** Plays what waits for a day once its recordings are known; an empty day says so. */
    private void playPendingIfReady() {
        String day = pendingDay();
        if (day == null || !isDayVideosLoaded(day)) {
            return;
        }
        Object item = pendingPlayItem;
        pendingPlayItem = null;
        List<CloudRecordFileItem> items = getDayVideos(day);
        model.setSource(day);
        if (item instanceof MessageRecord) {
            messagePlayHelper.locate(items, (MessageRecord) item, pendingPlayTime);
            return;
        }
        if (items.isEmpty()) {
            presenter.resumePlayback();
            return;
        }
        long start = TimeItem.findStartTime(items, pendingPlayTime);
        if (start == -1) {
            start = items.get(0).getStartTime();
        }
        PVRTimeRulerView ruler = presenter.getTimeRulerView();
        ruler.setCurrentTimeMillSec(start);
        model.setTimeRulerView(ruler);
        presenter.startPlayback();
        model.start(start);
    }

    /** The message (or day) waiting for its recordings, or null. */
    public Object getPendingPlayItem() {
        return pendingPlayItem;
    }

    /** Plays the recording at a message's time once the day's recordings are known. */
    public void requestMessagePlayback(MessageRecord message, long timeMillSec) {
        String day = model.formatDateTime(timeMillSec);
        pendingPlayItem = message;
        pendingPlayTime = timeMillSec;
        model.setSource(day);
        requestMonthData(DateUtils2.getMonthText(day));
        if (isDayVideosLoaded(day)) {
            playPendingIfReady();
        } else {
            requestDayVideos(day);
        }
    }

    public PlaybackLocator getMessagePlayHelper() {
        return messagePlayHelper;
    }

    /** Remaining milliseconds before the next recording plays (0: no countdown). */
    public int getNextPlayCountdown() {
        return nextPlayCountdown;
    }

    public void setNextPlayCountdown(int countdown) {
        this.nextPlayCountdown = countdown;
    }

    // endregion

    // region messages

    public DayMessageList getDayMessageCache() {
        return dayMessageCache;
    }

    public DayMessageList.DayMessageInfo getCurrentDayMessageInfo() {
        return currentDateText == null ? null : dayMessageCache.get(currentDateText);
    }

    public String getCurrentDateText() {
        return currentDateText;
    }

    public void setCurrentDateText(String dateText) {
        this.currentDateText = dateText;
    }

    public MessageRecord getInitMessage() {
        return initMessage;
    }

    public boolean isRequestingMessages(String day) {
        return requestingMessageDays.contains(day);
    }

    /** The first page of the day's messages (a day already fetched is shown from the cache). */
    public void requestDayMessages(String day) {
        if (TextUtils.isEmpty(day)) {
            return;
        }
        DayMessageList.DayMessageInfo cached = dayMessageCache.get(day);
        if (cached != null) {
            if (TextUtils.equals(day, currentDateText)) {
                presenter.playItem(cached, 0);
            }
            return;
        }
        requestMessages(day, 0);
    }

    public void loadMoreMessages(String day, int cursor) {
        requestMessages(day, cursor);
    }

    /** Fetches today's messages again from the first page. */
    public void refreshMessages(String day) {
        dayMessageCache.put(day, new DayMessageList.DayMessageInfo(day));
        requestMessages(day, 0);
    }

    private void requestMessages(final String day, final int nextToken) {
        requestingMessageDays.add(day);
        long dayStart = model.parseDateTime(day);
        MessageListRequest request = new MessageListRequest();
        request.setDateText(day);
        request.setStartTime(dayStart);
        request.setEndTime(dayStart + DAY_MILLIS);
        request.setDeviceName(cameraInfo.getDeviceName());
        request.setNextToken(nextToken);
        request.setMaxResults(MESSAGE_PAGE_SIZE);
        request.setQueryType(MessageListRequest.DEFAULT_QUERY_TYPE);
        request.setMessageType("NOTICE");
        request.setTargetType("device");
        new RequestBuilder2<MessageListRequest, MessageListResponse>().setRequest(request)
                .execute(new RequestCallback<MessageListRequest, MessageListResponse>() {
                    @Override
                    public Class<MessageListResponse> getResponseClass() {
                        return MessageListResponse.class;
                    }

                    @Override
                    public void onResponse(RequestTask<MessageListRequest> task, ApiResponse<MessageListResponse> response) {
                        requestingMessageDays.remove(day);
                        if (isFinishing()) {
                            return;
                        }
                        if (response == null || 200 != response.getCode() || response.getData() == null) {
                            presenter.showMessageWithCode(day, response == null ? -1 : response.getCode());
                            return;
                        }
                        DayMessageList.DayMessageInfo info = dayMessageCache.get(day);
                        if (info == null || nextToken == 0) {
                            info = new DayMessageList.DayMessageInfo(day);
                            dayMessageCache.put(day, info);
                        }
                        int before = info.getMessages().size();
                        List<MessageRecord> records = new ArrayList<>();
                        if (response.getData().getMessageList() != null) {
                            for (IotMessage message : response.getData().getMessageList()) {
                                records.add(new MessageRecord(message));
                            }
                        }
                        info.addMessages(records);
                        Integer next = response.getData().getNextToken();
                        info.setNextToken(next);
                        if (next == null || next == 0) {
                            info.setNoMore();
                        }
                        if (TextUtils.equals(day, currentDateText)) {
                            presenter.playItem(info, before);
                        }
                    }

                    @Override
                    public void onFailed(RequestTask<MessageListRequest> task, Exception e) {
                        requestingMessageDays.remove(day);
                        Logger.warn(TAG, "message list failed. day: " + day + ", " + e);
                        if (!isFinishing()) {
                            presenter.showMessageWithCode(day, -1);
                        }
                    }
                });
    }

    // endregion

    // region screen

    public Bitmap getPlayerBitmap() {
        Bitmap bitmap = model.snapShot();
        return bitmap != null ? bitmap : playerView.getBitmap();
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public View.OnTouchListener getPlayerTouchListener() {
        return playerTouchListener;
    }

    public TouchSeekTimeHelper.SeekPresenter getTouchSeekListener() {
        return touchSeekListener;
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    /** The ruler moved or the player was touched: the controls show again. */
    public void notifyTimeChanged() {
        presenter.getPlayerLayout().showControllers();
    }

    /** A camera with several lenses or channels lists them under the title. */
    public boolean hasMultipleDevices() {
        return cameraInfo.getChildCameras() != null && cameraInfo.getChildCameras().size() > 1;
    }

    public View getDeviceListLayout() {
        return deviceListLayout;
    }

    public void showDeviceList() {
        deviceListLayout.setVisibility(View.VISIBLE);
    }

    public void enterFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public TimeHolder getTimeHolder() {
        return timeHolder;
    }

    public MuteSetting getMuteSetting() {
        return muteSetting;
    }

    // endregion

    /** The time the ruler points at, kept in one Date. */
    public static class TimeHolder {
        private Date date = new Date();

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }

    /** The players' mute switch, kept in the app's settings. */
    public static class MuteSetting {
        public boolean isMuted() {
            return App.getInstance().getStartupConfig().isEnabled();
        }

        public void setMuted(Context context, boolean muted) {
            App.getInstance().getStartupConfig().setEnabled(context, muted);
        }
    }
}
