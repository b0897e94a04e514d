/*
 * Shows the detection trigger of a camera's alarm configuration as three exclusive choices,
 * "vehicle", "motor" and "non-motor", and lets the user pick one. getData resolves the camera from
 * the launch intent's iot id, and loadData requests the device capacity off the main thread. On
 * success, bindController builds a TypeController that binds the three item views, paints the
 * cached AlarmConfig and then queries the device for a fresh one. Fetched configs are written into
 * the camera's session cache holder, which refreshTypeView reads. A click sends the chosen trigger
 * and, on a 200 reply, fetches again to redraw.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.pet;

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
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.model.setting.DeviceSettings;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.SkyworthDevice;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JPetTypeActivity extends BaseActivity implements PlayerEventListener {
    private static final String LOG_TAG = JPetTypeActivity.class.getSimpleName();
    private CameraInfo cameraInfo;
    private CommonDevice device;
    private CheckSettingItemView2 vehicleView, motorView, nonMotorView;
    private LoadingView loadingView;
    private TypeController controller = null;
    /**
     * Alarm type from the intent, or -1 when the extra is absent; setDetectType sends only when it
     * equals 6.
     */
    private int alarmType;

    /**
     * Only the iot id and alarm type go in the intent; getData looks the CameraInfo up again from
     * the session holder by that id.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JPetTypeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_type);
        getData();
    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    protected void getData() {
        super.getData();
        // Without an intent nothing is resolved or loaded.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // A CommonDevice is enough for queryObjectDetectConfig; sending also requires a
            // SkyworthDevice.
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initState();
            loadData();
        }
    }

    private TypeController createController(CommonDeviceCapacity cap) {
        return new TypeController(cap);
    }

    /**
     * Clicks are bound and the fetch is started before the spinner is hidden. The fetch itself
     * never shows the spinner, so the screen stays usable while it runs.
     */
    private void bindController(CommonDeviceCapacity cap) {
        controller = createController(cap);
        controller.bindClickListeners();
        controller.requestData();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViews() {
        vehicleView = (CheckSettingItemView2) findViewById(R.id.view_vehicle);
        motorView = (CheckSettingItemView2) findViewById(R.id.view_motor);
        nonMotorView = (CheckSettingItemView2) findViewById(R.id.view_non_motor);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }



    @Override
    public void initState() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void loadData() {
        // Stays visible until the capacity result arrives; the callback hides it only while the
        // activity is still started.
        loadingView.setVisibility(View.VISIBLE);
        // Capacity is requested on the io scheduler and the result is observed on the main thread,
        // so views can be changed in the callback.
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean exeOk) throws Exception {
                        // Logged before the lifecycle check, so the failure is recorded even for a
                        // screen that is no longer started.
                        if (!exeOk) {
                            Logger.warn(LOG_TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A screen that is no longer started gets no controller, and its spinner
                        // stays up.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (exeOk) {
                            bindController((CommonDeviceCapacity) JPetTypeActivity.this.cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Reads and writes the trigger through the outer activity's device, views and cameraInfo; the
     * capacity passed in is only stored.
     */
    private class TypeController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capacity;

        public TypeController(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        @Override
        public void bindClickListeners() {
            vehicleView.setOnClickListener(this);
            motorView.setOnClickListener(this);
            nonMotorView.setOnClickListener(this);
        }

        @Override
        public void requestData() {
            // Paints the cached value first so the choice is not blank, then asks the device for
            // its current value.
            refreshTypeView();
            fetchDetectType();
        }

        /**
         * Unlike the sending path, this query runs for any CommonDevice; its result arrives on the
         * main thread.
         */
        private void fetchDetectType() {
            device.queryObjectDetectConfig(new ResponseCallback<AlarmConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return AlarmConfig.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(com.zennetra.picamera.iotdevice.Response2<AlarmConfig> response2) {
                    // A failed response or any code other than 200 is dropped without a toast, and
                    // the cached selection stays on screen.
                    if (!response2.isSuccess() || response2.getCode() != 200) {
                        return;
                    }
                    AlarmConfig alarmConfig = response2.getData();
                    if (alarmConfig != null) {
                        // Replaces the shared AlarmConfig in the session cache, which is the same
                        // holder the mark screen uses, and then redraws from it.
                        cameraInfo.getSessionCache().getAlarmConfigHolder().setValue(alarmConfig);
                        refreshTypeView();
                    }
                }
            });
        }

        private void refreshTypeView() {
            DeviceSettings sessionCache = cameraInfo.getSessionCache();
            if (sessionCache == null) {
                return;
            }
            DataHolder<AlarmConfig> alarmConfigDataHolder = sessionCache.getAlarmConfigHolder();
            if (alarmConfigDataHolder == null) {
                return;
            }
            AlarmConfig alarmConfig = alarmConfigDataHolder.getValue();
            // A missing cache, holder, config or trigger returns before any view is cleared, so
            // the previous selection stays.
            if (alarmConfig == null || alarmConfig.getTrigger() == null) {
                return;
            }
            String detectType = alarmConfig.getTrigger();
            // All three items are cleared first, so at most one ends selected. An unknown trigger
            // such as "car" leaves all three cleared and is logged.
            vehicleView.setSelected(false);
            motorView.setSelected(false);
            nonMotorView.setSelected(false);
            switch (detectType) {
                case "vehicle":
                    vehicleView.setSelected(true);
                    break;
                case "motor":
                    motorView.setSelected(true);
                    break;
                case "non-motor":
                    nonMotorView.setSelected(true);
                    break;
                default:
                    Logger.warn(LOG_TAG, String.format("refreshUI: invalid detectType: %s, please check!", detectType));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Unknown view ids return before anything is sent.
            String detectType = null;
            switch (v.getId()) {
                case R.id.view_vehicle:
                    detectType = "vehicle";
                    break;
                case R.id.view_motor:
                    detectType = "motor";
                    break;
                case R.id.view_non_motor:
                    detectType = "non-motor";
                    break;
                default:
                    return;
            }
            // These strings must match the ones refreshTypeView compares against; otherwise a
            // saved value would show as no selection after the refetch.
            setDetectType(detectType);
        }

        protected void setDetectType(String detectType) {
            if (!(device instanceof SkyworthDevice)) {
                Logger.debug(LOG_TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            // Only alarm type 6 sends; any other type, including the -1 default, is logged and
            // ignored.
            if (alarmType == 6) {
                sendDetectType(detectType);
            } else {
                Logger.warn(LOG_TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
            }
        }

        protected void sendDetectType(final String detectType) {
            // Shown here and hidden in onResponse whatever the outcome.
            loadingView.setVisibility(View.VISIBLE);

            SettingRequest settingRequest = new SettingRequest();
            // The device setting key is "trigger", and its value is one of the three strings
            // chosen in onClick.
            settingRequest.putString("trigger", detectType);
            ((SkyworthDevice) device).updateSettings(settingRequest, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull Response2<SettingResponse> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // A failure or a non-200 code only shows a toast. The views are not redrawn,
                    // so they keep whatever selection they showed.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        return;
                    }
                    // On success the config is fetched again, so the view reflects what the device
                    // stored rather than the clicked value.
                    fetchDetectType();
                }
            });
        }
    };
}
