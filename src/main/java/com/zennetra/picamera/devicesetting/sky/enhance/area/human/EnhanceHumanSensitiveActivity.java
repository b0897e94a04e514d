/*
 * Shows the camera's detection sensitivity as one of four levels and writes the user's choice to
 * the device. getData takes the config from TimestampedCache, closes the screen when it is
 * missing, and otherwise puts it back under a new key, shows the stored level at once and starts
 * the capacity request. The request runs on an io thread and reports on the main thread, and
 * success builds the presenter that handles the clicks the activity forwards. Each click builds a
 * device controller, writes the new level into the shared config, sends it, and restores the old
 * level if the write fails. onStop cancels subscriptions, and onStart repeats the capacity request
 * while no presenter exists.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class EnhanceHumanSensitiveActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceHumanSensitiveActivity";

    /**
     * The four level rows. After showSensitivityLevel runs with a known level, exactly one of them
     * is selected.
     */
    private CheckSettingItemView2 highView = null;
    private CheckSettingItemView2 mediumView = null;
    private CheckSettingItemView2 lowView = null;
    private CheckSettingItemView2 closeView = null;
    private LoadingView loadingView = null;

    /**
     * Non-null once getData passes its check. When it is null, getData finishes the activity and
     * returns before the capacity request.
     */
    private DetectHumanConfig detectHumanConfig = null;
    private CameraInfo deviceInfo = null;

    /**
     * Null until the capacity request succeeds, and onClick ignores taps until then.
     */
    private SensitivityPresenter presenter = null;
    /**
     * Set in onStop while no presenter exists. onStart resets it and requests capacity again.
     */
    private boolean capacityDropped = false;

    // region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_sensitive);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike the scenario screen, a return to the screen does not redraw the selection here.
        if (capacityDropped) {
            capacityDropped = false;
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing drops a pending capacity request. onStart asks for it again.
        capacityDropped = presenter == null;
        // The flag is based on the presenter, not on a pending request. After a failed capacity
        // result the presenter is still null, so a stop and start also tries again.
        compositeDisposable.clear();
    }
    // endregion

    // region private methods

    private SensitivityPresenter createPresenter(CommonDeviceCapacity device) {
        return new SensitivityPresenter(device);
    }

    /**
     * Shows the loading view and requests capacity off the main thread, with the result delivered
     * on the main thread. The Disposable is kept so that onStop can cancel it.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable d = CapacityChecker.requestCapacity(deviceInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean deviceCapacity) throws Exception {
                        if (!deviceCapacity) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                        }
                        // When the activity is not started the result is dropped after logging,
                        // and onStart requests it again.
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
    public static void start(Context context, CameraInfo cameraInfo, @NonNull DetectHumanConfig detectHumanConfig) {
        Intent starter = new Intent(context, EnhanceHumanSensitiveActivity.class);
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

    /**
     * Maps a level to its row: 0 close, 1 low, 2 medium, 3 high. Any other value is logged and
     * leaves the current selection unchanged.
     */
    private void showSensitivityLevel(int level) {
        View view = null;
        switch (level) {
            case 0:
                view = closeView;
                break;
            case 1:
                view = lowView;
                break;
            case 2:
                view = mediumView;
                break;
            case 3:
                view = highView;
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + detectHumanConfig.getSensitivityLevel());
                return;
        }
        // All four rows are cleared before one is selected, so only one row stays selected.
        closeView.setSelected(false);
        lowView.setSelected(false);
        mediumView.setSelected(false);
        highView.setSelected(false);
        view.setSelected(true);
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
        // The key that start or an earlier getData put into the Intent.
        String cameraInfoKey = getIntent().getStringExtra("extra_data_key");
        // The config is looked up by the key start put into the Intent, and put back under a new
        // key there, so the screen recreated (e.g. on rotation) finds it again. After a restart of
        // the app the cache holds nothing, and the screen closes.
        detectHumanConfig = (DetectHumanConfig) TimestampedCache.getInstance().pop(cameraInfoKey);
        if (detectHumanConfig == null) {
            finish();
            return;
        }
        // The new key replaces the popped one in the Intent, so each pass through getData takes
        // out one cache entry and leaves one behind.
        getIntent().putExtra("extra_data_key", TimestampedCache.getInstance().put(detectHumanConfig));
        String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        // Looked up again from the session holder by id. The capacity request and every click's
        // device controller use it.
        deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        initParams();
        //请求能力级
        loadCapacity();
        refreshViews();
    }

    @Override
    public void refreshViews() {
        // This runs from getData before the capacity result arrives, once the config was found.
        showSensitivityLevel(detectHumanConfig.getSensitivityLevel());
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
        highView.setOnClickListener(this);
        mediumView.setOnClickListener(this);
        lowView.setOnClickListener(this);
        closeView.setOnClickListener(this);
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
    private class SensitivityPresenter implements ConfirmListener, View.OnClickListener {
        /**
         * Both fields refer to the enclosing activity. The presenter reaches the views and the
         * config through activity.
         */
        final EnhanceHumanSensitiveActivity activity = EnhanceHumanSensitiveActivity.this;
        protected EnhanceHumanSensitiveActivity hostActivity = EnhanceHumanSensitiveActivity.this;

        private CommonDeviceCapacity device = null;

        public SensitivityPresenter(CommonDeviceCapacity device) {
            this.device = device;
        }

        /**
         * Builds a new controller from deviceInfo on every call and stops before touching the
         * config or the loading view if the controller is null. For example, with level 2 stored,
         * tapping high sets 3 and sends the config. On failure the config goes back to 2 and a
         * toast appears.
         */
        private void applySensitivityLevel(int value) {
            final IotDeviceControl deviceController = (IotDeviceControl) IotDeviceFactory.createDevice(activity.deviceInfo);
            if (deviceController == null) {
                Logger.warn(TAG, "setSensitivityLevel: device is null");
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);
            // Saved so that a failed response can restore it.
            int oldValue = activity.detectHumanConfig.getSensitivityLevel();
            activity.detectHumanConfig.setSensitivityLevel(value);
            deviceController.setDetectHumanConfig(activity.detectHumanConfig, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setSensitivityLevel:" + response);
                    // Hidden first so that it clears in both branches.
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // If the activity has left the resumed state, no toast is shown; the level is
                    // kept when the device reported success and restored otherwise.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setSensitivityLevel onResponse ignore, activity is not resume");
                        if (response.isSuccess() && response.getCode() == 200) {
                            // On success the rows are redrawn from the config even though the
                            // screen is not resumed.
                            showSensitivityLevel(activity.detectHumanConfig.getSensitivityLevel());
                        } else {
                            activity.detectHumanConfig.setSensitivityLevel(oldValue);
                        }
                        return;
                    }
                    // A write counts as successful only when isSuccess is true and the code is
                    // 200.
                    if (response.isSuccess() && response.getCode() == 200) {
                        // The config already holds the new level, so this moves the selection to
                        // the tapped row.
                        showSensitivityLevel(activity.detectHumanConfig.getSensitivityLevel());
                    } else {
                        activity.detectHumanConfig.setSensitivityLevel(oldValue);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void setUp() {

        }

        @Override
        public void refresh() {
            // Reads the config without a null check. A presenter exists only after getData found
            // the config.
            activity.showSensitivityLevel(activity.detectHumanConfig.getSensitivityLevel());
        }

        @Override
        public void onClick(View view) {
            // The default 0 is overwritten by every matching case. An unknown id returns before
            // anything is written.
            int level = 0;
            switch (view.getId()) {
                case R.id.view_sensitivity_level_close:
                    level = 0;
                    break;
                case R.id.view_sensitivity_level_low:
                    level = 1;
                    break;
                case R.id.view_sensitivity_level_medium:
                    level = 2;
                    break;
                case R.id.view_sensitivity_level_high:
                    level = 3;
                    break;
                default:
                    // The log names the unknown id by its R.id field name.
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
                    return;
            }

            applySensitivityLevel(level);
        }
    }
    // endregion
}
