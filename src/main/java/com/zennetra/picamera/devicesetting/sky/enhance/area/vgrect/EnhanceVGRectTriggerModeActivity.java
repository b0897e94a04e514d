/*
 * A screen for choosing whether detection fires on entry, exit, or both, for a DetectInfo handed
 * over by start. getData reads the camera id and the cached DetectInfo, then runs a device
 * capacity check. Only when that check succeeds on a started screen is the DirectionPresenter
 * built and the current direction shown. Until then, clicks are dropped. Each choice is written
 * into DetectInfo first, sent to the device, and rolled back if the reply is not a success. onStop
 * disposes any pending check, and onStart either refreshes the selection or runs the check again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect;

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
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceVGRectTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceVGRectTriggerModeActivity";

    private CheckSettingItemView2 entryView = null;
    private CheckSettingItemView2 exitView = null;
    private CheckSettingItemView2 entryAndExitView = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private CameraSettings iotDevice = null;
    private DirectionPresenter presenter = null;
    /**
     * Set by onStop when no presenter exists yet, meaning a capacity check was disposed before it
     * could finish; onStart reads it to reissue the check once.
     */
    private boolean capacityCancelled = false;

    /**
     * Shared by the presenter and updateDirectionViews and changed in place by setDetectInfo
     * requests; while it is null, every direction update and click is skipped.
     */
    private DetectInfo detectInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the flag is still false, so the check already started from getData is
        // not doubled; on later starts an existing presenter just reselects the row from
        // detectInfo.
        if (null != presenter) {
            presenter.onActivityStart();
        } else if (capacityCancelled) {
            capacityCancelled = false;
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a capacity check still in flight so its result never reaches a stopped screen;
        // onStart makes it again.
        capacityCancelled = null == presenter;
        compositeDisposable.clear();
    }

    @Override
    protected void initUI() {
        findViews();
        setupListeners();
    }

    @Override
    public void findViews() {
        entryView = findViewById(R.id.view_detect_direction_entry);
        exitView = findViewById(R.id.view_detect_direction_exit);
        entryAndExitView = findViewById(R.id.view_detect_direction_entry_and_exit);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (null != intent) {
            Intent activityIntent = getIntent();
            // The key is the one start got from TimestampedCache.put, so the DetectInfo travels
            // through the cache rather than inside the intent.
            String dataKey = getIntent().getStringExtra("extra_data_key");
            detectInfo = (DetectInfo)TimestampedCache.getInstance().pop(dataKey);

            String iotId = activityIntent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId + ", detectInfo: " + detectInfo);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // iotDevice is the device that direction changes are sent through; the presenter
            // builds its own device object as well.
            iotDevice = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);

            initParams();
            requestData();
            updateSupportViews();
        }
    }

    @Override
    public void setupListeners() {
        entryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        entryAndExitView.setOnClickListener(this);
    }

    @Override
    public void updateSupportViews() {
    }

    @Override
    public void initParams() {

    }

    @Override
    public void requestData() {
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before the capacity check has built the presenter are ignored.
        if (null != presenter) {
            presenter.onClick(view);
        }
    }

    private DirectionPresenter createPresenter(CommonDeviceCapacity deviceSetting) {
        return new DirectionPresenter(deviceSetting);
    }

    private class DirectionPresenter implements ConfirmListener, View.OnClickListener {
        final EnhanceVGRectTriggerModeActivity activity = EnhanceVGRectTriggerModeActivity.this;
        protected CameraSettings device = null;
        protected EnhanceVGRectTriggerModeActivity owner = EnhanceVGRectTriggerModeActivity.this;
        private CommonDeviceCapacity deviceSetting = null;

        public DirectionPresenter(CommonDeviceCapacity deviceSetting) {
            super();
            this.deviceSetting = deviceSetting;
            // Builds a second device from the same cameraInfo, kept in the presenter's device
            // field.
            device = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void prepare() {

        }

        @Override
        public void updateViews() {
            if (null != detectInfo) {
                updateDirectionViews(detectInfo.getDirection());
            }
        }

        /**
         * Reapplies the stored direction when the screen returns to view, so the selected row
         * matches detectInfo.
         */
        public void onActivityStart() {
            if (null != detectInfo) {
                updateDirectionViews(detectInfo.getDirection());
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // Maps each row to the direction code it stands for: entry 0, exit 1, both 2.
            switch (viewId) {
                case R.id.view_detect_direction_entry :
                    setDetectDirection(0);
                    break;
                case R.id.view_detect_direction_exit :
                    setDetectDirection(1);
                    break;
                case R.id.view_detect_direction_entry_and_exit :
                    setDetectDirection(2);
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, viewId));
                    break;
            }
        }

        private void setDetectDirection(final int direction) {
            if (null == detectInfo) {
                Logger.warn(TAG, "setDetectDirection ignore, detectInfo is null");
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);

            // The previous direction is captured before the new one is written, so a failed or
            // rejected request can put it back.
            final int oldDirection = detectInfo.getDirection();
            detectInfo.setDirection(direction);
            ((IotDeviceControl)iotDevice).setDetectInfo(detectInfo, new DeviceCallback() {
                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setDetectDirection:" + response);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // A reply that arrives after the screen left the resumed state rolls the local
                    // value back, unless the device accepted it.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setDetectDirection onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            detectInfo.setDirection(oldDirection);
                        }
                        return;
                    }

                    // Both the success flag and code 200 are required; anything else restores
                    // oldDirection and shows a failure toast without moving the selection.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateDirectionViews(direction);
                    } else {
                        detectInfo.setDirection(oldDirection);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Only the iot id and a cache key go into the intent; getData uses them to find the camera and
     * retrieve the same DetectInfo.
     */
    public static void start(Context context, CameraInfo cameraInfo, @NonNull DetectInfo detectInfo) {
        Intent intent = new Intent(context, EnhanceVGRectTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(detectInfo));

        context.startActivity(intent);
    }

    private void initPresenter(CommonDeviceCapacity deviceCapacity) {
        // The presenter must exist before prepare and updateViews run, and updateViews marks the
        // current direction right away.
        presenter = createPresenter(deviceCapacity);
        presenter.prepare();
        presenter.updateViews();
    }

    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        // The check runs on an IO thread and its result comes back on the main thread; adding the
        // disposable lets onStop's clear cancel it.
        Disposable disposable = CapacityChecker.checkCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isCheckSuccessful) throws Exception {
                        boolean isSuccess = isCheckSuccessful;
                        if (!isCheckSuccessful) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result that reaches a screen no longer started builds no presenter and
                        // leaves the views untouched.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (isSuccess) {
                            // On success the camera's device object is used as the capacity for
                            // the presenter.
                            initPresenter((CommonDeviceCapacity)cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (null != disposable) {
            compositeDisposable.add(disposable);
        }
    }

    // direction: 0 entry, 1 exit, 2 entry and exit
    private void updateDirectionViews(int direction) {
        // selectView stays null only on the default branch, which returns before any row is
        // touched.
        CheckSettingItemView2 selectView = null;

        switch (direction) {
            case 0 :
                selectView = entryView;
                break;
            case 1 :
                selectView = exitView;
                break;
            case 2 :
                selectView = entryAndExitView;
                break;
            default:
                Logger.warn(TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }

        // All three rows are cleared before one is selected, so exactly one is marked; for
        // direction 1 only exitView ends up selected, while an unknown code keeps the old
        // selection.
        entryView.setSelected(false);
        exitView.setSelected(false);
        entryAndExitView.setSelected(false);
        selectView.setSelected(true);
    }
}
