/*
 * Shows an on/off choice for the detection mark of alarm type 5 and writes it to the camera
 * through the pet detect config. getData looks up the camera, and requestData fetches device
 * capacity off the main thread. On a started screen it then builds a PetMarkController that binds
 * the two views and draws the cached mark. The alarm type, the title and how the mark is read,
 * stored and sent live in protected methods that the controller calls instead of touching the
 * config directly, so a subclass can override them to reuse the screen. Writes update the cache
 * first and roll back on failure.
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
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceSettingPetMarkActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = EnhanceSettingPetMarkActivity.class.getSimpleName();

    // UI
    private CheckSettingItemView2 enableMarkView;
    private CheckSettingItemView2 disableMarkView;
    private LoadingView loadingView;

    // data
    private CameraInfo cameraInfo;
    /**
     * Created in getData; setDetectionType sends only when it is an IotDeviceControl.
     */
    private CommonIPCDevice device;
    /**
     * Alarm type from the launch extra, -1 when absent; it must equal getMarkedAlarmType for the
     * cached mark to be shown or changed, otherwise disable is shown and clicks only log.
     */
    private int alarmType;

    /**
     * Null until a capacity request succeeds on a started screen; replaced on each later success.
     */
    private EnhanceSettingPetMarkActivity.PetMarkController controller = null;
    /**
     * Records a capacity reply that arrived while the screen was not started; onStart clears it
     * and requests again.
     */
    private boolean capacityDropped = false;

    private EnhanceSettingPetMarkActivity.PetMarkController createController(CommonDeviceCapacity capability) {
        return new EnhanceSettingPetMarkActivity.PetMarkController(capability);
    }

    /** The alarm type whose mark this screen shows and writes: 5, pet detection. */
    protected int getMarkedAlarmType() {
        return 5;
    }

    /**
     * Set on the title view in initViews.
     */
    protected String getMarkTitle() {
        return getString(R.string.alarm_pet_mark);
    }

    /**
     * Reads the mark from the cached pet detect config; sendDetectMark also uses it to keep the
     * old value for rollback.
     */
    protected int readDetectMark(DeviceProperties properties) {
        return properties.getPetDetect().getValue().getDetectMark();
    }

    /**
     * Changes the cached config in place; writeDetectConfig sends that same object, so the store
     * must happen before the write.
     */
    protected void storeDetectMark(DeviceProperties properties, int detectMark) {
        properties.getPetDetect().getValue().setDetectMark(detectMark);
    }

    /**
     * Sends the whole cached pet detect config, not just the mark, so the value stored by
     * storeDetectMark goes out with the rest of it.
     */
    protected void writeDetectConfig(IotDeviceControl device, DeviceProperties properties, DeviceCallback callback) {
        device.setPetDetect(properties.getPetDetect().getValue(), callback);
    }

    /**
     * Only the iot id and alarm type go into the intent.
     */
    public static void launch(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingPetMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * getData reaches requestData, which uses loadingView, so the views must be bound before it
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_mark);

        getData();
    }

    /**
     * Retries a capacity request whose reply came while the screen was not started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (capacityDropped) {
            capacityDropped = false;
            requestData();
        }
    }

    /**
     * Builds a new controller, binds it to both views, draws the cached mark and hides loading.
     */
    private void applyDeviceInfo(CommonDeviceCapacity capability) {
        controller = createController(capability);
        controller.bindListeners();
        controller.refresh();

        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initViews() {
        // The title comes from getMarkTitle, so an override changes it without touching the
        // layout.
        CommonTitleView titleView = findViewById(R.id.view_title);
        titleView.setTitle(getMarkTitle());

        enableMarkView = findViewById(R.id.view_enable_mark);
        disableMarkView = findViewById(R.id.view_disable_mark);

        loadingView = findViewById(R.id.view_loading);
    }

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
     * Capacity is fetched on the io scheduler and handled on the main thread, where views may be
     * changed.
     */
    @Override
    public void requestData() {
        loadingView.setVisibility(View.VISIBLE);

        CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // When the screen is not started the reply is dropped with loading still
                        // shown, and capacityDropped makes onStart fetch again.
                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        // On failure a toast shows and no controller is built, so the views get no
                        // click listener from this screen.
                        if (success) {
                            applyDeviceInfo((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Only with an intent: reads the id and alarm type, looks up the camera and device, then runs
     * initParams and initState (both empty here) and finally requestData, which needs cameraInfo.
     */
    @Override
    protected void getData() {
        super.getData();

        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = (CommonIPCDevice) IotDeviceFactory.createDevice(cameraInfo);

            initParams();
            initState();
            requestData();
        }
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    /**
     * One instance serves both views and routes every read and write through the activity's
     * protected hooks.
     */
    private class PetMarkController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capability;

        public PetMarkController(CommonDeviceCapacity capability) {
            this.capability = capability;
        }

        @Override
        public void bindListeners() {
            enableMarkView.setOnClickListener(this);
            disableMarkView.setOnClickListener(this);
        }

        @Override
        public void refresh() {
            refreshDetectMark();
        }

        /**
         * Example: alarm type 5 with a cached mark of 1 selects enable and clears disable; a value
         * outside 0..1 logs and leaves both views as they were.
         */
        private void refreshDetectMark() {
            // Stays 0, the disable choice, unless the alarm type matches getMarkedAlarmType.
            int detectMark = 0;
            DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
            // alarm type 5: pet detection
            if (alarmType == getMarkedAlarmType()) {
                detectMark = readDetectMark(deviceProperties);
            }
            Logger.debug(TAG, "refreshSensitivity: detectMark = " + detectMark);
            switch (detectMark) {
                case 0:
                    disableMarkView.setSelected(true);
                    enableMarkView.setSelected(false);
                    break;
                case 1:
                    enableMarkView.setSelected(true);
                    disableMarkView.setSelected(false);
                    break;
                default:
                    Logger.warn(TAG, String.format("refreshDetectMark: invalid DetectMark: %d, please check!", detectMark));
                    break;
            }
        }

        /**
         * Keeps the old mark, stores the new one in the cache and sends the whole config; on
         * failure the old mark is stored back so the cache keeps matching the device. Example:
         * mark 0, enable tapped: cache becomes 1 and the request is sent; a failed reply puts 0
         * back and shows a toast.
         */
        protected void sendDetectMark(final int detectMark) {
            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties propertyValue = (DeviceProperties) cameraInfo.getIpcState();
            final int oldDetectMark = readDetectMark(propertyValue);
            storeDetectMark(propertyValue, detectMark);

            writeDetectConfig((IotDeviceControl) device, propertyValue, new DeviceCallback() {
                @Override
                public boolean shouldRunOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {

                    // Hidden on both outcomes.
                    loadingView.setVisibility(View.INVISIBLE);

                    // Both the response flag and code 200 are needed; otherwise the cache is
                    // rolled back.
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshDetectMark();
                    } else {
                        storeDetectMark(propertyValue, oldDetectMark);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Sends the mark only when the device is an IotDeviceControl and the alarm type equals
         * getMarkedAlarmType; otherwise it only logs.
         */
        protected void setDetectionType(final int detectMark) {
            if (!(device instanceof IotDeviceControl)) {
                Logger.error(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            // check alarmType
            if (alarmType == getMarkedAlarmType()) {
                //设置侦测侦测标记
                sendDetectMark(detectMark);
            } else {
                Logger.warn(TAG, String.format("setDetectionType: invalid alarmType:%s," +
                        "please check!", alarmType));
            }

        }

        @Override
        public void onClick(View view) {
            // Disable maps to 0 and enable to 1; other ids are ignored.
            switch (view.getId()) {
                case R.id.view_disable_mark:
                    setDetectionType(0);
                    break;

                case R.id.view_enable_mark:
                    setDetectionType(1);
                    break;
                default:
                    break;
            }
        }
    }
}
