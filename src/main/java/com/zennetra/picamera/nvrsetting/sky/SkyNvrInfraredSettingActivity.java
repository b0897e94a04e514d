/*
 * Shows the fill-light settings of the selected NVR channel: the fill-light mode, the day/night
 * mode, and the brightness, which is either automatic or a slider value. When a channel is picked,
 * the controls are disabled and the old config is dropped. The channel's capacity is then checked
 * on an io thread, the config is fetched with SK_SETTING_GET_FILLLIGHT, and the controls are
 * enabled once a successful config arrives. Brightness and auto-brightness changes are sent from
 * this screen with SK_SETTING_SET_FILLLIGHT: the config is changed first and the old value is put
 * back on failure. The two mode rows open their own screens and pass them the same config.
 * refreshUI redraws all three parts from fillLightResponse, including on every resume.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SkyNvrInfraredSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private CommonSettingItemView2 channelView;
    private CommonSettingItemView2 fillLightModeView;
    private CommonSettingItemView2 nightVisionModeView;
    private TurnOnOffSettingItemView2 autoBrightnessView;
    private SeekBarSettingItemView brightnessView;
    private LoadingView loadingView;

    /**
     * Channel camera currently shown. requestFillLightInfo compares the camera of each reply
     * against this field by reference.
     */
    private CameraInfo cameraInfo;
    /**
     * Config of the current channel, null while none has loaded. Set requests edit and send it,
     * and the two mode screens receive it.
     */
    private NightLightConfig fillLightResponse;
    /**
     * Device used by the set requests, replaced with a new one for every channel picked.
     */
    private BaseIOTDevice iotDevice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_setting_infrared);
        // loadingView is used straight after setContentView, so initUI must already have bound it
        // by this point.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    /**
     * Redraws from the config each time the screen comes back, for example after a mode screen
     * closes. While no config has loaded it only logs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    protected void onChannelInfoLoaded() {

    }

    /**
     * Hides the spinner shown in onCreate, since no channel will load.
     */
    @Override
    protected void onChannelInfoFailed() {
        loadingView.setVisibility(View.GONE);
        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
    }

    /**
     * A pick of the channel already shown (same iot id) is ignored. Any other pick disables the
     * controls and clears the config, so that nothing from the previous channel can be drawn or
     * sent, then switches camera and device and starts the capacity check. The first pick always
     * goes through, because cameraInfo starts out null.
     */
    @Override
    protected void onChannelSelected(CameraInfo info) {
        if (cameraInfo != null && TextUtils.equals(info.getIotId(), cameraInfo.getIotId())) {
            Logger.debug(TAG, "current is select");
            return;
        }

        setControlsEnabled(false);
        fillLightResponse = null;

        cameraInfo = info;
        iotDevice= IotDeviceFactory.createDevice(cameraInfo);

        loadCapacity(info);
    }

    /**
     * Runs the capacity request on an io thread and handles its Boolean result on the main thread.
     * On success it sets the fill-light mode row's visibility and fetches the config. On failure
     * it leaves the controls disabled and chooses its message by isLinkedBinocular. The
     * subscription is added to compositeDisposable.
     */
    private void loadCapacity(CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);

        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            // The failure is logged before the destroyed check, so it is recorded
                            // even when the screen has closed.
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);

                        if (success) {
                            // The cast throws unless the camera's IOT device is a
                            // CommonDeviceCapacity.
                            updateChannelVisibility((CommonDeviceCapacity) cameraInfo.getIotDevice());
                            requestFillLightInfo(cameraInfo);
                        } else {
                            ToastUtil.show(getString(cameraInfo.isLinkedBinocular() ? R.string.get_capacity_failed : R.string.there_is_not_any_device_in_channel));
                            updateChannelVisibility(null);
                        }
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * A null capacity disables all controls. A non-null one only sets the fill-light mode row's
     * visibility and enables nothing; enabling happens in requestFillLightInfo.
     */
    private void updateChannelVisibility(CommonDeviceCapacity capacity) {
        if(capacity == null){
            setControlsEnabled(false);
        } else {
            fillLightModeView.setVisibility(capacity.hasFillLight() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        channelView = findViewById(R.id.view_setting_nvr_channel);
        fillLightModeView = findViewById(R.id.view_fill_light_mode);
        nightVisionModeView = findViewById(R.id.view_night_vision_mode);
        autoBrightnessView = findViewById(R.id.view_light_auto);
        brightnessView = findViewById(R.id.view_light_brightness);
        loadingView = findViewById(R.id.view_loading);

        fillLightModeView.setOnClickListener(this);
        nightVisionModeView.setOnClickListener(this);
        autoBrightnessView.setOnClickListener(this);
        brightnessView.setOnSeekBarChangeListener(this);

        // The controls stay disabled until a config has loaded for a channel.
        setControlsEnabled(false);
    }

    /**
     * Redraws the fill-light mode text, the day/night mode text and the brightness part in turn.
     * Without a config nothing changes.
     */
    private void refreshUI() {
        if (fillLightResponse == null) {
            Logger.warn(TAG, "fillLightResponse is null");
            return;
        }

        refreshNightVisionMode(fillLightResponse.getFillLightMode());
        refreshInfraredMode(fillLightResponse.getDayNightMode());
        refreshBrightness(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
    }

    /**
     * Maps fillLightMode 0, 1 and 2 to the full color, infrared and auto texts on the fill-light
     * mode row. Any other value is logged and the row keeps its old text.
     */
    private void refreshNightVisionMode(int nightVideoModel) {
        CommonSettingItemView2 view;
        switch (nightVideoModel) {
            case 0:
                view = fillLightModeView;
                view.setOptionText(getString(R.string.night_vision_full_color));
                break;

            case 1:
                view = fillLightModeView;
                view.setOptionText(getString(R.string.night_vision_infrared));
                break;

            case 2:
                view = fillLightModeView;
                view.setOptionText(getString(R.string.night_vision_auto));
                break;
            default:
                Logger.error(TAG, "refreshUI: unHandle shineMode:" + nightVideoModel);
                break;
        }
    }

    /**
     * Maps dayNightMode 0 to 3 to the text on the night vision row; these are the same codes the
     * infrared mode screen selects. Any other value is logged and the text is left as it was.
     */
    private void refreshInfraredMode(int mode) {
        CommonSettingItemView2 view;
        switch (mode) {
            case 0:
                view = nightVisionModeView;
                view.setOptionText(getString(R.string.infrared_day_mode));
                break;

            case 1:
                view = nightVisionModeView;
                view.setOptionText(getString(R.string.infrared_night_mode));
                break;

            case 2:
                view = nightVisionModeView;
                view.setOptionText(getString(R.string.infrared_auto_mode));
                break;

            case 3:
                view = nightVisionModeView;
                view.setOptionText(getString(R.string.timing_model));
                break;
            default:
                Logger.error(TAG, "refreshInfraredMode: unHandle dayNightMode:" + mode);
                break;
        }
    }

    private void refreshBrightness(int mode, int light) {
        // light mode 0 means the brightness is adjusted automatically
        if (mode == 0) {
            autoBrightnessView.setChecked(true);
            brightnessView.setVisibility(View.GONE);
        } else {
            autoBrightnessView.setChecked(false);
            brightnessView.setVisibility(View.VISIBLE);
            brightnessView.setProgress(light);
        }
    }

    /**
     * Builds a fresh device from the given camera rather than using iotDevice. With a null camera
     * nothing is sent and the spinner stays visible.
     */
    private void requestFillLightInfo(CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);

        String getFillLightRequestJson = ProtocolUtils.buildRequest("SK_SETTING_GET_FILLLIGHT");
        BaseIOTDevice iotDevice = null;
        if (cameraInfo != null) {
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        }

        if (iotDevice != null) {
            iotDevice.invokeSkService(getFillLightRequestJson, new ResponseCallback<NightLightConfig>() {
                @Override
                public Class<NightLightConfig> getResponseClass() {
                    return NightLightConfig.class;
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<NightLightConfig> resp2) {
                    Logger.debug(TAG, "requestFillLightInfo:" + resp2);
                    if (isDestroyed()) {
                        return;
                    }
                    // The cameras are compared by reference. A reply for a channel the user has
                    // already left is dropped, so it cannot overwrite the newer channel's config
                    // or controls.
                    if (cameraInfo != SkyNvrInfraredSettingActivity.this.cameraInfo) {
                        Logger.warn(TAG, "requestFillLightInfo: channel changed, response ignored");
                        return;
                    }

                    loadingView.setVisibility(View.GONE);

                    if (!resp2.isSuccessful() || !resp2.isResponseValid()) {
                        setControlsEnabled(false);
                        ToastUtil.show(getString(R.string.request_fail));
                        return;
                    }

                    // The config is stored before the success check, so a failed body stays in the
                    // field while the controls remain disabled.
                    fillLightResponse = resp2.getData();
                    if (fillLightResponse == null || !fillLightResponse.isSuccess()) {
                        Logger.error(TAG, "requestFillLightInfo failed:" + (fillLightResponse == null ? "response is null" : fillLightResponse.getMsg()));
                        setControlsEnabled(false);
                        ToastUtil.show(getString(R.string.request_fail));
                        return;
                    }

                    // This is the only place the controls are enabled.
                    setControlsEnabled(true);

                    refreshUI();
                }
            });
        }
    }

    /**
     * Sets all four setting controls together; channelView is not touched.
     */
    private void setControlsEnabled(boolean enabled) {
        fillLightModeView.setEnabled(enabled);
        nightVisionModeView.setEnabled(enabled);
        autoBrightnessView.setEnabled(enabled);
        brightnessView.setEnabled(enabled);
    }

    /**
     * Sends a new slider value with the rest of the config. The old brightness is kept so that it
     * can be put back if the device refuses, and afterwards only the brightness part is redrawn.
     * Without a config nothing is sent.
     */
    private void setBrightness(int brightness) {
        Logger.debug(TAG, "setBrightness:" + brightness);

        if (fillLightResponse == null) {
            Logger.warn(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }

        int previousBrightness =  fillLightResponse.getBrightness();
        fillLightResponse.setBrightness(brightness);
        loadingView.setVisibility(View.VISIBLE);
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
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!resp2.isSuccessful() || !resp2.isResponseValid()) {
                    ToastUtil.show(getString(R.string.setting_failed));
                    // The earlier value is restored so that the config, and the redraw below,
                    // match the device again.
                    fillLightResponse.setBrightness(previousBrightness);
                } else {
                    BaseResponse response = resp2.getData();
                    if (response == null || !response.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        fillLightResponse.setBrightness(previousBrightness);
                    }
                }
                refreshBrightness(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
            }
        });
    }

    /**
     * Toggles the brightness mode between 0 (auto) and 1. Any non-zero mode becomes 0, so 1 and 2
     * both go to 0, and 0 goes to 1. With no config loaded, the switch is flipped back and nothing
     * is sent.
     */
    private void onAutoBrightnessClick() {
        Logger.debug(TAG, "onAutoBrightnessClick:" + autoBrightnessView.isChecked());
        if (fillLightResponse == null) {
            autoBrightnessView.setChecked(!autoBrightnessView.isChecked());
            Logger.warn(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        int lightMode = fillLightResponse.getBrightnessMode();
        lightMode = lightMode == 0 ? 1 : 0;
        int previousMode = fillLightResponse.getBrightnessMode();
        fillLightResponse.setBrightnessMode(lightMode);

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
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!resp2.isSuccessful() || !resp2.isResponseValid()) {
                    ToastUtil.show(getString(R.string.setting_failed));
                    // On failure the switch is flipped back and the old mode restored.
                    // refreshBrightness below then sets the checked state from the restored mode
                    // anyway.
                    autoBrightnessView.setChecked(!autoBrightnessView.isChecked());
                    fillLightResponse.setBrightnessMode(previousMode);
                } else {
                    BaseResponse response = resp2.getData();
                    if (response == null || !response.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        autoBrightnessView.setChecked(!autoBrightnessView.isChecked());
                        fillLightResponse.setBrightnessMode(previousMode);
                    }
                }
                refreshBrightness(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
            }
        });
    }

    /**
     * The two mode rows pass the current camera and config on to their own screens. launch reads
     * the camera's iot id, so a channel must have been selected first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_light_auto:
                onAutoBrightnessClick();
                break;
            case R.id.view_fill_light_mode:
                SkyNvrFillLightModeSettingActivity.launch(this, cameraInfo, fillLightResponse);
                break;
            case R.id.view_night_vision_mode:
                SkyNvrInfraredModeSettingActivity.launch(this, cameraInfo, fillLightResponse);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Brightness is sent once per drag, when the finger lifts, rather than on every
     * onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setBrightness(seekBar.getProgress());
    }
    /**
     * Passes the NVR's iot id and the preselected channel index as intent extras.
     */
    public static void launch(Context context, CameraInfo cameraInfo, int currentChannel){
        Intent launcher = new Intent(context, SkyNvrInfraredSettingActivity.class);
        launcher.putExtra("extra_iot_id", cameraInfo.getIotId());
        launcher.putExtra("extra_nvr_selected_channel", currentChannel);
        context.startActivity(launcher);
    }
}
