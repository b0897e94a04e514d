/*
 * Lets the user choose which crossing direction (entry, exit, or both) triggers rectangle
 * detection, working on a MotionConfig that start hands over through TimestampedCache. getData
 * pops that config with the cache key from the intent, looks up the camera by its iot id, and asks
 * CapacityChecker for the device's capacity. Only when that check succeeds is the inner
 * TriggerModePresenter created; from then on clicks go to it and onStart redraws through it. Each
 * click sends the chosen direction to the device, and only a reply with code 200 writes it into
 * detectInfo and moves the selection. onStop cancels a pending capacity request and onStart sends
 * it again.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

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
import com.zennetra.picamera.alarm.MotionConfig;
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

public class JVGRectTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "JVGRectTriggerModeActivity";

    private CheckSettingItemView2 entryView = null;
    private CheckSettingItemView2 exitView = null;
    private CheckSettingItemView2 entryAndExitView = null;
    private LoadingView loadingView = null;
    private CameraInfo cameraInfo = null;
    private CommonDevice device = null;
    /**
     * Stays null until the capacity request succeeds; onClick and onStart both check it, so clicks
     * before then do nothing.
     */
    private TriggerModePresenter presenter = null;
    /**
     * Config popped from TimestampedCache in getData; while it is null, load and refresh draw
     * nothing and an accepted direction is not stored.
     */
    private MotionConfig detectInfo = null;

    public static void start(Context context, CameraInfo ci, @NonNull MotionConfig motionConfig) {
        Intent intent = new Intent(context, JVGRectTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", ci.getIotId());

        // The config itself is not put in the intent; it is stored in TimestampedCache and only
        // the returned key travels as an extra, which getData pops.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(motionConfig));

        context.startActivity(intent);
    }

    private TriggerModePresenter createPresenter(CommonDeviceCapacity deviceInfo) {
        return new TriggerModePresenter(deviceInfo);
    }

    @Override
    public void findViews() {
        entryView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_entry);
        exitView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_exit);
        entryAndExitView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_entry_and_exit);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();

        // Everything below, including the capacity request, runs only when an intent is present.
        // loadingView must already be set by findViews, since requestDeviceCapacity shows it
        // straight away.
        if (null != getIntent()) {
            Intent intent = getIntent();
            String cacheKey = getIntent().getStringExtra("extra_data_key");
            detectInfo = (MotionConfig) TimestampedCache.getInstance().pop(cacheKey);
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.info(TAG, "iotId: " + iotId + ", detectInfo: " + detectInfo);
            // The capacity request and the presenter's own device are both built from this
            // cameraInfo.
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            initData();
            requestData();
            initEvents();
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initUI() {
        findViews();
        initListeners();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        entryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        entryAndExitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start, the request sent from getData is still held in compositeDisposable,
        // so its size is not 0 and no second request goes out.
        if (presenter != null) {
            presenter.refresh();
        } else if (compositeDisposable.size() == 0) {
            // A capacity request cleared in onStop is sent again here.
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing disposes a capacity request still in flight, so its callback cannot reach the
        // views of a stopped screen; presenter is then still null and onStart resends it.
        compositeDisposable.clear();
    }

    @Override
    public void requestData() {
        requestDeviceCapacity();
    }

    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        // The capacity check runs on the io scheduler, and its Boolean result is delivered on the
        // main thread, where the views are changed.
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result for a screen that is not started is dropped before the
                        // presenter is built, so presenter stays null and a later onStart with
                        // nothing pending requests again.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (aBoolean) {
                            // On success the capacity object is read back from cameraInfo's iot
                            // device and cast to CommonDeviceCapacity.
                            initPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Builds the presenter, then calls init and load; load marks the direction already stored in
     * detectInfo, so the saved choice appears as soon as the capacity is known.
     */
    private void initPresenter(CommonDeviceCapacity deviceInfo) {
        presenter = createPresenter(deviceInfo);
        presenter.init();
        presenter.load();
    }

    // 0: entry, 1: exit, 2: entry and exit
    private void updateDirectionViews(int value) {
        CheckSettingItemView2 dirView = null;

        switch (value) {
            case 0:
                dirView = entryView;
                break;
            case 1:
                dirView = exitView;
                break;
            case 2:
                dirView = entryAndExitView;
                break;
            default:
                Logger.warn(TAG, "updateDirectionViews not match direction: " + value);
                break;
        }

        // An unknown value such as 3 leaves dirView null and keeps the current selection.
        // Otherwise all three views are cleared first so that exactly one stays selected; for
        // example, 1 selects only exitView.
        if (dirView != null) {
            entryView.setSelected(false);
            exitView.setSelected(false);
            entryAndExitView.setSelected(false);
            dirView.setSelected(true);
        }
    }

    /**
     * Built only after the capacity check succeeds; it sends direction changes through its own
     * CommonDevice created from cameraInfo.
     */
    private class TriggerModePresenter implements ConfirmListener, View.OnClickListener {
        protected CommonDevice device = null;
        protected JVGRectTriggerModeActivity host = JVGRectTriggerModeActivity.this;
        private CommonDeviceCapacity deviceInfo;

        public TriggerModePresenter(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void init() {

        }

        @Override
        public void load() {
            if (detectInfo != null) {
                updateDirectionViews(detectInfo.getDirection());
            }
        }

        public void refresh() {
            if (detectInfo != null) {
                updateDirectionViews(detectInfo.getDirection());
            }
        }

        @Override
        public void onClick(View v) {
            int direction = -1;
            // View ids map to the same 0/1/2 codes that updateDirectionViews uses; an unknown id
            // logs its resource name and sends nothing.
            switch (v.getId()) {
                case R.id.view_detect_direction_entry:
                    direction = 0;
                    break;
                case R.id.view_detect_direction_exit:
                    direction = 1;
                    break;
                case R.id.view_detect_direction_entry_and_exit:
                    direction = 2;
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    return;
            }

            setDetectDirection(direction);
        }

        /**
         * The selection does not move on click. It changes only after the device answers with code
         * 200, so a rejected change leaves the old direction shown.
         */
        private void setDetectDirection(int directionValue) {
            host.loadingView.setVisibility(View.VISIBLE);

            device.setRectDetectDirection(directionValue, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> setResult) {
                    // detectInfo is updated before the started check, so an accepted value is kept
                    // even when the screen has left the foreground.
                    if (200 != setResult.getCode()) {
                        Logger.warn(TAG, "setDetectDirection onResponse failed. ");
                    } else if (detectInfo != null) {
                        detectInfo.setDirection(directionValue);
                    }

                    // The loading view is hidden on every reply before the started check, so it
                    // does not stay up after the request ends.
                    host.loadingView.setVisibility(View.INVISIBLE);

                    // A reply for a screen that is no longer started changes no view; onStart
                    // redraws the direction from detectInfo.
                    if (!host.isStartedState()) {
                        return;
                    }

                    if (200 != setResult.getCode()) {
                        ToastUtil.show(host.getString(R.string.setting_failed));
                        return;
                    }

                    updateDirectionViews(directionValue);
                }
            });
        }
    }
}
