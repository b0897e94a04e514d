/*
 * Lets the user pick the indoor or outdoor scenario for rectangle detection and writes the choice
 * to the device. start() stores the current MotionConfig in TimestampedCache and passes only its
 * key; getData reads it back, looks up the camera by iot id, then starts a device capacity request
 * on an RxJava io thread. Only when that request succeeds is a ScenarioPresenter created, and from
 * then on clicks send setRectDetectIndoor; before that clicks do nothing. onStop clears the
 * activity's disposables, which cancels a pending capacity request, and onStart either redraws the
 * selection or asks for capacity again.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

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
import com.zennetra.picamera.alarm.MotionConfig;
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

public class JVGRectScenarioActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = "JVGRectScenarioActivity";
    /**
     * 室外
     */
    private CheckSettingItemView2 outdoorView = null;
    /**
     * 室内
     */
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;
    /**
     * Outdoor and indoor are shown as two check items, and exactly one is selected after each
     * successful update.
     */
    private CameraInfo cameraInfo = null;
    private CommonDevice deviceService = null;
    private ScenarioPresenter presenter = null;
    /**
     * Scenario settings passed in by the caller through the cache; a successful save updates its
     * indoor value.
     */
    private MotionConfig scenarioSettings = null;
    /**
     * Kept so onStart can tell whether the capacity request was disposed by onStop before it
     * finished.
     */
    private Disposable capacityRequest = null;

    /**
     * Created only after the capacity check succeeds; it handles the two scenario clicks and the
     * save request.
     */
    private class ScenarioPresenter implements ConfirmListener, View.OnClickListener {
        final JVGRectScenarioActivity owner = JVGRectScenarioActivity.this;
        protected final JVGRectScenarioActivity hostActivity = JVGRectScenarioActivity.this;
        protected CommonDevice deviceService = null;
        private CommonDeviceCapacity device = null;

        public ScenarioPresenter(CommonDeviceCapacity device) {
            this.device = device;
            // Builds its own device service from cameraInfo and uses it in place of the activity's
            // one, so cameraInfo must already be set, which getData does before requesting
            // capacity.
            deviceService = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void init() {

        }

        /**
         * Called once by startPresenter to show the stored value as soon as the presenter exists.
         */
        @Override
        public void refresh() {
            if (null != scenarioSettings) {
                updateIndoorViews(scenarioSettings.getIndoor());
            }
        }

        public void refreshScenario() {
            if (null != scenarioSettings) {
                updateIndoorViews(scenarioSettings.getIndoor());
            }
        }

        @Override
        public void onClick(View v) {
            // Indoor is sent as 1 and outdoor as 0; other view ids are logged by field name and
            // nothing is sent.
            int indoor = 0;

            switch (v.getId()) {
                case R.id.view_scenario_indoor_vgrect:
                    indoor = 1;
                    requestSetArea(indoor);
                    break;
                case R.id.view_scenario_outdoor_vgrect:
                    indoor = 0;
                    requestSetArea(indoor);
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id:" + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    break;
            }

        }

        private void requestSetArea(final int indoor) {
            loadingView.setVisibility(View.VISIBLE);
            deviceService.setRectDetectIndoor(indoor, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // Only code 200 counts as success. The cached value is updated before the
                    // started check, so the new choice survives even if the UI is not touched now.
                    if (200 != response.getCode()) {
                        Logger.warn(TAG, "setAreaIndoor onResponse failed. ");
                    } else if (null != scenarioSettings) {
                        scenarioSettings.setIndoor(indoor);
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    // Once the activity is no longer started the views are left as they are, and
                    // onStart redraws them from scenarioSettings.
                    if (!owner.isStartedState()) {
                        return;
                    }
                    if (200 != response.getCode()) {
                        ToastUtil.show(owner.getString(R.string.setting_failed));
                    } else {
                        updateIndoorViews(indoor);
                    }
                }
            });
        }
    }

    private ScenarioPresenter createPresenter(CommonDeviceCapacity device) {
        return new ScenarioPresenter(device);
    }

    /**
     * Selects the item that matches the value, 1 for indoor and 0 for outdoor.
     */
    private void updateIndoorViews(int value) {
        CheckSettingItemView2 currentSelected = null;
        switch (value) {
            case 1:
                currentSelected = indoorView;
                break;
            case 0:
                currentSelected = outdoorView;
                break;
            // Any other value, e.g. 2, keeps the current selection and shows a toast about an
            // unknown indoor value.
            default:
                Logger.warn(TAG, "updateIndoorViews not match indoor: " + value);
                ToastUtil.show(getString(R.string.unknow_vgline_indoor));
                return;
        }
        // Both items are cleared before one is selected, so two can never be selected at once.
        indoorView.setSelected(false);
        outdoorView.setSelected(false);
        currentSelected.setSelected(true);
    }

    /**
     * The MotionConfig goes through TimestampedCache instead of the intent, and only its key is
     * passed as an extra.
     */
    public static void start(Context context, CameraInfo cameraInfo, MotionConfig scenarioSettings) {
        Intent starter = new Intent(context, JVGRectScenarioActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_data_key", TimestampedCache.getInstance().put(scenarioSettings));
        context.startActivity(starter);
    }

    @Override
    public void requestData() {
        // This screen only needs the capacity check; the presenter is created when it returns.
        requestDeviceCapacity();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void afterRequestData() {

    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    public void findViews() {
        outdoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_vgrect);
        indoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_vgrect);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void setListeners() {
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != presenter) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != presenter) {
            presenter.refreshScenario();
        } else if (null != capacityRequest && capacityRequest.isDisposed()) {
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the disposables cancels an unfinished capacity request, so its result is never
        // delivered to a stopped activity.
        this.compositeDisposable.clear();
    }

    /**
     * Creates the presenter and runs init and then refresh, so the stored selection shows as soon
     * as capacity is confirmed.
     */
    private void startPresenter(CommonDeviceCapacity device) {
        presenter = createPresenter(device);
        presenter.init();
        presenter.refresh();
    }

    @Override
    protected void getData() {
        super.getData();
        if (null != getIntent()) {
            Intent intent = getIntent();
            String key = getIntent().getStringExtra("extra_data_key");
            // Reads the settings that start() stored under this key; if none were found,
            // scenarioSettings stays null and the selection is not drawn.
            scenarioSettings = (MotionConfig)TimestampedCache.getInstance().pop(key);
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            // The camera is looked up in the session by the iot id passed in the intent.
            this.cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            deviceService = (CommonDevice) IotDeviceFactory.createDevice(this.cameraInfo);
            initParams();
            requestData();
            afterRequestData();
        }
    }

    /**
     * The presenter is created only after capacity is confirmed. Until then clicks are ignored and
     * onStart reissues the request if it was disposed.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The check runs on an io thread and its result is delivered on the main thread, so the
        // callback can touch views.
        Disposable subscribe = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        if (!response.booleanValue()) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.booleanValue()) {
                            // The camera's iot device is cast to the capacity type and handed to
                            // the presenter.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                })
                ;
        // The request is stored and added to the composite disposable, so onStop can cancel it and
        // onStart can check whether it was disposed.
        if (null != subscribe) {
            capacityRequest = subscribe;
            this.compositeDisposable.add(subscribe);
        }
    }
}
