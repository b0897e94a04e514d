package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.ShelterDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.firmware.DeviceUpgrader;
import com.zennetra.picamera.onvif.setting.alarm.OnvifMotionVideoActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmLightActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmTimeActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineVideoActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Settings hub of a LAN camera: its model and firmware (with the LAN firmware upgrade), then the
 * image, video, storage, infrared and fill-light screens and the alarm screens (motion area,
 * alarm light, alarm time, line crossing). The fill-light and alarm configs are read from the
 * camera each time the hub shows and handed to the screen that is opened.
 */
public class CameraOnvifSettingsActivity extends OnvifBaseActivity implements View.OnClickListener,
        DeviceUpgrader.UpgradeListener {

    private CommonSettingItemView2 modelView;
    private CommonSettingItemView2 firmwareView;
    private NightLightConfig fillLight;
    private AlarmSettingInfo alarmSettingInfo;
    private DeviceUpgrader upgrader;

    public static void open(Activity activity, OnvifDevice device, int idx) {
        Intent intent = new Intent(activity, CameraOnvifSettingsActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, TimestampedCache.getInstance().put(device));
        intent.putExtra("extra_index", idx);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_camera_settings);
        getData();
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);
        modelView = findViewById(R.id.view_device_model);
        firmwareView = findViewById(R.id.view_firmware_version);
        int[] rows = {R.id.view_firmware_version, R.id.view_setting_image, R.id.view_setting_video,
                R.id.view_setting_storage, R.id.view_infrared_mode, R.id.view_fill_light_mode,
                R.id.view_motion_detect_area, R.id.view_motion_detect_flash, R.id.view_motion_detect_time,
                R.id.view_vgline};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void getData() {
        super.getData();
        if (onvifDevice == null) {
            return;
        }
        if (onvifDevice.getInformation() != null) {
            modelView.setOptionText(onvifDevice.getInformation().getModel());
        }
        upgrader = DeviceUpgrader.getInstance(onvifDevice);
        upgrader.rebindDevice(onvifDevice);   // the camera's upgrader outlives an earlier login's device
        refreshFirmware();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (onvifDevice != null) {
            upgrader.bindListener(false, this);
            loadConfigs();
        }
    }

    private void refreshFirmware() {
        String version = onvifDevice.getInformation() == null ? "" : onvifDevice.getInformation().getFirmwareVersion();
        switch (upgrader.getStatus()) {
            case DeviceUpgrader.STATUS_CHECKING:
                firmwareView.setOptionText(getString(R.string.onvif_upgrade_checking));
                break;
            case DeviceUpgrader.STATUS_PENDING_CONFIRM:
                firmwareView.setOptionText(getString(R.string.onvif_upgrade_available, version));
                break;
            case DeviceUpgrader.STATUS_DOWNLOADING:
            case DeviceUpgrader.STATUS_PACKAGE_READY:
                firmwareView.setOptionText(getString(R.string.onvif_upgrade_in_progress));
                break;
            case DeviceUpgrader.STATUS_FAILED:
                firmwareView.setOptionText(getString(R.string.onvif_upgrade_failed));
                break;
            default:
                firmwareView.setOptionText(version);
                break;
        }
    }

    /**
     * Reads the fill-light config and the five alarm configs, off the main thread.
     */
    private void loadConfigs() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable d = Single.create(new SingleOnSubscribe<AlarmSettingInfo>() {
            @Override
            public void subscribe(SingleEmitter<AlarmSettingInfo> emitter) throws Exception {
                fillLight = query("SK_SETTING_GET_FILLLIGHT", NightLightConfig.class);
                AlarmSettingInfo info = new AlarmSettingInfo();
                info.setMotionDetectResp(query("SK_SETTING_GET_MOTIONDETECT", MotionDetectResponse.class));
                info.setHumanDetectResp(query("SK_SETTING_GET_HUMANDETECT", HumanDetectResponse.class));
                info.setVgRectDetectResp(query("SK_SETTING_GET_VGRECTDETECT", VgRectDetectConfig.class));
                info.setVgLineDetectResp(query("SK_SETTING_GET_VGLINEDETECT", VgLineDetectConfig.class));
                info.setShelterDetectResp(query("SK_SETTING_GET_OCCLUSION", ShelterDetectResponse.class));
                emitter.onSuccess(info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmSettingInfo>() {
                    @Override
                    public void accept(AlarmSettingInfo info) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        alarmSettingInfo = info;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "loadConfigs:" + throwable);
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                });
        compositeDisposable.add(d);
    }

    /**
     * One GET command; null when the camera does not answer it with success.
     */
    private <T> T query(String command, Class<T> type) {
        String reply = OnvifUtils.callSkySystemData(onvifDevice, ProtocolUtils.buildDefaultSettingRequestText(command));
        BaseResponse response = reply == null ? null : new Gson().fromJson(reply, BaseResponse.class);
        return response != null && response.isSuccess() ? new Gson().fromJson(reply, type) : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_firmware_version) {
            upgrader.handleClick();
        } else if (id == R.id.view_setting_image) {
            OnvifSettingImageActivity.start(this, onvifDevice);
        } else if (id == R.id.view_setting_video) {
            OnvifVideoSettingActivity.start(this, onvifDevice);
        } else if (id == R.id.view_setting_storage) {
            OnvifStorageSettingActivity.start(this, onvifDevice);
        } else if (id == R.id.view_infrared_mode || id == R.id.view_fill_light_mode) {
            if (fillLight == null) {
                ToastUtil.show(getString(R.string.error_request_device_info));
            } else if (id == R.id.view_infrared_mode) {
                OnvifInfraredModeSettingActivity.start(this, onvifDevice, fillLight);
            } else {
                OnvifFillLightModeSettingActivity.start(this, onvifDevice, fillLight);
            }
        } else if (alarmSettingInfo == null) {
            ToastUtil.show(getString(R.string.error_request_device_info));
        } else if (id == R.id.view_motion_detect_area) {
            OnvifMotionVideoActivity.launch(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_motion_detect_flash) {
            OnvifSettingAlarmLightActivity.start(this, onvifDevice, alarmSettingInfo, 0);
        } else if (id == R.id.view_motion_detect_time) {
            OnvifSettingAlarmTimeActivity.launch(this, onvifDevice, alarmSettingInfo, 0);
        } else if (id == R.id.view_vgline) {
            OnvifVGLineVideoActivity.launch(this, onvifDevice, alarmSettingInfo);
        }
    }

    @Override
    public void onStatusChanged(OnvifDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshFirmware();
            }
        });
    }

    @Override
    public void onUpgradeAttached(DeviceUpgrader upgrader) {
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onUpgradeResult(final boolean failed, OnvifDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(getString(failed ? R.string.onvif_upgrade_failed : R.string.onvif_upgrade_done));
                refreshFirmware();
            }
        });
    }

    @Override
    public void onUpgradeStopped() {
    }

    @Override
    public void onPendingConfirm(DeviceUpgrader upgrader) {
        refreshFirmware();
    }

    @Override
    public void onPackageSent(OnvifDevice device) {
    }
}
