/*
 * Menu screen for the camera's timing settings, opening the reboot, regular-reboot and
 * PTZ-correction pages. getData looks the camera up, shows the reboot row only for single-channel
 * cameras and starts a capability request. When that request succeeds, the capability is kept and
 * a property load follows, whose completion decides whether the regular-reboot row is shown. That
 * row needs a reboot timer in the capability, an enabled reboot plan in device.getIpcState() and a
 * single-channel camera. A capability reply that arrives while the screen is stopped sets
 * capacityPending, and onResume runs the request again.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SettingTimingActivity extends BaseActivity implements View.OnClickListener
{
    private CameraInfo device;

    private CommonSettingItemView2 regularRebootItem;
    private CommonSettingItemView2 rebootItem;
    private CommonSettingItemView2 ptzCorrectItem;
    private LoadingView loadingView;
    private CommonDeviceCapacity capability;
    /**
     * Set when a capability reply was dropped because the screen was not started; read and cleared
     * in onResume.
     */
    private boolean capacityPending = false;

    public static void launch(Context context, CameraInfo device)
    {
        Intent intent = new Intent(context, SettingTimingActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_settings);
        getData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (capacityPending) {
            // Cleared before the new request so one resume triggers only one retry.
            capacityPending = false;
            checkDeviceCapability();
        }
    }

    @Override
    protected void getData()
    {
        if (getIntent() != null)
        {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
        }

        // With no camera, no request is made and the rows keep the visibility from the layout.
        if (device == null) {
            Logger.error(TAG, "camera is null");
            return;
        }

        checkDeviceCapability();

        // Set at once from the channel count, without waiting for the capability reply.
        rebootItem
                .setVisibility((isAllowed(device.isSingleChannel())) ? View.VISIBLE : View.GONE);
    }

    private void checkDeviceCapability() {
        loadingView.setVisibility(View.VISIBLE);
        // The request is subscribed on the io scheduler and its Boolean result is delivered on the
        // main thread, where views are updated.
        Disposable disposable = CapacityChecker.requestCapacity(device).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(isSucceed -> {
                    if(!isSucceed) {
                        Logger.warn(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString() );
                    }

                    // A result that arrives after the screen has stopped is dropped and requested
                    // again on resume.
                    if(!isStartedState()) {
                        capacityPending = true;
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (isSucceed) {
                        // After a successful request, the camera's IoT device object is read as
                        // its capability.
                        capability = (CommonDeviceCapacity) device.getIotDevice();
                        requestDeviceProperty();
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                });
        addDisposable(disposable);
    }

    private void requestDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        // Wraps the callback-based loader in a Completable; the emitter goes to
        // CompletableCallback together with this activity, and the stream ends when that emitter
        // is signalled or the timeout below fires.
        Completable completable = Completable.create(emitter -> {
            DevicePropertyLoader.getInstance().loadProperty(device, new CompletableCallback(this, emitter));
        });
        // Without a signal within 10 seconds, timeout ends the stream with an error, so the toast
        // branch runs; no subscribeOn is set, so create runs on the subscribing main thread.
        completable.timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Visibility is worked out only after the property load completes, from
                        // the state held on device.
                        updateRegularRebootVisibility();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(getString(com.zennetra.picamera.R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    protected void initUI()
    {
        loadingView = findViewById(R.id.view_loading);
        regularRebootItem = (CommonSettingItemView2) findViewById(R.id.view_regular_reboot);
        rebootItem = (CommonSettingItemView2) findViewById(R.id.view_reboot);
        ptzCorrectItem =  (CommonSettingItemView2) findViewById(R.id.view_ptz_correct);

        rebootItem.setOnClickListener(this);
        regularRebootItem.setOnClickListener(this);
        ptzCorrectItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Each row opens its own settings page for the same camera; any other id is ignored.
        switch (v.getId())
        {
            case R.id.view_reboot:
                SettingShutdownActivity.launch(this, device);
                break;
            case R.id.view_regular_reboot:
                SettingRegularRebootActivity.launch(this, device);
                break;
            case R.id.view_ptz_correct:
                SettingPtzCorrectActivity.start(this, device);
                break;
            default:
                break;
        }
    }

    /**
     * Since isRebootPlanSupported already requires isAllowed, the first operand adds nothing and
     * the result equals isSingeChannel: a single-channel camera gives true even with null
     * capability and property, and a multi-channel one gives false.
     */
    public static boolean isRegularRebootVisible(CommonDeviceCapacity capability, DeviceProperty deviceProperty, boolean isSingeChannel) {
        return isRebootPlanSupported(capability, deviceProperty, isSingeChannel) || isAllowed(isSingeChannel);
    }

    private static boolean isRebootPlanSupported(CommonDeviceCapacity capability, DeviceProperty deviceProperty, boolean isSingeChannel) {
        boolean isDeviceSupport = (capability != null) && capability.hasRebootTimer();
        // The && chain checks for null and for the DeviceProperties type before each cast and
        // before getRebootPlan is read.
        boolean isPropertySupport = (deviceProperty != null) && (deviceProperty instanceof DeviceProperties) && (((DeviceProperties)deviceProperty).getRebootPlan() != null) && ((DeviceProperties)deviceProperty).getRebootPlan().getValue().isEnabled();

        return isDeviceSupport && isPropertySupport && isAllowed(isSingeChannel);
    }

    // Reboot settings are only offered for single-channel devices
    private static boolean isAllowed(boolean isSingeChannel) {
        return isSingeChannel;
    }

    private void updateRegularRebootVisibility() {
        // Passes the state held on device, not an object from the loader callback. Example: a
        // reboot timer present and a plan enabled on a multi-channel camera give false, so the row
        // is GONE.
        boolean showPlanFunction = isRebootPlanSupported(capability, device.getIpcState(), device.isSingleChannel());
        regularRebootItem.setVisibility(showPlanFunction ? View.VISIBLE : View.GONE);
    }
}
