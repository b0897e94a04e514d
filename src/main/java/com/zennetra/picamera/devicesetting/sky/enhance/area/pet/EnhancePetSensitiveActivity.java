/*
 * Lets the user set pet-detection sensitivity, close (0), low (1), medium (2) or high (3), and
 * sends it to the camera. getData takes the config from TimestampedCache and closes the screen if
 * it is gone. Otherwise getData starts a capacity request and draws the current level. Only a
 * successful request binds the presenter, so taps are ignored until then. Each tap makes a device
 * controller, writes the level into the shared config and sends it, restoring the previous level
 * if the device does not accept it. onStop cancels a pending capacity request, and onStart repeats
 * it when no presenter had been bound.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class EnhancePetSensitiveActivity extends BaseActivity implements PlayerEventListener,
        View.OnClickListener {

    private static final String TAG = "EnhancePetSensitiveActivity";
    private CheckSettingItemView2 highView = null;
    private CheckSettingItemView2 mediumView = null;
    private CheckSettingItemView2 lowView = null;
    private CheckSettingItemView2 closeView = null;
    private LoadingView loadingView = null;
    /**
     * Non-null once getData returns normally, because a missing config finishes the screen first;
     * onUpdate, updateViews and the callbacks read it without checks.
     */
    private PetDetectConfig sensitivityConfig = null;
    private CameraInfo cameraInfo = null;
    private SensitivityPresenter presenter = null;
    /**
     * Set by onStop when the capacity request was cancelled before a presenter was bound; onStart
     * clears it and requests again.
     */
    private boolean reloadCapacityOnStart = false;

    private class SensitivityPresenter implements ConfirmListener,
            View.OnClickListener {
        final EnhancePetSensitiveActivity activity = EnhancePetSensitiveActivity.this;
        protected EnhancePetSensitiveActivity activityAlias = activity;
        private CommonDeviceCapacity capacity;
        public SensitivityPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        private void setSensitivityLevel(int level) {
            // A new controller is made for each tap. If none can be made for this camera, the tap
            // is ignored and the loading view is not shown.
            IotDeviceControl device = (IotDeviceControl) IotDeviceFactory.createDevice(cameraInfo);
            if (device == null) {
                Logger.warn(TAG, "setSensitivityLevel: device is null");
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);
            // Example: the config holds 2 and the user taps high, so the config is set to 3 and
            // sent. On an accepted response high is selected; otherwise the config goes back to 2
            // and the selection is unchanged.
            final int previousLevel = activity.sensitivityConfig.getSensitivityLevel();
            activity.sensitivityConfig.setSensitivityLevel(level);
            device.setPetDetectConfig(activity.sensitivityConfig, new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setSensitivityLevel:" + response);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // A response after the screen stopped being resumed is not shown, and the
                    // level is restored only if the device did not accept it.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setSensitivityLevel onResponse ignore, activity is not resume");
                        // A late accepted response still redraws the selection, so the views
                        // already match the new level when the user returns; a late rejection only
                        // restores the level.
                        if (response.isSuccess() && response.getCode() == 200) {
                            updateLevelViews(activity.sensitivityConfig.getSensitivityLevel());
                        } else {
                            activity.sensitivityConfig.setSensitivityLevel(previousLevel);
                        }
                        return;
                    }
                    // Accepted means the response reports success and also carries code 200;
                    // anything else restores the level and shows the failure toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateLevelViews(activity.sensitivityConfig.getSensitivityLevel());
                    } else {
                        activity.sensitivityConfig.setSensitivityLevel(previousLevel);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void attach() {
        }

        @Override
        public void onUpdate() {
            updateLevelViews(sensitivityConfig.getSensitivityLevel());
        }

        @Override
        public void onClick(View v) {
            // High maps to 3, medium to 2, low to 1 and close to 0. The value -1 never reaches
            // setSensitivityLevel, because the default branch returns first.
            int level = -1;
            switch (v.getId()) {
                case R.id.view_sensitivity_level_high:
                    level = 3;
                    break;
                case R.id.view_sensitivity_level_medium:
                    level = 2;
                    break;
                case R.id.view_sensitivity_level_low:
                    level = 1;
                    break;
                case R.id.view_sensitivity_level_close:
                    level = 0;
                    break;
                default: {
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: "
                            + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    return;
                }
            }
            setSensitivityLevel(level);
        }
    }

    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // Subscribes on an IO thread and delivers on the main thread; the subscription is kept so
        // that onStop can cancel it.
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }
                        // Once the activity is no longer started, the result is dropped, the
                        // loading view stays visible and no presenter is bound.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // The camera's device object serves as the capacity; after a failure
                            // only a toast is shown, and taps stay ignored.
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

    private SensitivityPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new SensitivityPresenter(capacity);
    }

    /**
     * Only the cache key travels in the intent; getData pops the config by that key and puts it
     * back under a new one.
     */
    public static void start(Context context, CameraInfo cameraInfo, @NonNull PetDetectConfig config) {
        Intent intent = new Intent(context, EnhancePetSensitiveActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(config));
        context.startActivity(intent);
    }

    private void bindPresenter(CommonDeviceCapacity capacity) {
        presenter = createPresenter(capacity);
        // attach does nothing here; onUpdate selects the view for the config's current level.
        presenter.attach();
        presenter.onUpdate();
    }

    private void updateLevelViews(int level) {
        // All four views are cleared only for a level from 0 to 3, so an out-of-range value such
        // as 5 keeps the previous selection and only logs an error.
        if (level >= 0 && level <= 3) {
            closeView.setSelected(false);
            lowView.setSelected(false);
            mediumView.setSelected(false);
            highView.setSelected(false);
        }
        switch (level) {
            case 0:
                closeView.setSelected(true);
                break;
            case 1:
                lowView.setSelected(true);
                break;
            case 2:
                mediumView.setSelected(true);
                break;
            case 3:
                highView.setSelected(true);
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + sensitivityConfig.getSensitivityLevel());
        }
    }

    @Override
    public void findViews() {
        highView = findViewById(R.id.view_sensitivity_level_high);
        mediumView = findViewById(R.id.view_sensitivity_level_medium);
        lowView = findViewById(R.id.view_sensitivity_level_low);
        closeView = findViewById(R.id.view_sensitivity_level_close);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        String dataKey = getIntent().getStringExtra("extra_data_key");
        // Popped during onCreate and put back under a new key in the Intent, so the screen
        // recreated (e.g. on rotation) finds it again. After a restart of the app the cache holds
        // nothing, and the screen closes. updateViews reads it right afterwards, inside getData.
        sensitivityConfig = (PetDetectConfig) TimestampedCache.getInstance().pop(dataKey);
        if (sensitivityConfig == null) {
            finish();
            return;
        }
        getIntent().putExtra("extra_data_key", TimestampedCache.getInstance().put(sensitivityConfig));
        String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        // The camera is resolved by the id from the intent; setSensitivityLevel builds its device
        // controller from it.
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        initParams();
        loadData();
        updateViews();
    }

    @Override
    public void updateViews() {
        // Draws the stored level before the capacity request returns, so the current choice is
        // visible while taps are still ignored.
        updateLevelViews(sensitivityConfig.getSensitivityLevel());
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
        highView.setOnClickListener(this);
        mediumView.setOnClickListener(this);
        lowView.setOnClickListener(this);
        closeView.setOnClickListener(this);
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
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_sensitive);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the capacity request only when onStop cancelled it before a presenter existed;
        // once a presenter is bound, starting again does nothing here.
        if (reloadCapacityOnStart) {
            reloadCapacityOnStart = false;
            loadDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending capacity request; the flag is set only when no presenter is bound
        // yet, so a finished request is not repeated.
        compositeDisposable.clear();
        reloadCapacityOnStart = presenter == null;
    }

    @Override
    public void loadData() {
        loadDeviceCapacity();
    }
}
