/*
 * Shows three human-detection scenario choices for a camera, marks the current one and sends a new
 * choice to the device. start puts the config into TimestampedCache and passes its key and the
 * camera id in the intent. getData pops that config, looks up the camera and calls loadData, which
 * asks for the device capacity off the main thread. The inner presenter is created only when that
 * request returns true while the page is started, and only then do clicks reach it. The activity
 * and the presenter share settingData, and onStop and onStart use capacityRequestCancelled to
 * resend a capacity request that a stop cancelled.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.HumanDetectConfig;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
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

/**
 * @brief 场景模式
 */
public class JHumanScenarioModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "JHumanScenarioModeActivity";

    private CheckSettingItemView2 outdoorHumanView = null;
    private CheckSettingItemView2 indoorHumanView = null;
    private CheckSettingItemView2 outdoorHumanAndCarView = null;
    private LoadingView loadingView = null;

    /**
     * Config popped from the cache in getData; the presenter checks it for null before each read
     * or write.
     */
    private HumanDetectConfig settingData = null;
    private CameraInfo cameraInfo = null;

    /**
     * Null until a capacity request succeeds on a started page. onClick drops clicks while it is
     * null, and onStart uses it to choose between redrawing the views and resending the request.
     */
    private ScenarioModePresenter presenter = null;

    /**
     * Set in onStop when no presenter exists, whether the capacity request was still pending or
     * had failed, so the next onStart sends it again; onStart resets it first so that one start
     * sends one request.
     */
    private boolean capacityRequestCancelled = false;

    /**
     * Maps the scenario views to mode numbers (indoor human 0, outdoor human 1, outdoor human and
     * car 2) and sends the chosen mode to the device.
     */
    private class ScenarioModePresenter implements ConfirmListener, View.OnClickListener {
        protected final JHumanScenarioModeActivity activity;
        protected final CommonDevice device;
        private CommonDeviceCapacity deviceHandle;

        public ScenarioModePresenter(CommonDeviceCapacity deviceHandle) {
            this.activity = JHumanScenarioModeActivity.this;
            this.deviceHandle = deviceHandle;
            // Built once per presenter from the camera's info; every mode change goes through this
            // instance.
            this.device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void init() {
        }

        /**
         * Called by startPresenter right after creation, so the cached mode is marked as soon as
         * capacity is known.
         */
        @Override
        public void refresh() {
            if (settingData != null) {
                updateScenarioViews(settingData.getOutdoor());
            }
        }

        /**
         * Called from the activity's onStart. It redraws from settingData, which onResponse keeps
         * current even while the page is stopped.
         */
        public void onStart() {
            if (settingData != null) {
                updateScenarioViews(settingData.getOutdoor());
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_scenario_outdoor_human:
                    setScenarioMode(1);
                    break;
                case R.id.view_scenario_indoor_human:
                    setScenarioMode(0);
                    break;
                case R.id.view_scenario_outdoor_human_and_car:
                    setScenarioMode(2);
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    break;
            }
        }

        /**
         * settingData and the views change only on a 200 reply, so a failed set leaves the old
         * selection marked.
         */
        private void setScenarioMode(final int mode) {

            // The loading view stays up until the device answers. It is hidden when the answer
            // arrives.
            JHumanScenarioModeActivity.this.loadingView.setVisibility(View.VISIBLE);

            device.setHumanDetectOutdoor(mode, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // Only a 200 reply reaches the else branch. It updates settingData even while
                    // the page is stopped, so onStart later shows the new mode.
                    if (200 != response.getCode()) {
                        Log.w(TAG, "setScenarioMode onResponse failed. ");
                    } else if (settingData != null) {
                        settingData.setOutdoor(mode);
                    }
                    JHumanScenarioModeActivity.this.loadingView.setVisibility(View.INVISIBLE);
                    // Once the page is stopped, the views are left for onStart to refresh and no
                    // toast is shown.
                    if (!activity.isStartedState()) {
                        return;
                    }
                    if (200 != response.getCode()) {
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    } else {
                        updateScenarioViews(mode);
                    }
                }
            });
        }

        /**
         * Marks exactly one of the three views. An unknown mode, for example 5, logs and returns
         * before any view is cleared, so the previous selection stays as it was.
         */
        private void updateScenarioViews(int mode) {
            CheckSettingItemView2 targetView;
            switch (mode) {
                case 0:
                    targetView = indoorHumanView;
                    break;
                case 1:
                    targetView = outdoorHumanView;
                    break;
                case 2:
                    targetView = outdoorHumanAndCarView;
                    break;
                default:
                    Logger.warn(TAG, "updateScenarioViews not match outdoor: " + mode);
                    return;
            }

            indoorHumanView.setSelected(false);
            outdoorHumanView.setSelected(false);
            outdoorHumanAndCarView.setSelected(false);
            targetView.setSelected(true);
        }

    }

    private ScenarioModePresenter createPresenter(CommonDeviceCapacity capacity) {
        return new ScenarioModePresenter(capacity);
    }

    private void startPresenter(CommonDeviceCapacity deviceHandle) {
        presenter = createPresenter(deviceHandle);
        presenter.init();
        presenter.refresh();
    }

    /**
     * loadingView must already be bound by initViews. The check runs on an io thread and its
     * result is handled on the main thread. The subscription is kept in compositeDisposable so
     * that onStop can cancel it.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        Disposable disposable = CapacityChecker.requestDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // If the page stopped meanwhile, no presenter is created here; onStart
                        // issues the request again.
                        if (!isStartedState()) {
                            return;
                        }

                        // Only a started page gets here; on the early return above the loading
                        // view stays visible.
                        loadingView.setVisibility(View.INVISIBLE);

                        if (aBoolean) {
                            // The camera's IoT device is cast to CommonDeviceCapacity. On false no
                            // presenter is made, so clicks stay ignored, and a stop and start
                            // sends the request again through capacityRequestCancelled.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });

        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    protected void getData() {
        super.getData();

        // The config is popped, not read, so it is taken from the cache once; the key comes from
        // start.
        final String modelPosKey = getIntent().getStringExtra("extra_data_key");
        settingData = (HumanDetectConfig) TimestampedCache.getInstance().pop(modelPosKey);

        final String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

        // Only loadData does work here: it starts the capacity request. initData and refreshViews
        // are empty in this class.
        initData();
        loadData();
        refreshViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With a presenter, the views are redrawn from settingData. Without one, a request is sent
        // again only if onStop marked it.
        if (presenter != null) {
            presenter.onStart();
        } else if (capacityRequestCancelled) {
            capacityRequestCancelled = false;
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending capacity request. A later onStart sends it again while no presenter
        // exists.
        compositeDisposable.clear();
        // With a presenter there is nothing to resend. Without one, the flag is true for a pending
        // request, which clear just cancelled, and also for one that failed, so both are retried
        // on the next start.
        capacityRequestCancelled = presenter == null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        outdoorHumanView.setOnClickListener(this);
        indoorHumanView.setOnClickListener(this);
        outdoorHumanAndCarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks before a presenter exists are dropped, so no mode can be sent until the device
        // capacity is known.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void loadData() {
        requestDeviceCapacity();
    }

    @Override
    public void initViews() {
        outdoorHumanView = findViewById(R.id.view_scenario_outdoor_human);
        indoorHumanView = findViewById(R.id.view_scenario_indoor_human);
        outdoorHumanAndCarView = findViewById(R.id.view_scenario_outdoor_human_and_car);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * 页面跳转函数
     */
    public static void start(Context context, CameraInfo cameraInfo, HumanDetectConfig config) {
        Intent intent = new Intent(context, JHumanScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // put returns the key that getData later hands to pop. Only the key travels in the intent,
        // not the config itself.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(config));
        context.startActivity(intent);
    }
}
