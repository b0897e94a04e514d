/*
 * Lets the user choose which crossing direction triggers line detection, A to B (0), B to A (1) or
 * both (2), kept as the mode of a DetectRegionConfig. start passes the camera id and the config,
 * getData restores them and requests the device capacity, and a TriggerModePresenter is created
 * only when that request succeeds while the page is started. The presenter sends the whole config
 * with the new mode through setLineDetectRegion and redraws the three items once the device
 * accepts. The activity and presenter share settingData, which onStart uses to redraw, and
 * compositeDisposable, which onStop clears and onStart checks to decide on a new capacity request.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.DetectRegionConfig;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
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

/**
 * 警戒线触发模式页面
 */
public class JVGLineTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "JVGLineTriggerModeActivity";
    private CheckSettingItemView2 a2bView = null;
    private CheckSettingItemView2 b2aView = null;
    private CheckSettingItemView2 bothView = null;
    private LoadingView loadingView = null;
    private CameraInfo cameraInfo = null;
    private CommonDevice device = null;
    /**
     * Null until capacity is known; until then clicks are ignored and onStart may request capacity
     * again.
     */
    private TriggerModePresenter presenter = null;
    /**
     * Config from start and the one object sent to the device, so its mode always matches the last
     * write the device accepted or the value it arrived with.
     */
    private DetectRegionConfig settingData = null;

    private TriggerModePresenter createPresenter(CommonDeviceCapacity deviceInfo) {
        return new TriggerModePresenter(deviceInfo);
    }

    public static void start(Context context, CameraInfo cameraInfo, DetectRegionConfig config) {
        Intent intent = new Intent(context, JVGLineTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // Only the key returned by TimestampedCache goes into the Intent; the config itself stays
        // in the cache until getData looks it up.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(config));
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String dataKey = getIntent().getStringExtra("extra_data_key");
            // A missing entry leaves settingData null, which later blocks every direction change
            // with a toast.
            settingData = (DetectRegionConfig) TimestampedCache.getInstance().pop(dataKey);
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.d(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

            beforeLoadData();
            // The capacity request started here sets loadingView visible, so findViews must have
            // run before this point.
            loadData();
            afterLoadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);
        // getData runs after the layout is set because the request it starts uses views from it.
        getData();
    }

    @Override
    protected void initUI() {
        findViews();
        initListeners();
    }

    @Override
    public void findViews() {
        a2bView = findViewById(R.id.view_detect_direction_a2b);
        b2aView = findViewById(R.id.view_detect_direction_b2a);
        bothView = findViewById(R.id.view_detect_direction_both_a_and_b);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void afterLoadData() {

    }

    @Override
    public void beforeLoadData() {

    }

    @Override
    public void initListeners() {
        a2bView.setOnClickListener(this);
        b2aView.setOnClickListener(this);
        bothView.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The size check is true after onStop's clear. A finished subscription is not removed from
        // the composite, so a request that failed while the page was started is only retried after
        // a stop and a new start.
        if (presenter != null) {
            presenter.onResume();
        } else if (compositeDisposable.size() == 0) {
            // A capacity request cleared in onStop is sent again here.
            requestCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disposes and removes every subscription, so a capacity result cannot reach a stopped
        // page and onStart sees an empty composite.
        compositeDisposable.clear();
    }

    @Override
    public void loadData() {
        requestCapacity();
    }

    @Override
    public void onClick(View view) {
        // Forwards clicks only once the presenter exists, so no write is sent before capacity is
        // known.
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // Work runs on the io scheduler and the result is delivered on the main thread, where
        // accept touches views.
        Disposable d = CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }

                // A result that comes while the page is not started is dropped; loadingView stays
                // visible and no presenter is created.
                if (!isStartedState()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    startPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                } else {
                    ToastUtil.show(getString(R.string.error_request_device_info));
                }
            }
        });

        if (d != null) {
            // Adding the subscription is what makes the composite non-empty, so onStart will not
            // send a second request while this one is kept.
            compositeDisposable.add(d);
        }
    }

    private void startPresenter(CommonDeviceCapacity deviceInfo) {
        presenter = createPresenter(deviceInfo);
        presenter.initialize();
        presenter.updateViews();
    }

    /**
     * Maps a mode to one item: 0 selects a2bView, 1 selects b2aView and 2 selects bothView.
     */
    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 selectedView = null;
        switch (direction) {
            // A to B
            case 0: {
                selectedView = a2bView;
            }
            break;

            // B to A
            case 1: {
                selectedView = b2aView;
            }
            break;

            // both directions
            case 2: {
                selectedView = bothView;
            }
            break;

            default: {
                Logger.w(TAG, "updateDirectionViews not match direction: " + direction);
                selectedView = null;
            }
            break;
        }

        // The items are cleared only when the mode matched, so an unknown value such as 3 logs a
        // warning and leaves the previous selection as it was.
        if (selectedView != null) {
            a2bView.setSelected(false);
            b2aView.setSelected(false);
            bothView.setSelected(false);
            selectedView.setSelected(true);
        }
    }


    private class TriggerModePresenter implements ConfirmListener, View.OnClickListener {
        final JVGLineTriggerModeActivity activity = JVGLineTriggerModeActivity.this;
        protected JVGLineTriggerModeActivity outerActivity = JVGLineTriggerModeActivity.this;
        private CommonDeviceCapacity deviceInfo = null;
        private CommonDevice device = null;

        public TriggerModePresenter(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void initialize() {

        }

        private void setDetectDirection(int direction) {
            // Without a config there is nothing to send, so the click ends with a toast and no
            // request.
            if (settingData == null) {
                ToastUtil.show(getString(R.string.setting_failed));
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);

            // The mode is written into settingData before sending because the whole config object
            // is what goes to the device. settingData therefore already holds the new mode when
            // the response arrives, and the old mode is put back if the request fails.
            final int oldMode = settingData.getMode();
            settingData.setMode(direction);
            device.setLineDetectRegion(settingData, new SettingCallback() {

                @Override
                public Class<?> getResponseClass() {
                    return DetectRegionConfig.class;
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    // onResponse changes views, which requires the main thread.
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response2) {
                    // Success is judged by isSuccess; on failure the restored mode keeps
                    // settingData matching the device.
                    if (!response2.isSuccess()) {
                        Logger.w(TAG, "setDetectDirection onResponse failed. response: " + response2);
                        settingData.setMode(oldMode);
                    }

                    activity.loadingView.setVisibility(View.INVISIBLE);

                    // This check needs the started state. A response that arrives while the
                    // page is stopped is dropped, and onStart redraws from settingData.
                    if (!activity.isStartedState()) {
                        Logger.w(TAG, "setDetectDirection onResponse ignore, activity is not started");
                        return;
                    }

                    // Success has to be checked again here because the started check comes first;
                    // on failure the toast is shown and the selection is left untouched.
                    if (response2.isSuccess()) {
                        //设置成功同步到本地
                        settingData.setMode(direction);
                        updateDirectionViews(direction);
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void updateViews() {
            // Draws the stored mode right after the presenter is created.
            if (settingData != null) {
                updateDirectionViews(settingData.getMode());
            }
        }

        public void onResume() {
            if (settingData != null) {
                // Runs from onStart, so the items show settingData as it stands after any response
                // handled while the page was stopped.
                updateDirectionViews(settingData.getMode());
            }
        }

        @Override
        public void onClick(View v) {
            // -1 means no matching item; only the three direction items send a request, for
            // example the both-directions item gives 2 and calls setDetectDirection(2).
            int direction = -1;

            switch (v.getId()) {
                case R.id.view_detect_direction_a2b: {
                    direction = 0;
                }
                break;

                case R.id.view_detect_direction_b2a: {
                    direction = 1;
                }
                break;

                case R.id.view_detect_direction_both_a_and_b: {
                    direction = 2;
                }
                break;

                default: {
                    Logger.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                }
                break;
            }


            if (direction >= 0) {
                setDetectDirection(direction);
            }
        }
    }
}
