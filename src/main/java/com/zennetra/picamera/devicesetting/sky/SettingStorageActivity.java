/*
 * Shows and edits a camera's memory-card settings: capacity, card status, formatting and the local
 * recording mode, with a second recording-mode row for binocular devices. Each load goes through
 * requestAllProperties, which asks DevicePropertyLoader for one channel per row. Every successful
 * load re-renders the card state from the main camera; for guard, track or single channels it also
 * re-renders that channel's recording-mode row. Formatting runs a confirm dialog, then
 * formatStorageMedium, then a message chain on messageHandler that shows a progress dialog and
 * re-requests properties every 3000 ms until refreshSdcardInfo closes the dialog. onPause clears
 * every pending message and runnable, and onResume starts a fresh load.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.StorageCapacityLevel;
import com.zennetra.picamera.bean.aliprotocol.ZoomRange;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.dialog.SettingDialogs;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.device.property.CapacityProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ProgressSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Implements HandlerCallback so messageHandler delivers the MSG_* messages to handleMessage. The
 * same handler also runs refreshTask, so onPause's removeCallbacksAndMessages(null) stops both
 * polling paths.
 */
public class SettingStorageActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    private static final String TAG = SettingStorageActivity.class.getSimpleName();
    /**
     * Recording-mode values, compared with and written to the storage record-mode property.
     * refreshStorageRecordModeUI selects the matching option; RECORD_MODE_CLOSE or any unknown
     * value falls back to selecting the picture-change option.
     */
    public static final int RECORD_MODE_CLOSE = 0,RECORD_MODE_PICTURE_CHANGE=1,RECORD_MODE_ALL_DAY=2,RECORD_MODE_TIME_FIRST=3,RECORD_MODE_INTELLIGENT=4;
    /**
     * Channel selectors. DEFAULT is a single-lens camera. BINOCULAR is the main camera of a
     * binocular device, used only for card status and never for a mode row. GUARD is the first
     * row, taken from child index 1, and TRACK the second row, taken from child index 2.
     */
    public static final int RECORD_EVENT_DEFAULT = 0,RECORD_EVENT_BINOCULAR=1,RECORD_EVENT_GUARD=2,RECORD_EVENT_TRACK=3;
    /**
     * Private message ids for the format-progress chain handled in handleMessage.
     */
    private static final int MSG_FORMAT_STARTED=10001,MSG_UPDATE_PROGRESS=10002,MSG_REFRESH=10003;
    private CheckSettingItemView pictureChangeView2;
    private CheckSettingItemView recordAllDayView2;
    private CheckSettingItemView timeFirstView2;
    private CheckSettingItemView intelligentView2;
    private ProgressSettingItemView volumeView;
    private TextView recordEventTitle;
    private TextView recordEventTitle2;
    private TextView recordTimeText;
    private CommonSettingItemView3 formatView;
    private CheckSettingItemView pictureChangeView;
    private CheckSettingItemView recordAllDayView;
    private CheckSettingItemView timeFirstView;
    private CheckSettingItemView intelligentView;
    private CircleBarDialog circleBarDialog;
    private CameraSettings storageDevice;
    private CameraInfo camera;
    private LoadingView loadingView = null;
    /**
     * Copied from the camera in getData; decides whether one or three channels are requested and
     * which channel each row's clicks target.
     */
    private boolean isBinocular = false;
    /**
     * Card status seen by the previous refreshSdcardInfo; a value of 3 followed by 2 or 81 is
     * reported as a failed format. Starts at 1 so the first load never reports a failure.
     */
    private int lastSdcardState = 1;
    /**
     * Set by refreshCapacityText from the total capacity. Its duration paces the format progress
     * dialog; while it is still null, 2000 is used instead.
     */
    private StorageCapacityLevel capacityLevel;
    private MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Posted by scheduleRefresh after a successful time-first change, to reload all channels.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            requestAllProperties();
        }
    };

    /**
     * Only the iot id travels in the intent; getData looks the camera up again from the session
     * holder, so the device must already be known there.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingStorageActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    /**
     * Resolves the camera and builds its CameraSettings device, which formatSdcard uses; onCreate
     * calls this before any click or load can happen.
     */
    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");

            camera = App.getInstance().getSessionHolder().getCameraById(iotId);
            isBinocular = camera.isBinocular();
            storageDevice = (CameraSettings) IotDeviceFactory.createDevice(camera);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_FORMAT_STARTED opens the progress dialog, starts its animation and begins polling
        // 500 ms later. MSG_REFRESH then reposts itself every 3000 ms until hideProgressDialog or
        // onPause removes it.
        switch (msg.what) {
            case MSG_FORMAT_STARTED: {
                showProgressDialog();
                messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                // Removing before sending keeps a single polling chain even if a second format
                // success arrives while one is running.
                messageHandler.removeMessages(MSG_REFRESH);
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
            }
            break;
            case MSG_UPDATE_PROGRESS: {
                // Advances the dialog towards step 99, leaving the final step 101 to
                // hideProgressDialog; the pacing value comes from the capacity level, or 2000 when
                // no capacity is known yet.
                if (capacityLevel != null) {
                    circleBarDialog.updateStep(99, capacityLevel.getDuration());
                } else {
                    circleBarDialog.updateStep(99, 2000);
                }
            }
            break;
            case MSG_REFRESH: {
                //定时刷新数据
                requestAllProperties();
                // Removing first means each MSG_REFRESH leaves exactly one successor queued.
                messageHandler.removeMessages(MSG_REFRESH);
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH, 3000);
            }
            break;
        }
    }

    /**
     * Two option rows share one click handler. The first row (ids without a trailing 2) targets
     * the guard channel on binocular devices and the only channel otherwise; the second row
     * targets the track channel. Both view_format and view_sdcard_format lead into the format
     * flow.
     */
    @Override
    protected void initUI() {
        findViewById(R.id.view_sdcard_format).setOnClickListener(this);
        findViewById(R.id.view_sdcard_volume).setOnClickListener(this);
        volumeView = findViewById(R.id.view_sdcard_volume);

        formatView = findViewById(R.id.view_sdcard_format);
        formatView.setOnClickListener(this);

        recordEventTitle = findViewById(R.id.view_record_event_title);

        pictureChangeView = findViewById(R.id.view_picture_change);
        pictureChangeView.setOnClickListener(this);
        recordAllDayView = findViewById(R.id.view_record_all_day);
        recordAllDayView.setOnClickListener(this);

        timeFirstView = findViewById(R.id.view_record_time_first);
        timeFirstView.setOnClickListener(this::onClick);
        intelligentView = findViewById(R.id.view_record_intelligent);
        intelligentView.setOnClickListener(this::onClick);

        recordEventTitle2 = findViewById(R.id.view_record_event_title2);

        pictureChangeView2 = findViewById(R.id.view_picture_change2);
        pictureChangeView2.setOnClickListener(this);
        recordAllDayView2 = findViewById(R.id.view_record_all_day2);
        recordAllDayView2.setOnClickListener(this);

        timeFirstView2 = findViewById(R.id.view_record_time_first2);
        timeFirstView2.setOnClickListener(this::onClick);
        intelligentView2 = findViewById(R.id.view_record_intelligent2);
        intelligentView2.setOnClickListener(this::onClick);
        recordTimeText =findViewById(R.id.view_record_time);
        findViewById(R.id.view_format).setOnClickListener(this::onClick);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Maps a channel selector to the CameraInfo whose state and device calls belong to it. TRACK
     * takes the child at index 2 when the child list has more than one entry, and GUARD takes
     * index 1 whenever the list exists. A null child or any other selector falls back to the main
     * camera, so DEFAULT always resolves to camera itself.
     */
    public CameraInfo getCameraByChannel(int recordEvent) {
        if (recordEvent == RECORD_EVENT_TRACK && camera.getChildCameras() != null && camera.getChildCameras().size() > 1) {
            CameraInfo info = camera.getChildCameras().get(2);
            if (info != null) {
                return info;
            }
        }

        if (recordEvent == RECORD_EVENT_GUARD && camera.getChildCameras() != null) {
            CameraInfo info = camera.getChildCameras().get(1);
            if (info != null) {
                return info;
            }
        }

        return camera;
    }

    /**
     * Builds a new CameraSettings for the given channel on each call; setRecordMode uses it so the
     * mode is written to the selected child rather than through storageDevice.
     */
    public CameraSettings toStorageDevice(CameraInfo camera) {
        return (CameraSettings) IotDeviceFactory.createDevice(camera);
    }

    /**
     * Issues one asynchronous load per channel. On binocular devices the main camera is loaded as
     * BINOCULAR, so its result refreshes only the card status, while the GUARD and TRACK loads
     * refresh their own rows; each result is rendered on its own in requestProperty's callback.
     */
    public void requestAllProperties() {
        if(isBinocular){
            requestProperty(camera,RECORD_EVENT_BINOCULAR);
            requestProperty(getCameraByChannel(RECORD_EVENT_GUARD),RECORD_EVENT_GUARD);
            requestProperty(getCameraByChannel(RECORD_EVENT_TRACK),RECORD_EVENT_TRACK);
        }else{
            requestProperty(camera,RECORD_EVENT_DEFAULT);
        }
    }
    /**
     * Fills the capacity row from total and remaining capacity. If either value is missing, the
     * row and capacityLevel keep their previous values.
     */
    public void refreshCapacityText(DeviceProperties properties) {
        CapacityProperty capacity = properties.getStorageTotalCapacity();
        CapacityProperty capacityRemain = properties.getStorageRemainCapacity();
        if (capacity == null || capacityRemain == null) {
            return;
        }
        double total = capacity.getValue();
        capacityLevel = StorageCapacityLevel.fromCapacity((long) total);
        Logger.info(TAG, "refreshCapacityText: " + capacityLevel.name());

        // Values are scaled by 1024 before formatting. Used space is total minus remaining: total
        // 100 and remaining 40 give used 60, shown as formatSize(61440) of formatSize(102400),
        // with bar max 100 and progress 60.
        String total_s = DeviceUtils.formatSize((long) (total * 1024));

        double remain = total - capacityRemain.getValue();
        String remain_s = DeviceUtils.formatSize((long) (remain * 1024));

        // 已用/总量
        String capacity_s = getString(R.string.camera_settings_storage_space_format, remain_s, total_s);

        volumeView.setProgressText(capacity_s);
        // Max is rounded and progress is rounded up: total 59.6 and remaining 10.2 give used 49.4,
        // so max 60 and progress 50.
        volumeView.setMaxValue((int) Math.round(total));
        volumeView.setProgress((int) Math.ceil(remain));
    }
    /**
     * Every click first needs the main camera's state to be a DeviceProperties; while it is
     * missing or of another type, the click is ignored. Record-mode clicks pick the channel from
     * the row and the device type and hand off to setRecordMode, except picture-change, which may
     * first ask the user to enable human detection.
     */
    @Override
    public void onClick(View v) {
        DeviceProperty property = camera.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshSdcardInfo property: null");
            return;
        }
        if (!DeviceTypeChecker.isDeviceProperties(property)) {
            DeviceLogger.warn(TAG, property, "from refreshScardInfo");
            return;
        }
        DeviceProperties properties = (DeviceProperties) property;
        IntProperty storageStatusProperty;
        switch (v.getId()) {
            case R.id.view_format:
            case R.id.view_sdcard_format: {

                storageStatusProperty = properties.getStorageStatus();
                if (storageStatusProperty == null) {
                    return;
                }
                int stageMediaStatus = storageStatusProperty.getValue();
                // Only view_format reports a missing card with a toast; view_sdcard_format with
                // status 0 ends silently at the inserted check below.
                if (v.getId() == R.id.view_format) {
                    if (stageMediaStatus == 0) {
                        ToastUtil.show(getString(R.string.tfcard_no_plugin_2));
                        return;
                    }
                }
                // The confirm dialog opens only for statuses 1, 2, 81, 82, 83 and 84. Status 0, 3
                // (formatting), 80 and any unlisted value are ignored.
                boolean isTfCardInserted = stageMediaStatus == 1 || stageMediaStatus == 2
                        || stageMediaStatus == 83 || stageMediaStatus == 82 || stageMediaStatus == 81 || stageMediaStatus == 84;

                if (!isTfCardInserted) {
                    Logger.info(TAG, "onClick: isTfCardInserted false");
                    break;
                }
                showFormatConfirmDialog();
            }
            break;
            case R.id.view_picture_change: {
                // On binocular devices the first row addresses the guard channel. A true return
                // means the human-detection prompt took over and will call setRecordMode itself if
                // the user confirms.
                int recordEvent = isBinocular?RECORD_EVENT_GUARD:RECORD_EVENT_DEFAULT;
                if (!showHumanDetectPrompt(recordEvent)) {
                    setRecordMode(RECORD_MODE_PICTURE_CHANGE,recordEvent);
                }
            }

            break;
            case R.id.view_picture_change2: {
                int recordEvent = isBinocular?RECORD_EVENT_TRACK:RECORD_EVENT_DEFAULT;
                if (!showHumanDetectPrompt(recordEvent)) {
                    setRecordMode(RECORD_MODE_PICTURE_CHANGE,recordEvent);
                }
            }

            break;
            case R.id.view_record_all_day: {
                setRecordMode(RECORD_MODE_ALL_DAY,isBinocular?RECORD_EVENT_GUARD:RECORD_EVENT_DEFAULT);
            }
            break;
            case R.id.view_record_all_day2: {
                setRecordMode(RECORD_MODE_ALL_DAY,isBinocular?RECORD_EVENT_TRACK:RECORD_EVENT_DEFAULT);
            }
            break;
            case R.id.view_record_intelligent: {
                setRecordMode(RECORD_MODE_INTELLIGENT,isBinocular?RECORD_EVENT_GUARD:RECORD_EVENT_DEFAULT);
            }
            break;
            case R.id.view_record_intelligent2: {
                setRecordMode(RECORD_MODE_INTELLIGENT,isBinocular?RECORD_EVENT_TRACK:RECORD_EVENT_DEFAULT);
            }
            break;
            case R.id.view_record_time_first: {
                setRecordMode(RECORD_MODE_TIME_FIRST,isBinocular?RECORD_EVENT_GUARD:RECORD_EVENT_DEFAULT);
            }
            break;
            case R.id.view_record_time_first2: {
                setRecordMode(RECORD_MODE_TIME_FIRST,isBinocular?RECORD_EVENT_TRACK:RECORD_EVENT_DEFAULT);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_storage);
        getData();
        // Created here so hideProgressDialog, which refreshSdcardInfo calls on normal status even
        // when no format ran, always has an instance to query; showProgressDialog replaces it for
        // each format.
        circleBarDialog = new CircleBarDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the polling chain, refreshTask and pending progress updates, so no reload runs
        // while paused. onResume restarts with a single load, so a format that is still in
        // progress is no longer polled after returning.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestAllProperties();
    }


    /**
     * Renders card state from the main camera's state, whichever channel's load triggered it.
     * Statuses 1 and 84 close the progress dialog. Statuses 2 and 81 close it with a failure toast
     * only when the previous status was 3, that is, when a format under way ended unformatted or
     * uninitialized. Status 80 and unlisted values leave the label unchanged.
     */
    public void refreshSdcardInfo() {
        DeviceProperty property = camera.getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshSdcardInfo property: null");
            return;
        }
        if (!DeviceTypeChecker.isDeviceProperties(property)) {
            DeviceLogger.warn(TAG, property, "from refreshScardInfo");
            return;
        }
        DeviceProperties properties = (DeviceProperties) property;
        refreshCapacityText(properties);
        IntProperty storageStatusProperty = properties.getStorageStatus();
        // A missing status blanks the label and skips the visibility and lastSdcardState updates,
        // so the next status is still compared with the last real one.
        if (storageStatusProperty == null) {
            formatView.setRightTitle("");
        } else {
            int storageStatus = storageStatusProperty.getValue();
            Logger.info(TAG, "refreshSdcardInfo: " + storageStatus);
            updateRecordEventViews(storageStatus);
            switch (storageStatus) {
                case 0: {//未插入
                    formatView.setRightTitle(getString(R.string.hint_not_insert_sdcard));
                }
                break;
                case 1: {//正常
                    hideProgressDialog();
                    formatView.setRightTitle(getString(R.string.sdcard_status_normal));
                }
                break;
                case 2: {//未格式化
                    if (lastSdcardState == 3) {
                        hideProgressDialog();
                        ToastUtil.show(getString(R.string.sdcard_format_fail));
                    }
                    formatView.setRightTitle(getString(R.string.hint_not_format_sdcard));
                }
                break;
                case 3: {//格式化中
                    formatView.setRightTitle(getString(R.string.hint_formatting_sdcard));
                }
                break;
                case 80: {//仅记录状态
                }
                break;
                case 81: {//未初始化
                    if (lastSdcardState == 3) {
                        hideProgressDialog();
                        ToastUtil.show(getString(R.string.sdcard_format_fail));
                    }
                    formatView.setRightTitle(getString(R.string.hint_sdcard_uninitialized));
                }
                break;
                case 82:{//容量已满
                    formatView.setRightTitle(getString(R.string.hint_sdcard_full));
                }
                break;
                case 83:{//异常
                    formatView.setRightTitle(getString(R.string.hint_sdcard_exception));
                }
                break;
                case 84:{//损坏
                    formatView.setRightTitle(getString(R.string.hint_sdcard_damage));
                    hideProgressDialog();
                }
                break;
                default:break;
            }
            // Recorded after the switch so the 3-to-2 and 3-to-81 checks above compare against the
            // previous load, not this one.
            lastSdcardState = storageStatus;
        }
    }

    /**
     * Entry point for each successful channel load. BINOCULAR loads stop after the card refresh
     * because the main camera of a binocular device has no mode row of its own.
     */
    public void refreshRecordEvent(int recordEvent) {
        refreshSdcardInfo();
        if (recordEvent == RECORD_EVENT_BINOCULAR) {
            return;
        }
        refreshStorageRecordModeUI(recordEvent);
        checkSdcardProperty(false,recordEvent);
    }

    /**
     * Uses storageDevice, built for the main camera. Only a success result with code 200 posts
     * MSG_FORMAT_STARTED, whose handler shows the progress dialog and starts polling; any other
     * result only shows a toast.
     */
    private void formatSdcard() {
        storageDevice.formatStorageMedium(new DeviceCallback() {
            @Override
            public boolean shouldReceiveResult() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse result) {
                if (result.isSuccess() && result.getCode() == 200) {
                    messageHandler.sendEmptyMessage(MSG_FORMAT_STARTED);
                } else {
                    ToastUtil.show(getString(R.string.hint_format_failed));
                }
            }
        });
    }

    /**
     * Status 0 hides the capacity row, both option sections and view_format. Any other status
     * shows capacity and view_format, then shows both titled sections on binocular devices or only
     * the first section otherwise. The label uses the normal colour only for status 1.
     */
    private void updateRecordEventViews(int storageStatus) {
        int visibility = View.VISIBLE;
        if (storageStatus == 0) {
            volumeView.setVisibility(View.GONE);
            findViewById(R.id.view_record_event_title).setVisibility(View.GONE);
            findViewById(R.id.layout_record_event_options).setVisibility(View.GONE);

            findViewById(R.id.view_record_event_title2).setVisibility(View.GONE);
            findViewById(R.id.layout_record_event_options2).setVisibility(View.GONE);

            visibility = View.GONE;
            findViewById(R.id.view_format).setVisibility(visibility);
        } else {
            volumeView.setVisibility(View.VISIBLE);

            findViewById(R.id.view_format).setVisibility(visibility);
            if(isBinocular){
                recordEventTitle.setText(getString(R.string.sdcard_setting_local_record_binocular_guard));
                recordEventTitle.setVisibility(visibility);
                findViewById(R.id.layout_record_event_options).setVisibility(visibility);

                recordEventTitle2.setText(getString(R.string.sdcard_setting_local_record_binocular_track));
                recordEventTitle2.setVisibility(visibility);
                findViewById(R.id.layout_record_event_options2).setVisibility(visibility);
            }else{
                findViewById(R.id.view_record_event_title).setVisibility(visibility);
                findViewById(R.id.layout_record_event_options).setVisibility(visibility);
            }
        }

        if (storageStatus == 1) {
            formatView.setRightTitleViewColor(R.color.camera_setting_item_right_text);
        } else {
            formatView.setRightTitleViewColor(R.color.camera_clickable_normal_color);
        }
    }

    /**
     * Removing first collapses repeated calls into a single reload 3000 ms after the last one.
     */
    private void scheduleRefresh() {
        messageHandler.removeCallbacks(refreshTask);
        messageHandler.postDelayed(refreshTask, 3000);
    }

    /**
     * Step 101 finishes the dialog only when it is visible; MSG_REFRESH is removed either way,
     * which is what ends format polling.
     */
    private void hideProgressDialog() {
        if (circleBarDialog.isVisible()) {
            circleBarDialog.updateStep(101, 500);
        }
        messageHandler.removeMessages(MSG_REFRESH);
    }

    private void checkSdcardProperty(boolean all,int recordEvent) {
        DeviceProperty property = getCameraByChannel(recordEvent).getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshSdcardInfo property: null");
        }
    }
    /**
     * Re-renders one row from that channel's state: TRACK selects the second row, anything else
     * the first. The row is cleared before one option is selected, so exactly one stays selected,
     * and a missing record mode leaves the row as it was. The record-duration value then sets
     * option visibility: mode 1 shows time-first and hides intelligent, mode 2 shows both, and
     * either mode retitles the all-day option as quality-first. Other modes change nothing.
     */
    private void refreshStorageRecordModeUI(int recordEvent) {
        Logger.debug(TAG, "refreshStorageRecordModeUI, recordEvent : " + recordEvent);
        DeviceProperty property = getCameraByChannel(recordEvent).getIpcState();
        if (property == null) {
            Logger.debug(TAG, "refreshSdcardInfo property: null, recordEvent : " + recordEvent);
            return;
        }
        if (!DeviceTypeChecker.isDeviceProperties(property)) {
            DeviceLogger.warn(TAG, property, "from refreshScardInfo");
            return;
        }
        DeviceProperties properties = (DeviceProperties) property;
        IntProperty recordMode = properties.getStorageRecordMode();
        if (recordMode != null) {
            int modeValue = recordMode.getValue();
            Logger.debug(TAG, "refreshStorageRecordModeUI, value: " + modeValue + ", recordEvent: " + recordEvent);
            CheckSettingItemView[] row = recordEvent == RECORD_EVENT_TRACK
                    ? new CheckSettingItemView[]{pictureChangeView2, recordAllDayView2, timeFirstView2, intelligentView2}
                    : new CheckSettingItemView[]{pictureChangeView, recordAllDayView, timeFirstView, intelligentView};
            for (CheckSettingItemView itemView : row) {
                itemView.setSelected(false);
            }
            switch (modeValue) {
                case RECORD_MODE_PICTURE_CHANGE: {
                    CheckSettingItemView itemView = recordEvent == RECORD_EVENT_TRACK?pictureChangeView2:pictureChangeView;
                    itemView.setSelected(true);
                }
                break;
                case RECORD_MODE_ALL_DAY: {
                    CheckSettingItemView itemView = recordEvent == RECORD_EVENT_TRACK?recordAllDayView2:recordAllDayView;
                    itemView.setSelected(true);
                }
                break;
                case RECORD_MODE_TIME_FIRST: {
                    CheckSettingItemView itemView = recordEvent == RECORD_EVENT_TRACK?timeFirstView2:timeFirstView;
                    itemView.setSelected(true);
                }
                break;
                case RECORD_MODE_INTELLIGENT: {
                    CheckSettingItemView itemView = recordEvent == RECORD_EVENT_TRACK?intelligentView2:intelligentView;
                    itemView.setSelected(true);
                }
                break;
                // RECORD_MODE_CLOSE and unknown values select picture-change, so the row is never
                // left with no selection.
                default: {
                    CheckSettingItemView itemView = recordEvent == RECORD_EVENT_TRACK?pictureChangeView2:pictureChangeView;
                    itemView.setSelected(true);
                    Logger.info(TAG, "refreshUI: RECORD_MODE_CLOSE");
                }
                break;
            }
        }

        DataHolder<ZoomRange> zoomRangeDataHolder = properties.getStorageRecordDuration();
        if (zoomRangeDataHolder != null && zoomRangeDataHolder.isValid()) {
            ZoomRange zoomRange = zoomRangeDataHolder.getValue();
            if (zoomRange != null && (zoomRange.getMode() == 1 || zoomRange.getMode() == 2)) {
                boolean timeFirst = zoomRange.getMode() == 1;
                boolean intelligent = zoomRange.getMode() == 2;
                if(recordEvent == RECORD_EVENT_TRACK){
                    recordAllDayView2.setMainTitle(getString(R.string.record_all_day_quality_first));
                    recordAllDayView2.setHintTitle(getString(R.string.record_all_day_quality_first_hint));
                }else{
                    recordAllDayView.setMainTitle(getString(R.string.record_all_day_quality_first));
                    recordAllDayView.setHintTitle(getString(R.string.record_all_day_quality_first_hint));
                }

                if (timeFirst) {
                    if(recordEvent == RECORD_EVENT_TRACK){
                        timeFirstView2.setVisibility(View.VISIBLE);
                        intelligentView2.setVisibility(View.GONE);
                    }else{
                        timeFirstView.setVisibility(View.VISIBLE);
                        intelligentView.setVisibility(View.GONE);
                    }
                } else if (intelligent) {
                    if(recordEvent == RECORD_EVENT_TRACK){
                        timeFirstView2.setVisibility(View.VISIBLE);
                        intelligentView2.setVisibility(View.VISIBLE);
                    }else{
                        timeFirstView.setVisibility(View.VISIBLE);
                        intelligentView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 录制模式变化提示
     *
     * @return true 已弹出人形侦测提示
     */
    private boolean showHumanDetectPrompt(int recordEvent) {
        // Only a channel whose state is a DeviceProperties with detection disabled gets the
        // prompt. Missing state returns false, and the caller then writes the mode directly.
        boolean handleClick = false;

        DeviceProperties property = null;
        CameraInfo camera = getCameraByChannel(recordEvent);
        if (camera.getIpcState() != null && camera.getIpcState() instanceof DeviceProperties) {
            property = (DeviceProperties) camera.getIpcState();
        }
        if (property != null && !property.hasDetectionEnabled()) {
            CenterDialog dialog;
            dialog = SettingDialogs.createDialog(this, R.string.open_human_detect_hint);
            dialog.setListener(new CenterDialog.CancelListener() {
                // Declining or cancelling re-renders the row from the stored state so it matches
                // the device. Confirming applies picture-change anyway through setRecordMode.
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    dialog.dismiss();
                    refreshStorageRecordModeUI(recordEvent);
                    checkSdcardProperty(false,recordEvent);
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();
                    setRecordMode(RECORD_MODE_PICTURE_CHANGE,recordEvent);
                }

                @Override
                public void onCancel() {
                    refreshStorageRecordModeUI(recordEvent);
                    checkSdcardProperty(false,recordEvent);
                }
            });
            // The tag includes the current time so each prompt gets its own tag.
            DialogUtils.show(getSupportFragmentManager(), dialog, "promptDialog" + System.currentTimeMillis());
            handleClick = true;
        }

        return handleClick;
    }


    /**
     * Writes a mode to one channel through a CameraSettings built for it, passing the channel's
     * current properties, or null when it has none. The loading view shows until the response. On
     * success the stored record mode is set to targetMode, so the row redraws at once without a
     * reload.
     */
    private void setRecordMode(final int targetMode,final int recordEvent) {
        final CameraInfo target = getCameraByChannel(recordEvent);
        DeviceProperties properties = null;
        if (target.getIpcState() != null && target.getIpcState() instanceof DeviceProperties) {
            properties = (DeviceProperties) target.getIpcState();
        }
        loadingView.setVisibility(View.VISIBLE);
        toStorageDevice(target).setStorageRecordMode(targetMode, properties, new DeviceCallback() {
            @Override
            public boolean shouldReceiveResult() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse result) {
                // The response is checked against target's state, so a channel whose state is
                // missing or not a DeviceProperties returns here with the loading view still
                // showing.
                DeviceProperty property = target.getIpcState();
                if (property == null) {
                    Logger.debug(TAG, "refreshSdcardInfo property: null");
                    return;
                }
                if (!DeviceTypeChecker.isDeviceProperties(property)) {
                    DeviceLogger.warn(TAG, property, "from refreshScardInfo");
                    return;
                }
                DeviceProperties properties = (DeviceProperties) property;
                if (result.isSuccess() && result.getCode() == 200) {
                    if (property == null) {
                        return;
                    }
                    properties.getStorageRecordMode().setValue(targetMode);

                    refreshStorageRecordModeUI(recordEvent);
                    checkSdcardProperty(true,recordEvent);
                    // Time-first returns with the loading view still shown. scheduleRefresh
                    // reloads all channels 3000 ms later, and the DEFAULT or BINOCULAR load
                    // success in requestProperty then hides it.
                    if (targetMode == RECORD_MODE_TIME_FIRST) {
                        scheduleRefresh();
                        return;
                    }

                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                }
                // Reached on failure, and on success of any mode except time-first.
                loadingView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // A new instance is created for each format, and hideProgressDialog later finishes this
        // instance through the field.
        circleBarDialog = new CircleBarDialog();
        circleBarDialog.show(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
    }

    /**
     * Confirm starts formatSdcard before dismissing; cancel only dismisses.
     */
    private void showFormatConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setHintText(getString(R.string.hint_format_sdcard));
        confirmDialog.setTitleText(getString(R.string.format_sdcard));
        confirmDialog.setCancelText(getString(R.string.cancel));
        confirmDialog.setConfirmText(getString(R.string.confirm));

        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                formatSdcard();
                dialog.dismiss();
            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });

        confirmDialog.show(getSupportFragmentManager(), R.id.view_dialog, "confirmDialog");
    }

    /**
     * Loads one channel's properties, and on success the channel is re-rendered. Only DEFAULT and
     * BINOCULAR loads also check for a damaged card and hide the loading view, so a binocular
     * device checks once per round rather than three times. On failure, and only when
     * isStartedState() returns false, a MSG_REFRESH is queued 10 * 1000 ms later and the loading
     * view is hidden.
     */
    public void requestProperty(CameraInfo camera,int recordEvent) {
        Logger.debug(TAG, "requestProperty, recordEvent: " + recordEvent);
        if (camera == null) {
            Logger.warn(TAG, "requestProperty, camera is null");
            return;
        }
        DevicePropertyLoader.getInstance().loadProperties(camera, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                Logger.debug(TAG, "requestProperty, onSuccess, recordEvent: " + recordEvent);
                refreshRecordEvent(recordEvent);
                if (recordEvent == RECORD_EVENT_DEFAULT || recordEvent == RECORD_EVENT_BINOCULAR) {
                    remindFormatSdcard();
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                Logger.debug(TAG, "requestProperty, onFailed, recordEvent: " + recordEvent);
                if (!isStartedState()) {
                    messageHandler.removeMessages(MSG_REFRESH);
                    messageHandler.sendEmptyMessageDelayed(MSG_REFRESH, 10 * 1000);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Reads the status from the main camera, treating a missing state or status as 0, and shows
     * the damage dialog only for 84.
     */
    private void remindFormatSdcard() {

        DeviceProperty property = camera.getIpcState();
        int storageStatus = 0;
        if(property != null && DeviceTypeChecker.isDeviceProperties(property)&&((DeviceProperties) property).getStorageStatus()!=null) {
            storageStatus = ((DeviceProperties) property).getStorageStatus().getValue();
        }

        Logger.info(TAG, "remindFormatSdcard:" + storageStatus);

        if (storageStatus == 84) {
            showSdcardDamageDialog();
        }
    }
    /**
     * Made non-cancelable, so its single button is the way to close it.
     */
    public void showSdcardDamageDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setTitle(getString(R.string.sdcard_status_reminder))
                .setHint(getString(R.string.sdcard_damage))
                .setButtonText(getString(R.string.know_it), true);
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });

        DialogUtils.show(getSupportFragmentManager(), dialog, "sdcard_damage_dialog");
    }
}
