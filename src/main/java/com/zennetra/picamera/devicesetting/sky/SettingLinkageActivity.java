/*
 * Shows two linkage switches, tracking and alarm, for a camera and writes each change to the
 * device. getData looks the camera up by the intent's iot id, builds its device object and binds a
 * presenter, which hooks both switches and loads their current state. createPresenter picks one of
 * two paths: LinkagePresenter updates the cached MasterSlaveLinkage setting and sends it through
 * CameraSettings, while RemoteLinkagePresenter queries the device and sets both values as one map
 * command. In both, a refused change puts the switch back and shows a failure toast.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.LinkageSetting;
import com.zennetra.picamera.bean.response.LinkageResp;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * iotDevice and cameraInfo are set in getData before any presenter is built, since createPresenter
 * and both presenters read them.
 */
public class SettingLinkageActivity extends BaseActivity{
    protected final String logTag = SettingLinkageActivity.class.getSimpleName();
    private com.zennetra.picamera.view.TurnOnOffSettingItemView trackingSwitch;
    private com.zennetra.picamera.view.TurnOnOffSettingItemView alarmSwitch;
    private LoadingView loadingView;
    private BaseIOTDevice iotDevice = null;
    private CameraInfo cameraInfo;

    private LinkagePresenter presenter = null;

    /**
     * Switch values are ints where 1 means on; every other value shows the switch off.
     */
    private class LinkagePresenter implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity device;

        public LinkagePresenter(CommonDeviceCapacity deviceCapacity) {
            this.device = deviceCapacity;
        }

        /**
         * Changes only the alarm field of the cached LinkageSetting and sends the whole setting,
         * so the tracking value goes along unchanged.
         */
        private void onAlarmToggled() {
            loadingView.setVisibility(View.VISIBLE);
            LinkageSetting ls = ((DeviceProperties)cameraInfo.getIpcState()).getMasterSlaveLinkage().getValue();
            // The switch's checked state when the click arrives is taken as the wanted value.
            final int newAlarmValue = (alarmSwitch.isChecked() ? 1 : 0);
            // Kept so a refusal can put both the cached setting and the switch back.
            final int oldAlarmValue = ls.getAlarm();
            ls.setAlarm(newAlarmValue);
            ((CameraSettings)iotDevice).setMasterSlaveLinkage(ls, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    // When the activity is not resumed the reply is dropped: the loading view is
                    // left as it is and no value is restored.
                    if (!isResumedState()) {
                        return;
                    }
                    Logger.info(logTag, "onLinkageTrackOnclick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Only the code is checked here; any code other than 200 is a refusal.
                    if (200 != response.getCode()) {
                        ls.setAlarm(oldAlarmValue);
                        alarmSwitch.setChecked(oldAlarmValue == 1);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Same steps as onAlarmToggled, applied to the tracking field: the cached value changes
         * first, and a refusal restores it and the switch.
         */
        private void onTrackingToggled() {
            loadingView.setVisibility(View.VISIBLE);
            LinkageSetting ls = ((DeviceProperties)cameraInfo.getIpcState()).getMasterSlaveLinkage().getValue();
            final int newTrackingValue = (trackingSwitch.isChecked() ? 1 : 0);
            final int oldTrackingValue = ls.getTracking();
            ls.setTracking(newTrackingValue);
            ((CameraSettings)iotDevice).setMasterSlaveLinkage(ls, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    if (!isResumedState()) {
                        return;
                    }
                    Logger.info(logTag, "onLinkageTrackOnclick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (200 != response.getCode()) {
                        ls.setTracking(oldTrackingValue);
                        trackingSwitch.setChecked(oldTrackingValue == 1);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void bindListeners() {
            trackingSwitch.setOnClickListener(this);
            alarmSwitch.setOnClickListener(this);
        }

        @Override
        public void loadState() {
            loadingView.setVisibility(View.VISIBLE);
            // After the loader reports success, the switches are set from the MasterSlaveLinkage
            // held in cameraInfo's cached state; a missing state or linkage leaves them as they
            // are.
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {

                @Override
                public void onLoaded(@NonNull DeviceProperty deviceProperty) {
                    DeviceProperties p = (DeviceProperties) cameraInfo.getIpcState();
                    if(p!=null && p.getMasterSlaveLinkage()!=null){
                        DataHolder<LinkageSetting> holder = p.getMasterSlaveLinkage();
                        LinkageSetting ls = holder.getValue();
                        if (holder != null) {
                            Logger.debug(logTag, "MasterSlaveLinkage: " + ls);
                            LinkagePresenter.this.applySwitchState(ls.getTracking(), ls.getAlarm());
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed() {
                    Log.w(logTag, "initDevicePropertyValue() onFailed");
                    ToastUtil.show(getString(R.string.error_request_device_info));
                    loadingView.setVisibility(View.INVISIBLE);
                }

            });
        }

        /**
         * Example: tracking 1 and alarm 0 check the tracking switch and clear the alarm switch.
         */
        protected void applySwitchState(int trackingVaue, int alarmValue) {
            trackingSwitch.setChecked(trackingVaue == 1);
            alarmSwitch.setChecked(alarmValue == 1);
        }

        @Override
        public void onClick(View view) {
            // Clicks from any other view id do nothing.
            switch (view.getId()) {
                case R.id.view_linkage_tracking:
                    onTrackingToggled();
                    break;
                case R.id.view_linkage_alarm:
                    onAlarmToggled();
                    break;
            }
        }
    }

    /**
     * Sends both linkage switches to the device as one map command.
     */
    private class RemoteLinkagePresenter extends LinkagePresenter  {
        /**
         * Built while the presenter is constructed, so cameraInfo must already be set;
         * createPresenter is only reached from getData after the lookup.
         */
        private CommonDevice remoteSettings = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

        public RemoteLinkagePresenter(CommonDeviceCapacity deviceCapacity) {
            super(deviceCapacity);
        }

        /**
         * Sends the current state of both switches in every request, so one click also resends the
         * other switch's value.
         */
        private void uploadSwitchState(final TurnOnOffSettingItemView switchView) {
            loadingView.setVisibility(View.VISIBLE);
            // Keys are "alarm" and "tracking", each 0 or 1.
            Map<String, Integer> values = new HashMap<>();
            int alarmValue = alarmSwitch.isChecked() ? 1 : 0;
            int trackingValue = trackingSwitch.isChecked() ? 1 : 0;
            values.put("alarm", alarmValue);
            values.put("tracking", trackingValue);
            remoteSettings.setMapCommand(values, new SettingCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    loadingView.setVisibility(View.GONE);
                    // Success needs code 200 and the success flag; on failure only the clicked
                    // switch is flipped back, while the other keeps its shown state.
                    if (200 != response.getCode() || !response.isSuccess()) {
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void loadState() {
            loadingView.setVisibility(View.VISIBLE);
            // Reads the state from the device through the command path instead of the cached
            // properties.
            remoteSettings.queryLinkage(new ResponseCallback<LinkageResp>() {
                @Override
                public Class<?> getResponseClass() {
                    return LinkageResp.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<LinkageResp> response) {
                    loadingView.setVisibility(View.GONE);
                    if (200 == response.getCode() && response.isSuccess()) {
                        LinkageResp resp = response.getData();
                        int trackingVaue = 0;
                        int alarmValue = 0;

                        // Values come back as strings; one that doesn't parse stays 0, so "1"
                        // turns a switch on and "x" leaves it off.
                        try {
                            trackingVaue = Integer.parseInt(resp.getTracking());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            alarmValue = Integer.parseInt(resp.getAlarm());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        applySwitchState(trackingVaue, alarmValue);
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Both switch ids share one upload path; a refusal turns back the switch clicked.
            switch (view.getId()) {
                case R.id.view_linkage_alarm:
                    uploadSwitchState(alarmSwitch);
                    break;
                case R.id.view_linkage_tracking:
                    uploadSwitchState(trackingSwitch);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A jco (CommonDevice) camera gets the presenter that sends its commands; a thing-model camera
     * the default one, which writes the MasterSlaveLinkage property.
     */
    private LinkagePresenter createPresenter(CommonDeviceCapacity device) {
        if (DeviceModelChecker.isJcoDevice(iotDevice)) {
            return new RemoteLinkagePresenter(device);
        }
        return new LinkagePresenter(device);
    }

    /**
     * Passes only the iot id; getData resolves it back to a CameraInfo in the session holder.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingLinkageActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Listeners are bound before loadState starts, so a switch click is handled even while the
     * state is still loading.
     */
    private void bindPresenter(CommonDeviceCapacity device) {
        presenter = this.createPresenter(device);
        presenter.bindListeners();
        presenter.loadState();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // createPresenter checks this object's model, so it must be set before bindPresenter.
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            // No capacity object is passed; both presenters get their state through cameraInfo or
            // the device.
            bindPresenter(null);
        }
    }

    @Override
    protected void initUI() {
        // The presenters use these three views, so they must be found before a switch is clicked
        // or state arrives.
        trackingSwitch = findViewById(R.id.view_linkage_tracking);
        alarmSwitch = findViewById(R.id.view_linkage_alarm);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_linkage);
        getData();
    }
}
