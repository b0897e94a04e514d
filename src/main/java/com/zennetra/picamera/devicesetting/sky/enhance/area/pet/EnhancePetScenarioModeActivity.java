/*
 * Lets the user choose the pet-detection scenario, indoor (0) or outdoor (1), and sends the choice
 * to the camera. The config is taken from TimestampedCache by the key in the intent, and the
 * camera is looked up by its id. getData then starts a capacity request, and only its success
 * binds the presenter, so until then taps on the two options are dropped. The presenter writes the
 * new mode into the shared config before the device call and rolls it back when the device does
 * not accept it. onStop cancels a pending capacity request and onStart repeats it, or redraws the
 * selection once a presenter is bound.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.pet;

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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PetDetectConfig;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhancePetScenarioModeActivity extends BaseActivity implements
        PlayerEventListener, View.OnClickListener {

    private static final String TAG = "EnhancePetScenarioModeActivity";

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;
    /**
     * Shared by the activity and the presenter. It is null when the cache held nothing under the
     * key, and setScenario then ignores every tap.
     */
    private PetDetectConfig scenarioConfig = null;
    private CameraInfo cameraInfo = null;
    private ScenarioModePresenter presenter = null;
    /**
     * Set in onStop when no presenter was bound yet, meaning the capacity request was cancelled
     * before it could finish.
     */
    private boolean capacityLoadStopped = false;

    private class ScenarioModePresenter implements ConfirmListener,View.OnClickListener {
        /**
         * Both fields refer to the enclosing activity.
         */
        final EnhancePetScenarioModeActivity activity = EnhancePetScenarioModeActivity.this;
        protected final EnhancePetScenarioModeActivity activityAlias = activity;
        protected final IotDeviceControl device;
        private CommonDeviceCapacity capacity = null;

        public ScenarioModePresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
            // One controller is made per presenter, from the camera resolved in getData.
            device = (IotDeviceControl) IotDeviceFactory.createDevice(cameraInfo);
        }

        private void setScenario(int scenario) {
            if (activity.scenarioConfig == null) {
                Logger.warn(TAG, "setScenario ignore, scenarioConfig is null");
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);
            // Example: the config holds 0 and the user taps outdoor, so the mode becomes 1 and is
            // sent. If the device rejects it, the mode goes back to 0 and indoor stays selected,
            // because the views change only on an accepted response.
            final int previousScenario = activity.scenarioConfig.getScenarioMode();
            activity.scenarioConfig.setScenarioMode(scenario);
            device.setPetDetectConfig(activity.scenarioConfig, new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setScenarioMode:" + response);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // A late response after the screen left the resumed state is not shown, and
                    // the value is rolled back unless the device accepted it.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setScenarioMode onResponse ignore, activity is not resume");
                        // A late accepted response keeps the new mode in the config but leaves the
                        // views untouched; if the activity was stopped, onStart redraws them from
                        // the config through refreshViews.
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            activity.scenarioConfig.setScenarioMode(previousScenario);
                        }
                        return;
                    }
                    // Accepted means the response reports success and also carries code 200.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateScenarioViews(scenario);
                    } else {
                        activity.scenarioConfig.setScenarioMode(previousScenario);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        private void updateScenarioViews(int scenario) {
            // Mode 0 selects the indoor view and 1 the outdoor view; any other value logs a
            // warning and leaves both selections as they were.
            switch (scenario) {
                case 0:
                    activity.indoorView.setSelected(true);
                    activity.outdoorView.setSelected(false);
                    break;
                case 1:
                    activity.outdoorView.setSelected(true);
                    activity.indoorView.setSelected(false);
                    break;
                default: {
                    Logger.warn(TAG, "updateScenarioViews not match outdoor: " + scenario);
                }
            }
        }


        @Override
        public void attach() {
        }

        @Override
        public void onUpdate() {
            // Skipped when the cache gave no config, and then nothing is selected by this code.
            if (activity.scenarioConfig != null) {
                updateScenarioViews(activity.scenarioConfig.getScenarioMode());
            }
        }

        /**
         * Same check as onUpdate; onStart calls it when a presenter is already bound.
         */
        public void refreshViews() {
            if (activity.scenarioConfig != null) {
                updateScenarioViews(activity.scenarioConfig.getScenarioMode());
            }
        }

        @Override
        public void onClick(View v) {
            // The value -1 never reaches setScenario, because the default branch returns first.
            int scenario = -1;
            switch (v.getId()) {
                case R.id.view_scenario_indoor_human:
                    scenario = 0;
                    break;
                case R.id.view_scenario_outdoor_human:
                    scenario = 1;
                    break;
                default: {
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: "
                            + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    return;
                }
            }
            setScenario(scenario);
        }
    }

    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // Subscribes on an IO thread and delivers on the main thread. If the activity is no longer
        // started, the result is dropped: the loading view stays up and no presenter is bound
        // until onStart asks again.
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // On success the camera's device object serves as the capacity; on
                            // failure only a toast is shown, and taps stay ignored because no
                            // presenter is bound.
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (disposable != null) {
            // Kept in compositeDisposable so that onStop can cancel the request with clear().
            compositeDisposable.add(disposable);
        }
    }

    private ScenarioModePresenter createPresenter(CommonDeviceCapacity capacity) {
        return new ScenarioModePresenter(capacity);
    }

    public static void start(Context context, CameraInfo cameraInfo, PetDetectConfig scenarioConfig) {
        Intent intent = new Intent(context, EnhancePetScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // Only the cache key travels in the intent, not the config itself; getData reads the
        // config back by this key.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(scenarioConfig));
        context.startActivity(intent);
    }

    private void bindPresenter(CommonDeviceCapacity capacity) {
        presenter = createPresenter(capacity);
        // attach does nothing here; onUpdate draws the current mode from the config.
        presenter.attach();
        presenter.onUpdate();
    }

    @Override
    public void findViews() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_human);
        indoorView = findViewById(R.id.view_scenario_indoor_human);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        String scenarioDataKey = getIntent().getStringExtra("extra_data_key");
        // If the cache returns nothing for the key, scenarioConfig stays null; the screen stays
        // open and setScenario ignores taps.
        scenarioConfig = (PetDetectConfig) TimestampedCache.getInstance().pop(scenarioDataKey);
        String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        initParams();
        // loadData starts the capacity request; the presenter is bound only when that request
        // succeeds.
        loadData();
        updateViews();
    }

    @Override
    public void updateViews() {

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
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once a presenter is bound, returning to the screen only redraws the selection from the
        // config, and no new request is made.
        if (presenter != null) {
            presenter.refreshViews();
        } else if (capacityLoadStopped) {
            // The capacity request was cleared by onStop, so it is made again.
            capacityLoadStopped = false;
            loadDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending capacity request. The flag records whether that left the screen
        // without a presenter, so that onStart knows to ask again.
        compositeDisposable.clear();
        capacityLoadStopped = presenter == null;
    }

    @Override
    public void loadData() {
        loadDeviceCapacity();
    }
}
