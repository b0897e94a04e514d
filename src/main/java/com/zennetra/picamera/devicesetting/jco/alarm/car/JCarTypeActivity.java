/*
 * Lets the user choose which kind of vehicle triggers the camera's detection: vehicle, motor or
 * non-motor, shown as three mutually exclusive items. After a capability check on an IO thread,
 * the main thread builds a DetectTypeController. The controller wires the items, paints the
 * selection from the session cache and then re-reads the config from the device. A click sends the
 * chosen trigger string to the device and, on a 200 reply, reads the config back. The cached
 * AlarmConfig is the only source the selection is drawn from.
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
 * 车辆检测类型
 */
public class JCarTypeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JCarTypeActivity.class.getSimpleName();

    /**
     * These are the three trigger choices, and refreshTypeView keeps at most one of them selected.
     */
    private CheckSettingItemView2 vehicleView;
    private CheckSettingItemView2 motorView;
    private CheckSettingItemView2 nonMotorView;
    private LoadingView loadingView;

    /**
     * Looked up again by iot id in getData. The redraws and the cache writes read its session
     * cache.
     */
    private CameraInfo cameraInfo;
    /**
     * Built from cameraInfo. Both the config query and the trigger write go through this handle.
     */
    private CommonDevice iotDevice;
    /**
     * Read from the launch intent, and -1 when missing. Only 6 lets a click send a trigger.
     */
    private int alarmType;

    /**
     * Only the iot id and the alarm type are passed; the activity resolves the CameraInfo again
     * from the session holder.
     */
    public static void launch(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JCarTypeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_type);

        // getData ends in requestData, which shows loadingView, so it runs after the layout is
        // set.
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        // Without an intent nothing is requested and the items stay unwired.
        if (getIntent() != null) {
            Intent mIntent = getIntent();
            String iotId = mIntent.getStringExtra("extra_iot_id");
            alarmType = mIntent.getIntExtra("extra_alarm_type", -1);

            this.cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            this.iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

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
        vehicleView = (CheckSettingItemView2) findViewById(R.id.view_vehicle);
        motorView = (CheckSettingItemView2) findViewById(R.id.view_motor);
        nonMotorView = (CheckSettingItemView2) findViewById(R.id.view_non_motor);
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
        loadingView.setVisibility(View.VISIBLE);
        // The capability check runs on an IO thread and its result is observed on the main thread,
        // so views can be updated in the callback.
        CapacityChecker.checkCapacity(cameraInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean capacityOK) throws Exception {
                    // The failure is logged before the started check so it is kept even if the
                    // screen has gone away.
                    if (!capacityOK) {
                        Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                    }

                    // If the activity is not started when the result comes, the loader is left
                    // visible and no controller is bound.
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (capacityOK) {
                        CommonDeviceCapacity controller = (CommonDeviceCapacity) cameraInfo.getIotDevice();
                        bindController(controller);
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                }
            });

    }

    /**
     * startRefresh paints the cached selection, and its device query shows no loader. The loader
     * is hidden right after the query is issued, so the re-read happens without a loading
     * indicator.
     */
    private void bindController(CommonDeviceCapacity controller) {
        detectController = createController(controller);
        detectController.attachListeners();
        detectController.startRefresh();
        loadingView.setVisibility(View.INVISIBLE);
    }

    private DetectTypeController createController(CommonDeviceCapacity controller) {
        return new DetectTypeController(controller);
    }

    /**
     * Null until capability succeeds. Listeners exist only after binding, so clicks never see it
     * null.
     */
    private DetectTypeController detectController = null;

    /**
     * Ties the three items to the trigger field of the cached AlarmConfig. Writes send trigger
     * through setObjectDetectConfig, and successful replies lead to a re-read and then
     * refreshTypeView.
     */
    private class DetectTypeController implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity device;

        public DetectTypeController(CommonDeviceCapacity controller) {
            this.device = controller;
        }

        @Override
        public void attachListeners() {
            vehicleView.setOnClickListener(this);
            motorView.setOnClickListener(this);
            nonMotorView.setOnClickListener(this);
        }

        @Override
        public void startRefresh() {
            // The screen paints from the cache first so it shows a selection at once, then asks
            // the device for the current value.
            refreshTypeView();
            refreshFromDevice();
        }

        private void refreshFromDevice() {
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
                    // The reply needs both isSuccess and code 200. Data is cached only when
                    // non-null, and then the selection is redrawn.
                    if (response.isSuccess() && response.getCode() == 200) {
                        AlarmConfig config = response.getData();
                        if (config != null) {
                            cameraInfo.getSessionCache().getAlarmConfigHolder().setValue(config);
                            refreshTypeView();
                        }
                    }
                }
            });
        }

        protected void dispatchDetectType(String detectType) {
            // Only alarmType 6 is accepted. Anything else, such as the -1 default, is logged and
            // ignored.
            if (alarmType == 6) {
                setDetectType(detectType);
            } else {
                Logger.warn(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
            }

        }

        protected void setDetectType(final String detectType) {

            loadingView.setVisibility(View.VISIBLE);
            SettingRequest request = new SettingRequest();
            // trigger carries exactly the strings sent by onClick and matched in refreshTypeView.
            request.putString("trigger", detectType);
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
                    // On success the selection is redrawn only after the re-read finishes. On
                    // failure a toast is shown and the selection is not redrawn.
                    if (response.isSuccess()) {
                        if (response.getCode() == 200) {
                            refreshFromDevice();
                            return;
                        }
                    }

                    ToastUtil.show(getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Each item maps to its trigger string; unknown view ids are ignored.
            switch (v.getId()) {
                case R.id.view_vehicle:
                    dispatchDetectType("vehicle");

                    break;

                case R.id.view_motor:
                    dispatchDetectType("motor");

                    break;

                case R.id.view_non_motor:
                    dispatchDetectType("non-motor");

                    break;

                default:
                    break;
            }
        }

        private void refreshTypeView() {
            DeviceSettings sessionCache = cameraInfo.getSessionCache();
            if ((sessionCache == null)) {
                return;
            }

            DataHolder<AlarmConfig> alarmConfigDataHolder = sessionCache.getAlarmConfigHolder();
            if ((alarmConfigDataHolder == null)) {
                return;
            }

            AlarmConfig alarmConfig = alarmConfigDataHolder.getValue();
            // A config without a trigger returns before clearing, so the earlier selection stays.
            if (alarmConfig == null || alarmConfig.getTrigger() == null) {
                return;
            }
            String detectType = alarmConfig.getTrigger();
            CheckSettingItemView2 view = null;
            // Items are cleared before matching. An unknown trigger therefore logs a warning and
            // leaves no item selected.
            vehicleView.setSelected(false);
            motorView.setSelected(false);
            nonMotorView.setSelected(false);
            // Example: "non-motor" selects only nonMotorView. Matching is exact and
            // case-sensitive, so "Motor" falls to the default branch.
            switch (detectType) {
                case "vehicle":
                    view = vehicleView;
                    break;


                case "motor":
                    view = motorView;

                    break;

                case "non-motor":
                    view = nonMotorView;

                    break;

                default:
                    Logger.warn(TAG, String.format("refreshUI: invalid detectType: %s, please check!", detectType));
                    return;

            }
            view.setSelected(true);

        }
    }
}
