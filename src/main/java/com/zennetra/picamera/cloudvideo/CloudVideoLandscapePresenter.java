/*
 * Runs the full-screen landscape overlay for cloud video playback. It finds its views under one
 * root and wires their touch and click listeners. It copies the AliHlsPlayerHelper's state
 * (playing, recording, speed, position) onto the play button, record clock, speed label, time
 * ruler and calendar. User actions such as picking a calendar day, dragging the ruler, play/pause,
 * mute, record and snapshot call into that helper and into CloudVideoActivity, which holds the
 * day, month and message data. initViews must run before any other callback, because every view
 * field starts null. The resumed flag, read through isFullscreen, decides whether countdown ticks
 * and delayed tips may still touch the views.
 */
package com.zennetra.picamera.cloudvideo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarUtil;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.Analytics;
import com.zennetra.picamera.base.PlayerOverlayView;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.TextIconItem;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.camera.view.CameraLandscapePlayerLayout;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpeedSelectView;
import com.zennetra.picamera.view.TextViewExView;
import com.zennetra.picamera.view.ToastUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the touch listener for the play button, mute button and snapshot thumbnail.
 * It is also the click listener for the record, snapshot, speed, date and record-clock views and
 * the failed view; onTouch and onClick route each event by view identity.
 */
public class CloudVideoLandscapePresenter implements PlayerOverlayView, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "CloudVideoLandscapePresenter";

    private View rootView = null;
    private LandscapeTitleView titleView = null;
    private ImageView muteView = null;
    private CameraLandscapePlayerLayout playerLayout = null;
    private ImageView playStartView = null;
    private PVRTimeRulerView timeRuler = null;
    private PvrPlaylist rulerController = null;
    private TextView timeText = null;
    private ImageView recordView = null;
    private ImageView snapView = null;
    private TextViewExView speedText = null;
    private SpeedSelectView speedSelectView = null;
    private List<TextIconItem> speedList = new ArrayList<>();
    private TextView networkSpeedView = null;
    private View recordClockLayout = null;
    private ImageView phoneRecordTimeIcon;
    private TextView phoneRecordTimeText;
    private TextView nextVideoTipView = null;
    private TextureView snapTextureView = null;

    private View dateLayout = null;
    private TextView dateText = null;
    private SkyCalendarLayout calendarLayout = null;
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Pool of reusable Date objects; each obtain in refreshDateDisplay and showTitle is paired
     * with a recycle once formatting is done.
     */
    private DatePool dateHolder = App.getInstance().getTaskQueue();
    /**
     * Neither format is given a fixed zone here. Only timeFormat gets the helper's time zone,
     * applied on every ruler change. The date label is therefore formatted in the device's default
     * zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private CloudVideoActivity activity = null;
    private PictureCaptureTask screenshotTask = null;
    private CameraResolutionView resolutionView;
    /**
     * Every play, pause, record, speed, mute and source change goes through this helper. The
     * presenter keeps no playback state of its own.
     */
    private AliHlsPlayerHelper playbackController = null;

    public CloudVideoLandscapePresenter(CloudVideoActivity activity, AliHlsPlayerHelper controller) {
        this.activity = activity;
        this.playbackController = controller;
    }

    /**
     * PictureCaptureTask pulls the frame through this provider, so the snapshot is whatever the
     * activity's player view holds when the task asks for it.
     */
    private PictureCaptureTask.BitmapProvider snapshotListener = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.getPlayerBitmap();
        }
    };

    /**
     * Acts only on ACTION_UP. It still returns true for every action, so the button keeps the
     * whole gesture. showControls runs first so that any running next-video countdown is cancelled
     * before the state changes.
     */
    private boolean onPlayButtonTouch(MotionEvent event) {
        showControls();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Pause branch. A running stream recording is stopped first and reported through
                // onError, which deselects the record button, hides the clock and tells the layout
                // there is no file.
                if (playbackController.isPlaying() && !playbackController.isTimeItemPlayStart()) {
                    if (playbackController.isStreamRecording()) {
                        playbackController.stopRecord();
                        playerListener.onError();
                    }
                    playbackController.pause();
                    disableControls();
                    playStartView.setImageResource(R.drawable.ic_player_start);
                } else {
                    // A saved restore position above zero means an earlier playback can be
                    // resumed. Otherwise resumePlayback shows the no-video state, and the button
                    // stays disabled until a first frame re-enables it.
                    if (playbackController.getRestorePlayPosition() > 0) {
                        playbackController.restore();
                        syncControlsWithPlay();
                        playStartView.setImageResource(R.drawable.ic_player_pause);
                    } else {
                        resumePlayback();
                        playStartView.setImageResource(R.drawable.ic_player_start);
                        playStartView.setEnabled(false);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Ticks every 1000 ms. Both callbacks do nothing once onPause has cleared resumed. onTick
     * stores the remaining milliseconds in the activity so refreshPlayState can restart the
     * countdown after a resume.
     */
    private CountdownTimer countdownTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {

        @Override
        public void onTick(CountdownTimer timer, long millisUntilFinished) {
            if (!isFullscreen()) {
                return;
            }
            int countdown = (int)millisUntilFinished;
            activity.setNextPlayCountdown(countdown);
            // Whole seconds are shown by integer division, for example 2999 ms remaining shows 2.
            nextVideoTipView.setText(activity.getString(R.string.play_next_video_down_count, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish(CountdownTimer timer) {
            if (!isFullscreen()) {
                return;
            }
            // Plays the item that follows the current record in the helper's list. hideOverlay
            // starts this timer only when such a following item exists.
            nextVideoTipView.setVisibility(View.INVISIBLE);
            CloudRecordFileItem current = playbackController.getCurrentRecord();
            int index = playbackController.getItems().indexOf(current);
            CloudRecordFileItem item = playbackController.getItems().get(index + 1);
            timeRuler.setCurrentTimeMillSec(item.getStartTime());
            playbackController.start(item.getStartTime());
        }
    });

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // Keep the ruler's pivot line centred in the parent
            ViewGroup parent = (ViewGroup)v.getParent();
            // Example: parent width 1920 and ruler left 160 put the pivot 800 px from the ruler's
            // own left edge.
            timeRuler.setRulerPivotMode(parent.getWidth() / 2 - left);
        }
    };



    /**
     * Marks the days that have video. Each timestamp from the activity becomes a Calendar keyed by
     * its toString, so timestamps that give the same string share one map entry.
     */
    private void refreshCalendarScheme() {
        long[] timestamps = activity.getVideoDays();
        Map<String, Calendar> map = new ArrayMap<>();
        for (long timestamp : timestamps) {
            Calendar c = new Calendar(timestamp, Long.valueOf(timestamp).toString());
            map.put(c.toString(), c);
        }
        calendarLayout.setSchemeCalender(map);
    }

    private void refreshDateDisplay() {
        long time;
        // Once a source day is set, the label and calendar follow the helper's position; with no
        // source they show the current time.
        if (!TextUtils.isEmpty(playbackController.getSource())) {
            time = playbackController.getPosition();
        } else {
            time = System.currentTimeMillis();
        }

        Date data = dateHolder.obtain();
        data.setTime(time);
        dateText.setText(dateFormat.format(data));
        calendarLayout.setSelectedCalendarTime(time);
        dateHolder.recycle(data);
        refreshCalendarScheme();
    }

    /**
     * Does nothing until the activity has a current date. When no messages are cached for that
     * date, it asks for them unless a request for the same date is already running, so repeated
     * resumes send no duplicate requests.
     */
    private void ensureVideoList() {
        if (TextUtils.isEmpty(activity.getCurrentDateText())) {
            return;
        }

        DayMessageList.DayMessageInfo messageInfo = activity.getCurrentDayMessageInfo();
        if (messageInfo == null || messageInfo.getMessages().isEmpty()) {
            if (!activity.isRequestingMessages(activity.getCurrentDateText())) {
                activity.requestDayMessages(activity.getCurrentDateText());
            }
        } else {
            rulerController.setMessages(messageInfo.getMessages());
        }
    }

    /**
     * Chooses among four states: idle, playing, holding a current time item, or none of these,
     * which calls stopPlayback. hideStateViews runs first so that each state starts from a clean
     * layout.
     */
    private void refreshPlayState() {
        playerLayout.hideStateViews();
        if (!playbackController.isPlaying() && !playbackController.isReady() && !playbackController.hasCurTimeItem()) {
            playStartView.setImageResource(R.drawable.ic_player_start);
            // In the idle state a pending play item shows the edit-end view; otherwise the layout
            // reports that there is no cloud video.
            if (activity.getPendingPlayItem() != null || playbackController.hasCurTimeItem()) {
                playerLayout.onEditEnd();
            } else {
                playerLayout.notifyCloudNoVideo(playbackController);
            }
            // Resumes a next-video countdown cut short by onPause, using the remaining
            // milliseconds that onTick saved in the activity.
            if (activity.getNextPlayCountdown() > 0) {
                nextVideoTipView.setVisibility(View.VISIBLE);
                nextVideoTipView.setText(activity.getString(R.string.play_next_video_down_count, activity.getNextPlayCountdown() / 1000));
                countdownTimer.start(activity.getNextPlayCountdown());
            } else {
                nextVideoTipView.setVisibility(View.INVISIBLE);
            }
        } else if (playbackController.isPlaying()) {
            notifyFirstFrameRendered();
            if (playbackController.isTimeItemPlayStart()) {
                playStartView.setImageResource(R.drawable.ic_player_start);
            } else {
                playStartView.setImageResource(R.drawable.ic_player_pause);
            }
        } else if (playbackController.hasCurTimeItem()) {
            showPlayerControls();
        } else {
            stopPlayback();
        }

        // The mute button mirrors the persisted startup flag that onMuteTouch writes.
        BooleanSetting setting = App.getInstance().getStartupConfig();
        muteView.setSelected(setting.isEnabled());
    }

    /**
     * Matches the helper's speed against the table with a 0.0001 tolerance to allow for float
     * error. For example, 0.25 selects "1/4X". If no entry matches, the label keeps its previous
     * text.
     */
    private void updateSpeedText() {
        float scale = playbackController.getPlaybackSpeed();
        for (TextIconItem item : speedList) {
            float diff = Math.abs(item.getScale() - scale);
            if (diff < 0.0001) {
                speedText.setText(item.getText());
                break;
            }
        }
    }

    private void updatePlayButtonState() {
        if (!playbackController.isPlaying() || playbackController.isTimeItemPlayStart()) {
            disableControls();
        } else {
            setControlsEnabled(true);
        }

        // The play button works only when the helper has at least one item to play.
        playStartView.setEnabled(playbackController.getItems().size() > 0);
    }

    /**
     * Position priority: the live position when playing with the video image loaded, then a
     * positive start position, then a positive restore position, and finally getPosition. The
     * ruler and the date label always show the same chosen time.
     */
    private void updateTimeRuler() {
        timeRuler.setTimeZone(playbackController.getTimeZone());
        timeRuler.setVideoItemList(playbackController.getTimeItemCache().getAllItems());
        if (playbackController.isPlaying() && playbackController.isVideoImageLoadComplete()) {
            timeRuler.setCurrentTimeMillSec(playbackController.getCurrentPosition());
            dateText.setText(dateFormat.format(new Date(playbackController.getCurrentPosition())));
        } else if (playbackController.getStartPosition() > 0) {
            timeRuler.setCurrentTimeMillSec(playbackController.getStartPosition());
            dateText.setText(dateFormat.format(new Date(playbackController.getStartPosition())));
        } else if (playbackController.getRestorePosition() > 0) {
            timeRuler.setCurrentTimeMillSec(playbackController.getRestorePosition());
            dateText.setText(dateFormat.format(new Date(playbackController.getRestorePosition())));
        } else {
            timeRuler.setCurrentTimeMillSec(playbackController.getPosition());
            dateText.setText(dateFormat.format(new Date(playbackController.getPosition())));
        }
    }

    private void resetPlayerLayout() {
        activity.getResources().getDisplayMetrics();
        TextureView textureView = activity.getPlayerView();
        // Requires the player view's layout params to be MarginLayoutParams. The texture is made
        // to fill its parent with no top margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)textureView.getLayoutParams();
        params.topMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textureView.setLayoutParams(params);
    }

    /**
     * Called when the failed view is clicked; a no-op while playing. The ruler's current time is
     * turned into a day source string, then checked in stages: month not loaded, day not loaded,
     * day loaded but empty, or playable at that exact time.
     */
    private void retryPlay() {
        if (playbackController.isPlaying()) {
            return;
        }

        long time = timeRuler.getCurrentTimeMillSec();
        String source = playbackController.formatDate(time);
        timeRuler.setCurrentTimeMillSec(time);
        playbackController.setSource(source);
        playbackController.setTimeRulerView(timeRuler);

        String monthText = DateUtils2.getMonthText(source);
        // A month that is not loaded triggers a fetch and the method stops here. The play button
        // is re-enabled so the user can retry once the data arrives.
        if (!activity.isMonthLoaded(monthText)) {
            activity.requestVideosAt(time);
            playStartView.setEnabled(true);
            showPlayerControls();
            return;
        }

        if (!activity.isDayVideosLoaded(source)) {
            playStartView.setEnabled(false);
            resumePlayback();
        } else if (!activity.hasDayVideos(source)) {
            activity.requestVideosAt(time);
            playStartView.setEnabled(true);
            showPlayerControls();
        } else {
            playbackController.start(time);
            playStartView.setImageResource(R.drawable.pvr_portrait_pause_selector);
            showPlayerControls();
        }
    }

    /**
     * The snapshot, record and speed controls are always enabled or disabled together.
     */
    private void setControlsEnabled(boolean enable) {
        snapView.setEnabled(enable);
        recordView.setEnabled(enable);
        speedText.setEnabled(enable);
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles only on ACTION_UP. The new value updates the button, is persisted in the startup
     * config that refreshPlayState reads back, and is applied to the helper.
     */
    private boolean onMuteTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                boolean selected = !muteView.isSelected();
                muteView.setSelected(selected);
                App.getInstance().getStartupConfig().setEnabled(activity, selected);
                playbackController.setMute(selected);
                break;
        }
        return true;
    }

    private void startPhoneRecord() {
        Analytics.trackRecord(activity);
        // A non-zero requestCode skips recording and is passed to setChannel. Only 0 goes on to start
        // recording.
        int requestCode = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (requestCode != PackageManager.PERMISSION_GRANTED) {
            playbackController.setChannel(requestCode);
        } else {
            // A successful start calls onRecordStart to select the button and show the clock; a
            // failure only shows a toast.
            if (playbackController.startRecord(activity)) {
                playerListener.onRecordStart();
            } else {
                ToastUtil.show(activity.getString(R.string.record_failed));
            }
        }
    }

    private void stopPhoneRecord() {
        // The returned file goes to onFileSaved, the only callback that reports the recording to
        // the layout as saved, with success true.
        File file = playbackController.stopRecord();
        playerListener.onFileSaved(file);
    }

    /**
     * Exposed through getRecordListener so the helper can report recording progress; onRecordSaved
     * refreshes the clock text. Every stop-type callback other than onFileSaved deselects the
     * button, hides the clock and reports a stop with no file and success false.
     */
    private RecordCallback playerListener = new RecordCallback() {

        @Override
        public void onRecordSaved(long time, String text) {
            phoneRecordTimeText.setText(text);
        }

        @Override
        public void onRecordStart() {
            recordView.setSelected(true);
            phoneRecordTimeText.setText(playbackController.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onFileSaved(File file) {
            recordView.setSelected(false);
            hideRecordClock();
            playerLayout.onRecordStop(playbackController.getCurrentItem(), file, true);
        }

        @Override
        public void onError() {
            recordView.setSelected(false);
            hideRecordClock();
            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }

        @Override
        public void onPauseRecord() {
            recordView.setSelected(false);
            hideRecordClock();
            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }

        @Override
        public void onResumeRecord() {
            recordView.setSelected(false);
            hideRecordClock();
            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }

        @Override
        public void onStopRecord() {
            recordView.setSelected(false);
            hideRecordClock();
            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }
    };

    /**
     * Returns false when no capture has been made yet. ACTION_DOWN is claimed only if it lands
     * inside the task's animated thumbnail.
     */
    private boolean onSnapshotTouch(MotionEvent ev) {
        Logger.log(TAG, "action: " + ev.getAction() + ", x: " + ev.getX() + ", y: " + ev.getY());
        if (screenshotTask == null) {
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return screenshotTask.containsPoint(ev.getX(), ev.getY());
        } else if (MotionEvent.ACTION_UP == ev.getAction()) {
            String path = screenshotTask.getSavedPath();
            if (!TextUtils.isEmpty(path)) {
                TimestampedCache ts = TimestampedCache.getInstance();
                String timestamp = ts.put(new File(path));
                GalleryActivity.start(activity, "photo.detail.directly", timestamp);
            }

            return true;
        }

        return false;
    }

    /**
     * Brings the record button and clock in line with the helper. This covers a recording that
     * started or stopped while the overlay was hidden.
     */
    private void refreshRecordState() {
        if (playbackController.isStreamRecording()) {
            showRecordClock();
            recordView.setSelected(true);
            phoneRecordTimeText.setText(playbackController.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordView.setSelected(false);
        }
    }

    /**
     * Fixes the clock label size so it does not jump as the digits change. The width is the
     * measured bounds of "00:00:00" at the label's text size plus one dimension of padding. The
     * height is the font's bottom-to-top span.
     */
    private void adjustRecordTimeTextSize() {
        Paint paint = new Paint();
        TextView textView = (TextView)rootView.findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        Rect rect = new Rect();
        paint.getTextBounds("00:00:00", 0, "00:00:00".length(), rect);
        params.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int)Math.abs(fm.bottom - fm.top);
        textView.setLayoutParams(params);
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    private void initCalendar() {
        calendarLayout = rootView.findViewById(R.id.layout_calendar);
        dateLayout = rootView.findViewById(R.id.layout_date);
        dateText = rootView.findViewById(R.id.view_date_text);
        dateLayout.setOnClickListener(this);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        // One Date instance is reused for every selection inside this listener.
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            private Date date = new Date();

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Selections made by code rather than by a tap are ignored.
                if (!isClick) {
                    return;
                }

                showControls();
                date.setTime(calendar.getTimeInMillis());
                SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
                String dateText = yyyyMMdd.format(date);
                String monthText = new SimpleDateFormat("yyyyMM").format(date);

                long start = playbackController.parseDate(dateText);
                // Adds 86,400,000 ms (24 h) to the parsed day start; the result is used only in
                // the log lines below.
                long end = start + 24 * 3600_000;
                CloudVideoLandscapePresenter.this.dateText.setText(dateFormat.format(date));

                // Picking the day already playing only refreshes the label and leaves the calendar
                // open.
                if (TextUtils.equals(dateText, playbackController.getSource())) {
                    Log.w(TAG, "onCalendarSelect has already select current date");
                    return;
                }

                calendarLayout.setVisibility(View.INVISIBLE);

                // Recording is stopped before the source changes, so the recording never spans two
                // days.
                if (playbackController.isStreamRecording()) {
                    playbackController.stopRecord();
                    playerListener.onStopRecord();
                }

                // Day messages come from the activity's cache when present; otherwise they are
                // requested, and playItem delivers them later.
                if (!TextUtils.equals(dateText, activity.getCurrentDateText())) {
                    activity.setCurrentDateText(dateText);
                    DayMessageList.DayMessageInfo messageInfo = activity.getDayMessageCache().get(dateText);
                    if (messageInfo == null) {
                        activity.requestDayMessages(dateText);
                    } else {
                        rulerController.setMessages(messageInfo.getMessages());
                    }
                }

                DateFormat f = new SimpleDateFormat("Z yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Logger.log(TAG, "onCalendarSelect calendar: " + f.format(calendar.getTimeInMillis()) + ", isClick: " + isClick);
                playbackController.setSource(dateText);
                playbackController.stop();

                if (!activity.hasDayVideos(dateText)) {
                    // With no videos for the day, the ruler is parked at noon (start + 43,200,000
                    // ms, i.e. 12 h) while the day's list is requested.
                    timeRuler.setCurrentTimeMillSec(start + 43200000);
                    activity.requestDayVideos(dateText);
                    showPlayerControls();
                    return;
                }

                List<CloudRecordFileItem> list = activity.getDayVideos(dateText);
                playbackController.setSource(dateText);
                timeRuler.setVideoItemList(list);

                Logger.log(TAG, String.format("list size: " + list.size() + ", start: " + start
                        + ", end: " + end + ", start date: " + f.format(start) + ", end date: " + f.format(end)));
                for (int i = 0; i < list.size(); ++i) {
                    Logger.log(TAG, "item[" + i + "]: " + list.get(i).toString()
                            + ", start date: " + f.format(list.get(i).getStartTime()) + ", end date: " + f.format(list.get(i).getEndTime()));
                }

                if (list.size() > 0) {
                    // -1 from findStartTime means no item matched the day start, so playback falls
                    // back to the first item's start time.
                    long restore = TimeItem.findStartTime(list, start);
                    if (-1 == restore) {
                        restore = list.get(0).getStartTime();
                    }

                    timeRuler.setCurrentTimeMillSec(restore);
                    playbackController.setTimeRulerView(timeRuler);
                    playbackController.start(restore);
                    // The record the helper chose is added to the ruler so its span is drawn even
                    // if the list set above did not include it.
                    if (playbackController.getCurrentRecord() != null) {
                        timeRuler.addItem(playbackController.getCurrentRecord());
                    }
                } else {
                    Log.w(TAG, "onCalendarSelect invalid date. date: " + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTimeInMillis()));
                    // An empty list puts the ruler at midnight and shows the no-video state.
                    timeRuler.setCurrentTimeMillSec(start);
                    playbackController.setTimeRulerView(timeRuler);
                    resumePlayback();
                }
            }
        });

        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                // Only days without a scheme (no video) get the toast.
                if (!calendar.hasScheme()) {
                    ToastUtil.show(activity.getString(R.string.no_data_on_that_day));
                }
            }
        });

        // Selectable range: first day of the previous month to the last day of the current month
        int left = calendarLayout.getCurMonth() == 1 ? 1 : 0;
        calendarLayout.setSelectRange(left != 0 ? calendarLayout.getCurYear() - 1 : calendarLayout.getCurYear(),
                left != 0 ? 12 : calendarLayout.getCurMonth() - 1, 1, calendarLayout.getCurYear(),
                calendarLayout.getCurMonth(), CalendarUtil.getMonthDaysCount(calendarLayout.getCurYear(),
                        calendarLayout.getCurMonth()));

    }

    private void initSnapshotView() {
        snapTextureView = (TextureView)rootView.findViewById(R.id.view_snap_picture_animation);
        // Touches on the thumbnail reach onSnapshotTouch through this presenter's onTouch.
        snapTextureView.setOnTouchListener(this);
    }

    /**
     * Sets the legacy fullscreen window flag, allows layout past the system bars and turns on
     * sticky immersive mode, which hides both the status and navigation bars. It then hides the
     * action bar if there is one and switches the player view to full screen.
     */
    private void enterFullScreen() {
        Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        activity.getPlayerView().setFullScreen();
    }

    private void initRecordClock() {
        // Runs before the fields below are assigned, because it looks up the text view itself
        // through rootView.
        adjustRecordTimeTextSize();
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        phoneRecordTimeIcon = rootView.findViewById(R.id.view_phone_record_time_icon);
        phoneRecordTimeText = rootView.findViewById(R.id.view_phone_record_time_text);
        recordClockLayout.setOnClickListener(this);
    }


    private void initSpeedSelect() {
        // Clearing first keeps the table from doubling if initViews runs again. The label strings
        // must stay identical to those that updateSpeedText and showSpeedSelect compare against.
        speedList.clear();
        speedList.add(new TextIconItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedList.add(new TextIconItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedList.add(new TextIconItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedList.add(new TextIconItem("1X", 1.0f, R.drawable.camera_multiple_icon_x1_selector));
        speedList.add(new TextIconItem("2X", 2.0f, R.drawable.camera_multiple_icon_x2_selector));
        speedList.add(new TextIconItem("4X", 4.0f, R.drawable.camera_multiple_icon_x4_selector));
        speedList.add(new TextIconItem("8X", 8.0f, R.drawable.camera_multiple_icon_x8_selector));
        speedList.add(new TextIconItem("16X", 16.0f, R.drawable.camera_multiple_icon_x16_selector));
        speedSelectView = (SpeedSelectView)rootView.findViewById(R.id.view_speed_select);
        // Returns false so that the select view still handles the touch after the controllers are
        // shown.
        speedSelectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log(TAG, "on speedSelectView Touch, show controller view");
                playerLayout.showControllers();
                return false;
            }
        });
        speedSelectView.setSpeedInfoList(speedList);

        speedSelectView.setOnItemClickListener(new SpeedSelectView.OnSpeedClickListener() {
            @Override
            public void onSpeedClick(View v, TextIconItem item) {
                playerLayout.showControllers();
                speedSelectView.setVisibility(View.INVISIBLE);
                // Speed can be changed only once the video image has loaded. The label changes
                // only if the helper accepts the new rate.
                if (playbackController.isVideoImageLoadComplete()) {
                    Analytics.trackSpeedChange(activity);
                    if (playbackController.setPlaybackSpeed(item.getScale())) {
                        speedText.setText(item.getText());
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.allow_change_play_speed_on_playing));
                }
            }
        });

        speedText.setOnVisibilityChangedListener(new TextViewExView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                Logger.log(TAG, "on playSpeedView VisibilityChanged:" + visibility);
                // Hiding the speed label also hides its selector, so the selector is never left
                // open without its button.
                if (visibility != View.VISIBLE) {
                    speedSelectView.setVisibility(View.INVISIBLE);
                }
            }
        });

    }


    /**
     * The failed view's click goes to onClick, which tells it apart by identity and retries
     * playback.
     */
    private void initPlayerViews() {
        playerLayout = (CameraLandscapePlayerLayout)rootView.findViewById(R.id.layout_landscape_player);
        playStartView = rootView.findViewById(R.id.view_control_player_start);
        muteView = rootView.findViewById(R.id.view_sound_mute);
        resolutionView = rootView.findViewById(R.id.view_resolution);
        playerLayout.setTitleView(rootView.findViewById(R.id.layout_title));
        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playerLayout.setCameraInfo(playbackController.getCurrentItem());
        playerLayout.getFailedView().setOnClickListener(this);
        playStartView.setOnTouchListener(this);
        muteView.setOnTouchListener(this);
        networkSpeedView = (TextView)rootView.findViewById(R.id.view_network_speed);
        nextVideoTipView = (TextView)rootView.findViewById(R.id.view_tip_play_next_video);
    }

    /**
     * Must run before initSpeedSelect, which attaches a visibility listener to speedText.
     */
    private void initControlButtons() {
        recordView = rootView.findViewById(R.id.view_control_phone_video_record);
        snapView = rootView.findViewById(R.id.view_control_snap_picture);
        speedText = rootView.findViewById(R.id.view_video_speed);
        recordView.setOnClickListener(this);
        snapView.setOnClickListener(this);
        speedText.setOnClickListener(this);
    }

    private void initTimeRuler() {
        timeRuler = (PVRTimeRulerView)rootView.findViewById(R.id.view_time_ruler);
        timeText = (TextView)rootView.findViewById(R.id.view_time_text);
        // The ruler cannot scroll past the start of today as parsed by the helper.
        timeRuler.setLimitMaxTime(playbackController.parseDate(DeviceUtils.getTodayDate()));
        timeRuler.setTimeZone(playbackController.getTimeZone());
        rulerController = new PvrPlaylist(timeRuler);
        timeRuler.addOnLayoutChangeListener(layoutChangeListener);
        timeRuler.setOnTimeChangeListener(new TimeRulerView.OnTimeChangeListener() {
            private Date date = new Date();

            @Override
            public void onTimeChanged(long time) {
                if(timeRuler.isZooming()){
                    //进行缩放的时候不需要改变时间数字显示
                    return;
                }
                // The time label uses the helper's zone. Crossing into a different day requests
                // that day's messages and makes it the activity's current date.
                date.setTime(time);
                timeFormat.setTimeZone(playbackController.getTimeZone());
                timeText.setText(timeFormat.format(date));
                String dateText = playbackController.formatDate(time);
                if (!TextUtils.equals(activity.getCurrentDateText(), dateText)) {
                    activity.requestDayMessages(dateText);
                    activity.setCurrentDateText(dateText);
                }
            }
        });

        // One helper serves as the zoom, tick-level and seek listener, and forwards seeks to the
        // activity.
        TouchSeekTimeHelper params = new TouchSeekTimeHelper(activity.getTouchSeekListener());
        timeRuler.setOnTouchZoomListener(params);
        timeRuler.setOnTickMarkLevelChangeListener(params);
        timeRuler.setOnTouchSeekTimeListener(params);
    }

    private void initTitle() {
        titleView = (LandscapeTitleView)rootView.findViewById(R.id.layout_title);
        titleView.setText(R.string.cloud_video_playback);
        // Tapping the title acts like the back key.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    private void disableControls() {
        setControlsEnabled(false);
    }

    /**
     * The controls are enabled only while the helper reports that it is playing.
     */
    private void syncControlsWithPlay() {
        setControlsEnabled(playbackController.isPlaying());
    }

    private void onRecordClick() {
        if (playbackController.isStreamRecording()) {
            stopPhoneRecord();
        } else {
            startPhoneRecord();
        }
    }

    /**
     * The selector opens with the current speed label highlighted.
     */
    private void showSpeedSelect() {
        speedSelectView.setVisibility(View.VISIBLE);
        speedSelectView.setSelectText(speedText.getText().toString());
    }

    /**
     * Returns quietly until storage permission is granted. A capture still running is cancelled
     * before a new task replaces it.
     */
    private void takeSnapshot() {
        if (PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (screenshotTask != null && screenshotTask.isCapturing()) {
            screenshotTask.cancel();
        }

        screenshotTask = new PictureCaptureTask(snapTextureView);
        screenshotTask.setCallback(snapshotListener);
        // The animation shrinks from the full player to the top-left third; for example, a
        // 1920×1080 player ends at a 640×360 thumbnail.
        screenshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        int right = playerLayout.getWidth() / 3;
        int bottom = playerLayout.getHeight() / 3;
        screenshotTask.setFinishRect(0, 0, right, bottom);
        snapTextureView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().play(R.raw.screenshot);
        // Capture runs on its own named thread; touches on the thumbnail are later checked against
        // this task.
        Thread t = new Thread(screenshotTask);
        t.setName("CapturePictureTask");
        t.start();
    }

    @Override
    public void hideControls() {
        // Only reloads the ruler with the helper's cached time items.
        timeRuler.setVideoItemList(playbackController.getTimeItemCache().getAllItems());
    }

    /**
     * ---------------- PlayerOverlayView interfaces -----------------------
     */
    @Override
    public void initViews() {
        rootView = activity.findViewById(R.id.layout_landscape_presenter_root);
        initTitle();
        initRecordClock();
        initPlayerViews();
        initControlButtons();
        initSpeedSelect();
        initTimeRuler();
        initCalendar();
        initSnapshotView();
    }

    @Override
    public void showControls() {
        // Any user interaction cancels the pending next-video countdown and hides its tip.
        countdownTimer.cancel();
        nextVideoTipView.setVisibility(View.INVISIBLE);
    }

    public void showPlayerControls() {

    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Runs the same setup as onCreate, then onStart and onResume, so all views are refreshed from
     * helper state when the overlay appears.
     */
    @Override
    public void showPresenter() {
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);
        resetPlayerLayout();
        activity.getPlayerView().addOverlay(rootView);
        onStart();
        onResume();
    }

    public void onExitForeground() {

    }

    public void onPrepared() {

    }

    public void onSeekComplete() {

    }

    public void onBuffering() {

    }

    public void onBufferingEnd() {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlaybackStopped() {
        // Stopped playback shows the layout's delete-start state with the controls disabled.
        playerLayout.onDeleteStart();
        setControlsEnabled(false);
    }

    public void onSnapshotComplete() {

    }

    public void onStateChanged(int newState) {

    }

    public void onPlayerReleased() {

    }

    /**
     * The first frame enables the play button and all controls, shows the pause icon and re-syncs
     * the speed label.
     */
    @Override
    public void notifyFirstFrameRendered() {
        playStartView.setImageResource(R.drawable.ic_player_pause);
        playerLayout.onSwipe();
        playStartView.setEnabled(true);
        setControlsEnabled(true);
        updateSpeedText();
    }

    public void onFinish() {

    }

    @Override
    public void stopPlayback() {
        playerLayout.onDismiss();
    }

    @Override
    public void resumePlayback() {
        // Shows the no-video state, hides the network speed and disables the controls.
        playerLayout.notifyCloudNoVideo(playbackController);
        networkSpeedView.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }

    @Override
    public void setTimeOnRuler(long time) {
        // Updates from playback are dropped while the user drags the ruler, so they do not fight
        // the finger.
        if (!timeRuler.isDragging()) {
            timeRuler.setCurrentTimeMillSec(time);
        }
    }

    @Override
    public void showTitle(String text) {
        // Parses the day text with the helper, then selects that day in the calendar and writes it
        // to the date label.
        long time = playbackController.parseDate(text);
        calendarLayout.setSelectedCalendarTime(time);
        Date data = dateHolder.obtain();
        data.setTime(playbackController.parseDate(text));
        dateText.setText(dateFormat.format(data));
        dateHolder.recycle(data);
    }

    @Override
    public void onPlayPaused() {
        playerLayout.onDismiss();
        playStartView.setImageResource(R.drawable.camera_live_landscape_icon_play_selector);
        setControlsEnabled(false);
    }

    @Override
    public boolean isFullscreen() {
        // Reports true only between onResume and onPause.
        return resumed;
    }

    public void refreshStateUnused() {

    }

    @Override
    public void setProgress(long position) {

    }

    @Override
    public void showMessage(String dateText) {

    }

    @Override
    public void showMessageWithCode(String dateText, int code) {
        Logger.log(TAG, "notifyRequestMessageFailed dateText: " + dateText);
    }

    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRuler;
    }

    @Override
    public void toggleFullscreen() {

    }

    @Override
    public void updateProgress(long position, long buffer) {

    }

    @Override
    public com.zennetra.picamera.base.RecordCallback getRecordListener() {
        return playerListener;
    }

    @Override
    public void onPlayComplete() {
        // Completion shows the swipe state and leaves the controls enabled.
        playerLayout.onSwipe();
        setControlsEnabled(true);
    }


    @Override
    public void playItem(DayMessageList.DayMessageInfo info, int currentItem) {
        Logger.log(TAG, "notifyRequestMessageListSuccess dateText: " + info.getDay());
        // Delivers requested day messages to the ruler through the playlist.
        rulerController.setMessages(info.getMessages());
    }

    public void onRefreshRequest() {

    }

    @Override
    public PvrPlaylist getPlaylist() {
        return rulerController;
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }


    @Override
    public void showWarning(String monthId) {
        // Logs the updated month next to the calendar's displayed year and month, then redraws the
        // video-day marks.
        Logger.log(TAG, "notifyUpdateMonthDate month: " + monthId + ", curMonth: "
                + String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));
        refreshCalendarScheme();
    }

    /**
     * Switches playback to the given day. Type 1 closes the calendar; any other type selects that
     * day in it. The same day as the current source changes nothing further.
     */
    @Override
    public void showToast(String date, int type) {
        long time = playbackController.parseDate(date);
        long dayStart = playbackController.parseDate(date);
        String month = DateUtils2.getMonthText(date);
        Logger.log(TAG, "dateText: " + date + ", monthText: " + month + ", from: " + type);

        if (1 != type) {
            calendarLayout.setSelectedCalendarTime(time);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.equals(date, playbackController.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        if (!TextUtils.equals(date, activity.getCurrentDateText())) {
            activity.requestDayMessages(date);
            activity.setCurrentDateText(date);
        }

        playbackController.setSource(date);
        playbackController.stop();
        timeRuler.setVideoItemList(playbackController.getTimeItemCache().getAllItems());
        // Staged like retryPlay: fetch the month, show no video while the day is unloaded, fetch a
        // loaded but empty day, or play. Every branch first puts the ruler at the day start.
        if (!activity.isMonthLoaded(month)) {
            timeRuler.setCurrentTimeMillSec(dayStart);
            playbackController.setTimeRulerView(timeRuler);
            activity.requestMonthData(month);
            showPlayerControls();
        } else if (!activity.isDayVideosLoaded(date)) {
            timeRuler.setCurrentTimeMillSec(dayStart);
            playbackController.setTimeRulerView(timeRuler);
            resumePlayback();
        } else if (!activity.hasDayVideos(date)) {
            timeRuler.setCurrentTimeMillSec(dayStart);
            playbackController.setTimeRulerView(timeRuler);
            activity.requestDayVideos(date);
            showPlayerControls();
        } else {
            List<CloudRecordFileItem> list = activity.getDayVideos(date);
            if (list.size() > 0) {
                for (TimeItem t : list) {
                    Logger.log(TAG, "t --> " + t);
                }
                // -1 means no item matched the day start, so the first item's start is used.
                long restore = TimeItem.findStartTime(list, dayStart);
                if (-1 == restore) {
                    restore = list.get(0).getStartTime();
                }

                timeRuler.setCurrentTimeMillSec(restore);
                playbackController.setTimeRulerView(timeRuler);
                playbackController.start(restore);
                playerLayout.onDismiss();
                if (playbackController.getCurrentRecord() != null) {
                    timeRuler.addItem(playbackController.getCurrentRecord());
                }
            } else {
                timeRuler.setCurrentTimeMillSec(dayStart);
                playbackController.setTimeRulerView(timeRuler);
                resumePlayback();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open calendar takes the back press; false lets the activity handle it.
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // The failed view is checked by identity before the id switch.
        if (v == playerLayout.getFailedView()) {
            retryPlay();
            return;
        }

        switch (v.getId()) {
            case R.id.view_video_speed:
                showSpeedSelect();
                break;
            case R.id.layout_date:
                Analytics.trackCalendarOpen(activity);
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.view_control_phone_video_record:
                onRecordClick();
                break;
            case R.id.layout_record_clock:
                stopPhoneRecord();
                break;
            case R.id.view_control_snap_picture:
                Analytics.trackSnapshot(activity);
                takeSnapshot();
                break;

            default:
                // Unknown views are logged by the R.id field name that matches their id.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
        }
    }

    /**
     * Uses rootView, so initViews must already have run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);
        resetPlayerLayout();
        activity.getPlayerView().addOverlay(rootView);
    }

    @Override
    public void onDestroy() {
        // Removes the listener and the overlay added in onCreate or showPresenter.
        timeRuler.removeOnLayoutChangeListener(layoutChangeListener);
        activity.getPlayerView().removeOverlay(rootView);
    }

    @Override
    public void onPause() {
        // The resumed guard makes repeated pauses no-ops. Clearing it first stops countdown ticks
        // and the delayed tip from touching views.
        if (!resumed) {
            return;
        }

        resumed = false;

        if (screenshotTask != null) {
            screenshotTask.cancel();
            snapTextureView.setVisibility(View.INVISIBLE);
        }

        // Cancels the countdown; the remaining time saved by onTick stays with the activity for
        // the next resume.
        showControls();
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permission, int[] results) {

    }

    @Override
    public void onResume() {
        // Sets resumed before the refreshes so that a countdown restarted by refreshPlayState is
        // allowed to tick.
        resumed = true;
        refreshPlayState();
        refreshRecordState();
        updatePlayButtonState();
        refreshDateDisplay();
        updateTimeRuler();
        ensureVideoList();
        updateSpeedText();
    }

    @Override
    public void onStart() {
        started = true;

    }

    @Override
    public void onStop() {
        // The guard makes onStop a no-op unless onStart ran first.
        if (!started) {
            return;
        }

        started = false;
    }

    public void onPlayerStopUnused() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Hidden views never consume touches.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        // The layout is told about every visible touch, together with the resolution view's id.
        playerLayout.onViewClick(view, R.id.view_resolution);

        if (view == muteView) {
            return onMuteTouch(event);
        } else if (view == playStartView) {
            return onPlayButtonTouch(event);
        } else if (view == snapTextureView) {
            return onSnapshotTouch(event);
        }

        return false;
    }

    @Override
    public void hideOverlay() {
        List<CloudRecordFileItem> allItems = playbackController.getItems();
        CloudRecordFileItem current = playbackController.getCurrentRecord();
        int index = -1;
        // A null list leaves the index at -1; the < 0 test short-circuits, so size() is never
        // called on it.
        if (allItems != null) {
            index = allItems.indexOf(current);
        }

        // When the current record is missing or last, the day-over tip is shown. After 5000 ms, if
        // the overlay is still resumed, the tip is hidden and the no-video state is shown.
        if (index < 0 || index >= allItems.size() - 1) {
            nextVideoTipView.setVisibility(View.VISIBLE);
            nextVideoTipView.setText(activity.getString(R.string.the_video_of_the_day_is_over));
            nextVideoTipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFullscreen()) {
                        nextVideoTipView.setVisibility(View.INVISIBLE);
                        playerLayout.notifyCloudNoVideo(playbackController);
                    }
                }
            }, 5000);
            return;
        }

        // Otherwise a 3000 ms countdown to the next record starts; the tip shows 3 at first, then
        // counts down through onTick.
        int debugNextCountdown = 3000;
        activity.setNextPlayCountdown(debugNextCountdown);
        nextVideoTipView.setVisibility(View.VISIBLE);
        nextVideoTipView.setText(activity.getString(R.string.play_next_video_down_count, debugNextCountdown / 1000));
        countdownTimer.start(debugNextCountdown);
    }

    @Override
    public void showRecordButton() {

    }

    @Override
    public void hidePresenter() {
        // Pauses and stops before hiding, so the countdown and any snapshot are cancelled while
        // the views still exist.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
        activity.getPlayerView().removeOverlay(rootView);
    }
}
