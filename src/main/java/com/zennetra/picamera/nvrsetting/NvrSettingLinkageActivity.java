/*
 * Lets the user turn the linkage tracking and alarm options on or off for one NVR channel. The
 * base class reports the chosen channel through onChannelSelected, which resets the state,
 * disables both switches and checks the channel's capabilities off the main thread. If the
 * capability object has its device flag set, a ChannelLinkageController takes over the switch
 * clicks, reads the current values from the device and enables the switches. Each click sends both
 * switch states and flips the clicked switch back if the device rejects the change. Only the
 * controller held in linkageController is current.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.LinkageSetting;
import com.zennetra.picamera.bean.response.LinkageResp;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class NvrSettingLinkageActivity extends BaseNvrChannelSettingActivity {
    protected final String TAG = NvrSettingLinkageActivity.class.getSimpleName();

    private CameraInfo camera;

    private TurnOnOffSettingItemView trackingSwitch;
    private TurnOnOffSettingItemView alarmSwitch;
    private LoadingView loadingView;
    /**
     * Built for the current channel in onChannelSelected; the toggle methods of
     * DeviceLinkageController send their commands through it.
     */
    private BaseIOTDevice linkageDevice = null;
    /**
     * Null between a channel change and a positive capability check; ChannelLinkageController
     * compares itself with this field to drop replies that belong to an earlier channel.
     */
    private DeviceLinkageController linkageController = null;

    /**
     * Disabling also unchecks both switches, so a channel that is unsupported or still loading
     * never shows old values. Enabling leaves the checked states for the controller to set.
     */
    private void setSwitchesEnabled(boolean enabled) {
        alarmSwitch.setEnabled(enabled);
        trackingSwitch.setEnabled(enabled);
        if (!enabled) {
            alarmSwitch.setChecked(false);
            trackingSwitch.setChecked(false);
        }
    }

    public static void launch(Context context, CameraInfo info, int channel) {
        Intent intent = new Intent(context, NvrSettingLinkageActivity.class);
        intent.putExtra("extra_iot_id", info.getIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    private void applyLinkageSupport(CommonDeviceCapacity capacity) {
        // A null capacity counts as unsupported.
        boolean deviceSupport = capacity != null ? capacity.isDeviceFlagged() : false;
        if (deviceSupport) {
            // createController returns a ChannelLinkageController in every case, so the loadValues
            // and onClick that run here are that subclass's overrides.
            linkageController = createController(capacity);
            linkageController.bindClickListeners();
            linkageController.loadValues();
            setSwitchesEnabled(true);
        } else {
            ToastUtil.show(getString(R.string.setting_no_support_device));
            setSwitchesEnabled(false);
        }
    }

    private DeviceLinkageController createController(CommonDeviceCapacity capacity) {
        return new ChannelLinkageController(capacity);
    }

    @Override
    protected void getData() {
        super.getData();
    }

    private void requestDeviceInfo() {
        // The capability check runs on an IO thread and its result is observed on the main thread,
        // because the consumer touches views.
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.checkCapacity(camera)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            // The failure is logged before the started-state check, so it is
                            // recorded even when the screen is no longer shown.
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + camera.toDebugString());
                        }

                        // Once the activity has left the started state the result is dropped, and
                        // the loading view is not hidden either.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        // On success the camera's IoT device is read as its capability object; on
                        // failure a toast is shown and the switches stay disabled from
                        // onChannelSelected.
                        if (aBoolean) {
                            applyLinkageSupport((CommonDeviceCapacity) camera.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    protected void initUI() {
        super.initUI();
        trackingSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_linkage_tracking);
        alarmSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_linkage_alarm);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        // Switches start disabled and unchecked until a channel passes the capability check.
        setSwitchesEnabled(false);
    }

    @Override
    protected void onChannelInfoFailed() {
        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onChannelInfoEmpty() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_linkage);
        getData();
    }

    @Override
    protected void onChannelSelected(CameraInfo cameraInfo) {
        // Each channel change clears linkageController first. Replies still arriving for the
        // previous controller then fail the identity check in ChannelLinkageController and are
        // ignored.
        camera = cameraInfo;
        linkageDevice = IotDeviceFactory.createDevice(camera);
        linkageController = null;
        setSwitchesEnabled(false);
        requestDeviceInfo();
    }

    /**
     * Base controller that reads and writes linkage through the camera's DeviceProperties. Its
     * LinkageSetting object is shared with the camera state and changed in place.
     * ChannelLinkageController overrides loading and click handling to use direct device commands.
     */
    private class DeviceLinkageController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capacity;

        public DeviceLinkageController(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        private void toggleTracking() {
            loadingView.setVisibility(View.VISIBLE);
            // The update is optimistic: the new value is written into the shared object before
            // sending, and the old value is kept for rollback. For example, a checked switch with
            // stored tracking 0 sets it to 1, and a reply code other than 200 puts back 0 and
            // unchecks the switch.
            final LinkageSetting setting = ((DeviceProperties) camera.getIpcState()).getMasterSlaveLinkage().getValue();
            int trackingValue = trackingSwitch.isChecked() ? 1 : 0;
            int previousTrackingValue = setting.getTracking();
            setting.setTracking(trackingValue);
            DeviceCallback callback = new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    // Replies that arrive while the activity is not resumed are ignored entirely,
                    // so neither the loading view nor a rollback is applied.
                    if (!isResumedState()) {
                        return;
                    }
                    Logger.debug(TAG, "onLinkageTrackOnclick:" + deviceResponse);

                    loadingView.setVisibility(View.INVISIBLE);

                    if (200 != deviceResponse.getCode()) {
                        setting.setTracking(previousTrackingValue);
                        trackingSwitch.setChecked(previousTrackingValue == 1);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            ((CameraSettings)linkageDevice).setMasterSlaveLinkage(setting, callback);
        }

        private void toggleAlarm() {
            loadingView.setVisibility(View.VISIBLE);
            // Same optimistic write and rollback as toggleTracking, applied to the alarm field.
            final LinkageSetting setting = ((DeviceProperties) camera.getIpcState()).getMasterSlaveLinkage().getValue();
            int alarmValue = alarmSwitch.isChecked() ? 1 : 0;
            int previousAlarmValue = setting.getAlarm();
            setting.setAlarm(alarmValue);
            DeviceCallback callback = new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    if (!isResumedState()) {
                        return;
                    }
                    Logger.debug(TAG, "onLinkageTrackOnclick:" + deviceResponse);

                    loadingView.setVisibility(View.INVISIBLE);

                    if (200 != deviceResponse.getCode()) {
                        setting.setAlarm(previousAlarmValue);
                        alarmSwitch.setChecked(previousAlarmValue == 1);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            ((CameraSettings)linkageDevice).setMasterSlaveLinkage(setting, callback);
        }

        @Override
        public void bindClickListeners() {
            trackingSwitch.setOnClickListener(this);
            alarmSwitch.setOnClickListener(this);
        }

        @Override
        public void loadValues() {
            loadingView.setVisibility(View.VISIBLE);
            DevicePropertyLoader.getInstance().load(camera, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onLoaded(@NonNull DeviceProperty devicePropertyValue) {
                    // Values are read from the camera's IPC state rather than from the callback
                    // argument; if that state or its linkage holder is missing, only the loading
                    // view is hidden.
                    DeviceProperties deviceProperties = (DeviceProperties) camera.getIpcState();
                    if (deviceProperties != null && deviceProperties.getMasterSlaveLinkage() != null) {
                        DataHolder<LinkageSetting> masterSlaveLinkage = deviceProperties.getMasterSlaveLinkage();
                        LinkageSetting linkageSetting = masterSlaveLinkage.getValue();
                        if (masterSlaveLinkage != null) {
                            Logger.info(TAG, "MasterSlaveLinkage: " + linkageSetting);
                            applyValues(linkageSetting.getTracking(), linkageSetting.getAlarm());
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed() {
                    Log.w(TAG, "initDevicePropertyValue() onFailed");
                    ToastUtil.show(getString(R.string.error_request_device_info));
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_linkage_alarm:
                    toggleAlarm();
                    break;
                case R.id.view_linkage_tracking:
                    toggleTracking();
                    break;
            }
        }

        /**
         * Only the value 1 checks a switch; 0 or any other value leaves it unchecked.
         */
        protected void applyValues(int trackingValue, int alarmValue) {
            trackingSwitch.setChecked(trackingValue == 1);
            alarmSwitch.setChecked(alarmValue == 1);
        }
    }

    private class ChannelLinkageController extends DeviceLinkageController {
        private CommonDevice commonDevice;

        /**
         * Builds its own CommonDevice at construction, so its commands go to the camera that was
         * current when the controller was created.
         */
        public ChannelLinkageController(CommonDeviceCapacity capacity) {
            super(capacity);
            commonDevice = (CommonDevice) IotDeviceFactory.createDevice(camera);
        }

        @Override
        public void loadValues() {
            loadingView.setVisibility(View.VISIBLE);
            commonDevice.queryLinkage(new ResponseCallback<LinkageResp>() {
                @Override
                public Class<?> getResponseClass() {
                    return LinkageResp.class;
                }

                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<LinkageResp> response) {
                    // Replies for a controller that is no longer current are ignored.
                    if (linkageController != ChannelLinkageController.this) {
                        return;
                    }
                    // The loading view is hidden on every current reply, before the result is checked.
                    loadingView.setVisibility(View.GONE);
                    // Both the code 200 and the success flag must hold before the data is used.
                    if (response.getCode() == 200 && response.isSuccess()) {
                        LinkageResp linkage = response.getData();
                        int trackingValue = 0;
                        int alarmValue = 0;
                        // Each field is parsed from its string on its own and falls back to 0 when
                        // it cannot be parsed, including null, for which Integer.parseInt throws
                        // NumberFormatException. For example, tracking "1" with alarm "x" checks
                        // tracking and leaves alarm unchecked.
                        try {
                            trackingValue = Integer.parseInt(linkage.getTracking());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            alarmValue = Integer.parseInt(linkage.getAlarm());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        applyValues(trackingValue, alarmValue);
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                }
            });
        }

        // Sends both switch states; on failure the given switch is flipped back.
        private void sendLinkageChange(final TurnOnOffSettingItemView switchView) {
            loadingView.setVisibility(View.VISIBLE);
            // Both keys go into every command, so the device receives the full pair and not only
            // the changed value. With alarm checked and tracking unchecked, the map is alarm=1,
            // tracking=0.
            Map<String, Integer> params = new HashMap<>();
            int alarm = alarmSwitch.isChecked() ? 1 : 0;
            int tracking = trackingSwitch.isChecked() ? 1 : 0;
            params.put("alarm", alarm);
            params.put("tracking", tracking);
            commonDevice.setMapCommand(params, new SettingCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    loadingView.setVisibility(View.GONE);
                    if (response.getCode() != 200 || !response.isSuccess()) {
                        // The rollback inverts the clicked switch's checked state at reply time,
                        // so it relies on the switch still showing the value that was sent.
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Overrides the base handler, so clicks go through sendLinkageChange instead of the
            // DeviceProperties path.
            switch (view.getId()) {
                case R.id.view_linkage_alarm:
                    sendLinkageChange(alarmSwitch);
                    break;
                case R.id.view_linkage_tracking:
                    sendLinkageChange(trackingSwitch);
                    break;
            }
        }
    }
}
