/*
 * Lets the user pick low, medium or high sensitivity for one detection feature of a camera, chosen
 * by an integer alarm type passed in the launch intent. On creation it finds the camera in the
 * session by its IoT id, builds a device handle, and requests the device capacity off the main
 * thread. When that result reaches a started activity, it builds a presenter that wires the three
 * level views and marks the current level. A click maps the view to level 1, 2 or 3, writes it
 * into the matching config held in the camera's shared property state, and sends that config to
 * the device; on failure the old level is put back. The alarm type picks both the config read for
 * display and the config written, so the two mappings must match.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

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
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceSettingSensitivityActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = EnhanceSettingSensitivityActivity.class.getSimpleName();
    /**
     * Built once in getData from the camera info. The setters cast it to IotDeviceControl, and
     * setDetectionLevel checks that type before any of them runs.
     */
    private CommonIPCDevice device;

    /**
     * Null until a capacity request succeeds while the activity is started; each later success
     * replaces it with a new instance.
     */
    private SensitivityPresenter presenter = null;
    /**
     * Set when the capacity result arrives while the activity is not started, so onStart can run
     * requestData again; it is cleared before that retry.
     */
    private boolean capacityDropped = false;
    /**
     * Selects the detection feature. It is -1 when the intent lacks the extra, and no branch in
     * the presenter matches that value.
     */
    private int alarmType;
    /**
     * Looked up in findViews; onClick and refreshSensitivity treat low, medium and high as levels
     * 1, 2 and 3.
     */
    private CheckSettingItemView2 lowView;
    private CheckSettingItemView2 mediumView;
    private CheckSettingItemView2 highView;
    /**
     * Found in the session holder by IoT id. Its IPC state holds the config objects that the
     * presenter reads and changes in place.
     */
    private CameraInfo cameraInfo;
    private LoadingView loadingView;

    private SensitivityPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new SensitivityPresenter(capacity);
    }


    @Override
    public void initParams() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void findViews() {
        highView = findViewById(R.id.view_sensitivity_level_high);
        mediumView = findViewById(R.id.view_sensitivity_level_medium);
        lowView = findViewById(R.id.view_sensitivity_level_low);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Passes only the IoT id and alarm type, so the activity looks the camera up again in the
     * session holder; getData reads the same two keys.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingSensitivityActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Runs from onCreate after the content view is set. With a null intent nothing is loaded and
     * no presenter is ever created.
     */
    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String iotId = intent.getStringExtra("extra_iot_id");
        // Defaults to -1 when absent. The screen then shows no selection, and clicks only log an
        // invalid type.
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        // requestData and the presenter dereference cameraInfo, so the id must name a camera the
        // session already knows.
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        // The factory result is cast to CommonIPCDevice, so a device of any other type makes this
        // throw ClassCastException.
        device = (CommonIPCDevice) IotDeviceFactory.createDevice(cameraInfo);
        // initParams and initObservers have empty bodies here, so requestData is the only call in
        // this sequence with an effect.
        initParams();
        initObservers();
        // requestData shows loadingView at once, so findViews must already have run before
        // getData.
        requestData();
    }

    @Override
    public void requestData() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity query runs on the IO scheduler, and its Boolean result is delivered on the
        // main thread, where views may be touched.
        CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result that arrives after the activity left the started state is not
                        // applied; the flag makes onStart request it again instead.
                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }

                        // The loading view is hidden on failure too, and bindPresenter hides it
                        // again on success.
                        loadingView.setVisibility(View.INVISIBLE);
                        if (isSuccess) {
                            // On success the camera's IoT device is cast to CommonDeviceCapacity
                            // and handed to a new presenter.
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Click listeners are attached before refresh marks the current level. A second call replaces
     * the earlier presenter and points the same three views at the new one.
     */
    private void bindPresenter(CommonDeviceCapacity capacity) {
        this.presenter = createPresenter(capacity);
        this.presenter.bindViews();
        this.presenter.refresh();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    public void initObservers() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getData, because requestData and the presenter use views
        // from it.
        setContentView(R.layout.activity_jco_camera_setting_sensitivity);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Retries a capacity request whose result was dropped while stopped. A request still in
        // flight is not repeated, because the flag is only set once its result arrives.
        if (capacityDropped) {
            capacityDropped = false;
            requestData();
        }
    }

    /**
     * Wires the three level views and translates between level numbers and the shared detection
     * configs. Each setter writes the new level into a config in place and sends it. It then
     * either redraws from that config or puts the old level back.
     */
    private class SensitivityPresenter implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capacity;

        public SensitivityPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        /**
         * Reads the level from the config the alarm type selects, then marks exactly one of the
         * three views. Each config comes from getValue() with no null check, so the chosen one
         * must be present in the property state. Example: alarmType 5 with a pet config level of 2
         * selects mediumView.
         */
        private void refreshSensitivity() {
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();

            int sensitivityLevel = -1;
            // The alarmType mapping is 0 motion, 1 human, 2 detect info, 3 VG line, 4 occlusion, 5
            // pet, 6 vehicle, 7 fire, 8 human fall and 9 audio. It must stay in step with
            // setDetectionLevel.
            if (alarmType == 1) {
                DetectHumanConfig humanState = deviceProperties.getHumanDetect().getValue();
                sensitivityLevel = humanState.getSensitivityLevel();
            } else if (alarmType == 0) {
                DetectMotionConfig motionState = deviceProperties.getMotionDetect().getValue();
                sensitivityLevel = motionState.getSensitivityLevel();
            } else if (alarmType == 3) {
                AreaDetectConfig vgLineState = deviceProperties.getVGLineDetect().getValue();
                sensitivityLevel = vgLineState.getSensitivityLevel();

            } else if (alarmType == 2) {
                DetectInfo areaState = deviceProperties.getVGRectDetect().getValue();
                sensitivityLevel = areaState.getSensitivityLevel();
            } else if (alarmType == 4) {
                CrossBorderConfig tamperState = deviceProperties.getOcclusionDetect().getValue();
                sensitivityLevel = tamperState.getSensitivityLevel();
            } else if (alarmType == 5) {
                PetDetectConfig petState = deviceProperties.getPetDetect().getValue();
                sensitivityLevel = petState.getSensitivityLevel();
            } else if (alarmType == 6) {
                VehicleDetectConfig vehicleState = deviceProperties.getVehicleDetect().getValue();
                sensitivityLevel = vehicleState.getSensitivityLevel();
            } else if (alarmType == 7) {
                FireDetectConfig smokeDetectState = deviceProperties.getFireDetect().getValue();
                sensitivityLevel = smokeDetectState.getSensitivityLevel();
            } else if (alarmType == 8) {
                HumanFallConfig fallState = deviceProperties.getHumanFallDetect().getValue();
                sensitivityLevel = fallState.getSensitivityLevel();
            } else if (alarmType == 9) {
                AudioConfig voiceState = deviceProperties.getAudioEventDetect().getValue();
                sensitivityLevel = voiceState.getSensitivityLevel();
            }
            Logger.debug(TAG, "refreshSensitivity: sensitivityLevel = " + sensitivityLevel);

            CheckSettingItemView2 targetView;
            // Only 1, 2 and 3 are valid. Any other value, including -1 from an unmatched alarm
            // type, logs a warning and leaves the current selection as it was.
            switch (sensitivityLevel) {
                case 1:
                    targetView = lowView;
                    break;

                case 2:
                    targetView = mediumView;
                    break;

                case 3:
                    targetView = highView;
                    break;

                default:
                    Logger.warn(TAG, String.format("refreshSensitivity: invalid sensitivity level: %s, please check!", sensitivityLevel));
                    return;
            }
            // This sets the target view to selected and clears the other two views.
            lowView.setSelected(false);
            mediumView.setSelected(false);
            highView.setSelected(false);
            targetView.setSelected(true);
        }

        /**
         * One presenter listens to all three views, and onClick tells them apart by view id.
         */
        @Override
        public void bindViews() {
            highView.setOnClickListener(this);
            mediumView.setOnClickListener(this);
            lowView.setOnClickListener(this);
        }

        @Override
        public void refresh() {
            refreshSensitivity();
        }

        /**
         * Writes the vehicle detection config for alarm type 6, showing the loading view until the
         * device replies.
         */
        protected void setLightLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            VehicleDetectConfig vehicleDetect = deviceProperties.getVehicleDetect().getValue();

            // Kept so a failed call can restore the level in the shared config.
            int previousLevel = vehicleDetect.getSensitivityLevel();
            vehicleDetect.setSensitivityLevel(level);
            // Level 3 maps to value 100, level 2 to 50, and any other level to 1. A medium click
            // therefore sends level 2 with value 50.
            vehicleDetect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));
            ((IotDeviceControl) device).setVehicleDetect(vehicleDetect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both the response flag and code 200. If either fails, the
                    // previous level is restored and a toast is shown, with the views left as they
                    // were.
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        vehicleDetect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        // Reads back the config just written, so the selected view follows what
                        // the device accepted.
                        refreshSensitivity();
                        return;
                    }
                }
            });
        }

        /**
         * Writes the VG line config for alarm type 3, with the same write, send and restore
         * sequence as setLightLevel.
         */
        protected void setThermalLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            AreaDetectConfig vGLineState = deviceProperties.getVGLineDetect().getValue();

            int previousLevel = vGLineState.getSensitivityLevel();
            vGLineState.setSensitivityLevel(level);
            vGLineState.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));
            ((IotDeviceControl) device).setVGLineDetect(vGLineState, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        vGLineState.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        refreshSensitivity();
                        return;
                    }
                }
            });
        }

        /**
         * Dispatches on alarmType with the same numbers refreshSensitivity reads, so a new type
         * needs a branch in both. Devices that do not implement IotDeviceControl are skipped
         * before any loading view is shown, because every setter casts the device to that
         * interface.
         */
        protected void setDetectionLevel(int level) {
            if (!(device instanceof IotDeviceControl)) {
                Logger.info(TAG, "setDetectionLevel() device not skyworth SSC335");
                return;
            }

            if (alarmType == 1) {
                setHumanLevel(level);
            } else if (alarmType == 2) {
                setPirLevel(level);
            } else if (alarmType == 3) {
                setThermalLevel(level);
            } else if (alarmType == 0) {
                setMotionLevel(level);
            } else if (alarmType == 4) {
                setTamperLevel(level);
            } else if (alarmType == 5) {
                setFaceLevel(level);
            } else if (alarmType == 6) {
                setLightLevel(level);
            } else if (alarmType == 8) {
                setNightLevel(level);
            } else if (alarmType == 9) {
                setAudioLevel(level);
            } else if (alarmType == 7) {
                setSmokeLevel(level);
            } else {
                Logger.warn(TAG, String.format("setDetectionLevel: invalid alarmType:%s,please check!", alarmType));
            }
        }

        /**
         * Writes the VG rect DetectInfo config for alarm type 2 through setDetectInfo.
         */
        protected void setPirLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectInfo areaState = deviceProperties.getVGRectDetect().getValue();
            int previousSensitivityLevel = areaState.getSensitivityLevel();
            areaState.setSensitivityLevel(level);
            areaState.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setDetectInfo(areaState, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        areaState.setSensitivityLevel(previousSensitivityLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        refreshSensitivity();
                        return;
                    }
                }
            });
        }

        /**
         * Writes the pet detection config for alarm type 5. Its success test is written the other
         * way round but accepts the same responses as the setters above.
         */
        protected void setFaceLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            PetDetectConfig petDetect = deviceProperties.getPetDetect().getValue();

            int previousLevel = petDetect.getSensitivityLevel();
            petDetect.setSensitivityLevel(level);
            petDetect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setPetDetect(petDetect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        refreshSensitivity();
                    } else {
                        petDetect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Writes the human fall config for alarm type 8.
         */
        protected void setNightLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            HumanFallConfig fallDetect = deviceProperties.getHumanFallDetect().getValue();
            int previousLevel = fallDetect.getSensitivityLevel();
            fallDetect.setSensitivityLevel(level);
            fallDetect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setHumanFallDetect(fallDetect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        refreshSensitivity();
                    } else {
                        fallDetect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Writes the audio event config for alarm type 9.
         */
        protected void setAudioLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            AudioConfig voiceDeteect = deviceProperties.getAudioEventDetect().getValue();
            int previousLevel = voiceDeteect.getSensitivityLevel();
            voiceDeteect.setSensitivityLevel(level);
            voiceDeteect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setAudioDetect(voiceDeteect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        refreshSensitivity();
                    } else {
                        voiceDeteect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Writes the occlusion config for alarm type 4.
         */
        protected void setTamperLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            CrossBorderConfig occulusionDeteect = deviceProperties.getOcclusionDetect().getValue();
            int previousLevel = occulusionDeteect.getSensitivityLevel();
            occulusionDeteect.setSensitivityLevel(level);
            occulusionDeteect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setOcclusionDetect(occulusionDeteect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        refreshSensitivity();
                    } else {
                        occulusionDeteect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Writes the human detection config for alarm type 1.
         */
        protected void setHumanLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectHumanConfig humanDeteect = deviceProperties.getHumanDetect().getValue();
            int previousLevel = humanDeteect.getSensitivityLevel();
            humanDeteect.setSensitivityLevel(level);
            humanDeteect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setHumanDetect(humanDeteect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        refreshSensitivity();
                    } else {
                        humanDeteect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Writes the motion config for alarm type 0.
         */
        protected void setMotionLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DetectMotionConfig motionDeteect = deviceProperties.getMotionDetect().getValue();
            int previousLevel = motionDeteect.getSensitivityLevel();
            motionDeteect.setSensitivityLevel(level);
            motionDeteect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setMotionDetect(motionDeteect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        refreshSensitivity();
                    } else {
                        motionDeteect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Writes the fire detection config for alarm type 7.
         */
        protected void setSmokeLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            FireDetectConfig smokeDeteect = deviceProperties.getFireDetect().getValue();
            int previousLevel = smokeDeteect.getSensitivityLevel();
            smokeDeteect.setSensitivityLevel(level);
            smokeDeteect.setSensitivityValue(level == 3 ? 100 : (level == 2 ? 50 : 1));

            ((IotDeviceControl) device).setFireDetect(smokeDeteect, new DeviceCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse deviceResponse) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        refreshSensitivity();
                    } else {
                        smokeDeteect.setSensitivityLevel(previousLevel);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Maps a view id to level 1, 2 or 3 and ignores clicks on any other view. Clicking the
         * level already selected still sends it to the device.
         */
        @Override
        public void onClick(View v) {
            int level;
            switch (v.getId()) {
                case R.id.view_sensitivity_level_low:
                    level = 1;
                    break;
                case R.id.view_sensitivity_level_medium:
                    level = 2;
                    break;
                case R.id.view_sensitivity_level_high:
                    level = 3;
                    break;
                default:
                    return;
            }

            setDetectionLevel(level);
        }
    }
}
