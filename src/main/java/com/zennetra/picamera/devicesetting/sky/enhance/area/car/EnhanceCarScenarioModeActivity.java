/*
 * Lets the user choose between two scenario modes of a vehicle detection config, where indoor is 0
 * and outdoor is 1. The config arrives through TimestampedCache under a key taken from the intent.
 * The camera comes from the session by iot id. After a device capacity request succeeds, a
 * ScenarioModeHandler is bound; it marks the current mode on the two views and sends mode changes
 * to the device. onStop drops pending subscriptions and records whether the capacity request was
 * still running, so that onStart can issue it again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.car;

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
import com.zennetra.picamera.bean.VehicleDetectConfig;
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

public class EnhanceCarScenarioModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhancePetScenarioModeActivity";
    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;

    private LoadingView loadingView = null;

    /**
     * Shared with ScenarioModeHandler, which changes its mode before each device call and restores
     * the earlier mode if the call fails.
     */
    private VehicleDetectConfig scenarioData = null;  // 场景数据信息
    private CameraInfo cameraInfo = null;

    private ScenarioModeHandler presenter = null;

    /**
     * Set in onStop only when no handler exists yet and the loading view is still showing, which
     * means a capacity request was cut short.
     */
    private boolean restartCapacityRequest = false;

    @Override
    protected void getData() {
        super.getData();

        String key = getIntent().getStringExtra("extra_data_key");
        // Retrieves the config that start stored under this key; it may be null, and the handler
        // checks for that before using it.
        this.scenarioData = (VehicleDetectConfig) TimestampedCache.getInstance().pop(key);

        String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        this.cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

        // loadData calls requestCapacity, which uses loadingView, so initViews must already have
        // run.
        initParams();
        loadData();
        initObservers();
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initObservers() {
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initListeners() {
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (this.presenter != null) {
            this.presenter.onClick(view);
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

        // With a handler bound, the views are synced again from scenarioData, which picks up any
        // change made while the activity was not resumed. Otherwise only an interrupted capacity
        // request is retried, and the flag is cleared first so the retry happens once.
        if (this.presenter != null) {
            this.presenter.refresh();
        } else if (this.restartCapacityRequest) {
            this.restartCapacityRequest = false;
            this.requestCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.restartCapacityRequest = this.presenter == null && loadingView.getVisibility() == View.VISIBLE;
        // Disposes the pending capacity subscription so its callback cannot run while the activity
        // is stopped.
        compositeDisposable.clear();
    }

    @Override
    public void loadData() {
        this.requestCapacity();
    }

    /**
     * Only the cache key and the iot id go into the intent; the config object itself travels
     * through TimestampedCache.
     */
    public static void start(Context context, CameraInfo cameraInfo, VehicleDetectConfig scenarioData) {
        Intent intent = new Intent(context, EnhanceCarScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        String key = TimestampedCache.getInstance().put(scenarioData);
        intent.putExtra("extra_data_key", key);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_human);
        indoorView = findViewById(R.id.view_scenario_indoor_human);
        loadingView = findViewById(R.id.view_loading);
    }

    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // views may be changed.
        Disposable disposable = CapacityChecker.requestDeviceCapacity(this.cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        if (!response) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // When the activity is not started, the result is dropped before the
                        // loading view is hidden.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (response) {
                            // After a successful request, the camera's device object is treated as
                            // a CommonDeviceCapacity.
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });

        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Once presenter is set, onStart refreshes instead of retrying, and onClick is forwarded
     * instead of ignored.
     */
    private void bindPresenter(CommonDeviceCapacity capacity) {
        this.presenter = createPresenter(capacity);
        this.presenter.init();
        this.presenter.bind();
    }

    private ScenarioModeHandler createPresenter(CommonDeviceCapacity capacity) {
        return new ScenarioModeHandler(capacity);
    }

    private class ScenarioModeHandler implements ConfirmListener, View.OnClickListener {
        final EnhanceCarScenarioModeActivity activity = EnhanceCarScenarioModeActivity.this;
        protected final EnhanceCarScenarioModeActivity host = activity;
        /**
         * Creates a separate device control from cameraInfo, which carries the scenario mode
         * commands.
         */
        protected final IotDeviceControl sender = (IotDeviceControl) IotDeviceFactory.createDevice(cameraInfo);
        private CommonDeviceCapacity capacity;

        public ScenarioModeHandler(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        @Override
        public void init() {

        }

        @Override
        public void bind() {
            // Marks the view for the stored mode; bind and refresh do the same work.
            if (this.activity.scenarioData != null) {
                this.updateViews(this.activity.scenarioData.getScenarioMode());
            }
        }

        public void refresh() {
            if (this.activity.scenarioData != null) {
                this.updateViews(this.activity.scenarioData.getScenarioMode());
            }
        }

        @Override
        public void onClick(View view) {
            // Maps the indoor view to mode 0 and the outdoor view to mode 1. Other ids are logged
            // by field name and ignored.
            int viewId = view.getId();
            int enable = 0;

            if (viewId == R.id.view_scenario_indoor_human) {
                enable = 0;
            } else if (viewId == R.id.view_scenario_outdoor_human) {
                enable = 1;
            } else {
                Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
                return;
            }

            this.setScenarioMode(enable);
        }

        /**
         * The mode is written to scenarioData before the device replies, and previous is kept for
         * rollback. For example, if previous is 0 and the outdoor view is tapped, 1 is stored and
         * sent. A failed reply restores 0 and shows a toast, and the views change only after a
         * successful reply.
         */
        private void setScenarioMode(final int type) {
            if (this.activity.scenarioData == null) {
                Logger.warn(TAG, "setScenarioMode ignore, scenarioData is null");
                return;
            }
            this.activity.loadingView.setVisibility(View.VISIBLE);
            final int previous = this.activity.scenarioData.getScenarioMode();
            this.activity.scenarioData.setScenarioMode(type);

            this.sender.setScenarioMode(this.activity.scenarioData, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    // Asks for onResponse to run on the main thread, because it changes views.
                    return true;
                }

                @Override
                public void onResponse(@NonNull final DeviceResponse response) {
                    Logger.debug(TAG, "setScenarioMode:" + response);

                    // The loading view is hidden whatever the outcome.
                    activity.loadingView.setVisibility(View.INVISIBLE);

                    // A reply that arrives after the activity leaves the resumed state skips the
                    // view update and restores the previous mode only on failure.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setScenarioMode onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            activity.scenarioData.setScenarioMode(previous);
                        }
                        return;
                    }

                    // Success needs both the success flag and code 200; anything else counts as a
                    // failure.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateViews(type);
                    } else {
                        activity.scenarioData.setScenarioMode(previous);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Both views are cleared before one is selected, so at most one appears selected. A mode
         * other than 0 or 1 is logged and leaves the current selection unchanged.
         */
        private void updateViews(int type) {
            CheckSettingItemView2 view;

            if (type == 0) {
                view = activity.indoorView;
            } else if (type == 1) {
                view = activity.outdoorView;
            } else {
                Logger.warn(TAG, "updateScenarioViews not match outdoor: " + type);
                return;
            }

            activity.indoorView.setSelected(false);
            activity.outdoorView.setSelected(false);
            view.setSelected(true);
        }
    }
}
