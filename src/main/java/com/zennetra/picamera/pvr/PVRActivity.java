package com.zennetra.picamera.pvr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;


import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthTimeData;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.iotrequest.message.MessageListRequest;
import com.zennetra.picamera.iotresponse.message.MessageListResponse;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.utils.CloudVideoRecordManager;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * SD-card playback of one camera: the recordings on the camera's card, by day, on a time ruler,
 * with the day's alarm messages. Opened from the live view, the cloud video screen and the NVR
 * channel screen with the camera to play (and, from a message, the message to show).
 * <p>
 * The screen holds the player and the data (the day lists of recordings, the months' record
 * flags, the day's messages); PVRPortraitPresenter draws them and asks for more.
 */
public class PVRActivity extends BaseActivity {
    private static final String TAG = "PVRActivity";

    static final String EXTRA_IOT_ID = "extra_iot_id";
    static final String EXTRA_MESSAGE_INFO = "extra_message_info";

    /** Record type asked from the card: every recording (99, as the two-lens screens ask). */
    private static final int RECORD_TYPE_ALL = 99;
    /** Messages asked per page. */
    private static final int MESSAGE_PAGE_SIZE = 100;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private CameraInfo cameraInfo;
    private PvrPlayerHelper playerHelper;
    private PVRPortraitPresenter presenter;
    private ZoomableTextureView videoRender;
    private View modulesContainer;

    private VideoTimeItemRequestHelper<TimeItem> timeItemRequestHelper;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Set<String> loadingMonths = new HashSet<>();
    private final Set<String> loadingDays = new HashSet<>();
    /** The day whose recordings are being fetched in order to play them, or null. */
    private String playRequest;

    private final DayMessageList dayMessageCache = new DayMessageList();
    private final Set<String> requestedMessageDays = new HashSet<>();
    private String selectedDay;
    private MessageRecord selectedMessage;

    private VipInfo cloudVipInfo;
    private final CloudVideoRecordManager cloudRecordManager = new CloudVideoRecordManager();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SeekTime seekTime = new SeekTime();
    private final MuteSettings muteSettings = new MuteSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Moves the ruler with the playing time and shows the stream's speed once a second. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playerHelper != null && playerHelper.isPlaying() && playerHelper.isVideoImageLoaded()) {
                long position = playerHelper.getCurrentPosition();
                if (position > 0) {
                    presenter.onPlayingPosition(position);
                }
                presenter.updateNetworkSpeed(playerHelper.getBitRate());
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final PlaybackLocator messagePlayHelper = new PlaybackLocator(new PlaybackLocator.PlaybackLocatorListener() {
        @Override
        public void updateLoadingState() {
            presenter.showPlayer();
        }

        @Override
        public PvrPlayer getPlayer() {
            return playerHelper;
        }

        @Override
        public void notifyNoVideo(MessageRecord record) {
            presenter.getPlayerLayout().onItemSelect(cameraInfo, record);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }
    });

    /** What the ruler's seek helper asks of this screen (see TouchSeekTimeHelper). */
    private final TouchSeekTimeHelper.SeekPresenter seekController = new DaySeekPresenter(this) {
        @Override
        protected PvrPlayer player() {
            return playerHelper;
        }

        @Override
        protected long currentPosition() {
            return playerHelper.getCurrentPosition();
        }

        @Override
        protected List<TimeItem> dayItems(String day) {
            return PVRActivity.this.getTimeItems(day);
        }

        @Override
        protected boolean isMonthLoaded(String month) {
            return PVRActivity.this.isMonthLoaded(month);
        }

        @Override
        protected boolean isDayLoaded(String day) {
            return PVRActivity.this.isDayLoaded(day);
        }

        @Override
        protected void requestMonth(String month) {
            requestMonthVideoList(month);
        }

        @Override
        protected void requestDay(String day) {
            requestDayVideoList(day);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }

        @Override
        public long getStartTime(String dateText) {
            return playerHelper.parseDayMillisAlt(dateText);
        }

        @Override
        public long getTimeByDate(String dateText) {
            return playerHelper.parseDayMillis(dateText);
        }

        @Override
        public String formatTime(long time) {
            return playerHelper.formatDayTime(time);
        }

        @Override
        public String formatDate(long time) {
            return playerHelper.formatDayTime(time);
        }

        @Override
        public boolean seekTo(long seekTime) {
            presenter.showPlayer();
            if (playerHelper.isPlaying() && playerHelper.seekTo(seekTime)) {
                return true;
            }
            return playerHelper.start(seekTime);
        }

        @Override
        public void prepareSeek() {
            playerHelper.stop();
            presenter.showPlayer();
        }

        @Override
        public void finishSeek() {
            presenter.hideOverlay();
        }

        @Override
        public void setPendingSeek(long seek) {
            playerHelper.setSeekPosition(seek);
            playRequest = pendingDate;
        }

        @Override
        public void updateRulerTime(long timeMillSec) {
            presenter.onPlayingPosition(timeMillSec);
        }

        @Override
        public void stopRecord() {
            if (playerHelper.isStreamRecording()) {
                playerHelper.stopRecord();
                presenter.getRecordListener().onStopRecord();
            }
        }

        @Override
        public void resetRecordState() {
            presenter.refreshControls();
        }

        @Override
        public void startPlayback() {
            presenter.showPlayer();
        }

        @Override
        public void restoreState() {
            presenter.resumePlayback();
        }

        @Override
        public void onSeekNotReady() {
            presenter.showPlayer();
        }
    };

    private final CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            requestMonthVideoList(String.format(java.util.Locale.US, "%04d%02d", year, month));
        }
    };

    private final View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            resetHideTimer();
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
        Intent intent = new Intent(context, PVRActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        if (message != null) {
            intent.putExtra(EXTRA_MESSAGE_INFO, TimestampedCache.getInstance().put(message));
        }
        context.startActivity(intent);
    }

    /** Opened from a screen in landscape (the video call): same screen, same camera. */
    public static void launch(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo);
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
                selectedMessage = (MessageRecord) message;
            }
        }

        playerHelper = new PvrPlayerHelper();
        playerHelper.createPlayer();
        playerHelper.initWithCamera(cameraInfo);
        bindPlayerListeners();
        timeItemRequestHelper = new VideoTimeItemRequestHelper<TimeItem>(new VideoTimeItemRequestHelper.TimeItemDataSource<TimeItem>() {
            @Override
            public ApiResponse<List<TimeItem>> loadTimeItems(String dateText, int dataType) {
                return playerHelper.queryTimeItemsByDay(dateText, dataType);
            }

            @Override
            public void saveTimeItems(String dateText, List<TimeItem> list) {
                playerHelper.getTimeItemStore().putItems(dateText, list);
            }

            @Override
            public ExecutorService getExecutor() {
                return executor;
            }
        });

        presenter = new PVRPortraitPresenter(this, playerHelper);
        setContentView(R.layout.activity_pvr);
        videoRender = findViewById(R.id.view_player);
        modulesContainer = findViewById(R.id.live_pvr_modules_container);
        playerHelper.setTextureView(videoRender);
        presenter.initViews();
        presenter.onCreate(savedInstanceState);

        playerHelper.setMute(muteSettings.isMuted());
        String today = playerHelper.formatDayTime(System.currentTimeMillis());
        String firstDay = selectedMessage != null ? playerHelper.formatDayTime(selectedMessage.getGmtCreate()) : today;
        selectedDay = firstDay;
        requestMonthVideoList(DateUtils2.getMonthText(firstDay));
        requestDayMessages(firstDay);
        if (selectedMessage != null) {
            playMessage(selectedMessage, selectedMessage.getGmtCreate());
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
        disposables.clear();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (playerHelper != null) {
            playerHelper.release();
        }
        cloudRecordManager.release();
        executor.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        if (presenter != null && presenter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void bindPlayerListeners() {
        playerHelper.setPreparedListener(() -> presenter.onPlayerPrepared());
        playerHelper.setRenderedFirstFrameListener(() -> {
            playRequest = null;
            presenter.onFirstFrameRendered();
        });
        playerHelper.setPlayerStateListener(state -> {
            if (state == LVPlayerState.STATE_BUFFERING.getValue()) {
                presenter.showPlayer();
            }
        });
        playerHelper.setCompletionListener(() -> presenter.onPlayerEnded());
        playerHelper.setCameraListener(new PlayerCallback() {
            @Override
            public void onPlayerError(PlayerException error) {
                Logger.warn(TAG, "player error: " + error);
                presenter.showPlayerFailed();
            }

            @Override
            public void onPlaybackStopped() {
                presenter.showPlayerStopped();
            }

            @Override
            public void onPlayerErrorRetry(PlayerException error, long reconnectDelayMillis) {
                presenter.showPlayer();
                handler.postDelayed(() -> playerHelper.restart(), reconnectDelayMillis);
            }
        });
    }

    // region recordings

    public PvrPlayerHelper getPlayerHelper() {
        return playerHelper;
    }

    public boolean isMonthLoaded(String month) {
        return playerHelper.getTimeItemStore().hasMonth(month);
    }

    public boolean isDayLoaded(String day) {
        return playerHelper.getTimeItemStore().hasDate(day);
    }

    @SuppressWarnings("unchecked")
    public List<TimeItem> getTimeItems(String day) {
        if (TextUtils.isEmpty(day)) {
            return Collections.emptyList();
        }
        return playerHelper.getTimeItemStore().getItemsForDate(day);
    }

    /** Days of the loaded months that have recordings (for the calendar). */
    public long[] getRecordDates() {
        return playerHelper.getTimeItemStore().getAllTimes(TimeZone.getDefault());
    }

    /** The day's recordings are fetched for a seek to this time, then played from it. */
    public void requestVideoList(long timeMillSec) {
        String day = playerHelper.formatDayTime(timeMillSec);
        playerHelper.setSeekPosition(timeMillSec);
        requestMonthVideoList(DateUtils2.getMonthText(day));
        playRequest = day;
        requestDayVideoList(day);
    }

    /** Record flags of a month, from the camera. The presenter's calendar is told when they come. */
    public void requestMonthVideoList(final String month) {
        if (TextUtils.isEmpty(month) || isMonthLoaded(month) || !loadingMonths.add(month)) {
            return;
        }
        BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
        device.queryMonthRecord(false, month, new ResponseCallback<MonthTimeData>() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<MonthTimeData> response) {
                handler.post(() -> {
                    loadingMonths.remove(month);
                    if (isFinishing()) {
                        return;
                    }
                    if (200 == response.getCode() && response.getData() != null) {
                        playerHelper.getTimeItemStore().putMonth(month, response.getData());
                        presenter.showWarning(month);
                    } else {
                        Logger.warn(TAG, "month record failed. month: " + month + ", code: " + response.getCode());
                    }
                });
            }
        });
    }

    /** Recordings of a day, from the camera. A day asked for in order to play starts playing. */
    public void requestDayVideoList(final String day) {
        if (TextUtils.isEmpty(day) || !loadingDays.add(day)) {
            return;
        }
        if (playRequest == null && TextUtils.equals(day, playerHelper.getSource())) {
            playRequest = day;
        }
        timeItemRequestHelper.requestTimeItemList(day, RECORD_TYPE_ALL, new VideoTimeItemRequestHelper.TimeItemCallback<TimeItem>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public void onFailure(String dateText, int responseCode, int errCode, String errMsg) {
                loadingDays.remove(day);
                Logger.warn(TAG, "day record list failed. day: " + day + ", code: " + responseCode + ", " + errMsg);
                if (!isFinishing() && TextUtils.equals(day, playRequest)) {
                    playRequest = null;
                    presenter.showPlayerFailed();
                }
            }

            @Override
            public void onSuccess(String dateText, int totalCount, List<TimeItem> timeItemList) {
                loadingDays.remove(day);
                if (isFinishing()) {
                    return;
                }
                presenter.hideOverlay();
                if (TextUtils.equals(day, playRequest)) {
                    playDay(day);
                }
            }
        });
    }

    /** Plays the day from the pending seek time (or its first recording); an empty day says so. */
    private void playDay(String day) {
        List<TimeItem> items = getTimeItems(day);
        if (items.isEmpty()) {
            playRequest = null;
            presenter.resumePlayback();
            return;
        }
        long seek = playerHelper.getSeekPosition();
        long start = seek > 0 ? TimeItem.findStartTime(items, seek) : -1;
        if (start == -1) {
            start = items.get(0).getStartTime();
        }
        PVRTimeRulerView ruler = presenter.getTimeRulerView();
        ruler.setCurrentTimeMillSec(start);
        playerHelper.setSource(day);
        playerHelper.setTimeRulerView(ruler);
        presenter.showPlayer();
        playerHelper.start(start);
    }

    public Object getPlayRequest() {
        return playRequest;
    }

    // endregion

    // region messages

    public DayMessageList getDayMessageCache() {
        return dayMessageCache;
    }

    /** The messages of the selected day, or null when none were fetched yet. */
    public DayMessageList.DayMessageInfo getDayMessageInfo() {
        return selectedDay == null ? null : dayMessageCache.get(selectedDay);
    }

    public String getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(String day) {
        this.selectedDay = day;
    }

    public MessageRecord getSelectedMessage() {
        return selectedMessage;
    }

    public boolean isDayMessagesRequested(String day) {
        return requestedMessageDays.contains(day);
    }

    /** The first page of the day's messages (a day already fetched is shown from the cache). */
    public void requestDayMessages(String day) {
        if (TextUtils.isEmpty(day)) {
            return;
        }
        DayMessageList.DayMessageInfo cached = dayMessageCache.get(day);
        if (cached != null) {
            if (TextUtils.equals(day, selectedDay)) {
                presenter.playItem(cached, 0);
            }
            return;
        }
        requestedMessageDays.add(day);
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
        long dayStart = playerHelper.parseDayMillis(day);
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
                        if (TextUtils.equals(day, selectedDay)) {
                            presenter.playItem(info, before);
                        }
                    }

                    @Override
                    public void onFailed(RequestTask<MessageListRequest> task, Exception e) {
                        Logger.warn(TAG, "message list failed. day: " + day + ", " + e);
                        if (!isFinishing()) {
                            presenter.showMessageWithCode(day, -1);
                        }
                    }
                });
    }

    public PlaybackLocator getMessagePlayHelper() {
        return messagePlayHelper;
    }

    /** Plays the recording at a message's time once the day's recordings are known. */
    public void playMessage(MessageRecord message, long timeMillSec) {
        selectedMessage = message;
        String day = playerHelper.formatDayTime(timeMillSec);
        if (isDayLoaded(day)) {
            messagePlayHelper.locate(getTimeItems(day), message, timeMillSec);
            return;
        }
        playerHelper.setSeekPosition(timeMillSec);
        playerHelper.setSource(day);
        playRequest = day;
        requestMonthVideoList(DateUtils2.getMonthText(day));
        requestDayVideoList(day);
    }

    // endregion

    // region screen

    public Bitmap getSnapshotBitmap() {
        Bitmap bitmap = playerHelper.takeSnapshot();
        return bitmap != null ? bitmap : videoRender.getBitmap();
    }

    public ZoomableTextureView getVideoRender() {
        return videoRender;
    }

    public View.OnTouchListener getPlayerTouchListener() {
        return playerTouchListener;
    }

    public TouchSeekTimeHelper.SeekPresenter getSeekController() {
        return seekController;
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    /** The strip of device modules under the title is shown for cameras that have several. */
    public boolean isModulesEnabled() {
        return cameraInfo.getChildCameras() != null && cameraInfo.getChildCameras().size() > 1;
    }

    public View getModulesContainer() {
        return modulesContainer;
    }

    public void showModulesContainer() {
        modulesContainer.setVisibility(View.VISIBLE);
    }

    /** Shows the player's controls again (they hide a while after the last touch). */
    public void resetHideTimer() {
        presenter.getPlayerLayout().showControllers();
    }

    public void enterFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public SeekTime getSeekTime() {
        return seekTime;
    }

    public MuteSettings getMuteSettings() {
        return muteSettings;
    }

    public VipInfo getCloudVipInfo() {
        return cloudVipInfo;
    }

    public void setCloudVipInfo(VipInfo info) {
        this.cloudVipInfo = info;
    }

    public CloudVideoRecordManager getCloudRecordManager() {
        return cloudRecordManager;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    // endregion

    /** The time the ruler points at, kept in one Date. */
    public static class SeekTime {
        private Date date = new Date();

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }

    /** The players' mute switch, kept in the app's settings. */
    public static class MuteSettings {
        public boolean isMuted() {
            return App.getInstance().getStartupConfig().isEnabled();
        }

        public void setMuted(Context context, boolean muted) {
            App.getInstance().getStartupConfig().setEnabled(context, muted);
        }
    }
}
