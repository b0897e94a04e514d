/*
 * Lets the user pick a camera's fill-light mode, shown as full colour, infrared or auto, and opens
 * a delay screen that is offered only in auto mode. The camera is looked up once in onCreate, and
 * a capability check runs off the main thread. On success a FillLightPresenter wires the four
 * items and queries the light config to mark the current mode. A tap selects the item at once,
 * sends the mode to the device, and then either applies the selection across all three items or
 * undoes it with a toast. A successful change sets RESULT_OK so a caller that used startForResult
 * can tell something changed.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingFillLightModeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingFillLightModeActivity.class.getSimpleName();

    private CheckSettingItemView3 fullColorItem;
    private CheckSettingItemView3 infraredItem;
    private CheckSettingItemView3 autoItem;
    private CommonSettingItemWithHintView delayItem;

    private LoadingView loadingView = null;

    private FillLightPresenter presenter = null;

    private CameraInfo cameraInfo;
    private CommonDevice deviceController;

    private FillLightPresenter createPresenter(CommonDeviceCapacity device) {
        return new FillLightPresenter(device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_fill_light_mode);
        // Loading happens only here, not in onResume, so the shown mode is not re-queried when the
        // user comes back from the delay screen.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startPresenter(CommonDeviceCapacity device) {
        presenter = createPresenter(device);
        presenter.setupListeners();
        presenter.queryDeviceInfo();
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initViews() {
        fullColorItem = findViewById(R.id.view_fill_light_full_color);
        infraredItem = findViewById(R.id.view_fill_light_infrared);
        autoItem = findViewById(R.id.view_fill_light_auto);
        delayItem = findViewById(R.id.view_fill_light_delay);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void prepareData() {

    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            this.cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        // Runs whether or not an intent is present; with no intent, cameraInfo keeps whatever it
        // held, which is null on a first create.
        deviceController = (CommonDevice) IotDeviceFactory.createDevice(this.cameraInfo);
        loadData();
    }

    @Override
    public void loadData() {
        checkDeviceCapacity();
    }

    private void checkDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.checkCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // If the activity is no longer in the started state, the result is ignored
                        // and the loading view stays as it was.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            // Unlike the time screen, the loading view is hidden here before the
                            // presenter starts, not inside startPresenter.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    public static void start(Activity activity, CameraInfo cameraInfo) {
        Intent intent = new Intent(activity, JSettingFillLightModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        activity.startActivity(intent);
    }

    /**
     * Same intent as start, but the caller receives RESULT_OK if any mode change succeeds.
     */
    public static void startForResult(Activity activity, CameraInfo cameraInfo, int requestCode) {
        Intent intent = new Intent(activity, JSettingFillLightModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        activity.startActivityForResult(intent, requestCode);
    }

    private class FillLightPresenter implements ConfirmListener, View.OnClickListener {
        /**
         * Alias for the outer activity, used to reach its controller, loading view, result and
         * strings.
         */
        protected JSettingFillLightModeActivity activity = JSettingFillLightModeActivity.this;
        private CommonDeviceCapacity device;

        public FillLightPresenter(CommonDeviceCapacity device) {
            this.device = device;
        }

        @Override
        public void setupListeners() {
            fullColorItem.setOnClickListener(this);
            infraredItem.setOnClickListener(this);
            autoItem.setOnClickListener(this);
            delayItem.setOnClickListener(this);
        }

        @Override
        public void queryDeviceInfo() {
            activity.deviceController.queryLightConfig(new ResponseCallback<LightConfig>() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResponse(Response2<LightConfig> response) {
                    // On success the returned shine mode marks one item; on failure only a log
                    // entry is written and no item is marked.
                    if (response.isSuccess() && response.getResult() != null) {
                        LightConfig data = response.getResult();
                        if (data == null) {
                            Logger.error(TAG, "refreshUI: data is null");
                        } else {
                            updateShineMode(data.getShineMode());
                        }
                    } else {
                        Logger.error(TAG, "getLightInfo onResponse: " + response);
                    }
                }

                @Override
                public Class<LightConfig> getResponseClass() {
                    return LightConfig.class;
                }
            });
        }

        private void updateShineMode(int shineMode) {
            // Mode numbers match onClick: 0 is the full-colour item, 1 infrared, 2 auto. The delay
            // item is shown only for mode 2; for example, a reply of 2 selects auto and reveals
            // the delay entry. Any other value only logs a warning and leaves the items untouched.
            switch (shineMode) {
                case 0:
                    fullColorItem.setSelected(true);
                    infraredItem.setSelected(false);
                    autoItem.setSelected(false);
                    delayItem.setVisibility(View.GONE);
                    break;
                case 1:
                    fullColorItem.setSelected(false);
                    infraredItem.setSelected(true);
                    autoItem.setSelected(false);
                    delayItem.setVisibility(View.GONE);
                    break;
                case 2:
                    fullColorItem.setSelected(false);
                    infraredItem.setSelected(false);
                    autoItem.setSelected(true);
                    delayItem.setVisibility(View.VISIBLE);
                    break;
                default:
                    Logger.warn(TAG, "refreshUI: unHandle shineMode:" + shineMode);
            }
        }

        private void setFillLightMode(View view, int shineMode) {
            Logger.debug(TAG, "setFillLightMode: mode:" + shineMode);
            // The loading view covers the screen from the tap until the device answers, whether it
            // succeeds or fails.
            activity.loadingView.setVisibility(View.VISIBLE);
            // The tapped item is selected before the reply arrives; the other two keep their old
            // state until the reply.
            view.setSelected(true);
            activity.deviceController.setLightShineMode(shineMode, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getResult() != null) {
                        // Marks the activity result as changed so a caller that used
                        // startForResult sees RESULT_OK once the screen closes.
                        activity.setResult(RESULT_OK);
                        // Reuses the query path's mapping, so the other two items are cleared and
                        // the delay item's visibility follows the new mode.
                        updateShineMode(shineMode);
                    } else {
                        // Only the tapped item is reverted; the previously selected item was never
                        // cleared, so it still shows as the current mode.
                        view.setSelected(false);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                        Logger.error(TAG, "setFillLightInfo failure onResponse: " + response);
                    }
                }

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Each mode item sends its fixed number; the delay item opens its own screen and sends
            // nothing to the device from here.
            switch (v.getId()) {
                case R.id.view_fill_light_full_color:
                    setFillLightMode(fullColorItem, 0);
                    break;
                case R.id.view_fill_light_infrared:
                    setFillLightMode(infraredItem, 1);
                    break;
                case R.id.view_fill_light_auto:
                    setFillLightMode(autoItem, 2);
                    break;
                case R.id.view_fill_light_delay:
                    JSettingLightDelayActivity.launch(activity, cameraInfo);
                    break;
                default:
                    Logger.error(TAG, "onClick: unHandle click event, please check!");
            }
        }
    }
}
