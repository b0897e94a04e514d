/*
 * Lets the user choose between the inside and outside setting of a camera's audio input or audio
 * output. start passes a device id and a mode through the intent, and getData resolves the device,
 * sets the titles for that mode and asks the device for its current value. Both the read and the
 * write paths branch on mode: output uses the speaker switch calls, input uses the audio config
 * calls. A tap flips the two items at once and sends the new value, and every write reply triggers
 * a fresh read so the items end up matching what the device reports.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.alarm.AudioConfig;
import com.zennetra.picamera.alarm.XptSwitch;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Holds two mutually exclusive items and the device handle shared by the read, tap and write
 * paths; value 0 maps to the inside item and 1 to the outside item throughout.
 */
public class JSettingAudioModeActivity extends BaseActivity implements View.OnClickListener {

    public static final int MODE_OUTPUT = 0;
    public static final int MODE_INPUT = 1;

    private CheckSettingItemView2 insideItemView, outsideItemView;
    private LoadingView loadingView;

    private CommonDevice iotDevice;
    private int mode = MODE_INPUT;

    /**
     * The camera must be non-null because its iot id is read here; the activity later looks the
     * camera up again by that id.
     */
    public static void start(Context context, CameraInfo camera, int mode) {
        Intent intent = new Intent(context, JSettingAudioModeActivity.class);
        intent.putExtra("extra_iot_id", camera.getIotId());
        intent.putExtra("extra_mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_output_mode);
        getData();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            // The default here is MODE_OUTPUT, unlike the field's initial MODE_INPUT, which only
            // remains when there is no intent at all.
            mode = getIntent().getIntExtra("extra_mode", MODE_OUTPUT);
            // The device is rebuilt from the session's camera list by id rather than passed
            // through the intent.
            iotDevice = (CommonDevice) IotDeviceFactory.createDevice(App.getInstance().getSessionHolder().getCameraById(iotId));
        }
        // The query starts before the titles are set; its reply arrives later through the
        // callback.
        requestAudioConfig();

        CommonTitleView commonTitleView = findViewById(R.id.view_title);
        // Both item views are dereferenced here, so initUI must already have assigned them; a mode
        // other than 0 or 1 leaves the titles as laid out.
        if (MODE_INPUT == mode) {
            commonTitleView.setTitle(getString(R.string.audio_input));
            insideItemView.setMainTitle(getString(R.string.audio_input_inside));
            outsideItemView.setMainTitle(getString(R.string.audio_input_outside));
        } else if (MODE_OUTPUT == mode) {
            commonTitleView.setTitle(getString(R.string.audio_output));
            insideItemView.setMainTitle(getString(R.string.audio_output_speaker_inside));
            outsideItemView.setMainTitle(getString(R.string.audio_output_speaker_outside));
        }
    }

    private void requestAudioConfig() {
        // Output mode reads the speaker switch, input mode reads the audio config
        if (mode == MODE_OUTPUT) {
            iotDevice.queryAudioOutput(new ResponseCallback<XptSwitch>() {
                @Override
                public Class<?> getResultClass() {
                    return XptSwitch.class;
                }

                @Override
                public boolean isResultRequired() {
                    return true;
                }

                @Override
                public void onResult(Response2<XptSwitch> response) {
                    Logger.d(TAG, "refreshCheckState:" + response);
                    // Loading is hidden whether or not the query succeeded; on failure the items
                    // keep their previous state.
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        // Example: enable 1 selects outside and clears inside; any value other
                        // than 0 or 1 clears both.
                        int inputType = response.getResult().getEnable();
                        insideItemView.setSelected(inputType == 0);
                        outsideItemView.setSelected(inputType == 1);
                    }
                }
            });
        } else {
            iotDevice.queryAudioConfig(new ResponseCallback<AudioConfig>() {
                @Override
                public Class<AudioConfig> getResultClass() {
                    return AudioConfig.class;
                }

                @Override
                public boolean isResultRequired() {
                    return true;
                }

                @Override
                public void onResult(Response2<AudioConfig> response) {
                    // Skips all UI work when the reply arrives after the activity is gone.
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.hasData() && response.isSuccess()) {
                        AudioConfig audioConfig = response.getResult();
                        insideItemView.setSelected(audioConfig.getInputType() == 0);
                        outsideItemView.setSelected(audioConfig.getInputType() == 1);
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                        Logger.error(TAG, "requestAudioConfig: getAudioConfig failure:" + response);
                    }
                    // Hidden after both success and failure.
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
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
        // Acting only when the tapped item is not yet selected avoids resending the value already
        // shown.
        if (v.getId() == outsideItemView.getId()) {
            if (!outsideItemView.isSelected()) {
                // Selection changes before the device answers; the read in the write callback
                // later sets it to what the device reports.
                outsideItemView.setSelected(true);
                insideItemView.setSelected(false);
                setAudioMode(1);
            }
        } else if (v.getId() == insideItemView.getId()) {
            if (!insideItemView.isSelected()) {
                insideItemView.setSelected(true);
                outsideItemView.setSelected(false);
                setAudioMode(0);
            }
        }
    }

    private void setAudioMode(int inputType) {
        // Returns before showing the loading view, so a missing device leaves the screen as the
        // tap left it.
        if (iotDevice == null) {
            Logger.d(TAG, "iotDevice is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        SettingCallback callback = new SettingCallback() {
            @Override
            public Class<?> getResultClass() {
                return SettingResponse.class;
            }

            @Override
            public boolean isResultRequired() {
                return true;
            }

            @Override
            public void onResult(Response2<SettingResponse> response) {
                Logger.d(TAG, "setAudioOutsideMode:" + response);
                // Counts as failure if either the transport response or the device's own
                // SettingResponse reports failure.
                if (!(response.isSuccess() && response.getResult().isSuccess())) {
                    ToastUtil.show(getString(R.string.setting_failed));
                }
                // Re-reading in every case makes the items reflect the device's actual state and
                // hides the loading view shown above.
                requestAudioConfig();
            }
        };
        // The same 0 or 1 value goes to the output switch or to the input type, depending on mode.
        if (mode == MODE_OUTPUT) {
            iotDevice.setAudioOutputEnable(inputType, callback);
        } else if (mode == MODE_INPUT) {
            iotDevice.setAudioInputType(inputType, callback);
        }
    }

}
