/*
 * Runs the portrait playback screen for recorded camera video. It binds the layout's views and
 * turns touches and clicks into calls on the PvrPlayerHelper, while the PlayerControlView
 * callbacks update icons, enabled states and the time ruler. Date changes from the horizontal date
 * list, the arrow picker and the calendar all go through showToast. That method syncs the other
 * two date widgets, stops current playback, and then either asks the activity for month or day
 * data or starts playback at a recording. Lifecycle calls switch the started and resumed flags;
 * onResume reads controller state back into every view. initViews must run before anything else,
 * because every view field starts as null.
 */
package com.zennetra.picamera.pvr.onvif;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.base.PlayerControlView;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.iotrequest.message.IotMessageBuilder;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.TextIconItem;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.report.PVRReporter;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.HorizontalListView;
import com.zennetra.picamera.view.ToastUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds no player of its own: playback queries and commands go through playbackController, while
 * frame capture, mute settings, data loading and touch-seek handling go through activity.
 */
public class PvrPortraitPresenter implements PlayerControlView, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "OvfPVRPortraitPresenter";

    private View rootView = null;
    private CameraPortraitTitleLayout titleLayout = null;
    private CameraPortraitPlayerLayout playerLayout = null;

    private ImageView soundMuteView = null;
    private ImageView fullscreenView = null;

    private TextView networkSpeedText = null;

    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;

    // View包含时钟与文本
    private View recordClockView = null;

    private EntryView recordEntry = null;
    private EntryView cloudVideoEntry = null;
    private EntryView playerEntry = null;
    private EntryView pvrEntry = null;
    private EntryView snapEntry = null;
    private HorizontalListView speedList = null;
    private PVRTimeRulerView timeRuler = null;
    /**
     * Formats the clock text under the ruler. The time zone is set to the controller's zone before
     * each use in timeChangeListener, so the default zone given here only holds until the first
     * ruler change.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private TextView timeText = null;

    private TextureView snapTextureView = null;

    private SkyCalendarLayout calendarLayout = null;
    private DateArrowPicker datePicker = null;

    /**
     * Layout manager state for the horizontal date list. It is saved in onStop and restored in
     * updateDateViews, but only when the selected date text has not changed, so the list keeps its
     * scroll position across a stop and a later resume.
     */
    private Parcelable dateListState = null;
    private PVRHorizontalDateView dateListView = null;

    private OnvifPVRActivity activity = null;

    /**
     * Set by onStart and cleared by onStop, so the date list state is saved at most once per
     * start.
     */
    private boolean started = false;
    /**
     * Set in onResume and cleared in onPause; onPause returns early while it is false, and
     * isFullscreen reports this flag, which gates timeChangeListener.
     */
    private boolean resumed = false;

    /**
     * Most recent snapshot animation. takeSnapshot replaces it, cancelling the old one first if it
     * is still capturing, and onPause cancels it. handleSnapTouch reads its saved path.
     */
    private PictureCaptureTask snapTask = null;

    /**
     * Filled by initSpeedOptions from 1/8X up to 16X; updateSpeedSelection scans it to map the
     * controller's current speed back to an icon and a list label.
     */
    private List<TextIconItem> speedOptions = new ArrayList<>();

    private PvrPlayerHelper playbackController = null;

    public PvrPortraitPresenter(OnvifPVRActivity activity, PvrPlayerHelper controller) {
        this.activity = activity;
        playbackController = controller;
    }

    @Override
    public void initViews() {
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitleLayout();
        initPlayerViews();
        initControlViews();
        initSpeedOptions();
        initTimeRuler();
        initDateViews();
        initSnapView();
        updateControlsState();
    }

    @Override
    public void showTitle(String text) {
        // Moves the arrow picker to the parsed timestamp and highlights the same date text in the
        // horizontal list; it neither loads data nor starts playback.
        long ts = playbackController.parseDateAlt(text);
        long startTime = playbackController.parseDate(text);
        datePicker.setDate(ts);
        dateListView.selectDate(text);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void notifyPaused() {
        // Shows the play icon and title again and disables all five control entries, the play
        // entry included, since setControlsEnabled(false) clears every one of them.
        playerLayout.onDismiss();

        playerEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playerEntry.setTitle(R.string.play);

        setControlsEnabled(false);
    }

    @Override
    public void onExit() {

    }

    /**
     * Gives the capture task its image: each call returns whatever activity.captureFrame() yields
     * at that moment.
     */
    private PictureCaptureTask.BitmapProvider bitmapProvider = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.captureFrame();
        }
    };

    @Override
    public void toggleFullscreen() {

    }

    @Override
    public boolean isFullscreen() {
        return resumed;
    }

    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onRecordSaved(long lastRecordDuration, String lastRecordPath) {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onStopRecord() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onFileSaved(File localFile) {
        }

        @Override
        public void onPauseRecord() {
        }

        @Override
        public void onResumeRecord() {
        }
    };

    @Override
    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    private NetworkStateListener networkStateListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int networkType, boolean connected) {
            // Only a connected change with network type 1 while playback is running reaches the
            // player layout; disconnections and other types leave the view unchanged.
            if (connected) {
                if (1 == networkType) {
                    if (playbackController.isPlaying()) {
                        playerLayout.onEditStart();
                    }
                }
            }
        }

        @Override
        public void onNoConnectivity() {
        }
    };

    @Override
    public void refreshControls() {
        updateControlsState();
    }

    /**
     * Leaves only the play entry enabled. It runs at the end of initViews and of onResume, so for
     * the entries it sets it wins over the states chosen earlier in that same pass.
     */
    private void updateControlsState() {
        snapEntry.setEnabled(false);
        cloudVideoEntry.setEnabled(false);
        pvrEntry.setEnabled(false);
        snapEntry.setEnabled(false);
        playerEntry.setEnabled(true);
    }

    @Override
    public void onDeleteStart() {
        setControlsEnabled(false);
        playerLayout.onDeleteStart();
    }

    @Override
    public void showMessage(String text) {

    }

    @Override
    public void showMessageWithCode(String text, int errCode) {

    }

    //控制按钮点击处理
    @Override
    public void onClick(View view) {
        // The failed view is matched by reference before the id switch, so a tap on it always goes
        // to togglePlayback, whatever its id is.
        if (view == playerLayout.getFailedView()) {
            togglePlayback();
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.view_control_phone_video_record: //录像
                onRecordClick();
                break;
            case R.id.view_control_snap_picture: //拍照
                PVRReporter.reportSnapPicture(activity);
                takeSnapshot();
                break;
            case R.id.view_control_open_cloud_video:
                PVRReporter.reportOpenCloudVideo(activity);
                openCloudVideo();
                break;
            case R.id.view_control_open_pvr:
                // The speed entry toggles the speed list's visibility and mirrors it in its own
                // selected flag; only the closing tap is reported.
                if (speedList.getVisibility() == View.VISIBLE) {
                    PVRReporter.reportCloseSpeedOptions(activity);
                    speedList.setVisibility(View.INVISIBLE);
                    pvrEntry.setSelected(false);
                } else {
                    speedList.setVisibility(View.VISIBLE);
                    pvrEntry.setSelected(true);
                }
                break;
            case R.id.view_open_calendar:
            // Both the calendar icon and the arrow picker open the calendar. onBackPressed or a
            // calendar pick in showToast hides it again.
            case R.id.view_date:
                PVRReporter.reportOpenCalendar(activity);
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_record_clock:
                // Tapping the running record clock hands the current local record file to the
                // record callback.
                notifyRecordSaved();
                break;
            default:
                // Unknown ids are logged by their field name, looked up by value in R.id.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, id));
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Invisible views never consume touches; returning false lets the event reach other
        // handlers.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Every touch on a visible view is forwarded to the player layout with the resolution view
        // id before it is dispatched below.
        playerLayout.onViewClick(v, R.id.view_resolution);

        // Each handler returns true to keep getting the rest of the gesture. The mute, play and
        // fullscreen handlers act only on ACTION_UP; the snap handler checks ACTION_DOWN.
        if (v == soundMuteView) {
            return handleMuteTouch(motionEvent);
        } else if (v == playerEntry) {
            return handlePlayTouch(motionEvent);
        } else if (v == snapTextureView) {
            return handleSnapTouch(motionEvent);
        } else if (v == fullscreenView) {
            return handleFullscreenTouch(motionEvent);
        }

        return false;
    }

    @Override
    public void updateNetworkSpeed(int speed) {
        // Zero or a negative speed hides the label rather than showing a zero rate.
        if (speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(DeviceUtils.formatNetworkSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resumePlayback() {
        // Stops any running playback, puts the player layout in its confirm state, hides the speed
        // label and disables every entry. togglePlayback, handlePlayTouch and showToast call it
        // when there is nothing to play.
        if (playbackController.isPlaying()) {
            playbackController.stop();
        }
        playerLayout.onConfirm();
        networkSpeedText.setVisibility(View.INVISIBLE);

        setControlsEnabled(false);
    }

    /**
     * Keeps the clock text, the date list and the activity's shared date holder in step with the
     * ruler's current time.
     */
    private TimeRulerView.OnTimeChangeListener timeChangeListener = new TimeRulerView.OnTimeChangeListener() {
        @Override
        public void onTimeChanged(long currentTimeMillSec) {
            // isFullscreen returns the resumed flag, so changes that arrive while the presenter is
            // paused are dropped.
            if (!isFullscreen()) {
                return;
            }

            // Changes made while a finger is on the ruler are skipped here.
            if (timeRuler.isTouching()) {
                return;
            }

            activity.onTimeRulerChanged();

            // currentTimeMillSec / 86400000 is a whole-day count since the epoch (for example
            // 90000000 ms gives day 1). The list date is reformatted only when that count differs
            // from dateListView.getCurrentTime().
            if (dateListView != null && dateListView.getCurrentTime() != currentTimeMillSec / 86400000) {
                String diffDateText = playbackController.formatTime(currentTimeMillSec);
                dateListView.updateDate(diffDateText);
            }

            // Reuses the holder's own Date object: it sets the new time on it, formats it in the
            // controller's zone for the clock text, then stores it back.
            Date date = activity.getCurrentDateHolder().getDate();
            date.setTime(currentTimeMillSec);
            timeFormat.setTimeZone(playbackController.getTimeZone());
            timeText.setText(timeFormat.format(date));
            activity.getCurrentDateHolder().setDate(date);
        }
    };

    @Override
    public void notifyPlayingPosition(long currentTimeSec) {
        // In touch-seek mode, player positions are only logged, so playback progress does not move
        // the ruler while the user is seeking.
        if (!timeRuler.isTouchSeekMode()) {
            timeRuler.setCurrentTimeMillSec(currentTimeSec);
        } else {
            Logger.debug(TAG, "notifyPlayingPosition timeRulerView is touch seekMode: true. currentTimeSec: " + currentTimeSec);
        }
    }

    @Override
    public void updateProgress(long currentTimeSec, long totalTimeSec) {

    }

    @Override
    public void onPlayComplete() {
        // Playback completion puts the player layout in its swipe state.
        Logger.info(TAG, "notifySeekComplete");

        playerLayout.onSwipe();
    }

    @Override
    public void onPlayerIdle() {

    }

    @Override
    public void notifyPlayerPrepared() {
        Logger.info(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void notifyPlayerRenderedFirstFrame() {
        // Once the first frame is drawn, setControlsEnabled(true) enables only the play entry. The
        // entry then shows the pause icon, and the speed icon is synced to the controller's rate.
        Logger.info(TAG, "notifyPlayerRenderedFirstFrame");

        setControlsEnabled(true);

        playerLayout.onSwipe();

        playerEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playerEntry.setTitle(R.string.pause);

        updateSpeedSelection();
    }

    @Override
    public void onPlayerStopped() {
    }

    @Override
    public void onPause() {
        // Only one pause runs per resume; later calls return at once. A pending snapshot animation
        // is cancelled and its texture view hidden.
        if (!resumed) {
            return;
        }

        resumed = false;

        if (snapTask != null) {
            snapTask.cancel();
            snapTextureView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void stopPlayback() {
        playerLayout.onDismiss();
    }

    @Override
    public void onDeleteEnd() {
        // Keeps the player layout in its delete state and disables every entry.
        playerLayout.onDeleteStart();
        setControlsEnabled(false);
    }

    @Override
    public void onRefresh() {
        playerLayout.onRefresh();
    }

    @Override
    public void onRetry() {
        playerLayout.onRetry();
    }

    @Override
    public void enablePlayButton() {
        playerEntry.setEnabled(true);
    }

    @Override
    public void setProgress(long timestamp) {
        timeChangeListener.onTimeChanged(timestamp);

        dateListView.updateDate(playbackController.formatTime(timestamp));
    }

    @Override
    public void onPlayer() {

    }

    @Override
    public PvrPlaylist getPlaylist() {
        return null;
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }

    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRuler;
    }

    @Override
    public void onEditEnd() {
        playerLayout.onEditEnd();
    }

    @Override
    public void onSeekRequest(long millSec) {

    }

    @Override
    public void onConfigurationChanged() {
        // Runs the same layout steps as onCreate, then onStart and onResume, so the flags and
        // every view are refreshed from the controller for the new configuration.
        Logger.info(TAG, "onConfigurationChangedForInit()");
        exitFullscreen();
        rootView.setVisibility(View.VISIBLE);
        updateTitleHeight();
        relayoutPlayerView();
        onStart();
        onResume();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The window leaves fullscreen first. The title height is set before relayoutPlayerView
        // because that method uses the title's layout height as the player's top margin.
        exitFullscreen();
        rootView.setVisibility(View.VISIBLE);
        updateTitleHeight();
        relayoutPlayerView();
    }

    private void startRecording() {
        // Write permission is requested first. If it is not granted, the returned code goes to the
        // controller's setMode and no recording starts.
        PVRReporter.reportRecord(activity);

        int requestCode = PermissionUtils.requestPermission(activity
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if (requestCode != PackageManager.PERMISSION_GRANTED) {
            playbackController.setMode(requestCode);
            return;
        }

        // Recording starts only if the controller accepts the activity context; otherwise a
        // record-failed toast is shown.
        if (playbackController.supportsContext(activity)) {
            recordCallback.onRecordStart();
        } else {
            ToastUtil.show(activity.getString(R.string.record_failed));
        }
    }

    private void updatePlaybackButtons() {
        // If playing and a next time item exists, only the play entry stays enabled through
        // updatePlayingControls; if playing with no next item, setControlsEnabled(true) gives the
        // same result; if not playing, all are disabled.
        boolean isPlaying = playbackController.isPlaying();
        if (isPlaying) {
            boolean hasNext = playbackController.hasNextTimeItem();
            if (hasNext) {
                updatePlayingControls();
            } else {
                setControlsEnabled(true);
            }

        } else {
            setControlsEnabled(false);
        }

        // After either branch, the play entry is enabled only when the controller holds at least
        // one item, so an empty list always leaves it disabled.
        playerEntry.setEnabled(playbackController.getItems().size() > 0);
    }

    private void updatePlayingControls() {
        pvrEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapEntry.setEnabled(false);
        playerEntry.setEnabled(true);
    }

    private void updatePausedControls() {
        // Record, snap and play follow the controller's playing state, while the speed entry stays
        // disabled.
        boolean isPlaying = playbackController.isPlaying();

        recordEntry.setEnabled(isPlaying);
        snapEntry.setEnabled(isPlaying);
        playerEntry.setEnabled(isPlaying);
        pvrEntry.setEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        // Each step below reads controller or activity state into one group of views;
        // updateControlsState runs last and sets the final enabled states.
        resumed = true;

        updateRecordState();

        updateMuteState();

        updatePlaybackButtons();

        updateDateViews();

        updateTimeRuler();

        updateSpeedSelection();

        updateControlsState();
    }

    private void updateDateViews() {
        // The source is a yyyyMMdd day string parsed in the controller's time zone. An empty
        // source uses the current time, and a parse failure leaves ts at 0.
        String stamp = playbackController.getSource();
        long ts = 0;
        if (!TextUtils.isEmpty(stamp)) {
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(playbackController.getTimeZone());
            try {
                ts = format.parse(stamp).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            ts = System.currentTimeMillis();
        }
        datePicker.setDate(ts);
        calendarLayout.setSelectedCalendarTime(ts);

        String dateText = playbackController.formatTimeAlt(ts);
        boolean logicVisible = false;
        String curDateText = dateListView.getCurrentDateText();
        // The saved scroll state is restored only when the list already shows the same date. In
        // every other case the date is selected instead.
        if (TextUtils.equals(dateText, curDateText)) {
            if (dateListView.getLayoutManager() != null && dateListState != null) {
                dateListView.getLayoutManager().onRestoreInstanceState(dateListState);
                logicVisible = true;
            }
        }
        if (!logicVisible) {
            dateListView.selectDate(dateText);
        }

        // 显示date 跟 对应月份数据
        updateCalendarScheme();
    }

    /**
     * Loads all recorded time items into the ruler, then picks a position. Once the first frame
     * has rendered during playback, the live position wins. Otherwise it tries the playback start,
     * then the play position, each only if positive, and falls back to getPosition.
     */
    private void updateTimeRuler() {
        timeRuler.setTimeZone(playbackController.getTimeZone());
        timeRuler.setVideoItemList(playbackController.getTimeItemHolder().getAllItems());

        if (playbackController.isPlaying() && playbackController.isFirstFrameRendered()) {
            timeRuler.setCurrentTimeMillSec(playbackController.getCurrentPosition());
            datePicker.setDate(playbackController.getCurrentPosition());
        } else {
            if (playbackController.getPlaybackStart() > 0) {
                timeRuler.setCurrentTimeMillSec(playbackController.getPlaybackStart());
                datePicker.setDate(playbackController.getPlaybackStart());
            } else if (playbackController.getPlayPosition() > 0) {
                timeRuler.setCurrentTimeMillSec(playbackController.getPlayPosition());
                datePicker.setDate(playbackController.getPlayPosition());
            } else {
                timeRuler.setCurrentTimeMillSec(playbackController.getPosition());
                datePicker.setDate(playbackController.getPosition());
            }
        }
    }

    private void updateMuteState() {
        // Hides the player overlays, then shows the persisted mute setting as the mute button's
        // selected state.
        playerLayout.hideControllers();
        boolean isMuted = activity.getMuteSettings().isMuted();
        soundMuteView.setSelected(isMuted);
    }

    private void updateSpeedSelection() {
        // Speeds are matched within 0.0001 rather than with ==, so a controller speed of 0.25
        // selects the "1/4X" option. A speed with no match leaves the icon and the list selection
        // unchanged.
        float speed = playbackController.getSpeed();

        for (TextIconItem speedInfo : speedOptions) {
            if (Math.abs(speedInfo.getScale() - speed) < 0.0001) {
                pvrEntry.setIcon(speedInfo.getIconRes());
                speedList.setSelectItem(speedInfo.getText());
                break;
            }
        }
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        // Only a stop that follows onStart runs, so the date list scroll state is saved at most
        // once per start.
        if (!started) {
            return;
        }

        started = false;

        if (dateListView.getLayoutManager() != null) {
            dateListState = dateListView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public void hideOverlay() {
        // Reloads every time item into the ruler.
        timeRuler.setVideoItemList(playbackController.getTimeItemHolder().getAllItems());
    }

    @Override
    public void hide() {
        // Pauses and stops before hiding the root view; onConfigurationChanged makes it visible
        // and restarts it.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShowMenu() {
        playerLayout.onShowMenu();

        setControlsEnabled(false);
    }

    private void showRecordClock() {
        recordClockView.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        recordClockView.setVisibility(View.INVISIBLE);
    }

    private boolean handleSnapTouch(MotionEvent motionEvent) {
        // With no capture task yet, touches on the texture view are ignored.
        if (snapTask == null) {
            return false;
        }

        // On ACTION_DOWN the touch is consumed only if it lands inside the animated thumbnail, so
        // only those gestures go on to get their ACTION_UP.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            return snapTask.containsPoint(x, y);

        } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            // On release, the saved picture, if there is one, opens in the gallery's detail view
            // through a timestamped cache entry.
            String path = snapTask.getSavedPath();
            if (!TextUtils.isEmpty(path)) {
                GalleryActivity.start(activity, "photo.detail.directly",
                        TimestampedCache.getInstance().put(new File(path)));
            }
            return true;
        }

        return false;
    }

    private boolean handlePlayTouch(MotionEvent motionEvent) {
        // Three outcomes on release. If playing with no next time item, playback pauses.
        // Otherwise, if a restore position above zero exists, playback resumes from it with the
        // pause icon. If not, resumePlayback runs and the play entry is disabled.
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            boolean isPlaying = playbackController.isPlaying();
            if (isPlaying && !playbackController.hasNextTimeItem()) {
                // An active stream recording is first passed to the record callback's error path,
                // then playback pauses.
                if (playbackController.isStreamRecording()) {
                    playbackController.getLocalRecordFile();
                    recordCallback.onError();
                }
                playbackController.pause();

                updatePlayingControls();

                playerEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playerEntry.setTitle(R.string.play);
            } else {
                long restorePosition = playbackController.getRestorePosition();
                if (restorePosition > 0) {
                    playbackController.restore();
                    updatePausedControls();

                    playerEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playerEntry.setTitle(R.string.pause);
                } else {
                    resumePlayback();

                    playerEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playerEntry.setTitle(R.string.play);

                    playerEntry.setEnabled(false);

                    // This early return skips the play/pause report, so only the pause and restore
                    // branches are reported.
                    return true;
                }
            }
            PVRReporter.reportPlayPause(activity);
        }
        return true;
    }

    private boolean handleFullscreenTouch(MotionEvent motionEvent) {
        // Only the release opens fullscreen; the whole gesture is consumed either way.
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            PVRReporter.reportOpenFullscreen(activity);
            activity.openFullscreen();
        }
        return true;
    }

    private boolean handleIgnoredTouch(MotionEvent motionEvent) {
        motionEvent.getAction();
        return true;
    }

    private boolean handleMuteTouch(MotionEvent motionEvent) {
        // The new mute state is the inverse of the button's selected flag. It is persisted through
        // the activity's mute settings and applied to the controller.
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            boolean muted = !soundMuteView.isSelected();
            soundMuteView.setSelected(muted);
            activity.getMuteSettings().setMuted(activity, muted);
            playbackController.setMute(muted);
        }
        return true;
    }

    @Override
    public void showToast(String text, int from) {
        long timestamp = playbackController.parseDateAlt(text);
        long startTime = playbackController.parseDate(text);
        String monthText = DateUtils2.getMonthText(text);
        Logger.info(TAG, "dateText: " + text + ", monthText: " + monthText + ", from: " + from);
        if (1 != from) {
            calendarLayout.setSelectedCalendarTime(timestamp);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }
        if (3 != from) {
            datePicker.setDate(timestamp);
        }
        if (2 != from) {
            dateListView.selectDate(text);
        }

        // Picking the day that is already the source only syncs the widgets above; playback and
        // loaded data stay untouched.
        if (TextUtils.equals(text, playbackController.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        // A running stream recording is ended through the record callback before the source
        // changes and playback stops.
        if (playbackController.isStreamRecording()) {
            playbackController.getLocalRecordFile();
            recordCallback.onStopRecord();
        }
        playbackController.setSource(text);
        playbackController.stop();

        timeRuler.setVideoItemList(playbackController.getTimeItemHolder().getAllItems());

        // If the month is not loaded, its data is requested; if the day is not loaded, that day is
        // requested. In both cases the ruler is left at the day's start time, and playback begins
        // only when the day's items are already present.
        if (!activity.isMonthLoaded(monthText)) {
            timeRuler.setCurrentTimeMillSec(startTime);
            playbackController.setTimeRulerView(timeRuler);

            activity.requestMonthData(monthText);
            onEditEnd();
        } else {
            if (!activity.isDayLoaded(text)) {
                timeRuler.setCurrentTimeMillSec(startTime);
                playbackController.setTimeRulerView(timeRuler);

                activity.requestDayData(text);
                onEditEnd();
            } else {
                List<TimeItem> todayItems = activity.getDayTimeItems(text);
                if (todayItems.size() > 0) {
                    // Asks for a recording start related to the day's start time; -1 means none
                    // was found, and playback falls back to the first item's start time.
                    long finalTime = TimeItem.findStartTime(todayItems, startTime);
                    if (-1 == finalTime) {
                        finalTime = todayItems.get(0).getStartTime();
                    }

                    timeRuler.setCurrentTimeMillSec(finalTime);
                    playbackController.setTimeRulerView(timeRuler);

                    playbackController.start(finalTime);
                    playerLayout.onDismiss();

                    // The controller's current record, if any, is added to the ruler along with
                    // the day's items.
                    if (playbackController.getCurrentRecord() != null) {
                        timeRuler.addItem(playbackController.getCurrentRecord());
                    }

                } else {
                    // A loaded day with no recordings parks the ruler at the day start and shows
                    // the confirm state with all entries disabled.
                    timeRuler.setCurrentTimeMillSec(startTime);
                    playbackController.setTimeRulerView(timeRuler);

                    resumePlayback();
                }
            }
        }
    }

    private void togglePlayback() {
        // Only acts while stopped. It plays from the ruler's current time and makes that time's
        // day the controller source.
        if (playbackController.isPlaying()) {
            return;
        }

        long currentTimeMillSec = timeRuler.getCurrentTimeMillSec();
        String dateText = playbackController.formatTime(currentTimeMillSec);
        timeRuler.setCurrentTimeMillSec(currentTimeMillSec);
        playbackController.setSource(dateText);
        playbackController.setTimeRulerView(timeRuler);

        // The day is not loaded yet, so data for the ruler's time is requested; the play entry
        // stays enabled for a later tap.
        if (!activity.isDayLoaded(dateText)) {
            activity.requestDayDataAt(currentTimeMillSec);
            playerEntry.setEnabled(true);
            onEditEnd();
            return;
        }

        // A loaded day without recordings disables the play entry and shows the confirm state.
        if (activity.getDayTimeItems(dateText).isEmpty()) {
            playerEntry.setEnabled(false);
            resumePlayback();
            return;
        }

        playbackController.start(currentTimeMillSec);
        playerEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playerEntry.setTitle(R.string.pause);
        onEditEnd();
    }

    private void openCloudVideo() {
    }

    private void onRecordStop() {
    }

    private void updateRecordState() {
        // While recording, the clock is shown, the entry is selected with its stop title, and the
        // duration text is filled from the controller; otherwise the clock is hidden and the entry
        // reset.
        if (playbackController.isStreamRecording()) {
            showRecordClock();
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);

            recordTimeText.setText(playbackController.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
        }
    }

    private void notifyRecordSaved() {
        // Hands the controller's local record file to the record callback's saved path.
        File localFile = playbackController.getLocalRecordFile();
        recordCallback.onFileSaved(localFile);
    }

    private void onRecordClick() {
        // The same entry starts recording when idle and hands off the file when a recording is
        // running.
        if (!playbackController.isStreamRecording()) {
            startRecording();
        } else {
            notifyRecordSaved();
        }
    }

    private void takeSnapshot() {
        // Nothing happens until write permission is granted.
        int requestCode = PermissionUtils.requestPermission(activity
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if (requestCode != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        playerLayout.hideControllers();

        // An older animation still in progress is cancelled before its texture view is reused.
        if (snapTask != null) {
            if (snapTask.isCapturing()) {
                snapTask.cancel();
            }
        }

        snapTask = new PictureCaptureTask(snapTextureView);
        snapTask.setCallback(bitmapProvider);
        // The animation shrinks from the full player rectangle to one a third of its size at the
        // origin; for example, a 1080 by 608 player ends at 360 by 202 after integer division.
        snapTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        snapTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);

        snapTextureView.setVisibility(View.VISIBLE);

        SoundPlayer.getInstance()
                .play(R.raw.screenshot);
        // The capture task runs on its own named thread, so it does not block the main thread; the
        // shutter sound starts just before it.
        Thread thread = new Thread(snapTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    private void setControlsEnabled(boolean enabled) {
        // The cloud, speed, record and snap entries are disabled for both values; only the play
        // entry follows the argument.
        cloudVideoEntry.setEnabled(false);
        pvrEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapEntry.setEnabled(false);
        playerEntry.setEnabled(enabled);
    }

    private void markMessageRead(MessageRecord messageRecord, int position) {
        if (messageRecord == null) {
            return;
        }

        RequestBuilder2 builder = new RequestBuilder2<>();
        IotMessageBuilder messageBuilder = new IotMessageBuilder();
        messageBuilder.setMessageId(messageRecord.getMessageId());
        messageBuilder.setMessageType("NOTICE");
        messageBuilder.setReadStatus(1);

        IotMessage iotMessage = new IotMessage();
        iotMessage.setData(messageBuilder);
        builder.setRequest(iotMessage)
                .setCallback(new RequestCallback<IotMessage, Object>() {
                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }

                    @Override
                    public void onStart(RequestTask<IotMessage> requestTask) {

                    }

                    @Override
                    public void onSuccess(RequestTask<IotMessage> requestTask, ApiResponse<Object> apiResponse) {
                        isFullscreen();
                    }

                    @Override
                    public void onFailure(RequestTask<IotMessage> requestTask, Exception e) {

                    }

                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }
                });
    }

    public void sendReadBroadcast(MessageRecord messageRecord) {
        // Sends, inside the app only, the read-change action with the message id and date, so
        // local receivers can update their read state.
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", messageRecord.getMessageId());
        intent.putExtra("EXTRA_MESSAGE_DATE", messageRecord.getMessageDate());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void showWarning(String month) {
        // Logs the month that was updated next to the calendar's displayed month (formatted
        // yyyyMM), then marks again the days that have data.
        Logger.info(TAG, "notifyUpdateMonthDate month: " + month
                + ", curMonth: " + String.format("%04d%02d"
                , calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));

        updateCalendarScheme();
    }

    private void updateCalendarScheme() {
        // Locale.UK keeps the yyyyMM month string in plain digits for the log line.
        String month = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] dataList = activity.getDaysWithData();
        Logger.info(TAG, "month: " + month + ", dataList size: " + dataList.length);
        Map<String, Calendar> map = new ArrayMap<>();
        // Each timestamp from the activity becomes one marked calendar day, keyed by the
        // Calendar's toString, so two entries with the same key leave only the last one.
        for (long ts : dataList) {
            Calendar calendar = new Calendar(ts, String.valueOf(ts));
            map.put(calendar.toString(), calendar);
        }
        calendarLayout.setSchemeCalender(map);
    }

    @Override
    public void playItem(DayMessageList.DayMessageInfo messageInfo, int selectedPos) {
        Logger.info(TAG, "dayMessageInfo: " + messageInfo + ", oldListSize: " + selectedPos);
    }

    private void initPlayerViews() {
        // The record time label's size is fixed before the other player views are looked up.
        updateRecordTimeWidth();

        playerLayout = (CameraPortraitPlayerLayout) rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = (ImageView) rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = (TextView) rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockView = rootView.findViewById(R.id.layout_record_clock);

        soundMuteView = (ImageView) rootView.findViewById(R.id.view_sound_mute);
        fullscreenView = (ImageView) rootView.findViewById(R.id.view_open_fullscreen);

        // Touches on the player layer go to the activity's listener, not to this presenter.
        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());

        playerLayout.onEditEnd();

        soundMuteView.setOnTouchListener(this);
        fullscreenView.setOnTouchListener(this);

        // The failed view and the record clock use click handling through onClick; mute and
        // fullscreen use touch handling through onTouch.
        playerLayout.getFailedView().setOnClickListener(this);
        recordClockView.setOnClickListener(this);

        networkSpeedText = (TextView) rootView.findViewById(R.id.view_network_speed);
    }

    // Fills the time ruler with random test items.
    private void loadTestVideoItems() {
        List<TimeItem> timeItems = new ArrayList<>();

        TimeItem firstItem = new TimeItem();
        timeItems.add(firstItem);

        long timestamp = System.currentTimeMillis() - 8 * DateUtils.HOUR_IN_MILLIS;

        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            TimeItem item = new TimeItem();

            long start = timestamp + random.nextInt((int) (1.0f * DateUtils.HOUR_IN_MILLIS * 2));
            item.setStartTime(start);

            long end = item.getStartTime() + 1 + random.nextInt((int) (1.0f * DateUtils.HOUR_IN_MILLIS * 2));
            item.setEndTime(end);

            timeItems.add(item);

            timestamp = item.getEndTime() + 20 * DateUtils.MINUTE_IN_MILLIS;
        }

        timeRuler.setVideoItemList(timeItems);
    }

    /**
     * Sizes the duration label to the width of "00:00:00" in its own text size, plus a padding
     * dimension, so the label does not change size as the digits change. Its height spans the
     * font's top to bottom metrics.
     */
    private void updateRecordTimeWidth() {
        View recordTimeView = rootView.findViewById(R.id.view_phone_video_record_time_text);
        Paint paint = new Paint();
        paint.setTextSize(((TextView) recordTimeView).getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams layoutParams = recordTimeView.getLayoutParams();

        Rect bounds = new Rect();
        String text = "00:00:00";
        paint.getTextBounds(text, 0, text.length(), bounds);

        layoutParams.width = bounds.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        recordTimeView.setLayoutParams(layoutParams);
    }

    /**
     * The play entry gets a touch listener so handlePlayTouch can act on the release; the other
     * entries use plain clicks routed to onClick.
     */
    private void initControlViews() {
        snapEntry = (EntryView) rootView.findViewById(R.id.view_control_snap_picture);
        pvrEntry = (EntryView) rootView.findViewById(R.id.view_control_open_pvr);
        recordEntry = (EntryView) rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = (EntryView) rootView.findViewById(R.id.view_control_open_cloud_video);
        playerEntry = (EntryView) rootView.findViewById(R.id.view_control_player_start);

        cloudVideoEntry.setOnClickListener(this);
        playerEntry.setOnTouchListener(this);
        recordEntry.setOnClickListener(this);
        snapEntry.setOnClickListener(this);
        pvrEntry.setOnClickListener(this);
    }

    /**
     * Hides the settings and share icons; only the back click does anything, forwarded to the
     * activity.
     */
    private void initTitleLayout() {
        titleLayout = (CameraPortraitTitleLayout) rootView.findViewById(R.id.layout_title);

        View settingView = titleLayout.findViewById(R.id.view_title_layout_setting_icon);
        settingView.setVisibility(View.INVISIBLE);

        View shareView = titleLayout.findViewById(R.id.view_title_layout_share_icon);
        shareView.setVisibility(View.INVISIBLE);

        titleLayout.setTitle(R.string.pvr_video_playback);

        titleLayout.setOnClickListener(new CameraPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onSettingClick() {

            }

            @Override
            public void onBackClick() {
                activity.onTitleBackClick();
            }

            @Override
            public void onShareClick() {

            }
        });
    }

    private void initTimeRuler() {
        timeRuler = (PVRTimeRulerView) rootView.findViewById(R.id.view_time_ruler);
        timeText = (TextView) rootView.findViewById(R.id.view_time);

        long timestamp = System.currentTimeMillis();

        // The ruler's maximum time is today's date parsed by the controller, and the starting
        // position is now.
        long limitTime = playbackController.parseDateAlt(DeviceUtils.getTodayDate());
        timeRuler.setLimitMaxTime(limitTime);
        timeRuler.setTimeZone(playbackController.getTimeZone());
        timeRuler.setCurrentTimeMillSec(timestamp);
        timeRuler.setOnTimeChangeListener(timeChangeListener);

        // A single helper, built on the activity's touch-seek handler, takes zoom, tick-level and
        // touch-seek events from the ruler.
        TouchSeekTimeHelper helper = new TouchSeekTimeHelper(activity.getTouchSeekHandler());
        timeRuler.setOnTouchZoomListener(helper);
        timeRuler.setOnTickMarkLevelChangeListener(helper);

        timeRuler.setOnTouchSeekTimeListener(helper);
    }

    private void initSnapView() {
        snapTextureView = (TextureView) rootView.findViewById(R.id.view_snap_picture_animation);

        View refreshView = rootView.findViewById(R.id.view_message_refresh);
        refreshView.setVisibility(View.GONE);
    }

    private void initDateViews() {
        rootView.findViewById(R.id.view_open_calendar).setOnClickListener(this);
        dateListView = (PVRHorizontalDateView) rootView.findViewById(R.id.view_horizontal_date_list);
        dateListView.selectDate(playbackController.formatTimeAlt(System.currentTimeMillis()));
        // A list change is reported and then handled as source 2 by showToast.
        dateListView.setOnDateChangedListener(new PVRHorizontalDateView.DateChangedListener() {
            @Override
            public void onDateChanged(String date) {
                PVRReporter.reportDateListChanged(activity);
                showToast(date, 2);
            }
        });

        datePicker = (DateArrowPicker) rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        // The arrow picker cannot go past now; its changes are formatted and handled as source 3.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.DateChangeListener() {
            @Override
            public void onDateChanged(long oldValue, long newValue) {
                showToast(playbackController.formatTimeAlt(newValue), 3);
            }
        });

        calendarLayout = (SkyCalendarLayout) rootView.findViewById(R.id.layout_calendar);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {

            // This listener keeps its own Date and formatter and reuses them for each pick.
            private Date date = new Date();
            private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user clicks are handled, as source 1; other selections are ignored here.
                if (!isClick) {
                    return;
                }
                date.setTime(calendar.getTimeInMillis());
                showToast(format.format(date), 1);
            }
        });
        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                // Tapping a day with no marked data only shows a no-data toast.
                if (!calendar.hasScheme()) {
                    ToastUtil.show(activity.getString(R.string.the_day_no_found_data));
                }
            }
        });
    }

    private void initSpeedOptions() {
        // Cleared first so calling it again does not duplicate options. Each option pairs a label,
        // a float scale and an icon selector.
        speedOptions.clear();

        TextIconItem speed8x = new TextIconItem("1/8X", 1.0F / 8, R.drawable.camera_multiple_icon_x0_125_selector);
        speedOptions.add(speed8x);

        TextIconItem speed4x = new TextIconItem("1/4X", 1.0F / 4, R.drawable.camera_multiple_icon_x0_25_selector);
        speedOptions.add(speed4x);

        TextIconItem speed2x = new TextIconItem("1/2X", 1.0F / 2, R.drawable.camera_multiple_icon_x0_5_selector);
        speedOptions.add(speed2x);

        TextIconItem speed1x = new TextIconItem("1X", 1.0F, R.drawable.camera_multiple_icon_x1_selector);
        speedOptions.add(speed1x);

        TextIconItem speed2X = new TextIconItem("2X", 2.0F, R.drawable.camera_multiple_icon_x2_selector);
        speedOptions.add(speed2X);

        TextIconItem speed4X = new TextIconItem("4X", 4.0F, R.drawable.camera_multiple_icon_x4_selector);
        speedOptions.add(speed4X);

        TextIconItem speed8X = new TextIconItem("8X", 8.0F, R.drawable.camera_multiple_icon_x8_selector);
        speedOptions.add(speed8X);

        TextIconItem speed16X = new TextIconItem("16X", 16.0F, R.drawable.camera_multiple_icon_x16_selector);
        speedOptions.add(speed16X);

        speedList = (HorizontalListView) rootView.findViewById(R.id.view_video_speed_options);
        speedList.setSpeedInfoList(speedOptions);
        speedList.setOnSelectedChangeListener(new HorizontalListView.SpeedSelectListener() {
            @Override
            public void onSelectedChanged(int position, Object speed) {
                // Any selection closes the list. The speed changes only after the first frame has
                // rendered, and the icon changes only if the controller accepts the new speed.
                pvrEntry.setSelected(false);
                speedList.setVisibility(View.INVISIBLE);

                if (playbackController.isFirstFrameRendered()) {
                    if (playbackController.setSpeed(((TextIconItem) speed).getScale())) {
                        pvrEntry.setIcon(((TextIconItem) speed).getIconRes());
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.hint_multiple_switch_failed));
                }
            }
        });
    }

    private void relayoutPlayerView() {
        // Reads the player layout's "H,w:h" dimension ratio. An empty value, a missing "H,"
        // prefix, a split that does not give exactly two parts, or a zero part leaves the layout
        // unchanged.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        String ratio = lp.dimensionRatio;
        if (TextUtils.isEmpty(ratio) || !ratio.contains("H,")) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + ratio + "]");
            return;
        }

        String[] values = ratio.replace("H,", "").trim().split(":");
        if (values == null || 2 != values.length) {
            Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + ratio + "]");
            return;
        }

        int ratioWidth = Integer.parseInt(values[0]);
        int ratioHeight = Integer.parseInt(values[1]);
        if (ratioWidth == 0 || ratioHeight == 0) {
            Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + ratio + "]");
            return;
        }

        // The player gets the full screen width, and its height follows the ratio with integer
        // maths: 16:9 at 1080 px gives 1080 * 9 / 16 = 607.
        int playerLayoutWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;

        FrameLayout playerView = activity.getPlayerContainer();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        params.topMargin = titleLayout.getLayoutParams().height;
        // Any other ratio keeps that height and forces a 16:9 width centred by equal margins. For
        // 4:3 at 1080 px, the height is 810, the width 1440, and each margin (1080 - 1440) / 2 =
        // -180.
        if (16 == ratioWidth && 9 == ratioHeight) {
            params.width = playerLayoutWidth;
            params.height = playerLayoutHeight;
            params.leftMargin = params.rightMargin = 0;
        } else {
            params.height = playerLayoutHeight;
            params.width = playerLayoutHeight * 16 / 9;

            params.leftMargin = params.rightMargin = (playerLayoutWidth - params.width) / 2;
        }

        Logger.info(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight
                + ", playerLayoutWidth: " + playerLayoutWidth
                + ", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + params.width
                + ", params.height: " + params.height
        );

        playerView.setLayoutParams(params);
        // The player layout copies the container's final margins.
        playerLayout.alignMargins(playerView);
    }

    private void updateTitleHeight() {
        ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
        // Tablets use the smaller title height dimension, phones the larger one.
        if (ViewUtils.isTablet(activity)) {
            lp.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
        } else {
            lp.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        }
        titleLayout.setLayoutParams(lp);
    }

    private void exitFullscreen() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // The fullscreen flag is removed directly from the window attributes, and the no-limits
        // layout flag is cleared. System UI visibility goes back to 0, the default, and the action
        // bar, if there is one, is shown again.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        activity.getWindow().getDecorView().setSystemUiVisibility(0);

        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
        }
    }
}
