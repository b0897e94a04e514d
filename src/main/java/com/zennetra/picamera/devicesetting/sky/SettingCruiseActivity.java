/*
 * Shows and edits a camera's cruise settings: the on/off switch, the panorama or fixed-point mode,
 * one cruise time period, and the interval and stay-duration spinners. getData reads the camera id
 * from the launch intent, builds the device object and starts a capacity request. That request's
 * result picks the interval lists and the period editor, then loads the device properties. Those
 * properties feed the list, spinners and switches. Each write goes to the device through a
 * DeviceCallback; on success the cached DeviceProperties from cameraInfo.getIpcState() are
 * updated, and the matching refresh method rebuilds the views from that cache.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.model.CruisePointInfo;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SpinnerSettingItemView2;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingCruiseActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingCruiseActivity.class.getSimpleName();
    /**
     * Device handle for every write; created in getData from cameraInfo and cast to
     * CameraSettings.
     */
    private CameraSettings iotDevice;
    private CameraInfo cameraInfo;
    private RecyclerView timePeriodList;
    private TimePeriodsAdapter timePeriodsAdapter;
    private CheckSettingItemView2 panoramaCheck;
    private CheckSettingItemView locationCheck;
    private SpinnerSettingItemView2 intervalSpinner;
    private SpinnerSettingItemView2 stayDurationSpinner;
    private TurnOnOffSettingItemView2 autoSwitch;
    private LoadingView loadingView;
    private int[] intervalValues;
    private String[] intervalNames;
    private int[] stayValues;
    private String[] stayNames;
    /**
     * Set when a capacity result arrives while the activity is not started; onResume clears it and
     * repeats the request.
     */
    private boolean capacityPending = false;
    /**
     * Fresh code from genRequestCode for each period-editor launch started from the time list.
     */
    private int requestCode;
    /**
     * Replaced by the capacity's cruise time only when the capacity request succeeds; otherwise it
     * keeps its last value.
     */
    private int stayTime = 4;  //default stay duration
    /**
     * Cruise mode reported by the capacity, not the device's current cruise mode property; 0, also
     * used when the capacity request fails, selects the default interval lists and the all-day
     * period editor.
     */
    private int cruiseMode = 0;

    /**
     * Rebuilds the switch and the two mode checks from the cached properties, so after a failed
     * write they show the last confirmed state again. The local cruiseMode here is the device
     * property and hides the field of the same name.
     */
    private void refreshSwitch() {
        Logger.info(TAG, "refreshSwitch: ");
        DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();
        IntProperty cruiseSwitch = deviceProperties.getCruisesSwitch();
        IntProperty cruiseMode = deviceProperties.getCruiseMode();
        Logger.info(TAG, "cruiseSwitch:" + cruiseSwitch);
        // Cleared first so that a missing switch property shows as off, with the cruise options
        // hidden.
        autoSwitch.setChecked(false);
        if (cruiseSwitch != null && cruiseSwitch.getValue() == 1) {
            autoSwitch.setChecked(true);
            setCruiseOptionsVisible(true);
        } else {
            setCruiseOptionsVisible(false);
        }
        // Both checks are cleared before one is set, so mode 1 selects panorama, mode 2 selects
        // fixed point, and any other value leaves neither selected.
        panoramaCheck.setSelected(false);
        locationCheck.setSelected(false);
        if (cruiseMode != null) {
            int mode = cruiseMode.getValue();
            Logger.info(TAG, "refreshSwitch: mode = " + mode);
            if (mode == 1) {
                panoramaCheck.setSelected(true);
            } else if (mode == 2) {
                locationCheck.setSelected(true);
            }
        }
    }

    /**
     * Clears the list and shows at most the first entry of the cached cruise plan; with no plan,
     * or an empty one, the list stays empty.
     */
    private void refreshUI() {
        timePeriodsAdapter.clearPeriods();
        DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();
        DataHolder<DayOfWeekTimeInfo[]> cruisePlan = deviceProperties.getCruisePlan();
        Logger.info(TAG, "refreshUI: " + cruisePlan );
        if (cruisePlan == null || cruisePlan.getValue() == null || cruisePlan.getValue().length == 0) {
            Logger.info(TAG, "refreshUI: cruisePlan is null");
        } else {
            DayOfWeekTimeInfo[] infos = cruisePlan.getValue();
            if (infos == null || infos.length == 0) {
                timePeriodsAdapter.addPeriod(createDefaultTimePeriod());
            } else {
                timePeriodsAdapter.addPeriod(infos[0]);
            }
        }
    }

    /**
     * Sends a cruise mode to the device; mode is 1 for panorama or 2 for fixed point, as sent from
     * onClick. deviceProperties is captured before the call so the callback writes into the same
     * cache object.
     */
    private void setCruiseMode(final int mode) {
        final DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();

        loadingView.setVisibility(View.VISIBLE);
        iotDevice.setCruiseMode(mode, new DeviceCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.debug(TAG, "response:" + response.toString());
                loadingView.setVisibility(View.INVISIBLE);
                // A write counts as done only when both isSuccess and code 200 hold; either way
                // refreshSwitch then redraws from the cache.
                if (response.isSuccess() && (response.getCode() == 200)) {
                    IntProperty cruiseMode = deviceProperties.getCruiseMode();
                    if (cruiseMode != null) {
                        cruiseMode.setValue(mode);
                    } else {
                        Logger.info(TAG, "onResponse: not support set cruise mode");
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.cruise_mode_change_failed));
                }
                refreshSwitch();
            }
        });
    }

    /**
     * Sends the cruise switch as 1 or 0 and, on success, stores it in the cached switch property.
     * refreshSwitch afterwards sets autoSwitch from the cache, so a failed request puts the switch
     * back.
     */
    private void setCruiseSwitch(final int on) {
        Logger.debug(TAG, "setCruiseSwitch:" + on);
        final DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();
        loadingView.setVisibility(View.VISIBLE);
        iotDevice.setCruisesSwitch(on, new DeviceCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.debug(TAG, "response:" + response.toString());
                loadingView.setVisibility(View.INVISIBLE);
                if (response.isSuccess() && (response.getCode() == 200)) {
                    IntProperty cruiseSwitch = deviceProperties.getCruisesSwitch();
                    if (cruiseSwitch != null) {
                        cruiseSwitch.setValue(on);
                    } else {
                        Logger.info(TAG, "onResponse: not support set cruise mode");
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.cruise_mode_open_failed));
                }
                refreshSwitch();
            }
        });

    }
    
    /**
     * Uploads one default period when the device has no cruise plan. The list fills only when that
     * upload's callback calls refreshUI; the refreshUI call right after this in initDeviceProperty
     * still finds the plan empty.
     */
    private void setDefaultCruisePlan() {
        timePeriodsAdapter.notifyDataSetChanged();
        DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();
        if (deviceProperties == null) {
            Logger.info(TAG, "setDefaultCruisePlan, SkyIPCPropertyValue is null");
            return;
        }
        DataHolder<DayOfWeekTimeInfo[]> cruisePlan = deviceProperties.getCruisePlan();
        if (cruisePlan == null || cruisePlan.getValue() == null || cruisePlan.getValue().length == 0) {
            List<DayOfWeekTimeInfo> uploadPeriod = new ArrayList<>();
            DayOfWeekTimeInfo timeInfo = createDefaultTimePeriod();
            uploadPeriod.add(timeInfo);
            uploadTimePeriods(uploadPeriod);
        }
    }

    /**
     * Shows or hides the plan, time list, both mode checks and the interval spinner together. The
     * stay-duration spinner is not included; refreshSpinnerSelection controls it.
     */
    private void setCruiseOptionsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.view_cruise_plan).setVisibility(visibility);
        findViewById(R.id.view_time_periods).setVisibility(visibility);
        findViewById(R.id.view_panorama_cruise).setVisibility(visibility);
        findViewById(R.id.view_location_cruise).setVisibility(visibility);
        findViewById(R.id.view_setting_cruise_time_interval).setVisibility(visibility);//巡航时间间隔
        ((CommonSettingLayout)findViewById(R.id.layout_cruise_options)).setDividerAtEnd(!visible);
    }

    /**
     * Starts this screen for a camera; only the iot id travels in the intent, under the key
     * getData reads back.
     */
    public static void launch(Context context, CameraInfo camera) {
        Intent intent = new Intent(context, SettingCruiseActivity.class);
        intent.putExtra("extra_iot_id", camera.getIotId());
        context.startActivity(intent);
    }

    /**
     * Records the chosen interval for analytics, then sends it to the device. The cached interval
     * property is not updated, and only a non-200 code shows the failure toast.
     */
    private void setCruiseInterval(int interval) {
        EventTracker.trackCruiseInterval(SettingCruiseActivity.this, interval);
        // update device interval value
        loadingView.setVisibility(View.VISIBLE);
        iotDevice.setCruiseInterval(interval, new DeviceCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                Logger.debug(TAG, "updateCruiseInterval, isSuccess:"
                        + response.isSuccess() + ",code:" + response.getCode());
                // Unlike the mode and switch writes, this does not check isSuccess.
                if (response.getCode() != 200) {
                    ToastUtil.showToast(R.string.setting_failed);
                }
            }
        });
    }

    /**
     * Sends the chosen stay duration. This parameter hides the stayTime field, which stays
     * unchanged.
     */
    private void setCruiseStayTime(int stayTime) {
        // update device stay duration value
        loadingView.setVisibility(View.VISIBLE);
        iotDevice.setPresentStayDuration(stayTime, new DeviceCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                Logger.debug(TAG, "updateCruiseStayTime, isSuccess:"
                        + response.isSuccess() + ",code:" + response.getCode());
                if (response.getCode() != 200) {
                    ToastUtil.showToast(R.string.setting_failed);
                }
            }
        });
    }

    /**
     * Sends the whole period list as the device's cruise plan. On success the array is written
     * into the cached plan, creating the holder when absent. refreshUI runs on success and failure
     * alike, so the list always ends up matching the cache.
     */
    private void uploadTimePeriods(final List<DayOfWeekTimeInfo> periods) {
        Logger.debug(TAG, "uploadTimePeriod:" + periods);
        final DeviceCallback deviceCallBack = new DeviceCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                if (response.isSuccess() && response.getCode() == 200) {
                    DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();
                    DataHolder<DayOfWeekTimeInfo[]> cruisePlan = deviceProperties.getCruisePlan();
                    if (cruisePlan != null) {
                        Logger.debug(TAG, "onResponse: cruisePlan is not null");
                    } else {
                        Logger.debug(TAG, "onResponse: cruisePlan is null");
                        cruisePlan = new DataHolder<>();
                    }
                    // Example: a list holding one period becomes a one-element array; refreshUI
                    // then shows that element.
                    cruisePlan.setValue(periods.toArray(new DayOfWeekTimeInfo[periods.size()]));
                    deviceProperties.setCruisePlan(cruisePlan);
                } else {
                    ToastUtil.showToast(getString(R.string.setting_failed));
                    Logger.error(TAG, "uploadTimePeriod:" + response);
                }
                refreshUI();
            }
        };

        // Without a device object the callback never runs, so the cache and the list stay as they
        // were.
        if(iotDevice!=null){
            iotDevice.setCruisePlanList(periods, deviceCallBack);
        }else{
            Logger.warn(TAG,"uploadTimePeriod: iotDevice create failed");
        }
    }

    /**
     * Builds a period for today in seconds since local midnight. Example at 10:30:00: the start is
     * 10:31:00, which is 37860 seconds, and the end is 37860 + 14400 = 52260 seconds. After 19:59
     * the end passes 86400.
     */
    private DayOfWeekTimeInfo createDefaultTimePeriod() {
        DayOfWeekTimeInfo defaultTimeInfo = new DayOfWeekTimeInfo();
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so this yields 0 to 6.
        int weekday = week - 1; // 星期天0
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();
        // the period starts one minute from now and lasts four hours
        long endTime = System.currentTimeMillis() + 60 * 1000;
        // The cast applies to the millisecond difference before the division. That difference is
        // at most about 100,860,000 ms even with four hours added, so it fits an int.
        defaultTimeInfo.setStartTime((int)(endTime - startTime) / 1000); // value / 1000 => s
        defaultTimeInfo.setEndTime((int)(4 * 60 * 60 * 1000 + endTime - startTime) / 1000); // value / 1000 => s
        defaultTimeInfo.setDayOfWeek(weekday);
        List<Integer> periods = new ArrayList<>();
        periods.add(weekday);
        defaultTimeInfo.setDaysOfWeek(periods);
        return defaultTimeInfo;
    }

    /**
     * Asks the device for its capacity on an io thread and handles the answer on the main thread.
     * The answer decides the interval lists and the period editor before the device properties
     * load. The subscription is passed to addDisposable.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityChecker.requestCapacity(cameraInfo.getRootCamera())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }
                        // Returns before touching views when the activity is no longer started.
                        // The request is then repeated on resume.
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        // A failed request uses mode 0, so the default interval lists and the
                        // all-day period editor are used.
                        int cruiseMode = 0;
                        if (isSuccess) {
                            stayTime = ((CommonDeviceCapacity)cameraInfo.getIotDevice()).getCruiseTime();
                            cruiseMode = ((CommonDeviceCapacity)cameraInfo.getIotDevice()).getCruiseMode();
                        }
                        setupModeOptions(cruiseMode);
                        // Runs only after setupModeOptions, so the interval and stay arrays exist
                        // before refreshSpinnerSelection searches them.
                        initDeviceProperty();
                    }
                }
        ));
    }

    /**
     * Loads the device properties into cameraInfo. On success, it seeds a default plan if needed
     * and refreshes the list, spinners and switches from the loaded cache.
     */
    private void initDeviceProperty() {
        // add loading process
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(cameraInfo,
                new DevicePropertyLoader.PropertyCallback() {
                    @Override
                    public void onSuccess(@NonNull DeviceProperty property) {
                        loadingView.setVisibility(View.INVISIBLE);
                        setDefaultCruisePlan();
                        refreshUI();
                        refreshSpinnerSelection();
                        refreshSwitch();
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        ToastUtil.showToast(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Binds the period list to a vertical RecyclerView with dividers. A tap opens one of two
     * period editors, chosen by the capacity mode, and the edited result returns through
     * onActivityResult.
     */
    private void initTimePeriodList() {
        timePeriodList = (RecyclerView)findViewById(R.id.view_time_periods);
        timePeriodsAdapter = new TimePeriodsAdapter();
        timePeriodList.setAdapter(timePeriodsAdapter);

        timePeriodsAdapter.setOnItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DayOfWeekTimeInfo timeinfo) {
                // Each tap gets a new request code, which is stored in the field.
                requestCode = genRequestCode();
                if (!isAllDayMode()) { // 非全天巡航使用的上传时间段activity
                    SelectTimePeriodActivity.PeriodRequest request = new SelectTimePeriodActivity.PeriodRequest();
                    request.title = getResources().getString(R.string.cruise_period);
                    request.operate = true;
                    request.isWithoutDay = false;
                    request.isShutdownSettings = false;
                    request.isShowDeleteButton = false;
                    request.index = position;
                    Logger.info(TAG, "SelectTimePeriodActivity startTime="+timeinfo.getStartTime()+"endTime="+timeinfo.getEndTime());
                    request.period = timeinfo;
                    // The editor receives the current stayTime as its interval.
                    request.interval = stayTime;
                    SelectTimePeriodActivity.start(SettingCruiseActivity.this, request, requestCode);
                } else { // 全天巡航使用的上传时间段activity
                    // Stay times below 4 or from 24 upward are replaced by 4. For example, 2 and
                    // 30 both send 4, while 8 is sent as 8.
                    if (stayTime < 4 || stayTime >= 24) {
                        CruiseTimePeriodActivity.start(SettingCruiseActivity.this, cameraInfo, requestCode, position, timeinfo, 4);  // 使用内部默认的巡航时间
                    }else{
                        CruiseTimePeriodActivity.start(SettingCruiseActivity.this, cameraInfo, requestCode, position, timeinfo, stayTime);  // 以嵌入式设备返回的stayTime为准
                    }
                }
            }
        });

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        timePeriodList.setLayoutManager(manager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        timePeriodList.addItemDecoration(divider);
    }

    /**
     * Stores the capacity mode and loads the matching interval names and values. Mode 1 and mode 2
     * have their own lists; every other value uses the defaults. The stay lists are the same in
     * every mode. Each name array must line up by index with its value array, because the spinners
     * report only positions.
     */
    private void setupModeOptions(int mode) {
        cruiseMode = mode;
        if (mode == 1) {
            intervalValues = getResources().getIntArray(R.array.all_day_cruise_time_interval_value_list_mode1);
            intervalNames = getResources().getStringArray(R.array.all_day_cruise_time_interval_name_list_mode1);
        } else if (mode == 2) {
            intervalValues = getResources().getIntArray(R.array.all_day_cruise_time_interval_value_list_mode2);
            intervalNames = getResources().getStringArray(R.array.all_day_cruise_time_interval_name_list_mode2);
        } else {
            intervalValues = getResources().getIntArray(R.array.cruise_time_interval_value_list_default);
            intervalNames = getResources().getStringArray(R.array.cruise_time_interval_name_list_default);
        }

        stayValues = getResources().getIntArray(R.array.cruise_stay_value_list);
        stayNames = getResources().getStringArray(R.array.cruise_stay_name_list);

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this, R.layout.item_spiner_simple_text, intervalNames);
        ArrayAdapter<String> stayAdapter = new ArrayAdapter<String>(this, R.layout.item_spiner_simple_text, stayNames);
        intervalSpinner.setAdapter(intervalAdapter);
        stayDurationSpinner.setAdapter(stayAdapter);
        // Any selection change reaches this listener, including one made in code by
        // refreshSpinnerSelection, and sends the value at that position to the device.
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "cruiseIntervalView onItemSelected:" + position);
                // The bounds check drops positions with no matching value when the name list is
                // longer than the value list.
                if (intervalValues != null && position < intervalValues.length) {
                    setCruiseInterval(intervalValues[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        stayDurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "cruiseStayView onItemSelected:" + position);
                if (stayValues != null && position < stayValues.length) {
                    setCruiseStayTime(stayValues[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * True only for capacity mode 0, including the fallback after a failed capacity request.
     */
    private boolean isAllDayMode() {
        return cruiseMode == 0;
    }

    /**
     * Fixed-point cruising needs at least two saved cruise points. Missing properties, a missing
     * path or a null array all count as not enough.
     */
    private boolean hasEnoughCruisePoints() {
        int minPloint = 2;
        DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();
        boolean haseEnough = false;
        if (deviceProperties != null) {
            DataHolder<CruisePointInfo[]> cruisePath = deviceProperties.getCruisePath();
            if (cruisePath != null) {
                haseEnough = cruisePath.getValue() != null && cruisePath.getValue().length >= minPloint;
            } else {
                Logger.debug(TAG, "refreshCruisePath, cruisePath is null");
            }
        }
        return haseEnough;
    }

    private boolean isLongStay() {
        return stayTime >= 24;
    }

    /**
     * Moves each spinner to the entry whose value equals the device's value. A value not in the
     * list falls back to position 0; for example, with values {a, b, c}, a device value of b
     * selects 1. The stay spinner is shown only when the device marks that property as supported.
     */
    private void refreshSpinnerSelection() {
        // update spinner selection
        DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();
        if (deviceProperties != null) {
            if(deviceProperties.getCruiseInterval()!=null){
                int propValue = deviceProperties.getCruiseInterval().getValue();
                Logger.debug(TAG, "init CruiseInterval:" + propValue);
                int index = 0;
                for (int i = 0; i < intervalValues.length; i++) {
                    if (propValue == intervalValues[i]) {
                        index = i;
                        break;
                    }
                }
                intervalSpinner.setSelection(index);
            }

            IntProperty stayDuration = deviceProperties.getPresentStayDuration();
            if(stayDuration!=null && stayDuration.isSupported()){
                stayDurationSpinner.setVisibility(View.VISIBLE);
                int propValue = stayDuration.getValue();
                Logger.debug(TAG, "init stayDuration:" + propValue);
                int index = 0;
                for (int i = 0; i < stayValues.length; i++) {
                    if (propValue == stayValues[i]) {
                        index = i;
                        break;
                    }
                }
                stayDurationSpinner.setSelection(index);
            } else{
                stayDurationSpinner.setVisibility(View.GONE);
            }
        } else {
            Logger.warn(TAG, "propertyValue is null");
        }
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            iotDevice = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
            loadDeviceCapacity();
        }
    }

    @Override
    protected void initUI() {
        autoSwitch = (TurnOnOffSettingItemView2)findViewById(R.id.view_cruise_auto);
        panoramaCheck = (CheckSettingItemView2)findViewById(R.id.view_panorama_cruise);
        locationCheck = (CheckSettingItemView)findViewById(R.id.view_location_cruise);
        intervalSpinner = (SpinnerSettingItemView2)findViewById(R.id.view_setting_cruise_time_interval);
        stayDurationSpinner = (SpinnerSettingItemView2)findViewById(R.id.view_setting_cruise_stay_duration);
        loadingView = (LoadingView)findViewById(R.id.view_loading);

        autoSwitch.setOnClickListener(this);
        panoramaCheck.setOnClickListener(this);
        locationCheck.setOnClickListener(this);
        initTimePeriodList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_cruise);
        // The content view is set before getData, so the views exist when the capacity chain
        // starts touching them.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats a capacity request whose result arrived while the activity was stopped.
        if (capacityPending) {
            capacityPending = false;
            loadDeviceCapacity();
        }
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            DayOfWeekTimeInfo info = data.getParcelableExtra("EXTRA_PERIOD");
            int operate = data.getIntExtra("EXTRA_OPERATE", 0);
            int index = data.getIntExtra("EXTRA_INDEX", -1);
            // operate 1: an existing period was edited
            if (operate == 1) {
                if (index != -1) {
                    timePeriodsAdapter.updatePeriod(index, info);
                }
            }
            uploadTimePeriods(timePeriodsAdapter.getPeriods());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_panorama_cruise:
                EventTracker.trackCruiseMode(SettingCruiseActivity.this, "auto");
                setCruiseMode(1); //全景模式
                break;
            case R.id.view_location_cruise:
                // Fixed-point mode is sent only when at least two cruise points exist; otherwise a
                // toast explains the limit and nothing is sent.
                if (!hasEnoughCruisePoints()) {
                    ToastUtil.showToast(getString(R.string.fix_point_need_more_than_two_point));
                } else {
                    EventTracker.trackCruiseMode(SettingCruiseActivity.this, "fixPoint");
                    setCruiseMode(2); //定点模式
                }
                break;
            case R.id.view_cruise_auto:
                EventTracker.trackCruiseMode(SettingCruiseActivity.this, "auto");
                // The switch's checked state at click time decides the value sent; refreshSwitch
                // later resets it from the device's answer.
                setCruiseSwitch(autoSwitch.isChecked() ? 1 : 0);
                break;
            default:
                break;
        }
    }
}
