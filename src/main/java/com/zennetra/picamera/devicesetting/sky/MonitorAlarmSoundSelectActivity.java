/*
 * Lets the user pick the camera's alarm sound level from three options (none, prompt, warning) and
 * sends the choice to the device. On creation it resolves the camera from the session by the id in
 * the intent and requests its capacity on an io thread. Back on the main thread, it builds an
 * AlarmSoundController that wires the three item views. The controller then triggers a property
 * load and marks the item that matches the cached level. A tap sends the new level, and the cache
 * is updated only after the device answers 200; if the capacity result arrives while the screen is
 * stopped, the request is repeated on resume.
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
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

//摄像机警报提示：关闭/提示/警告
public class MonitorAlarmSoundSelectActivity extends BaseActivity implements PlayerEventListener {
    private static final String LOG_TAG = "MonitorAlarmSoundSelect";
    /**
     * Level codes as stored in the camera's alarm sound property and sent to the device;
     * refreshSelection and onClick map them one to one onto the no-prompt, prompt and warning item
     * views.
     */
    public static final int VALUE_NO_PROMPT  = 0;
    public static final int VALUE_PROMPT  = 1;
    public static final int VALUE_WARNING = 2;
    private LoadingView loadingView = null;
    private CheckSettingItemView warningItemView;
    private CheckSettingItemView promptItemView;
    private CameraInfo deviceInfo;
    private CheckSettingItemView2 noPromptItemView;
    private AlarmSoundController soundController = null;
    /**
     * Set when the capacity result arrives after the screen stopped; onResume clears it and
     * requests capacity again, so the controller is only built while the views can be updated.
     */
    private boolean capacityPending = false;

    private AlarmSoundController createController(CommonDeviceCapacity deviceHandle){
        return  new AlarmSoundController(deviceHandle);
    }

    /**
     * Shows the loading view and asks for the device capacity off the main thread, handling the
     * result on the main thread. loadingView is assigned in findViews via initUI, so that must
     * have run before getData reaches here. A false result hides the loading view and shows an
     * error toast but builds no controller, so the items get no click listeners.
     */
    private void loadDeviceCapacity() {
        this.loadingView.setVisibility(View.VISIBLE);

        CapacityChecker.requestCapacity(deviceInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(LOG_TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString()
                            );
                        }

                        // Once the screen has stopped, the result is dropped, no view is touched
                        // and the request is repeated on resume.
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The iot device is cast to CommonDeviceCapacity and handed to the
                            // controller; the item views only respond to taps after this path has
                            // run.
                            setupController(((CommonDeviceCapacity) deviceInfo.getIotDevice()));
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Loads the device properties into deviceInfo and, on success, has the controller mark the
     * item for the stored level. soundController must already exist, which setupController ensures
     * by creating it before calling this.
     */
    private void loadDevicePropertyValue() {

        this.loadingView.setVisibility(View.VISIBLE);

        // get device properties from ipc
        DevicePropertyLoader.getInstance().loadProperties(deviceInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty properties) {
                soundController.refresh();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Logger.warn(LOG_TAG, "initDevicePropertyValue() onFailed");
                // On failure no item is marked, but the click listeners attached in setup stay
                // active.
                ToastUtil.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        } );

    }

    /**
     * Only the iot id travels in the intent; getData looks the CameraInfo up again from the
     * session holder, so the camera must be registered there when the activity starts.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, MonitorAlarmSoundSelectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Order matters: the controller is created and its listeners attached before the property
     * load, because the load's success callback calls soundController.refresh.
     */
    private void setupController(CommonDeviceCapacity deviceHandle) {
        this.soundController = createController(deviceHandle);
        this.soundController.setup();

        loadDevicePropertyValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monitor_alarm_sound_select);

        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capacityPending) {
            // The flag is cleared before reloading, so a result that again arrives while stopped
            // sets it anew and is retried on the next resume.
            capacityPending = false;
            loadDeviceCapacity();
        }
    }


    @Override
    protected void getData() {
        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        // deviceInfo is used by every later step, including the capacity request, the controller
        // and the property loader.
        deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

        initParams();

        initObservers();

        // loadData only starts the capacity request; the property load follows from its success
        // path.
        loadData();
    }

    @Override
    public void loadData() {
        loadDeviceCapacity();
    }

    @Override
    protected void initUI() {
        findViews();

        initListeners();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViews() {
        warningItemView = findViewById(R.id.view_warning);
        promptItemView = findViewById(R.id.view_prompt);
        noPromptItemView = findViewById(R.id.view_no_prompt);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void initObservers() {


    }

    @Override
    public void initListeners() {

    }

    /**
     * Binds the three item views to the device's alarm sound level: setup attaches itself as click
     * listener, refresh redraws the selection from the cached property, and a tap sends a new
     * level through a CameraSettings device built from deviceInfo.
     */
    private class AlarmSoundController implements ConfirmListener, View.OnClickListener {
        /**
         * activity and hostActivity both refer to the enclosing activity; the controller reaches
         * the views and deviceInfo through activity.
         */
        final MonitorAlarmSoundSelectActivity activity = MonitorAlarmSoundSelectActivity.this;
        protected MonitorAlarmSoundSelectActivity hostActivity = MonitorAlarmSoundSelectActivity.this;
        private CommonDeviceCapacity deviceHandle;

        private CameraSettings device = null;
        public AlarmSoundController(CommonDeviceCapacity deviceHandle) {
            this.deviceHandle = deviceHandle;
            // The factory result is cast to CameraSettings, the type that provides
            // setAlarmSoundLevel.
            device =  (CameraSettings) IotDeviceFactory.createDevice(deviceInfo);
        }

        /**
         * Shows the loading view and sends the level to the device, asking for the callback on the
         * main thread because it touches views. Only a 200 response writes mode into the cached
         * property, so the selection follows what the device accepted; any other code leaves the
         * old selection and shows a toast.
         */
        private void setAlarmMode(final int mode) {
            activity.loadingView.setVisibility(View.VISIBLE);

            device.setAlarmSoundLevel(mode, new DeviceCallback() {
                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    activity.loadingView.setVisibility(View.GONE);
                    if (response.getCode() == 200) {
                        DeviceProperties properties = (DeviceProperties) activity.deviceInfo.getIpcState();
                        IntProperty alarmModeProperty = properties.getAlarmSoundLevel();
                        // If the device state has no alarm sound level property, nothing is stored
                        // and refreshSelection leaves the items as they were.
                        if (alarmModeProperty != null) {
                            int oldMode = alarmModeProperty.getValue();
                            if (oldMode != mode) {
                                //记录下配置
                                alarmModeProperty.setValue(mode);
                            }
                        }
                        refreshSelection();
                    } else {
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Only the item matching the stored level is set selected here; the other two items are
         * deselected.
         */
        private void refreshSelection() {
            DeviceProperties properties = (DeviceProperties) activity.deviceInfo.getIpcState();
            IntProperty property = properties.getAlarmSoundLevel();
            if (property != null) {
                int currentLevel = property.getValue();
                activity.noPromptItemView.setSelected(false);
                activity.promptItemView.setSelected(false);
                activity.warningItemView.setSelected(false);
                // Example: a stored value of 2 first deselects all three items, then selects only
                // the warning item.
                switch (currentLevel) {
                    case VALUE_NO_PROMPT:
                        activity.noPromptItemView.setSelected(true);
                        break;
                    case VALUE_PROMPT:
                        activity.promptItemView.setSelected(true);
                        break;
                    case VALUE_WARNING:
                        activity.warningItemView.setSelected(true);
                        break;
                    // Stored values outside 0..2 are logged and leave every item deselected.
                    default:
                        Logger.error(LOG_TAG, "refreshSkyUI: The alarm setting is set to an unknown value");
                        break;
                }
            }
        }

        /**
         * Called from setupController; until then taps on the items trigger nothing here.
         */
        @Override
        public void setup() {
            activity.warningItemView.setOnClickListener(this);
            activity.promptItemView.setOnClickListener(this);
            activity.noPromptItemView.setOnClickListener(this);
        }

        @Override
        public void refresh() {
           refreshSelection();
        }

        /**
         * Maps the tapped view to a level code, logs a tracking event for it, and sends it only
         * when it differs from the cached value. Example: cached 1 and a tap on warning gives 2,
         * so setAlarmMode(2) runs; tapping prompt instead does nothing. An unmatched id keeps the
         * default VALUE_PROMPT with no event.
         */
        @Override
        public void onClick(View v) {
            DeviceProperties properties = (DeviceProperties) activity.deviceInfo.getIpcState();

            int value = VALUE_PROMPT;
            switch (v.getId()) {
                case R.id.view_no_prompt:
                    value = VALUE_NO_PROMPT;
                    EventTracker.trackEvent(activity, "no_remind");
                    break;

                case R.id.view_prompt:
                    value = VALUE_PROMPT;
                    EventTracker.trackEvent(activity, "remind");
                    break;

                case R.id.view_warning:
                    value = VALUE_WARNING;
                    EventTracker.trackEvent(activity, "alert");
                    break;
                default:
                    break;
            }

            IntProperty alarmModeProperty = properties.getAlarmSoundLevel();
            // Without a cached property nothing is sent, so a tap before the property load has
            // filled it is ignored.
            if (alarmModeProperty != null) {
                int oldMode = alarmModeProperty.getValue();
                if (oldMode != value) {
                    setAlarmMode(value);
                }
            }
        }
    }
}
