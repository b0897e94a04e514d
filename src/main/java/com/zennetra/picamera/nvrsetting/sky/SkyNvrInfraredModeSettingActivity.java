/*
 * Lets the user pick the day/night mode (codes 0 to 3) of one camera's night-light config and, for
 * mode 3, a daily time window, and sends each change to the device. launch hands the config over
 * through TimestampedCache under a key in the intent; getData takes it back, looks up the camera
 * by iot id and builds the device. Every change first edits the shared fillLightResponse, then
 * sends the whole object with SK_SETTING_SET_FILLLIGHT. The main-thread reply calls refreshSwitch,
 * which redraws every control from that object. The time window is chosen in
 * SelectTimePeriodActivity and comes back through onActivityResult, matched by the stored
 * requestCode.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SkyNvrInfraredModeSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = SkyNvrInfraredModeSettingActivity.class.getSimpleName();
    private CameraInfo cameraInfo;
    /**
     * Night-light config from the launching screen. It is both the source of everything
     * refreshSwitch draws and the body of every set request, so whatever is edited into it is what
     * gets sent.
     */
    private NightLightConfig fillLightResponse;

    private CheckSettingItemView infraredSwitchView;
    private CheckSettingItemView infraredOnSwitchView;
    private CheckSettingItemView infraredAutoView;
    private CheckSettingItemView2 enableOnTimeView;
    private CommonSettingItemView2 enableTimeView;
    private LoadingView loadingView;

    private BaseIOTDevice iotDevice;

    /**
     * Last period stored by applyTimeInfo. It seeds the time picker and supplies the times
     * setNightPlanTime writes. It stays null until a config or a picker result has been applied.
     */
    private DayOfWeekTimeInfo periodInfo = null;
    /**
     * Code of the latest picker launch, compared in onActivityResult so that results of other
     * requests are ignored.
     */
    private int requestCode;

    /**
     * The config goes into TimestampedCache rather than into the intent; only the returned key
     * travels as an extra, and getData uses it to fetch the config.
     */
    public static void launch(Context context, CameraInfo cameraInfo, NightLightConfig fillLightConfig) {
        Intent launcher = new Intent(context, SkyNvrInfraredModeSettingActivity.class);
        launcher.putExtra("extra_iot_id", cameraInfo.getIotId());
        launcher.putExtra("extra_data_key", TimestampedCache.getInstance().put(fillLightConfig));
        context.startActivity(launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_infrared_mode_setting);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resolves the camera from the session by iot id and fetches the config by its key. If the
     * camera is unknown, iotDevice stays null. refreshSwitch runs even without an intent, and then
     * it only logs, because the config is null.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String id = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(id);
            String dataKey = intent.getStringExtra("extra_data_key");
            Object data = TimestampedCache.getInstance().pop(dataKey);
            // The cast throws unless the cached object is a NightLightConfig or null.
            fillLightResponse = (NightLightConfig) data;
            if (cameraInfo != null) {
                iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            }
        }

        // refreshSwitch dereferences the view fields, so initUI must have bound them before this
        // point.
        refreshSwitch();
    }

    /**
     * Clears every selection and hides the time row first, so that after a redraw only the row for
     * the current dayNightMode is selected. Only mode 3 shows the time row, and an unknown mode
     * leaves all rows unselected. The time text is rebuilt from beginTime and endTime whatever the
     * mode.
     */
    private void refreshSwitch() {
        if (fillLightResponse == null) {
            Logger.error(logTag, "fillLightResponse is null");
            return;
        }

        int mode = fillLightResponse.getDayNightMode();

        enableTimeView.setVisibility(View.GONE);
        infraredSwitchView.setSelected(false);
        infraredOnSwitchView.setSelected(false);
        infraredAutoView.setSelected(false);
        enableOnTimeView.setSelected(false);

        switch (mode) {
            case 0:
                infraredSwitchView.setSelected(true);
                break;
            case 1:
                infraredOnSwitchView.setSelected(true);
                break;
            case 2:
                infraredAutoView.setSelected(true);
                break;
            case 3:
                enableOnTimeView.setSelected(true);
                enableTimeView.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.warn(logTag, String.format("refreshSwitch: unHandle mode:%s,please check!!", mode));
                break;
        }


        // This local variable shadows the field; applyTimeInfo is what stores it into periodInfo.
        DayOfWeekTimeInfo periodInfo = createTimeInfo(fillLightResponse.getBeginTime(), fillLightResponse.getEndTime());
        applyTimeInfo(periodInfo);
    }

    /**
     * Wraps a begin/end pair, in seconds from midnight, into a DayOfWeekTimeInfo with cycle type
     * 1, day type 1 and all seven day indexes 0 to 6.
     */
    private DayOfWeekTimeInfo createTimeInfo(int periodStartSecond, int periodEndSecond) {
        DayOfWeekTimeInfo info = new DayOfWeekTimeInfo();
        info.setBeginSecond(periodStartSecond);
        info.setEndSecond(periodEndSecond);
        info.setCycleType(1);
        info.setDayType(1);
        List<Integer> list = Arrays.asList(0, 1, 2, 3, 4, 5, 6);
        info.setDaysOfWeek(list);
        return info;
    }

    /**
     * Proposes a window from ten minutes from now until 23:59 today. For example, at 14:05:30 the
     * begin is 14:15 (51300 s) and the end is 23:59 (86340 s).
     */
    private DayOfWeekTimeInfo defaultTimeInfo() {
        Calendar calendarEnd,calendarBegin;
        calendarEnd = Calendar.getInstance();
        calendarBegin = Calendar.getInstance();

        calendarBegin.add(Calendar.MINUTE, 10);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
        calendarEnd.set(Calendar.MINUTE, 59);
        calendarEnd.set(Calendar.SECOND, 0);
        // When now plus ten minutes is not before 23:59:00, which is from about 23:49 on, the
        // window starts at midnight instead: at 23:55 this gives begin 0 and end 86340. The date
        // moves on both calendars change only the date, which the second counts below ignore.
        if(!calendarBegin.before(calendarEnd)) {
            calendarBegin.add(Calendar.MINUTE, 30);
            calendarBegin.set(Calendar.HOUR_OF_DAY, 0);
            calendarBegin.set(Calendar.MINUTE, 0);
            calendarBegin.set(Calendar.SECOND, 0);

            calendarEnd.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Only hour and minute are counted, so both ends fall on whole minutes and the seconds of
        // the current time are dropped.
        int periodStartSecond = calendarBegin.get(Calendar.HOUR_OF_DAY) * 3600 + calendarBegin.get(Calendar.MINUTE) * 60;
        int periodEndSecond = calendarEnd.get(Calendar.HOUR_OF_DAY) * 3600 + calendarEnd.get(Calendar.MINUTE) * 60;
        return  createTimeInfo(periodStartSecond, periodEndSecond);
    }

    /**
     * Binds the rows and sends every click to onClick, which tells them apart by view id.
     */
    @Override
    protected void initUI() {
        infraredSwitchView = findViewById(R.id.view_infrared_switch);
        infraredAutoView = findViewById(R.id.view_infrared_auto);
        enableOnTimeView = (CheckSettingItemView2) findViewById(R.id.view_infrared_enable_on_time);
        infraredOnSwitchView = findViewById(R.id.view_infrared_on_switch);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        loadingView = findViewById(R.id.view_loading);

        infraredSwitchView.setOnClickListener(this);
        infraredAutoView.setOnClickListener(this);
        infraredOnSwitchView.setOnClickListener(this);
        enableOnTimeView.setOnClickListener(this);
        enableTimeView.setOnClickListener(this);
    }

    /**
     * Handles a picker result: redraws the text and stores the period, then sends it to the
     * device. A null period leaves the field as it was, so setNightPlanTime sends the period
     * stored before.
     */
    public void onPeriodSelected(DayOfWeekTimeInfo periodInfo) {
        applyTimeInfo(periodInfo);
        setNightPlanTime();
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Only a RESULT_OK reply to the latest picker launch is used; a cancelled picker leaves
        // the config untouched.
        if(resultCode == RESULT_OK && requestCode == this.requestCode) {
            onPeriodSelected((DayOfWeekTimeInfo) data.getParcelableExtra("EXTRA_PERIOD"));
        }
    }

    /**
     * Splits the period into hours and minutes for display and stores it in periodInfo. A null
     * input changes nothing.
     */
    private void applyTimeInfo(DayOfWeekTimeInfo periodInfo) {
        if(periodInfo == null) {
            return;
        }

        this.periodInfo = periodInfo;
        int beginHour = periodInfo.getBeginSecond() / 3600;
        // Example: a begin of 51300 s gives hour 51300 / 3600 = 14 and minute 51300 / 60 = 855,
        // 855 % 60 = 15, that is 14:15.
        int beginMin = periodInfo.getBeginSecond() / 60 % 60;
        int endSecond = periodInfo.getEndSecond();
        // an end beyond one day means the period ends on the next day
        if(periodInfo.getEndSecond() > 86400) {
            // Example: an end of 93600 s becomes 7200 s, shown as 02:00. An end of exactly 86400
            // is not reduced and shows as hour 24.
            endSecond = periodInfo.getEndSecond() - 86400;
        }
        int endHour = endSecond / 3600;
        int endMin = endSecond / 60 % 60;

        showTimeRange(beginHour, beginMin, endHour, endMin);
    }

    private void showTimeRange(int beginHour, int beginMin, int endHour, int endMin) {
        String rangeText;
        // Both ends are turned into minutes of the day. An end later than the begin uses the
        // same-day format; anything else, equal times included, uses the cross-day format.
        // Example: 22:00 to 06:00 compares 1320 with 360, so the cross-day format is chosen.
        int beginHourInProgress = beginHour * 60 + beginMin;
        int endHourInProgress = endHour * 60 + endMin;
        if (beginHourInProgress < endHourInProgress) {
            rangeText = String.format(Locale.getDefault(), getString(R.string.plan_time_format_in_one_day)
                    , beginHour, beginMin, endHour, endMin);
        } else {
            rangeText = String.format(Locale.getDefault(), getString(R.string.plan_time_format_cross_day)
                    , beginHour, beginMin, endHour, endMin);
        }
        enableTimeView.setOptionText(rangeText);
    }

    /**
     * Writes the mode into the config before sending, so that the request carries it, and keeps
     * the old mode to put back if the device refuses. refreshSwitch then redraws from the config,
     * so the selection matches what the device accepted.
     */
    private void setInfraredMode(int mode) {
        if (fillLightResponse == null) {
            Logger.warn(logTag, "setInfraredMode fillLightResponse is null");
            ToastUtil.show(getString(R.string.setting_failed));
            return;
        }
        int previousMode = fillLightResponse.getDayNightMode();
        loadingView.setVisibility(View.VISIBLE);
        fillLightResponse.setDayNightMode(mode);
        String request = ProtocolUtils.buildRequestWithData("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        iotDevice.invokeSkService(request, new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean isCallbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<BaseResponse> resp2) {
                // A reply that arrives after the activity is destroyed is dropped before any view
                // is touched.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A transport failure, an invalid reply and a body that reports failure are
                // handled alike: a toast, and the earlier mode is restored.
                if (!resp2.isSuccessful() || !resp2.isResponseValid()) {
                    ToastUtil.show(getString(R.string.setting_failed));
                    fillLightResponse.setDayNightMode(previousMode);
                } else {
                    BaseResponse response = resp2.getData();
                    if (response == null || !response.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        fillLightResponse.setDayNightMode(previousMode);
                    }
                }
                refreshSwitch();
            }
        });
    }

    /**
     * Modes 0 to 2 mark their row at once as immediate feedback, while mode 3 waits for
     * refreshSwitch. A mode row sends only a new mode; the stored times stay as they are.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_infrared_switch:
                infraredSwitchView.setSelected(true);
                setInfraredMode(0);
                break;
            case R.id.view_infrared_on_switch:
                infraredOnSwitchView.setSelected(true);
                setInfraredMode(1);
                break;
            case R.id.view_infrared_auto:
                infraredAutoView.setSelected(true);
                setInfraredMode(2);
                break;
            case R.id.view_infrared_enable_on_time:
                setInfraredMode(3);
                break;
            case R.id.view_infrared_enable_time:
                // A fresh code is stored so that onActivityResult can match the result of this
                // launch.
                requestCode = genRequestCode();
                SelectTimePeriodActivity.PeriodRequest request = new SelectTimePeriodActivity.PeriodRequest();
                request.isWithoutDay = true;
                request.isAllowZeroEnd = false;
                request.title = getString(R.string.setting_night_light_time);
                // The picker starts from the current period, or from a proposed window when none
                // has been applied yet.
                request.period = periodInfo == null ? defaultTimeInfo() : periodInfo;
                SelectTimePeriodActivity.start(this, request, requestCode);
                break;
            default:
                Logger.info(logTag, "onClick not handle view. view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
        }
    }

    /**
     * Copies the stored period's begin and end into the config and sends the whole config. The
     * reply only decides whether a failure toast appears: the config already holds the new times,
     * and refreshSwitch redraws from it either way.
     */
    private void setNightPlanTime() {
        loadingView.setVisibility(View.VISIBLE);
        fillLightResponse.setBeginTime(periodInfo.getBeginSecond());
        fillLightResponse.setEndTime(periodInfo.getEndSecond());

        String requestJson = ProtocolUtils.buildRequestWithData("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        iotDevice.invokeSkService(requestJson, new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean isCallbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<BaseResponse> resp2) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!resp2.isSuccessful() || !resp2.isResponseValid()) {
                    Logger.warn(logTag, "setNightPlanTime onResponse: failure.");
                    ToastUtil.show(getString(R.string.setting_failed));
                } else {
                    BaseResponse respBody = resp2.getData();
                    if (respBody == null || !respBody.isSuccess()) {
                        Logger.warn(logTag, "setNightPlanTime onResponse: failure.");
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
                refreshSwitch();
            }
        });
    }
}
