/*
 * Shows and edits the fill light and infrared settings of one camera on an NVR channel. When the
 * base class selects a camera, onCameraSelected builds a CommonDevice for it, and
 * loadDeviceCapacity fetches its capabilities off the main thread. On success the fill-light row
 * is shown or hidden, and requestLightInfo queries the LightConfig, which refreshUI turns into
 * option texts and brightness controls. fillLightInfo is the shared copy of that config: the
 * switch and seek bar each send one change and write it into fillLightInfo only after the device
 * reports success, while onResume re-queries it so changes made in the mode screens appear on
 * return.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.JSettingFillLightModeActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingInfraredActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrInfraredSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private CommonSettingItemView2 nvrChannelView;
    private CommonSettingItemView2 fillLightModeView, nightVisionModeView;

    private TextView lightSettingTitle;
    private CommonSettingLayout lightSettingLayout;
    private TurnOnOffSettingItemView2 autoLightSwitch;
    private SeekBarSettingItemView brightnessSeekBar;
    private LoadingView loadingView;

    /**
     * Last config known to be on the device; null until the first query succeeds and again after a
     * camera change, and the setters update it only on a successful reply.
     */
    private LightConfig fillLightInfo;
    private CameraInfo cameraInfo;

    /**
     * Built from cameraInfo in onCameraSelected and used for every query and setting call.
     */
    private CommonDevice nvrDevice;

    /**
     * Maps the light config to the infrared mode index used by refreshInfraredMode:
     * 0 day, 1 night, 2 auto, 3 timing, -1 unknown.
     */
    private int getFillLightModeIndex(LightConfig data) {
        // Only IR switch modes 2 and 3 are mapped, for example mode 2 with light control 0 gives 1
        // (night), mode 2 with light control 3 falls through to -1, and mode 3 gives 3 whatever
        // the light control is.
        if (data.getIrSwitchMode() == 2) {
            if (data.getLightControl() == 2) {
                return 0;
            }
            if (data.getLightControl() == 0) {
                return 1;
            }
            if (data.getLightControl() == 1) {
                return 2;
            }
        } else if (data.getIrSwitchMode() == 3) {
            return 3;
        }
        return -1;
    }

    private void loadDeviceCapacity(final CameraInfo camera) {
        loadingView.setVisibility(View.VISIBLE);
        // Capacity is requested on an io thread and handled on the main thread because the result
        // changes views.
        Disposable disposable = CapacityChecker.requestDeviceCapacity(camera)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + camera.toDebugString());
                        }
                        // The reply can arrive after the screen is closed, so views are left alone
                        // once it is destroyed.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (isSuccess) {

                            // Light info is only queried after capacity succeeds, so the
                            // fill-light row visibility is settled before the config fills it in.
                            updateChannelVisibility((CommonDeviceCapacity) camera.getIotDevice());
                            requestLightInfo();
                        } else {
                            // The toast text depends on whether the camera is online, separating a
                            // failed request from an empty channel.
                            ToastUtil.show((camera.isOnline() ? getString(R.string.get_capacity_failed) : getString(R.string.there_is_not_any_device_in_channel)));
                            updateChannelVisibility(null);
                        }

                    }
                });
        // Kept in compositeDisposable so the subscription can be disposed along with the others
        // the base class holds.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void onAutoBrightnessClick() {
        Logger.d(TAG, "onAutoBrightnessClick:" + autoLightSwitch.isChecked());
        // Without a known config there is nothing to toggle against, so the switch is flipped back
        // to its previous state and no request is sent.
        if (fillLightInfo == null) {
            autoLightSwitch.setChecked(!autoLightSwitch.isChecked());
            Logger.w(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The new value is the opposite of the stored one: autoLighten 0 sends 1, and any other
        // value, such as 1, sends 0.
        final int switchStatus = fillLightInfo.getAutoLighten() == 0 ? 1 : 0;
        nvrDevice.setAutoLightEnable(switchStatus, new SettingCallback() {
            @Override
            public Class<SettingResponse> getResponseClass() {
                return SettingResponse.class;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Failure covers a failed transport, a missing body and a body that reports
                // failure; in each case the controls are redrawn from the unchanged fillLightInfo,
                // undoing the switch change on screen.
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastUtil.show(getString(R.string.setting_failed));
                    Logger.w(TAG, "setFillLightInfo failure onResponse: " + response);
                    refreshBrightness(fillLightInfo);
                    return;
                }
                fillLightInfo.setAutoLighten(switchStatus);
                refreshBrightness(fillLightInfo);
            }

            // The callback is requested on the main thread because onResponse updates views
            // directly.
            @Override
            public boolean isMainThread() {
                return true;
            }
        });
    }

    private void refreshBrightness(LightConfig data) {
        Logger.i(TAG, "refreshBrightness:" + data);
        if (data == null) {
            return;
        }
        // Shine mode 1 is the infrared mode in refreshFillLightMode; in that mode the brightness
        // title and section are hidden.
        if (data.getShineMode() == 1) {
            lightSettingTitle.setVisibility(View.GONE);
            lightSettingLayout.setVisibility(View.GONE);
        } else {
            lightSettingTitle.setVisibility(View.VISIBLE);
            lightSettingLayout.setVisibility(View.VISIBLE);
        }
        // With auto lighten on, the seek bar is hidden; otherwise it is shown and set to the
        // stored light grade, so a rejected drag snaps back to the device value.
        if (data.getAutoLighten() == 1) {
            autoLightSwitch.setChecked(true);
            brightnessSeekBar.setVisibility(View.GONE);
        } else {
            autoLightSwitch.setChecked(false);
            brightnessSeekBar.setVisibility(View.VISIBLE);
            brightnessSeekBar.setProgress(data.getLightGrade());
        }
    }

    private void refreshFillLightMode(int fillLightMode) {
        switch (fillLightMode) {
            case 0:
                //全彩
                fillLightModeView.setOptionText(getString(R.string.night_vision_full_color));
                break;
            case 1:
                //红外
                fillLightModeView.setOptionText(getString(R.string.night_vision_infrared));
                break;
            case 2:
                //自动
                fillLightModeView.setOptionText(getString(R.string.night_vision_auto));
                break;
            default:
                Logger.i(TAG, "refreshUI: unHandle shineMode:" + fillLightMode);
                break;
        }
    }

    private void refreshInfraredMode(int irMode) {
        switch (irMode) {
            case 0:
                nightVisionModeView.setOptionText(getString(R.string.infrared_day_mode));
                break;
            case 1:
                nightVisionModeView.setOptionText(getString(R.string.infrared_night_mode));
                break;
            case 2:
                nightVisionModeView.setOptionText(getString(R.string.infrared_auto_mode));
                break;
            case 3:
                nightVisionModeView.setOptionText(getString(R.string.timing_model));
                break;
            default:
                Logger.i(TAG, "refreshInfraredMode: unHandle dayNightMode:" + irMode);
                break;
        }
    }

    /**
     * Guards against calls before any config has arrived, since each refresh below reads
     * fillLightInfo.
     */
    private void refreshUI() {
        if (fillLightInfo == null) {
            Logger.w(TAG, "lightInfo is null");
            return;
        }
        refreshFillLightMode(fillLightInfo.getShineMode());
        // Night vision text comes from the combined IR switch mode and light control; an index of
        // -1 is only logged and the row keeps its previous text.
        refreshInfraredMode(getFillLightModeIndex(fillLightInfo));
        refreshBrightness(fillLightInfo);
    }

    private void requestLightInfo() {
        loadingView.setVisibility(View.VISIBLE);
        // With no device, the query is skipped.
        if (nvrDevice != null) {
            nvrDevice.queryLightConfig(new ResponseCallback<LightConfig>() {
                @Override
                public Class<LightConfig> getResponseClass() {
                    return LightConfig.class;
                }

                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<LightConfig> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    Logger.d(TAG, "response:" + response);
                    Logger.d(TAG, "response.getData():" + response.getData());
                    // A successful reply replaces the stored config and enables the controls.
                    if (response.isSuccess() && response.getData() != null) {
                        fillLightInfo = response.getData();
                        setControlsEnabled(true);
                        refreshUI();
                    } else {
                        ToastUtil.show(getString(R.string.request_fail));
                        // A failed refresh keeps an older config usable; controls are disabled
                        // only when no config has been received yet.
                        if (fillLightInfo == null) {
                            setControlsEnabled(false);
                        }
                    }
                }
            });
        }
    }

    private void setBrightness(final int brightness) {
        Logger.d(TAG, "setBrightness:" + brightness);
        loadingView.setVisibility(View.VISIBLE);
        // Called once per drag, from onStopTrackingTouch, so intermediate seek bar positions are
        // not sent.
        nvrDevice.setLightGrade(brightness, new SettingCallback() {
            @Override
            public Class<SettingResponse> getResponseClass() {
                return SettingResponse.class;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastUtil.show(getString(R.string.setting_failed));
                    Logger.w(TAG, "setFillLightInfo failure onResponse: " + response);
                    refreshBrightness(fillLightInfo);
                    return;
                }
                // The grade is stored only after the device accepts it, keeping fillLightInfo in
                // step with the device.
                fillLightInfo.setLightGrade(brightness);
                refreshBrightness(fillLightInfo);
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
    }

    /**
     * Keeps all four editing controls in the same enabled state; nvrChannelView is not affected.
     */
    private void setControlsEnabled(boolean enable) {
        fillLightModeView.setEnabled(enable);
        nightVisionModeView.setEnabled(enable);
        autoLightSwitch.setEnabled(enable);
        brightnessSeekBar.setEnabled(enable);
    }

    /**
     * Passes the NVR iot id and the selected channel id as extras; the channel camera itself is
     * chosen later through onCameraSelected.
     */
    public static void start(Context context, CameraInfo cameraInfo, int channelIotId) {
        Intent intent = new Intent(context, NvrInfraredSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_nvr_selected_channel", channelIotId);
        context.startActivity(intent);
    }

    private void updateChannelVisibility(CommonDeviceCapacity capacity) {
        // Without capacity the controls stay disabled but the fill-light row stays visible.
        if (capacity == null) {
            setControlsEnabled(false);
            fillLightModeView.setVisibility(View.VISIBLE);
        } else {
            // The fill-light mode row is shown only when the camera reports both an IR cutter and
            // a fill light.
            if (capacity.hasIrCutter() && capacity.hasFillLight()) {
                fillLightModeView.setVisibility(View.VISIBLE);
            } else {
                fillLightModeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        nvrChannelView = (CommonSettingItemView2) findViewById(R.id.view_setting_nvr_channel);
        fillLightModeView = (CommonSettingItemView2) findViewById(R.id.view_fill_light_mode);
        nightVisionModeView = (CommonSettingItemView2) findViewById(R.id.view_night_vision_mode);

        lightSettingLayout = (CommonSettingLayout) findViewById(R.id.layout_light_setting);
        lightSettingTitle = (TextView) findViewById(R.id.view_light_setting_title);
        autoLightSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_light_auto);
        brightnessSeekBar = (SeekBarSettingItemView) findViewById(R.id.view_light_brightness);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        fillLightModeView.setOnClickListener(this);
        nightVisionModeView.setOnClickListener(this);
        autoLightSwitch.setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        // Brightness cannot be dragged below 1.
        brightnessSeekBar.setMin(1);

        // Controls start disabled and are enabled only once a light config has been received.
        setControlsEnabled(false);
    }

    @Override
    protected void onChannelInfoFailed() {
        loadingView.setVisibility(View.GONE);
        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onChannelInfoLoaded() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_fill_light_mode:
                // Both mode rows open separate screens for the current camera; onResume reloads
                // the config when the user comes back.
                JSettingFillLightModeActivity.start(this, cameraInfo);
                break;
            case R.id.view_night_vision_mode:
                JSettingInfraredActivity.launchFrom(this, cameraInfo, true);
                break;
            case R.id.view_light_auto:
                onAutoBrightnessClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_infrared_setting);
        // The loading view stays up until channel info fails or capacity and light info are
        // answered.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the reload before a camera has been selected, since there is no device to query
        // yet.
        if (cameraInfo != null) {
            requestLightInfo();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final position is sent once the user lifts their finger.
        int brightness = seekBar.getProgress();
        setBrightness(brightness);
    }

    @Override
    protected void onCameraSelected(CameraInfo cameraInfo) {
        // Selecting the camera that is already shown is ignored, which avoids reloading capacity
        // and config.
        if (this.cameraInfo != null && TextUtils.equals(cameraInfo.getIotId(), this.cameraInfo.getIotId())) {
            Logger.d(TAG, "current is select");
            return;
        }
        // Old state is cleared before switching, so the previous camera's config cannot be edited
        // or shown while the new one loads.
        setControlsEnabled(false);
        fillLightInfo = null;
        this.cameraInfo = cameraInfo;
        nvrDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        loadDeviceCapacity(cameraInfo);
    }
}
