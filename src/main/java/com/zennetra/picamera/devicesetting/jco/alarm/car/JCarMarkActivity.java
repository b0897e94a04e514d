/*
 * Lets the user turn on-screen marking of vehicle detection on or off for one camera, using two
 * mutually exclusive items. The activity first runs a capability check on an IO thread. On the
 * main thread it then builds a DetectMarkController, which wires the two items, reads the current
 * config from the device into the camera's session cache and selects the matching item. A click
 * writes the new value to the device and, on success, reads the config back, so the selection
 * follows what the device reports. The alarm config holder in the session cache is the state
 * shared by the read, write and redraw paths.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.car;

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
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.model.setting.DeviceSettings;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 车辆检测跟踪标记
 */
public class JCarMarkActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JCarMarkActivity.class.getSimpleName();

    private CheckSettingItemView2 enableMarkView;
    private CheckSettingItemView2 disableMarkView;
    private LoadingView loadingView;

    /**
     * Looked up again in getData from the session holder by iot id. The redraws, the cache writes
     * and the capability log all read it.
     */
    private CameraInfo cameraInfo;
    /**
     * Built from cameraInfo. Both the config query and the config write go through this handle.
     */
    private CommonDevice iotDevice;
    /**
     * Read from the launch intent, and -1 when the extra is absent. Only the value 6 lets a click
     * reach the device.
     */
    private int alarmType;

    /**
     * Only the camera's iot id and the alarm type travel in the intent. The receiving activity
     * resolves the CameraInfo again from the session holder.
     */
    public static void launch(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JCarMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_mark);

        // getData ends in requestData, which touches loadingView, so the layout must be set first.
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        // With no intent nothing is loaded: no controller is bound and the items never get click
        // listeners.
        if (getIntent() != null) {
            Intent mIntent = getIntent();
            String iotId = mIntent.getStringExtra("extra_iot_id");
            alarmType = mIntent.getIntExtra("extra_alarm_type", -1);

            this.cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            this.iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

            // initData and initParams are empty here. requestData starts the capability check that
            // eventually binds the controller.
            initData();
            initParams();
            requestData();
        }
    }

    @Override
    protected void initUI() {
        findViews();
        initListeners();
    }

    @Override
    public void findViews() {
        enableMarkView = (CheckSettingItemView2) findViewById(R.id.view_enable_mark);
        disableMarkView = (CheckSettingItemView2) findViewById(R.id.view_disable_mark);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void requestData() {
        // The loader stays up until the capability result arrives. If the activity is no longer
        // started by then, it is left showing.
        loadingView.setVisibility(View.VISIBLE);
        // The check runs on an IO thread and its result is delivered on the main thread, so the
        // callback may touch views.
        CapacityChecker.checkCapacity(cameraInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean capacityOK) throws Exception {
                    // The failure is logged before the started check, so it is recorded even when
                    // the screen is gone.
                    if (!capacityOK) {
                        Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                    }

                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (capacityOK) {
                        // The capability object comes from cameraInfo's own device, and the
                        // controller only stores it.
                        CommonDeviceCapacity controller = (CommonDeviceCapacity) cameraInfo.getIotDevice();
                        bindController(controller);
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                }
            });

    }

    /**
     * Order of steps: paint from whatever config is already cached, attach listeners, hide the
     * loader, then startRefresh, which shows the loader again while the device is queried.
     */
    private void bindController(CommonDeviceCapacity controller) {
        detectController = createController(controller);
        detectController.refreshMarkView();
        detectController.attachListeners();
        loadingView.setVisibility(View.INVISIBLE);
        detectController.startRefresh();
    }

    private DetectMarkController createController(CommonDeviceCapacity controller) {
        return new DetectMarkController(controller);
    }

    /**
     * Null until the capability check succeeds. Clicks cannot reach it earlier, because listeners
     * are attached only in bindController.
     */
    private DetectMarkController detectController = null;

    /**
     * Keeps the two items in step with the cached AlarmConfig. Reads use queryObjectDetectConfig,
     * writes send screenenable through setObjectDetectConfig, and successful paths end in
     * refreshMarkView.
     */
    private class DetectMarkController implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity device;

        public DetectMarkController(CommonDeviceCapacity controller) {
            this.device = controller;
        }

        @Override
        public void attachListeners() {
            enableMarkView.setOnClickListener(this);
            disableMarkView.setOnClickListener(this);
        }

        @Override
        public void startRefresh() {
            refreshFromDevice();
        }

        private void refreshFromDevice() {
            loadingView.setVisibility(View.VISIBLE);
            iotDevice.queryObjectDetectConfig(new ResponseCallback<AlarmConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return AlarmConfig.class;
                }

                @Override
                public boolean deliverOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<AlarmConfig> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // A null, failed or invalid response, or null data, leaves the cache and the
                    // selection untouched. The loader is hidden in every case.
                    if (response != null && response.isSuccess() && response.isValid()) {
                        AlarmConfig config = response.getData();
                        if (config != null) {
                            // The config is cached first so that refreshMarkView reads the fresh
                            // value.
                            cameraInfo.getSessionCache().getAlarmConfigHolder().setValue(config);
                            refreshMarkView();
                        }
                    }
                }
            });
        }

        /**
         * Only alarmType 6 is handled. Any other value, including -1 from a missing extra, is
         * logged and the click changes nothing.
         */
        protected void dispatchDetectMark(int detectMark) {
            if (alarmType == 6) {
                setDetectMark(detectMark);
            } else {
                Logger.warn(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
            }

        }

        protected void setDetectMark(final int detectMark) {

            loadingView.setVisibility(View.VISIBLE);
            SettingRequest request = new SettingRequest();
            // detectMark is 1 from the enable item and 0 from the disable item.
            request.putInt("screenenable", detectMark);

            DeviceSettings deviceSetting = cameraInfo.getSessionCache();
            if (deviceSetting != null) {
                AlarmConfig alarmConfig = deviceSetting.getAlarmConfigHolder().getValue();
                if (alarmConfig != null) {
                    alarmConfig.getScreenEnabled();
                }
            }
            iotDevice.setObjectDetectConfig(request, new SettingCallback() {

                @Override
                public Class<?> getDataClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean deliverOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull Response2<SettingResponse> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Only isSuccess together with code 200 counts. Then a successful
                    // SettingResponse triggers a re-read from the device, while an unsuccessful
                    // one returns with no toast and no redraw.
                    if (response.isSuccess()) {
                        if (response.getCode() == 200) {
                            SettingResponse settingResponse = response.getData();
                            if (settingResponse.isSuccess()) {
                                refreshFromDevice();
                            }
                            return;
                        }
                    }

                    // 恢复显示
                    refreshMarkView();
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Enable sends 1 and disable sends 0. Other view ids are ignored.
            switch (v.getId()) {
                case R.id.view_enable_mark:
                    dispatchDetectMark(1);

                    break;

                case R.id.view_disable_mark:
                    dispatchDetectMark(0);

                    break;

                default:
                    break;
            }
        }

        /**
         * If the session cache, the holder or the config is missing, the method returns silently
         * and the current selection stays.
         */
        private void refreshMarkView() {
            DeviceSettings deviceSetting = cameraInfo.getSessionCache();
            if ((deviceSetting == null)) {
                return;
            }

            DataHolder<AlarmConfig> alarmConfigDataHolder = deviceSetting.getAlarmConfigHolder();
            if ((alarmConfigDataHolder == null)) {
                return;
            }

            AlarmConfig alarmConfig = alarmConfigDataHolder.getValue();
            if (alarmConfig == null) {
                return;
            }

            int detectMark = alarmConfig.getScreenEnabled();
            CheckSettingItemView2 view = null;
            // Example: screenEnabled 1 selects enableMarkView and clears disableMarkView. A value
            // such as 2 logs a warning and returns before clearing, so the previous selection
            // stays on screen.
            switch (detectMark) {
                case 0:
                    view = disableMarkView;
                    break;

                case 1:
                    view = enableMarkView;
                    break;

                default:
                    Logger.warn(TAG, String.format("refreshDetectMark: invalid DetectMark: %d, please check!", detectMark));
                    return;

            }
            // Both items are cleared before the chosen one is set, so exactly one ends up
            // selected.
            enableMarkView.setSelected(false);
            disableMarkView.setSelected(false);
            view.setSelected(true);

        }
    }
}
