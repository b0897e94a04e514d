/*
 * Shows and changes a camera's night-vision settings: the day/night mode, the fill-light mode and
 * the fill-light brightness. getData resolves the camera from the intent id, creates the
 * CameraSettings API and queries the device capacity on an io thread. When that succeeds on a
 * started screen, an InfraredController built from the capacity wires up the mode rows and loads
 * properties, and onResume makes it reload them. The mode rows open other screens, while the
 * auto-brightness switch and the brightness bar send light settings through setLight from the
 * activity itself. All views are drawn from cameraInfo.getIpcState(), the property cache that both
 * classes share.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LightBrightnessInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingInfraredActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerEventListener {
    private static final String TAG = SettingInfraredActivity.class.getSimpleName();
    /**
     * Resolved from the intent id. Its getIpcState() is the cache that every refresh reads and
     * that the light setters change.
     */
    private CameraInfo cameraInfo;

    private CommonSettingLayout infraredOptionLayout;
    private CommonSettingItemView2 fillLightModeView;    //填充灯模式
    private CommonSettingItemView2 infraredModeView;   //红外模式
    private TextView lightSettingTitle;
    private CommonSettingLayout lightSettingLayout;
    private TurnOnOffSettingItemView2 autoLightView;  //自动亮度
    private SeekBarSettingItemView lightBrightnessView;

    /**
     * Generated anew for each launch of the fill-light mode screen and kept on the activity.
     */
    private int requestCode;

    private LoadingView loadingView = null;
    private CameraSettings deviceApi;
    //摄像机属性控制对象
    private InfraredController controller = null;
    /**
     * Set when the capacity result arrives while the screen is not started. onResume clears it and
     * queries again.
     */
    private boolean capacityPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_infrared);
        getData();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            final String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        // Every setLight request in this activity goes through this device API.
        deviceApi = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        loadData();
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initViews() {
        infraredOptionLayout = (CommonSettingLayout) findViewById(R.id.layout_infrared_option);
        fillLightModeView = (CommonSettingItemView2) findViewById(R.id.view_infrared_fill_light_mode);
        infraredModeView = (CommonSettingItemView2) findViewById(R.id.view_infrared_mode);
        lightSettingTitle = (TextView) findViewById(R.id.view_light_setting_title);
        lightSettingLayout = (CommonSettingLayout) findViewById(R.id.layout_light_setting);
        autoLightView = (TurnOnOffSettingItemView2) findViewById(R.id.view_light_auto);
        lightBrightnessView = (SeekBarSettingItemView) findViewById(R.id.view_light_brightness);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void loadData() {
        queryDeviceCapacity();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void initListeners() {
        autoLightView.setOnClickListener(this);
        lightBrightnessView.setOnSeekBarChangeListener(this);
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Shows the loading view, runs the capacity request on the io scheduler and handles its
     * Boolean on the main thread. True builds the controller, false shows a toast.
     */
    private void queryDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // The failure is logged before the state check, so it is recorded even
                        // when the result is then dropped.
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result that arrives after the screen stops is dropped and requested
                        // again on resume.
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The capability object is read from the camera's IoT device and
                            // drives which rows the controller shows.
                            startController((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Flips brightnessMode between 0 (auto, switch checked) and any other value, which is treated
     * as manual and answered with 0. The cache is changed and redrawn before the request, so the
     * switch responds at once. For example, mode 0 becomes 1, the switch unchecks and the
     * brightness bar appears.
     */
    private void toggleAutoBrightness() {
        DeviceProperties ipcState = (DeviceProperties) cameraInfo.getIpcState();

        // A valid light property is required. Without it, the user gets a toast and no request is
        // sent.
        if (ipcState == null || !ipcState.getLight().isValid()) {
            Logger.debug(TAG, "onAutoBrightnessClick, light info is null");
            ToastUtil.show(getString(R.string.fetch_info_failed));
            return;
        }
        final int newMode;
        final LightBrightnessInfo light = ipcState.getLight().getValue();
        // The JSON is taken from the light values before the mode changes, so brightnessmode is
        // written into it explicitly.
        JsonObject json = new Gson().toJsonTree(light).getAsJsonObject();
        if (light.getBrightnessMode() == 0) {
            newMode = 1;
        } else {
            newMode = 0;
        }
        light.setBrightnessMode(newMode);
        json.addProperty("brightnessmode", newMode);
        refreshFillLightInfo();
        loadingView.setVisibility(View.VISIBLE);

        deviceApi.setLight(json, new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                // The loading view is hidden whatever the outcome and whatever the activity state.
                loadingView.setVisibility(View.GONE);
                if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                    light.setBrightnessMode(newMode);
                } else {
                    // The toast is shown only while resumed, but the revert below always runs, so
                    // the cache matches what the device kept.
                    if (isResumedState()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                    // revert the optimistic mode switch
                    if (light.getBrightnessMode() == 0) {
                        light.setBrightnessMode(1);
                    } else {
                        light.setBrightnessMode(0);
                    }
                    refreshFillLightInfo();
                }
            }
        });
    }

    /**
     * The bar already shows the dragged value, but the cache is updated only on success. For
     * example, with 40 cached, a failed change to 70 makes refreshFillLightInfo put the bar back
     * at 40.
     */
    private void changeBrightness(final int brightness) {
        DeviceProperties ipcState = (DeviceProperties) cameraInfo.getIpcState();
        if (ipcState == null || !ipcState.getLight().isValid()) {
            Logger.debug(TAG, "onBrightnessChange, light info is null");
            ToastUtil.show(getString(R.string.fetch_info_failed));
            return;
        }
        final LightBrightnessInfo light = ipcState.getLight().getValue();
        JsonObject json = new Gson().toJsonTree(light).getAsJsonObject();
        json.addProperty("brightness", brightness);
        loadingView.setVisibility(View.VISIBLE);
        deviceApi.setLight(json, new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                loadingView.setVisibility(View.GONE);
                if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                    light.setBrightness(brightness);
                } else {
                    if (isResumedState()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                    refreshFillLightInfo();
                }
            }
        });
    }

    /**
     * The light section is shown only for fill-light mode 0 or 2, which refreshNightVisionText
     * labels full color and auto. Mode 1 (infrared) hides it. Brightness mode 0 checks the auto
     * switch and hides the bar; any other mode unchecks it and shows the bar with the cached
     * brightness.
     */
    private void refreshFillLightInfo() {
        DeviceProperties ipcState = (DeviceProperties) cameraInfo.getIpcState();
        if (ipcState.getFillLight() == null || ipcState.getFillLight().getValue() == null) {
            Logger.warn(TAG, "FillLightInfo is null");
        } else {
            int mode = ipcState.getFillLight().getValue().getMode();
            if (mode != 0 && mode != 2) {
                lightSettingTitle.setVisibility(View.GONE);
                lightSettingLayout.setVisibility(View.GONE);
            } else {
                lightSettingTitle.setVisibility(View.VISIBLE);
                lightSettingLayout.setVisibility(View.VISIBLE);
            }
        }

        if (ipcState.getLight() == null || !ipcState.getLight().isValid()) {
            Logger.debug(TAG, "auto light property is null");
        } else {
            int brightnessMode = ipcState.getLight().getValue().getBrightnessMode();
            int brightnessProgress = ipcState.getLight().getValue().getBrightness();
            if (brightnessMode == 0) {
                autoLightView.setChecked(true);
                lightBrightnessView.setVisibility(View.GONE);
            } else {
                autoLightView.setChecked(false);
                lightBrightnessView.setVisibility(View.VISIBLE);
                lightBrightnessView.setProgress(brightnessProgress);
            }
        }
    }

    /**
     * Stores the controller so that onResume can refresh it; the views are set up before the first
     * property load.
     */
    private void startController(CommonDeviceCapacity capability) {
        controller = createController(capability);
        controller.setupViews();
        controller.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_light_auto:
                toggleAutoBrightness();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    /**
     * Only the end of a drag sends a brightness request, one per gesture.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        changeBrightness(seek.getProgress());
    }

    /**
     * A capacity result dropped while stopped is requested again here. Properties are reloaded
     * each time the screen returns to the front, for example after a mode screen opened from here
     * closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (capacityPending) {
            capacityPending = false;
            queryDeviceCapacity();
        }
        if (controller != null) {
            controller.refresh();
        }
    }

    /**
     * Both activity and owner refer to the enclosing activity. The controller fills the mode rows
     * from the capability it was built with and from the shared cache.
     */
    private class InfraredController implements ConfirmListener, View.OnClickListener {
        private final SettingInfraredActivity activity = SettingInfraredActivity.this;
        private CommonDeviceCapacity capability;
        private DayOfWeekTimeInfo timeInfo = null;
        protected SettingInfraredActivity owner = SettingInfraredActivity.this;

        public InfraredController(CommonDeviceCapacity capability) {
            super();
            this.capability = capability;
        }

        @Override
        public void setupViews() {
            // The fill-light mode row appears only when the device reports both an IR cutter and a
            // fill light.
            fillLightModeView.setVisibility(capability.hasIrCutter() && capability.hasFillLight() ? View.VISIBLE : View.GONE);
            infraredModeView.setOnClickListener(this);
            fillLightModeView.setOnClickListener(this);
        }

        @Override
        public void refresh() {
            loadProperty();
        }

        /**
         * refreshViews runs on both success and failure, so a failed load still draws whatever the
         * cache holds. Both callbacks are skipped once the screen is no longer started.
         */
        private void loadProperty() {
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty deviceProperty) {
                    if (!isStartedState()) {
                        return;
                    }
                    refreshViews();
                }

                @Override
                public void onFailed() {
                    if (!isStartedState()) {
                        return;
                    }
                    refreshViews();
                }
            });
        }

        /**
         * Day/night values map 0 to day, 1 to night, 2 to auto and 3 to timing; any other value
         * clears the text. A null cache leaves all views as they are.
         */
        private void refreshViews() {
            DeviceProperties ipcState = (DeviceProperties) cameraInfo.getIpcState();
            if (ipcState == null) {
                Logger.debug(TAG, "propertyValue is null");
                return;
            }

            IntProperty dayNightMode = ipcState.getDayNightMode();
            if (dayNightMode != null) {
                int value = dayNightMode.getIntValue();
                if (value == 0) {
                    infraredModeView.setOptionText(owner.getString(R.string.infrared_day_mode));
                } else if (value == 1) {
                    infraredModeView.setOptionText(owner.getString(R.string.infrared_night_mode));
                } else if (value == 2) {
                    infraredModeView.setOptionText(owner.getString(R.string.infrared_auto_mode));
                } else if (value == 3) {
                    infraredModeView.setOptionText(owner.getString(R.string.timing_model));
                } else {
                    infraredModeView.setOptionText("");
                }
            }

            // The night-vision text is updated only when the device API is an IotDeviceControl and
            // a fill-light value is cached.
            if (owner.deviceApi instanceof IotDeviceControl && ipcState.getFillLight() != null
                    && ipcState.getFillLight().getValue() != null) {
                refreshNightVisionText(ipcState.getFillLight().getValue().getMode());
            }

            // When the light section is shown, the divider at the end of the infrared options is
            // removed. refreshFillLightInfo may then hide the section again: a valid light with
            // fill-light mode 1 ends up hidden.
            if (ipcState.getLight() != null && ipcState.getLight().isValid()) {
                owner.lightSettingTitle.setVisibility(View.VISIBLE);
                owner.lightSettingLayout.setVisibility(View.VISIBLE);
                owner.infraredOptionLayout.setDividerAtEnd(false);
                refreshFillLightInfo();
            } else {
                owner.lightSettingTitle.setVisibility(View.GONE);
                owner.lightSettingLayout.setVisibility(View.GONE);
                owner.infraredOptionLayout.setDividerAtEnd(true);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_infrared_fill_light_mode:
                    // A fresh request code is stored on the activity before the fill-light mode
                    // screen starts.
                    owner.requestCode = owner.genRequestCode();
                    SettingFillLightModeActivity.start(owner, owner.cameraInfo, owner.requestCode);
                    break;
                case R.id.view_infrared_mode:
                    SettingInfraredModeActivity.start(owner, owner.cameraInfo);
                    break;
                default:
                    Logger.info(TAG, "onClick not handle view. view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    break;
            }
        }

        /**
         * Mode 0 is labelled full color, 1 infrared and 2 auto. Any other mode is logged as an
         * error and leaves the previous text in place.
         */
        private void refreshNightVisionText(int mode) {
            switch (mode) {
                case 0:
                    fillLightModeView.setOptionText(activity.getString(R.string.night_vision_full_color));
                    break;
                case 1:
                    fillLightModeView.setOptionText(activity.getString(R.string.night_vision_infrared));
                    break;
                case 2:
                    fillLightModeView.setOptionText(activity.getString(R.string.night_vision_auto));
                    break;
                default:
                    Logger.error(TAG, "refreshUI: unHandle shineMode:" + mode);
            }
        }

    }

    private InfraredController createController(CommonDeviceCapacity capability) {
        return new InfraredController(capability);
    }

    /**
     * Passes only the IoT id; the started activity resolves the camera again from the session
     * holder.
     */
    public static void launch(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, SettingInfraredActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getIotId());
        context.startActivity(intent);
    }
}
