/*
 * Lets the user pick one of two options, labelled inside and outside, for either the camera's
 * audio input or its audio output, as chosen by the mode extra. The rows are checked from cached
 * device properties. A tap flips them at once and sends the value to the device. On success the
 * callback writes the value into the cache; on failure it shows a toast and redraws the rows from
 * the unchanged cache, which undoes the flip.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

public class SettingAudioModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of audioMode; they select which property, device setter and titles are used.
     */
    public static final int MODE_OUTPUT = 0;
    public static final int MODE_INPUT = 1;
    private CameraInfo device = null;
    private CheckSettingItemView2 insideItemView;
    private CheckSettingItemView2 outsideItemView;
    /**
     * getData overwrites this with the extra, falling back to 0 (MODE_OUTPUT) when the extra is
     * absent.
     */
    private int audioMode = MODE_INPUT;
    private CameraSettings iotDevice;
    private LoadingView loadingView;

    /**
     * Reads the cached audio-in or audio-out value and checks the matching row: 0 checks inside
     * and 1 checks outside. Any other value, including the -1 left when audioMode is neither mode,
     * clears both rows.
     */
    private void refreshSelection() {
        if(device == null){
            return;
        }
        int mode = -1;
        IntProperty property;
        if(audioMode == MODE_OUTPUT){
            property = ((DeviceProperties)device.getIpcState()).getAudioOut();
            mode = property.getValue();
        } else if(audioMode == MODE_INPUT){
            property = ((DeviceProperties)device.getIpcState()).getAudioIn();
            mode = property.getValue();
        }
        // 0: inside, 1: outside
        insideItemView.setSelected(mode == 0);
        outsideItemView.setSelected(mode == 1);
    }

    /**
     * mode is the value sent to the device, 0 for inside or 1 for outside. Without a controller it
     * logs and returns before showing the loading view.
     */
    private void setMode(int mode) {
        if(iotDevice == null){
            Logger.error(TAG, "iotDevice is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        DeviceCallback deviceCallback = new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                // A response that arrives after the activity is destroyed is dropped before it
                // touches the views.
                if(isDestroyed()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Both the success flag and code 200 are needed. On failure, refreshSelection
                // restores the rows from the cached value, which has not changed.
                if(response.isSuccess() && response.getCode() == 200){
                    applyMode(mode);
                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                    refreshSelection();
                }
            }
        };
        if (audioMode == MODE_OUTPUT) {
            iotDevice.setAudioOut(mode, deviceCallback);
        } else if(audioMode == MODE_INPUT){
            iotDevice.setAudioIn(mode, deviceCallback);
        }
    }

    public static void start(Context context, CameraInfo device, int mode) {
        Intent intent = new Intent(context, SettingAudioModeActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        intent.putExtra("extra_mode", mode);
        context.startActivity(intent);
    }

    /**
     * 本地修改设备配置信息
     *
     */
    private void applyMode(int mode) {
        // Updates only the cached property, so later refreshSelection calls show the value the
        // device accepted; nothing is sent from here.
        if (audioMode == MODE_OUTPUT) {
            ((DeviceProperties)device.getIpcState()).getAudioOut().setValue(mode);
        } else if(audioMode == MODE_INPUT){
            ((DeviceProperties)device.getIpcState()).getAudioIn().setValue(mode);
        }
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            audioMode = intent.getIntExtra("extra_mode", 0);
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        // Cast to CameraSettings, which supplies setAudioIn and setAudioOut.
        iotDevice = (CameraSettings) IotDeviceFactory.createDevice(device);
        refreshSelection();

        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.view_title);
        // The screen title and both row labels depend only on audioMode.
        if (MODE_INPUT == audioMode) {
            commonTitleView.setTitle(getString(R.string.audio_input));
            insideItemView.setMainTitle(getString(R.string.audio_input_inside));
            outsideItemView.setMainTitle(getString(R.string.audio_input_outside));
        } else if(audioMode == MODE_OUTPUT){
            commonTitleView.setTitle(getString(R.string.audio_output));
            insideItemView.setMainTitle(getString(R.string.audio_output_speaker_inside));
            outsideItemView.setMainTitle(getString(R.string.audio_output_speaker_outside));
        }
    }

    @Override
    protected void initUI() {
        insideItemView = (CheckSettingItemView2) findViewById(R.id.view_output_inside);
        outsideItemView = (CheckSettingItemView2) findViewById(R.id.view_output_outside);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        insideItemView.setOnClickListener(this);
        outsideItemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the row that is already checked does nothing. Otherwise the rows flip before
        // the device answers, and setMode sends 1 for outside or 0 for inside.
        if (v.getId() == outsideItemView.getId()) {
            if(!outsideItemView.isSelected()) {
                outsideItemView.setSelected(true);
                insideItemView.setSelected(false);
                setMode(1);
            }
        } else if (v.getId() == insideItemView.getId()) {
            if(!insideItemView.isSelected()) {
                insideItemView.setSelected(true);
                outsideItemView.setSelected(false);
                setMode(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_output_mode);
        getData();
    }
}
