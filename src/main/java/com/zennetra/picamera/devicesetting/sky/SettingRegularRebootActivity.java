/*
 * Edits a camera's scheduled reboot plan through an on/off switch, hour and minute wheels and a
 * row of weekday toggles. getData resolves the camera from the IoT id extra and calls
 * loadRebootPlan, which refreshes device properties and then lets refreshUI draw everything from
 * the RebootPlanInfo cached in the camera's DeviceProperties. The switch at once sends the plan
 * with a new enable flag and restores the old flag if the device rejects it. The save button sends
 * enable, weekdays and time together. Both writes change the cached plan object in place, and they
 * reach the device only when IotDeviceFactory returns a CameraSettings.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.RebootPlanInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时重启
 */

public class SettingRegularRebootActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    /**
     * Day codes in Monday-first order. Child i of weekLayout maps to WEEK_DAYS[i], so the layout
     * must hold its weekday views in this order and no more than seven of them.
     */
    private static final String[] WEEK_DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private CameraInfo device;
    private ConstraintLayout timePickLayout;
    private TurnOnOffSettingItemView2 rebootSwitch;
    private LoadingView loadingView;
    private ConstraintLayout weekLayout;
    private TextView saveView;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    /**
     * Toggles one weekday but never lets the last selected day be cleared. Example: with only
     * Monday selected, tapping Monday unselects it, the OR over all children gives 0, and Monday
     * is selected again.
     */
    private final View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ");
            boolean newState = !v.isSelected();
            v.setSelected(newState);
            int selected = 0;
            int count = weekLayout.getChildCount();
            for (int i = 0; i < count; i ++) {
                View child = weekLayout.getChildAt(i);
                selected |= child.isSelected()?1:0;
            }
            if (selected == 0) {
                //没选中一个
                v.setSelected(!newState);
            }
        }
    };

    /**
     * Joins the codes of the selected days with commas and drops the trailing comma. Monday and
     * Friday selected gives "mon,fri"; nothing selected gives an empty string.
     */
    private String selectedWeekDays() {
        int child = weekLayout.getChildCount();
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < child; i++) {
            View childView = weekLayout.getChildAt(i);
            if(childView.isSelected()) {
                builder.append(WEEK_DAYS[i]);
                builder.append(",");
            }
        }
        String result = builder.toString();
        if(result.endsWith(",")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Both wheels use an IntRangeAdapter starting at 0, so a wheel's current index equals the hour
     * or minute it shows. refreshUI and onSaveClick rely on this to pass indexes as values.
     */
    private void initWheels() {
        hourWheel = findViewById(R.id.view_start_hour);
        minuteWheel = findViewById(R.id.view_start_minute);
        hourWheel.setItemsVisibleCount(5);
        hourWheel.setDividerColor(Color.TRANSPARENT);
        hourWheel.setLineSpacingMultiplier(1.5f);
        hourWheel.setCyclic(true);
        hourWheel.setTextColorOut(0xffc7c7c7);
        hourWheel.setTextColorCenter(0xff000000);

        minuteWheel.setItemsVisibleCount(5);
        minuteWheel.setDividerColor(Color.TRANSPARENT);
        minuteWheel.setLineSpacingMultiplier(1.5f);
        minuteWheel.setCyclic(true);

        hourWheel.setAdapter(new IntRangeAdapter(0, 23));
        hourWheel.setCurrentItem(0);
        minuteWheel.setAdapter(new IntRangeAdapter(0, 59));
        minuteWheel.setCurrentItem(0);
    }

    /**
     * Sends the cached plan with only the enable flag changed, and does nothing when the device is
     * not a CameraSettings or no plan is cached. The plan is changed in place before sending, so
     * preValue keeps the old flag for a rollback. refreshUI then redraws the switch from the
     * cached plan, which moves it back after a failure.
     */
    private void onRebootSwitchClick() {
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(device);
        if (!(iotDevice instanceof CameraSettings)) {
            Logger.warn(TAG, "onRegularRebootSwitchClick() device not skyworth");
            return;
        }
        final int enable = rebootSwitch.isChecked()?1:0;

        DeviceProperties ipcState = (DeviceProperties) device.getIpcState();
        if (ipcState == null) {
            Log.d(TAG, "onRegularRebootSwitchClick: ipcState is null");
            return;
        }
        DataHolder<RebootPlanInfo> dataHolder = ipcState.getRebootPlan();
        if (dataHolder == null) {
            Log.d(TAG, "onRegularRebootSwitchClick: rebootPlan is null");
            return;
        }
        RebootPlanInfo plan = dataHolder.getValue();
        if (plan == null) {
            Log.d(TAG, "onRegularRebootSwitchClick: RebootPlanInfo is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        final int preValue = plan.getEnable();

        plan.setEnable(enable);

        ((CameraSettings) iotDevice).setRebootPlan(plan, new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResult(@NonNull DeviceResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Success needs both isSuccess and code 200. On failure with no cached properties
                // left, the callback returns before the toast and before refreshUI.
                if (!(response.isSuccess() && (response.getCode() == 200))) {
                    DeviceProperties ipcState = (DeviceProperties) device.getIpcState();
                    if (ipcState == null) {
                        return;
                    }
                    DataHolder<RebootPlanInfo> dataHolder = ipcState.getRebootPlan();
                    if (dataHolder != null) {
                        RebootPlanInfo plan = dataHolder.getValue();
                        if (plan != null) {
                            plan.setEnable(preValue);
                        }
                    }
                    ToastUtil.show(getString(R.string.setting_failed));
                }
                refreshUI();
            }
        });
    }

    /**
     * Reloads device properties. Callbacks arriving after the activity has been destroyed are
     * dropped, so views are not touched then. Success and failure both redraw from the cached
     * state.
     */
    private void loadRebootPlan() {
        // Uses loadingView, so initViews must have run before getData reaches this from onCreate.
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().loadProperties(device, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onLoaded(@NonNull DeviceProperty property) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                refreshUI();
            }

            @Override
            public void onFailed() {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                refreshUI();
            }
        });
    }

    /**
     * Draws the switch, wheels, weekdays and time-picker visibility from the cached plan, and
     * leaves the views untouched while any level of that plan is missing.
     */
    private void refreshUI() {
        DeviceProperties ipcState = (DeviceProperties) device.getIpcState();
        if (ipcState == null) {
            Logger.debug(TAG, "refreshUI, SkyIPCPropertyValue is null");
            return;
        }

        DataHolder<RebootPlanInfo> dataHolder = ipcState.getRebootPlan();
        if (dataHolder == null) {
            Logger.warn(TAG, "refreshUI, rebootPlan is null");
            return;
        }

        RebootPlanInfo plan = dataHolder.getValue();
        if (plan == null) {
            Logger.warn(TAG, "refreshUI, RebootPlanInfo is null");
            return;
        }
        int checked = plan.getEnable();
        rebootSwitch.setChecked(checked == 1);
        // The time is in seconds after midnight. For 7530, the hour is 7530 / 3600 = 2 and the
        // minute is (7530 / 60) % 60 = 125 % 60 = 5, so the wheels show 02:05.
        int seconds = plan.getTime();
        int hour    = seconds / 3600;
        int minute  = (seconds / 60) % 60;
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
        setWeekChecked(plan.getWeekFlags());
        // The time and weekday row is shown only when enable is exactly 1; any other value also
        // shows the switch as off.
        timePickLayout.setVisibility(checked == 1?View.VISIBLE: View.GONE);
    }

    public static void launch(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingRegularRebootActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        rebootSwitch = findViewById(R.id.view_timing_reboot);
        rebootSwitch.setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        weekLayout = findViewById(R.id.view_week);
        saveView = findViewById(R.id.view_save);
        timePickLayout = findViewById(R.id.layout_time_pick);
        saveView.setOnClickListener(this::onClick);
        initWheels();
    }

    @Override
    protected void getData() {
        // The camera is resolved only when an intent is present, but the plan load starts in both
        // cases.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getSessionHolder().getCameraById(deviceId);
        }
        loadRebootPlan();
    }

    @Override
    public void initParams() {
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initObservers() {
    }

    @Override
    public void initListeners() {
        // Starts every weekday unselected and attaches the toggle listener; refreshUI later
        // selects days from the cached plan.
        rebootSwitch.setOnClickListener(this);
        int count = weekLayout.getChildCount();
        for(int i = 0; i < count; i ++) {
            View view = weekLayout.getChildAt(i);
            view.setSelected(false);
            view.setOnClickListener(weekClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Switch and save clicks share this handler; any other view only produces a warning log.
        switch (v.getId()) {
            case R.id.view_timing_reboot:{
                onRebootSwitchClick();
                break;
            }

            case R.id.view_save: {
                onSaveClick();
                break;
            }

            default: {
                Logger.warn(TAG, "onClick no handle view: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_regular_reboot);
        getData();
    }

    @Override
    public void releaseResources() {
    }

    /**
     * Needs at least one selected day and shows a toast otherwise. Writes enable, week and time
     * into the cached plan, or into a new plan when none is cached. After a success the plan is
     * stored back, and a holder is created if needed.
     */
    private void onSaveClick() {
        // As on the switch path, nothing is sent unless the device is a CameraSettings.
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(device);
        if(!(iotDevice instanceof CameraSettings)) {
            Logger.warn(TAG, "onImageFlipClick() device not skyworth");
            return;
        }
        String weekString = selectedWeekDays();
        // The weekday listener keeps at least one day selected, but setWeekChecked can copy an
        // all-false flag array and leave none selected. Such an empty selection is rejected here
        // with a toast.
        if (TextUtils.isEmpty(weekString)) {
            ToastUtil.show(getString(R.string.repeat_period));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        DeviceProperties ipcState = (DeviceProperties) device.getIpcState();
        DataHolder<RebootPlanInfo> dataHolder = ipcState == null ? null : ipcState.getRebootPlan();
        RebootPlanInfo plan = null;
        if (dataHolder != null) {
            plan = dataHolder.getValue();
        }
        if (plan == null) {
            plan = new RebootPlanInfo();
        }
        // The callback needs an effectively final reference so that, after a success, it can store
        // this same plan object in the cache.
        final RebootPlanInfo finalPlan = plan;
        plan.setEnable(rebootSwitch.isChecked()?1:0);
        plan.setWeek(weekString);
        // Because wheel indexes equal their values, 06:30 is sent as 6 * 3600 + 30 * 60 = 23400
        // seconds.
        plan.setTime(hourWheel.getCurrentItem() * 3600 + minuteWheel.getCurrentItem() * 60);

        ((CameraSettings) iotDevice).setRebootPlan(plan, new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResult(@NonNull DeviceResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // On success the sent plan becomes the cached value; refreshUI runs after both
                // success and failure.
                if (response.isSuccess() && (response.getCode() == 200)) {
                    ToastUtil.show(getString(R.string.setting_success));
                    DeviceProperties ipcState = (DeviceProperties) device.getIpcState();
                    if (ipcState == null) {
                        return;
                    }
                    if (ipcState.getRebootPlan() != null) {
                        ipcState.getRebootPlan().setValue(finalPlan);
                    } else {
                        DataHolder<RebootPlanInfo> dataHolder = new DataHolder<>();
                        dataHolder.setValue(finalPlan);
                        ipcState.setRebootPlan(dataHolder);
                    }
                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                }
                refreshUI();
            }
        });

    }

    /**
     * Clears every weekday, then copies the flags by child index. A null array or one shorter than
     * seven selects only the first child, Monday, as the default.
     */
    private void setWeekChecked(boolean[] checked) {
        int count = weekLayout.getChildCount();
        Log.d(TAG, "initWeekCheck: child count = " + count);
        for (int i = 0; i < count; i ++) {
            View view = weekLayout.getChildAt(i);
            view.setSelected(false);
        }

        if ((checked == null) || (checked.length < 7)) {
            weekLayout.getChildAt(0).setSelected(true);
        } else {
            for (int i = 0; i < count; i ++) {
                weekLayout.getChildAt(i).setSelected(checked[i]);
            }
        }
    }

    /**
     * Wheel adapter over the integers from start to end inclusive, where index i holds start + i.
     * indexOf compares with equals, so only Integer arguments are found and other objects give -1.
     */
    private class IntRangeAdapter implements WheelAdapter {
        private List<Integer> values = new ArrayList<>();

        public IntRangeAdapter(int start, int end) {
            for (int i = start; i <= end; i ++) {
                values.add(i);
            }
        }
        @Override
        public Object getItem(int index) {
            return values.get(index);
        }

        @Override
        public int getItemsCount() {
            return values.size();
        }

        @Override
        public int indexOf(Object o) {
            return values.indexOf(o);
        }
    }
}
