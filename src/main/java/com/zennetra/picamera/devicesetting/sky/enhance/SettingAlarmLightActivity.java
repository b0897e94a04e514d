/*
 * Shows and edits one camera's alarm light switch and duration for one detection kind. An integer
 * alarm type from 0 to 9 picks which config object in the camera's DeviceProperties is read and
 * written. launch passes the camera's iot id and the type as intent extras; getData turns them
 * into cameraInfo and device, and each onResume has the StatusRefresher copy that config's switch
 * and duration into the two setting rows. A click on the switch row, or a pick in the duration
 * dialog, writes the config object, sends it to the device, and on a failed reply restores the old
 * value and the old UI state. currentDuration is shared by the refresher, the dialog and the
 * rollback path, so the dialog opens on the last known value.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.AudioConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CrossBorderConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FireDetectConfig;
import com.zennetra.picamera.bean.HumanFallConfig;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

//关联配置：开关（TurnOnOffSettingItemView2）、时长（CommonSettingItemView2）
public class SettingAlarmLightActivity extends BaseActivity
        implements PlayerEventListener, View.OnClickListener, LightAlarmTimeDialog.TimeSelectListener {

    /**
     * Log tag for every Logger call here, equal to the class's simple name.
     */
    private String TAG = SettingAlarmLightActivity.class.getSimpleName();

    /**
     * Overlay made visible before each request to the device; every response callback sets it back
     * to INVISIBLE, whatever the result.
     */
    private LoadingView loadingView = null;
    /**
     * Switch row; refreshSwitchStatusUI checks it for a stored switch value of 1 and unchecks it
     * for 0.
     */
    private TurnOnOffSettingItemView2 switchView;
    /**
     * Duration row; hidden while the stored switch is 0, shown with the duration in seconds while
     * it is 1.
     */
    private CommonSettingItemView2 durationView;
    /**
     * Camera looked up from the session holder by the iot id extra; its ipc state is cast to
     * DeviceProperties wherever a config is read.
     */
    private CameraInfo cameraInfo;
    /**
     * Built by IotDeviceFactory from cameraInfo and cast to IotDeviceControl before every send, so
     * that cast throws ClassCastException if the factory returns another kind of BaseIOTDevice.
     */
    private BaseIOTDevice device = null;
    /**
     * Duration in seconds last read from the config or picked in the dialog; it stays 0 until the
     * first refresh, and refreshDurationUI does not draw 0.
     */
    private int currentDuration = 0;
    /**
     * Chooses the config: 0 motion, 1 human, 2 VGRect, 3 VGLine, 4 occlusion, 5 pet, 6 vehicle, 7
     * fire, 8 human fall, 9 audio event; -1 when the intent has no type extra.
     */
    private int alarmType;
    /**
     * Created in getData and used in onResume; it stays null when getIntent returns null, which is
     * why onResume checks it.
     */
    private StatusRefresher refresher;

    /**
     * Writes the switch value for the current alarm type and sends the whole config to the device.
     * The write happens before the reply arrives; if the reply fails, both the stored value and
     * the switch row are flipped back. The stored value is the inverse of enable: enable false
     * stores 1, and on success shows the duration row. This matches refreshSwitchStatusUI, which
     * maps 1 to a checked switch with a visible duration. A type outside 0 to 9 matches no branch,
     * so nothing is sent.
     */
    private void changeSwitch(boolean enable) {
        // Set before the branch chosen below; each branch's callback hides it again.
        loadingView.setVisibility(View.VISIBLE);
        // Type 4 uses the CrossBorderConfig returned by getOcclusionDetect and sends it through
        // updateCrossBorderConfig.
        if (alarmType == 4) {
            // The ipc state is read again on every call, so the config sent is whatever the state
            // holds at click time.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            CrossBorderConfig config = deviceProperties.getOcclusionDetect().getValue();
            // Example: enable true stores 0, enable false stores 1.
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateCrossBorderConfig(config, new DeviceCallback() {
                // Returns true for every request in this class; the reply handler below changes
                // views directly.
                @Override
                public boolean isMainThread() {
                    return true;
                }

                // Runs with the device reply and closes over this call's config and enable, so a
                // later click does not change what this handler undoes.
                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A reply counts as success only when isSuccess is true and the code is
                    // exactly 200; any other reply takes the rollback path.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        // Undoes the write above by flipping the stored value: 1 becomes 0 and any
                        // other value becomes 1, which brings back the previous 0 or 1.
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        // Flips the row from its current checked state instead of setting it from
                        // the config, so each failed reply toggles it exactly once.
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        // On success only the duration row changes: visible when enable is false,
                        // gone when enable is true.
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 0) {
            // Type 0, motion: same write, rollback and success steps as type 4, sent with
            // updateMotionConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectMotionConfig config = deviceProperties.getMotionDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateMotionConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 1) {
            // Type 1, human: same steps, sent with updateHumanConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectHumanConfig config = deviceProperties.getHumanDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateHumanConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 3) {
            // Type 3 uses the AreaDetectConfig returned by getVGLineDetect and sends it with
            // updateAreaConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            AreaDetectConfig config = deviceProperties.getVGLineDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateAreaConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 2) {
            // Type 2 uses the DetectInfo returned by getVGRectDetect and sends it with
            // updateDetectInfo.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectInfo config = deviceProperties.getVGRectDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateDetectInfo(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 5) {
            // Type 5, pet: same steps, sent with updatePetConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            PetDetectConfig config = deviceProperties.getPetDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updatePetConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 6) {
            // Type 6, vehicle: same steps, sent with updateVehicleConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            VehicleDetectConfig config = deviceProperties.getVehicleDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateVehicleConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 8) {
            // Type 8, human fall: same steps, sent with updateHumanFallConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            HumanFallConfig config = deviceProperties.getHumanFallDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateHumanFallConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 9) {
            // Type 9, audio event: same steps, sent with updateAudioConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            AudioConfig config = deviceProperties.getAudioEventDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateAudioConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 7) {
            // Type 7, fire: same steps, sent with updateFireConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            FireDetectConfig config = deviceProperties.getFireDetect().getValue();
            config.setSwitch(!enable ? 1 : 0);
            ((IotDeviceControl) device).updateFireConfig(config, new DeviceCallback() {
                            @Override
                            public boolean isMainThread() {
                                return true;
                            }

                            @Override
                            public void onResponse(@NonNull DeviceResponse response) {
                                Logger.i(TAG, "changeSwitchStatus:" + response);
                                loadingView.setVisibility(View.INVISIBLE);
                                if (!response.isSuccess() || response.getCode() != 200) {
                                    config.setSwitch(config.getSwitch() == 1 ? 0 : 1);
                                    switchView.setChecked(!switchView.isChecked());
                                    ToastUtil.show(getString(R.string.setting_failed));
                                } else {
                                    durationView.setVisibility(enable ? View.GONE : View.VISIBLE);
                                }
                            }
                        });
        }
    }

    /**
     * Sends a new duration in seconds for the current alarm type, using the same type-to-config
     * mapping as changeSwitch. The new value goes into the config before sending, and the old one
     * is kept in originDuration. onTimeSelected has already updated currentDuration and the row
     * text, so success needs no further step. Failure puts originDuration back into the config,
     * currentDuration and the row. Example: with 30 stored and 60 picked, a failed reply restores
     * 30 in all three places.
     */
    private void changeWhiteLightDuration(int time) {
        // Shown here and hidden again by whichever callback runs; a type outside 0 to 9 sends
        // nothing.
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == 4) {
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            CrossBorderConfig config = deviceProperties.getOcclusionDetect().getValue();
            // Captured before the write so the callback can undo a failed change.
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateCrossBorderConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Same success test as changeSwitch: isSuccess and a code of exactly 200.
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        // Reset as well, so the dialog reopens on the value the device still holds
                        // rather than the rejected pick.
                        currentDuration = originDuration;
                        // refreshDurationUI draws only positive values, so an originDuration of 0
                        // leaves the row showing the picked value.
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 0) {
            // Type 0, motion; the branches below repeat these steps, each with its own getter and
            // update call.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectMotionConfig config = deviceProperties.getMotionDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateMotionConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 2) {
            // Type 2: DetectInfo from getVGRectDetect, sent with updateDetectInfo.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectInfo config = deviceProperties.getVGRectDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateDetectInfo(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 3) {
            // Type 3: AreaDetectConfig from getVGLineDetect, sent with updateAreaConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            AreaDetectConfig config = deviceProperties.getVGLineDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateAreaConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 1) {
            // Type 1, human, sent with updateHumanConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectHumanConfig config = deviceProperties.getHumanDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateHumanConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 5) {
            // Type 5, pet, sent with updatePetConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            PetDetectConfig config = deviceProperties.getPetDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updatePetConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 6) {
            // Type 6, vehicle, sent with updateVehicleConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            VehicleDetectConfig config = deviceProperties.getVehicleDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateVehicleConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 8) {
            // Type 8, human fall, sent with updateHumanFallConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            HumanFallConfig config = deviceProperties.getHumanFallDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateHumanFallConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 9) {
            // Type 9, audio event, sent with updateAudioConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            AudioConfig config = deviceProperties.getAudioEventDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateAudioConfig(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        config.setDuration(originDuration);
                        currentDuration = originDuration;
                        refreshDurationUI(originDuration);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 7) {
            // Type 7, fire, sent with updateFireConfig.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            FireDetectConfig config = deviceProperties.getFireDetect().getValue();
            int originDuration = config.getDuration();
            config.setDuration(time);
            ((IotDeviceControl) device).updateFireConfig(config, new DeviceCallback() {
                                @Override
                                public boolean isMainThread() {
                                    return true;
                                }

                                @Override
                                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                                    Logger.i(TAG, "changeWhiteLightDuration:" + deviceResponse);
                                    loadingView.setVisibility(View.INVISIBLE);
                                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                                        config.setDuration(originDuration);
                                        currentDuration = originDuration;
                                        refreshDurationUI(originDuration);
                                        ToastUtil.show(getString(R.string.setting_failed));
                                    }
                                }
                            });
        }
    }

    /**
     * Fills the duration row through the light_delay_second format string with the seconds as its
     * argument; for example, 45 formats that string with 45. Zero and negative values only log a
     * warning and keep the previous text, although the message mentions only 0.
     */
    private void refreshDurationUI(int whiteLightDuration) {
        if (whiteLightDuration > 0) {
            durationView.setOptionText(getString(R.string.light_delay_second, whiteLightDuration));
        } else {
            Logger.w(TAG, "refreshDurationUI: uninitialized whiteLightDuration value is 0");
        }
    }

    /**
     * Maps a stored switch value to the UI: 0 unchecks the switch and hides the duration row, 1
     * checks it and shows the row, and any other value only logs and leaves both rows unchanged.
     */
    private void refreshSwitchStatusUI(int whiteLightEnable) {
        if (whiteLightEnable == 0) {
            switchView.setChecked(false);
            durationView.setVisibility(View.GONE);
        } else if (whiteLightEnable == 1) {
            switchView.setChecked(true);
            durationView.setVisibility(View.VISIBLE);
        } else {
            Logger.w(TAG, "refreshSwitchStatusUI: invalid param whiteLightEnable:" + whiteLightEnable);
        }
    }

    /**
     * Copies the stored config for alarmType into currentDuration and both rows; refresh does all
     * the work and is called from onResume.
     */
    private class StatusRefresher implements ConfirmListener {

        /**
         * Empty; initRefresher calls it right after construction, so nothing is shown until the
         * first refresh.
         */
        @Override
        public void start() {
        }

        @Override
        public void refresh() {
            // Always assigned in every branch below, including the fallback, before it reaches
            // refreshSwitchStatusUI.
            int aSwitch;
            // unknown alarm types keep the current duration
            int duration = currentDuration;
            // Read at call time, so each resume shows whatever the ipc state holds then.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            // Same type-to-config mapping as changeSwitch and changeWhiteLightDuration.
            if (alarmType == 4) {
                CrossBorderConfig config = deviceProperties.getOcclusionDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 2) {
                DetectInfo config = deviceProperties.getVGRectDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 3) {
                AreaDetectConfig config = deviceProperties.getVGLineDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 0) {
                DetectMotionConfig config = deviceProperties.getMotionDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 1) {
                DetectHumanConfig config = deviceProperties.getHumanDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 5) {
                PetDetectConfig config = deviceProperties.getPetDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 6) {
                VehicleDetectConfig config = deviceProperties.getVehicleDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 8) {
                HumanFallConfig config = deviceProperties.getHumanFallDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 9) {
                AudioConfig config = deviceProperties.getAudioEventDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else if (alarmType == 7) {
                FireDetectConfig config = deviceProperties.getFireDetect().getValue();
                aSwitch = config.getSwitch();
                duration = config.getDuration();
            } else {
                // An unknown type, such as the -1 from a missing extra, reads as off: the switch
                // is unchecked and the duration row hidden.
                aSwitch = 0;
            }
            // Stored before the UI calls so the dialog opens on this value; a stored 0 is kept
            // here but not drawn by refreshDurationUI.
            currentDuration = duration;
            refreshSwitchStatusUI(aSwitch);
            refreshDurationUI(currentDuration);
        }
    }

    /**
     * Only the iot id and the alarm type travel in the intent; getData looks the CameraInfo up
     * again from the session holder. cameraInfo must not be null here, since getIotId is called on
     * it.
     */
    public static void launch(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, SettingAlarmLightActivity.class);
        // Key read back by getData with getStringExtra.
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // Key read back by getData with a default of -1.
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Dialog callback: updates currentDuration and the row before the request so the pick shows at
     * once, then sends it; changeWhiteLightDuration undoes both if the device rejects it.
     */
    @Override
    public void onTimeSelected(int seconds) {
        currentDuration = seconds;
        refreshDurationUI(currentDuration);
        changeWhiteLightDuration(seconds);
    }

    /**
     * Binds the three views and routes clicks on both rows to onClick; refresh and every response
     * callback use these fields, so this must run before them.
     */
    @Override
    public void initViews() {
        switchView = findViewById(R.id.view_flash_switch);
        durationView = findViewById(R.id.view_flash_time);
        loadingView = findViewById(R.id.view_loading);
        switchView.setOnClickListener(this);
        durationView.setOnClickListener(this);
    }

    /**
     * Resolves the intent extras into alarmType, cameraInfo and device, then runs the init hooks
     * in order; if getIntent returns null, none of these fields, including refresher, is set.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            // -1 when the extra is absent, which matches no branch anywhere in this class.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            Logger.i(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // Built from the looked-up camera; every send later casts it to IotDeviceControl.
            device = IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initObservers();
            // Runs last so the refresher exists before onResume, which follows onCreate in the
            // activity lifecycle.
            initRefresher();
        }
    }

    /**
     * Creates the refresher and calls its empty start; loading happens only in refresh.
     */
    @Override
    public void initRefresher() {
        refresher = new StatusRefresher();
        refresher.start();
    }

    /**
     * Binds the views, then applies initViewState, which is empty here.
     */
    @Override
    protected void initUI() {
        initViews();
        initViewState();
    }

    /**
     * Empty; getData still calls it before initObservers and initRefresher.
     */
    @Override
    public void initParams() {

    }

    /**
     * Empty; initUI calls it after initViews.
     */
    @Override
    public void initViewState() {

    }

    /**
     * Dispatches by view id; only the two rows registered in initViews reach this.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_flash_switch:
                // The negation of the checked state read at click time; changeSwitch stores the
                // inverse of this value, so enable false is sent as 1.
                boolean enable = !switchView.isChecked();
                changeSwitch(enable);
                break;
            case R.id.view_flash_time:
                // A new dialog on each click, opened on currentDuration and reporting back through
                // onTimeSelected.
                LightAlarmTimeDialog dialog = new LightAlarmTimeDialog(this);
                dialog.setSelectedTime(currentDuration);
                dialog.setListener(this);
                dialog.show();
                break;
            // Any other id only logs a warning.
            default:
                Logger.w(TAG, "onClick: unHandle click event,please check.");
                break;
        }
    }

    /**
     * Sets the layout first, so that findViewById in initViews can find the rows, then reads the
     * intent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_flash);
        getData();
    }

    /**
     * Re-reads the stored config on every resume, so coming back to this screen shows the current
     * switch and duration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Null only when getData found no intent and so never created the refresher.
        if (refresher != null) {
            refresher.refresh();
        }
    }

    /**
     * Empty; getData still calls it between initParams and initRefresher.
     */
    @Override
    public void initObservers() {

    }
}
