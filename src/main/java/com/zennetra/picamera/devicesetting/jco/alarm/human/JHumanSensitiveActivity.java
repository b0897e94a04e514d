/*
 * Shows four human-detection sensitivity levels for a camera, marks the current one and sends a
 * new level to the device. start puts the config into TimestampedCache and passes its key and the
 * camera id in the intent. getData pops the config, finds the camera, starts a capacity request
 * and marks the cached level at once through refreshViews. The inner presenter is created only
 * when that request returns true while the page is started, and only then do clicks reach it. The
 * activity and the presenter both read settingData, and onStop and onStart resend a capacity
 * request that a stop cancelled.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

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
 * @brief 灵敏度
 */
public class JHumanSensitiveActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "HumanDetectSensitiveActivity";

    private CheckSettingItemView2 highView = null;
    private CheckSettingItemView2 mediumView = null;
    private CheckSettingItemView2 lowView = null;
    private CheckSettingItemView2 closeView = null;
    private LoadingView loadingView = null;

    /**
     * Popped in getData and read without a null check by refreshViews, refresh and
     * updateSelection, so start must be given a non-null config.
     */
    private HumanDetectConfig settingData = null;
    private CameraInfo cameraInfo = null;

    /**
     * Null until capacity is known on a started page; onClick drops clicks while it is null.
     */
    private SensitivityPresenter presenter = null;

    /**
     * True only when onStop cancelled a capacity request that was still in flight; onStart clears
     * it and sends the request again.
     */
    private boolean capacityRequestCancelled = false;

    /**
     * Maps the four views to levels (high 3, medium 2, low 1, close 0) and sends the chosen level
     * to the device.
     */
    private class SensitivityPresenter implements ConfirmListener, View.OnClickListener {
        protected final JHumanSensitiveActivity activity;
        private CommonDeviceCapacity deviceHandle;


        public SensitivityPresenter(CommonDeviceCapacity deviceHandle) {
            this.activity = JHumanSensitiveActivity.this;
            this.deviceHandle = deviceHandle;
        }

        @Override
        public void init() {
        }

        /**
         * Called by startPresenter. It reselects the cached level, which refreshViews already
         * marked during getData.
         */
        @Override
        public void refresh() {
            updateSelection(settingData.getLevel());
        }

        /**
         * An unknown view id logs and returns without sending anything to the device.
         */
        @Override
        public void onClick(View v) {
            final int level;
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
                default:
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    return;
            }

            setSensitivityLevel(level);
        }

        /**
         * Builds a new device from cameraInfo on every call. The cached level and the selection
         * change only on a 200 reply.
         */
        private void setSensitivityLevel(final int level) {

            // The loading view stays up until the device answers. It is hidden when the answer
            // arrives.
            activity.loadingView.setVisibility(View.VISIBLE);

            CommonDevice device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            device.setHumanDetectLevel(level, new SettingCallback() {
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
                    if (200 != response.getCode()) {
                        Log.w(TAG, "setSensitivityLevel onResponse failed. ");
                    }
                    // Once the page is stopped, only the failure toast is skipped; the loading
                    // view, the cached config and the selection are still updated.
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (200 != response.getCode()) {
                        if (activity.isStartedState()) {
                            ToastUtil.show(activity.getString(R.string.setting_failed));
                        }
                    } else {
                        // Saved even while the page is stopped. onStart does not redraw, so this
                        // is what keeps the views current when the page is seen again.
                        settingData.setLevel(level);
                        updateSelection(settingData.getLevel());
                    }

                }
            });
        }
    }

    /**
     * All four views are cleared before the switch, so an unknown level, for example 4, logs and
     * leaves no view selected.
     */
    private void updateSelection(int level) {
        CheckSettingItemView2 targetView;
        highView.setSelected(false);
        mediumView.setSelected(false);
        lowView.setSelected(false);
        closeView.setSelected(false);
        switch (level) {
            case 0:
                targetView = closeView;
                break;
            case 1:
                targetView = lowView;
                break;
            case 2:
                targetView = mediumView;
                break;
            case 3:
                targetView = highView;
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + settingData.getLevel());
                return;
        }

        targetView.setSelected(true);
    }

    private SensitivityPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new SensitivityPresenter(capacity);
    }

    private void startPresenter(CommonDeviceCapacity deviceHandle) {
        presenter = createPresenter(deviceHandle);
        presenter.init();
        presenter.refresh();
    }

    /**
     * Needs loadingView bound by initViews. The check runs on an io thread and is handled on the
     * main thread. The subscription goes into compositeDisposable so that onStop can cancel it.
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

                        // If the page stopped meanwhile, no presenter is created until the request
                        // is sent again on start.
                        if (!isStartedState()) {
                            return;
                        }

                        // Reached only on a started page. After a failed check the loading view is
                        // hidden here, so onStop does not mark a resend and no later start retries
                        // it on this page instance.
                        loadingView.setVisibility(View.INVISIBLE);

                        if (aBoolean) {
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

        final String modelPosKey = getIntent().getStringExtra("extra_data_key");
        settingData = (HumanDetectConfig) TimestampedCache.getInstance().pop(modelPosKey);

        final String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

        initData();
        loadData();
        refreshViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_sensitive);
        getData();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending capacity request. It is sent again when the page starts again.
        capacityRequestCancelled = presenter == null && loadingView.getVisibility() == View.VISIBLE;
        compositeDisposable.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a cancelled capacity request is resent here; the views are not redrawn.
        if (capacityRequestCancelled) {
            capacityRequestCancelled = false;
            requestDeviceCapacity();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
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
    public void refreshViews() {
        // Marks the cached level before capacity is known, but clicks still do nothing until the
        // presenter exists.
        updateSelection(settingData.getLevel());
    }

    @Override
    public void loadData() {
        requestDeviceCapacity();
    }

    @Override
    public void initViews() {
        highView = findViewById(R.id.view_sensitivity_level_high);
        mediumView = findViewById(R.id.view_sensitivity_level_medium);
        lowView = findViewById(R.id.view_sensitivity_level_low);
        closeView = findViewById(R.id.view_sensitivity_level_close);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * 页面跳转函数
     */
    public static void start(Context context, CameraInfo cameraInfo, @NonNull HumanDetectConfig config) {
        Intent intent = new Intent(context, JHumanSensitiveActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // put returns the key that getData later hands to pop. Only the key travels in the intent,
        // not the config itself.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(config));
        context.startActivity(intent);
    }
}
