/*
 * Plays back recorded video from a two-channel camera on one screen, using two
 * BinocularPVRPresenter objects, each bound to one PVRPlayerView, with a portrait presenter or a
 * full-screen controller handling the surrounding layout. Date picks, seeks and the first load fan
 * out to both presenters. Where a CountDownLatch is passed, runAfterLatch waits for every
 * presenter on an io thread, then picks one start time on the main thread so both channels begin
 * together. A one-second timer moves the shared time ruler and re-seeks a channel that falls out
 * of step. DisplayStyle holds the shared layout state and focused channel, read by every "current
 * player" call.
 */
package com.zennetra.picamera.pvr.binocular;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.base.PipModeListener;
import com.zennetra.picamera.base.PlayerControlView;
import com.zennetra.picamera.base.PlayerCore;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.LandscapeCameraView;
import com.zennetra.picamera.camera.PortraitCameraPresenter;
import com.zennetra.picamera.camera.binocular.DisplayStyle;
import com.zennetra.picamera.camera.binocular.PagerAdapter;
import com.zennetra.picamera.camera.view.ControlPlayerView;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.nvr.NvrSubDeviceAdapter;
import com.zennetra.picamera.nvr.TouchDispatchHelper;
import com.zennetra.picamera.nvr.listener.PlayerControlListener;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.ErrorInfo;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PvrPlayerHelper;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.binocular.view.PVRPlayerView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.CloudVideoRecordManager;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.TimestampedCache;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 双目设备回看界面
 */
public class BinocularPVRActivity extends BaseActivity implements ControlPlayerView.OrientationListener, PlayerControlListener, PlayerCore {
    private static final String TAG = "BinocularPVRActivity";
    /**
     * When true, date changes, seeks and the first load create a CountDownLatch sized to the
     * presenter count and run a start-up callback once it opens. When false, the presenters get a
     * null latch and no callback runs, so this class picks no common start time.
     */
    public boolean asyncEnabled = true;
    private ViewGroup rootLayout = null;
    /**
     * Pager used by initViewPagerMode to show one player view per page. onPipToggle turns its left
     * and right slides off while the float window is up.
     */
    private NoScrollViewPager viewPager;
    /**
     * 设备列表
     */
    private ConstraintLayout subDeviceLayout;
    private ListView subDeviceListView;
    /**
     * Lists the device's child cameras. Rows map to pager pages directly when isDualChannel is
     * true and in reverse order otherwise.
     */
    private NvrSubDeviceAdapter subDeviceAdapter;
    private PagerAdapter pagerAdapter;
    /**
     * touch事件的
     */
    private TouchDispatchHelper touchDispatchHelper = new TouchDispatchHelper();
    /**
     * Index i is the view bound to subPresenters[i] by initPlayerPresenters. The views are looked
     * up in initUI and then moved between the root layout and pager pages as the layout changes.
     */
    private PVRPlayerView[] playerViews = new PVRPlayerView[2];
    /**
     * After initPlayerPresenters both slots hold a presenter, falling back to the parent camera,
     * so most loops here call them without null checks.
     */
    private BinocularPVRPresenter[] subPresenters = new BinocularPVRPresenter[2];
    private BinocularPVRPortraitPresenter portraitPresenter = null;
    private FullScreenController landscapePresenter = null;
    /**
     * Points at portraitPresenter or landscapePresenter and receives the activity's lifecycle
     * calls. It is null until onCreate picks one, which onSensorOrientationChange and
     * onConfigurationChanged check for.
     */
    private ActivityLifecycleListener currentPresenter = null;
    /**
     * Cleared by enterFullScreen so sensor turns and configuration changes do not swap the layout
     * back while landscape is forced; exitFullScreen sets it again.
     */
    private boolean autoOrientationEnabled = true;
    private BooleanSetting appConfig = null;
    /**
     * Guarded by this activity's monitor through the synchronized getter and setter.
     */
    private VipInfo selectedDeviceProperty = null;
    /**
     * Message the screen was opened from, taken from TimestampedCache in getData. When set, the
     * first load asks both channels for the item at its creation time instead of computing a start
     * time.
     */
    private MessageRecord messageInfo = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private DatePool messageQueue = new DatePool(5);
    /**
     * Shared layout state: style, float flag, focus index, pager index, and which view is main and
     * which is second. getCurrentPlayer, bindTimeRuler and syncPlaybackTime all read it. It starts
     * in LIST style.
     */
    private DisplayStyle viewState = new DisplayStyle(DisplayStyle.Style.LIST);
    /**
     * Day string in yyyyMMdd form. onCalendarDateSelected updates it only when the day really
     * changes, then asks both presenters for that day's messages.
     */
    private String currentDate = null;
    private DayMessageList pvrCache = new DayMessageList();
    private CloudVideoRecordManager utilsHelper;
    private CameraInfo device;
    /**
     * Per-device flag map from PreferenceHelper, keyed by device name. isDualChannel reads it and
     * treats a missing entry as false.
     */
    private Map<String, Boolean> dualChannelFlags;
    /**
     * One BinocularPVRController per presenter, in subPresenters order. initPresenterList hands
     * the whole list to every presenter.
     */
    private List<TouchSeekTimeHelper.SeekPresenter> pvrNodeList;
    /**
     * When true, device status pushes and the SD card check are skipped. It is also passed to each
     * BinocularPVRPresenter as it is built.
     */
    protected boolean cloudMode = false;
    /**
     * Requests a month's day list from both presenters only when at least one of them lacks it.
     * For example, year 2019 and month 6 are formatted as "201906", the form isDateSynced and
     * requestDayList take.
     */
    private CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            String monthText = String.format("%04d%02d", year, month);
            if (!isDateSynced(monthText)) {
                requestDayList(monthText);
            }
        }
    };
    /**
     * 设备状态变化
     */
    private ValueChangeListener<IntProperty> deviceStatusListener = new ValueChangeListener<IntProperty>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String productKey, @NonNull String deviceName,
                                   @NonNull ErrorInfo error, @Nullable IntProperty oldValue, @NonNull IntProperty newValue) {
            // Status pushes are dropped in cloud mode, so the portrait presenter shows no ready,
            // power-off or offline state for them.
            if (cloudMode) {
                Logger.d(TAG, "cloud video don't care camera state");
                return;
            }
            // Status 1 calls onDeviceReady, 2 calls onDevicePowerOff and 3 calls onDeviceOffline
            // on the portrait presenter; any other value is ignored.
            int status = newValue.getValue();
            switch (status) {
                case 1:
                    // Ready is reported on the first push (no old value) or on a change into 1. A
                    // repeated 1 after 1 is skipped, so the portrait presenter is not triggered
                    // again.
                    if (null == oldValue || 1 != oldValue.getValue()) {
                        portraitPresenter.onDeviceReady();
                    }
                    break;
                case 2:
                    portraitPresenter.onDevicePowerOff();
                    break;
                case 3:
                    portraitPresenter.onDeviceOffline();
                    break;
            }
        }
    };
    /**
     * Last orientation code from the sensor path: 1 for portrait and 2 for landscape, as
     * resolveOrientation returns. It stays -1 until onCreate seeds it from the current
     * configuration.
     */
    private int lastOrientation = -1;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // registerSensor only registers the accelerometer, so any other sensor type is logged
            // and dropped.
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                Log.w(TAG, "onSensorChanged sensor: " + event.sensor.getName() + " is not Sensor.TYPE_ACCELEROMETER");
                return;
            }
            float[] values = event.values;
            // The readings are negated so the vector points the way gravity pulls. An upright
            // phone at rest reads about +9.8 on y, giving ay near -9.8.
            float ax = -1 * values[0];
            float ay = -1 * values[1];
            float az = -1 * values[2];

            // Only handles tilts where the in-screen part is at least half the z part, that is
            // sqrt(ax²+ay²) ≥ |az|/2. A phone lying flat has ax and ay near 0 and is skipped, so
            // laying it on a table keeps the layout.
            if ((ax * ax + ay * ay) * 4.0f >= az * az) {
                // Angle of gravity in the screen plane. An upright phone gives atan2(9.8, 0) =
                // 90°; a phone lying on either long edge gives about 0° or 180°.
                double oreitationRad = Math.atan2(-ay, ax);
                double orientationDeg = Math.toDegrees(oreitationRad);

                int orientation = (int) Math.round(orientationDeg);
                orientation = resolveOrientation(orientation);
                if (-1 != orientation) {
                    onSensorOrientationChange(orientation);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * 解析部分角度：1 为竖屏，2 为横屏，-1 为无效
         */
        private int resolveOrientation(int orientation) {
            // Accepts only 10° windows around 90, 0 and 180 degrees, in either sign. For example,
            // 85 → 1, -95 → 1, 4 → 2, -175 → 2 and 45 → -1, so a diagonal hold leaves the layout
            // unchanged.
            if (Math.abs(orientation) > 80 && Math.abs(orientation) < 100) {
                orientation = 1;
            } else if (Math.abs(orientation) < 10) {
                orientation = 2;
            } else if (Math.abs(orientation) > 170) {
                orientation = 2;
            } else {
                orientation = -1;
            }
            return orientation;
        }
    };
    /**
     * 日历选择器监听器
     */
    private CalendarView.OnCalendarSelectListener calendarSelectListener = new CalendarView.OnCalendarSelectListener() {
        // The Date and formatter are reused across selections instead of being built per click.
        private Date date = new Date();
        private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

        @Override
        public void onCalendarOutOfRange(Calendar calendar) {
        }

        @Override
        public void onCalendarSelect(Calendar calendar, boolean isClick) {
            // Only user clicks switch the day. A selection made from code (isClick false) does not
            // start a date change.
            if (!isClick) {
                return;
            }
            date.setTime(calendar.getTimeInMillis());
            // 选中的日期，形式20180331
            portraitPresenter.onDateSelected(dayFormat.format(date), 1);
            onCalendarDateSelected(dayFormat.format(date), 1);
        }
    };
    /**
     * Ticks every 1000 ms. startPlayback runs it for Long.MAX_VALUE, so it acts as an endless
     * ticker until stopPlayback stops it. Each tick lines up the two channels before each
     * presenter refreshes its playback state.
     */
    protected CountdownTimer refreshTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        public void onFinish(CountdownTimer timer) {
            // NOT USED
        }

        @Override
        public void onTick(CountdownTimer timer, long millisUntilFinished) {
            // Ticks are skipped unless the activity is resumed, so a paused screen does no
            // syncing.
            if (!isResumedState()) {
                return;
            }
            syncPlaybackTime();
            for (BinocularPVRPresenter player : subPresenters) {
                player.updatePlaybackState();
            }
        }
    });

    /**
     * Opens the screen with no source message, so the first load goes through computeStartTime.
     */
    public static void launch(Context context, CameraInfo device) {
        launch(context, device, null);
    }

    /**
     * Only the IoT id travels in the intent; onCreate looks the camera up again from the session.
     * A message record is stored in TimestampedCache, only its key is sent, and getData reads it
     * back.
     */
    public static void launch(Context context, @NonNull CameraInfo device, MessageRecord messageRecord) {
        Intent intent = new Intent(context, BinocularPVRActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        if (null != messageRecord) {
            String cacheKey = TimestampedCache.getInstance().put(messageRecord);
            intent.putExtra("extra_message_info", cacheKey);
        }
        context.startActivity(intent);
    }

    /**
     * 手机翻转
     */
    private void onSensorOrientationChange(int orientation) {
        // Runs on each qualifying sensor reading. It returns early until a presenter exists, while
        // full screen has turned auto orientation off, or when the code matches the last one, so
        // each turn is requested once.
        if (null == currentPresenter) {
            return;
        }
        if (!autoOrientationEnabled) {
            return;
        }

        if (lastOrientation == orientation) {
            return;
        }
        // Recorded before the system rotation check. A turn made while rotation is locked counts
        // as seen, so it is not requested after unlocking until the phone turns the other way.
        lastOrientation = orientation;

        int settings = 0;

        try {
            // Follows the system auto-rotate switch: 0 means rotation is locked, and the screen
            // then keeps its layout. If the setting cannot be read, nothing changes.
            settings = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (0 == settings) {
            Logger.d(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: " + settings
                    + ". Not need to change layout");
            return;
        }

        int requestedOrientation;

        switch (orientation) {
            case 1:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case 2:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                return;
        }

        // The sensor variants let the system choose between the two portrait or the two landscape
        // directions. The presenter swap then happens in onConfigurationChanged.
        setRequestedOrientation(requestedOrientation);
    }

    public MessageRecord getMessageInfo() {
        return messageInfo;
    }

    /**
     * 获取当前焦点的播放器
     */
    public BinocularPVRPresenter getCurrentPlayer() {
        // The focus index is 0 or 1, set by page selection, the float window, onActionRequested
        // and initPlayerPresenters, so it indexes the two-slot array directly.
        return subPresenters[viewState.getFocusIndex()];
    }

    /**
     * Checks storage permission first and returns false without it. It then starts a recording on
     * each channel that is playing and whose TextureView is available, and returns true if at
     * least one startRecord returned true.
     */
    @Override
    public boolean isLoading() {
        // 检查存储权限
        if (PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Logger.e(TAG, "has not permission");
            return false;
        }

        boolean success = false;
        for (BinocularPVRPresenter presenter : subPresenters) {
            // 正在播放 以及holder是有用的
            if (presenter.isPlaying() && presenter.getPlayerView().getTextureView().isAvailable()) {
                success |= presenter.getPlayerView().startRecord();
            }
        }
        return success;
    }

    public DayMessageList getPvrCache() {
        return pvrCache;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    /**
     * 获取当前界面展示的日期
     */
    public String getCurrentDate() {
        return currentDate;
    }

    /**
     * 获取当前界面的时间戳
     */
    public long[] getCurrentPlayerTimes() {
        return getCurrentPlayer().getRecordDayRange();
    }

    public CalendarView.OnCalendarSelectListener getCalendarSelectListener() {
        return calendarSelectListener;
    }

    /**
     * 跳转的接口------playcontrol
     */
    public void seekAllPlayers(MessageRecord messageInfo, long messageTime) {
        // Sends the same message and time to both presenters, so both channels jump together.
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.onPlayTimeSelected(messageInfo, messageTime);
        }
    }

    // The float (picture-in-picture) window is on, as for the two-lens live view.
    @Override
    public boolean isP2pEnabled() {
        return viewState.isFloat();
    }

    /**
     * Tapping PIP on a view makes that view the large one and the other the small floating one; a
     * second tap turns the float off. The style is forced to SINGLE first, because setViewMode
     * clears the float flag for any other style.
     */
    @Override
    public void onPipToggle(ViewGroup root, View view) {
        /*
        将回看的界面修改成画中画的模式
         */
        setViewMode(DisplayStyle.Style.SINGLE);
        viewState.setFloat(!viewState.isFloat());
        Logger.d(TAG, "is float window:" + viewState.isFloat());
        boolean isFloatWindow = viewState.isFloat();
        // 单屏显示
        viewPager.setDisableRightSlide(isFloatWindow);
        viewPager.setDisableLeftSlide(isFloatWindow);
        viewPager.setSupportDragFloatView(isFloatWindow);
        if (view == playerViews[0]) {
            Logger.d(TAG, "changeToFloatWindow, position 0");
            viewState.setSecondView(playerViews[1]);
            viewState.setFirstView(playerViews[0]);
            viewState.setFocusIndex(0);
        } else {
            Logger.d(TAG, "changeToFloatWindow, position 1");
            viewState.setSecondView(playerViews[0]);
            viewState.setFirstView(playerViews[1]);
            viewState.setFocusIndex(1);
        }
        portraitPresenter.updateDownArrow();
        refreshSelectedChannel();
        // layoutFloatWindow moves both views into root and sizes them. With the float off, the
        // second view is hidden and the first keeps the main size.
        layoutFloatWindow(root, viewState.getFirstView(), viewState.getSecondView(), isFloatWindow);
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    public synchronized void setSelectedDeviceProperty(VipInfo property) {
        this.selectedDeviceProperty = property;
    }

    public PvrPlayerHelper getCurrentPvrManager() {
        return getCurrentPlayer().getPlayer();
    }

    /**
     * The presenter that plays the given player, or null for a player of neither channel.
     */
    public BinocularPVRPresenter getPresenterOf(PvrPlayerHelper player) {
        for (BinocularPVRPresenter presenter : subPresenters) {
            // Matches by reference, so only the exact PvrPlayerHelper instance a presenter holds
            // is found.
            if (presenter.getPlayer() == player) {
                return presenter;
            }
        }
        return null;
    }

    public PlayerControlView getPortraitPresenter() {
        return portraitPresenter;
    }

    /**
     * The source set here is the day each player plays. onCalendarDateSelected compares against it
     * to skip a repeated day, and startPlaybackIfConnected treats an empty source as a first load.
     * Playback on each channel is stopped after the switch.
     */
    public void setDateForAllPlayers(String date) {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.getPlayer().setSource(date);
            presenter.stopPlay();
        }
    }

    public BooleanSetting getAppConfig() {
        return appConfig;
    }

    /**
     * Only SINGLE keeps the float flag. LIST shows both channels with channel labels, no PIP
     * button and a hidden portrait message list; other styles show PIP buttons and the message
     * list.
     */
    public void setViewMode(DisplayStyle.Style mode) {
        viewState.setStyle(mode);
        if (mode != DisplayStyle.Style.SINGLE) {
            viewState.setFloat(false);
        }
        boolean isListMode = mode == DisplayStyle.Style.LIST;
        setPipAndChannelVisible(!isListMode, isListMode);
        if (portraitPresenter != null) {
            portraitPresenter.setMessageListVisibility(mode == DisplayStyle.Style.LIST ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onControlShow() {
    }

    public final PVRPlayerView[] getPlayerViews() {
        return playerViews;
    }

    public void setCurrentDate(String date) {
        this.currentDate = date;
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    /**
     * In LIST style the ruler is given both channels' item lists. Otherwise it gets only the
     * focused channel's items. A null ruler is ignored.
     */
    public void bindTimeRuler(PVRTimeRulerView timeRulerView) {
        if (timeRulerView == null) {
            return;
        }
        if (viewState.getStyle() != DisplayStyle.Style.LIST) {
            timeRulerView.setSupportDualDevice(false);
            timeRulerView.setVideoItemList(getCurrentPlayer().getPlayer().getTimeItemStore().getAllItems());
        } else {
            timeRulerView.setSupportDualDevice(true);
            timeRulerView.setDualItemLists(subPresenters[0].getPlayer().getTimeItemStore().getAllItems(),
                    subPresenters[1].getPlayer().getTimeItemStore().getAllItems());
        }
    }

    public List<TouchSeekTimeHelper.SeekPresenter> getPvrNodeList() {
        return pvrNodeList;
    }

    /**
     * Not cancelable, so the only way out is the single button, which just dismisses the dialog.
     */
    public void showSdcardDamageDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog().setTitle(getString(R.string.sdcard_status_reminder)).
                setHint(getString(R.string.sdcard_damage)).setButtonText(getString(R.string.know_it), true);
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        DialogUtils.show(getSupportFragmentManager(), dialog, "sdcard_damage_dialog");
    }

    @Override
    public void onControlHide() {
    }

    public View getSubDeviceLayout() {
        return subDeviceLayout;
    }

    /**
     * The right button opens the storage settings for this camera and finishes this screen; the
     * left button only dismisses.
     */
    public void showNotFormatDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.sdcard_no_format))
                .setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.goto_format), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog d) {
                        d.dismiss();
                        SettingStorageActivity.start(BinocularPVRActivity.this, device);
                        finish();
                    }
                });
        DialogUtils.show(getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    @Override
    public void onPlayerClick() {
    }

    /**
     * Prefers the portrait presenter's ruler and falls back to channel 0's ruler when the portrait
     * layout has none.
     */
    public PVRTimeRulerView getTimeRulerView() {
        /*
        这是录像的进度条
         */
        PVRTimeRulerView timeRulerView = portraitPresenter.getTimeRulerView();
        if (null == timeRulerView) {
            Logger.e(TAG, "present time ruler view is null");
            timeRulerView = subPresenters[0].getTimeRulerView();
        }
        return timeRulerView;
    }

    @Override
    public void onPlayerDoubleClick() {
    }

    @Override
    public boolean isPlayerResumedAlias() {
        return viewState.isFloat();
    }

    public NoScrollViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Takes a month string in yyyyMM form. Returns true only when every presenter already has that
     * month, so one missing channel is enough to request the month again for both.
     */
    public boolean isDateSynced(String month) {
        /*
        判断所有播放器是否都已有该月的数据
         */
        boolean result = true;
        for (BinocularPVRPresenter presenter : subPresenters) {
            result &= presenter.hasDateTimeItems(month);
        }
        return result;
    }

    /**
     * Shows the pager on top, builds a new adapter and returns to the saved page without
     * animation. The page-switch callback moves the matching player view into each page container
     * as pages are set up.
     */
    public void initViewPagerMode() {
        viewPager.setVisibility(View.VISIBLE);
        viewPager.bringToFront();
        pagerAdapter = new PagerAdapter(this);
        pagerAdapter.setPageChangeListener(new PagerAdapter.PageSwitchListener() {
            @Override
            public void onPageSwitched(ViewGroup container, int position, int isPlaySourceChange, int sciencePilot) {
                Logger.i(TAG, "updatePlayerResource" + ",isPlaySourceChange:" + isPlaySourceChange);
                // isPlaySourceChange is used as the index of the view for this page. The view is
                // taken out of any previous parent first, since a View can have only one parent.
                if (playerViews[isPlaySourceChange].getParent() != container) {
                    if (playerViews[isPlaySourceChange].getParent() != null) {
                        ((ViewGroup) playerViews[isPlaySourceChange].getParent()).removeView(
                                playerViews[isPlaySourceChange]);
                    }
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,
                            ViewPager.LayoutParams.MATCH_PARENT);
                    container.addView(playerViews[isPlaySourceChange], params);
                } else {
                    // The view is already in this page but may still carry float-window sizes and
                    // margins from layoutFloatWindow; they are reset here so it fills the page.
                    Logger.d(TAG, "play view had add:" + isPlaySourceChange);
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) playerViews[isPlaySourceChange].getLayoutParams();
                    Logger.d(TAG, "params:" + params.width + "," + params.height);
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    params.height = ViewPager.LayoutParams.MATCH_PARENT;
                    params.leftMargin = 0;
                    params.topMargin = 0;
                    Logger.d(TAG, "params1:" + params.width + "," + params.height);
                    playerViews[isPlaySourceChange].setLayoutParams(params);
                }
                playerViews[isPlaySourceChange].setVisibility(View.VISIBLE);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page decides which channel has focus, so zoom and the portrait
                // controls follow the swipe.
                viewState.setViewPagerIndex(position);
                Logger.d(TAG, "onPageSelected:" + position);
                viewState.setFocusIndex(position);
                refreshSelectedChannel();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        Logger.i(TAG, "setCurrentItem:" + viewState.getViewPagerIndex());
        // Jumping without animation to the saved index keeps the page that was shown before the
        // layout change.
        viewPager.setCurrentItem(viewState.getViewPagerIndex(), false);
        viewPager.setDisableLeftSlide(false);
        viewPager.setDisableRightSlide(false);
        // Focus is also set here because onPageSelected does not fire when setCurrentItem lands on
        // the page that is already current.
        viewState.setFocusIndex(viewState.getViewPagerIndex());
        refreshSelectedChannel();
    }

    /**
     * Runs on each timer tick. In LIST style the reference time is the earlier of the two
     * positions above 0; in other styles it is the focused channel's position. The ruler moves to
     * that time, and a channel that runs ahead by more than the window, or has finished, is
     * re-seeked to it.
     */
    public void syncPlaybackTime() {
        long playTime;
        long firstTime;
        long secondTime;
        int playerIndex = -1;
        if (DisplayStyle.Style.LIST == viewState.getStyle()) {
            firstTime = subPresenters[0].getPlayer().getCurrentPosition();
            secondTime = subPresenters[1].getPlayer().getCurrentPosition();
            // For example, positions 100000 and 130000 give 100000, while 0 and 50000 give 50000,
            // since a position of 0 is not counted.
            if (firstTime > 0L && secondTime > 0L) {
                playTime = Math.min(firstTime, secondTime);
            } else if (firstTime > 0L) {
                playTime = firstTime;
            } else {
                playTime = secondTime;
            }
        } else {
            Logger.d(TAG, "focus index:" + viewState.getFocusIndex());

            playTime = subPresenters[viewState.getFocusIndex()].getPlayer().getCurrentPosition();
            // With -1 for both, the distance checks below can never pick a channel in single
            // style; only isPlaybackFinished can.
            secondTime = -1L;
            firstTime = -1L;
        }
        Logger.d(TAG, "current:" + playTime);
        if (playTime > 0) {
            // The speed is channel 0's when the reference time came from it, otherwise channel
            // 1's. In single style firstTime is -1, so channel 1's speed is read.
            float speed = (playTime == firstTime) ?
                    subPresenters[0].getPlayer().getSpeed() :
                    subPresenters[1].getPlayer().getSpeed();
            // While the user drags the ruler, neither the ruler nor the players are moved, so the
            // drag is not overridden.
            if (!getTimeRulerView().isTouchSeekMode()) {
                getTimeRulerView().setCurrentTimeMillSec(playTime);
                // The allowed lead is 15000 ms, or 3750 × 60 × 1000 = 225,000,000 ms above 1x
                // speed. For example, positions 100000 and 130000 at 1x: channel 1 leads by 30000
                // > 15000, so syncPlayerToTime(1, 100000) runs. Channel 0 is checked first, so at
                // most one channel is re-seeked per tick.
                long range = 15000;
                if (speed > 1) {
                    range = 3750 * 60 * 1000;
                }
                // 与当前时间相差过大或已播放结束的播放器需要重新同步
                if (firstTime - playTime > range || subPresenters[0].getPlayer().isPlaybackFinished()) {
                    playerIndex = 0;
                } else if (secondTime - playTime > range || subPresenters[1].getPlayer().isPlaybackFinished()) {
                    playerIndex = 1;
                } else {
                    playerIndex = -1;
                }

                if (playerIndex >= 0 && playerIndex < subPresenters.length) {
                    Logger.d(TAG, "sync play time:" + playerIndex);
                    syncPlayerToTime(playerIndex, playTime);
                }
            } else {
                Logger.d(TAG, "notifyPlayingPosition timeRulerView is touch seekMode: " + true
                        + ". currentTimeSec: " + playTime);
            }
        }
    }

    /**
     * Back works in this order: it closes the sub-device list if shown; then it leaves full
     * screen; then, in portrait, a non-LIST layout returns to LIST, with the portrait layout
     * rebuilt and message lists refreshed. Otherwise the screen finishes.
     */
    public void handleBackPressed() {
        if (subDeviceLayout.getVisibility() == View.VISIBLE) {
            subDeviceLayout.setVisibility(View.GONE);
        } else {
            if (currentPresenter instanceof FullScreenController) {
                exitFullScreen();
            } else {
                if (currentPresenter instanceof BinocularPVRPortraitPresenter) {
                    if (viewState.getStyle() != DisplayStyle.Style.LIST) {
                        setViewMode(DisplayStyle.Style.LIST);
                        ((BinocularPVRPortraitPresenter) currentPresenter).relayout();
                        resetPresenters();
                        return;
                    }
                }
                finish();
            }
        }
    }

    /**
     * 将时间轴绑定到各播放器
     */
    public void bindPlayersToRuler(PVRTimeRulerView timeRulerView) {
        // Points each channel's player helper at the same ruler; presenters without a helper are
        // skipped.
        for (BinocularPVRPresenter presenter : subPresenters) {
            if (null == presenter.getPlayer()) {
                continue;
            }
            presenter.getPlayer().setTimeRulerView(timeRulerView);
        }
    }

    @Override
    public void onPlayStart() {
    }

    /**
     * Takes a snapshot from each channel that is playing and has an available TextureView; other
     * channels are skipped.
     */
    @Override
    public void prepare() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            if (presenter.isPlaying() && presenter.getPlayerView().getTextureView().isAvailable()) {
                presenter.getPlayerView().takeSnapshot();
            }
        }
    }

    public void refreshAllPlayers() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.updateTimeRulerPositions();
        }
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onBackClick() {
        portraitPresenter.onBackPressed();
    }

    public boolean isCloudMode() {
        return cloudMode;
    }

    public boolean isDualChannel() {
        // The Boolean is unboxed only after the null check, so a device missing from the map
        // counts as not dual-channel.
        return dualChannelFlags.get(device.getDeviceName()) != null ? dualChannelFlags.get(device.getDeviceName()) : false;
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onPlayError(int first) {
    }

    /**
     * True if either channel's helper reports a stream recording.
     */
    public boolean anyPlayerRecording() {
        boolean recording = false;
        for (BinocularPVRPresenter presenter : subPresenters) {
            recording |= presenter.getPlayer().isStreamRecording();
        }
        return recording;
    }

    @Override
    public void onPlayProgress(long start) {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordStop() {

    }

    public void refreshPortraitPresenter() {
        portraitPresenter.relayout();
    }

    public void setPresenterDate(String date, int time) {
        portraitPresenter.showMessageWithCode(date, time);
    }

    public void setPresenterMode(DayMessageList.DayMessageInfo mode, int cloudMode) {
        portraitPresenter.playItem(mode, cloudMode);
    }

    /**
     * Reads back the message record that launch stored under the key in the intent.
     */
    @Override
    protected void getData() {
        String messageKey = getIntent().getStringExtra("extra_message_info");
        messageInfo = (MessageRecord) TimestampedCache.getInstance().pop(messageKey);
    }

    /**
     * Makes the tapped view the main one, focuses its channel and stores its page index for the
     * pager. It then requests the given orientation; the presenter swap follows in
     * onConfigurationChanged.
     */
    @Override
    public void onActionRequested(View view, int orientation) {
        if (view == playerViews[0]) {
            Logger.d(TAG, "onOrientationChange, position 0");
            viewState.setViewPagerIndex(0);
            viewState.setFirstView(playerViews[0]);
            viewState.setSecondView(playerViews[1]);
            viewState.setFocusIndex(0);
        } else {
            Logger.d(TAG, "onOrientationChange, position 1");
            viewState.setViewPagerIndex(1);
            viewState.setFirstView(playerViews[1]);
            viewState.setSecondView(playerViews[0]);
            viewState.setFocusIndex(1);
        }
        refreshSelectedChannel();
        setRequestedOrientation(orientation);
    }

    public void setPresenterText(String text) {
        portraitPresenter.showWarning(text);
    }

    public void setPresenterTitle(String text) {
        portraitPresenter.showTitle(text);
    }

    /**
     * 刷新当前选中的通道
     */
    private void refreshSelectedChannel() {
        // Called after every focus change. It tells the portrait presenter, then points pinch-zoom
        // touches at the focused channel's TextureView.
        Logger.d(TAG, "onChannelSelected:" + viewState);
        portraitPresenter.onChannelChange();
        touchDispatchHelper.setZoomableTextureView(getCurrentPlayer().getPlayerView().getTextureView());
    }

    /**
     * currentPresenter.onInit runs before any view is looked up. The view state then starts with
     * view_player_1 as the main view and view_player_2 as the second.
     */
    @Override
    @SuppressLint("WrongViewCast")
    protected void initUI() {
        /*
        初始化播放器
         */
        currentPresenter.onInit();
        rootLayout = (ViewGroup) findViewById(R.id.layout_activity_root);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager1);
        // 自定义的viewPager触摸事件
        viewPager.setTouchDispatchHelper(touchDispatchHelper);
        playerViews[0] = (PVRPlayerView) findViewById(R.id.view_player_1);
        playerViews[1] = (PVRPlayerView) findViewById(R.id.view_player_2);
        subDeviceListView = (ListView) findViewById(R.id.listview_sub_device);

        portraitPresenter.initViews();
        landscapePresenter.onInit();

        viewState.setFirstView(playerViews[0]);
        viewState.setSecondView(playerViews[1]);
        initSubDeviceList();
    }

    /**
     * True when at least one channel is playing, whereas isStopped needs both channels idle.
     */
    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        for (BinocularPVRPresenter presenter : subPresenters) {
            isPlaying |= presenter.isPlaying();
        }
        return isPlaying;
    }

    /**
     * Goes through startPlayback, which also restarts the sync timer.
     */
    @Override
    public void resume() {
        startPlayback();
    }

    /**
     * 选择日期的时候----------Listener
     */
    public void onCalendarDateSelected(String dateText, int todo) {
        /*
        切换日期的时候关闭录像
         */
        long progress = getCurrentPvrManager().parseDayMillis(dateText);
        // progress is the day's millisecond value from parseDayMillis, where playback for the new
        // day is aimed. The month text keys the month-data check below.
        String monthText = DateUtils2.getMonthText(dateText);
        Logger.i(TAG, "dateText: " + dateText + ", monthText: " + monthText + ", from: " + todo);
        portraitPresenter.onDateSelected(dateText, todo);
        // Picking the day that is already the current player's source only updates the portrait
        // presenter; the players keep going.
        if (TextUtils.equals(dateText, getCurrentPvrManager().getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }
        stopRecord();
        //使所有该播放器设置当前播放的日期:20190612
        setDateForAllPlayers(dateText);
        // After stopRecord and the source change, the ruler is rebound to the new item lists.
        // Message lists reload only when the day differs from currentDate.
        bindTimeRuler(getTimeRulerView());
        if (!TextUtils.equals(getCurrentDate(), dateText)) {
            setCurrentDate(dateText);
            notifyDateChanged(dateText);
        }
        // 判断该月是否已经请求过
        if ("03".equals(device.getProductInfo().getTypeCode()) && !isDateSynced(monthText)) {
            // Only for product type code "03" with a month not yet loaded: the ruler is set to the
            // day's time and the month's day list is requested.
            getTimeRulerView().setCurrentTimeMillSec(progress);
            bindPlayersToRuler(getTimeRulerView());
            requestDayList(monthText);
        }
        // 按选中日期的时间戳请求并播放
        requestTimeItemsOnDateChange(dateText, progress);
    }

    /**
     * Calls clearTimeItemRequest on both presenters.
     */
    public void stopAllRecording() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.clearTimeItemRequest();
        }
    }

    /**
     * Applies the same PIP-button and channel-label visibility to both views.
     */
    public void setPipAndChannelVisible(boolean isVisible, boolean isChannelVisible) {
        for (PVRPlayerView view : playerViews) {
            view.setPipEnable(isVisible);
            view.setChannelVisible(isChannelVisible);
        }
    }

    /**
     * Moves both views into container, removing each from its old parent first. A view that is
     * already inside stays in place, and a null container is ignored.
     */
    public void attachPlayerViews(ViewGroup container) {
        /*
        将播放器加入指定的父布局
         */
        Logger.d(TAG, "playerViews[0].getParent():" + playerViews[0].getParent());
        if (container == null) {
            Logger.d(TAG, "changeView parent is null");
            return;
        }
        if (playerViews[0].getParent() != null) {
            if (playerViews[0].getParent() != container) {
                ((ViewGroup) playerViews[0].getParent()).removeView(playerViews[0]);
                container.addView(playerViews[0]);
            }
        } else {
            container.addView(playerViews[0]);
        }

        Logger.d(TAG, "playerViews[1].getParent():" + playerViews[1].getParent());
        // If view 2 is already here, the method ends, as this is its last step.
        if (playerViews[1].getParent() != null) {
            if (playerViews[1].getParent() == container) {
                return;
            }
            ((ViewGroup) playerViews[1].getParent()).removeView(playerViews[1]);
        }
        container.addView(playerViews[1]);

    }

    public void resetPresenters() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.refreshMessageList();
        }
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    /**
     * Non-dual devices list children in reverse, so with 2 rows, pager position 0 selects row 2 -
     * 0 - 1 = 1.
     */
    public void refreshSubDeviceSelection() {
        int pos = getCurrentPlayer().getPosition();
        Logger.d(TAG, "");

        if (subDeviceAdapter != null) {
            if (isDualChannel()) {
                subDeviceAdapter.setSelectedPosition(pos);
            } else {
                subDeviceAdapter.setSelectedPosition(subDeviceAdapter.getCount() - pos - 1);
            }
        }
    }

    /**
     * 旋转屏幕事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Presenters are swapped here only when auto orientation is on; enterFullScreen swaps to
        // the landscape controller itself. Play controls are hidden first so they are not left
        // over the new layout.
        super.onConfigurationChanged(newConfig);

        Logger.i(TAG, "newConfig.orientation: " + newConfig.orientation
                + ", isAutoOrientationEnable: " + autoOrientationEnabled);

        if (null == currentPresenter) {
            Logger.d(TAG, "onConfigurationChanged curPresenter is null");
            return;
        }

        if (autoOrientationEnabled) {
            for (PVRPlayerView view : playerViews) {
                view.hidePlayControlView();
            }
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    switchToPortraitPresenter();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    switchToLandscapePresenter();
                    break;
                default:
                    break;
            }
        } else {
            Logger.d(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs first so messageInfo is set before onStart can begin playback.
        getData();
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getSessionHolder().getCameraById(iotId);
        // A camera missing from the session sends the user home and finishes the screen before any
        // presenter is built.
        if (null == device) {
            Logger.e(TAG, "camera is null, goto HomeActivity");
            HomeActivity.startWithBannerClearTask(this, true, null);
            finish();
            return;
        }
        // Loaded before initPlayerPresenters, which reads isDualChannel to order the child
        // cameras.
        dualChannelFlags = PreferenceHelper.getBinocularOrder(this);
        appConfig = App.getInstance().getStartupConfig();
        portraitPresenter = new BinocularPVRPortraitPresenter(this, device);
        landscapePresenter = new FullScreenController(this);
        // The capacity and property checks start now and report back on the main thread.
        requestDeviceCapacity(device);
        ensureDevicePropertyValue(device);
        // 当前为竖屏还是横屏
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            currentPresenter = portraitPresenter;
            // lastOrientation is seeded to the current layout so the first matching sensor reading
            // does not request a change.
            lastOrientation = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            currentPresenter = landscapePresenter;
            lastOrientation = 2;
        }
        setContentView(R.layout.activity_binocular_pvr_content);
        // Presenters are built after setContentView and before onStart starts playback through
        // them. bindPlayerListeners then wires each view to the portrait presenter and this
        // activity.
        initPlayerPresenters(device);
        currentPresenter.onCreate(savedInstanceState);
        utilsHelper = new CloudVideoRecordManager();
        bindPlayerListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases each presenter and the helpers. The null checks cover a screen finished early
        // in onCreate because its camera was missing.
        super.onDestroy();
        if (currentPresenter != null) {
            currentPresenter.onDestroy();
        }
        for (BinocularPVRPresenter presenter : subPresenters) {
            if (presenter != null) {
                presenter.release();
            }
        }
        if (null != pvrCache) {
            pvrCache.release();
        }
        if (null != utilsHelper) {
            utilsHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleBackPressed and the key is consumed, so the default back
        // handling does not run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNetworkStateChange(int networkType, boolean available) {
        super.onNetworkStateChange(networkType, available);
        // Ignored while not started. Losing the network shows an error; regaining it calls
        // resumePlayback and retryCurrentMessageList on each presenter, then repeats the capacity
        // and property checks.
        if (!isStartedState()) {
            return;
        }
        if (!available) {
            portraitPresenter.showNetworkError();
        } else {
            pauseAllPlayers();
            releaseAllPlayers();
            requestDeviceCapacity(device);
            ensureDevicePropertyValue(device);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause()");
        // 取消注册sensorEventListener
        unregisterSensor();
        // The accelerometer is unregistered just before this, so no rotation requests arrive while
        // the screen is not in front.
        currentPresenter.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume()");
        // 注册sensorEventListener
        registerSensor();
        currentPresenter.onResume();
        // Each presenter's initial list is requested again on every resume.
        resetAllPlayers();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Saved under the same key that launch uses.
        outState.putString("extra_iot_id", device.getIotId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on while started and onStop clears the flag. Status pushes are listened
        // to only between onStart and onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.i(TAG, "onStart");
        startPlayback();
        DevicePushManager.getInstance().register(device.getIotId(), "DeviceStatus", deviceStatusListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //取消屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.i(TAG, "onStop");
        // stopPlayback stops the timer and the players, then clears pending Rx work.
        stopPlayback();
        DevicePushManager.getInstance().unregister(device.getIotId(), "DeviceStatus", deviceStatusListener);
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    @Override
    public void pause() {
        /*
        播放器关闭播放
         */
        for (BinocularPVRPresenter presenter : subPresenters) {
            // Stops playback on both channels.
            presenter.stopPlayback();
        }
    }

    /**
     * Stops any recording on both channels.
     */
    @Override
    public void release() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            // 正在录制
            presenter.stopRecordingPlayer();
        }
    }

    /**
     * Puts both views in root, with view1 as the main player and view2 as a small window a third
     * of its size. For example, on a 1080 px wide portrait screen, view1 is 1080 × 607 (1080 × 9 /
     * 16) and view2 is 360 × 202.
     */
    public void layoutFloatWindow(ViewGroup root, final View view1, final View view2, boolean isFloatWindow) {
        attachPlayerViews(root);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = width * 9 / 16;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view1.getLayoutParams();
        params.topMargin = 0;
        // In landscape the main view fills its parent instead of the 16:9 box.
        if (isLandscape()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = width;
            params.height = height;
        }
        params.rightMargin = 0;
        params.leftMargin = 0;
        view1.setLayoutParams(params);

        // The main view leaves float mode and loses any click handler it had as the small window.
        if (view1 instanceof PipModeListener) {
            ((PipModeListener) view1).setFloatMode(false);
        }
        view1.setOnClickListener(null);

        viewPager.setVisibility(View.VISIBLE);


        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) view2.getLayoutParams();
        // The small window sits lazydimen_46 below the main view's top edge.
        params1.topMargin = params.topMargin + getResources().getDimensionPixelSize(R.dimen.lazydimen_46);
        params1.width = width / 3;
        params1.height = height / 3;
        // In landscape it starts lazydimen_146 left of the screen centre; in portrait it is
        // right-aligned with a lazydimen_46 gap.
        if (isLandscape()) {
            params1.leftMargin = metrics.widthPixels / 2 - getResources().getDimensionPixelSize(R.dimen.lazydimen_146);
        } else {
            params1.leftMargin = metrics.widthPixels - params1.width - getResources().getDimensionPixelSize(R.dimen.lazydimen_46);
        }
        view2.setLayoutParams(params1);
        // Brought to front so it draws over the main view.
        view2.bringToFront();
        if (view2 instanceof PipModeListener) {
            ((PipModeListener) view2).setFloatMode(isFloatWindow);
        }
        view2.setVisibility(isFloatWindow ? View.VISIBLE : View.GONE);
        // Only while floating does a tap on the small window swap the two views. Both control
        // overlays are hidden, the layout is redone with the roles reversed, and focus moves to
        // the tapped channel.
        view2.setOnClickListener(isFloatWindow ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v == view2) {
                    if (view1 instanceof PVRPlayerView) {
                        ((PVRPlayerView) view1).hidePlayControlView();
                    }
                    if (view2 instanceof PVRPlayerView) {
                        ((PVRPlayerView) view2).hidePlayControlView();
                    }
                    layoutFloatWindow(root, view2, view1, true);
                    if (view2 == playerViews[0]) {
                        viewState.setFocusIndex(0);
                    } else {
                        viewState.setFocusIndex(1);
                    }
                    refreshSelectedChannel();
                }
            }
        } : null);
    }

    /**
     * Both views are detached first so the page callback can add each one to its page container.
     */
    public void changeToViewPager() {
        Logger.d(TAG, "changeToViewPager");
        if (playerViews[0].getParent() != null) {
            ((ViewGroup) playerViews[0].getParent()).removeView(playerViews[0]);
        }
        if (playerViews[1].getParent() != null) {
            ((ViewGroup) playerViews[1].getParent()).removeView(playerViews[1]);
        }
        initViewPagerMode();
    }

    @Override
    public boolean isStopped() {
        // True only if no channel is streaming.
        boolean isStopped = true;
        for (BinocularPVRPresenter presenter : subPresenters) {
            isStopped &= !presenter.isPlayerStreaming();
        }
        return isStopped;
    }

    /**
     * Auto orientation is turned off first so the sensor and onConfigurationChanged do not undo
     * the landscape request; the controller is then swapped directly.
     */
    public void enterFullScreen() {
        Logger.i(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscapePresenter();
    }

    /**
     * Both channels get the same speed.
     */
    @Override
    public void setSpeed(float speed) {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.getPlayer().setSpeed(speed);
        }
    }

    /**
     * Returns true if at least one channel started at startTime.
     */
    @Override
    public boolean start(long startTime) {
        boolean success = false;
        for (BinocularPVRPresenter presenter : subPresenters) {
            success |= presenter.startPlayAt(startTime);
        }
        return success;
    }

    @Override
    public void stop() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.stopPlay();
        }
    }

    /**
     * Only channels whose helper reports a stream recording are told to stop.
     */
    @Override
    public void stopRecord() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            if (presenter.getPlayer().isStreamRecording()) {
                presenter.getPlayerView().stopRecord();
            }
        }
    }

    /**
     * With auto orientation back on, the portrait presenter is restored by onConfigurationChanged
     * once the portrait request takes effect.
     */
    public void exitFullScreen() {
        Logger.i(TAG, "exitFullScreen");
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Hands the same value to requestPlayOnDate on both presenters.
     */
    public void setPlayerResource(String url) {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.requestPlayOnDate(url);
        }
    }

    public CloudVideoRecordManager getWorkHelper() {
        return utilsHelper;
    }

    /**
     * Both presenters reload their message lists for the new day.
     */
    public void notifyDateChanged(final String dateText) {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.requestMessageListForDate(dateText);
        }
    }

    public synchronized VipInfo getSelectedDeviceProperty() {
        return selectedDeviceProperty;
    }

    public void setPlayerDate(String date, int cloudMode) {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.requestMessageListWithToken(date, cloudMode);
        }
    }

    public DatePool getMessageQueue() {
        return messageQueue;
    }

    /**
     * Both presenters request the month's day list.
     */
    public void requestDayList(String dateText) {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.requestMonthDate(dateText);
        }
    }

    /**
     * Cached message list of the focused channel.
     */
    public DayMessageList.DayMessageInfo getCurrentPlayerMode() {
        return subPresenters[viewState.getFocusIndex()].getCurrentMessageListCache();
    }

    /**
     * Asks both presenters for the day's items with one latch. Once both count it down, the
     * callback starts both channels at a common time. Returns true if either seekToRecordTime call
     * returned true.
     */
    public boolean requestTimeItemsOnDateChange(String date, long progress) {
        CountDownLatch holder = asyncEnabled ? new CountDownLatch(subPresenters.length) : null;
        final Runnable callback = asyncEnabled ? () -> {
            long startTime = -1;
            long selectedProgress = progress;
            for (BinocularPVRPresenter presenter : subPresenters) {
                // Each channel looks up its first item at or after progress. A channel with none
                // shows its empty state and has no say in the start time.
                TimeItem timeItem = TimeItem.findAtOrAfter(
                        presenter.getTimeItemList(date), selectedProgress);
                if (timeItem == null) {
                    presenter.showEmptyState();
                } else {
                    Logger.d(TAG, "requestPVRTimeItemListOnCalendarChange，startTime:" + startTime
                            + ", timeItem.getStartTime():" + timeItem.getStartTime());
                    if (startTime == -1) {
                        startTime = timeItem.getStartTime();
                    } else {
                        startTime = Math.min(startTime, timeItem.getStartTime());
                    }
                }
            }
            if (startTime != -1) {
                // The start is the earliest found item start, raised to progress. For example,
                // with progress 08:00, items at 08:15 and 09:00 give 08:15, while items at 07:50
                // and 09:00 give max(07:50, 08:00) = 08:00.
                startTime = Math.max(startTime, selectedProgress);
                getTimeRulerView().setCurrentTimeMillSec(startTime);
                bindPlayersToRuler(getTimeRulerView());
                boolean result;
                for (int i = 0, count = subPresenters.length; i < count; i++) {
                    result = subPresenters[i].startPlayAt(startTime);
                    Logger.d(TAG, "start play result:" + result);
                }
            }
        } : null;
        // The waiter is set up before the requests. The latch keeps its count, so a request that
        // finishes first is still seen.
        runAfterLatch(holder, callback, "requestPVRTimeItemListOnCalendarChange");
        boolean success = false;
        for (BinocularPVRPresenter presenter : subPresenters) {
            success |= presenter.seekToRecordTime(date, progress, holder);
        }
        return success;
    }

    public DisplayStyle getViewState() {
        return viewState;
    }

    public void requestTimeItemsOnSeek(long progress) {
        // After both presenters count the latch down, each handles its full item list at progress
        // with an empty date string.
        CountDownLatch holder = asyncEnabled ? new CountDownLatch(subPresenters.length) : null;
        final Runnable callback = asyncEnabled ? () -> {
            for (BinocularPVRPresenter presenter : subPresenters) {
                presenter.handleTimeItemsAtTime(
                        "", presenter.getTimeItemListAll(),
                        progress);
            }
        } : null;
        runAfterLatch(holder, callback, "requestPVRTimeItemListOnSeekToTime");
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.requestTimeItemOnSeek(progress, holder);
        }
    }

    /**
     * 播放器恢复列表
     */
    private void resetAllPlayers() {
        // Runs from onResume.
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.requestInitialList();
        }
    }

    /**
     * Chooses where one channel should start. It uses the selected time if an item covers it, else
     * the start of the first item at or after it. With no such item, it uses the first item's
     * start raised to startTime; with an empty list, startTime comes back unchanged.
     */
    private long findBestStartTime(List<TimeItem> timeItems, long selectedProgress, long startTime) {
        TimeItem timeItem = TimeItem.findAtOrAfter(timeItems, selectedProgress);
        if (timeItem != null) {
            startTime = timeItem.contains(selectedProgress) ? selectedProgress : timeItem.getStartTime();
        } else {
            if (!timeItems.isEmpty()) {
                timeItem = timeItems.get(0);
            }
            if (timeItem != null) {
                startTime = Math.max(timeItem.getStartTime(), startTime);
            }
        }
        return startTime;
    }

    /**
     * On a first load (empty source) with a message, both presenters ask for the item at the
     * message time. Without a message, both load today's items and, once the latch opens,
     * computeStartTime picks one start for both. With a source already set, playback resumes or
     * the list is requested again.
     */
    private void startPlaybackIfConnected() {
        if (!netConnectivityHelper.isConnected()) {
            portraitPresenter.showNetworkError();
        } else {
            if (TextUtils.isEmpty(getCurrentPvrManager().getSource())) {
                if (null != messageInfo) {
                    for (BinocularPVRPresenter playerPresenter : subPresenters) {
                        playerPresenter.requestTimeItemAtTime(messageInfo, messageInfo.getGmtCreate());
                        playerPresenter.requestMonthlyData();
                    }
                } else {
                    CountDownLatch holder = asyncEnabled ? new CountDownLatch(subPresenters.length) : null;
                    final Runnable callback = asyncEnabled ? () -> {
                        long startTime = computeStartTime();
                        getTimeRulerView().setCurrentTimeMillSec(startTime);
                        bindPlayersToRuler(getTimeRulerView());
                        start(startTime);
                    } : null;
                    runAfterLatch(holder, callback, "requestPVRTimeItemListOnSeekToMessage");
                    for (BinocularPVRPresenter playerPresenter : subPresenters) {
                        playerPresenter.playAtCurrentTime(holder);
                        playerPresenter.requestMonthlyData();
                    }
                }
            } else {
                startPlayerOrRequestNodeList();
            }
        }
    }

    private void startPlayerOrRequestNodeList() {
        Logger.i(TAG, "startPlayerOrRequestPVRNodeList");
        for (BinocularPVRPresenter playerPresenter : subPresenters) {
            playerPresenter.startPlayerOrRequestList();
        }
    }

    private void pauseAllPlayers() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.resumePlayback();
        }
    }

    private void releaseAllPlayers() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.retryCurrentMessageList();
        }
    }

    /**
     * 等待所有播放器的请求完成后在主线程执行回调
     */
    private void runAfterLatch(CountDownLatch holder, final Runnable callback, final String tag) {
        // Waits on the latch on an io thread so the main thread is not blocked. The wait has no
        // timeout, so the callback runs only after every presenter has counted down.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                if (holder != null) {
                    holder.await();
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, tag + " callback");
                        // Results arriving after stop or destroy are dropped.
                        if (isDestroyed() || !isStartedState()) {
                            return;
                        }
                        // With a null callback (asyncEnabled false), only the log line runs.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors, such as an interrupted wait, are only logged.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Logger.e(TAG, tag + " error:" + throwable);
                    }
                });
    }

    /**
     * Same 15000 ms as the drift window in syncPlaybackTime.
     */
    private static final long DEFAULT_SYNC_THRESHOLD_MS = 15000;

    /**
     * currentTimeSec holds the same millisecond value given to setCurrentTimeMillSec. If the
     * channel has an item covering that time, it is pointed at the ruler again and seeked there.
     * Otherwise it is stopped if playing and shows its empty state.
     */
    private void syncPlayerToTime(int playerIndex, long currentTimeSec) {
        PvrPlayerHelper webPvrManager = subPresenters[playerIndex].getPlayer();
        TimeItem timeItem = TimeItem.findContaining(webPvrManager.getItems(), currentTimeSec);
        if (timeItem != null) {
            webPvrManager.setTimeRulerView(getTimeRulerView());
            subPresenters[playerIndex].seekPlayback(currentTimeSec);
        } else {
            if (webPvrManager.isPlaying()) {
                webPvrManager.stop();
            }
            subPresenters[playerIndex].showEmptyState();
        }
    }

    public void startPlayback() {
        // Pending data requests are cancelled before the presenter starts and a new round of
        // loading begins.
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.cancelDataRequest();
        }
        currentPresenter.onStart();
        startPlaybackIfConnected();
        refreshTimer.start(Long.MAX_VALUE);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(sensorListener, accelerometer);
    }

    /**
     * For a binocular camera, slot i takes child key i when dual-channel, or the reverse order
     * otherwise. For example, keys [a, b] give slot 0 → b and slot 1 → a when not dual. Any slot
     * still empty gets a presenter bound to the parent camera; this covers a non-binocular camera,
     * too few children or a null child.
     */
    private void initPlayerPresenters(CameraInfo camera) {
        if (camera.isBinocular()) {
            SparseArray<CameraInfo> subDevice = camera.getChildCameras();
            Logger.d(TAG, "list:" + subDevice.size());
            int count = subPresenters.length;
            for (int i = 0; i < count; i++) {
                if (i < subDevice.size()) {
                    CameraInfo subDeviceInfo;
                    if (isDualChannel()) {
                        subDeviceInfo = subDevice.get(subDevice.keyAt(i));
                    } else {
                        subDeviceInfo = subDevice.get(subDevice.keyAt(subDevice.size() - 1 - i));
                    }
                    if (subDeviceInfo != null) {
                        subPresenters[i] = new BinocularPVRPresenter(this, cloudMode, this);
                        subPresenters[i].setPosition(i);
                        subPresenters[i].bindPlayerView(playerViews[i]);
                        subPresenters[i].setCameraInfo(subDeviceInfo);
                    }
                }
            }
        }

        for (int i = 0; i < subPresenters.length; i++) {
            if (subPresenters[i] == null) {
                Logger.e(TAG, "initPlayerPresenter, sub camera is null, position:" + i);
                subPresenters[i] = new BinocularPVRPresenter(this, cloudMode, this);
                subPresenters[i].bindPlayerView(playerViews[i]);
                subPresenters[i].setCameraInfo(camera);
                subPresenters[i].setPosition(i);
            }
        }
        // Audio is on for channel 1 only.
        subPresenters[0].setAudioEnabled(false);
        subPresenters[1].setAudioEnabled(true);
        // The portrait controls drive channel 0's player helper, and focus starts on channel 0.
        portraitPresenter.setPlaybackController(subPresenters[0].getPlayer());
        viewState.setFocusIndex(0);
        initPresenterList();
    }

    /**
     * Controllers are built for all presenters before any presenter gets the list, so each
     * receives the complete list.
     */
    private void initPresenterList() {
        pvrNodeList = new ArrayList<>();
        for (BinocularPVRPresenter subPresenter : subPresenters) {
            BinocularPVRController pvrNode = new BinocularPVRController(subPresenter, this, portraitPresenter);
            pvrNodeList.add(pvrNode);
        }
        for (BinocularPVRPresenter presenter : subPresenters) {
            presenter.setSeekTimeHelper(pvrNodeList);
        }
    }

    /**
     * Only views that are PVRPlayerView get the portrait presenter and this activity as listeners.
     */
    private void bindPlayerListeners() {
        for (BinocularPVRPresenter presenter : subPresenters) {
            if (presenter.getPlayerView() instanceof PVRPlayerView) {
                PVRPlayerView playerView = (PVRPlayerView) presenter.getPlayerView();

                playerView.setPortraitPresenterListener(portraitPresenter);
                playerView.setPlayControlPresenter(this);
            }
        }
    }

    private void initSubDeviceList() {
        subDeviceLayout = (ConstraintLayout) findViewById(R.id.layout_sub_device_list);
        // Tapping the layout around the list closes it.
        subDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDeviceLayout.setVisibility(View.GONE);
            }
        });
        subDeviceListView = (ListView) findViewById(R.id.listview_sub_device);
        subDeviceAdapter = new NvrSubDeviceAdapter(this, device.getChildCameras());
        subDeviceListView.setAdapter(subDeviceAdapter);
        subDeviceListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subDeviceLayout.setVisibility(View.GONE);
                subDeviceAdapter.setSelectedPosition(position);
                // A row maps to a page directly for dual-channel devices and in reverse otherwise;
                // for example, with 2 rows, row 0 → page 1.
                if (isDualChannel()) {
                    viewPager.setCurrentItem(position);
                } else {
                    viewPager.setCurrentItem(subDeviceAdapter.getCount() - 1 - position);
                }
            }
        });
    }

    /**
     * 判断是否是横屏
     */
    public boolean isLandscape() {
        Logger.i(TAG, "orientation:" + getResources().getConfiguration().orientation);
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 切换到全屏界面
     */
    private void switchToLandscapePresenter() {
        // Nothing happens if the current presenter is already a LandscapeCameraView. Otherwise the
        // outgoing presenter gets onRestart, then the new one becomes current and gets release and
        // onForeground.
        if (!(currentPresenter instanceof LandscapeCameraView)) {
            currentPresenter.onRestart();
            currentPresenter = landscapePresenter;
            currentPresenter.release();
            currentPresenter.onForeground();
        }
    }

    /**
     * Same swap as the landscape case, skipped when the current presenter is already a
     * PortraitCameraPresenter.
     */
    private void switchToPortraitPresenter() {
        if (!(currentPresenter instanceof PortraitCameraPresenter)) {
            currentPresenter.onRestart();
            currentPresenter = portraitPresenter;
            currentPresenter.release();
            currentPresenter.onForeground();
        }
    }

    /**
     * The manager and sensor are fetched on every resume and kept for unregisterSensor in onPause.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The result arrives on the main thread. A false result is only logged, and presenters are
     * still told to refresh. Nothing is updated when the screen is not started, and the disposable
     * is tracked so stopPlayback clears it.
     */
    private void requestDeviceCapacity(final CameraInfo cameraInfo) {
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean supported) throws Exception {
                        if (!supported) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }
                        for (BinocularPVRPresenter subPresenter : subPresenters) {
                            if (null != subPresenter) {
                                subPresenter.onPropertyValueUpdate();
                            }
                        }
                        portraitPresenter.onDeviceCapacityUpdated();
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void ensureDevicePropertyValue(CameraInfo cameraInfo) {
        // Cloud playback skips the SD card check.
        if (cloudMode) {
            Logger.d(TAG, "cloud video no need check sd card status");
            return;
        }
        // 判断是否获取到值
        if (cameraInfo.getIpcState() != null) {
            // If the camera already holds IPC state, the SD card reminder runs at once. Otherwise
            // properties are loaded, and on success the reminder runs only while the screen is
            // resumed.
            remindFormatSdcard();
            Logger.i(TAG, "device property not null.");
            return;
        }
        DevicePropertyLoader.getInstance().loadProperties(cameraInfo,
                new DevicePropertyLoader.PropertyCallback() {
                    @Override
                    public void onSuccess(@NonNull DeviceProperty property) {
                        Logger.i(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                        if (!isResumedState()) {
                            return;
                        }
                        if (null != portraitPresenter) {
                            portraitPresenter.notifyDevicePropertyUpdate();
                        }
                        remindFormatSdcard();
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
                    }
                });
    }

    /**
     * The timer stops first so no tick syncs players that are being stopped.
     */
    private void stopPlayback() {
        refreshTimer.stop();
        stop();
        compositeDisposable.clear();
        currentPresenter.onStop();
    }

    private void remindFormatSdcard() {
        // Returns early for a device that is offline. A null device passes this check.
        if (null != device && !device.isStatusOnline()) {
            Logger.d(TAG, "device is offline!");
            return;
        }
        // Status stays 0, and no dialog shows, when there is no IPC state, it is not
        // DeviceProperties, or it has no storage status.
        int status = 0;
        DeviceProperty ipcState = device.getIpcState();
        if (null != ipcState && DeviceTypeChecker.isDeviceProperties(ipcState)) {
            DeviceProperties ipcProperty = (DeviceProperties) ipcState;
            if (null != ipcProperty.getStorageStatus()) {
                status = ipcProperty.getStorageStatus().getValue();
            }
        }
        Logger.i(TAG, "remindFormatSdcard:" + status);
        // Status 2, 81, 82 and 83 show the format prompt; 84 shows the damage notice; any other
        // value shows nothing.
        switch (status) {
            case 2:
            case 81:
            case 82:
            case 83:
                showNotFormatDialog();
                break;

            case 84:
                showSdcardDamageDialog();
                break;
        }
    }

    /**
     * Picks one start time for both channels on today's date. The preferred time is the later of
     * the day value and two hours ago; each channel gets findBestStartTime for it, and the two
     * results are then combined.
     */
    private long computeStartTime() {
        long current = System.currentTimeMillis();
        String dayString = subPresenters[0].getPlayer().formatDayTimeAlt(current);
        long daro = subPresenters[0].getPlayer().parseDayMillis(dayString);

        // Two hours is 2 × 3600 × 1000 = 7,200,000 ms.
        long leastStartTimeSec = Math.max(daro, System.currentTimeMillis() - 2 * 3600 * 1000);
        List<TimeItem> timeItems1 = subPresenters[0].getTimeItemList(dayString);
        long startTimeSec1 = findBestStartTime(timeItems1, leastStartTimeSec, daro);
        List<TimeItem> timeItems = subPresenters[1].getTimeItemList(dayString);
        long startTimeSec = findBestStartTime(timeItems, leastStartTimeSec, daro);
        Logger.d(TAG, "preferTime:" + leastStartTimeSec + ", ipc1 best time:" + startTimeSec1 + ", ipc1 best time:" + startTimeSec);
        // If either channel can start at the preferred time, that time is kept. Otherwise two
        // results on the same side give the earlier one: 10:10 and 10:30 after a 10:00 preference
        // give 10:10. One result before and one after give the later one: 09:00 and 10:20 give
        // 10:20.
        if (startTimeSec1 != leastStartTimeSec && leastStartTimeSec != startTimeSec) {
            if((startTimeSec1 > leastStartTimeSec && startTimeSec > leastStartTimeSec) || (startTimeSec1 <= leastStartTimeSec && startTimeSec <= leastStartTimeSec)){
                leastStartTimeSec = Math.min(startTimeSec1, startTimeSec);
            }else {
                leastStartTimeSec = Math.max(startTimeSec1, startTimeSec);
            }
        }
        Logger.d(TAG, "startTime:" + leastStartTimeSec);
        return leastStartTimeSec;
    }
}
