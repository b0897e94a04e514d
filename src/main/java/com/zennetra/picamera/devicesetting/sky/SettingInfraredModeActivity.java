/*
 * Shows and changes a camera's infrared (day/night) mode, its timed schedule and a smart
 * full-color light switch. The activity looks the camera up in the session by its iot id and
 * builds a device handle from the factory. It then asks for the device's capacity off the main
 * thread. Only after that request succeeds does it create an InfraredModeController, which wires
 * the click listeners, loads the device properties and redraws the switches. The controller reads
 * and updates the cached property object held by the CameraInfo, so the switches can be redrawn
 * after each write without reloading from the device. A time picker started for a result hands the
 * chosen period back through onActivityResult to the controller, which shows and saves it.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.aliprotocol.SmartWhiteLightConfig;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The views and the device handle are fields that the inner controller reads directly, so
 * findViews must have run before setupController attaches listeners or any refresh touches a view.
 */
public class SettingInfraredModeActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = SettingInfraredModeActivity.class.getSimpleName();
    private CheckSettingItemView infraredSwitch;
    private CheckSettingItemView infraredAuto;
    private CheckSettingItemView infraredOnSwitch;
    private CheckSettingItemView2 enableOnTimeView; // 启用定时开启选择框
    private CommonSettingItemView2 enableTimeView; // 启用定时时间显示

    /**
     * Holds the code generated when the time row is clicked; onActivityResult forwards only a
     * result whose code matches it and ignores results of other started activities.
     */
    private int requestCode;
    private CameraSettings iotDevice;
    private LoadingView loadingView = null;
    private CameraInfo cameraInfo;
    private TurnOnOffSettingItemView smartFullColorView; // 智能全彩模式

    /**
     * Stays null until a capacity check succeeds while the activity is started; each such success
     * replaces it with a new controller.
     */
    private InfraredModeController controller = null;
    /**
     * Set when the capacity result arrives while the activity is not started; onResume consumes it
     * and repeats the whole capacity check.
     */
    private boolean capacityRetryPending = false;

    /**
     * Only the iot id travels in the intent; getData resolves the CameraInfo again from the
     * session holder.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingInfraredModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_infrared_mode);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the retry, so one pending result leads to one new request; if
        // that request also finishes while the activity is not started, the flag is set again.
        if (capacityRetryPending) {
            capacityRetryPending = false;
            checkDeviceCapacity();
        }
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        // Every write the controller makes (mode, night plan, white light) goes through this
        // handle, which is cast to CameraSettings.
        iotDevice = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        loadData();
    }

    @Override
    public void loadData() {
        checkDeviceCapacity();
    }

    @Override
    protected void initUI() {
        findViews();
        initEvents();
    }

    @Override
    public void findViews() {
        infraredSwitch = findViewById(R.id.view_infrared_switch);
        infraredAuto = findViewById(R.id.view_infrared_auto);
        infraredOnSwitch = findViewById(R.id.view_infrared_on_switch);
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        smartFullColorView = findViewById(R.id.view_smart_full_color);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // The request code can only match after the time row was clicked, which needs a
        // controller's listener, so controller is set whenever this branch runs.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            DayOfWeekTimeInfo period = data.getParcelableExtra("EXTRA_PERIOD");
            controller.onPeriodSelected(period);
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    private InfraredModeController createController(CommonDeviceCapacity device) {
        return new InfraredModeController(device);
    }

    /**
     * The loading view shown here is hidden only when a result arrives while the activity is
     * started. The request runs on the io scheduler and its result is delivered on the main
     * thread.
     */
    private void checkDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker
                .requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            com.sky.clientcommon.LogUtil.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // When the activity is not started, the result is dropped, the loading
                        // view stays visible and onResume reruns the request.
                        if (!isStartedState()) {
                            capacityRetryPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);

                        if (isSuccess) {
                            // The capacity object is taken from cameraInfo.getIotDevice() after
                            // the request, not from the iotDevice field, and cast to
                            // CommonDeviceCapacity.
                            setupController((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Order matters: setup sets the timed row's visibility and attaches listeners before start
     * loads properties and refreshes the switches.
     */
    private void setupController(CommonDeviceCapacity deviceCapacity) {
        controller = createController(deviceCapacity);
        controller.setup();
        controller.start();
    }

    /**
     * Handles every click on the screen and keeps the currently shown period; outerActivity and
     * activity both refer to the enclosing activity.
     */
    private class InfraredModeController implements ConfirmListener, View.OnClickListener {
        protected SettingInfraredModeActivity outerActivity = SettingInfraredModeActivity.this;
        final SettingInfraredModeActivity activity = SettingInfraredModeActivity.this;
        private CommonDeviceCapacity device;

        public InfraredModeController(CommonDeviceCapacity device) {
            this.device = device;
        }

        @Override
        public void setup() {
            // The timed-mode row is shown only when the device handle is an IotDeviceControl, the
            // same condition under which saveNightPlanTime writes the plan.
            if (outerActivity.iotDevice instanceof IotDeviceControl) {
                outerActivity.enableOnTimeView.setVisibility(View.VISIBLE);
            } else {
                outerActivity.enableOnTimeView.setVisibility(View.GONE);
            }

            infraredSwitch.setOnClickListener(this);
            infraredAuto.setOnClickListener(this);
            infraredOnSwitch.setOnClickListener(this);
            enableTimeView.setOnClickListener(this);
            enableOnTimeView.setOnClickListener(this);
            smartFullColorView.setOnClickListener(this);
        }

        @Override
        public void start() {
            loadInfraredPlan();
        }

        /**
         * The period last shown by showPeriod, which sets it only for a non-null period; it is the
         * picker's default and the source of the times that saveNightPlanTime sends.
         */
        private DayOfWeekTimeInfo currentPeriod = null;

        // 根据结构生成默认的规则
        private DayOfWeekTimeInfo createDefaultPeriod() {
            // Builds a default period in seconds of the day that begins ten minutes from now and
            // ends at 23:59 today. For example, at 14:05 it begins at 14:15 and ends at 23:59,
            // giving 14*3600+15*60 = 51300 and 23*3600+59*60 = 86340.
            DayOfWeekTimeInfo dayOfWeekTimeInfo = new DayOfWeekTimeInfo();

            Calendar endCalendar = Calendar.getInstance();
            Calendar beginCalendar = Calendar.getInstance();

            beginCalendar.add(Calendar.MINUTE, 10);

            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 59);
            endCalendar.set(Calendar.SECOND, 0);

            // If now plus ten minutes is not before 23:59:00 today, for example at 23:55, which
            // gives 00:05 the next day, the begin is reset to midnight and the end moves to 23:59
            // the next day, so the period is 0 to 86340. Only the hour and minute are read below,
            // so the date shifts change nothing in the result.
            if (!beginCalendar.before(endCalendar)) {
                beginCalendar.add(Calendar.MINUTE, 30);
                beginCalendar.set(Calendar.HOUR_OF_DAY, 0);
                beginCalendar.set(Calendar.MINUTE, 0);
                beginCalendar.set(Calendar.SECOND, 0);
                endCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            int startTime = beginCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + beginCalendar.get(Calendar.MINUTE) * 60;
            int endTime = endCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + endCalendar.get(Calendar.MINUTE) * 60;
            dayOfWeekTimeInfo.setBeginTime(startTime);
            dayOfWeekTimeInfo.setEndTime(endTime);
            dayOfWeekTimeInfo.setEnable(1);
            dayOfWeekTimeInfo.setRepeat(1);
            // The default is enabled, repeats and covers all seven day indexes 0 to 6.
            dayOfWeekTimeInfo.setDayOfWeeks(Arrays.asList(new Integer[]{0,1,2,3,4,5,6}));
            return dayOfWeekTimeInfo;
        }

        /**
         * Chooses the format by comparing the minutes of the day. A start equal to or later than
         * the end uses the cross-day format: 22:00 to 06:00 gives 1320 against 360, so it is
         * cross-day, while 08:00 to 18:00 is within one day.
         */
        private void showPeriodText(int startHour, int startMinute, int endHour, int endMinute) {
            String periodText;
            int startMinutes = startHour * 60 + startMinute;
            int endMinutes = endHour * 60 + endMinute;
            if (startMinutes < endMinutes) {
                periodText = String.format(Locale.getDefault(), activity.getString(R.string.plan_time_format_in_one_day), startHour, startMinute, endHour, endMinute);
            } else {
                periodText = String.format(Locale.getDefault(), activity.getString(R.string.plan_time_format_cross_day), startHour, startMinute, endHour, endMinute);
            }
            activity.enableTimeView.setOptionText(periodText);
        }

        // 更新点击夜灯时间段
        public void onPeriodSelected(DayOfWeekTimeInfo period) {
            // showPeriod runs first so that currentPeriod holds the picked period before
            // saveNightPlanTime reads its begin and end. The shown text changes before the device
            // answers and is not restored if the save fails.
            showPeriod(period);
            saveNightPlanTime();
        }

        /**
         * Only the first entry of the night-mode plan is shown. The switches are refreshed from
         * the cached ipcState whether the load succeeds or fails.
         */
        private void loadInfraredPlan() {
            DevicePropertyLoader.getInstance()
                    .requestProperties(activity.cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                        @Override
                        public void onSuccess(@NonNull DeviceProperty property) {
                            // Callbacks can arrive after the screen has stopped. Views are only
                            // touched until it is destroyed.
                            if (activity.isDestroyed()) {
                                return;
                            }

                            if (property instanceof DeviceProperties) {
                                DeviceProperties propertyValue = ((DeviceProperties) property);
                                if (propertyValue.getNightModePlan() != null) {
                                    DayOfWeekTimeInfo[] dayOfWeekTimeInfos = propertyValue.getNightModePlan().getValue();
                                    if (dayOfWeekTimeInfos != null && dayOfWeekTimeInfos.length > 0) {
                                        // This local shadows the field of the same name; it is
                                        // showPeriod that stores the period into the field.
                                        DayOfWeekTimeInfo currentPeriod = dayOfWeekTimeInfos[0];
                                        showPeriod(currentPeriod);
                                    } else {
                                        com.sky.clientcommon.LogUtil.warn(TAG, "dayOfWeekTimeInfos is empty,please check!");
                                    }
                                } else {
                                    com.sky.clientcommon.LogUtil.warn(TAG, "getInfraredPlan is null");
                                }
                            }

                            refreshSwitchState();
                        }

                        @Override
                        public void onFailed() {
                            if (activity.isDestroyed()) {
                                return;
                            }
                            refreshSwitchState();
                        }
                    });
        }

        // 界面显示启用定时时间段
        private void showPeriod(DayOfWeekTimeInfo period) {
            // A null period leaves both the text and currentPeriod unchanged. An end above 86400
            // seconds falls on the next day and is shown with one day subtracted: a begin of 79200
            // and an end of 93600 display as 22:00 and 02:00. Hours come from seconds / 3600, and
            // minutes from seconds / 60 % 60.
            if (period != null) {
                currentPeriod = period;
                int endTime = currentPeriod.getEndTime();
                if (currentPeriod.getEndTime() > 86400) { // 大于24小时
                    endTime = currentPeriod.getEndTime() - 86400;
                }
                showPeriodText(currentPeriod.getBeginTime() / 3600, currentPeriod.getBeginTime() / 60 % 60, endTime / 3600, endTime / 60 % 60);
            }
        }

        /**
         * Uses the cached ipcState rather than a device call; when that is null the views keep
         * whatever state they had. Mode values follow onClick: 0 is off, 1 is on, 2 is auto and 3
         * is timed.
         */
        private void refreshSwitchState() {
            DeviceProperties propertyValue = (DeviceProperties) activity.cameraInfo.getIpcState();
            if (propertyValue == null) {
                com.sky.clientcommon.LogUtil.error(TAG, "propertyValue is null");
                return;
            }

            IntProperty model = propertyValue.getDayNightMode();
            if (model == null) {
                activity.infraredSwitch.setSelected(false);
                activity.infraredAuto.setSelected(false);
                activity.infraredOnSwitch.setSelected(false);
                activity.enableOnTimeView.setSelected(false);
                activity.enableTimeView.setVisibility(View.GONE);
            } else {
                int value = model.getValue();
                activity.enableTimeView.setVisibility(View.GONE);
                activity.infraredSwitch.setSelected(false);
                activity.infraredAuto.setSelected(false);
                activity.infraredOnSwitch.setSelected(false);
                activity.enableOnTimeView.setSelected(false);
                // All rows are cleared first, so exactly one row ends up selected for a known mode
                // and none for an unknown value; the time row is shown only for mode 3.
                switch (value) {
                    case 0:
                        activity.infraredSwitch.setSelected(true);
                        // The full-color row is re-evaluated here only for mode 0; on a successful
                        // mode write, setInfraredMode also calls refreshNightLight, which hides
                        // the row when the new mode is not 0.
                        refreshNightLight(propertyValue);
                        break;
                    case 1:
                        activity.infraredOnSwitch.setSelected(true);
                        break;
                    case 2:
                        activity.infraredAuto.setSelected(true);
                        break;
                    case 3:
                        activity.enableOnTimeView.setSelected(true);
                        activity.enableTimeView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        com.sky.clientcommon.LogUtil.warn(TAG, String.format("refreshSwitch: unHandle mode:%s,please check!!", value));
                        break;
                }
            }
        }

        // 刷新智能全彩模式
        private void refreshNightLight(DeviceProperties propertyValue) {
            // The row is visible only when the cached mode is 0 and the white-light holder is
            // supported. It is checked when enable equals 1, and if the holder has no value, the
            // checked state is left as it was.
            if (propertyValue == null) {
                return;
            }

            boolean visible = false;
            IntProperty dayNightModel = propertyValue.getDayNightMode();
            if (dayNightModel != null && dayNightModel.getValue() == 0) {
                DataHolder<SmartWhiteLightConfig> whiteLight = propertyValue.getSmartWhiteLight();
                if (whiteLight != null && whiteLight.isSupported()) {
                    visible = true;
                    activity.smartFullColorView.setVisibility(View.VISIBLE);
                    if (whiteLight.getValue() != null) {
                        boolean checked = false;
                        if (whiteLight.getValue().getEnable() == 1) {
                            checked = true;
                        }
                        activity.smartFullColorView.setChecked(checked);
                    }
                }
            }

            if (!visible) {
                activity.smartFullColorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Off, auto and on select their row before the request is sent, and timed mode does
            // not; refreshSwitchState after the response sets the final selection either way.
            switch (v.getId()) {
                case R.id.view_infrared_switch:
                    // 收集: 点击关
                    EventTracker.trackInfraredMode(activity, "off");

                    activity.infraredSwitch.setSelected(true);
                    activity.infraredAuto.setSelected(false);
                    activity.infraredOnSwitch.setSelected(false);
                    setInfraredMode(0);
                    break;
                case R.id.view_infrared_auto:
                    // 收集: 点击 auto
                    EventTracker.trackInfraredMode(activity, "auto");

                    activity.infraredSwitch.setSelected(false);
                    activity.infraredAuto.setSelected(true);
                    activity.infraredOnSwitch.setSelected(false);
                    setInfraredMode(2);
                    break;
                case R.id.view_infrared_on_switch:
                    // 收集: 点击开
                    EventTracker.trackInfraredMode(activity, "on");

                    activity.infraredSwitch.setSelected(false);
                    activity.infraredAuto.setSelected(false);
                    activity.infraredOnSwitch.setSelected(true);
                    setInfraredMode(1);
                    break;
                case R.id.view_infrared_enable_on_time:
                    setInfraredMode(3);
                    break;
                case R.id.view_infrared_enable_time:
                    // 启用定时时间时，默认值的处理
                    requestCode = activity.genRequestCode();
                    SelectTimePeriodActivity.PeriodRequest periodRequest = new SelectTimePeriodActivity.PeriodRequest();
                    periodRequest.isWithoutDay = true;
                    periodRequest.isAllowZeroEnd = false;
                    periodRequest.title = activity.getString(R.string.setting_night_light_time);
                    // The picker opens at currentPeriod when one was loaded or picked, and
                    // otherwise at a freshly generated default.
                    DayOfWeekTimeInfo defaultPeriod = currentPeriod == null ? createDefaultPeriod() : currentPeriod;
                    periodRequest.period = defaultPeriod;
                    SelectTimePeriodActivity.start(outerActivity, periodRequest, requestCode);
                    break;
                case R.id.view_smart_full_color:
                    setSmartWhiteLight();
                    break;
                default:
                    com.sky.clientcommon.LogUtil.debug(TAG, "onClick not handle view. view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    break;
            }
        }

        // 设置红外模式
        private void setInfraredMode(final int mode) {
            // The callback runs on the main thread because callbackOnMainThread returns true. On
            // failure, refreshSwitchState still runs at the end and restores the selection from
            // the cached mode, which undoes the selection made in onClick.
            loadingView.setVisibility(View.VISIBLE);
            outerActivity.iotDevice.setDayNightMode(mode, new DeviceCallback() {
                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        ToastUtil.showToast(getString(R.string.setting_failed));
                    } else {
                        // On success the cached mode in ipcState, when loaded, is updated, or
                        // created if absent.
                        // That lets refreshSwitchState show the new mode without reloading
                        // properties from the device.
                        DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
                        if (properties != null) {
                            IntProperty property = properties.getDayNightMode();
                            if (property != null) {
                                property.setValue(mode);
                            } else {
                                property = new IntProperty();
                                property.setValue(mode);
                                properties.setDayNightMode(property);
                            }
                        }
                        refreshNightLight(properties);
                    }
                    refreshSwitchState();
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }
            });
        }

        /**
         * Sends a plan built from createDefaultArray with only the first entry's begin and end
         * replaced by currentPeriod; the other entries and fields keep their defaults.
         * currentPeriod is read without a null check, so it must be set before this runs. A
         * failure only shows a toast, and the displayed period is not reverted.
         */
        private void saveNightPlanTime() {
            if (outerActivity.iotDevice instanceof IotDeviceControl) {
                DayOfWeekTimeInfo[] dayOfWeekTimeInfos = DayOfWeekTimeInfo.createDefaultArray();
                dayOfWeekTimeInfos[0].setBeginTime(currentPeriod.getBeginTime());
                dayOfWeekTimeInfos[0].setEndTime(currentPeriod.getEndTime());
                List<DayOfWeekTimeInfo> dayOfWeekTimeInfoList = Arrays.asList(dayOfWeekTimeInfos);
                // 设置时间段
                outerActivity.iotDevice.setNightModePlan(dayOfWeekTimeInfoList, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        com.sky.clientcommon.LogUtil.debug(TAG, "setNightPlanTime onResponse");
                        if (!response.isSuccess() || response.getCode() != 200) {
                            com.sky.clientcommon.LogUtil.warn(TAG, "setNightPlanTime onResponse: failure.");
                            ToastUtil.showToast(getString(R.string.setting_failed));
                        }
                    }
                });
            } else {
                com.sky.clientcommon.LogUtil.warn(TAG, "setNightPlanTime: iotDevice is not ssc335,please check!");
            }
        }

        /**
         * Sends the switch's current checked state as enable 1 or 0, together with level 15. On
         * failure the switch is inverted from its current state. On success the sent config is
         * stored in the cached holder, so a later refreshNightLight shows it without reloading.
         */
        private void setSmartWhiteLight() {
            loadingView.setVisibility(View.VISIBLE);
            final SmartWhiteLightConfig config = new SmartWhiteLightConfig();
            config.setEnable(smartFullColorView.isChecked() ? 1 : 0);
            config.setLevel(15);
            outerActivity.iotDevice.setSmartWhiteLight(config, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    com.sky.clientcommon.LogUtil.debug(TAG, "setSmartWhiteLight onResponse:" + response);
                    loadingView.setVisibility(View.GONE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        com.sky.clientcommon.LogUtil.warn(TAG, "setSmartWhiteLight onResponse: failure.");
                        ToastUtil.showToast(getString(R.string.setting_failed));

                        // 设置失败恢复按钮状态
                        smartFullColorView.setChecked(!smartFullColorView.isChecked());
                    } else {
                        if (cameraInfo != null && cameraInfo.getIpcState() != null && cameraInfo.getIpcState() instanceof DeviceProperties) {
                            DataHolder<SmartWhiteLightConfig> smartWhiteLightDataHolder = ((DeviceProperties) cameraInfo.getIpcState()).getSmartWhiteLight();
                            smartWhiteLightDataHolder.setValue(config);
                        }
                    }
                }
            });
        }
    }
}
