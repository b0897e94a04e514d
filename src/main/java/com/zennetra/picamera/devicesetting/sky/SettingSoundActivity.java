/*
 * Shows and edits a camera's audio settings: microphone and speaker volume, the voice-call
 * ringtone switch, and the audio input and output routes. getData finds the camera by the id in
 * the intent, builds the settings controller, and starts a capability request. On success
 * bindDevice creates a DeviceBinder, which shows or hides the volume rows and then fills every row
 * from the property cache returned by cameraInfo.getIpcState(). User changes go through the
 * controller, and a 200 response writes the new value back into that same cache. Rows are redrawn
 * from the cache on resume, after properties load, and when a ringtone change fails.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingSoundActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = SettingSoundActivity.class.getSimpleName();
    /**
     * Volume sliders; setup hides each one when the device lacks the matching microphone or
     * speaker.
     */
    private SoundSettingItemView micVolumeView;
    private SoundSettingItemView speakerVolumeView;

    private TurnOnOffSettingItemView phoneCallToneView;
    private CommonSettingItemView2 audioInputView;
    private CommonSettingItemView2 audioOutputView;
    /**
     * Stays null until the capability request succeeds, so every refresh outside the load path
     * checks for null first.
     */
    private ConfirmListener deviceBinder;
    /**
     * Set once in getData; its getIpcState() is the property cache that the binder reads and the
     * setter callbacks write.
     */
    private CameraInfo cameraInfo = null;
    private LoadingView loadingView;
    /**
     * Built in getData from cameraInfo and used by every setter to send changes to the device.
     */
    private CameraSettings deviceController = null;

    private DeviceBinder createBinder(CommonDeviceCapacity capacity) {
        return new DeviceBinder(capacity);
    }

    // Binds the device capacity and property values to the setting views.
    private class DeviceBinder implements ConfirmListener {
        /**
         * Capability object queried only in setup.
         */
        private CommonDeviceCapacity device;

        public DeviceBinder(CommonDeviceCapacity c) {
            device = c;
        }

        /**
         * Called once from bindDevice, before any properties are loaded, so only the volume rows
         * are decided by capability here; the ringtone and route rows are shown or hidden later in
         * refresh from each property's isSupported flag.
         */
        @Override
        public void setup() {
            speakerVolumeView.setVisibility(device.hasSpeaker() ? View.VISIBLE : View.GONE);
            micVolumeView.setVisibility(device.hasMic() ? View.VISIBLE : View.GONE);
        }

        /**
         * Every update re-reads getIpcState(), so a refresh shows whatever the setter callbacks or
         * other screens last wrote into the cache.
         */
        @Override
        public void refresh() {
            updateMicVolumeView();
            updateSpeakerVolumeView();
            updatePhoneCallTone();
            updateAudioRoutes();
        }

        /**
         * A missing mic volume property leaves the slider where it was; a missing cache is only
         * logged.
         */
        protected void updateMicVolumeView() {
            DeviceProperties props = (DeviceProperties) cameraInfo.getIpcState();
            if (props != null) {
                if (props.getMicVolume() != null) {
                    micVolumeView.setProgress(props.getMicVolume().getValue());
                }
                return;
            } else
                Logger.w(TAG, "propertyValue is null");
        }

        protected void updateSpeakerVolumeView() {
            DeviceProperties props = (DeviceProperties) cameraInfo.getIpcState();
            if (props != null) {
                if (props.getSpeakerVolume() != null) {
                    speakerVolumeView.setProgress(props.getSpeakerVolume().getValue());
                    return;
                }
            } else
                Logger.w(TAG, "propertyValue is null");
        }

        /**
         * The ringtone value is an int where only 1 shows the switch on; for example 0 or 2 both
         * leave it unchecked. An unsupported property hides the row, and a null property leaves
         * the row's visibility unchanged.
         */
        private void updatePhoneCallTone() {
            DeviceProperties props = (DeviceProperties) cameraInfo.getIpcState();
            if (props != null) {
                if (props.getVoiceCallRingtone() != null) {
                    IntProperty p = props.getVoiceCallRingtone();
                    if (p.isSupported()) {
                        phoneCallToneView.setVisibility(View.VISIBLE);
                        phoneCallToneView.setChecked(p.getValue() == 1);
                    } else {
                        phoneCallToneView.setVisibility(View.GONE);
                    }
                    return;
                }
            } else
                Logger.w(TAG, "propertyValue is null");
        }

        /**
         * Output and input are handled on their own: value 0 shows the inside text and any other
         * value the outside text. For example output 0 with input 2 gives inside speaker and
         * outside input. A null property leaves that row as it was.
         */
        private void updateAudioRoutes() {
            DeviceProperties props = (DeviceProperties) cameraInfo.getIpcState();
            if (props != null) {
                if (props.getAudioOut() != null) {
                    IntProperty f = props.getAudioOut();
                    if (f.isSupported()) {
                        audioOutputView.setVisibility(View.VISIBLE);
                        audioOutputView.setOptionText(f.getValue() == 0 ? getString(R.string.audio_output_speaker_inside) : getString(R.string.audio_output_speaker_outside));
                    } else {
                        audioOutputView.setVisibility(View.GONE);
                    }
                }
                if (props.getAudioIn() != null) {
                    IntProperty f = props.getAudioIn();
                    if (f.isSupported()) {
                        audioInputView.setVisibility(View.VISIBLE);
                        audioInputView.setOptionText(f.getValue() == 0 ? getString(R.string.audio_input_inside) : getString(R.string.audio_input_outside));
                    } else {
                        audioInputView.setVisibility(View.GONE);
                    }
                }
            } else {
                Logger.w(TAG, "propertyValue is null");
            }
        }

    }


    /**
     * The request runs on the io scheduler and its result is handled on the main thread. A failure
     * is logged even when the screen is destroyed, but the views are touched only while it is not.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean c) throws Exception {
                        if (!c) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        // A failed request shows a toast and creates no binder, so later refresh
                        // calls on resume do nothing.
                        if (c) {
                            bindDevice((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Both outcomes hide the loading view. Success redraws all rows from the cache through the
     * binder; failure leaves them unchanged.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().loadProperties(cameraInfo, new DevicePropertyLoader.LoadCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty p) {
                deviceBinder.refresh();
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

    /**
     * With no cache the click is ignored. The target value is read from the switch: 1 when it is
     * checked and 0 otherwise.
     */
    private void togglePhoneCallTone() {
        DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
        if (properties == null) {
            Logger.d(TAG, "onPhoneCallPromptToneClick, property not init");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int code = phoneCallToneView.isChecked() ? 1 : 0;
        deviceController.setVoiceCallRingtone(code, new DeviceCallback() {
            @Override
            public boolean isUiCallback() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.d(TAG, "onMicSwitchViewClick, response:" + response);
                loadingView.setVisibility(View.GONE);
                // Only code 200 counts here; unlike the volume setters, isSuccess is not checked.
                if (200 == response.getCode()) {
                    IntProperty prop = properties.getVoiceCallRingtone();
                    prop.setValue(code);
                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                    if (deviceBinder != null) {
                        deviceBinder.refresh();
                    }
                }
            }
        });
    }

    /**
     * Only the id is passed, so getData can resolve the camera only if the session holder knows
     * it.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingSoundActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        initViews();
        initViewState();
    }

    /**
     * getData starts loading at once, and the load path uses views from this layout, so
     * setContentView must come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_sound);
        getData();
    }

    /**
     * The binder is stored in the field before loading starts, because the load success callback
     * refreshes through deviceBinder and not through this local.
     */
    private void bindDevice(CommonDeviceCapacity capacity) {
        DeviceBinder binder = createBinder(capacity);
        deviceBinder = binder;
        binder.setup();
        loadDeviceProperties();
    }

    /**
     * Redraws from the cache on return, for example from the audio mode screen; before binding
     * there is nothing to redraw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (deviceBinder != null) {
            deviceBinder.refresh();
        }
    }

    /**
     * Both route rows open the same mode screen; input passes 1 and output passes 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_phonecall_prompt_tone:
                togglePhoneCallTone();
                break;
            case R.id.view_audio_in:
                SettingAudioModeActivity.start(this, cameraInfo, 1);
                break;
            case R.id.view_audio_out:
                SettingAudioModeActivity.start(this, cameraInfo, 0);
                break;
        }
    }

    /**
     * The three clickable rows go through onClick. Each slider sends a request only when the drag
     * ends, so one drag gives one device call and not one call per step.
     */
    @Override
    public void initViews() {
        micVolumeView = (SoundSettingItemView) findViewById(R.id.view_mic_volume);
        speakerVolumeView = (SoundSettingItemView) findViewById(R.id.view_speaker_volume);
        phoneCallToneView = (TurnOnOffSettingItemView) findViewById(R.id.view_phonecall_prompt_tone);
        audioInputView = (CommonSettingItemView2) findViewById(R.id.view_audio_in);
        audioOutputView = (CommonSettingItemView2) findViewById(R.id.view_audio_out);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        phoneCallToneView.setOnClickListener(this::onClick);
        audioInputView.setOnClickListener(this::onClick);
        audioOutputView.setOnClickListener(this::onClick);

        micVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.v(TAG, "onProgressChanged:" + progress + " ,fromUser:" + fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.v(TAG, "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final position; progress changes during the drag are only logged.
                Logger.v(TAG, "onStopTrackingTouch");
                updateMicVolume(seekBar.getProgress());
            }
        });
        speakerVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The analytics event is recorded with the same final value before the request is
                // sent.
                EventTracker.trackSpeakerVolume(SettingSoundActivity.this, seekBar.getProgress());
                updateSpeakerVolume(seekBar.getProgress());
            }
        });
    }

    /**
     * getData calls preloadData, loadData and postLoadData in that order; only loadData does any
     * work here.
     */
    @Override
    public void preloadData() {

    }

    @Override
    public void initViewState() {

    }

    @Override
    public void postLoadData() {

    }

    @Override
    public void loadData() {
        loadDeviceCapacity();
    }

    /**
     * With no intent nothing loads and cameraInfo stays null. The controller is created before
     * loadData, so it exists before any binding or user change.
     */
    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("extra_iot_id");
            Logger.v(TAG, "deviceId: " + deviceId);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
            deviceController = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
            preloadData();
            loadData();
            postLoadData();
        }
    }


    //设置麦克风音量
    private void updateMicVolume(final int volume) {
        // Only a response that is both isSuccess and code 200 updates the cache, creating the
        // IntProperty if it is missing so the next refresh shows it. For example, after a drag to
        // 60: a 200 stores 60, while a failure leaves the old cached value and the slider stays at
        // 60 until the next refresh.
        deviceController.setMicVolume(volume, new DeviceCallback() {
            @Override
            public boolean isUiCallback() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.d(TAG, "updateMicVolume, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
                if (response.isSuccess() && response.getCode() == 200) {
                    DeviceProperties propertyValue = (DeviceProperties) cameraInfo.getIpcState();
                    if (propertyValue == null) {
                        Logger.w(TAG, "propertyValue is null");
                        return;
                    }
                    IntProperty prop = propertyValue.getMicVolume();
                    if (prop != null) {
                        prop.setValue(volume);
                    } else {
                        prop = new IntProperty();
                        prop.setValue(volume);
                        propertyValue.setMicVolume(prop);
                    }
                }
            }
        });
    }

    //设置音量
    private void updateSpeakerVolume(final int volume) {
        // Same flow as the microphone setter, but for the speaker property.
        deviceController.setSpeakerVolume(volume, new DeviceCallback() {
            @Override
            public boolean isUiCallback() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {
                Logger.d(TAG, "updateSpeakerVolume, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
                if (response.isSuccess() && response.getCode() == 200) {
                    DeviceProperties propertyValue = (DeviceProperties) cameraInfo.getIpcState();
                    if (propertyValue == null) {
                        Logger.w(TAG, "propertyValue is null");
                        return;
                    }
                    IntProperty prop = propertyValue.getSpeakerVolume();
                    if (prop != null) {
                        prop.setValue(volume);
                    } else {
                        prop = new IntProperty();
                        prop.setValue(volume);
                        propertyValue.setSpeakerVolume(prop);
                    }
                }
            }
        });
    }
}
