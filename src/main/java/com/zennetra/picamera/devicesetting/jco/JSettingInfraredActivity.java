/*
 * Shows and changes a camera's night-vision light mode and its scheduled time window. onCreate
 * inflates the layout and calls getData, which finds the camera by the intent's iot id, builds the
 * command device and starts a capacity request. Only when that request succeeds does
 * startController build an InfraredController, wire the click listeners and query the current
 * LightConfig. The controller turns LightConfig replies into the selected option and the period
 * text, sends mode changes through setScheduleCommand, and opens the period and fill-light
 * pickers. Their results come back through onActivityResult, matched by stored request codes.
 * findViews must have run before loadData, since each request step shows or hides loadingView.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Locale;

/**
 * 红外灯设置界面
 */
public class JSettingInfraredActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingInfraredActivity.class.getSimpleName();

    private CameraInfo cameraInfo;//摄像机数据
    private LoadingView loadingView = null;//加载进度View

    private CommonSettingItemView2 fillLightModeView;
    private CheckSettingItemView switchView;
    private CheckSettingItemView autoView;
    private CheckSettingItemView onSwitchView;
    private CheckSettingItemView2 enableOnTimeView;
    private CommonSettingItemView2 enableTimeView;

    /**
     * Built by IotDeviceFactory in getData, and every query and setting command goes through it;
     * the controller's own device field is used only for the capability checks in setupListeners.
     */
    private CommonDevice device;
    /**
     * Null until the capacity request succeeds and startController runs.
     */
    private JSettingInfraredActivity.InfraredController infraredController = null;

    /**
     * Request codes from genRequestCode are stored when a picker is launched, so onActivityResult
     * can tell which picker returned.
     */
    private int fillLightRequestCode;
    private int periodRequestCode;

    /**
     * Read from extra_from_nvr; when true, the fill-light entry is hidden whatever the device
     * supports.
     */
    private boolean fromNvr = false;

    // 统一管理数据操作和界面更新
    private class InfraredController implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity device;
        /**
         * Schedule window as start and end seconds since midnight, filled from the device's
         * LightConfig or from the picker. It stays null until one of them supplies a range, and it
         * is sent to the device only with mode 3.
         */
        private DayOfWeekTimeInfo periodInfo = null;//工作周期时间点

        protected JSettingInfraredActivity host = JSettingInfraredActivity.this;

        public InfraredController(CommonDeviceCapacity device) {
            this.device = device;
        }

        /**
         * Builds the seed window for the picker when no period is known: the start is ten minutes
         * from now and the end is 23:59 today, and only hour and minute are kept, as seconds. At
         * 14:20 this gives 14:30–23:59, that is 52200 to 86340.
         */
        private DayOfWeekTimeInfo createDefaultPeriod() {
            DayOfWeekTimeInfo periodInfo = new DayOfWeekTimeInfo();
            Calendar endCalendar = Calendar.getInstance();//结束时间
            Calendar startCalendar = Calendar.getInstance();//开始时间
            startCalendar.add(Calendar.MINUTE, 10);
            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 59);
            endCalendar.set(Calendar.SECOND, 0);
            // Near midnight the start would not come before 23:59, so the start drops to 00:00 and
            // the end moves a day ahead; the day shift does not reach the stored seconds. At 23:55
            // the start becomes 00:05 tomorrow, which is after 23:59 today, so the result is 0 to
            // 86340.
            if (!startCalendar.before(endCalendar)) {//开始时间晚于结束时间
                startCalendar.add(Calendar.MINUTE, 30);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);

                endCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            int periodStart = startCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + startCalendar.get(Calendar.MINUTE) * 60;
            int periodEnd = endCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + endCalendar.get(Calendar.MINUTE) * 60;
            periodInfo.setStartTime(periodStart);
            periodInfo.setEndTime(periodEnd);
            return periodInfo;
        }

        /**
         * The numbers match the option values used by onClick and setInfraredMode: 0 full color
         * always on (switchView), 1 infrared always on (onSwitchView), 2 auto (autoView), 3
         * scheduled (enableOnTimeView).
         */
        private int toShineMode(LightConfig lightConfig) {
            // maps the IR switch mode and the light control to the selectable mode, -1 if none matches
            if (lightConfig.getIrSwitchMode() == 2) {
                if (lightConfig.getLightControl() == 2)
                    return 0;//全彩常开
                else if (lightConfig.getLightControl() == 0)
                    return 1;//红外常开
                else if (lightConfig.getLightControl() == 1)
                    return 2;//自动
            } else if (lightConfig.getIrSwitchMode() == 3) {
                return 3; //定时
            }
            return -1;
        }

        /**
         * Converts the device's begin and end hour and minute into seconds and passes the result
         * to applyPeriod, which also redraws the time text. With a null config or an all-zero
         * range, the periodInfo already held is redrawn unchanged, and nothing is drawn if it is
         * still null. Example: begin 22:30 and end 06:00 give 81000 and 21600.
         */
        private void applyInfraredInfo(LightConfig lightConfig) {
            if (lightConfig == null || (lightConfig.getBeginHour() == 0 && lightConfig.getBeginMin() == 0 && lightConfig.getEndHour() == 0 && lightConfig.getEndMin() == 0)){
                // Begin 00:00 and End 00:00 is not a valid range: keep the last periodInfo
            } else {
                if (periodInfo == null) {
                    periodInfo = new DayOfWeekTimeInfo();
                }
                int periodStart = lightConfig.getBeginHour() * 3600 + lightConfig.getBeginMin() * 60;
                int periodEnd = lightConfig.getEndHour() * 3600 + lightConfig.getEndMin() * 60;
                periodInfo.setStartTime(periodStart);
                periodInfo.setEndTime(periodEnd);
            }
            applyPeriod(periodInfo);
        }


        /**
         * Only modes 0 to 2 have a label; any other value, including the scheduled mode 3, leaves
         * the option text as it is and logs an error.
         */
        private void updateShineModeText(int shineMode) {
            CommonSettingItemView2 view = fillLightModeView;
            Activity context = JSettingInfraredActivity.this;
            switch (shineMode) {
                case 0:
                    view.setOptionText(context.getString(R.string.night_vision_full_color));
                    break;
                case 1:
                    view.setOptionText(context.getString(R.string.night_vision_infrared));
                    break;
                case 2:
                    view.setOptionText(context.getString(R.string.night_vision_auto));
                    break;
                default:
                    Logger.error(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                    break;
            }
        }

        /**
         * A window whose start in minutes is not earlier than its end is shown with the cross-day
         * format. For 22:30–06:00 the check is 1350 ≥ 360, so it spans midnight; equal start and
         * end times also get the cross-day format.
         */
        private void updatePeriodText(int startHour, int startMin, int endHour, int endMin) {
            String plan_time;
            if (startHour * 60 + startMin >= endHour * 60 + endMin) {
                plan_time = String.format(Locale.getDefault(),
                        getString(R.string.plan_time_format_cross_day),
                        startHour, startMin, endHour, endMin);
            } else {
                plan_time = String.format(Locale.getDefault(),
                        getString(R.string.plan_time_format_in_one_day),
                        startHour, startMin, endHour, endMin);
            }
            enableTimeView.setOptionText(plan_time);
        }

        /**
         * A null config clears only the switch and auto items. Otherwise all four items are
         * cleared, the one matching toShineMode is selected, and the time row is shown only for
         * mode 3.
         */
        private void updateModeSelection(LightConfig lightConfig) {
            if (lightConfig == null ) {
                switchView.setSelected(false);
                autoView.setSelected(false);
                return;
            }

            int shineMode = toShineMode(lightConfig);
            enableTimeView.setVisibility(View.GONE);
            // All items are cleared first, then only the matching item is set selected.
            switchView.setSelected(false);
            onSwitchView.setSelected(false);
            autoView.setSelected(false);
            enableOnTimeView.setSelected(false);
            switch (shineMode) {
                case 0:
                    switchView.setSelected(true);
                    break;
                case 1:
                    onSwitchView.setSelected(true);
                    break;
                case 2:
                    autoView.setSelected(true);
                    break;
                case 3:
                    enableOnTimeView.setSelected(true);
                    enableTimeView.setVisibility(View.VISIBLE);
                    break;
                default:
                    //不处理
                    break;
            }
            // The fill-light label comes from the config's getShineMode value, separate from the
            // selection mapping above.
            updateShineModeText(lightConfig.getShineMode());

        }

        /**
         * Sends the chosen mode to the device; only mode 3 carries periodInfo, and the other modes
         * send a null window. The selection changes only after both the transport and the
         * SettingResponse report success. On failure the old selection stays and a toast is shown.
         */
        private void setInfraredMode(final int mode) {
            loadingView.setVisibility(View.VISIBLE);
            DayOfWeekTimeInfo info = null;
            if (mode == 3) {
                info = periodInfo;
            } else {
                info = null;
            }
            JSettingInfraredActivity.this.device.setScheduleCommand(mode, info, new SettingCallback(){
                @Override
                public Class<SettingResponse> getDataClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // A reply that arrives after the activity has left the started state is
                    // dropped before it touches any view.
                    if (!isStartedState()) {
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    Logger.d(TAG, "setInfraredMode:" + response);
                    if (response.isSuccess()) {
                        SettingResponse data = response.getData();
                        if (data != null && data.isSuccess()) {
                            enableTimeView.setVisibility(View.GONE);
                            switchView.setSelected(false);
                            onSwitchView.setSelected(false);
                            autoView.setSelected(false);
                            enableOnTimeView.setSelected(false);
                            if (mode == 0) {
                                switchView.setSelected(true);
                            } else if (mode == 1) {
                                onSwitchView.setSelected(true);
                            } else if (mode == 2) {
                                autoView.setSelected(true);
                            } else if (mode == 3) {
                                //选中"指定时间模式"选项并显示时间段
                                enableOnTimeView.setSelected(true);
                                enableTimeView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    }
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            });
        }

        /**
         * A null argument leaves the state and the text untouched. Otherwise the period is stored
         * and shown as hours and minutes, and an end beyond 24 hours wraps back one day: 93600 s
         * becomes 7200 s, shown as 02:00.
         */
        private void applyPeriod(DayOfWeekTimeInfo periodInfo) {
            if (periodInfo != null) {
                this.periodInfo = periodInfo;

                int end = this.periodInfo.getEndTime();
                if (this.periodInfo.getEndTime() > 24 * 3600) {
                    end = this.periodInfo.getEndTime() - 24 * 3600;
                }
                updatePeriodText(this.periodInfo.getStartTime() / 3600, (this.periodInfo.getStartTime() / 60) % 60,
                        end / 3600, (end / 60) % 60);
            }
        }

        @Override
        public void setupListeners() {
            // The fill-light mode entry needs both an IR cutter and a fill light, and it is always
            // hidden when the screen was opened from an NVR.
            if (device.hasIrCutter() && device.hasFillLight()) {
                fillLightModeView.setVisibility(View.VISIBLE);
            } else {
                fillLightModeView.setVisibility(View.GONE);
            }
            if (fromNvr) {
                fillLightModeView.setVisibility(View.GONE);
            }

            fillLightModeView.setOnClickListener(this);
            switchView.setOnClickListener(this);
            autoView.setOnClickListener(this);
            onSwitchView.setOnClickListener(this);
            enableOnTimeView.setOnClickListener(this);
            enableTimeView.setOnClickListener(this);
        }

        /**
         * Queries LightConfig and draws it on the main thread. After a failure, the toast is
         * followed by redrawing the last known period, writing the reply's data into the session
         * light-config cache and clearing the switch and auto items.
         */
        @Override
        public void refresh() {
            // query the current light config
            loadingView.setVisibility(View.VISIBLE);
            JSettingInfraredActivity.this.device.queryLightConfig(new ResponseCallback<LightConfig>() {
                @Override
                public Class<LightConfig> getDataClass() {
                    return LightConfig.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<LightConfig> response) {
                    if (isDestroyed()) {
                        //prevent the activity finished
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    Logger.verbose(TAG, "response:" + response);
                    Logger.verbose(TAG, "response.getData():" + response.getData());

                    if (response.isSuccess() && response.getData() != null) {
                        //success
                        applyInfraredInfo(response.getData());
                        updateModeSelection(response.getData());
                    } else {
                        // failed
                        ToastUtil.show(getString(R.string.fetch_info_failed));
                        applyInfraredInfo(null);
                        cameraInfo.getSessionCache().getLightConfigCache().setValue(response.getData());
                        updateModeSelection(null);
                    }
                }
            });
        }

        /**
         * Handles the picker's result: it stores and displays the new window, then at once
         * switches the device to scheduled mode with that window.
         */
        public void setPeriodAndApply(DayOfWeekTimeInfo periodInfo) {
            applyPeriod(periodInfo);
            setInfraredMode(3);
        }

        @Override
        public void onClick(View v) {
            // -100 means no mode was chosen; only the four mode items set a real value before
            // calling setInfraredMode.
            int mode = -100;
            switch (v.getId()) {
                case R.id.view_infrared_fill_light_mode:
                    fillLightRequestCode = genRequestCode();
                    JSettingFillLightModeActivity.startForResult(JSettingInfraredActivity.this,
                            cameraInfo, fillLightRequestCode);
                    break;
                case R.id.view_infrared_switch:
                    mode = 0;
                    setInfraredMode(mode);
                    break;
                case R.id.view_infrared_auto:
                    mode = 2;
                    setInfraredMode(mode);
                    break;
                case R.id.view_infrared_on_switch:
                    mode = 1;
                    setInfraredMode(mode);
                    break;
                case R.id.view_infrared_enable_on_time:
                    mode = 3;
                    setInfraredMode(mode);
                    break;
                case R.id.view_infrared_enable_time:
                    periodRequestCode = genRequestCode();

                    // The picker is asked for a time-of-day range without weekdays that rejects a
                    // zero end. It is seeded with the current window or, if none is known yet,
                    // with the default from createDefaultPeriod.
                    SelectTimePeriodActivity.PeriodRequest request = new SelectTimePeriodActivity.PeriodRequest();
                    request.isWithoutDay = true;
                    request.isAllowZeroEnd = false;
                    request.title = JSettingInfraredActivity.this.getString(R.string.setting_night_light_time);
                    request.period = periodInfo != null ? periodInfo : createDefaultPeriod();
                    SelectTimePeriodActivity.start(JSettingInfraredActivity.this,
                            request, periodRequestCode);
                    break;
                default:
                    Logger.warn(TAG, "onClick: unHandle click event, please check!");
            }
        }
    }

    private InfraredController createController(CommonDeviceCapacity iotDevice) {
        return new InfraredController(iotDevice);
    }

    /**
     * Fetches the device capacity on an io thread and handles the result on the main thread. On
     * success the controller is built from cameraInfo's iot device, cast to CommonDeviceCapacity.
     * A reply that arrives after the activity stops being started is ignored apart from the
     * warning log.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            startController((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Opens the screen in normal, non-NVR mode. Only the iot id and the NVR flag travel in the
     * intent, and getData looks the camera up again by that id.
     */
    public static void launch(Context context, CameraInfo cameraInfo){
        launchFrom(context, cameraInfo, false);
    }

    public static void launchFrom(Context context, CameraInfo cameraInfo, boolean fromNvr){
        Intent intent = new Intent(context, JSettingInfraredActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_from_nvr", fromNvr);
        context.startActivity(intent);
    }

    /**
     * Replaces any previous controller, wires the click listeners and then starts the light-config
     * query.
     */
    private void startController(CommonDeviceCapacity iotDevice) {
        infraredController = createController(iotDevice);
        infraredController.setupListeners();
        infraredController.refresh();
    }


    @Override
    public void findViews() {
        fillLightModeView = findViewById(R.id.view_infrared_fill_light_mode);
        switchView = findViewById(R.id.view_infrared_switch);
        autoView = findViewById(R.id.view_infrared_auto);
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        onSwitchView = findViewById(R.id.view_infrared_on_switch);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }


    @Override
    protected void getData() {
        // The camera is looked up in the session holder by iot id; the device factory then builds
        // the command device from it, and loadData starts the capacity request.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            fromNvr = intent.getBooleanExtra("extra_from_nvr", false);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        loadData();
    }

    @Override
    public void loadData() {
        requestDeviceCapacity();
    }

    @Override
    protected void initUI() {
        findViews();
        setupViews();
    }

    @Override
    public void parseArguments() {
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void initObservers() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_infrared);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only RESULT_OK results are handled. The period picker returns its DayOfWeekTimeInfo under
     * EXTRA_PERIOD, which is applied as scheduled mode; the fill-light page's result only triggers
     * a new config query to pick up its change.
     */
    @Override
    public void onActivityResult(BaseActivity context, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == periodRequestCode) {
                DayOfWeekTimeInfo periodInfo = data.getParcelableExtra("EXTRA_PERIOD");
                infraredController.setPeriodAndApply(periodInfo);
            } else if (requestCode == fillLightRequestCode) {
                // refresh fill light mode
                infraredController.refresh();
            }
        }
        super.onActivityResult(context, requestCode, resultCode, data);
    }
}
