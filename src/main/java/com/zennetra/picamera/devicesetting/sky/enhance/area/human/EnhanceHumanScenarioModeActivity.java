/*
 * Lets the user pick one of three detection scenarios for a camera and writes the choice to the
 * device. getData takes the config from TimestampedCache by the Intent's key, finds the camera by
 * its id, and starts a capacity request that runs on an io thread and reports on the main thread.
 * A successful result builds the presenter, which highlights the stored mode and handles the
 * clicks the activity forwards. A click writes the new mode into the shared detectHumanConfig,
 * sends it, and restores the old mode on failure. onStop cancels subscriptions and remembers an
 * unfinished request so that onStart can send it again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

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
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceHumanScenarioModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceHumanScenarioModeActivity";

    /**
     * The three option rows. After updateScenarioViews runs with a known mode, exactly one of them
     * is selected.
     */
    private CheckSettingItemView2 outdoorHumanView = null;
    private CheckSettingItemView2 indoorHumanView = null;
    private CheckSettingItemView2 outdoorHumanAndCarView = null;
    private LoadingView loadingView = null;

    /**
     * Shared by the activity and the presenter. The presenter changes the mode here before sending
     * and puts the old value back on failure. It is null when the cache had no entry for the key.
     */
    private DetectHumanConfig detectHumanConfig = null;

    private CameraInfo deviceInfo = null;

    /**
     * Null until a capacity request succeeds. onClick ignores taps while it is null, and onStart
     * uses it to choose between redrawing and requesting again.
     */
    private ScenarioModePresenter presenter = null;

    /**
     * True from the moment a capacity request is sent until its consumer runs.
     */
    private boolean capacityPending = false;

    /**
     * Set in onStop when a request was still pending as the subscriptions were cleared. onStart
     * resets it and sends the request again.
     */
    private boolean capacityDropped = false;

    // region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A failed request leaves capacityPending false, so capacityDropped stays false and a stop
        // and start does not retry it. Only a request that was cut off is repeated.
        if (presenter != null) {
            presenter.onActivityStart();
        } else if (capacityDropped) {
            capacityDropped = false;
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the subscriptions drops a capacity request still in flight. onStart requests
        // it again.
        capacityDropped = capacityPending;
        // Disposing the subscription means accept never runs for that request, so capacityPending
        // stays true until the next requestDeviceCapacity sets it again.
        compositeDisposable.clear();
    }
    // endregion

    // region private methods

    private ScenarioModePresenter createPresenter(CommonDeviceCapacity device) {
        return new ScenarioModePresenter(device);
    }

    /**
     * Shows the loading view, marks the request pending, and asks CapacityChecker for a Boolean
     * off the main thread. The result is delivered on the main thread. The Disposable goes into
     * compositeDisposable so that onStop can cancel the request.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        capacityPending = true;
        Disposable d = CapacityChecker.requestCapacity(deviceInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean deviceCapacity) throws Exception {
                        // The flag is cleared before the started check, so it records that this
                        // request finished even when the result is then dropped.
                        capacityPending = false;
                        if (!deviceCapacity) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                        }
                        // The failure is logged even when stopped. After a stop the result is
                        // dropped, and onStart requests it again.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (deviceCapacity) {
                            // The presenter is built only here, from the camera's device cast to
                            // CommonDeviceCapacity.
                            initPresenter((CommonDeviceCapacity) deviceInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (d != null) {
            compositeDisposable.add(d);
        }
    }
    // endregion

    // region public methods
    public static void start(Context context, CameraInfo cameraInfo, DetectHumanConfig detectHumanConfig) {
        Intent starter = new Intent(context, EnhanceHumanScenarioModeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_data_key", TimestampedCache.getInstance().put(detectHumanConfig));
        context.startActivity(starter);
    }
    // endregion

    // region implement abstract methods

    private void initPresenter(CommonDeviceCapacity device) {
        presenter = createPresenter(device);
        presenter.setUp();
        presenter.refresh();
    }

    @Override
    public void findViews() {
        outdoorHumanView = findViewById(R.id.view_scenario_outdoor_human);
        indoorHumanView = findViewById(R.id.view_scenario_indoor_human);
        outdoorHumanAndCarView = findViewById(R.id.view_scenario_outdoor_human_and_car);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        // The key that start put into the Intent.
        String cameraInfoKey = getIntent().getStringExtra("extra_data_key");
        // The popped config may be null. refresh and onActivityStart check for that before reading the
        // mode.
        detectHumanConfig = (DetectHumanConfig) TimestampedCache.getInstance().pop(cameraInfoKey);
        String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        // Looked up again from the session holder by id. Both the capacity request and the
        // presenter's device factory use it.
        deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        initParams();
        //请求能力级
        loadCapacity();
        refreshViews();
    }

    @Override
    public void refreshViews() {

    }

    @Override
    protected void initUI() {
        // Views must be found before listeners can be set on them.
        findViews();
        setListeners();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListeners() {
        outdoorHumanView.setOnClickListener(this);
        indoorHumanView.setOnClickListener(this);
        outdoorHumanAndCarView.setOnClickListener(this);
    }

    @Override
    public void loadCapacity() {
        requestDeviceCapacity();
    }

    /**
     * Taps that come before the capacity result has built the presenter do nothing.
     */
    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(view);
        }
    }
    //endregion

    // region inner class
    private class ScenarioModePresenter implements ConfirmListener, View.OnClickListener {
        /**
         * Both fields refer to the enclosing activity. The presenter reaches the views and the
         * config through activity.
         */
        final EnhanceHumanScenarioModeActivity activity = EnhanceHumanScenarioModeActivity.this;
        protected final EnhanceHumanScenarioModeActivity hostActivity = EnhanceHumanScenarioModeActivity.this;

        private CommonDeviceCapacity device = null;

        /**
         * Created once per presenter from deviceInfo and used for every scenario write.
         */
        protected final IotDeviceControl deviceController;

        public ScenarioModePresenter(CommonDeviceCapacity device) {
            this.device = device;
            deviceController = (IotDeviceControl) IotDeviceFactory.createDevice(deviceInfo);
        }

        /**
         * Maps a mode to its row: 0 indoor, 1 outdoor, 2 outdoor with cars. Any other value is
         * logged and leaves the current selection as it is.
         */
        private void updateScenarioViews(int scenario) {
            View view = null;
            switch (scenario) {
                case 0:
                    view = activity.indoorHumanView;
                    break;
                case 1:
                    view = activity.outdoorHumanView;
                    break;
                case 2:
                    view = activity.outdoorHumanAndCarView;
                    break;
                default:
                    Logger.warn(TAG, "updateScenarioViews not match outdoor: " + scenario);
                    return;
            }

            // All three rows are cleared before one is selected, so only one row stays selected.
            activity.indoorHumanView.setSelected(false);
            activity.outdoorHumanView.setSelected(false);
            activity.outdoorHumanAndCarView.setSelected(false);
            view.setSelected(true);
        }

        /**
         * Updates optimistically. For example, with mode 1 stored, tapping indoor sets the config
         * to 0 and sends the whole config. On failure the config goes back to 1, a toast appears,
         * and the outdoor row stays selected.
         */
        private void applyScenarioMode(int scenarioMode) {
            if (activity.detectHumanConfig == null) {
                Logger.warn(TAG, "applyScenarioMode ignore, detectHumanConfig is null");
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);
            // Saved so that a failed response can restore it.
            int oldValue = activity.detectHumanConfig.getScenarioMode();
            activity.detectHumanConfig.setScenarioMode(scenarioMode);
            deviceController.setDetectHumanConfig(activity.detectHumanConfig, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setScenarioMode:" + response);
                    // Hidden before the state check so the loading view does not stay visible in
                    // either branch.
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // If the activity is no longer resumed, the views are left as they are and the
                    // local config goes back to the old mode unless the device accepted it.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setScenarioMode onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            activity.detectHumanConfig.setScenarioMode(oldValue);
                        }
                        return;
                    }
                    // A write counts as successful only when isSuccess is true and the code is
                    // 200.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateScenarioViews(scenarioMode);
                    } else {
                        activity.detectHumanConfig.setScenarioMode(oldValue);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void setUp() {

        }

        /**
         * Redraws the selection from the config and skips it when the config is null.
         */
        @Override
        public void refresh() {
            if (activity.detectHumanConfig != null) {
                updateScenarioViews(activity.detectHumanConfig.getScenarioMode());
            }
        }

        /**
         * Called from onStart so the rows match the config again when the screen comes back.
         */
        public void onActivityStart() {
            if (activity.detectHumanConfig != null) {
                updateScenarioViews(activity.detectHumanConfig.getScenarioMode());
            }
        }

        @Override
        public void onClick(View view) {
            // The default 0 is overwritten by every matching case. An unknown id returns before
            // anything is written.
            int scenarioMode = 0;
            switch (view.getId()) {
                case R.id.view_scenario_indoor_human:
                    scenarioMode = 0;
                    break;
                case R.id.view_scenario_outdoor_human:
                    scenarioMode = 1;
                    break;
                case R.id.view_scenario_outdoor_human_and_car:
                    scenarioMode = 2;
                    break;
                default:
                    // The log names the unknown id by its R.id field name.
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
                    return;
            }

            applyScenarioMode(scenarioMode);
        }
    }
    // endregion
}
