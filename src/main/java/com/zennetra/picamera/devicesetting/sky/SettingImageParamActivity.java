/*
 * Shows four seek bars for a camera's image brightness, contrast, saturation and sharpness, fills
 * them from the device property cache that DevicePropertyLoader loads, and sends changes through
 * CameraSettings.setImageConfig. When a drag ends, setImageParam serializes the cached
 * ImageSettings with Gson, overrides one field and passes the JSON to sendImageParams.
 * sendImageParams writes the new value back into the cache only after a 200 response. The reset
 * button sends 125 for all four fields in the same way. Every method reads the same cache through
 * deviceInfo.getIpcState(), and onCameraSelected switches deviceInfo and iotDevice to another
 * camera.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.MultipleChannelActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

public class SettingImageParamActivity extends JBaseAlarmVideoActivity implements View.OnClickListener {
    private SeekBarSettingItemView brightnessView;
    private SeekBarSettingItemView contrastView;
    private SeekBarSettingItemView saturationView;
    private SeekBarSettingItemView sharpnessView;
    private View defaultParamsView;
    private LoadingView loadingView;

    @Override
    protected void getData() {
        // The device object is rebuilt from the current deviceInfo, so later setImageConfig calls
        // go to the camera now selected.
        iotDevice = IotDeviceFactory.createDevice(deviceInfo);
        // When a player already exists, it is stopped before switching cameras. The first call
        // instead creates the player on playerView and starts loading the properties.
        if (player != null) {
            stopPlayer();
        } else {
            player = new CameraLivePlayerHelper(deviceInfo);
            player.setTextureView(playerView);
            connectingView.setCameraInfo(deviceInfo);
            loadDeviceProperties();
        }
        // While the activity is started, the properties of the selected camera are fetched and the
        // player is reset, so both the bars and the video follow deviceInfo.
        if (isStartedState()) {
            loadDeviceProperties();
            resetPlayer();
        }
    }

    @Override
    public void onCameraSelected(CameraInfo cameraInfo) {
        deviceInfo = cameraInfo;
        getData();
    }

    /**
     * The loading view stays visible until the loader calls back. On success the bars are redrawn
     * from the now-filled cache; on failure a toast is shown and the bars keep their current
     * state.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(deviceInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty deviceProperty) {
                updateSeekBars();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(MultipleChannelActivity.className, "initDevicePropertyValue() onFailed");
                ToastUtil.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Draws the bars from the cache. If the image property exists, all four bars are shown, and
     * their progress is set only when its value is non-null. For example, a present property with
     * a null value leaves the bars visible with their old progress. If the property is missing,
     * all four bars are hidden.
     */
    private void updateSeekBars() {
        DeviceProperties deviceProperties = (DeviceProperties) deviceInfo.getIpcState();
        if (deviceProperties != null && deviceProperties.getImage() != null) {
            ImageSettings imageSettings = deviceProperties.getImage().getValue();
            brightnessView.setVisibility(View.VISIBLE);
            contrastView.setVisibility(View.VISIBLE);
            saturationView.setVisibility(View.VISIBLE);
            sharpnessView.setVisibility(View.VISIBLE);
            if (imageSettings != null) {
                brightnessView.setProgress(imageSettings.getBrightness());
                contrastView.setProgress(imageSettings.getContrast());
                saturationView.setProgress(imageSettings.getSaturation());
                sharpnessView.setProgress(imageSettings.getSharpness());
            }
        } else {
            brightnessView.setVisibility(View.GONE);
            contrastView.setVisibility(View.GONE);
            saturationView.setVisibility(View.GONE);
            sharpnessView.setVisibility(View.GONE);
        }
    }

    /**
     * The paramType and progress arguments are used only to update the cache after success. The
     * JSON must already hold the full settings object, since it is sent as is apart from the two
     * removed keys.
     */
    private void sendImageParams(ImageParamType paramType, JsonObject jsonObject, int progress) {
        // The "flip" and "whitebalance" keys that Gson copied from ImageSettings are dropped, so a
        // single-value change does not also send those fields.
        if (jsonObject != null) {
            jsonObject.remove("flip");
            jsonObject.remove("whitebalance");
        }
        // The cache of the device the request was sent to is updated, even if another camera is
        // selected before the response arrives.
        final CameraInfo targetDevice = deviceInfo;
        ((CameraSettings) iotDevice).setImageConfig(jsonObject, new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                // Replies that arrive after the activity leaves the resumed state are ignored
                // entirely, so neither the cache nor the bars change then.
                if (!isResumedState()) {
                    return;
                }
                // Both the success flag and code 200 are required. For example, a success flag
                // with code 500 takes the failure branch.
                if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                    DeviceProperties deviceProperties = (DeviceProperties) targetDevice.getIpcState();
                    if (deviceProperties != null && deviceProperties.getImage() != null && deviceProperties.getImage().getValue() != null) {
                        ImageSettings imageSettings = deviceProperties.getImage().getValue();
                        if (paramType == ImageParamType.brightness) {
                            imageSettings.setBrightness(progress);
                        } else if (paramType == ImageParamType.contrast) {
                            imageSettings.setContrast(progress);
                        } else if (paramType == ImageParamType.saturation) {
                            imageSettings.setSaturation(progress);
                        } else if (paramType == ImageParamType.sharpness) {
                            imageSettings.setSharpness(progress);
                        }
                    }
                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                    // The cache was not changed, so redrawing from it moves the bar back from the
                    // value that setImageParam had already shown.
                    updateSeekBars();
                }
            }
        });
    }

    /**
     * Selects which JSON field and which ImageSettings setter a change applies to.
     */
    private enum ImageParamType {
        brightness, contrast, saturation, sharpness
    }

    /**
     * Builds the request from the whole cached settings, so the other three values go out
     * unchanged. The bar is moved to the value at once, before the device answers. For example,
     * dragging brightness to 80 sends brightness=80 with the cached contrast, saturation and
     * sharpness. Without a cached image value, nothing is sent and the call is only logged.
     */
    private void setImageParam(ImageParamType paramType, int value) {
        DeviceProperties deviceProperties = (DeviceProperties) deviceInfo.getIpcState();
        if (deviceProperties != null && deviceProperties.getImage() != null && deviceProperties.getImage().getValue() != null) {
            ImageSettings imageSettings = deviceProperties.getImage().getValue();
            // toJsonTree produces a separate JSON tree, so the cached ImageSettings stays
            // unchanged until the device confirms.
            JsonObject jsonObject = new Gson().toJsonTree(imageSettings).getAsJsonObject();
            if (paramType == ImageParamType.brightness) {
                jsonObject.addProperty("brightness", value);
                brightnessView.setProgress(value);
            } else if (paramType == ImageParamType.contrast) {
                jsonObject.addProperty("contrast", value);
                contrastView.setProgress(value);
            } else if (paramType == ImageParamType.saturation) {
                jsonObject.addProperty("saturation", value);
                saturationView.setProgress(value);
            } else if (paramType == ImageParamType.sharpness) {
                jsonObject.addProperty("sharpness", value);
                sharpnessView.setProgress(value);
            }
            sendImageParams(paramType, jsonObject, value);
        } else {
            Logger.debug(MultipleChannelActivity.className, "imageParam is null");
        }
    }

    /**
     * Sends 125 for all four values and keeps every other serialized field. Unlike a drag, the
     * bars move only after a 200 response, through updateSeekBars.
     */
    private void resetToDefaults() {
        DeviceProperties deviceProperties = (DeviceProperties) deviceInfo.getIpcState();
        if (deviceProperties != null && deviceProperties.getImage() != null && deviceProperties.getImage().getValue() != null) {
            ImageSettings imageSettings = deviceProperties.getImage().getValue();
            JsonObject jsonObject = new Gson().toJsonTree(imageSettings).getAsJsonObject();
            int value = 125;
            jsonObject.addProperty("brightness", value);
            jsonObject.addProperty("contrast", value);
            jsonObject.addProperty("saturation", value);
            jsonObject.addProperty("sharpness", value);
            // The camera is captured so that the reply updates the cache of the device the request
            // went to, even if the selection changes meanwhile.
            final CameraInfo targetDevice = deviceInfo;
            ((CameraSettings) iotDevice).setImageConfig(jsonObject, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    if (!isResumedState()) {
                        return;
                    }
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        DeviceProperties deviceProperties = (DeviceProperties) targetDevice.getIpcState();
                        if (deviceProperties != null && deviceProperties.getImage() != null && deviceProperties.getImage().getValue() != null) {
                            ImageSettings imageSettings = deviceProperties.getImage().getValue();
                            imageSettings.setBrightness(value);
                            imageSettings.setContrast(value);
                            imageSettings.setSaturation(value);
                            imageSettings.setSharpness(value);
                            updateSeekBars();
                        }
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else {
            Logger.debug(MultipleChannelActivity.className, "imageParam is null");
        }
    }

    /**
     * One listener is bound to each bar with its parameter type. Only the end of a drag sends a
     * request, so a gesture costs one request instead of one per progress step.
     */
    private class ImageParamSeekListener implements SeekBar.OnSeekBarChangeListener {
        private ImageParamType type;

        public ImageParamSeekListener(ImageParamType type) {
            this.type = type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setImageParam(type, seekBar.getProgress());
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        brightnessView = (SeekBarSettingItemView) findViewById(R.id.view_brightness);
        contrastView = (SeekBarSettingItemView) findViewById(R.id.view_contrast);
        saturationView = (SeekBarSettingItemView) findViewById(R.id.view_saturation);
        sharpnessView = (SeekBarSettingItemView) findViewById(R.id.view_sharpness);
        defaultParamsView = findViewById(R.id.view_use_default_params);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        defaultParamsView.setOnClickListener(this);
        // Each bar gets its own listener instance carrying its type, so all four can share
        // setImageParam.
        brightnessView.setOnSeekBarChangeListener(new ImageParamSeekListener(ImageParamType.brightness));
        contrastView.setOnSeekBarChangeListener(new ImageParamSeekListener(ImageParamType.contrast));
        saturationView.setOnSeekBarChangeListener(new ImageParamSeekListener(ImageParamType.saturation));
        sharpnessView.setOnSeekBarChangeListener(new ImageParamSeekListener(ImageParamType.sharpness));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_image_param);
        // launch stores the id under "extra_iot_id", and the camera object is then looked up in
        // the session holder.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        initData(deviceInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_use_default_params) {
            resetToDefaults();
        }
    }

    /**
     * Passes only the camera's IoT id; the started activity resolves the CameraInfo again from the
     * session.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingImageParamActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }
}
