/*
 * Shows and edits a camera's alarm and detection settings: the camera is looked up by the IoT id
 * passed in the intent, its capability set is requested on an IO thread, and the result, delivered
 * on the main thread, picks and starts a presenter. The presenter registers the click listeners
 * and hides rows the device cannot support, then the device properties are loaded and the rows are
 * filled from the cached values on the camera. Later changes go to the device through
 * CameraSettings calls, and the cache is updated only after a response with code 200. The fields
 * sensitivityLevel, capacityResultMissed and propertiesLoaded carry state between the async
 * callbacks and onResume.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.ActionBuilder;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Activity that owns every view and the camera state, while an inner presenter holds the
 * per-product behaviour and reaches those fields directly.
 */
public class SettingAlarmActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = SettingAlarmActivity.class.getSimpleName();

    private TurnOnOffSettingItemView faceRecognitionView;
    private TurnOnOffSettingItemView childCryDetectView;
    private TurnOnOffSettingItemView motionDetectView;
    private TurnOnOffSettingItemView crossBorderDetectView;
    private TurnOnOffSettingItemView areaDetectView;
    private TurnOnOffSettingItemView petDetectView;
    private TurnOnOffSettingItemView carDetectView;
    /**
     * Three mutually exclusive rows for sensitivity levels 4, 3 and 2 (high, middle, low); only
     * the Sky presenter gives them behaviour.
     */
    private CheckSettingItemView highView;
    private CheckSettingItemView middleView;
    private CheckSettingItemView lowView;

    /**
     * Summary rows that open other screens; their option text is rebuilt from the cached
     * properties on every refresh.
     */
    private CommonSettingItemView2 alarmSoundView;
    private CommonSettingItemView2 timePeriodsView;

    private CameraInfo cameraInfo;
    /**
     * Built from cameraInfo in getData; the Sky presenter only sends settings when this is a
     * CameraSettings.
     */
    private BaseIOTDevice iotDevice;

    private LoadingView loadingView = null;

    /**
     * Stays null until the capability request succeeds, so onResume treats null as "not started
     * yet".
     */
    private AlarmPresenter presenter = null;

    /**
     * Last level worked out by refreshSwitchSensitivity (2, 3 or 4, or a device value); it is the
     * value sent when a detection switch is turned on.
     */
    private int sensitivityLevel = 0;

    /**
     * Set when the capability result arrives while the activity is not started, so onResume can
     * request it again.
     */
    private boolean capacityResultMissed = false;

    /**
     * Set once properties load, even if the activity is destroyed by then; onResume uses it to
     * decide whether a refresh can read the cache.
     */
    private boolean propertiesLoaded = false;

    /**
     * Chooses the presenter from the camera's product key: the Sky subclass when DeviceUtils
     * matches the key, otherwise the base presenter, whose hooks are empty.
     */
    private AlarmPresenter createPresenter(CommonDeviceCapacity capacity) {
        AlarmPresenter presenter = null;
        if (DeviceUtils.isSkyworthProduct(cameraInfo.getProductKey())) {
            presenter = new SkyAlarmPresenter(capacity);
        } else {
            presenter = new AlarmPresenter(capacity);
        }
        return presenter;
    }

    /**
     * Shows the loading view, so it needs findViews to have run. The request runs on the IO
     * scheduler and the result is handled on the main thread, where views can be touched.
     */
    private void checkDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result that arrives while the activity is not started is dropped and
                        // flagged; the loading view stays visible until onResume repeats the
                        // request.
                        if (!isStartedState()) {
                            capacityResultMissed = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // On success the capability object is taken from the camera's IoT
                            // device, which assumes that object implements CommonDeviceCapacity.
                            startPresenter((CommonDeviceCapacity)cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Loads the property cache for the camera and, on success, refreshes the presenter so the rows
     * show the device's values; a failure only hides the loading view.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().loadProperties(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                // Set before the destroyed check so the flag reflects the load even when the UI is
                // gone.
                propertiesLoaded = true;
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                presenter.refresh();
            }

            @Override
            public void onFailed() {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only the IoT id travels in the intent; getData resolves the full CameraInfo from the session
     * holder.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Order matters: setup wires listeners and visibility before properties load, and refresh in
     * the load callback relies on this presenter already existing.
     */
    private void startPresenter(CommonDeviceCapacity capacity) {
        presenter = createPresenter(capacity);
        presenter.setup();
        loadDeviceProperties();
    }

    @Override
    public void findViews() {
        faceRecognitionView = findViewById(R.id.view_face_recognition);
        childCryDetectView = findViewById(R.id.view_child_cry_detect);
        motionDetectView = findViewById(R.id.view_motion_detect);
        crossBorderDetectView = findViewById(R.id.view_cross_border_detect);
        areaDetectView = findViewById(R.id.view_area_detect);
        petDetectView = findViewById(R.id.view_pet_detect);
        carDetectView = findViewById(R.id.view_car_detect);
        highView = findViewById(R.id.view_high);
        middleView = findViewById(R.id.view_middle);
        lowView = findViewById(R.id.view_low);
        alarmSoundView = findViewById(R.id.view_alarm_sound);
        timePeriodsView = findViewById(R.id.view_time_periods);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Runs from onCreate after the layout is set; without an intent nothing loads and no presenter
     * is ever created.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            // The camera comes from the app's session holder, so it must already be known there
            // under this id.
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initDefaults();
            loadData();
        }
    }

    /**
     * Loading starts with the capability request; the property load follows from its success path.
     */
    @Override
    public void loadData() {
        checkDeviceCapacity();
    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListeners() {
        alarmSoundView.setOnClickListener(this);
        timePeriodsView.setOnClickListener(this);
    }

    /**
     * Opens the alarm-sound or time-period screen; on return onResume refreshes the summaries from
     * the cache.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_alarm_sound:
                MonitorAlarmSoundSelectActivity.launch(this, cameraInfo);
                break;
            case R.id.view_time_periods:
                RemindTimePeriodActivity.start(this, cameraInfo);
                break;
            default:
                Logger.warn(TAG, "onClick: unHandle event, please check!");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm);
        // Starts the capability request right away, before onResume.
        getData();
    }

    /**
     * Refreshes when properties are loaded, to pick up changes made on sub-screens, or repeats a
     * capability request whose result was dropped while the activity was not started.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (presenter != null && propertiesLoaded) {
            presenter.refresh();
        } else if (presenter == null && capacityResultMissed) {
            capacityResultMissed = false;
            checkDeviceCapacity();
        }
    }

    @Override
    public void initDefaults() {

    }

    /**
     * Presenter for cameras whose product key matches in DeviceUtils; it maps the face and
     * infant-cry switches and the sensitivity rows to device properties and sends changes through
     * CameraSettings.
     */
    private class SkyAlarmPresenter extends AlarmPresenter {

        public SkyAlarmPresenter(CommonDeviceCapacity capacity) {
            super(capacity);
        }

        @Override
        public void setup() {
            super.setup();
        }

        @Override
        public void refresh() {
            super.refresh();
        }

        /**
         * The sensitivity rows and both summary rows are enabled only while face recognition or
         * infant-cry detection is checked.
         */
        @Override
        protected void refreshEnabledState() {
            boolean switchOn = childCryDetectView.isChecked() || faceRecognitionView.isChecked();
            if (switchOn) {
                highView.setEnabled(true);
                middleView.setEnabled(true);
                lowView.setEnabled(true);
                alarmSoundView.setEnabled(true);
                timePeriodsView.setEnabled(true);
            } else {
                highView.setEnabled(false);
                middleView.setEnabled(false);
                lowView.setEnabled(false);
                alarmSoundView.setEnabled(false);
                timePeriodsView.setEnabled(false);
            }
        }

        /**
         * Rebuilds the switches and the selected level from the cache, treating a sensitivity of 0
         * as "off". The infant-cry value wins over the face value: face 2 with cry 4 gives level
         * 4, so high is selected.
         */
        @Override
        protected void refreshSwitchSensitivity() {
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            IntProperty faceDetectSensitivityProperty = deviceProperties.getFaceDetectSensitivity();
            int sensitivityLevel = 0;
            if (faceDetectSensitivityProperty != null) {
                sensitivityLevel = faceDetectSensitivityProperty.getValue();
                Logger.debug(TAG, "refreshSwitchSensitivity: faceDetectSensitivity = " + sensitivityLevel);
                // A non-zero face sensitivity both checks the switch and supplies the level,
                // unless infant-cry detection overrides it below.
                if (sensitivityLevel != 0) {
                    faceRecognitionView.setChecked(true);
                } else {
                    faceRecognitionView.setChecked(false);
                }
            }

            IntProperty infantCryDetectSensitivityProperty = deviceProperties.getInfantCryDetectSensitivity();
            if (infantCryDetectSensitivityProperty != null) {
                int infantCryDetectSensitivity = infantCryDetectSensitivityProperty.getValue();
                Logger.debug(TAG, "refreshSwitchSensitivity: infantCryDetectSensitivity = " + infantCryDetectSensitivity);
                if (infantCryDetectSensitivity != 0) {
                    childCryDetectView.setChecked(true);
                    // Overrides any level taken from the face property.
                    sensitivityLevel = infantCryDetectSensitivity;
                } else {
                    childCryDetectView.setChecked(false);
                }
            }

            // Falls back to the middle level when no detection is on
            if (sensitivityLevel == 0) {
                sensitivityLevel = 3;
            }
            // Stored on the activity so the switch handlers can send it when a detection is turned
            // back on.
            SettingAlarmActivity.this.sensitivityLevel = sensitivityLevel;

            Logger.debug(TAG, "refreshSwitchSensitivity: sensitivityLevel = " + SettingAlarmActivity.this.sensitivityLevel);

            // All rows are cleared first; a stored level outside 2 to 4 (for example 5) leaves
            // none selected.
            highView.setSelected(false);
            middleView.setSelected(false);
            lowView.setSelected(false);
            switch (SettingAlarmActivity.this.sensitivityLevel) {
                case 4:
                    highView.setSelected(true);
                    break;

                case 3:
                    middleView.setSelected(true);
                    break;

                case 2:
                    lowView.setSelected(true);
                    break;
            }
        }

        /**
         * Assumes the cache and its alarm notify plan are present; an all-day plan shows the
         * all-day text, anything else the custom text.
         */
        @Override
        protected void refreshTimePeriodSummary() {
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            DayOfWeekTimeInfo[] timeInfos = deviceProperties.getAlarmNotifyPlan().getValue();
            if (DayOfWeekTimeInfo.isAllDay(timeInfos)) {
                timePeriodsView.setOptionText(getString(R.string.all_day_long));
            } else {
                timePeriodsView.setOptionText(getString(R.string.custom_time_period));
            }
        }

        /**
         * Applies the sensitivity to every detection that is switched on.
         * @param sensitivity sensitivity level
         */
        @Override
        protected void applySensitivity(int sensitivity) {
            // Without CameraSettings there is no way to send settings, so the click is only
            // logged.
            if (!(iotDevice instanceof CameraSettings)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            // Keys are added only for detections whose cached sensitivity is non-zero, so
            // switching the level never turns a disabled detection on.
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            ActionBuilder actionBuilder = new ActionBuilder();
            actionBuilder.setDeviceId(cameraInfo.getIotId());
            IntProperty faceDetectSensitivityProperty = deviceProperties.getFaceDetectSensitivity();
            // Face and people sensitivity are set together from the face switch state.
            if (faceDetectSensitivityProperty != null && faceDetectSensitivityProperty.getValue() != 0) {
                actionBuilder.putInt("FaceDetectSensitivity", sensitivity);
                actionBuilder.putInt("PeopleDetectSensitivity", sensitivity);
            }
            IntProperty infantCryDetectSensitivityProperty = deviceProperties.getInfantCryDetectSensitivity();
            if (infantCryDetectSensitivityProperty != null && infantCryDetectSensitivityProperty.getValue() != 0) {
                actionBuilder.putInt("InfantCryDetectSensitivity", sensitivity);
            }

            // An empty action means no detection is on; the user is asked to turn one on and
            // nothing is sent.
            if (actionBuilder.size() != 0){
                loadingView.setVisibility(View.VISIBLE);
                ((CameraSettings)iotDevice).sendSettings(actionBuilder, new DeviceCallback() {
                    @Override
                    public boolean callbackOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onResult(@NonNull DeviceResponse response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        // The cache is written only when both the success flag and code 200 hold,
                        // and only for the detections that were included in the request.
                        if (response.isSuccess() && response.getCode() == 200) {
                            if (faceDetectSensitivityProperty != null && faceDetectSensitivityProperty.getValue() != 0) {
                                faceDetectSensitivityProperty.setValue(sensitivity);
                                if (deviceProperties != null && deviceProperties.getPeopleDetectSensitivity() != null) {
                                    deviceProperties.getPeopleDetectSensitivity().setValue(sensitivity);
                                }
                            }
                            if (infantCryDetectSensitivityProperty != null && infantCryDetectSensitivityProperty.getValue() != 0) {
                                infantCryDetectSensitivityProperty.setValue(sensitivity);
                            }
                            // Re-reads the updated cache so the selected row and sensitivityLevel
                            // match the new value.
                            presenter.refreshSwitchSensitivity();
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
            } else {
                ToastUtil.show(getString(R.string.please_open_an_alarm_option));
            }
        }

        /**
         * Sends the stored level if the cry switch reads as checked, otherwise 0, which
         * refreshSwitchSensitivity treats as off.
         */
        @Override
        protected void onChildCryClick() {
            if (!(iotDevice instanceof CameraSettings)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            int sensitivity = 0;
            if (childCryDetectView.isChecked()) {
                sensitivity = sensitivityLevel;
            }

            loadingView.setVisibility(View.VISIBLE);
            // Copied to a final local so the callback can write the same value that was sent.
            final int finalSensitivity = sensitivity;
            ((CameraSettings)iotDevice).setInfantCryDetectSensitivity(sensitivity, new DeviceCallback() {
                @Override
                public boolean callbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        // The cached value is set from the sensitivity that was sent.
                        deviceProperties.getInfantCryDetectSensitivity().setValue(finalSensitivity);
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                        // On failure the switches are rebuilt from the unchanged cache, undoing
                        // the switch state shown to the user.
                        presenter.refreshSwitchSensitivity();
                    }
                    // Runs on success and failure so the rows follow the final switch state.
                    refreshEnabledState();
                }
            });
        }

        /**
         * Same flow as the cry switch, but one call sets both face and people sensitivity, and
         * each cached property is written only if it exists.
         */
        @Override
        protected void onFaceRecognitionClick() {
            if (!(iotDevice instanceof CameraSettings)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            int sensitivity = 0;
            if (faceRecognitionView.isChecked()) {
                sensitivity = sensitivityLevel;
            }

            loadingView.setVisibility(View.VISIBLE);
            final int finalSensitivity = sensitivity;
            ((CameraSettings)iotDevice).setFaceAndPeopleSensitivity(sensitivity, new DeviceCallback() {
                @Override
                public boolean callbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Both face and people values are updated in the cache, matching the single
                    // call that set both.
                    if (response.isSuccess() && response.getCode() == 200) {
                        if (deviceProperties != null && deviceProperties.getFaceDetectSensitivity() != null) {
                            deviceProperties.getFaceDetectSensitivity().setValue(finalSensitivity);
                        }

                        if (deviceProperties != null && deviceProperties.getPeopleDetectSensitivity() != null) {
                            deviceProperties.getPeopleDetectSensitivity().setValue(finalSensitivity);
                        }
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                        presenter.refreshSwitchSensitivity();
                    }
                    refreshEnabledState();
                }
            });
        }

        /**
         * The base handler runs first for the detection switches; the rows for levels 4, 3 and 2
         * are handled here, and any other id, switches included, also reaches this default branch
         * and logs.
         */
        @Override
        public void onClick(View view) {
            super.onClick(view);

            int sensitivity;
            switch (view.getId()) {
                case R.id.view_high:
                    sensitivity = 4;
                    EventTracker.trackSensitivityLevel(SettingAlarmActivity.this,"high");
                    applySensitivity(sensitivity);
                    break;

                case R.id.view_middle:
                    sensitivity = 3;
                    EventTracker.trackSensitivityLevel(SettingAlarmActivity.this,"middle");
                    applySensitivity(sensitivity);
                    break;

                case R.id.view_low:
                    sensitivity = 2;
                    EventTracker.trackSensitivityLevel(SettingAlarmActivity.this,"low");
                    applySensitivity(sensitivity);
                    break;

                default:
                    // ignore
                    Logger.warn(TAG, "onClick: unHandle click event, may not be passed here, please check!");
                    break;
            }
        }
    }

    /**
     * Base presenter: it wires the click listeners, sets row visibility from the capability set
     * and drives refresh; device behaviour is left to empty hooks that subclasses override.
     */
    private class AlarmPresenter implements ConfirmListener, View.OnClickListener {
        /**
         * Both fields point to the enclosing activity; the base methods reach its views and
         * cameraInfo through them.
         */
        final SettingAlarmActivity activity = SettingAlarmActivity.this;
        protected SettingAlarmActivity activityRef = SettingAlarmActivity.this;
        protected CommonDeviceCapacity capacity;

        public AlarmPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        /**
         * Registers this presenter for every switch and sensitivity row, then hides the rows the
         * capability set does not report.
         */
        @Override
        public void setup() {
            faceRecognitionView.setOnClickListener(this);
            childCryDetectView.setOnClickListener(this);
            motionDetectView.setOnClickListener(this);
            crossBorderDetectView.setOnClickListener(this);
            areaDetectView.setOnClickListener(this);
            petDetectView.setOnClickListener(this);
            carDetectView.setOnClickListener(this);

            middleView.setOnClickListener(this);
            highView.setOnClickListener(this);
            lowView.setOnClickListener(this);

            setViewVisible(faceRecognitionView, capacity.hasFd());
            setViewVisible(childCryDetectView, capacity.hasCryDetect());
            setViewVisible(crossBorderDetectView, capacity.hasVgline());
            setViewVisible(areaDetectView, capacity.hasVgrect());
            setViewVisible(petDetectView, capacity.hasPetDetection());
            setViewVisible(carDetectView, capacity.hasCarDetection());
            // Motion detection is always hidden, whatever the capability set says.
            setViewVisible(motionDetectView, false);
        }

        /**
         * The summaries are refreshed before the enabled state, so enabling reads switch states
         * already updated from the cache.
         */
        @Override
        public void refresh() {
            refreshSwitchSensitivity();
            refreshTimePeriodSummary();
            refreshEnabledState();
            refreshAlarmSound();
        }

        /**
         * Alarm sound levels 0, 1 and 2 map to the no-remind, remind and alert texts; any other
         * value, or a missing property, leaves the text unchanged.
         */
        private void refreshAlarmSound() {
            DeviceProperties deviceProperties = (DeviceProperties) activity.cameraInfo.getIpcState();
            if (deviceProperties == null) {
                Logger.warn(TAG, "refreshAlarmSound property is null");
                return;
            }

            IntProperty alarmSoundLevelProperty = deviceProperties.getAlarmSoundLevel();
            Logger.debug(TAG, "refreshAlarmSound: alarmSoundLevel = " + alarmSoundLevelProperty);
            if (alarmSoundLevelProperty != null) {
                if (alarmSoundLevelProperty.getValue() == 0) {
                    activity.alarmSoundView.setOptionText(activity.getString(R.string.no_remind));
                } else if (alarmSoundLevelProperty.getValue() == 1) {
                    activity.alarmSoundView.setOptionText(activity.getString(R.string.remind));
                } else if (alarmSoundLevelProperty.getValue() == 2) {
                    activity.alarmSoundView.setOptionText(activity.getString(R.string.alert_item));
                }
            }
        }

        /**
         * GONE rather than INVISIBLE, so hidden rows take no space in the layout.
         */
        private void setViewVisible(View view, boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Hooks that do nothing here; only the Sky presenter overrides them.
         */
        protected void refreshEnabledState() {
        }

        protected void refreshSwitchSensitivity() {
        }

        protected void refreshTimePeriodSummary() {
        }

        /**
         * Picks the summary text from TimePeriodsAdapter's all-day check.
         */
        protected void refreshTimePeriodText(DayOfWeekTimeInfo[] timeInfos) {
            if (!TimePeriodsAdapter.isAllDay(timeInfos)) {
                timePeriodsView.setOptionText(activity.getString(R.string.custom_time_period));
            } else {
                Logger.debug(TAG, "refreshTimePeriodText: all day long");
                timePeriodsView.setOptionText(activity.getString(R.string.all_day_long));
            }
        }

        protected void applySensitivity(int sensitivity) {
        }

        protected void onChildCryClick() {
        }

        protected void onFaceRecognitionClick() {
        }

        protected void onMotionDetectClick() {
        }

        protected void onCrossBorderClick() {
        }

        protected void onAreaDetectClick() {
        }

        protected void onPetDetectClick() {
        }

        protected void onCarDetectClick() {
        }

        /**
         * Sends each detection switch click to its hook; the sensitivity rows fall to the default
         * branch here and are handled by a subclass.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_child_cry_detect:
                    // Tracks the state opposite to what the view reports at click time, before the
                    // hook sends the change.
                    EventTracker.trackChildCryDetectSwitch(activity, !childCryDetectView.isChecked());
                    onChildCryClick();
                    break;

                case R.id.view_face_recognition:
                    EventTracker.trackFaceRecognitionSwitch(activity, !faceRecognitionView.isChecked());
                    onFaceRecognitionClick();
                    break;

                case R.id.view_motion_detect:
                    onMotionDetectClick();
                    break;

                case R.id.view_cross_border_detect:
                    onCrossBorderClick();
                    break;

                case R.id.view_area_detect:
                    onAreaDetectClick();
                    break;

                case R.id.view_pet_detect:
                    onPetDetectClick();
                    break;

                case R.id.view_car_detect:
                    onCarDetectClick();
                    break;

                default:
                    // ignore
                    Logger.info(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                    break;
            }
        }
    }
}
