/*
 * Lets the user switch the camera's cross-border detection config between outdoor (0) and indoor
 * (1) mode. The caller hands over an AreaDetectConfig through TimestampedCache and passes the
 * camera's IoT id in the intent. getData pops the config, looks up the camera in the session and
 * starts a device capacity request. Only when that request succeeds is the presenter created, so
 * clicks are ignored until then. The presenter marks the current mode and, on a click, writes the
 * new mode into the shared config and sends it to the camera. A capacity request still running at
 * stop is cancelled and repeated on the next start.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgline;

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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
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

public class EnhanceVGLineScenarioActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceVGLineScenarioActivity.class.getSimpleName();

    /**
     * Reads and changes the outer activity's setting, loadingView and deviceWrapper through its
     * activity field.
     */
    private class ScenarioPresenter implements ConfirmListener, View.OnClickListener {

        final EnhanceVGLineScenarioActivity activity = EnhanceVGLineScenarioActivity.this;
        private CommonDeviceCapacity capability = null;
        private CameraSettings deviceWrapper = null;
        protected EnhanceVGLineScenarioActivity hostActivity = EnhanceVGLineScenarioActivity.this;

        public ScenarioPresenter(CommonDeviceCapacity capability) {
            this.capability = capability;
            deviceWrapper = (CameraSettings) IotDeviceFactory.createDevice(device);
        }

        @Override
        public void onInit() {

        }

        /**
         * onRefresh and refreshViews do the same thing: mark the item for the setting's current
         * indoor value. Neither does anything while setting is null.
         */
        @Override
        public void onRefresh() {
            if (activity.setting != null) {
                updateIndoorViews(activity.setting.getIndoor());
            }
        }

        public void refreshViews() {
            if (activity.setting != null) {
                updateIndoorViews(activity.setting.getIndoor());
            }
        }

        @Override
        public void onClick(View v) {
            // Maps the outdoor item to 0 and the indoor item to 1. A click from any other view is
            // logged by its R.id field name and sends nothing.
            int id = v.getId();
            int indoor;
            switch (id) {
                case R.id.view_scenario_outdoor_vgline: {
                    indoor = 0;
                    break;
                }
                case R.id.view_scenario_indoor_vgline: {
                    indoor = 1;
                    break;
                }

                default: {
                    Logger.w(TAG, "CommonCapacityPresenter onClick not match view id:"
                            + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    return;
                }
            }
            setIndoorMode(indoor);
        }

        /**
         * Writes the new value into setting before sending, and keeps the old one to restore if
         * the camera rejects it. A null setting, as when pop found nothing for the key, makes the
         * click a no-op.
         */
        private void setIndoorMode(int indoor) {
            if (activity.setting == null) {
                Logger.w(TAG, "setIndoorMode ignore, setting is null");
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);
            int oldIndoor = activity.setting.getIndoor();
            activity.setting.setIndoor(indoor);
            ((IotDeviceControl)activity.deviceWrapper).setCrossBorderConfig(activity.setting, new DeviceCallback() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.d(TAG, "setCrossBorderIndoor:" + deviceResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // When the screen is not resumed, the response is only logged: setting keeps
                    // the sent value and the items are not redrawn. The next onStart redraws the
                    // selection from whatever setting then holds.
                    if (!activity.isResumedState()) {
                        Logger.w(TAG, "setCrossBorderIndoor onResponse ignore, activity is not resume");
                        return;
                    }

                    // Success needs both isSuccess and code 200. The items are redrawn only on
                    // success; on failure the old value is restored and a toast shown, and the
                    // selection was never changed.
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        updateIndoorViews(indoor);
                    } else {
                        activity.setting.setIndoor(oldIndoor);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    private CheckSettingItemView2 outdoorItem = null;
    private CheckSettingItemView2 indoorItem = null;
    private LoadingView loadingView = null;
    private CameraInfo device = null;
    private ScenarioPresenter presenter = null;
    /**
     * Popped from TimestampedCache in getData, shared by the activity and the presenter, and
     * changed in place by setIndoorMode.
     */
    private AreaDetectConfig setting = null;
    private CameraSettings deviceWrapper = null;
    private Disposable capacityDisposable = null;
    /**
     * True only between an onStop that cancelled a running capacity request and the next onStart,
     * which repeats the request.
     */
    private boolean capacityCancelled = false;

    private ScenarioPresenter createPresenter(CommonDeviceCapacity capability) {
        return new ScenarioPresenter(capability);
    }

    /**
     * Shows the loading view, so initViews must already have run. The request runs on an io thread
     * and its result is handled on the main thread. A result that arrives while the screen is not
     * started is ignored, and the loading view stays up.
     */
    private void fetchCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityChecker.requestCapacity(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // The camera's IoT device itself serves as the capacity object passed
                            // to the presenter.
                            startPresenter((CommonDeviceCapacity) device.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        // Kept in capacityDisposable for the pending check in onStop, and in compositeDisposable
        // so that onStop can cancel it.
        if (disposable != null) {
            capacityDisposable = disposable;
            compositeDisposable.add(disposable);
        }
    }

    /**
     * The config goes into TimestampedCache, and only the returned key travels in the intent, next
     * to the camera's IoT id.
     */
    public static void start(Context context, CameraInfo info, AreaDetectConfig setting) {
        Intent intent = new Intent(context, EnhanceVGLineScenarioActivity.class);
        intent.putExtra("extra_iot_id", info.getIotId());
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(setting));
        context.startActivity(intent);
    }

    private void startPresenter(CommonDeviceCapacity capability) {
        presenter = createPresenter(capability);
        // Calling onRefresh right after creation draws the current mode as soon as the capacity
        // request succeeds.
        presenter.onInit();
        presenter.onRefresh();
    }

    /**
     * The matching item is set selected and the other item is deselected. An unknown value is
     * logged and shown as a toast.
     */
    private void updateIndoorViews(int indoor) {
        CheckSettingItemView2 item = null;
        switch (indoor) {
            case 1: {
                item = indoorItem;
                break;
            }
            case 0: {
                item = outdoorItem;
                break;
            }
            default: {
                Logger.w(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastUtil.show(getString(R.string.unknow_vgline_indoor));
                break;
            }
        }
        // For an unknown value, item stays null and both items keep their current selection.
        if (item != null) {
            outdoorItem.setSelected(item == outdoorItem);
            indoorItem.setSelected(item == indoorItem);
        }
    }

    @Override
    public void initViews() {
        outdoorItem = findViewById(R.id.view_scenario_outdoor_vgline);
        indoorItem = findViewById(R.id.view_scenario_indoor_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        // Without an intent, nothing is loaded and no capacity request starts. pop takes the
        // config out of the cache by the key that start put in the intent.
        if (getIntent() == null) {
            return;
        }
        Intent intent = getIntent();
        String key = getIntent().getStringExtra("extra_data_key");
        setting = (AreaDetectConfig) TimestampedCache.getInstance().pop(key);
        String iotId = intent.getStringExtra("extra_iot_id");
        Logger.d(TAG, "iotId: " + iotId);
        device = App.getInstance().getSessionHolder().getCameraById(iotId);
        deviceWrapper = (CameraSettings) IotDeviceFactory.createDevice(device);
        beforeLoadData();
        loadData();
        afterLoadData();
    }

    @Override
    public void afterLoadData() {

    }

    @Override
    protected void initUI() {
        // Views are looked up before listeners are attached to them.
        initViews();
        initListeners();
    }

    @Override
    public void beforeLoadData() {

    }

    @Override
    public void initListeners() {
        outdoorItem.setOnClickListener(this);
        indoorItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until the capacity request succeeds and the presenter exists.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats a capacity request that onStop cancelled, then redraws the selection from
        // setting, which a response handled while stopped may have changed.
        if (capacityCancelled) {
            capacityCancelled = false;
            fetchCapacity();
        }
        if (presenter != null) {
            presenter.refreshViews();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether the capacity request was still running before clear() disposes every
        // subscription in compositeDisposable. clear leaves the composite usable for the request
        // repeated in onStart.
        capacityCancelled = capacityDisposable != null && !capacityDisposable.isDisposed();
        compositeDisposable.clear();
    }

    @Override
    public void loadData() {
        // The capacity request is the only loading step; beforeLoadData and afterLoadData do
        // nothing.
        fetchCapacity();
    }
}
