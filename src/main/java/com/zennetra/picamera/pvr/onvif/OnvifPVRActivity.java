package com.zennetra.picamera.pvr.onvif;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;


import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.MonthTimeData;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.onvif.CameraOnvifActivity;
import com.zennetra.picamera.pvr.DaySeekPresenter;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.TimestampedCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * SD-card playback of a LAN (ONVIF) camera: the card's recordings of a day, asked of the camera
 * through its vendor SystemData call, on the time ruler, played from its look-back URL in an
 * IjkVideoView. Opened from the camera's live view (CameraOnvifActivity) with the camera handed
 * over through TimestampedCache, as the live view got it.
 * <p>
 * The camera answers a day's list only, so a month counts as loaded once asked for, and its
 * calendar flags are filled in from the days as they come.
 */
public class OnvifPVRActivity extends BaseActivity {
    private static final String TAG = "OnvifPVRActivity";
    private static final String EXTRA_UID = "extra_uid";

    /** Record type asked from the card: every recording. */
    private static final int RECORD_TYPE_ALL = 99;

    private OnvifDevice device;
    private PvrPlayerHelper playerHelper;
    private PvrPortraitPresenter presenter;
    private FrameLayout playerContainer;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> loadingDays = new HashSet<>();
    private final Map<String, char[]> monthFlags = new HashMap<>();
    /** The time to play once its day's recordings come, or -1 for the day's first recording. */
    private long pendingSeek = -1;
    private final PVRActivity.SeekTime currentDate = new PVRActivity.SeekTime();
    private final PVRActivity.MuteSettings muteSettings = new PVRActivity.MuteSettings();

    /** Moves the ruler with the playing time once a second. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playerHelper.isPlaying() && playerHelper.isFirstFrameRendered()) {
                long position = playerHelper.getCurrentPosition();
                if (position > 0) {
                    presenter.notifyPlayingPosition(position);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            requestMonthData(String.format(java.util.Locale.US, "%04d%02d", year, month));
        }
    };

    private final View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            return false;
        }
    };

    /** What the ruler's seek helper asks of this screen (see TouchSeekTimeHelper). */
    private final TouchSeekTimeHelper.SeekPresenter touchSeekHandler = new DaySeekPresenter(this) {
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
            return getDayTimeItems(day);
        }

        @Override
        protected boolean isMonthLoaded(String month) {
            return OnvifPVRActivity.this.isMonthLoaded(month);
        }

        @Override
        protected boolean isDayLoaded(String day) {
            return OnvifPVRActivity.this.isDayLoaded(day);
        }

        @Override
        protected void requestMonth(String month) {
            requestMonthData(month);
        }

        @Override
        protected void requestDay(String day) {
            requestDayData(day);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }

        @Override
        public long getStartTime(String dateText) {
            return playerHelper.parseDateAlt(dateText);
        }

        @Override
        public long getTimeByDate(String dateText) {
            return playerHelper.parseDate(dateText);
        }

        @Override
        public String formatTime(long time) {
            return playerHelper.formatTime(time);
        }

        @Override
        public String formatDate(long time) {
            return playerHelper.formatTime(time);
        }

        @Override
        public boolean seekTo(long seekTime) {
            presenter.onEditEnd();
            return playerHelper.seekTo(seekTime);
        }

        @Override
        public void prepareSeek() {
            playerHelper.stop();
            presenter.onEditEnd();
        }

        @Override
        public void finishSeek() {
            presenter.hideOverlay();
        }

        @Override
        public void setPendingSeek(long seek) {
            pendingSeek = seek;
        }

        @Override
        public void updateRulerTime(long timeMillSec) {
            presenter.notifyPlayingPosition(timeMillSec);
        }

        @Override
        public void stopRecord() {
            if (playerHelper.isStreamRecording()) {
                playerHelper.getLocalRecordFile();
            }
        }

        @Override
        public void resetRecordState() {
            presenter.refreshControls();
        }

        @Override
        public void startPlayback() {
            presenter.onEditEnd();
        }

        @Override
        public void restoreState() {
            presenter.resumePlayback();
        }

        @Override
        public void onSeekNotReady() {
            presenter.onEditEnd();
        }
    };

    public static void start(Context context, OnvifDevice device) {
        Intent intent = new Intent(context, OnvifPVRActivity.class);
        intent.putExtra(EXTRA_UID, TimestampedCache.getInstance().put(device));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = CameraOnvifActivity.takeDevice(this);
        if (device == null) {
            return;
        }
        setContentView(R.layout.activity_onvif_pvr);
        playerContainer = findViewById(R.id.view_player_container);
        IjkVideoView videoView = findViewById(R.id.view_player);
        playerHelper = new PvrPlayerHelper(this, videoView, device);
        bindPlayerListeners();
        presenter = new PvrPortraitPresenter(this, playerHelper);
        presenter.initViews();
        presenter.onCreate(savedInstanceState);
        playerHelper.setMute(muteSettings.isMuted());
        presenter.showToast(playerHelper.formatTime(System.currentTimeMillis()), 0);
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
            handler.post(progressTask);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            handler.removeCallbacks(progressTask);
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        if (playerHelper != null) {
            playerHelper.stop();
            playerHelper.release();
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null && presenter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void bindPlayerListeners() {
        playerHelper.setOnPreparedListener(() -> presenter.notifyPlayerPrepared());
        playerHelper.setOnRenderedFirstFrameListener(() -> presenter.notifyPlayerRenderedFirstFrame());
        playerHelper.setOnCompletionListener(() -> presenter.onPlayComplete());
        playerHelper.setPlayerListener(new PlayerCallback() {
            @Override
            public void onPlayerError(PlayerException error) {
                Logger.warn(TAG, "player error: " + error);
                presenter.onDeleteStart();
            }

            @Override
            public void onPlaybackStopped() {
                presenter.notifyPaused();
            }

            @Override
            public void onPlayerErrorRetry(PlayerException error, long reconnectDelayMillis) {
                presenter.onEditEnd();
                handler.postDelayed(() -> playerHelper.restart(), reconnectDelayMillis);
            }
        });
    }

    // region recordings

    public boolean isMonthLoaded(String month) {
        return playerHelper.getTimeItemHolder().hasMonth(month);
    }

    public boolean isDayLoaded(String day) {
        return playerHelper.getTimeItemHolder().hasDate(day);
    }

    @SuppressWarnings("unchecked")
    public List<TimeItem> getDayTimeItems(String day) {
        return playerHelper.getTimeItemHolder().getItemsForDate(day);
    }

    /** Days with recordings, of the days asked so far (for the calendar). */
    public long[] getDaysWithData() {
        return playerHelper.getTimeItemHolder().getAllTimes(playerHelper.getTimeZone());
    }

    /** The month counts as loaded; the day being played, if it is in that month, is asked for. */
    public void requestMonthData(String month) {
        if (TextUtils.isEmpty(month) || isMonthLoaded(month)) {
            return;
        }
        putMonthFlags(month);
        String source = playerHelper.getSource();
        if (TextUtils.equals(month, DateUtils2.getMonthText(source))) {
            requestDayData(source);
        }
    }

    /** The day's recordings are asked for a seek to this time, then played from it. */
    public void requestDayDataAt(long timeMillSec) {
        pendingSeek = timeMillSec;
        requestDayData(playerHelper.formatTime(timeMillSec));
    }

    /** Recordings of a day, from the camera's card. The day being played starts playing. */
    @SuppressWarnings("unchecked")
    public void requestDayData(final String day) {
        if (TextUtils.isEmpty(day) || !loadingDays.add(day)) {
            return;
        }
        executor.execute(() -> {
            final ApiResponse<List<TimeItem>> response = playerHelper.queryDayRecords(day, RECORD_TYPE_ALL);
            handler.post(() -> {
                loadingDays.remove(day);
                if (isFinishing()) {
                    return;
                }
                if (response.getData() == null) {
                    Logger.warn(TAG, "day record list failed. day: " + day + ", " + response.getMessage());
                    if (TextUtils.equals(day, playerHelper.getSource())) {
                        presenter.onDeleteStart();
                    }
                    return;
                }
                playerHelper.getTimeItemHolder().putItems(day, response.getData());
                if (!response.getData().isEmpty()) {
                    markDay(day);
                }
                presenter.hideOverlay();
                if (TextUtils.equals(day, playerHelper.getSource())) {
                    playDay(day);
                }
            });
        });
    }

    /** Plays the day from the pending seek time (or its first recording); an empty day says so. */
    private void playDay(String day) {
        List<TimeItem> items = getDayTimeItems(day);
        if (items.isEmpty()) {
            presenter.resumePlayback();
            return;
        }
        long start = pendingSeek > 0 ? TimeItem.findStartTime(items, pendingSeek) : -1;
        pendingSeek = -1;
        if (start == -1) {
            start = items.get(0).getStartTime();
        }
        PVRTimeRulerView ruler = presenter.getTimeRulerView();
        ruler.setCurrentTimeMillSec(start);
        playerHelper.setTimeRulerView(ruler);
        presenter.getPlayerLayout().onDismiss();
        playerHelper.start(start);
    }

    private void putMonthFlags(String month) {
        char[] flags = monthFlags.get(month);
        if (flags == null) {
            flags = new char[31];
            java.util.Arrays.fill(flags, '0');
            monthFlags.put(month, flags);
        }
        MonthTimeData data = new MonthTimeData(month);
        data.setFlagChars(flags);
        data.setRecordFlags(new String(flags));
        playerHelper.getTimeItemHolder().putMonth(month, data);
    }

    private void markDay(String day) {
        String month = DateUtils2.getMonthText(day);
        putMonthFlags(month);
        monthFlags.get(month)[Integer.parseInt(day.substring(day.length() - 2)) - 1] = '1';
        putMonthFlags(month);
        presenter.showWarning(month);
    }

    // endregion

    // region screen

    public Bitmap captureFrame() {
        return playerHelper.getSnapshot();
    }

    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    public View.OnTouchListener getPlayerTouchListener() {
        return playerTouchListener;
    }

    public TouchSeekTimeHelper.SeekPresenter getTouchSeekHandler() {
        return touchSeekHandler;
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    public PVRActivity.SeekTime getCurrentDateHolder() {
        return currentDate;
    }

    public PVRActivity.MuteSettings getMuteSettings() {
        return muteSettings;
    }

    public PvrPlayerHelper getPlayerHelper() {
        return playerHelper;
    }

    /** The ruler moved on its own (playing): nothing here follows it but the presenter's views. */
    public void onTimeRulerChanged() {
    }

    public void onTitleBackClick() {
        onBackPressed();
    }

    public void openFullscreen() {
        boolean landscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // endregion
}
