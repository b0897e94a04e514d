/*
 * Lets the user pick which crossing direction triggers cross-border detection: A to B (0), B to A
 * (1), or both (2). The caller hands over an AreaDetectConfig through TimestampedCache and passes
 * the camera's IoT id in the intent. getData pops the config, finds the camera and starts a
 * capacity request. Only after that request succeeds does the presenter exist to mark the current
 * direction and handle clicks. Each click writes the direction into the shared config and sends
 * the whole config to the camera. Unlike the scenario screen, a rejected value is rolled back even
 * when the screen is no longer resumed, and success also shows a toast.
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

public class EnhanceVGLineTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceVGLineTriggerModeActivity";

    /**
     * Reads and changes the outer activity's setting, loadingView and deviceWrapper through its
     * activity field.
     */
    private class TriggerModePresenter implements ConfirmListener, View.OnClickListener {

        final EnhanceVGLineTriggerModeActivity activity = EnhanceVGLineTriggerModeActivity.this;
        private CommonDeviceCapacity capability = null;
        private CameraSettings deviceWrapper = null;
        protected EnhanceVGLineTriggerModeActivity hostActivity = EnhanceVGLineTriggerModeActivity.this;

        public TriggerModePresenter(CommonDeviceCapacity capability) {
            this.capability = capability;
            deviceWrapper = (CameraSettings) IotDeviceFactory.createDevice(device);
        }

        @Override
        public void onInit() {

        }

        /**
         * onRefresh and refreshViews do the same thing: mark the item for the setting's current
         * direction. Neither does anything while setting is null.
         */
        @Override
        public void onRefresh() {
            if (activity.setting != null) {
                updateDirectionViews(activity.setting.getDirection());
            }
        }

        public void refreshViews() {
            if (activity.setting != null) {
                updateDirectionViews(activity.setting.getDirection());
            }
        }

        @Override
        public void onClick(View v) {
            // Maps a2b to 0, b2a to 1 and both to 2. Any other view id is logged by its R.id field
            // name and sends nothing.
            int id = v.getId();
            int direction;
            switch (id) {
                case R.id.view_detect_direction_a2b: {
                    direction = 0;
                    break;
                }
                case R.id.view_detect_direction_b2a: {
                    direction = 1;
                    break;
                }
                case R.id.view_detect_direction_both_a_and_b: {
                    direction = 2;
                    break;
                }

                default: {
                    Logger.w(TAG, "CommonCapacityPresenter onClick not match view id: "
                            + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    return;
                }
            }
            setDetectDirection(direction);
        }

        /**
         * Writes the new direction into the shared config object before the request is sent. The
         * old value is kept and put back if the device does not accept the request.
         */
        private void setDetectDirection(int direction) {
            // A null setting, as when pop found nothing for the key, makes every click a no-op.
            if (activity.setting == null) {
                Logger.w(TAG, "setDetectDirection ignore, setting is null");
                return;
            }
            final int oldDirection = activity.setting.getDirection();
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.setting.setDirection(direction);
            ((IotDeviceControl)activity.deviceWrapper).setCrossBorderConfig(activity.setting, new DeviceCallback() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.d(TAG, "setDetectDirection:" + deviceResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // The rollback runs before the resumed check, so a rejected value is undone
                    // even if the response arrives after the screen has left the foreground.
                    // Failure means either isSuccess is false or the code is not 200.
                    if (!deviceResponse.isSuccess() || deviceResponse.getCode() != 200) {
                        activity.setting.setDirection(oldDirection);
                    }
                    // Past this point only UI work remains, so it is skipped when the screen is
                    // not resumed; onStart later redraws from setting.
                    if (!activity.isResumedState()) {
                        Logger.w(TAG, "setDetectDirection onResponse ignore, activity is not resume");
                        return;
                    }

                    // On success the items are redrawn and a success toast shown. On failure only
                    // the toast appears, so the selection still shows the old direction, which
                    // matches the restored value.
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        updateDirectionViews(direction);
                        ToastUtil.show(activity.getString(R.string.setting_success));
                    } else {
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    private CheckSettingItemView2 a2bItem = null;
    private CheckSettingItemView2 b2aItem = null;
    private CheckSettingItemView2 bothItem = null;
    private LoadingView loadingView = null;
    private CameraInfo device = null;
    private CameraSettings deviceWrapper = null;
    private TriggerModePresenter presenter = null;
    /**
     * Popped from TimestampedCache in getData and shared with the presenter, which changes its
     * direction in place.
     */
    private AreaDetectConfig setting = null;
    private Disposable capacityDisposable = null;
    /**
     * True only between an onStop that cancelled a running capacity request and the next onStart,
     * which repeats it.
     */
    private boolean capacityCancelled = false;

    private TriggerModePresenter createPresenter(CommonDeviceCapacity capability) {
        return new TriggerModePresenter(capability);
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
        Intent intent = new Intent(context, EnhanceVGLineTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", info.getIotId());
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(setting));
        context.startActivity(intent);
    }

    private void startPresenter(CommonDeviceCapacity capability) {
        presenter = createPresenter(capability);
        // Calling onRefresh right after creation draws the current direction as soon as the
        // capacity request succeeds.
        presenter.onInit();
        presenter.onRefresh();
    }

    /**
     * The matching item is set selected and the other items are deselected. An unknown value is
     * only logged, with no toast.
     */
    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 item = null;
        switch (direction) {
            case 2: {
                item = bothItem;
                break;
            }
            case 1: {
                item = b2aItem;
                break;
            }
            case 0: {
                item = a2bItem;
                break;
            }
            default: {
                Logger.w(TAG, "updateDirectionViews not match direction: " + direction);
                break;
            }
        }
        // For an unknown direction, item stays null and all three items keep their current
        // selection.
        if (item != null) {
            a2bItem.setSelected(item == a2bItem);
            b2aItem.setSelected(item == b2aItem);
            bothItem.setSelected(item == bothItem);
        }
    }

    @Override
    public void initViews() {
        a2bItem = findViewById(R.id.view_detect_direction_a2b);
        b2aItem = findViewById(R.id.view_detect_direction_b2a);
        bothItem = findViewById(R.id.view_detect_direction_both_a_and_b);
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
        a2bItem.setOnClickListener(this);
        b2aItem.setOnClickListener(this);
        bothItem.setOnClickListener(this);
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
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats a capacity request that onStop cancelled, then redraws the selection from
        // setting, which a response handled while stopped may have rolled back.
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
        // Cancels a pending capacity request, so a result arriving after the screen stops is
        // dropped. onStart requests it again.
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
