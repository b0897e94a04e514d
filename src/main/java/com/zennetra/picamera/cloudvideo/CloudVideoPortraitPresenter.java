/*
 * Drives the portrait screen of cloud-recorded video playback: it binds the views under the
 * presenter root, turns touches and clicks on the play, record, snapshot, speed, PVR, mute and
 * fullscreen controls into calls on AliHlsPlayerHelper and CloudVideoActivity, and pushes player,
 * date and message state back into those views. Date choices from the calendar, the horizontal
 * date list and the arrow picker all meet in showToast, which switches the model's source date,
 * the message list and the time ruler, and then loads or plays that day's videos. The activity
 * holds the shared state: current date text, day message cache, next-play countdown and initial
 * message. The model holds playback, recording and source state. initViews must run first because
 * it assigns every view field; onCreate or showPresenter then lay out the title and player, and
 * onResume re-reads all state into the views.
 */
package com.zennetra.picamera.cloudvideo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarUtil;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.Analytics;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.base.PlayerOverlayView;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.iotrequest.message.IotMessageBuilder;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.pvr.PVRMessageAdapter;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.TextIconItem;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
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
import java.util.concurrent.TimeUnit;

/**
 * Implements PlayerOverlayView so the activity can forward player and data events to it. It is
 * also the single touch and click listener for its own controls, and onTouch and onClick tell the
 * sources apart by view reference or by id.
 */
public class CloudVideoPortraitPresenter implements PlayerOverlayView, View.OnTouchListener, View.OnClickListener{
    private static final String TAG = "CloudVideoPortraitPresenter";
    /**
     * Root of the portrait layout, looked up in initViews. Every other view field is found beneath
     * it, so it must be set before any init method or onCreate runs.
     */
    private View rootView = null;
    private NVRPortraitTitleLayout titleLayout = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private SkyCalendarLayout calendarLayout;

    private ImageView muteIcon = null;
    private ImageView fullscreenIcon = null;
    private TextView networkSpeedText = null;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    private View recordClockView = null;
    private TextView nextVideoTipText = null;

    private EntryView recordEntry = null;
    private EntryView openPvrEntry = null;
    private EntryView playEntry = null;
    private EntryView speedEntry = null;
    private EntryView snapshotEntry = null;

    private PVRTimeRulerView timeRulerView = null;
    /**
     * Wraps the time ruler and receives each day's messages through setMessages, from
     * updateMessageList, showToast and playItem. The activity reads it back through getPlaylist.
     */
    private PvrPlaylist timeRulerMarkers = null;
    /**
     * Its time zone is reset to model.getTimeZone() on each ruler change before formatting, so the
     * clock text follows the model's zone rather than the default one.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeText = null;
    private TextureView snapshotView = null;

    private DateArrowPicker datePicker = null;
    /**
     * Scroll state of the horizontal date list. It is captured in onStop and reapplied by
     * updateDate only when the list still shows the same date, and it stays null until the first
     * stop.
     */
    private Parcelable savedListState = null;
    private PVRHorizontalDateView dateListView = null;
    private ImageView loadingIcon = null;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView messageListView = null;

    private CloudVideoActivity activity = null;
    /**
     * started and resumed guard onStop and onPause, so a second call does nothing; for example,
     * hidePresenter after the activity has already paused.
     */
    private boolean started = false;
    /**
     * resumed is what isFullscreen returns, so callbacks that check isFullscreen stay inert
     * between onPause and the next onResume.
     */
    private boolean resumed = false;
    /**
     * The last capture started by takeSnapshot. It is kept so a running capture can be cancelled
     * by a new snapshot or by onPause, and so snapshot touches can query it for a hit test and the
     * saved path.
     */
    private PictureCaptureTask snapshotTask = null;
    /**
     * Shared by the list view, the item click handler, findMessagePosition and the load-more and
     * refresh handlers. Its day info decides which day the list shows.
     */
    private PVRMessageAdapter messageAdapter = new PVRMessageAdapter();
    /**
     * Filled by initSpeedOptions and matched against the model's playback speed in
     * updateSpeedIcon.
     */
    private List<TextIconItem> speedOptions = new ArrayList<TextIconItem>();
    private HorizontalListView speedOptionsView;
    private AliHlsPlayerHelper model = null;
    private NetworkMonitor2 networkMonitor = null;

    /**
     * Supplies PictureCaptureTask with the current frame taken from the activity's player.
     */
    private PictureCaptureTask.BitmapProvider snapshotCallback = new PictureCaptureTask.BitmapProvider(){
        @Override
        public Bitmap getBitmap(){
            return activity.getPlayerBitmap();
        }
    };

    /**
     * Ticks every 1000 ms while counting down to automatic play of the next record. hideOverlay
     * starts it with 3000 ms, updatePlayState starts it with the activity's stored remaining time,
     * and showControls cancels it.
     */
    private CountdownTimer countdownTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback(){
        @Override
        public void onTick(CountdownTimer timer, long millisUntilFinished){
            if(!isFullscreen()){
                return;
            }
            // Stores the remaining time on the activity, so updatePlayState can resume the
            // countdown from that value after the presenter is shown again.
            activity.setNextPlayCountdown((int)millisUntilFinished);
            // millisUntilFinished is the remaining time in milliseconds. With millisUntilFinished = 2000 the tip shows 2.
            nextVideoTipText.setText(activity.getString(R.string.play_next_video_down_count, millisUntilFinished / 1000L));
        }

        @Override
        public void onFinish(CountdownTimer timer){
            if(!isFullscreen()){
                return;
            }
            nextVideoTipText.setVisibility(View.INVISIBLE);
            // Moves to the item after the current record in model.getItems(). hideOverlay starts
            // the timer only when the current record is found and is not the last item. The ruler
            // is moved to the next item's start time before playback starts there.
            CloudRecordFileItem curItem = model.getCurrentRecord();
            int index = model.getItems().indexOf(curItem);
            CloudRecordFileItem nextItem = model.getItems().get(index + 1);
            timeRulerView.setCurrentTimeMillSec(nextItem.getStartTime());
            model.start(nextItem.getStartTime());
        }
    });

    /**
     * Runs when the ruler time changes and, through setProgress, on player progress. It keeps the
     * clock text, the date list and the activity's current date in step with the ruler.
     */
    private TimeRulerView.OnTimeChangeListener rulerListener = new TimeRulerView.OnTimeChangeListener(){
        @Override
        public void onTimeChanged(long timeMillSec){
            if(!isFullscreen()){
                return;
            }
            // Changes reported during a zoom are ignored entirely, including the date and message
            // updates below.
            if(timeRulerView.isZooming()){
                return;
            }
            activity.notifyTimeChanged();
            if(dateListView != null){
                // Compares whole days since the epoch in UTC at 86,400,000 ms per day, so
                // 90,000,000 ms gives day 1. The list is scrolled only when that index differs
                // from the list's current one.
                if(dateListView.getCurrentTime() != timeMillSec / (24 * 60 * 60 * 1000L)){
                    dateListView.scrollToDate(model.formatDateTime(timeMillSec));
                }
            }
            // Reuses the activity's Date instance, mutating it and storing it back, so the time
            // holder and the clock text share one value.
            Date date = activity.getTimeHolder().getDate();
            date.setTime(timeMillSec);
            timeFormat.setTimeZone(model.getTimeZone());
            timeText.setText(timeFormat.format(date));
            activity.getTimeHolder().setDate(date);
            // Crossing into another day requests that day's messages and records it as the
            // activity's current date. Moving within the same day triggers no request.
            String newDate = model.formatDateTime(timeMillSec);
            if(!TextUtils.equals(activity.getCurrentDateText(), newDate)){
                activity.requestDayMessages(newDate);
                activity.setCurrentDateText(newDate);
            }
        }
    };

    /**
     * Updates the record entry and the clock overlay for recording events from the model. The
     * presenter also calls these methods itself after model.stopRecord, to reset the same views.
     */
    private RecordCallback recordListener = new RecordCallback(){
        @Override
        public void onRecordStart(){
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(model.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onRecordSaved(long fileSize, String durationText){
            recordTimeText.setText(durationText);
        }

        @Override
        public void onFileSaved(File file){
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            // Only a saved file reports success to the player layout. The error, stop, pause and
            // resume callbacks below each pass a null file and false.
            playerLayout.onRecordStop(model.getCurrentItem(), file, true);
        }

        @Override
        public void onError(){
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onRecordStop(model.getCurrentItem(), null, false);
        }

        @Override
        public void onStopRecord(){
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onRecordStop(model.getCurrentItem(), null, false);
        }

        @Override
        public void onPauseRecord(){
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onRecordStop(model.getCurrentItem(), null, false);
        }

        @Override
        public void onResumeRecord(){
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
            hideRecordClock();
            playerLayout.onRecordStop(model.getCurrentItem(), null, false);
        }
    };

    /**
     * Registered in onResume and removed in onPause. On state code 1 with the network available,
     * it calls playerLayout.onEditStart if the model is playing. Losing connectivity does nothing
     * here.
     */
    private NetworkStateListener networkListener = new NetworkStateListener(){
        @Override
        public void onNetworkStateChange(int state, boolean available){
            if(available && state == 1){
                if(model.isPlaying()){
                    playerLayout.onEditStart();
                }
            }
        }

        @Override
        public void onNoConnectivity(){

        }

    };

    /**
     * Only stores collaborators. No view is bound yet, so initViews has to run before any other
     * method.
     */
    public CloudVideoPortraitPresenter(CloudVideoActivity activity, AliHlsPlayerHelper model){
        this.activity = activity;
        this.model = model;
        this.networkMonitor = App.getInstance().getDeviceManager();
    }

    /**
     * Sub-devices open PVRActivity at once. Other devices need an IPC property that
     * DeviceTypeChecker accepts. A storage status of 0 shows the no-plugin dialog, any other
     * status opens PVRActivity, and a null status does nothing. Each path that opens PVRActivity
     * finishes this activity.
     */
    private void openPvr(){
        if(model.getCurrentItem() != null && model.getCurrentItem().isSubDevice()){
            PVRActivity.start(activity, model.getCurrentItem());
            activity.finish();
            return;
        }
        DeviceProperty deviceProperty = model.getCurrentItem().getIpcState();
        if(deviceProperty == null){
            Logger.error(TAG, "onOpenPVRClick propertyValue: null");
            return;
        }
        if(!DeviceTypeChecker.isSupported(deviceProperty)){
            DeviceLogger.logUnsupported(TAG, deviceProperty, "onOpenPVRClick");
            return;
        }
        DeviceProperties deviceProperties = (DeviceProperties)deviceProperty;
        if(deviceProperties.getStorageStatus() != null){
            if(deviceProperties.getStorageStatus().getIntValue() == 0){
                showNoVipDialog();
                return;
            }
            PVRActivity.start(activity, model.getCurrentItem());
            activity.finish();
        }
    }

    private void toggleRecord(){
        if(model.isStreamRecording()){
            stopRecord();
        }else{
            startRecord();
        }
    }

    /**
     * Needs storage write permission and stops when it is not granted. A running capture is
     * cancelled first, so only one task drives snapshotView. The new one animates from the full
     * player size to a third of it; for example, 1080x607 shrinks to 360x202. The capture runs on
     * its own thread.
     */
    private void takeSnapshot(){
        Logger.info(TAG, "onSnapshotPictureClick");
        int result = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result != PackageManager.PERMISSION_GRANTED){
            return;
        }
        playerLayout.hideControllers();
        if(snapshotTask != null && snapshotTask.isCapturing()){
            snapshotTask.cancel();
        }
        snapshotTask = new PictureCaptureTask(snapshotView);
        snapshotTask.setCallback(snapshotCallback);
        snapshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        snapshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapshotView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().play(R.raw.screenshot);
        Thread task = new Thread(snapshotTask);
        task.setName("CapturePictureTask");
        task.start();
    }

    /**
     * Returns true for every action so the UP event is delivered; only UP enters fullscreen.
     */
    private boolean handleFullscreenTouch(MotionEvent event){
        if(event.getActionMasked() == MotionEvent.ACTION_UP){
            Analytics.trackFullscreen(activity);
            activity.enterFullscreen();
        }
        return true;
    }

    /**
     * showControls runs on every event, so touching play cancels a next-video countdown. On UP, an
     * item that is playing outside its start phase is paused, after any recording is stopped and
     * reset through onError. Otherwise a saved restore position is resumed. Without one,
     * resumePlayback shows the no-video state, play is disabled, and the early return skips the
     * analytics call.
     */
    private boolean handlePlayTouch(MotionEvent event){
        showControls();
        if(event.getActionMasked() == MotionEvent.ACTION_UP){
            if(model.isPlaying() && !model.isTimeItemPlayStart()){
                if(model.isStreamRecording()){
                    model.stopRecord();
                    recordListener.onError();
                }
                model.pause();
                disableControls();
                playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playEntry.setTitle(R.string.play);
            }else{
                if(model.getRestorePlayPosition() > 0){
                    model.restore();
                    enableControlsByPlaying();
                    playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playEntry.setTitle(R.string.pause);
                    showControls();
                }else{
                    resumePlayback();
                    playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playEntry.setTitle(R.string.play);
                    playEntry.setEnabled(false);
                    return true;
                }
            }
            Analytics.trackPlay(activity);
        }
        return true;
    }

    /**
     * Marks every day returned by activity.getVideoDays() as a Calendar keyed by its toString. The
     * zero-padded month text, where month 3 is written 03, is only used in the log line.
     */
    private void refreshCalendarScheme(){
        String month = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] image_days = activity.getVideoDays();
        Logger.info(TAG, "month: " + month + ", dataList size: " + image_days.length);
        Map<String, Calendar> scheme = new ArrayMap<String, Calendar>();
        for(long day_timestamp : image_days){
            Calendar calendar = new Calendar(day_timestamp, Long.toString(day_timestamp));
            scheme.put(calendar.toString(), calendar);
        }
        calendarLayout.setSchemeCalender(scheme);
    }

    /**
     * The model's source is a yyyyMMdd text parsed in the model's time zone. An empty source means
     * now, and a parse failure leaves 0. The picker, the calendar and the date list are then set
     * from that value.
     */
    private void updateDate(){
        long timeMillSec = 0L;
        String dateText = model.getSource();
        if(!TextUtils.isEmpty(dateText)){
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(model.getTimeZone());
            try{
                Date date = format.parse(dateText);
                timeMillSec = date.getTime();
            }catch(ParseException e){
                e.printStackTrace();
            }
        }else{
            timeMillSec = System.currentTimeMillis();
        }
        datePicker.setDate(timeMillSec);
        calendarLayout.setSelectedCalendarTime(timeMillSec);
        dateText = model.formatDate(timeMillSec);
        // The saved scroll state is reused only when the list already shows this date and both a
        // layout manager and a saved state exist. Otherwise the date is selected afresh.
        if(!TextUtils.equals(dateText, dateListView.getCurrentDateText())
                || dateListView.getLayoutManager() == null
                || savedListState == null){
            dateListView.selectDate(dateText);
        }else{
            dateListView.getLayoutManager().onRestoreInstanceState(savedListState);
        }
        refreshCalendarScheme();
    }

    /**
     * Syncs the list and the ruler markers with the activity's messages for its current date. With
     * no messages the list is cleared, and the day is requested unless a request for it is already
     * running.
     */
    private void updateMessageList(){
        if(TextUtils.isEmpty(activity.getCurrentDateText())){
            return;
        }
        DayMessageList.DayMessageInfo dayMessageInfo = activity.getCurrentDayMessageInfo();
        if(dayMessageInfo == null || dayMessageInfo.getMessages().isEmpty()){
            messageAdapter.setDayMessageInfo(null);
            messageAdapter.notifyDataSetChanged();
            if(!activity.isRequestingMessages(activity.getCurrentDateText())){
                activity.requestDayMessages(activity.getCurrentDateText());
            }
            return;
        }
        timeRulerMarkers.setMessages(dayMessageInfo.getMessages());
        // When the adapter has no day yet or shows another day, its data is replaced. On the same
        // day, only the identical object is left alone; a new object for that day is bound as
        // well.
        if(messageAdapter.getDayMessageInfo() == null
                || !TextUtils.equals(activity.getCurrentDateText(), messageAdapter.getDayMessageInfo().getDay())){
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
            return;
        }
        if(messageAdapter.getDayMessageInfo() == dayMessageInfo){
            return;
        }
        messageAdapter.setDayMessageInfo(dayMessageInfo);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the record entry and the clock from the model's recording state, for use when the
     * presenter resumes.
     */
    private void updateRecordState(){
        if(model.isStreamRecording()){
            showRecordClock();
            recordEntry.setSelected(true);
            recordEntry.setTitle(R.string.video_stop_record);
            recordTimeText.setText(model.getStreamRecordingDurationText());
        }else{
            hideRecordClock();
            recordEntry.setSelected(false);
            recordEntry.setTitle(R.string.video_record);
        }
    }

    /**
     * Resets the controllers, then picks a view state. A playing model gets the first-frame
     * treatment, with controls set by its start phase. A model with a current time item shows the
     * player, and a model that is only ready shows the stopped state. With none of these, the
     * entry shows play and the layout shows either the pending state or no video.
     */
    private void updatePlayState(){
        playerLayout.hideControllers();
        if(!networkMonitor.isConnected()){
            playerLayout.onScrollEnd();
        }
        if(model.isPlaying() || model.isReady() || model.hasCurTimeItem()){
            if(model.isPlaying()){
                notifyFirstFrameRendered();
                if(model.isTimeItemPlayStart()){
                    disableControls();
                    playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playEntry.setTitle(R.string.play);
                }else{
                    setControlsEnabled(true);
                    playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playEntry.setTitle(R.string.pause);
                }
            }else if(model.hasCurTimeItem()){
                startPlayback();
            }else{
                stopPlayback();
            }
        }else{
            playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playEntry.setTitle(R.string.play);
            if(activity.getPendingPlayItem() != null || model.hasCurTimeItem()){
                playerLayout.onEditEnd();
            }else{
                playerLayout.notifyCloudNoVideo(model);
            }
            // Resumes a countdown saved by the timer's ticks. A stored 2500 ms shows 2 after
            // integer division and restarts the timer at 2500.
            if(activity.getNextPlayCountdown() > 0){
                nextVideoTipText.setVisibility(View.VISIBLE);
                nextVideoTipText.setText(activity.getString(R.string.play_next_video_down_count, activity.getNextPlayCountdown() / 1000));
                countdownTimer.start(activity.getNextPlayCountdown());
            }else{
                nextVideoTipText.setVisibility(View.INVISIBLE);
            }
        }
        // The mute icon is re-read from the persisted setting on each call.
        muteIcon.setSelected(activity.getMuteSetting().isMuted());
    }

    /**
     * Floats are compared with a 0.0001 tolerance, so 0.125 matches the 1/8X option. A speed with
     * no matching option leaves the icon and selection as they were.
     */
    private void updateSpeedIcon(){
        float speed = model.getPlaybackSpeed();
        for(TextIconItem option : speedOptions){
            if(Math.abs(option.getScale() - speed) < 0.0001){
                speedEntry.setIcon(option.getIconRes());
                speedOptionsView.setSelectItem(option.getText());
                break;
            }
        }
    }

    /**
     * Enables the speed, record and snapshot controls only while the model plays outside the start
     * phase. The play entry then follows only whether the model has any items, overriding the
     * value set above.
     */
    private void updateControlsEnabled(){
        if(model.isPlaying()){
            if(model.isTimeItemPlayStart()){
                disableControls();
            }else{
                setControlsEnabled(true);
            }
        }else{
            setControlsEnabled(false);
        }
        playEntry.setEnabled(model.getItems().size() > 0);
    }

    /**
     * The current item's IoT device is cast to CommonDeviceCapacity. Without a capability object
     * the PVR entry stays enabled. With one, the entry is disabled only when the device has no rec
     * capability and its parent is not an NVR.
     */
    private void updateOpenPvrEnabled(){
        CommonDeviceCapacity deviceCapacity = (CommonDeviceCapacity)(model.getCurrentItem().getIotDevice());
        if(deviceCapacity != null){
            CameraInfo currentItem = model.getCurrentItem();
            Logger.info(TAG, "isRec:" + deviceCapacity.hasRec());
            if(!deviceCapacity.hasRec() && !(null != currentItem.getParent() && currentItem.getParent().isNvrType())){
                openPvrEntry.setEnabled(false);
            }else{
                openPvrEntry.setEnabled(true);
            }
        }else{
            openPvrEntry.setEnabled(true);
        }
    }

    /**
     * Load-more follows the adapter's hasMore. Pull-to-refresh is allowed only when the current
     * date text equals today's date as formatted by the model, which is the day onRefresh reloads.
     */
    private void updateRefreshState(){
        if(messageAdapter.hasMore()){
            refreshLayout.setEnableLoadMore(true);
        }else{
            refreshLayout.setEnableLoadMore(false);
        }
        long curTimeMillSec = System.currentTimeMillis();
        String curDate = model.formatDate(curTimeMillSec);
        if(TextUtils.equals(curDate, activity.getCurrentDateText())){
            refreshLayout.setEnableRefresh(true);
        }else{
            refreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * Picks the ruler and picker position in priority order. First comes the live position once
     * the video image has loaded, then the start position, the restore position, the initial
     * message's creation time, and finally the model's plain position. Start and restore positions
     * of 0 or less are skipped.
     */
    private void updateTimeRuler(){
        timeRulerView.setTimeZone(model.getTimeZone());
        timeRulerView.setVideoItemList(model.getTimeItemCache().getAllItems());
        if(model.isPlaying() && model.isVideoImageLoadComplete()){
            timeRulerView.setCurrentTimeMillSec(model.getCurrentPosition());
            datePicker.setDate(model.getCurrentPosition());

        }else if(model.getStartPosition() > 0){
            timeRulerView.setCurrentTimeMillSec(model.getStartPosition());
            datePicker.setDate(model.getStartPosition());

        }else if(model.getRestorePosition() > 0){
            timeRulerView.setCurrentTimeMillSec(model.getRestorePosition());
            datePicker.setDate(model.getRestorePosition());

        }else if(activity.getInitMessage() != null){
            MessageRecord record = activity.getInitMessage();
            timeRulerView.setCurrentTimeMillSec(record.getGmtCreate());
            datePicker.setDate(record.getGmtCreate());

        }else{
            timeRulerView.setCurrentTimeMillSec(model.getPosition());
            datePicker.setDate(model.getPosition());

        }
    }

    private void registerNetworkListener(){
        networkMonitor.addListener(networkListener);
    }

    /**
     * Sizes the player view from a constraint ratio of the form H,w:h and the screen width. A 16:9
     * ratio fills the width, so 1080 px gives 1080*9/16 = 607 px of height. Any other ratio sets
     * the height the same way and fits a 16:9 view inside it; for example, H,2:1 gives height 540,
     * width 960 and 60 px side margins.
     */
    private void relayoutPlayerView(){
        ConstraintLayout.LayoutParams rootParams = (ConstraintLayout.LayoutParams)playerLayout.getLayoutParams();
        String dimensionRatio = rootParams.dimensionRatio;
        if(!TextUtils.isEmpty(dimensionRatio) && dimensionRatio.contains("H,")){
            String[] split = dimensionRatio.replace("H,", "").trim().split(":");
            if(null != split && 2 == split.length){
                int ratioWidth = Integer.parseInt(split[0]);
                int ratioHeight = Integer.parseInt(split[1]);
                // A zero part would make the height meaningless, so the layout is left unchanged.
                if(0 == ratioWidth || 0 == ratioHeight){
                    Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
                    return;
                }
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int playerLayoutWidth = metrics.widthPixels;
                int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;
                TextureView playerView = activity.getPlayerView();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)playerView.getLayoutParams();
                // The top margin is taken from the title height. adjustTitleHeight must therefore
                // run before this method, as it does in onCreate and
                // showPresenter.
                params.topMargin = titleLayout.getLayoutParams().height;

                if(16 == ratioWidth && 9 == ratioHeight){
                    params.width = playerLayoutWidth;
                    params.height = playerLayoutHeight;
                    params.rightMargin = 0;
                    params.leftMargin = 0;
                }else{
                    // keep a 16:9 player centered horizontally
                    params.height = playerLayoutHeight;
                    params.width = playerLayoutHeight * 16 / 9;
                    params.rightMargin = (playerLayoutWidth - params.width) / 2;
                    params.leftMargin = params.rightMargin;
                }
                Logger.info(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight
                        + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + params.width + ", params.height: " + params.height);
                playerView.setLayoutParams(params);
                // Hands the resized view to the player layout so it can align its own margins to
                // it.
                playerLayout.alignMargins(playerView);
            }else{
                Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio + "]");
            }
        }else{
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
        }
    }

    /**
     * Sets the title bar height from one of two dimension resources, chosen by ViewUtils.isTablet,
     * and writes the params back so the height takes effect.
     */
    private void adjustTitleHeight(){
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        if(ViewUtils.isTablet(activity)){
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
        }else{
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        }
        titleLayout.setLayoutParams(params);
    }

    /**
     * Runs when the failed view is tapped and does nothing while the model is playing. The ruler's
     * time becomes the model's source date, then three gates decide. An unloaded month or an
     * unloaded day requests videos and shows the player. A day without videos shows the no-video
     * state with play disabled. A fully loaded day starts playback at the ruler time.
     */
    private void retryPlay(){
        if(model.isPlaying()){
            return;
        }
        long timeMillSec = timeRulerView.getCurrentTimeMillSec();
        String date = model.formatDateTime(timeMillSec);
        timeRulerView.setCurrentTimeMillSec(timeMillSec);
        model.setSource(date);
        model.setTimeRulerView(timeRulerView);
        if(!activity.isMonthLoaded(DateUtils2.getMonthText(date))){
            activity.requestVideosAt(timeMillSec);
            playEntry.setEnabled(true);
            startPlayback();
            return;
        }
        if(!activity.hasDayVideos(date)){
            playEntry.setEnabled(false);
            resumePlayback();
            return;
        }
        if(!activity.isDayVideosLoaded(date)){
            activity.requestVideosAt(timeMillSec);
            playEntry.setEnabled(true);
            startPlayback();
            return;
        }
        model.start(timeMillSec);
        playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playEntry.setTitle(R.string.pause);
        startPlayback();
    }

    /**
     * Uses the same gates as retryPlay for a message's timestamp. When the month or day data is
     * missing, playback is queued on the activity with requestMessagePlayback. A day without
     * videos goes to playerLayout.onItemLongPress with the record. A loaded day lets the message
     * play helper locate the record among that day's videos.
     */
    private void seekToRecord(MessageRecord messageRecord, long timestamp){
        String dateText = model.formatDateTime(timestamp);
        String monthText = DateUtils2.getMonthText(dateText);
        timeRulerView.setCurrentTimeMillSec(timestamp);
        model.setTimeRulerView(timeRulerView);

        if(!activity.isMonthLoaded(monthText)){
            playerLayout.onDismiss();
            activity.requestMonthData(monthText);
            activity.requestMessagePlayback(messageRecord, timestamp);
            return;
        }

        if(!activity.hasDayVideos(dateText)){
            playerLayout.onItemLongPress(model.getCurrentItem(), messageRecord);
            return;
        }

        if(!activity.isDayVideosLoaded(dateText)){
            playerLayout.onDismiss();
            activity.requestMessagePlayback(messageRecord, timestamp);
            return;
        }

        List<CloudRecordFileItem> items = activity.getDayVideos(dateText);
        activity.getMessagePlayHelper().locate(items, messageRecord, timestamp);
    }

    /**
     * Switches the four playback entries together. Unlike disableControls, it also sets the play
     * entry to the same value.
     */
    private void setControlsEnabled(boolean enabled){
        speedEntry.setEnabled(enabled);
        recordEntry.setEnabled(enabled);
        snapshotEntry.setEnabled(enabled);
        playEntry.setEnabled(enabled);
    }

    public void updateTitle(String title){
        if(titleLayout != null){
            titleLayout.setTitle(title);
        }
    }

    private void showRecordClock(){
        recordClockView.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock(){
        recordClockView.setVisibility(View.INVISIBLE);
    }

    /**
     * The dialog cannot be cancelled, so the user has to press its single button, which only
     * dismisses it.
     */
    private void showNoVipDialog(){
        String errorTip = activity.getString(R.string.tfcard_no_plugin_cloud_vip_valid);
        final SingleButtonDialog dialog = new SingleButtonDialog()
                .setHint(errorTip)
                .setButtonText(activity.getString(R.string.know_it), true);
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener(){
            @Override
            public void onPressed(SingleButtonDialog view){
                view.dismiss();
            }
        });
        DialogUtils.show(activity.getSupportFragmentManager(), dialog, "not_plugin_fragment");
    }

    /**
     * Toggles on UP only. The icon's selected state holds the current mute value, and the new
     * value is saved in the activity's mute setting and applied to the model.
     */
    private boolean handleMuteTouch(MotionEvent event){
        if(event.getActionMasked() == MotionEvent.ACTION_UP){
            boolean newMuted = !muteIcon.isSelected();
            muteIcon.setSelected(newMuted);
            activity.getMuteSetting().setMuted(activity, newMuted);
            model.setMute(newMuted);
        }
        return true;
    }

    /**
     * Consumes every event without acting on it.
     */
    private boolean onTouchIgnored(MotionEvent event){
        event.getAction();
        return true;
    }

    /**
     * Records only with storage permission; without it, the permission result is passed to
     * model.setChannel. A false return from model.startRecord shows a failure toast and leaves the
     * entry unselected.
     */
    private void startRecord(){
        Analytics.trackRecordStart(activity);
        int result = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result != PackageManager.PERMISSION_GRANTED){
            model.setChannel(result);
            return;
        }
        if(model.startRecord(activity)){
            recordListener.onRecordStart();
        }else{
            ToastUtil.show(activity.getString(R.string.record_failed));
        }
    }

    /**
     * The model's returned file goes through onFileSaved, which resets the entry and clock and
     * reports the file to the player layout.
     */
    private void stopRecord(){
        File file = model.stopRecord();
        recordListener.onFileSaved(file);
    }

    private void unregisterNetworkListener(){
        networkMonitor.removeListener(networkListener);
    }

    /**
     * Handles touches on the snapshot animation view. DOWN is consumed only when
     * snapshotTask.containsPoint accepts it, so other touches are not taken by this view. The UP
     * of a consumed gesture opens the saved picture in GalleryActivity through a TimestampedCache
     * key. Without a capture task nothing is consumed.
     */
    private boolean handleSnapshotTouch(MotionEvent event){
        Logger.info(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if(snapshotTask != null){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                return snapshotTask.containsPoint(event.getX(), event.getY());
            }else if(MotionEvent.ACTION_UP == event.getAction()){
                String pictureFilePath = snapshotTask.getSavedPath();
                if(!TextUtils.isEmpty(pictureFilePath)){
                    GalleryActivity.start(activity, "photo.detail.directly",
                            TimestampedCache.getInstance().put(new File(pictureFilePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Measures 00:00:00 at the view's text size and adds a padding dimension, fixing the width so
     * durations of that form fit without the view resizing. The height spans the font's top to
     * bottom metrics.
     */
    private void adjustRecordTimeWidth(){
        View view = rootView.findViewById(R.id.view_phone_video_record_time_text);

        Paint paint = new Paint();
        paint.setTextSize(((TextView)view).getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();

        String text = "00:00:00";
        Rect textBound = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBound);
        params.width = textBound.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int)Math.abs(fontMetrics.bottom - fontMetrics.top);
        view.setLayoutParams(params);
    }

    /**
     * Linear search by message id through the adapter's current day. Returns -1 for a null id, for
     * no loaded day, or when nothing matches.
     */
    private int findMessagePosition(Long initMessageId){
        Logger.info(TAG, "initMessageId:" + initMessageId);
        int initMessageIndex = -1;
        if(initMessageId == null){
            return -1;
        }
        DayMessageList.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
        if(dayMessageInfo == null){
            return -1;
        }
        final List<MessageRecord> messages = dayMessageInfo.getMessages();
        for(int i = 0; i < messages.size(); i++){
            MessageRecord record = messageAdapter.getMessageAt(i);
            if(initMessageId.longValue() == record.getMessageId()){
                initMessageIndex = i;
                break;
            }
        }
        return initMessageIndex;
    }

    /**
     * Each of the three date views reports a choice through showToast with its own source code, so
     * showToast can bring the other two in line.
     */
    private void initDateViews(){
        rootView.findViewById(R.id.view_open_calendar).setOnClickListener(this);
        dateListView = (PVRHorizontalDateView)rootView.findViewById(R.id.view_horizontal_date_list);
        // Starts on today's date as formatted by the model; updateDate later moves it to the
        // model's source date.
        dateListView.selectDate(model.formatDate(System.currentTimeMillis()));
        dateListView.setOnDateChangedListener(new PVRHorizontalDateView.DateChangedListener(){
            @Override
            public void onDateChanged(String dateText){
                Analytics.trackDateSelect(activity);
                showToast(dateText, 2);
            }
        });

        datePicker = (DateArrowPicker)rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.DateChangeListener(){
            // Each listener keeps its own Date and yyyyMMdd format, and these formats use the
            // default time zone.
            private Date date = new Date();
            private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onDateChanged(long oldDateMillis, long newDateMillis){
                showControls();
                date.setTime(newDateMillis);
                showToast(format.format(date), 3);
            }
        });

        calendarLayout = (SkyCalendarLayout)rootView.findViewById(R.id.layout_calendar);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener(){
            private Date date = new Date();
            private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

            @Override
            public void onCalendarOutOfRange(Calendar calendar){

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick){
                // Only tapped selections switch the date, so a selection that is not a click does
                // not re-enter showToast.
                if(!isClick){
                    return;
                }
                showControls();
                date.setTime(calendar.getTimeInMillis());
                showToast(format.format(date), 1);
            }
        });

        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener(){
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar){
                if(!calendar.hasScheme()){
                    ToastUtil.show(activity.getString(R.string.no_data_on_that_day));
                }
            }
        });
        // selectable range: from the first day of last month to the end of this month
        boolean isTheFirstMonth = calendarLayout.getCurMonth() == 1;
        // For example, when the current month is 1 the range starts in month 12 of the previous
        // year, and for month 5 it starts on day 1 of month 4 of the same year. The last day comes
        // from CalendarUtil.getMonthDaysCount for the current month.
        calendarLayout.setRange(isTheFirstMonth ? calendarLayout.getCurYear() - 1 : calendarLayout.getCurYear(),
                isTheFirstMonth ? 12 : calendarLayout.getCurMonth() - 1, 1,
                calendarLayout.getCurYear(), calendarLayout.getCurMonth(),
                CalendarUtil.getMonthDaysCount(calendarLayout.getCurYear(), calendarLayout.getCurMonth()));
    }

    private void initSnapshotView(){
        snapshotView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapshotView.setOnTouchListener(this);
    }

    /**
     * Wires the vertical message list to the shared adapter and to the pull-to-refresh layout.
     */
    private void initMessageList(){
        refreshLayout = rootView.findViewById(R.id.view_message_refresh);
        loadingIcon = rootView.findViewById(R.id.iv_home_camera_header_loading);
        messageListView = rootView.findViewById(R.id.view_message_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false);
        messageListView.setLayoutManager(layoutManager);
        messageListView.setAdapter(messageAdapter);
        messageAdapter.setItemClickListener(new ItemClickListener(){
            @Override
            public void onItemClick(ViewGroup parent, View view, int position){
                Analytics.trackMessageClick(activity);
                MessageRecord messageRecord = messageAdapter.getMessageAt(position);
                sendReadChangeBroadcast(messageRecord);
                sendReadNotice(messageRecord, position);
                messageRecord.setReadStatus(1);
                messageAdapter.notifyItemChanged(position);
                Logger.info(TAG, "initMessageListUI position: " + position
                        + ", record.getGmtCreate(): " + messageRecord.getGmtCreate());

                seekToRecord(messageRecord, messageRecord.getGmtCreate());
                if(model.isStreamRecording()){
                    model.stopRecord();
                    recordListener.onResumeRecord();
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener(){
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout){
                Logger.info(TAG, "onLoadMore");
                DayMessageList.DayMessageInfo messageInfo = messageAdapter.getDayMessageInfo();
                if(messageInfo == null){
                    refreshLayout.finishLoadMore();
                    return;
                }
                if(messageInfo.isEnd()){
                    Logger.error(TAG, "onLoadMore, DayMessageInfo if in the end. Not need to request more again.");
                    refreshLayout.finishLoadMore();
                    return;
                }
                activity.loadMoreMessages(messageInfo.getDay(), messageInfo.getCursor());
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout){
                Logger.info(TAG, "onRefresh");
                // The loading animation starts only when none is attached, so repeated refreshes
                // do not restart it. Refresh targets today's date whatever day is shown.
                if(null == loadingIcon.getAnimation()){
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading);
                    animation.setInterpolator(new LinearInterpolator());
                    loadingIcon.startAnimation(animation);
                }
                String currentDate = model.formatDate(System.currentTimeMillis());
                activity.refreshMessages(currentDate);
            }
        });
        updateRefreshState();
    }

    /**
     * Undoes the fullscreen window state. It clears the fullscreen and no-limits flags, makes the
     * system UI visible, shows the action bar and turns off scaling on the player view.
     */
    private void showSystemBars(){
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(layoutParams);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        int uiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
        ActionBar supportActionBar = activity.getSupportActionBar();
        if(supportActionBar != null){
            supportActionBar.show();
        }
        activity.getPlayerView().setScaled(false);
    }

    /**
     * Clears the list first, so calling it again does not duplicate options. The default selection
     * is 1X.
     */
    private void initSpeedOptions(){
        speedOptions.clear();
        speedOptions.add(new TextIconItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedOptions.add(new TextIconItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedOptions.add(new TextIconItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedOptions.add(new TextIconItem("1X", 1.0f, R.drawable.camera_multiple_icon_x1_selector));
        speedOptions.add(new TextIconItem("2X", 2.0f, R.drawable.camera_multiple_icon_x2_selector));
        speedOptions.add(new TextIconItem("4X", 4.0f, R.drawable.camera_multiple_icon_x4_selector));
        speedOptions.add(new TextIconItem("8X", 8.0f, R.drawable.camera_multiple_icon_x8_selector));
        speedOptions.add(new TextIconItem("16X", 16.0f, R.drawable.camera_multiple_icon_x16_selector));

        speedOptionsView = rootView.findViewById(R.id.view_video_speed_options);
        speedOptionsView.setSpeedInfoList(speedOptions);
        speedOptionsView.setSelectItem("1X");
        speedOptionsView.setOnSelectedChangeListener(new HorizontalListView.SpeedSelectListener(){
            @Override
            public void onSelectedChanged(int position, Object item){
                speedEntry.setSelected(false);
                speedOptionsView.setVisibility(View.INVISIBLE);
                // Picking an option closes the list. The speed changes only once the video image
                // has loaded, and the icon changes only when the model accepts the new speed.
                if(model.isVideoImageLoadComplete()){
                    if(model.setPlaybackSpeed(((TextIconItem)item).getScale())){
                        speedEntry.setIcon(((TextIconItem)item).getIconRes());
                    }
                }else{
                    ToastUtil.show(activity.getString(R.string.allow_change_play_speed_on_playing));
                }
            }
        });
    }

    private void initPlayerViews(){
        // adjustRecordTimeWidth reads rootView directly, so it does not depend on the fields
        // assigned below.
        adjustRecordTimeWidth();
        playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = (ImageView)rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = (TextView)rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockView = rootView.findViewById(R.id.layout_record_clock);
        muteIcon = (ImageView)rootView.findViewById(R.id.view_sound_mute);
        fullscreenIcon = (ImageView)rootView.findViewById(R.id.view_open_fullscreen);
        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playerLayout.setCameraInfo(model.getCurrentItem());
        playerLayout.getFailedView().setOnClickListener(this);
        recordClockView.setOnClickListener(this);
        muteIcon.setOnTouchListener(this);
        fullscreenIcon.setOnTouchListener(this);
        networkSpeedText = (TextView)rootView.findViewById(R.id.view_network_speed);
        nextVideoTipText = (TextView)rootView.findViewById(R.id.view_tip_play_next_video);
    }

    private void initControlViews(){
        snapshotEntry = rootView.findViewById(R.id.view_control_snap_picture);
        speedEntry = rootView.findViewById(R.id.view_control_video_speed);
        recordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        openPvrEntry = rootView.findViewById(R.id.view_control_open_pvr_video);
        playEntry = rootView.findViewById(R.id.view_control_player_start);
        playEntry.setOnTouchListener(this);
        recordEntry.setOnClickListener(this);
        snapshotEntry.setOnClickListener(this);
        speedEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
    }

    /**
     * The ruler is capped at today's date as parsed by the model and starts at the current time.
     * One TouchSeekTimeHelper, built on the activity's touch seek listener, serves as the zoom,
     * tick-level and touch-seek listener.
     */
    private void initTimeRuler(){
        timeRulerView = rootView.findViewById(R.id.view_time_ruler);
        timeText = (TextView)rootView.findViewById(R.id.view_time);
        timeRulerMarkers = new PvrPlaylist(timeRulerView);
        long curTimeMills;
        curTimeMills = System.currentTimeMillis();
        timeRulerView.setLimitMaxTime(model.parseDate(DeviceUtils.getTodayDate()));
        timeRulerView.setTimeZone(model.getTimeZone());
        timeRulerView.setCurrentTimeMillSec(curTimeMills);
        timeRulerView.setOnTimeChangeListener(rulerListener);

        TouchSeekTimeHelper touchSeekTimeHelper = new TouchSeekTimeHelper(activity.getTouchSeekListener());
        timeRulerView.setOnTouchZoomListener(touchSeekTimeHelper);
        timeRulerView.setOnTickMarkLevelChangeListener(touchSeekTimeHelper);
        timeRulerView.setOnTouchSeekTimeListener(touchSeekTimeHelper);
    }

    /**
     * Hides the setting and share icons, and hides the down arrow when there is only one device.
     * Tapping the title hides a visible device list or asks the activity to show it. A long press
     * toggles the list's visibility, and only when several devices exist.
     */
    private void initTitleLayout(){
        titleLayout = rootView.findViewById(R.id.layout_title);
        titleLayout.findViewById(R.id.view_title_layout_setting_icon).setVisibility(View.INVISIBLE);
        titleLayout.findViewById(R.id.view_title_layout_share_icon).setVisibility(View.INVISIBLE);
        model.getCurrentItem();
        titleLayout.setTitle(activity.getString(R.string.cloud_video_playback));
        if(!activity.hasMultipleDevices()){
            titleLayout.setDownArrowViewVisible(View.GONE);
        }
        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener(){
            @Override
            public void onLeftClick(){

            }

            @Override
            public void onTitleClick(){
                View listLayout = activity.getDeviceListLayout();
                if(listLayout.getVisibility() == View.VISIBLE){
                    listLayout.setVisibility(View.GONE);
                }else{
                    activity.showDeviceList();
                }
            }

            @Override
            public void onTitleLongClick(){
                if(!activity.hasMultipleDevices()){
                    return;
                }
                View listLayout = activity.getDeviceListLayout();
                listLayout.setVisibility(listLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onRightClick(){


            }
        });
    }

    /**
     * Sends a local broadcast carrying the message id and date. It is delivered through
     * LocalBroadcastManager, so only receivers in this app's process get it.
     */
    public void sendReadChangeBroadcast(MessageRecord messageRecord){

        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", messageRecord.getMessageId());
        intent.putExtra("EXTRA_MESSAGE_DATE", messageRecord.getMessageDate());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Sends a silent NOTICE request, version 1, for the message id. Its callbacks ignore start,
     * success and failure. A null record sends nothing.
     */
    private void sendReadNotice(MessageRecord messageRecord, final int position){
        if(messageRecord == null){
            return;
        }
        RequestBuilder2<IotMessage, Object> requestBuilder = new RequestBuilder2<>();
        IotMessageBuilder builder = new IotMessageBuilder();
        builder.setMessageId(messageRecord.getMessageId());
        builder.setMethod("NOTICE");
        builder.setVersion(1);
        IotMessage message = new IotMessage();
        message.setData(builder);
        requestBuilder.setRequest(message).setCallback(new RequestCallback<IotMessage, Object>(){

            @Override
            public void onRequestStart(RequestTask<IotMessage> task){

            }

            @Override
            public void onRequestFailed(RequestTask<IotMessage> task, Exception e){

            }

            @Override
            public Class<Object> getResponseType(){
                return Object.class;
            }

            @Override
            public void onRequestSuccess(RequestTask<IotMessage> task, ApiResponse<Object> result){

            }

            @Override
            public boolean isSilent(){
                return true;
            }
        }).execute();
    }

    private void disableControls(){
        speedEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapshotEntry.setEnabled(false);
        // During an item's start phase, play stays usable only for online devices. The other
        // controls are off.
        playEntry.setEnabled(model.getCurrentItem().isStatusOnline());
    }

    /**
     * Used after a restore in handlePlayTouch. The speed, record and snapshot entries follow
     * model.isPlaying().
     */
    private void enableControlsByPlaying(){
        boolean enabled = model.isPlaying();
        speedEntry.setEnabled(enabled);
        recordEntry.setEnabled(enabled);
        snapshotEntry.setEnabled(enabled);
        // The play entry follows the online flag here too, not the playing state.
        playEntry.setEnabled(model.getCurrentItem().isStatusOnline());
    }

    /**
     * Only reloads the ruler's video items from the model's time item cache.
     */
    @Override
    public void hideControls(){
        Logger.info(TAG, "notifyCloudVideoRequestSuccess list size: " + model.getItems().size());
        timeRulerView.setVideoItemList(model.getTimeItemCache().getAllItems());
    }

    /**
     * Binds every view field. It must run before onCreate, showPresenter or any callback that
     * touches views.
     */
    @Override
    public void initViews(){
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitleLayout();
        initPlayerViews();
        initControlViews();
        initSpeedOptions();
        initTimeRuler();
        initDateViews();
        initMessageList();
        initSnapshotView();
    }

    /**
     * Cancels a pending next-video countdown and hides its tip. It is called from touch and date
     * handlers and from onPause.
     */
    @Override
    public void showControls(){
        countdownTimer.cancel();
        nextVideoTipText.setVisibility(View.INVISIBLE);
    }

    /**
     * Only switches the player layout with onEditEnd; the model itself is started through
     * model.start.
     */
    @Override
    public void startPlayback(){
        playerLayout.onEditEnd();
    }

    /**
     * Runs the onCreate layout steps and then onStart and onResume, so showing the presenter again
     * refreshes every view from the model.
     */
    @Override
    public void showPresenter(){
        Logger.info(TAG, "onConfigurationChangedForInit()");
        showSystemBars();
        rootView.setVisibility(View.VISIBLE);
        adjustTitleHeight();
        relayoutPlayerView();
        onStart();
        onResume();
    }

    @Override
    public void refreshOpenPvrState(){
        updateOpenPvrEnabled();
    }

    @Override
    public void onPlaybackStopped(){
        setControlsEnabled(false);
        playerLayout.onDeleteStart();
    }

    @Override
    public void onPlayerIdle(){

    }

    @Override
    public void disableOpenPvr(){
        openPvrEntry.setEnabled(false);
    }

    @Override
    public void onPlayerError(){
        playerLayout.onLoadStart();
        setControlsEnabled(false);
    }

    @Override
    public void onPvrDisabled(){
        openPvrEntry.setEnabled(false);
    }

    @Override
    public void onPlayerBuffering(){
        playerLayout.onDeleteStart();
        setControlsEnabled(false);
    }

    @Override
    public void notifyPlayerPrepared(){
        Logger.info(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void onPlayerNoop(){

    }

    /**
     * Switches the play entry to pause, enables all controls and matches the speed icon to the
     * model. onEditStart is called only while the network monitor reports a connection.
     */
    @Override
    public void notifyFirstFrameRendered(){
        Logger.info(TAG, "notifyPlayerRenderedFirstFrame");
        playEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playEntry.setTitle(R.string.pause);
        playerLayout.onSwipe();
        playEntry.setEnabled(true);
        setControlsEnabled(true);
        updateSpeedIcon();
        if(networkMonitor.isConnected()){
            playerLayout.onEditStart();
        }
    }

    @Override
    public void onRecordNoop(){
    }

    @Override
    public void stopPlayback(){
        playerLayout.onDismiss();
    }

    @Override
    public void onPlayerProgressNoop(int progress){

    }

    /**
     * Stops a playing model and shows the no-video state, hiding the network speed text and
     * disabling the controls.
     */
    @Override
    public void resumePlayback(){
        if(model.isPlaying()){
            model.stop();
        }
        playerLayout.notifyCloudNoVideo(model);
        networkSpeedText.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
    }

    /**
     * Player updates are skipped while the user touches the ruler, so they do not move it under
     * the finger.
     */
    @Override
    public void setTimeOnRuler(long timeMills){
        if(!timeRulerView.isTouching()){
            timeRulerView.setCurrentTimeMillSec(timeMills);
        }
    }

    /**
     * Moves the picker and the date list to a date text parsed by the model, without changing
     * playback.
     */
    @Override
    public void showTitle(String newDate){
        long newTimeMillSec = model.parseDate(newDate);
        model.parseDate(newDate);
        datePicker.setDate(newTimeMillSec);
        dateListView.selectDate(newDate);
    }

    @Override
    public void onPlayPaused(){
        playerLayout.onDismiss();
        playEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    /**
     * Reports the resumed flag, not the window mode. Callbacks use it to tell whether the
     * presenter is active.
     */
    @Override
    public boolean isFullscreen(){
        return resumed;
    }

    @Override
    public void onDateNoop(){

    }

    /**
     * Runs the ruler listener directly, so player progress updates the clock and the date as a
     * ruler change would. It then scrolls the date list to that day.
     */
    @Override
    public void setProgress(long timeMillSec){
        rulerListener.onTimeChanged(timeMillSec);
        dateListView.scrollToDate(model.formatDateTime(timeMillSec));
    }

    @Override
    public void showMessage(String message){
    }

    /**
     * Ends both spinners, then sets the adapter's day. The first result installs the activity's
     * current info, or an empty one for dateText. A result for the day already shown changes
     * nothing. Another day gets the activity's current info, or a new empty entry that is also
     * stored in the day message cache. The finally block updates the refresh state on every path.
     */
    @Override
    public void showMessageWithCode(String dateText, int code){
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        try{
            if(messageAdapter.getDayMessageInfo() == null){
                DayMessageList.DayMessageInfo current = activity.getCurrentDayMessageInfo();
                DayMessageList.DayMessageInfo dayMessageInfo = current == null
                        ? new DayMessageList.DayMessageInfo(dateText) : current;
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
                return;
            }
            if(TextUtils.equals(dateText, messageAdapter.getDayMessageInfo().getDay())){
                return;
            }
            DayMessageList.DayMessageInfo dayMessageInfo = activity.getCurrentDayMessageInfo();
            if(dayMessageInfo == null){
                dayMessageInfo = new DayMessageList.DayMessageInfo(dateText);
                activity.getDayMessageCache().put(dateText, dayMessageInfo);
            }
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        }finally{
            updateRefreshState();
        }
    }

    @Override
    public PVRTimeRulerView getTimeRulerView(){
        return timeRulerView;
    }

    @Override
    public void toggleFullscreen(){

    }

    @Override
    public void updateProgress(long startPosition, long totalDuration){

    }

    @Override
    public RecordCallback getRecordListener(){
        return recordListener;
    }

    @Override
    public void onPlayComplete(){
        Logger.info(TAG, "notifySeekComplete");
        playerLayout.onSwipe();
    }

    /**
     * Ends both spinners and shows a loaded page of messages. An adapter with no day, a different
     * day object, a first page (oldListSize 0) or an empty list rebinds the whole adapter.
     * Otherwise only the new rows are inserted; for example, oldListSize 20 with 30 messages
     * inserts 10 rows starting at 20.
     */
    @Override
    public void playItem(DayMessageList.DayMessageInfo dayMessageInfo, int oldListSize){
        Logger.info(TAG, "dayMessageInfo: " + dayMessageInfo
                + ", oldListSize: " + oldListSize);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        final List<MessageRecord> messageRecords = dayMessageInfo.getMessages();
        if(messageAdapter.getDayMessageInfo() == null
                || messageAdapter.getDayMessageInfo() != dayMessageInfo
                || !TextUtils.equals(dayMessageInfo.getDay(), messageAdapter.getDayMessageInfo().getDay())
                || 0 == oldListSize
                || messageRecords.isEmpty()){
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        }else if(messageRecords.size() > oldListSize){
            int count = messageRecords.size() - oldListSize;
            messageAdapter.notifyItemRangeInserted(oldListSize, count);
        }
        // Scrolls to the activity's initial message when it is in the loaded list at an index
        // above 0. Index 0, or a message that is missing, causes no scroll.
        MessageRecord record = activity.getInitMessage();
        if(record != null && !messageAdapter.getDayMessageInfo().getMessages().isEmpty()){
            int messagePosition = findMessagePosition(record.getMessageId());
            if(messagePosition > 0){
                messageListView.scrollToPosition(messagePosition);
            }
        }
        updateRefreshState();
        timeRulerMarkers.setMessages(dayMessageInfo.getMessages());
    }

    @Override
    public void refreshPvrState(){
        updateOpenPvrEnabled();
    }

    @Override
    public PvrPlaylist getPlaylist(){
        return timeRulerMarkers;
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout(){
        return playerLayout;
    }

    /**
     * Only logs the displayed month and re-marks the calendar days that have videos.
     */
    @Override
    public void showWarning(String month){
        Logger.info(TAG, "notifyUpdateMonthDate month: " + month + ", curMonth: "
                + String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));
        refreshCalendarScheme();
    }

    /**
     * from: 1 calendar, 2 horizontal date list, 3 date arrow picker
     */
    @Override
    public void showToast(String newDateText, int from){
        // Handles every date switch. It first syncs the two views that did not report the change;
        // a calendar choice closes the calendar instead. It returns if the date is already the
        // model's source. Otherwise it stops any recording, sets the new source, stops playback
        // and swaps the messages, then checks for loaded data in the same way retryPlay does.
        long newTimeMillSec = model.parseDate(newDateText);
        // millis starts as the chosen day's time and is replaced below by the start time of a
        // video.
        long millis = model.parseDate(newDateText);
        String month = DateUtils2.getMonthText(newDateText);
        Logger.info(TAG, "dateText: " + newDateText + ", monthText: " + month + ", from: " + from);
        if(1 != from){
            calendarLayout.setSelectedCalendarTime(newTimeMillSec);
        }else{
            calendarLayout.setVisibility(View.INVISIBLE);
        }
        if(3 != from){
            datePicker.setDate(newTimeMillSec);
        }
        if(2 != from){
            dateListView.selectDate(newDateText);
        }
        if(TextUtils.equals(newDateText, model.getSource())){
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }
        if(model.isStreamRecording()){
            model.stopRecord();
            recordListener.onResumeRecord();
        }
        model.setSource(newDateText);
        model.stop();
        timeRulerView.setVideoItemList(model.getTimeItemCache().getAllItems());
        // Messages come from the activity's cache when present. Otherwise they are requested, and
        // the list keeps its old rows until the result arrives.
        if(!TextUtils.equals(activity.getCurrentDateText(), newDateText)){
            activity.setCurrentDateText(newDateText);
            DayMessageList.DayMessageInfo dayMessageInfo = activity.getDayMessageCache().get(newDateText);
            if(dayMessageInfo != null){
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
                timeRulerMarkers.setMessages(dayMessageInfo.getMessages());
                updateRefreshState();
            }else{
                activity.requestDayMessages(newDateText);
            }
        }
        // There is no return here, so the day checks below still run against whatever videos are
        // already known.
        if(!activity.isMonthLoaded(month)){
            timeRulerView.setCurrentTimeMillSec(millis);
            model.setTimeRulerView(timeRulerView);
            activity.requestMonthData(month);
        }
        if(!activity.hasDayVideos(newDateText)){
            timeRulerView.setCurrentTimeMillSec(millis);
            model.setTimeRulerView(timeRulerView);
            resumePlayback();
            return;
        }
        if(!activity.isDayVideosLoaded(newDateText)){
            timeRulerView.setCurrentTimeMillSec(millis);
            model.setTimeRulerView(timeRulerView);
            activity.requestDayVideos(newDateText);
            startPlayback();
            return;
        }
        List<CloudRecordFileItem> items = activity.getDayVideos(newDateText);
        // The start time from TimeItem.findStartTime is used, and -1 falls back to the first
        // item's start. An empty list shows the no-video state instead.
        if(items.size() > 0){
            long nearestTimeMills = TimeItem.findStartTime(items, millis);
            if(-1 == nearestTimeMills){
                nearestTimeMills = items.get(0).getStartTime();
            }
            millis = nearestTimeMills;
        }else{
            timeRulerView.setCurrentTimeMillSec(millis);
            model.setTimeRulerView(timeRulerView);
            resumePlayback();
            return;
        }

        timeRulerView.setCurrentTimeMillSec(millis);
        model.setTimeRulerView(timeRulerView);
        model.start(millis);
        playerLayout.onDismiss();
        // Adds the model's current record to the ruler after the start, when there is one.
        if(model.getCurrentRecord() != null){
            timeRulerView.addItem(model.getCurrentRecord());
        }
    }

    /**
     * An open calendar takes the back press and closes; otherwise the back press is left to the
     * activity.
     */
    @Override
    public boolean onBackPressed(){
        if(calendarLayout.getVisibility() == View.VISIBLE){
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * The failed view is matched by reference before the id switch, and a tap on it retries
     * playback. The date picker and the calendar button both open the calendar, and the record
     * clock stops the recording.
     */
    @Override
    public void onClick(View v){
        if(v == playerLayout.getFailedView()){
            retryPlay();
            return;
        }
        switch(v.getId()){
            // snapshot
            case R.id.view_control_snap_picture:
                Analytics.trackSnapshot(activity);
                takeSnapshot();
                break;

            case R.id.view_control_video_speed:
                if(speedOptionsView.getVisibility() == View.VISIBLE){
                    speedOptionsView.setVisibility(View.INVISIBLE);
                    speedEntry.setSelected(false);
                }else{
                    Analytics.trackSpeedOption(activity);
                    speedOptionsView.setVisibility(View.VISIBLE);
                    speedEntry.setSelected(true);
                }
                break;

            case R.id.view_date:
            case R.id.view_open_calendar:
                Analytics.trackCalendar(activity);
                calendarLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.view_control_phone_video_record:
                toggleRecord();
                break;

            case R.id.view_control_open_pvr_video:
                Analytics.trackOpenPvr(activity);
                openPvr();
                break;

            case R.id.layout_record_clock:
                stopRecord();
                break;

            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
        }
    }

    /**
     * Shows the window bars and the root, then sizes the title and player; unlike showPresenter it
     * does not call onStart or onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        showSystemBars();
        rootView.setVisibility(View.VISIBLE);
        adjustTitleHeight();
        relayoutPlayerView();
    }

    @Override
    public void onDestroy(){

    }

    /**
     * The resumed guard makes repeated calls harmless. A running capture is cancelled and its view
     * hidden, the countdown is cancelled through showControls, and the network listener is
     * removed.
     */
    @Override
    public void onPause(){
        if(!resumed){
            return;
        }
        resumed = false;
        if(snapshotTask != null){
            snapshotTask.cancel();
            snapshotView.setVisibility(View.INVISIBLE);
        }
        showControls();
        unregisterNetworkListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

    }

    /**
     * Re-reads all state into the views. updateControlsEnabled runs after updatePlayState, so it
     * sets the final enabled state of the entries. updateTimeRuler runs after updateDate, so the
     * picker ends on the ruler's position.
     */
    @Override
    public void onResume(){
        resumed = true;
        registerNetworkListener();
        updateRecordState();
        updatePlayState();
        updateControlsEnabled();
        updateDate();
        updateTimeRuler();
        updateRefreshState();
        updateMessageList();
        updateSpeedIcon();
        updateOpenPvrEnabled();
    }

    @Override
    public void onStart(){
        started = true;
    }

    /**
     * Saves the date list's scroll state once per start, for updateDate to restore.
     */
    @Override
    public void onStop(){
        if(!started){
            return;
        }
        started = false;

        if(dateListView.getLayoutManager() != null){
            savedListState = dateListView.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Touches on invisible views are never consumed. Every other touch first goes to
     * playerLayout.onViewClick with the resolution view id, then to the handler that matches the
     * view by reference. Views without a handler do not consume the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event){
        if(view.getVisibility() != View.VISIBLE){
            return false;
        }
        playerLayout.onViewClick(view, R.id.view_resolution);
        if(view == muteIcon){
            return handleMuteTouch(event);
        }
        if(view == playEntry){
            return handlePlayTouch(event);
        }
        if(view == snapshotView){
            return handleSnapshotTouch(event);
        }
        if(view == fullscreenIcon){
            return handleFullscreenTouch(event);
        }
        return false;
    }

    @Override
    public void onRecordEvent(){

    }

    /**
     * Sets up what comes after the current record. When it is the last item or is not found, as
     * for index 3 of 4 items, a day-over tip shows; 5 s later, if still resumed, it gives way to
     * the no-video state. Otherwise, as for index 1 of 4, a 3000 ms countdown starts, and when it
     * finishes the next item plays. A null item list takes the first branch, and the || stops
     * before items.size() is read.
     */
    @Override
    public void hideOverlay(){
        List<CloudRecordFileItem> items = model.getItems();
        CloudRecordFileItem curItem = model.getCurrentRecord();
        int curItemIndex = -1;
        if(items != null){
            curItemIndex = items.indexOf(curItem);
        }
        if(curItemIndex < 0 || curItemIndex >= items.size() - 1){
            nextVideoTipText.setVisibility(View.VISIBLE);
            nextVideoTipText.setText(activity.getString(R.string.the_video_of_the_day_is_over));
            nextVideoTipText.postDelayed(new Runnable(){
                @Override
                public void run(){
                    if(!isFullscreen()){
                        return;
                    }
                    nextVideoTipText.setVisibility(View.INVISIBLE);
                    playerLayout.notifyCloudNoVideo(model);
                }
            }, 5 * 1000L);
        }else{
            activity.setNextPlayCountdown(3000);
            nextVideoTipText.setVisibility(View.VISIBLE);
            nextVideoTipText.setText(activity.getString(R.string.play_next_video_down_count, 3));
            countdownTimer.start(3000);
        }
    }

    @Override
    public void showRecordButton(){

    }

    /**
     * onPause runs before onStop, so the network listener and the countdown are released before
     * the root is hidden. Each is a no-op if it has already run.
     */
    @Override
    public void hidePresenter(){
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }
}
