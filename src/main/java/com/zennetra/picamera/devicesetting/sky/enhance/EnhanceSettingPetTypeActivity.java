/*
 * Lets the user choose which pets the camera's pet detection reacts to, using three selectable
 * items with the ids any, cat and dog, and sends that choice to the device. launch passes the
 * camera's iot id and an alarm type in the intent. getData resolves the camera and device from
 * them and starts requestData, which fetches the device capability off the main thread. On the
 * main thread it then builds a DetectTypeController that wires the item clicks and marks the
 * current choice. If the capability result arrives while the activity is not started, it is
 * dropped and requested again in onStart.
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
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceSettingPetTypeActivity extends BaseActivity implements PlayerEventListener {

    /**
     * Connects the three items to the pet-detect config held in the camera's state; initController
     * calls bindListeners before refreshData, so clicks are live as soon as the current value
     * shows.
     */
    private class DetectTypeController implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity capability;

        public DetectTypeController(CommonDeviceCapacity capability) {
            this.capability = capability;
        }

        @Override
        public void bindListeners() {
            viewAny.setOnClickListener(this);
            viewCat.setOnClickListener(this);
            viewDog.setOnClickListener(this);
        }

        @Override
        public void refreshData() {
            refreshSelection();
        }

        /**
         * Reads the stored value only when alarmType is 5, otherwise detectType stays 0 and "any"
         * is shown. For example, a stored value of 2 selects viewDog. A value outside 0 to 2 is
         * logged and returns early, so the selection on screen is left as it was.
         */
        private void refreshSelection() {
            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
            int detectType = 0;
            if (alarmType == 5) {
                PetDetectConfig config = properties.getPetDetect().getValue();
                detectType = config.getDetectType();
            }
            Logger.debug(TAG, "refreshSensitivity: detectType = " + detectType);
            CheckSettingItemView2 curSelection = null;

            switch (detectType) {
                case 0: {
                    curSelection = viewAny;
                    break;
                }
                case 1: {
                    curSelection = viewCat;
                    break;
                }
                case 2: {
                    curSelection = viewDog;
                    break;
                }
                default: {
                    Logger.warn(TAG,
                            String.format("refreshDetectType: invalid detectType: %d, please check!", detectType));
                    return;
                }
            }
            // This marks the matching item as selected and clears the other items.
            viewAny.setSelected(false);
            viewCat.setSelected(false);
            viewDog.setSelected(false);
            curSelection.setSelected(true);
        }

        /**
         * Sends nothing unless the device is an IotDeviceControl and alarmType is 5. In both
         * refused cases only a log line is written and the loading view is not shown.
         */
        protected void setDetectType(int detectType) {
            if (!(device instanceof IotDeviceControl)) {
                Logger.error(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            if (alarmType == 5) {
                sendDetectType(detectType);
            } else {
                Logger.warn(TAG,
                        String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
            }
        }

        /**
         * The loading view stays visible until the device answers. The old value is saved first so
         * it can be put back if the request fails.
         */
        protected void sendDetectType(int detectType) {
            loadingView.setVisibility(View.VISIBLE);
            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
            PetDetectConfig config = properties.getPetDetect().getValue();
            int curDetectType = config.getDetectType();
            // The shared config object is changed before the device confirms. Anything reading the
            // camera state in the meantime already sees the new value.
            config.setDetectType(detectType);

            ((IotDeviceControl) device).setPetDetectConfig(config, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // 设置成功
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSelection();
                    }
                    // 设置失败
                    else {
                        // Rolls back the value in memory. The selection was never redrawn, so the
                        // old item stays highlighted.
                        config.setDetectType(curDetectType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // view_any keeps the default 0, view_cat maps to 1 and view_dog to 2, matching
            // refreshSelection. Any other id returns without sending.
            int detectType = 0;

            switch (v.getId()) {
                case R.id.view_any: {
                    break;
                }
                case R.id.view_cat: {
                    detectType = 1;
                    break;
                }
                case R.id.view_dog: {
                    detectType = 2;
                    break;
                }
                default: {
                    return;
                }
            }

            setDetectType(detectType);
        }
    }

    private static final String TAG = EnhanceSettingPetTypeActivity.class.getSimpleName();

    private CameraInfo cameraInfo;
    private CommonIPCDevice device;

    private DetectTypeController controller = null;
    /**
     * Set when the capability result comes back while the activity is not started. onStart uses it
     * to repeat the request.
     */
    private boolean capacityDropped = false;

    private CheckSettingItemView2 viewAny;
    private CheckSettingItemView2 viewCat;
    private CheckSettingItemView2 viewDog;

    private LoadingView loadingView;

    /**
     * Taken from the intent and -1 when the extra is missing. Only the value 5 enables reading and
     * sending the pet config.
     */
    private int alarmType;

    private DetectTypeController createController(CommonDeviceCapacity capability) {
        return new DetectTypeController(capability);
    }

    /**
     * The extra keys written here must match the ones getData reads.
     */
    public static void launch(Context context, CameraInfo camera, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingPetTypeActivity.class);
        intent.putExtra("extra_iot_id", camera.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    private void initController(CommonDeviceCapacity capability) {
        controller = createController(capability);
        controller.bindListeners();
        controller.refreshData();
        // The loading view is hidden here as well as in requestData's callback, so it never stays
        // up once the controller exists.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void findViews() {
        viewAny = findViewById(R.id.view_any);
        viewCat = findViewById(R.id.view_cat);
        viewDog = findViewById(R.id.view_dog);

        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        // Without an intent no camera, device or request is set up, and the screen stays empty.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String cameraId = intent.getStringExtra("extra_iot_id");
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(cameraId);
            device = (CommonIPCDevice) IotDeviceFactory.createDevice(cameraInfo);

            initParams();
            initTitleBar();
            requestData();
        }
    }

    @Override
    public void requestData() {
        loadingView.setVisibility(View.VISIBLE);
        // The capability check runs on the io scheduler and its result is handled on the main
        // thread, because the callback touches views.
        CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // A failure is logged even when the result is then dropped. If the result is
                // dropped, the loading view stays visible until the repeated request in onStart
                // finishes.
                if (!aBoolean) {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }
                if (!isStartedState()) {
                    capacityDropped = true;
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (aBoolean) {
                    // Only a successful check builds the controller, so a failure leaves the items
                    // unwired and shows a toast instead.
                    initController((CommonDeviceCapacity) cameraInfo.getIotDevice());
                } else {
                    ToastUtil.show(getString(R.string.error_request_device_info));
                }
            }
        });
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

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_type);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before calling requestData, so a request that is dropped again sets
        // it anew for the next onStart.
        if (capacityDropped) {
            capacityDropped = false;
            requestData();
        }
    }

    @Override
    public void initTitleBar() {

    }
}
