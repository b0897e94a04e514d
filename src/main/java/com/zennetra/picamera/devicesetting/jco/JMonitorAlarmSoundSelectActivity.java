/*
 * Lets the user choose the sound a camera plays on alarm, using codes 1 for warning, 2 for dog and
 * 3 for no prompt. `loadData` runs `CapacityChecker` on an io thread and handles the result on the
 * main thread. On success, `applyController` builds a `SoundSelectController`, attaches it to the
 * three items, then loads device properties; once those load, the controller queries the current
 * alarm audio type and marks the matching item. Clicking an item sends its code to the device, and
 * the item is marked only after the device confirms. The shared loading view is shown during each
 * async step.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.AlarmSchedule;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class JMonitorAlarmSoundSelectActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = "JMonitorAlarmSoundSelectActivity";

    /**
     * Exactly one of these three items is marked selected at a time, through `selectOption`.
     */
    private CheckSettingItemView2 warningItem;
    private CheckSettingItemView2 dogItem;
    private CheckSettingItemView2 noPromptItem;

    private CameraInfo cameraInfo;

    private LoadingView loadingView = null;

    /**
     * Stays null until the capacity check succeeds, and `loadDeviceProperties` dereferences it, so
     * that method must only run after `applyController` has assigned it.
     */
    private SoundSelectController soundController = null;

    /**
     * Handles the device side of the screen: it reads and writes the alarm audio type through its
     * own `CommonDevice`, and updates the outer activity's items.
     */
    private class SoundSelectController implements ConfirmListener, View.OnClickListener {
        protected CommonDevice deviceApi = null;
        protected CommonDeviceCapacity device;

        /**
         * Points to the enclosing activity and is used to reach its items, loading view and string
         * resources.
         */
        protected JMonitorAlarmSoundSelectActivity activity = JMonitorAlarmSoundSelectActivity.this;

        public SoundSelectController(CommonDeviceCapacity device) {
            this.device = device;
            // The device API is built from the outer `cameraInfo`, so `getData` must already have
            // set it before a controller is constructed.
            this.deviceApi = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        // 1 = warning, 2 = dog, 3 = no prompt
        public void selectOption(int option) {
            // Any code other than 1, 2 or 3 (for example 0 or 4) is logged and returns, leaving
            // the current selection as it was.
            CheckSettingItemView2 view = null;

            if (option == 1) {
                view = activity.warningItem;
            } else if (option == 2) {
                view = activity.dogItem;
            } else if (option == 3) {
                view = activity.noPromptItem;
            } else {
                Logger.error(TAG, "wrong sounden value from device, check please:" + option);
                return;
            }

            // Only the matching item is marked selected; the other two are cleared.
            activity.warningItem.setSelected(false);
            activity.dogItem.setSelected(false);
            activity.noPromptItem.setSelected(false);
            view.setSelected(true);
        }

        private void loadSoundOption() {
            // On success, the device's `getAlarmType` value goes straight to `selectOption`. A
            // failure is only logged, with no toast, so no item becomes selected.
            deviceApi.queryAlarmAudio(new ResponseCallback<AlarmSchedule>() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<AlarmSchedule> result) {
                    if (result.isSuccessful() && result.getResult() != null) {
                        //success
                        selectOption(result.getResult().getAlarmType());
                    } else {
                        Logger.error(TAG, "switch infrared mode failure.");
                    }
                }

                @Override
                public Class<AlarmSchedule> getResponseClass() {
                    return AlarmSchedule.class;
                }
            });
        }

        @Override
        public void attach() {
            // The items come from `findViews`, so the views must be found before the controller is
            // attached.
            activity.warningItem.setOnClickListener(this);
            activity.dogItem.setOnClickListener(this);
            activity.noPromptItem.setOnClickListener(this);
        }

        @Override
        public void refresh() {
            loadSoundOption();
        }

        @Override
        public void onClick(View v) {
            // Starts at 1, so a click from an unknown view id is logged and still sends option 1.
            int selectedOption = 1;
            switch (v.getId()) {
                case R.id.view_warning :
                    selectedOption = 1;
                    break;
                case R.id.view_dog :
                    selectedOption = 2;
                    break;
                case R.id.view_no_prompt :
                    selectedOption = 3;
                    break;
                default:
                    Logger.error(TAG, "onClick: unHandle click event, please check!");
                    break;
            }

            activity.loadingView.setVisibility(View.VISIBLE);
            // `selectedOption` is reassigned in the switch, so this final copy is what the
            // anonymous callback can capture.
            final int chosenOption = selectedOption;
            deviceApi.setAlarmAudioType(selectedOption, new SettingCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> result) {
                    // The loading view is hidden on every response path before the result is
                    // examined.
                    activity.loadingView.setVisibility(View.GONE);

                    String toastMessage;

                    // There are three outcomes. On success the clicked item is selected and the
                    // method returns without a toast; an unsupported response shows the no-support
                    // message; anything else shows the generic failure. The visible selection
                    // changes only after the device confirms.
                    if (result.isSuccessful() && result.getResult() != null) {
                        SettingResponse response = result.getResult();
                        if (response.isSuccess()) {
                            selectOption(chosenOption);
                            return;
                        } else if (response.isUnsupported()) {
                            Logger.error(TAG, "setVolumeMicConfig: failure:" + response);
                            toastMessage = activity.getString(R.string.setting_no_support_device);
                        } else {
                            Logger.error(TAG, "setVolumeMicConfig: failure:" + response);
                            toastMessage = activity.getString(R.string.setting_failed);
                        }
                    } else {
                        Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                        toastMessage = activity.getString(R.string.setting_failed);
                    }

                    ToastUtil.show(toastMessage);
                }

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }
            });
        }
    }

    private SoundSelectController createController(CommonDeviceCapacity deviceCapacity) {
        return new SoundSelectController(deviceCapacity);
    }

    private void checkDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        // The capacity request runs on the io scheduler, and its boolean result is delivered on
        // the Android main thread so the views can be updated.
        CapacityChecker.check(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (!success) {
                        Logger.error(TAG, "request device capacity failed. cameraInfo: "
                                + cameraInfo.toDebugString());
                    }

                    // If the activity is no longer started, it returns before hiding the loader or
                    // attaching a controller; a failed check has already been logged at this
                    // point.
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    if (success) {
                        // After a successful check, the camera's iot device is treated as a
                        // `CommonDeviceCapacity` and used to build the controller.
                        applyController((CommonDeviceCapacity)cameraInfo.getIotDevice());
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                });
    }


    private void loadDeviceProperties() {

        loadingView.setVisibility(View.VISIBLE);

        // The loaded property value is not read here. A successful load only triggers `refresh`,
        // which starts the alarm audio query, while a failure shows a device-info error.
        DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                soundController.refresh();

                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Logger.error(TAG, "initDevicePropertyValue() onFailed");
                ToastUtil.show(getString(R.string.error_request_device_info));

                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JMonitorAlarmSoundSelectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_monitor_alarm_sound_select);
        getData();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();

        String iotId = intent.getStringExtra("extra_iot_id");
        // The camera is looked up by iot id before `loadData` starts the capacity check, which
        // needs `cameraInfo`.
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

        initParams();
        initVariables();
        loadData();
    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {
        // Starts the chain: capacity check, then controller, then device properties, then the
        // current sound option.
        checkDeviceCapacity();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListeners() {

    }

    /**
     * The order is required: create the controller, attach its listeners, then load properties,
     * because the property callback calls `soundController.refresh()`.
     */
    private void applyController(CommonDeviceCapacity device) {
        soundController = createController(device);
        soundController.attach();

        loadDeviceProperties();
    }

    @Override
    public void findViews() {
        warningItem = (CheckSettingItemView2) findViewById(R.id.view_warning);
        dogItem = (CheckSettingItemView2) findViewById(R.id.view_dog);
        noPromptItem = (CheckSettingItemView2) findViewById(R.id.view_no_prompt);

        // The loading view is shared by the capacity check, the property load and each option
        // change.
        loadingView = findViewById(R.id.view_loading);
    }
}
