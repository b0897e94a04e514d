/*
 * Edits the audio settings of one NVR channel: the G.711 A/U codec, the input and output volumes,
 * and the input and output source rows. The base channel activity calls onChannelSelected. That
 * builds a CommonDevice for the channel and chains a capability request into requestAudioConfig,
 * which fills the controls from the device. Each user change is sent straight away with the UI
 * updated first. A failed reply restores the earlier codec selection or slider position. Volumes
 * are stored on the device as ten times the slider value, and onResume queries the device again
 * whenever a channel is set.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.jco.JSettingAudioModeActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.alarm.AudioConfig;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.alarm.XptSwitch;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrAudioSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {

    private CheckSettingItemView2 g711aView;
    private CheckSettingItemView2 g711uView;
    private SoundSettingItemView inVolumeView;
    private SoundSettingItemView outVolumeView;
    private CommonSettingItemView2 audioInputView;
    private CommonSettingItemView2 audioOutputView;
    private LoadingView loadingView;

    /**
     * Holds the channel currently being edited. It is null until the first onChannelSelected, and
     * onResume checks that before querying.
     */
    private CameraInfo cameraInfo;
    /**
     * Rebuilt for every newly selected channel, so all queries and settings go to the channel in
     * cameraInfo.
     */
    private CommonDevice commonDevice;
    private LightConfig audioState;
    /**
     * Shared by both volume sliders. It is only valid between a slider's start-touch and
     * stop-touch callbacks.
     */
    private int seekStartProgress = 0;

    /**
     * Chains capability and then audio config. requestAudioConfig runs even when the capability
     * request fails, so the settings still load without the mic-in check.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " +
                                    (cameraInfo != null ? cameraInfo.toDebugString() : ""));
                        }

                        // If the activity is no longer started, this returns with the loading view
                        // still visible and no config query. onResume queries the config again
                        // later.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // Assumes a successful capability request leaves a
                            // CommonDeviceCapacity on cameraInfo; the cast would fail otherwise.
                            CommonDeviceCapacity commonDeviceCapacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
                            commonDeviceCapacity.getAbilityMap();

                            Logger.info(TAG, "commonDeviceCapacity.hasMicIn() : " + commonDeviceCapacity.hasMicIn());
                            // The audio input row is shown only when the channel reports a
                            // microphone input.
                            audioInputView.setVisibility(commonDeviceCapacity.hasMicIn() ? View.VISIBLE : View.GONE);
                        }

                        requestAudioConfig();
                    }
                }));
    }

    /**
     * Code 1 selects the G.711a row. Any other value, including 2 or an unexpected one, selects
     * G.711u, so exactly one row is always marked.
     */
    private void updateAudioModeSelection(int audioMode) {
        g711aView.setSelected(audioMode == 1);
        g711uView.setSelected(audioMode != 1);
    }

    private void refreshUIStatus(@NonNull AudioConfig audioConfig) {
        Logger.debug(TAG, "refreshUIStatus:" + audioConfig);
        updateAudioModeSelection(audioConfig.getAudioType());

        // Device volumes are multiples of ten and the slider uses tenths. A device volume of 70
        // becomes progress 7, and integer division turns 75 into 7 as well.
        inVolumeView.setProgress(audioConfig.getInVolume() / 10);
        outVolumeView.setProgress(audioConfig.getOutVolume() / 10);

        int inputType = audioConfig.getInputType();
        // Input type 0 shows the inside label; every other value shows the outside label.
        audioInputView.setOptionText(getString(inputType == 0 ? R.string.audio_input_inside : R.string.audio_input_outside));
    }

    /**
     * Issues two independent queries whose replies can arrive in either order. Only the
     * audio-config reply hides the loading view and enables or disables the controls.
     */
    private void requestAudioConfig() {
        loadingView.setVisibility(View.VISIBLE);
        if (commonDevice != null) {
            commonDevice.queryAudioConfig(new ResponseCallback<AudioConfig>() {
                @Override
                public Class<AudioConfig> getDataClass() {
                    return AudioConfig.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<AudioConfig> response) {
                    if (isDestroyed()) {
                        return;
                    }

                    if (response.isSuccess() && response.hasData()) {
                        AudioConfig audioConfig = response.getData();
                        // Controls are enabled only when the config has actually loaded, so the
                        // user cannot send changes based on blank values.
                        setControlsEnabled(true);
                        refreshUIStatus(audioConfig);
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                        Logger.error(TAG, "requestAudioConfig: getAudioConfig failure:" + response);
                        setControlsEnabled(false);
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });

            commonDevice.queryAudioInput(new ResponseCallback<XptSwitch>() {
                @Override
                public Class<?> getDataClass() {
                    return XptSwitch.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<XptSwitch> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.isSuccess() && response.hasData()) {
                        XptSwitch xptSwitch = response.getData();
                        // The switch reply controls the audio output row. The row appears only
                        // when the switch reports xptEnable 1, and its label reflects whether
                        // enable is non-zero.
                        if (xptSwitch != null && xptSwitch.getXptEnable() == 1) {
                            boolean enabled = xptSwitch.getEnable() != 0;
                            audioOutputView.setOptionText(getString(enabled ?
                                    R.string.audio_output_speaker_outside : R.string.audio_output_speaker_inside));
                            audioOutputView.setVisibility(View.VISIBLE);
                        } else {
                            audioOutputView.setVisibility(View.GONE);
                        }

                    } else {
                        audioOutputView.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    /**
     * Sends only the new codec under the "codetype" key. The old code is kept so a failed reply
     * can undo the selection that onClick already showed.
     */
    private void setAudioCodec(final int oldCodecType, final int codecType) {
        if (commonDevice == null) {
            return;
        }
        if (commonDevice instanceof CommonDevice) {
            loadingView.setVisibility(View.VISIBLE);
            SettingRequest request = new SettingRequest();
            request.put("codetype", codecType);
            commonDevice.setAudioConfig(request, new SettingCallback() {
                @Override
                public Class<?> getDataClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    final boolean success = response.isSuccess() && response.hasData() && response.getData().isSuccess();

                    if (!success) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        // onClick marked the new codec before sending, so on failure the earlier
                        // code is reselected. For example, a failed switch from 2 to 1 selects the
                        // G.711u row again.
                        updateAudioModeSelection(oldCodecType);
                    }
                }
            });
        }
    }

    /**
     * Toggles every editable row together, keeping the screen from accepting partial edits while a
     * channel's config is missing.
     */
    private void setControlsEnabled(boolean enabled) {
        g711aView.setEnabled(enabled);
        g711uView.setEnabled(enabled);
        inVolumeView.setEnabled(enabled);
        outVolumeView.setEnabled(enabled);
        audioInputView.setEnabled(enabled);
        audioOutputView.setEnabled(enabled);
    }


    /**
     * oldValue and newValue are slider positions. Only the key named by volumeType ("involume" or
     * "outvolume") is sent, and on failure that slider goes back to oldValue. For example,
     * dragging the input slider from 3 to 8 sends involume 80; if that fails, the slider returns
     * to 3.
     */
    private void setVolume(int oldValue, int newValue, final String volumeType) {
        //往底层传的数值是10的倍数
        final int volume = 10 * newValue;

        if (commonDevice == null) {
            return;
        }
        if (commonDevice instanceof CommonDevice) {
            loadingView.setVisibility(View.VISIBLE);
            SettingRequest request = new SettingRequest();
            request.put(volumeType, volume);
            commonDevice.setAudioConfig(request, new SettingCallback() {
                @Override
                public Class<?> getDataClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    final boolean success = response.isSuccess() && response.hasData() && response.getData().isSuccess();
                    if (!success) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        (TextUtils.equals(volumeType, "involume") ? inVolumeView : outVolumeView).setProgress(oldValue);
                    }
                }
            });
        }
    }

    /**
     * Only the iot id and channel number travel in the intent, under keys the base channel
     * activity is expected to read.
     */
    public static void start(Context context, CameraInfo cameraInfo, int selectedChannel) {
        Intent intent = new Intent(context, NvrAudioSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_sound_setting);

        // Relies on loadingView being bound once setContentView returns, since it is dereferenced
        // before getData.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void initUI() {
        super.initUI();
        g711aView = (CheckSettingItemView2) findViewById(R.id.view_audio_g711a);
        g711uView = (CheckSettingItemView2) findViewById(R.id.view_audio_g711u);
        inVolumeView = (SoundSettingItemView) findViewById(R.id.view_in_volume);
        outVolumeView = (SoundSettingItemView) findViewById(R.id.view_out_volume);
        audioInputView = (CommonSettingItemView2) findViewById(R.id.view_audio_in);
        audioOutputView = (CommonSettingItemView2) findViewById(R.id.view_audio_out);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        g711aView.setOnClickListener(this);
        g711uView.setOnClickListener(this);

        audioInputView.setOnClickListener(this::onClick);
        audioOutputView.setOnClickListener(this::onClick);

        inVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records where the drag began, so a failed setting can put the slider back and an
                // unchanged drag sends nothing.
                seekStartProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int endProgress = seekBar.getProgress();

                // A drag that ends where it started sends no request.
                if (endProgress != seekStartProgress) {
                    setVolume(seekStartProgress, endProgress, "involume");
                }
            }
        });

        outVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekStartProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int endProgress = seekBar.getProgress();

                if (endProgress != seekStartProgress) {
                    setVolume(seekStartProgress, endProgress, "outvolume");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the config each time the screen returns to the foreground, so the rows reflect
        // changes made elsewhere, such as on the audio mode screen opened from onClick.
        if (cameraInfo != null) {
            requestAudioConfig();
        }
    }

    @Override
    public void onClick(View view) {
        final int currentAudioType;
        CheckSettingItemView2 currentView = null;
        switch (view.getId()) {
            case R.id.view_audio_g711a:
                // The current codec is worked out from the other row's selection. If G.711u is
                // selected the current code is 2; otherwise it is 1 and tapping G.711a sends
                // nothing.
                currentAudioType = g711uView.isSelected() ? 2 : 1;
                currentView = g711aView;
                //设置 AudioCodecA or AudioCodecU
                if (currentAudioType != 1) {
                    setAudioCodec(currentAudioType, 1);
                }
                break;
            case R.id.view_audio_g711u:
                currentAudioType = g711aView.isSelected() ? 1 : 2;
                currentView = g711uView;
                //设置 AudioCodecA or AudioCodecU
                if (currentAudioType != 2) {
                    setAudioCodec(currentAudioType, 2);
                }
                break;
            case R.id.view_audio_in:
                // The input row opens the audio mode screen with 1 and the output row with 0,
                // always for the current channel.
                JSettingAudioModeActivity.start(this, cameraInfo, 1);
                break;
            case R.id.view_audio_out:
                JSettingAudioModeActivity.start(this, cameraInfo, 0);
                break;
        }

        // Only the two codec rows set currentView. The tapped codec is shown as selected
        // immediately, before the device replies, whether or not a request was sent.
        if (currentView != null) {
            updateAudioModeSelection(currentView == g711aView ? 1 : 2);
        }
    }

    @Override
    protected void onChannelInfoFailed() {
        loadingView.setVisibility(View.GONE);
        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onChannelReady() {

    }

    @Override
    protected void onChannelSelected(CameraInfo cameraInfo) {
        // Choosing the channel already shown is ignored, which avoids a second capability and
        // config round trip.
        if (this.cameraInfo != null && TextUtils.equals(cameraInfo.getIotId(), this.cameraInfo.getIotId())) {
            Logger.info(TAG, "current is select");
            return;
        }
        // Controls stay disabled until the new channel's config arrives. Clearing audioState and
        // replacing cameraInfo and commonDevice before the request makes every later callback act
        // on the new channel.
        setControlsEnabled(false);

        audioState = null;
        this.cameraInfo = cameraInfo;

        commonDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        requestDeviceCapacity();
    }
}
