/*
 * Shows a camera alarm configuration's on/off mark setting ("screenenable") as two choices and
 * lets the user change it. getData resolves the camera from the iot id in the launch intent.
 * loadData then requests the device capacity off the main thread, and on success bindController
 * builds a MarkController. The controller paints the cached AlarmConfig, hooks up the two item
 * views and fetches a fresh config from the device. Fetched configs are written into the camera's
 * session cache holder, and refreshMarkView reads only from that holder. A click sends the new
 * value and, once the device confirms it, fetches again to redraw.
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
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JPetMarkActivity extends BaseActivity implements PlayerEventListener {
    private static final String LOG_TAG = JPetMarkActivity.class.getSimpleName();
    private CameraInfo cameraInfo;
    private CommonDevice device;
    private CheckSettingItemView2 enableMarkView, disableMarkView;
    private LoadingView loadingView;
    private MarkController controller = null;
    /**
     * Alarm type from the launch intent, or -1 when the extra is absent; setDetectMark sends only
     * when it equals 6.
     */
    private int alarmType;

    /**
     * Only the iot id and alarm type travel in the intent. getData looks the CameraInfo up again
     * from the session holder by that id, so cameraInfo must be non-null here.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JPetMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_mark);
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
        // Without an intent nothing is resolved or loaded, and cameraInfo and device stay null.
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // This cast only needs a CommonDevice, but the controller also requires a
            // SkyworthDevice before it fetches or sends, and otherwise only logs.
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initState();
            loadData();
        }
    }

    private MarkController createController(CommonDeviceCapacity cap) {
        return new MarkController(cap);
    }

    /**
     * The cached config is shown first so the selection is not blank while waiting, and clicks are
     * bound before the fetch. The spinner is hidden before requestData, so it reappears only if
     * fetchMarkState starts a request, which happens only for a SkyworthDevice.
     */
    private void bindController(CommonDeviceCapacity cap) {
        controller = createController(cap);
        controller.refreshMarkView();
        controller.bindClickListeners();
        loadingView.setVisibility(View.INVISIBLE);
        controller.requestData();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViews() {
        ((CommonTitleView) findViewById(R.id.view_title)).setTitle(getString(R.string.alarm_pet_mark));
        enableMarkView = (CheckSettingItemView2) findViewById(R.id.view_enable_mark);
        disableMarkView = (CheckSettingItemView2) findViewById(R.id.view_disable_mark);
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
        // The capacity request runs on the io scheduler and its result is delivered on the main
        // thread, because the callback changes views.
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean exeOk) throws Exception {
                        // The failure is logged before the lifecycle check, so it is recorded even
                        // when the screen is no longer started.
                        if (!exeOk) {
                            Logger.warn(LOG_TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // An activity that is no longer started gets no view changes and no
                        // controller, and the spinner stays up.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (exeOk) {
                            bindController((CommonDeviceCapacity) JPetMarkActivity.this.cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Reads and writes the mark value through the outer activity's device, views and cameraInfo;
     * the capacity passed in is only stored.
     */
    private class MarkController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capacity;

        public MarkController(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        @Override
        public void bindClickListeners() {
            enableMarkView.setOnClickListener(this);
            disableMarkView.setOnClickListener(this);
        }

        @Override
        public void requestData() {
            fetchMarkState();
        }

        /**
         * Only a SkyworthDevice is queried; other devices just log. The reply comes on the main
         * thread, and the result goes into the session cache before refreshMarkView redraws from
         * it.
         */
        private void fetchMarkState() {
            if (!(device instanceof SkyworthDevice)) {
                Logger.debug(LOG_TAG, "fetchMarkState() device not skyworth SSC335");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            ((SkyworthDevice) device).requestAlarmConfig(new ResponseCallback<AlarmConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return AlarmConfig.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<AlarmConfig> resp) {
                    // Hidden first, so every early return below still clears the spinner.
                    loadingView.setVisibility(View.INVISIBLE);
                    // A null, failed or empty response, or null data, returns silently and leaves
                    // the current selection as it is.
                    if (resp == null || !resp.isSuccess()) {
                        return;
                    }
                    if (!resp.hasData()) {
                        return;
                    }
                    AlarmConfig alarmConfig = resp.getData();
                    if (alarmConfig == null) {
                        return;
                    }
                    // Replaces the shared AlarmConfig in the camera's session cache, which is the
                    // same holder the type screen reads its trigger from.
                    cameraInfo.getSessionCache().getAlarmConfigHolder().setValue(alarmConfig);
                    refreshMarkView();
                }
            });
        }

        /**
         * If the cache, the holder or the config is missing, this returns without touching the
         * views.
         */
        private void refreshMarkView() {
            DeviceSettings sessionCache = cameraInfo.getSessionCache();
            if (sessionCache == null) {
                return;
            }
            DataHolder<AlarmConfig> alarmConfigDataHolder = sessionCache.getAlarmConfigHolder();
            if (alarmConfigDataHolder == null) {
                return;
            }
            AlarmConfig alarmConfig = alarmConfigDataHolder.getValue();
            if (alarmConfig == null) {
                return;
            }
            // A value of 0 selects the disable item and 1 selects the enable item, each time
            // clearing the other, so exactly one ends selected. Any other value, such as 2, is
            // only logged, and both views keep their state.
            int screenenable = alarmConfig.getScreenEnabled();
            switch (screenenable) {
                case 0:
                    disableMarkView.setSelected(true);
                    enableMarkView.setSelected(false);
                    break;
                case 1:
                    enableMarkView.setSelected(true);
                    disableMarkView.setSelected(false);
                    break;
                default:
                    Logger.warn(LOG_TAG, String.format("refreshDetectMark: invalid DetectMark: %d, please check!", screenenable));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Any view other than the two items returns before a request is made.
            boolean screenEnable = false;
            switch (v.getId()) {
                case R.id.view_enable_mark:
                    screenEnable = true;
                    break;
                case R.id.view_disable_mark:
                    screenEnable = false;
                    break;
                default:
                    return;
            }
            // Enable sends 1 and disable sends 0.
            setDetectMark(screenEnable ? 1 : 0);
        }

        protected void setDetectMark(int mark) {
            if (!(device instanceof SkyworthDevice)) {
                Logger.debug(LOG_TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            // Only alarm type 6 sends; any other type, including the -1 default, is logged and
            // ignored.
            if (alarmType == 6) {
                sendDetectMark(mark);
            } else {
                Logger.warn(LOG_TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
            }
        }

        protected void sendDetectMark(final int mark) {
            loadingView.setVisibility(View.VISIBLE);
            SettingRequest settingRequest = new SettingRequest();
            // The device setting key is "screenenable", and its value is the 0 or 1 chosen in
            // onClick.
            settingRequest.putInt("screenenable", mark);
            DeviceSettings settings = cameraInfo.getSessionCache();
            if (settings != null) {
                AlarmConfig old = settings.getAlarmConfigHolder().getValue();
                if (old != null) {
                    old.getScreenEnabled();
                }
            }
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
                    // Hidden before the checks, so both outcomes clear the spinner.
                    loadingView.setVisibility(View.INVISIBLE);
                    // A failed call or any code other than 200 redraws from the cache, which still
                    // holds the last fetched value, and shows a failure toast.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        refreshMarkView();
                        ToastUtil.show(getString(R.string.setting_failed));
                        return;
                    }
                    // Only a confirmed setting triggers a refetch, so the view shows what the
                    // device stored; otherwise the selection is left as it is.
                    if (response.getData().isSettingSuccess()) {
                        fetchMarkState();
                    }
                }
            });
        }
    }

}
