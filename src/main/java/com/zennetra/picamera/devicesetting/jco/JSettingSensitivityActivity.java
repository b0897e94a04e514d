/*
 * Lets the user pick a high, medium or low detection sensitivity for one alarm type on one camera,
 * shows the level the device currently holds, and writes a new one back. start puts the camera's
 * IoT id and the alarm type into the Intent. onCreate sets the layout, and getData looks up the
 * camera in the session, builds the device API and calls requestData. Once the device capacity
 * request succeeds on the main thread, showController builds the inner SensitivityController,
 * which queries the config for the current type, stores it in the camera's session cache and marks
 * the matching level row. A click sends a new value, then queries again so the marked row follows
 * what the device reports.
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
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.alarm.DetectRegionConfig;
import com.zennetra.picamera.alarm.HumanDetectConfig;
import com.zennetra.picamera.alarm.HumanDetectSettings;
import com.zennetra.picamera.alarm.MotionConfig;
import com.zennetra.picamera.alarm.MotionDetectConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * jco灵敏度设置页
 */

public class JSettingSensitivityActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = JSettingSensitivityActivity.class.getSimpleName();

    /**
     * The six alarm types below are the values callers pass to start. Both refreshSensitivityLevel
     * and setSensitivity branch on them, and any other value, including the -1 that getData uses
     * when the extra is absent, only produces an error log.
     */
    public static final int ALARM_TYPE_MOTION = 0;


    public static final int ALARM_TYPE_PEOPLE = 1;


    public static final int ALARM_TYPE_AREA = 2;


    public static final int ALARM_TYPE_TRIPWIRE = 3;


    public static final int ALARM_TYPE_LOITER = 4;

    public static final int ALARM_TYPE_PERIMETER = 5;

    /**
     * The IoT id is passed under the literal key "extra_iot_id" instead of a constant, so start
     * and getData must keep that string identical.
     */
    private static final String EXTRA_ALARM_TYPE_KEY = "extra_alarm_type";

    /**
     * The three selectable rows. refreshSwitchSensitivity marks exactly one of them when it gets a
     * valid level, and their clicks reach the controller only after showController has set the
     * listener.
     */
    private CheckSettingItemView2 highLevelView;
    private CheckSettingItemView2 mediumLevelView;
    private CheckSettingItemView2 lowLevelView;

    /**
     * Shown while the capacity request runs and while each write is pending. The controller's read
     * queries neither show nor hide it.
     */
    private LoadingView loadingView;
    private CameraInfo cameraInfo;
    /**
     * Set once in getData from the Intent, and read by every dispatch in the controller to pick
     * the query, the setter and the cached entry.
     */
    private int alarmType;
    /**
     * Cast to CommonDevice in getData, so IotDeviceFactory must return that type for this camera
     * or the cast throws ClassCastException.
     */
    private CommonDevice deviceApi;
    /**
     * Stays null until the capacity request succeeds. Until then no click listener is set on the
     * level rows, so taps on them do nothing.
     */
    private SensitivityController controller = null;

    private SensitivityController createController(CommonDeviceCapacity deviceInfo) {
        return new SensitivityController(deviceInfo);
    }

    /**
     * cameraInfo must be non-null, since getIotId is called on it. The receiving activity resolves
     * the camera again from the session by this id rather than receiving the object.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JSettingSensitivityActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra(EXTRA_ALARM_TYPE_KEY, alarmType);
        context.startActivity(intent);
    }

    /**
     * Wires the clicks first, so the rows respond even if the read query fails. loadData only
     * starts an asynchronous query, so the loading view is hidden here before the current level
     * arrives.
     */
    private void showController(CommonDeviceCapacity deviceInfo) {
        controller = createController(deviceInfo);
        controller.initListener();
        controller.loadData();
        loadingView.setVisibility(View.INVISIBLE);
    }


    /**
     * requestData and the controller use these view fields, so this lookup must run before getData
     * reaches requestData, or loadingView is still null there.
     */
    @Override
    public void findViews() {
        highLevelView = findViewById(R.id.view_sensitivity_level_high);
        mediumLevelView = findViewById(R.id.view_sensitivity_level_medium);
        lowLevelView = findViewById(R.id.view_sensitivity_level_low);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void requestData() {
        // Covers the screen during the capacity query. The subscriber hides it only if the
        // activity is still started when the result comes back.
        loadingView.setVisibility(View.VISIBLE);
        // The capacity query runs on the io scheduler and its Boolean result is delivered on the
        // main thread, so the view calls in the consumer happen on the UI thread.
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            // A failed lookup is logged with the camera's debug string even when
                            // the screen is no longer started.
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // If the activity has left the started state, the result is dropped before
                        // any view is touched or a controller is built.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // On success the camera's IoT device object is treated as a
                            // CommonDeviceCapacity and handed to the controller. It must have that
                            // type here or the cast throws.
                            showController((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initObservers() {

    }

    /**
     * Only finds the views. setupListeners is empty, and the level rows get their click listener
     * later, in showController.
     */
    @Override
    protected void initUI() {
        findViews();
        setupListeners();
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            // Falls back to -1 when the extra is missing. That value matches no alarm type, so the
            // read and the write both only log an error.
            alarmType = intent.getIntExtra(EXTRA_ALARM_TYPE_KEY, -1);
            // Looks up the camera in the session by the id from the Intent. requestData, the fetch
            // callbacks and refreshSwitchSensitivity all read and write through this one
            // instance's session cache.
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            deviceApi = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            // Runs the two empty hooks, then requestData. With a null Intent nothing is requested,
            // and the loading view is never shown.
            initParams();
            initObservers();
            requestData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getData, because requestData shows loadingView, and that
        // view can only be found once this layout is inflated.
        setContentView(R.layout.activity_jco_camera_setting_sensitivity);

        getData();
    }


    /**
     * Runs the read and write round trips for the chosen alarm type. It reads alarmType,
     * deviceApi, cameraInfo and the row views straight from the enclosing activity, so it has to
     * be built after getData has filled them.
     */
    private class SensitivityController implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity deviceInfo;

        public SensitivityController(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        /**
         * One controller instance handles all three rows, and onClick tells them apart by view id.
         */
        @Override
        public void initListener() {
            highLevelView.setOnClickListener(this);
            mediumLevelView.setOnClickListener(this);
            lowLevelView.setOnClickListener(this);
        }

        /**
         * Only starts the query for the current type. The selection changes later, when that
         * response arrives on the main thread.
         */
        @Override
        public void loadData() {
            refreshSensitivityLevel();
        }

        /**
         * Area type: the rectangle-region config comes back as MotionConfig in the area entry, and
         * refreshSwitchSensitivity reads getThreshold from it.
         */
        private void fetchAreaDetect() {
            deviceApi.queryRectDetectConfig(new ResponseCallback<MotionConfig>() {
                @Override
                public Class<MotionConfig> getResponseClass() {
                    return MotionConfig.class;
                }

                // Asks for onResponse on the main thread, because the success path ends in
                // setSelected calls on the row views.
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<MotionConfig> response) {
                    // Both the success flag and a non-null body are required, because
                    // refreshSwitchSensitivity dereferences the cached value. On failure only a
                    // warning is logged, and the cache entry and selection stay as they were.
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSessionCache().getAreaDetectInfo().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        Logger.w(TAG, "refreshAreaSensitivityLevel: getAreaDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Perimeter type: the object-detect config is stored as AlarmConfig in the cross-border
         * entry and is read back through getThreshold.
         */
        private void fetchCrossBorderDetect() {
            deviceApi.queryObjectDetectConfig(new ResponseCallback<AlarmConfig>() {
                @Override
                public Class<AlarmConfig> getResponseClass() {
                    return AlarmConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<AlarmConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSessionCache().getCrossBorderDetectInfo().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        Logger.w(TAG, "refreshCrossBorderSensitivityLevel: getCrossBorderDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Tripwire type: the line-detect region is stored as DetectRegionConfig in the tripwire
         * entry and is read back through getThresh.
         */
        private void fetchTripwireDetect() {
            deviceApi.queryLineDetectRegion(new ResponseCallback<DetectRegionConfig>() {
                @Override
                public Class<DetectRegionConfig> getResponseClass() {
                    return DetectRegionConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<DetectRegionConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSessionCache().getTripwireDetectInfo().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        Logger.w(TAG, "refreshCrossBorderSensitivityLevel: getCrossBorderDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Motion type: the motion config is stored as MotionDetectConfig in the motion entry and
         * is read back through getThresh.
         */
        private void fetchMotionDetect() {
            deviceApi.queryMotionDetectConfig(new ResponseCallback<MotionDetectConfig>() {
                @Override
                public Class<MotionDetectConfig> getResponseClass() {
                    return MotionDetectConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<MotionDetectConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSessionCache().getMotionDetectInfo().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        Logger.w(TAG, "refreshMotionSensitivityLevel: getMotionDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * People type: the human-detect config is stored as HumanDetectConfig in the people entry.
         * The level is read back from getHumanDistance rather than a threshold.
         */
        private void fetchPeopleDetect() {
            deviceApi.queryHumanDetectConfig(new ResponseCallback<HumanDetectConfig>() {
                @Override
                public Class<HumanDetectConfig> getResponseClass() {
                    return HumanDetectConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<HumanDetectConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSessionCache().getPeopleDetectInfo().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        Logger.w(TAG, "refreshPeopleSensitivityLevel: getPeopleDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Loiter type: queryLineDetectSettings fills the loiter entry with HumanDetectSettings,
         * and its getThresh is read back.
         */
        private void fetchLoiterDetect() {
            deviceApi.queryLineDetectSettings(new ResponseCallback<HumanDetectSettings>() {
                @Override
                public Class<HumanDetectSettings> getResponseClass() {
                    return HumanDetectSettings.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<HumanDetectSettings> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        cameraInfo.getSessionCache().getLoiterDetectInfo().setValue(response.getData());
                        refreshSwitchSensitivity();
                    } else {
                        Logger.w(TAG, "refreshCrossBorderSensitivityLevel: getCrossBorderDetectInfo failure:" + response);
                    }
                }
            });
        }

        /**
         * Each fetch stores its result in the very cache entry that refreshSwitchSensitivity reads
         * for that same type. Changing one pairing without the other makes the read-back use a
         * different entry. For example, ALARM_TYPE_PEOPLE goes through fetchPeopleDetect, which
         * fills getPeopleDetectInfo().
         */
        private void refreshSensitivityLevel() {
            // Called when the screen loads and again after every successful write. An unknown type
            // sends no query, so the selection is not refreshed.
            switch (alarmType) {
                case ALARM_TYPE_MOTION:
                    fetchMotionDetect();
                    break;
                case ALARM_TYPE_AREA:
                    fetchAreaDetect();
                    break;
                case ALARM_TYPE_TRIPWIRE:
                    fetchTripwireDetect();
                    break;
                case ALARM_TYPE_PEOPLE:
                    fetchPeopleDetect();
                    break;
                case ALARM_TYPE_LOITER:
                    fetchLoiterDetect();
                    break;
                case ALARM_TYPE_PERIMETER:
                    fetchCrossBorderDetect();
                    break;
                default: {
                    Logger.e(TAG, "refreshSensitivityLevel: invalid alarmType:" + alarmType);
                }
            }
        }

        /**
         * Turns the 1-3 level into the raw value the device stores: 1 writes 1, 2 writes 50, and 3
         * or any other level writes 100, for human distance and threshold alike. Read back by
         * refreshSwitchSensitivity, 1 falls in the low band, 50 in the medium band and 100 in the
         * high band, so each choice comes back on its own row.
         */
        protected void setSensitivity(int sensitivityLevel) {
            loadingView.setVisibility(View.VISIBLE);
            // These defaults cover whatever a branch leaves alone. Level 2 keeps peopleSensitivity
            // at 50, and level 3 keeps switchSensitivity at 100, so for each level the two numbers
            // end up equal.
            int peopleSensitivity = 50;
            int switchSensitivity = 100;
            if (sensitivityLevel == 1) {
                switchSensitivity = 1;
                peopleSensitivity = 1;
            } else if (sensitivityLevel == 2) {
                switchSensitivity = 50;
            } else {
                peopleSensitivity = 100;
            }

            final SettingRequest settingRequest = new SettingRequest();
            // The level goes out with every type. Only one extra key is added after it,
            // humandistance for people and thresh for the other five.
            settingRequest.put("level", sensitivityLevel);
            if (alarmType == ALARM_TYPE_PEOPLE) {
                settingRequest.put("humandistance", peopleSensitivity);
                deviceApi.setHumanDetectConfig(settingRequest, new SettingCallback() {
                    @Override
                    public Class<SettingResponse> getResponseClass() {
                        return SettingResponse.class;
                    }

                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(Response2<SettingResponse> response) {
                        // Hidden on both outcomes. On success the value is queried again instead
                        // of marking the clicked row, so the screen shows what the device actually
                        // kept. A failure shows a toast and leaves the previous selection in
                        // place.
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.i(TAG, String.format("onResponse() response:%s",
                                    response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
            } else if (alarmType == ALARM_TYPE_MOTION) {
                // Motion writes thresh through setMotionDetectConfig, and its read-back is the
                // motion entry's getThresh.
                settingRequest.put("thresh", switchSensitivity);
                deviceApi.setMotionDetectConfig(settingRequest, new SettingCallback() {
                    @Override
                    public Class<SettingResponse> getResponseClass() {
                        return SettingResponse.class;
                    }

                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(Response2<SettingResponse> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.i(TAG, String.format("onResponse() response:%s",
                                    response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
            } else if (alarmType == ALARM_TYPE_TRIPWIRE) {
                settingRequest.put("thresh", switchSensitivity);
                // Tripwire and loiter both write through setLineDetectConfig, yet they are read
                // back through two different queries, queryLineDetectRegion and
                // queryLineDetectSettings.
                deviceApi.setLineDetectConfig(settingRequest, new SettingCallback() {
                    @Override
                    public Class<SettingResponse> getResponseClass() {
                        return SettingResponse.class;
                    }

                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(Response2<SettingResponse> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.i(TAG, String.format("onResponse() response:%s",
                                    response.getData() == null ? "" : response.getData().toString()));

                            refreshSensitivityLevel();
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
            } else if (alarmType == ALARM_TYPE_AREA) {
                // Area writes through setRectDetectConfig, which pairs with queryRectDetectConfig
                // on the read side.
                settingRequest.put("thresh", switchSensitivity);
                deviceApi.setRectDetectConfig(settingRequest, new SettingCallback() {
                    @Override
                    public Class<SettingResponse> getResponseClass() {
                        return SettingResponse.class;
                    }

                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(Response2<SettingResponse> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.i(TAG, String.format("onResponse() response:%s",
                                    response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
            } else if (alarmType == ALARM_TYPE_LOITER) {
                settingRequest.put("thresh", switchSensitivity);
                deviceApi.setLineDetectConfig(settingRequest, new SettingCallback() {
                    @Override
                    public Class<SettingResponse> getResponseClass() {
                        return SettingResponse.class;
                    }


                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(Response2<SettingResponse> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.i(TAG, String.format("onResponse() response:%s",
                                    response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
            } else if (alarmType == ALARM_TYPE_PERIMETER) {
                // Perimeter writes through setObjectDetectConfig, which pairs with
                // queryObjectDetectConfig on the read side.
                settingRequest.put("thresh", switchSensitivity);
                deviceApi.setObjectDetectConfig(settingRequest, new SettingCallback() {
                    @Override
                    public Class<SettingResponse> getResponseClass() {
                        return SettingResponse.class;
                    }

                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(Response2<SettingResponse> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.i(TAG, String.format("onResponse() response:%s",
                                    response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
            } else {
                // No request is sent for an unknown type. The loading view shown at the top of
                // this method is not hidden on this path.
                Logger.e(TAG, "setDelayTime: invalid alarmType:" + alarmType);
            }
        }


        /**
         * Maps the tapped row to a level: high gives 3, medium 2, low 1. A click from any other
         * view returns before the loading view is shown or anything is sent.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int sensitivityLevel;
            switch (id) {
                case R.id.view_sensitivity_level_high:
                    sensitivityLevel = 3;
                    break;
                case R.id.view_sensitivity_level_medium:
                    sensitivityLevel = 2;
                    break;
                case R.id.view_sensitivity_level_low:
                    sensitivityLevel = 1;
                    break;
                default:
                    return;
            }

            setSensitivity(sensitivityLevel);
        }

        /**
         * Called only from the fetch callbacks, right after that fetch has stored a non-null
         * value, so the entry read here for the current type has just been filled.
         */
        private void refreshSwitchSensitivity() {
            // sensitivityLevel stays -1 when the stored sensitivity is -1 or lower, or when
            // alarmType is not one of the six types, and that falls through to the warning. For
            // example, 30 gives low, 31 to 69 give medium, and 70 or more give high.
            int sensitivityLevel = -1;
            // People reads getHumanDistance, area and perimeter read getThreshold, and motion,
            // tripwire and loiter read getThresh. Each of these belongs to the config type that
            // its fetch stored.
            int storedSensitivity = -1;
            if (alarmType == ALARM_TYPE_PEOPLE) {
                storedSensitivity = cameraInfo.getSessionCache().getPeopleDetectInfo().getValue().getHumanDistance();
            } else if (alarmType == ALARM_TYPE_MOTION) {
                storedSensitivity = cameraInfo.getSessionCache().getMotionDetectInfo().getValue().getThresh();
            } else if (alarmType == ALARM_TYPE_TRIPWIRE) {
                storedSensitivity = cameraInfo.getSessionCache().getTripwireDetectInfo().getValue().getThresh();
            } else if (alarmType == ALARM_TYPE_AREA) {
                storedSensitivity = cameraInfo.getSessionCache().getAreaDetectInfo().getValue().getThreshold();
            } else if (alarmType == ALARM_TYPE_LOITER) {
                storedSensitivity = cameraInfo.getSessionCache().getLoiterDetectInfo().getValue().getThresh();
            } else if (alarmType == ALARM_TYPE_PERIMETER) {
                storedSensitivity = cameraInfo.getSessionCache().getCrossBorderDetectInfo().getValue().getThreshold();
            }

            // Map the raw sensitivity value onto low (1), medium (2) or high (3)
            if (storedSensitivity > -1 && storedSensitivity <= 30) {
                sensitivityLevel = 1;
            } else if (storedSensitivity >= 70) {
                sensitivityLevel = 3;
            } else if (storedSensitivity > -1) {
                sensitivityLevel = 2;
            }

            // This debug line records only the derived level. The warning in the default case also
            // includes the raw stored value.
            Logger.d(TAG, "refreshSwitchSensitivity: sensitivityLevel = " + sensitivityLevel);
            // The matching level view gets marked selected and the other two cleared; an invalid
            // level leaves the selection as it was.
            switch (sensitivityLevel) {
                case 3:
                    highLevelView.setSelected(true);
                    mediumLevelView.setSelected(false);
                    lowLevelView.setSelected(false);
                    break;
                case 2:
                    highLevelView.setSelected(false);
                    mediumLevelView.setSelected(true);
                    lowLevelView.setSelected(false);
                    break;
                case 1:
                    highLevelView.setSelected(false);
                    mediumLevelView.setSelected(false);
                    lowLevelView.setSelected(true);
                    break;
                default:
                    Logger.w(TAG, String.format("refreshSwitchSensitivity: invalid jco sensitivity " +
                            "level: %s, humanSensitivity: %s, please check!", sensitivityLevel, storedSensitivity));
            }
        }
    }
}
