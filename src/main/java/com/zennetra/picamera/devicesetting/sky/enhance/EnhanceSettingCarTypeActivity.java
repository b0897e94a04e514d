/*
 * Shows three choices for which objects vehicle detection reports (vehicle 0, motor 1, non-motor
 * 2) and writes the chosen value to the camera. getData looks up the camera by the iot id extra,
 * and requestData fetches device capacity off the main thread. Once that succeeds on a started
 * screen, applyDeviceInfo builds a DetectTypeController that wires the three views and selects the
 * cached value. A click goes through setDetectionType, which sends only for alarm type 6; it
 * updates the cached VehicleDetectConfig first and rolls it back if the device rejects the value.
 * A reply that reaches a stopped screen is dropped and fetched again in onStart.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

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
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceSettingCarTypeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = EnhanceSettingCarTypeActivity.class.getSimpleName();

    // UI
    private CheckSettingItemView2 vehicleView;
    private CheckSettingItemView2 motorView;
    private CheckSettingItemView2 nonMotorView;
    private LoadingView loadingView;

    // data
    private CameraInfo cameraInfo;
    /**
     * Built in getData by IotDeviceFactory from cameraInfo; setDetectionType writes through it
     * only when it is an IotDeviceControl.
     */
    private CommonIPCDevice device;
    /**
     * Alarm type from the launch extra, -1 when absent; only 6 lets the screen read or write a
     * detect type, any other value shows the vehicle choice and clicks only log.
     */
    private int alarmType;

    /**
     * Null until a capacity request succeeds while the screen is started; the three views get
     * their click listener from this class only then.
     */
    private DetectTypeController detectController = null;
    /**
     * Set when the capacity reply arrives while the screen is not started; onStart clears it and
     * requests again, so the result is applied on a visible screen.
     */
    private boolean capacityDropped = false;

    private DetectTypeController createController(CommonDeviceCapacity capability) {
        return new DetectTypeController(capability);
    }

    //调用该界面的时候要传进设备
    public static void launch(Context context, CameraInfo cameraInfo, int alarmType) {
        // Only the iot id travels in the intent; getData looks the CameraInfo up again from the
        // session holder by that id.
        Intent intent = new Intent(context, EnhanceSettingCarTypeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * getData runs right after the layout is set and reaches requestData, which touches
     * loadingView, so the views must already be bound by then.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_type);

        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (capacityDropped) {
            capacityDropped = false;
            requestData();
        }
    }

    /**
     * Each call builds a new controller and rebinds the three click listeners to it, so a repeated
     * capacity fetch replaces the earlier controller instead of adding a second one.
     */
    private void applyDeviceInfo(CommonDeviceCapacity capability) {
        detectController = createController(capability);
        detectController.bindListeners();
        detectController.refresh();

        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initViews() {
        vehicleView = findViewById(R.id.view_vehicle);
        motorView = findViewById(R.id.view_motor);
        nonMotorView = findViewById(R.id.view_non_motor);

        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Nothing to set up; getData still calls this and initState before requestData.
     */
    @Override
    public void initParams() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initState() {

    }

    /**
     * The capacity check runs on the io scheduler and its result is delivered on the main thread,
     * so the consumer may change views.
     */
    @Override
    public void requestData() {
        loadingView.setVisibility(View.VISIBLE);

        CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A failed request is only logged here; the toast waits until the screen
                        // is known to be started.
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A reply for a stopped screen returns with the loading view still
                        // visible, and capacityDropped makes onStart fetch again.
                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (success) {
                            // On success the camera's iot device is cast to CommonDeviceCapacity
                            // and handed to a new controller.
                            applyDeviceInfo((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Does nothing without an intent; otherwise the camera and device are resolved before
     * initParams, initState and requestData, since requestData needs cameraInfo.
     */
    @Override
    protected void getData() {
        super.getData();

        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            // -1 when the extra is missing, which matches no alarm type the screen handles.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = (CommonIPCDevice) IotDeviceFactory.createDevice(cameraInfo);

            initParams();
            initState();
            requestData();
        }
    }

    /**
     * initListeners is empty; the real click wiring happens later in
     * DetectTypeController.bindListeners.
     */
    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    /**
     * One instance serves all three views and tells them apart by view id.
     */
    private class DetectTypeController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capability;

        public DetectTypeController(CommonDeviceCapacity capability) {
            this.capability = capability;
        }

        @Override
        public void bindListeners() {
            vehicleView.setOnClickListener(this);
            motorView.setOnClickListener(this);
            nonMotorView.setOnClickListener(this);
        }

        @Override
        public void refresh() {
            refreshDetectType();
        }

        /**
         * Reads the cached detect type, clears all three views and selects the matching one, so 2
         * selects only nonMotorView; a value outside 0..2 leaves none selected and logs a warning.
         */
        private void refreshDetectType() {
            // Stays 0, the vehicle choice, unless alarm type is 6.
            int detectType = 0;//车
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            // alarm type 6: vehicle detection
            if (alarmType == 6) {
                detectType = deviceProperties.getVehicleDetect().getValue().getDetectType();
            }
            Logger.debug(TAG, "refreshSensitivity: detectType = " + detectType);
            // All three are cleared first so at most one stays selected.
            vehicleView.setSelected(false);
            motorView.setSelected(false);
            nonMotorView.setSelected(false);
            switch (detectType) {
                case 0:
                    vehicleView.setSelected(true);
                    break;
                case 1:
                    motorView.setSelected(true);
                    break;
                case 2:
                    nonMotorView.setSelected(true);
                    break;
                default:
                    Logger.warn(TAG, String.format("refreshDetectType: invalid detectType: %d, please check!", detectType));
                    break;
            }
        }

        /**
         * Writes the new value into the cached VehicleDetectConfig before the call and keeps the
         * old one for rollback. Example: motor shown (1), user taps non-motor: cache becomes 2 and
         * the device is asked for 2; on success refresh selects nonMotorView, on failure the cache
         * returns to 1 and a toast shows.
         */
        protected void sendDetectType(final int detectType) {

            // Shown for the request; the callback hides it on either outcome.
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            VehicleDetectConfig vehicleDetectConfig = deviceProperties.getVehicleDetect().getValue();
            final int oldDetectType = vehicleDetectConfig.getDetectType();
            vehicleDetectConfig.setDetectType(detectType);

            ((IotDeviceControl) device).setVehicleDetect(vehicleDetectConfig, new DeviceCallback() {
                // Returns true because onResult changes views and so asks for main-thread
                // delivery.
                @Override
                public boolean shouldRunOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {

                    loadingView.setVisibility(View.INVISIBLE);

                    // Success needs both the response flag and code 200; anything else rolls the
                    // cache back.
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshDetectType();
                    } else {
                        vehicleDetectConfig.restoreDetectType(oldDetectType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Two gates before sending: the device must be an IotDeviceControl and the alarm type must
         * be 6; failing either only logs.
         */
        protected void setDetectionType(final int detectionType) {
            if (!(device instanceof IotDeviceControl)) {
                Logger.error(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            // check alarmType
            if (alarmType == 6) {
                //设置侦测类型
                sendDetectType(detectionType);
            } else {
                Logger.warn(TAG, String.format("setDetectionType: invalid alarmType:%s," +
                        "please check!", alarmType));
            }

        }

        /**
         * Maps each view id to its detect type: vehicle 0, motor 1, non-motor 2; other ids are
         * ignored.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_vehicle:
                    setDetectionType(0);
                    break;

                case R.id.view_motor:
                    setDetectionType(1);
                    break;

                case R.id.view_non_motor:
                    setDetectionType(2);
                    break;
                default:
                    break;
            }
        }
    }
}
