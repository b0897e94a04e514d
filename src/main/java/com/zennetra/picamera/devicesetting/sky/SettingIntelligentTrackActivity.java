/*
 * Android settings screen that shows and changes a camera's object-tracking switches (moving
 * object, pet, vehicle) and its intelligent-zoom switch. onCreate sets the layout and calls
 * getData, which resolves the CameraInfo from the session by the id in the intent and then asks
 * the device for its capability set off the main thread. When that succeeds, a TrackingPresenter
 * wires the click listeners, shows only the supported switches and loads the device properties to
 * draw them. A click flips the matching value in the camera's cached DeviceProperties, sends it to
 * the device, rolls it back if the response code is not 200, and on success re-reads the
 * properties twice to redraw every switch.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.ZoomInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.dialog.SettingDialogs;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SettingIntelligentTrackActivity extends BaseActivity implements PlayerEventListener {

    private TurnOnOffSettingItemView movingTrackView;
    private TurnOnOffSettingItemView petTrackView;
    private TurnOnOffSettingItemView vehicleTrackView;
    private TurnOnOffSettingItemView intelligentZoomView;
    private View loadingView;
    /**
     * Settings controller built from cameraInfo in getData; the pet, vehicle and zoom handlers
     * send their changes through it, while the moving-track handler builds a fresh device from the
     * factory instead.
     */
    private CameraSettings deviceController;
    /**
     * Camera resolved from the session holder by the intent's iot id. Its cached property state
     * (getIpcState) is the shared model that every click handler mutates and every update*UI
     * method reads.
     */
    private CameraInfo cameraInfo;
    private TextView intelligentTitleView;
    private TextView trackTitleView;
    private View optionsLayout;
    /**
     * Stays null until the capability request succeeds, so loadDeviceProperties must not run
     * before bindPresenter has assigned it.
     */
    private TrackingPresenter trackingPresenter = null;
    /**
     * Set when the capability result arrives while the activity is not started; onResume clears it
     * and repeats the request so the result is applied to a visible screen.
     */
    private boolean capacityPending = false;

    /**
     * Only the iot id travels in the intent; getData looks the full CameraInfo up again from the
     * session holder under the same "extra_iot_id" key.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        final Intent intent = new Intent(context, SettingIntelligentTrackActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        initSubViews();
        initViews();
    }

    /**
     * Runs from onCreate after setContentView. initData shows loadingView, so initViews must
     * already have assigned it before this method is reached.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            deviceController = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initData();
            initListeners();
        }
    }

    @Override
    public void initParams() {

    }

    /**
     * These views are looked up by id, so they exist only after the layout has been set in
     * onCreate.
     */
    @Override
    public void initViews() {
        loadingView = findViewById(R.id.view_loading);
        intelligentTitleView = (TextView) findViewById(R.id.view_title_intelligent);
        trackTitleView = (TextView) findViewById(R.id.view_title_track);
        optionsLayout = findViewById(R.id.layout_options_track);
    }

    @Override
    public void initSubViews() {
        movingTrackView = (TurnOnOffSettingItemView) findViewById(R.id.view_moving_track);
        petTrackView = (TurnOnOffSettingItemView) findViewById(R.id.view_pet_track);
        vehicleTrackView = (TurnOnOffSettingItemView) findViewById(R.id.view_vehicle_track);
        intelligentZoomView = (TurnOnOffSettingItemView) findViewById(R.id.view_intelligent_zoom);

        //初始状态时开关均不可用，获取设备能力成功后才可用
        movingTrackView.setEnabled(false);
        petTrackView.setEnabled(false);
        vehicleTrackView.setEnabled(false);
    }

    @Override
    public void initListeners() {

    }

    /**
     * Order matters here: initView sets the switch visibilities before the properties load, and
     * refreshTrackingUI later redraws only the switches left visible.
     */
    private void bindPresenter(CommonDeviceCapacity iotDevice) {
        trackingPresenter = createPresenter(iotDevice);
        trackingPresenter.initView();
        loadDeviceProperties();
    }

    private TrackingPresenter createPresenter(CommonDeviceCapacity iotDevice){
        return new TrackingPresenter(iotDevice);
    }

    @Override
    public void initData() {
        requestDeviceCapacity();
    }

    /**
     * The capability check runs on the io scheduler and its Boolean result is handled on the main
     * thread. On failure the loading view is hidden and an error toast is shown; nothing is bound,
     * so the switches stay disabled from initSubViews.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.checkCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        Logger.warn(TAG, "initDeviceCapacityInfo, success : " + success);
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // Returning here leaves the loading view visible on purpose; onResume sees
                        // capacityPending and starts the whole request again rather than replaying
                        // this result.
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // The capability check is expected to have attached the device object
                            // to cameraInfo; it is cast to CommonDeviceCapacity so the presenter
                            // can query supported features.
                            bindPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * On success this hands off to trackingPresenter.loadData, which starts a second property
     * load; that load's success is what actually redraws the switches.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty propertyValue) {
                trackingPresenter.loadData();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtil.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Toggles the intelligent flag of the cached ZoomInfo and sends the whole zoom object to the
     * device. If no property state is cached yet, nothing is sent at all.
     */
    protected void onIntelligentZoomClick() {
        DeviceProperty propertyValue = cameraInfo.getIpcState();
        if (propertyValue == null) {
            //内容为空时尝试重新获取设备property，并恢复开关状态
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty propertyValue) {
                }

                @Override
                public void onFailed() {

                }
            });
            // The switch's checked state is inverted and the method returns, so this click sends
            // nothing; the load above has empty callbacks and only requests the properties again
            // for a later attempt.
            intelligentZoomView.setChecked(!intelligentZoomView.isChecked());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        // The ZoomInfo held by the cached state is edited in place, so the cache already shows the
        // new value before the device answers.
        ZoomInfo zoomInfo = deviceProperties.getZoom().getValue();
        final int intelligent = zoomInfo.getIntelligent();
        // Only 0 becomes 1; any other value, including 1, becomes 0.
        zoomInfo.setIntelligent(intelligent == 0 ? 1 : 0);

        //设置结果回调
        DeviceCallback movingTrackingSettingCallback = new DeviceCallback() {
            @Override
            public boolean needResponse() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.info(TAG, "petTrackingViewOnClick, response:" + deviceResponse);
                loadingView.setVisibility(View.INVISIBLE);
                // A non-200 code writes the saved intelligent value back into the same cached
                // ZoomInfo and inverts the switch again; a 200 code starts the delayed property
                // polling instead.
                if (200 != deviceResponse.getCode()) {
                    deviceProperties.getZoom().getValue().setIntelligent(intelligent);
                    intelligentZoomView.setChecked(!intelligentZoomView.isChecked());
                    if (isResumedState()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                } else {
                    refreshTrackingStates();
                }
            }
        };
        deviceController.setZoom(zoomInfo, movingTrackingSettingCallback);
    }

    /**
     * Unlike the pet and vehicle handlers, this one routes through
     * SettingDialogs.showConfirmIfNeeded with the HUMAN_TRACK type and the human-detect property,
     * so a confirmation dialog may or may not appear before the setting is sent.
     */
    protected void onMovingTrackClick() {
        DeviceProperty propertyValue = cameraInfo.getIpcState();
        if (propertyValue == null) {
            //内容为空时尝试重新获取设备property，并恢复开关状态
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty propertyValue) {
                }

                @Override
                public void onFailed() {

                }
            });
            movingTrackView.setChecked(!movingTrackView.isChecked());
            return;
        }
        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        final int currentValue = deviceProperties.getMovingObjectTracking().getValue();
        final int newValue = currentValue == 0 ? 1 : 0;
        // Optimistic write into the cache: for example, a current value of 0 caches 1, and
        // currentValue keeps 0 so the failure callback and the dialog's cancel paths can restore
        // it.
        deviceProperties.getMovingObjectTracking().setValue(newValue);

        //设置结果回调
        DeviceCallback movingTrackingSettingCallback = new DeviceCallback() {
            @Override
            public boolean needResponse() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.info(TAG, "movingTrackingViewOnClick, response:" + deviceResponse);
                // When the activity is not resumed, the loading view and the rolled-back value
                // are still handled; only the toast is skipped.
                loadingView.setVisibility(View.INVISIBLE);
                // Any code other than 200, not only transport failures, counts as failure: the
                // cached value goes back to currentValue and the switch is inverted again.
                if (200 != deviceResponse.getCode()) {
                    deviceProperties.getMovingObjectTracking().setValue(currentValue);
                    movingTrackView.setChecked(!movingTrackView.isChecked());
                    if (isResumedState()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                } else {
                    refreshTrackingStates();
                }
            }
        };

        // This device object is built separately from deviceController; it is the one passed to
        // both showConfirmIfNeeded and the later apply call, which use the same callback.
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        SettingDialogs.showConfirmIfNeeded(this, SettingDialogs.SettingType.HUMAN_TRACK,
                newValue, deviceProperties.getHumanDetect(),
                (CameraSettings) iotDevice, movingTrackingSettingCallback, new com.zennetra.picamera.dialog.CenterDialog.CancelListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                        deviceProperties.getMovingObjectTracking().setValue(currentValue);
                        onTrackingToggled(movingTrackView);
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        // Apply the setting after confirmation.
                        SettingDialogs.apply(SettingDialogs.SettingType.HUMAN_TRACK,
                                newValue, deviceProperties.getHumanDetect(),
                                (CameraSettings) iotDevice, movingTrackingSettingCallback);
                    }

                    @Override
                    public void onCancel() {
                        loadingView.setVisibility(View.GONE);
                        deviceProperties.getMovingObjectTracking().setValue(currentValue);
                        onTrackingToggled(movingTrackView);
                    }
                });
        // The loading view is shown only after the dialog call has been made, so either the device
        // callback or one of the dialog listeners is what hides it again.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter shadows the field of the same name, so this inverts whichever view is passed.
     * The redraw that follows then sets all switches from the cached state, which for the passed
     * switch overrides that inversion whenever its property exists.
     */
    protected void onTrackingToggled(TurnOnOffSettingItemView movingTrackView) {
        //开关状态切换
        movingTrackView.setChecked(!movingTrackView.isChecked());
        //同步联动UI
        updateMovingTrackingUI();
        updatePetTrackingUI();
        updateVehicleTrackingUI();
        updateIntelligentZoomUI();
    }

    /**
     * Follows the same optimistic pattern as the moving-track handler, but it shows the loading
     * view before the dialog and sends through deviceController.setPetTracking, passing the
     * pet-detect property along with the new switch value.
     */
    protected void onPetTrackClick() {
        DeviceProperty propertyValue = cameraInfo.getIpcState();
        if (propertyValue == null) {
            //内容为空时尝试重新获取设备property，并恢复开关状态
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty propertyValue) {
                }

                @Override
                public void onFailed() {

                }
            });
            petTrackView.setChecked(!petTrackView.isChecked());
            return;
        }
        // Past the null check, the loading view stays up until the device callback or a dialog
        // listener hides it.
        loadingView.setVisibility(View.VISIBLE);

        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        final int currentValue = deviceProperties.getPetTrackingSwitch().getValue();
        final int newValue = currentValue == 0 ? 1 : 0;
        deviceProperties.getPetTrackingSwitch().setValue(newValue);

        //设置结果回调
        DeviceCallback movingTrackingSettingCallback = new DeviceCallback() {
            @Override
            public boolean needResponse() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.info(TAG, "petTrackingViewOnClick, response:" + deviceResponse);
                loadingView.setVisibility(View.INVISIBLE);
                if (200 != deviceResponse.getCode()) {
                    deviceProperties.getPetTrackingSwitch().setValue(currentValue);
                    petTrackView.setChecked(!petTrackView.isChecked());
                    if (isResumedState()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                } else {
                    refreshTrackingStates();
                }
            }
        };

        // The dialog receives the callback, the controller and the new value together, so sending
        // may also happen from inside SettingDialogs, not only from onRightClick below.
        SettingDialogs.showPetTrackDialog(SettingIntelligentTrackActivity.this,
                newValue, deviceProperties.getPetDetect(),
                deviceController, movingTrackingSettingCallback, new com.zennetra.picamera.dialog.CenterDialog.CancelListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                        deviceProperties.getPetTrackingSwitch().setValue(currentValue);
                        onTrackingToggled(petTrackView);
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        // The confirm path sends the new value together with the pet-detect
                        // property, and the shared callback handles both rollback and refresh.
                        deviceController.setPetTracking(newValue, deviceProperties.getPetDetect(), movingTrackingSettingCallback);
                    }

                    @Override
                    public void onCancel() {
                        loadingView.setVisibility(View.GONE);
                        deviceProperties.getPetTrackingSwitch().setValue(currentValue);
                        onTrackingToggled(petTrackView);
                    }
                });

    }

    /**
     * Same flow as the pet handler, applied to the vehicle-tracking switch and the vehicle-detect
     * property.
     */
    protected void onVehicleTrackClick() {
        DeviceProperty propertyValue = cameraInfo.getIpcState();
        if (propertyValue == null) {
            //内容为空时尝试重新获取设备property，并恢复开关状态
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty propertyValue) {
                }

                @Override
                public void onFailed() {

                }
            });
            vehicleTrackView.setChecked(!vehicleTrackView.isChecked());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        final int currentValue = deviceProperties.getVehicleTrackingSwitch().getValue();
        final int newValue = currentValue == 0 ? 1 : 0;
        deviceProperties.getVehicleTrackingSwitch().setValue(newValue);

        //设置结果回调
        DeviceCallback movingTrackingSettingCallback = new DeviceCallback() {
            @Override
            public boolean needResponse() {
                return true;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse deviceResponse) {
                Logger.info(TAG, "petTrackingViewOnClick, response:" + deviceResponse);
                loadingView.setVisibility(View.INVISIBLE);
                if (200 != deviceResponse.getCode()) {
                    deviceProperties.getVehicleTrackingSwitch().setValue(currentValue);
                    vehicleTrackView.setChecked(!vehicleTrackView.isChecked());
                    if (isResumedState()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                } else {
                    refreshTrackingStates();
                }
            }
        };

        // Cancel and left-click restore the cached vehicle value before redrawing, so the switch
        // ends up matching the value the device had before the click.
        SettingDialogs.showVehicleTrackDialog(SettingIntelligentTrackActivity.this,
                newValue, deviceProperties.getVehicleDetect(),
                deviceController, movingTrackingSettingCallback, new com.zennetra.picamera.dialog.CenterDialog.CancelListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                        deviceProperties.getVehicleTrackingSwitch().setValue(currentValue);
                        onTrackingToggled(vehicleTrackView);
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        deviceController.setVehicleTracking(newValue, deviceProperties.getVehicleDetect(), movingTrackingSettingCallback);
                    }

                    @Override
                    public void onCancel() {
                        loadingView.setVisibility(View.GONE);
                        deviceProperties.getVehicleTrackingSwitch().setValue(currentValue);
                        onTrackingToggled(vehicleTrackView);
                    }
                });

    }

    /**
     * Expects cameraInfo's state to be loaded, because toString and the getter are called on it
     * without a check; a null IntProperty leaves the switch untouched.
     */
    protected void updateMovingTrackingUI() {
        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        Log.d(TAG, "updateMovingTrackingUI: "+deviceProperties.toString());
        final IntProperty movingObjectTracking = deviceProperties.getMovingObjectTracking();
        if (movingObjectTracking != null) {
            final int movingObjectTrackValue = movingObjectTracking.getValue();
            // Only 1 means checked; 0 and any unexpected value both show unchecked, and the
            // unexpected case is logged.
            switch (movingObjectTrackValue) {
                case 0:
                    movingTrackView.setChecked(false);
                    break;
                case 1:
                    movingTrackView.setChecked(true);
                    break;
                default:
                    movingTrackView.setChecked(false);
                    Logger.debug(TAG, "update moving tracking UI: default branch");
                    break;
            }
        }
    }

    /**
     * Requires both a cached state and a non-null ZoomInfo inside the holder, because
     * getDigitalMax is called directly on the value.
     */
    protected void updateIntelligentZoomUI() {
        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        final DataHolder<ZoomInfo> zoom = deviceProperties.getZoom();
        if (zoom != null) {
            ZoomInfo zoomInfo = zoom.getValue();
            // A digital maximum of 0 or less hides both the intelligent-zoom title and its switch;
            // otherwise the switch is checked only when intelligent equals 1.
            if(zoomInfo.getDigitalMax() > 0) {
                intelligentTitleView.setVisibility(View.VISIBLE);
                intelligentZoomView.setVisibility(View.VISIBLE);
                intelligentZoomView.setChecked(zoomInfo.getIntelligent() == 1);
            }else {
                intelligentTitleView.setVisibility(View.GONE);
                intelligentZoomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same mapping as the moving-track update, applied to the pet-tracking switch: 1 is checked,
     * anything else is unchecked.
     */
    protected void updatePetTrackingUI() {
        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        final IntProperty petTrackingSwitch = deviceProperties.getPetTrackingSwitch();
        if (petTrackingSwitch != null) {
            final int petTrackingSwitchValue = petTrackingSwitch.getValue();
            switch (petTrackingSwitchValue) {
                case 0:
                    petTrackView.setChecked(false);
                    break;
                case 1:
                    petTrackView.setChecked(true);
                    break;
                default:
                    petTrackView.setChecked(false);
                    Logger.debug(TAG, "update pet tracking UI: default branch");
                    break;
            }
        }
    }

    /**
     * Same mapping again for the vehicle-tracking switch; a missing IntProperty leaves the switch
     * as it is.
     */
    protected void updateVehicleTrackingUI() {
        final DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getIpcState();
        final IntProperty vehicleTrackingSwitch = deviceProperties.getVehicleTrackingSwitch();
        if (vehicleTrackingSwitch != null) {
            final int vehicleTrackingSwitchValue = vehicleTrackingSwitch.getValue();

            switch (vehicleTrackingSwitchValue) {
                case 0:
                    vehicleTrackView.setChecked(false);
                    break;
                case 1:
                    vehicleTrackView.setChecked(true);
                    break;
                default:
                    vehicleTrackView.setChecked(false);
                    Logger.debug(TAG, "update vehicle tracking UI: default branch");
                    break;
            }
        }
    }

    /**
     * After a successful write, the properties are re-read at 1 s and again at 3 s, and each read
     * replaces cameraInfo's cached state. The loading view is hidden only in onComplete or
     * onError, so it stays up for roughly 3 s.
     */
    protected void refreshTrackingStates() {
        loadingView.setVisibility(View.VISIBLE);
        final BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
        //延迟1s后每隔2s拉取一次设备property（共2次），每次拉取后刷新开关UI
        Observable.intervalRange(0, 2, 1000, 2000, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Long aLong) throws Exception {
                        // This blocking read runs on the interval's background thread. An
                        // exception thrown here ends the stream in onError, which skips the
                        // remaining poll.
                        final DeviceProperty devicePropertyValue = device.getPropertiesSync();
                        cameraInfo.setIpcState(devicePropertyValue);
                        return Observable.just(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean value) {
                        // When the screen is not resumed, the cache has still been updated by the
                        // read above; only the redraw is skipped.
                        if (!isResumedState()) {
                            return;
                        }
                        Log.d(TAG, "onNext: updateTrackingUI");
                        if (value) {
                            updateMovingTrackingUI();
                            updatePetTrackingUI();
                            updateVehicleTrackingUI();
                            updateIntelligentZoomUI();
                        }
                    }

                    // Both terminal paths hide the loading view, so a failed poll does not leave
                    // it spinning.
                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: updateTrackingUI");
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: updateTrackingUI");
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * getData is called straight after setContentView, so the property and capability requests
     * start during onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_intelligent_track);
        getData();
    }

    /**
     * Re-runs the capability request that was deferred while the activity was not started; the
     * flag is cleared first so one resume triggers one request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (capacityPending) {
            capacityPending = false;
            requestDeviceCapacity();
        }
    }

    /**
     * Created only after the capability request succeeds. It owns the click routing and the first
     * property load and redraw, while the actual toggling and updating stay in the outer activity
     * methods.
     */
    private class TrackingPresenter implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity device;

        public TrackingPresenter(CommonDeviceCapacity device) {
            this.device = device;
        }

        /**
         * All four switches get this presenter as their click listener. Visibility and enabling
         * are applied only to the three tracking switches; intelligent-zoom visibility is decided
         * later by updateIntelligentZoomUI.
         */
        @Override
        public void initView() {
            movingTrackView.setOnClickListener(this);
            petTrackView.setOnClickListener(this);
            vehicleTrackView.setOnClickListener(this);
            intelligentZoomView.setOnClickListener(this);

            // Only show the UI of supported features.
            CommonDeviceCapacity iotDevice = (CommonDeviceCapacity) cameraInfo.getIotDevice();
            // An unsupported feature is hidden and keeps the disabled state set in initSubViews; a
            // supported one is shown and enabled. With no device object at all, every switch keeps
            // its layout visibility and stays disabled.
            if (iotDevice != null) {
                if (iotDevice.hasMoveTrack()) {
                    movingTrackView.setVisibility(View.VISIBLE);
                    movingTrackView.setEnabled(true);
                } else {
                    movingTrackView.setVisibility(View.GONE);
                }

                if (iotDevice.hasPetTrack()) {
                    petTrackView.setVisibility(View.VISIBLE);
                    petTrackView.setEnabled(true);
                } else {
                    petTrackView.setVisibility(View.GONE);
                }

                if (iotDevice.hasCarTrack()) {
                    vehicleTrackView.setVisibility(View.VISIBLE);
                    vehicleTrackView.setEnabled(true);
                } else {
                    vehicleTrackView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Loads the properties again and redraws on success. On failure the switches keep whatever
         * state they had, and the user sees the generic request-error toast.
         */
        @Override
        public void loadData() {
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty propertyValue) {
                    refreshTrackingUI();
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed() {
                    Log.w(TAG, "initDevicePropertyValue() onFailed");
                    ToastUtil.show(getString(R.string.error_request_device_info));
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }

        /**
         * A hidden tracking switch is not redrawn, so its property is never read.
         * updateIntelligentZoomUI runs before the title checks below because it decides the zoom
         * switch's visibility.
         */
        private void refreshTrackingUI() {
            final DeviceProperties propertyValue = (DeviceProperties) cameraInfo.getIpcState();
            if (propertyValue == null) {
                Logger.error(TAG, "refreshIntelligentTrackUI, propertyValue is null");
                return;
            }

            if (movingTrackView.getVisibility() == View.VISIBLE) {
                updateMovingTrackingUI();
            }
            if (petTrackView.getVisibility() == View.VISIBLE) {
                updatePetTrackingUI();
            }
            if (vehicleTrackView.getVisibility() == View.VISIBLE) {
                updateVehicleTrackingUI();
            }
            updateIntelligentZoomUI();

            // When all three tracking switches are hidden, the whole tracking section and its
            // title are hidden too.
            if (movingTrackView.getVisibility() != View.VISIBLE
                    && petTrackView.getVisibility() != View.VISIBLE
                    && vehicleTrackView.getVisibility() != View.VISIBLE) {
                optionsLayout.setVisibility(View.GONE);
                trackTitleView.setVisibility(View.GONE);
            }
            // Relies on updateIntelligentZoomUI having just run; if the zoom property is missing,
            // the switch keeps its layout visibility.
            if(intelligentZoomView.getVisibility() != View.VISIBLE) {
                intelligentTitleView.setVisibility(View.GONE);
            }
        }

        /**
         * Routes each click by view id to the outer activity's handler for that switch.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_moving_track:
                    onMovingTrackClick();
                    break;
                case R.id.view_pet_track:
                    onPetTrackClick();
                    break;
                case R.id.view_vehicle_track:
                    onVehicleTrackClick();
                    break;
                // This case has no break, but it falls straight into the empty default, so only
                // the zoom handler runs.
                case R.id.view_intelligent_zoom:
                    onIntelligentZoomClick();
                default:
                    break;
            }
        }
    }
}
