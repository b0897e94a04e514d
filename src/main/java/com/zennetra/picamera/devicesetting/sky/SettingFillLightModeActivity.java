/*
 * Shows a camera's fill-light mode, lets the user change it, and opens a delay setting while the
 * auto mode is active. onCreate sets the layout and calls getData, which looks up the camera by
 * the id in the intent, builds its device control and starts a capacity request. When that request
 * succeeds on a started screen, a presenter attaches click listeners and selects the item matching
 * the stored mode. A tap writes the new mode into the camera's cached RecordConfig and sends it to
 * the device, putting the old mode back if the device rejects it. A result that arrives while the
 * screen is not started is dropped and the request is repeated in onResume.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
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
import com.zennetra.picamera.bean.RecordConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * name：SettingFillLightModeActivity
 * <p/>
 * desc: 补光模式配置界面
 */
public class SettingFillLightModeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = SettingFillLightModeActivity.class.getSimpleName();

    // UIs
    private CheckSettingItemView3 fullColorView;
    private CheckSettingItemView3 infraredView;
    private CheckSettingItemView3 autoView;
    /**
     * Visible only while mode 2 is selected; tapping it opens the delay screen.
     */
    private CommonSettingItemWithHintView delayView;
    private LoadingView loadingView = null;

    // data
    private CameraInfo cameraInfo;
    /**
     * Built in getData from cameraInfo and used by the presenter to send the chosen mode to the
     * device.
     */
    private IotDeviceControl deviceControl;

    /**
     * Stays null until a capacity request succeeds on a started screen; each later success
     * replaces it with a new presenter.
     */
    private FillLightPresenter presenter = null;
    /**
     * Set only when a capacity result was dropped because the screen was not started; onResume
     * reads it and clears it.
     */
    private boolean capacityPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set conent view
        setContentView(R.layout.activity_jco_camera_setting_fill_light_mode);
        // getData ends in loadData, so the capacity request is already running when onCreate
        // returns.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capacityPending) {
            // Cleared before the new request so that, if this result is also dropped, the callback
            // can set it again.
            capacityPending = false;
            requestDeviceCapacity();
        }
    }

    /**
     * 根据设备ID获得摄像头信息
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            // The key has to match the one that start() puts into the intent.
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        // The cast assumes the factory returns an IotDeviceControl for this camera.
        deviceControl = (IotDeviceControl) IotDeviceFactory.createDevice(cameraInfo);
        loadData();
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initViews() {
        fullColorView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_full_color);
        infraredView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_infrared);
        autoView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_auto);
        delayView = (CommonSettingItemWithHintView) findViewById(R.id.view_fill_light_delay);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void initListeners() {

    }

    // 获取能力集
    @Override
    public void loadData() {
        // requestDeviceCapacity shows loadingView, so initViews must already have run.
        requestDeviceCapacity();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initState() {

    }

    /**
     * 创建presenter
     */
    private FillLightPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new FillLightPresenter(capacity);
    }

    /**
     * 请求设备信息
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The check runs on the io scheduler and its result arrives on the main thread, where the
        // views can be changed.
        CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // A failed request is only logged here; the code below still handles it and shows
                // an error toast.
                if (!success) {
                    // 不终止配置
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }
                // A result can arrive after the screen has stopped; it is then dropped and the
                // request is repeated on resume.
                if (!isStartedState()) {
                    capacityPending = true;
                    return;
                }
                // When a result is dropped this line is not reached, so the loading view stays
                // visible until the request is repeated on resume.
                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    // The presenter gets the camera's own IoT device object, cast to
                    // CommonDeviceCapacity, not a value from the checker.
                    bindPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                } else {
                    ToastUtil.show(getString(R.string.error_request_device_info));
                }
            }
        });
    }

    /**
     * 去响应设备补光模式的事件
     */
    private class FillLightPresenter implements ConfirmListener, View.OnClickListener {
        protected SettingFillLightModeActivity hostActivity = SettingFillLightModeActivity.this;
        private CommonDeviceCapacity capacity;

        public FillLightPresenter(@NonNull CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        /**
         * All four items share this one listener; onClick tells them apart by view id.
         */
        @Override
        public void bind() {
            // 绑定各种监听事件
            fullColorView.setOnClickListener(this);
            infraredView.setOnClickListener(this);
            autoView.setOnClickListener(this);
            delayView.setOnClickListener(this);
        }

        @Override
        public void refresh() {
            // 根据当前补光·模式，选中相应的模式
            RecordConfig recordConfig = ((DeviceProperties) cameraInfo.getIpcState()).getFillLight().getValue();
            // With no stored config, no item is selected and the delay item keeps its layout
            // visibility.
            if (recordConfig != null) {
                final int infraredMode = recordConfig.getMode();
                refreshUi(infraredMode);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_fill_light_full_color: {
                    // The codes 0, 1 and 2 passed here match the cases in refreshUi.
                    setFillLightMode(fullColorView, 0);
                    break;
                }
                case R.id.view_fill_light_infrared: {
                    setFillLightMode(infraredView, 1);
                    break;
                }
                case R.id.view_fill_light_auto: {
                    setFillLightMode(autoView, 2);
                    break;
                }
                case R.id.view_fill_light_delay: {
                    // 立即去设置
                    SettingLightDelayActivity.start(SettingFillLightModeActivity.this, cameraInfo);
                    break;
                }
                default: {
                    Logger.warn(TAG, "onClick: unHandle click event, please check!");
                    break;
                }
            }
        }

        /**
         * 发送视频补光模式到设备
         *
         * @param mode
         */
        private void setFillLightMode(View view, int mode) {
            Logger.info(TAG, "setFillLightMode: mode:" + mode);
            loadingView.setVisibility(View.VISIBLE);
            // The tapped item is selected at once, before the device answers; the other items keep
            // their state until refreshUi runs on success.
            view.setSelected(true);
            RecordConfig recordConfig = ((DeviceProperties) cameraInfo.getIpcState()).getFillLight().getValue();
            if (recordConfig == null) {
                loadingView.setVisibility(View.INVISIBLE);
                view.setSelected(false);
                ToastUtil.show(getString(R.string.setting_failed));
                return;
            }
            // The config is the camera's cached object and is changed before the device confirms,
            // so the old mode is saved to put back if the call fails.
            final int backupMode = recordConfig.getMode();
            recordConfig.setMode(mode);
            deviceControl.setFillLightConfig(recordConfig, new DeviceCallback() {
                @Override
                public void onResult(@NonNull DeviceResponse rsp) {
                    Logger.debug(TAG, "setFillLightMode:" + rsp);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Both checks must pass; for example, a response with isSuccess true but code
                    // 500 still restores backupMode.
                    if (rsp.isSuccess() && rsp.getCode() == 200) {
                        // Tells the activity that started this screen with startActivityForResult
                        // that the mode changed.
                        setResult(Activity.RESULT_OK);
                        refreshUi(mode);
                    } else {
                        // Restores the cached config so that it again matches the mode the device
                        // kept.
                        recordConfig.setMode(backupMode);
                        view.setSelected(false);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }
            });
        }

        /**
         * 刷新界面
         *
         * @param infraredMode 0: 全彩, 1: 红外, 2: 自动
         */
        private void refreshUi(final int infraredMode) {
            // Each known mode selects exactly one item and shows the delay item only for 2. An
            // unknown value, such as 3, changes no view and is only logged.
            switch (infraredMode) {
                case 0: {
                    fullColorView.setSelected(true);
                    infraredView.setSelected(false);
                    autoView.setSelected(false);
                    delayView.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    infraredView.setSelected(true);
                    fullColorView.setSelected(false);
                    autoView.setSelected(false);
                    delayView.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    autoView.setSelected(true);
                    fullColorView.setSelected(false);
                    infraredView.setSelected(false);
                    delayView.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    Logger.error(TAG, "refreshUI: unHandle shineMode:" + infraredMode);
                    break;
                }
            }
        }

    }

    /**
     * 绑定presenter
     */
    private void bindPresenter(@NonNull CommonDeviceCapacity capacity) {
        // A new presenter is built on each successful request, and its bind call sets the click
        // listeners again, replacing the previous ones.
        presenter = createPresenter(capacity);
        presenter.bind();
        presenter.refresh();
    }

    /**
     * 启动方法
     *
     * @param activity
     * @param cameraInfo
     */
    public static void start(Activity activity, final CameraInfo cameraInfo, int requestCode) {
        Intent intent = new Intent(activity, SettingFillLightModeActivity.class);
        // getData reads this id back with the same key to find the camera.
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // The requestCode is returned to the calling activity's onActivityResult, together with
        // RESULT_OK if a mode change succeeded.
        activity.startActivityForResult(intent, requestCode);
    }
}
