/*
 * Lets the user mark a line-detection region as outdoor (0) or indoor (1) and writes that choice
 * to the camera. start hands the camera id and a DetectRegionConfig to the page, and onCreate
 * calls getData, which restores both and requests the device capacity through CapacityChecker. A
 * ScenarioPresenter is created only when that request reports success while the page is started;
 * it draws the stored value and turns item clicks into setLineDetectIndoor calls. The presenter
 * and the activity share scenarioData: a write the device accepts is copied into it, and onStart
 * redraws the items from it. Pending requests live in compositeDisposable, which onStop clears.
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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.base.ConfirmListener;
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
 * 情景模式页面
 */
public class JVGLineScenarioActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = JVGLineScenarioActivity.class.getSimpleName();

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;
    private CameraInfo cameraInfo = null;
    /**
     * Stays null until the capacity request succeeds while the page is started; onClick and
     * onStart both branch on it.
     */
    private ScenarioPresenter presenter = null;
    /**
     * Config handed over by start; null when the cache gives nothing back, in which case no item
     * is drawn as selected and accepted writes are not recorded locally.
     */
    private DetectRegionConfig scenarioData = null;
    /**
     * Holds the latest capacity subscription apart from compositeDisposable, so onStart can tell
     * whether it has ended or been disposed.
     */
    private Disposable capacityDisposable = null;

    private CommonDevice device = null;

    private ScenarioPresenter createPresenter(CommonDeviceCapacity deviceInfo) {
        return new ScenarioPresenter(deviceInfo);
    }

    /**
     * The config object is not packed into the Intent; it goes into TimestampedCache, and only the
     * returned key travels as an extra for getData to look up.
     */
    public static void start(Context context, CameraInfo cameraInfo, DetectRegionConfig config) {
        Intent intent = new Intent(context, JVGLineScenarioActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(config));
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String dataKey = getIntent().getStringExtra("extra_data_key");
            // The key from start is used to get the config back; a missing key or entry leaves
            // scenarioData null.
            scenarioData = (DetectRegionConfig) TimestampedCache.getInstance().pop(dataKey);
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.d(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

            // loadData starts the capacity request, which sets loadingView visible, so findViews
            // must already have run when getData reaches this point.
            beforeLoadData();
            loadData();
            afterLoadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);
        // Called after setContentView because the request started from getData works on views from
        // this layout.
        getData();
    }

    @Override
    protected void initUI() {
        findViews();
        initListeners();
    }

    @Override
    public void findViews() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgline);
        indoorView = findViewById(R.id.view_scenario_indoor_vgline);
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
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onResume();
        } else if (capacityDisposable != null && capacityDisposable.isDisposed()) {
            // The capacity request was disposed in onStop or ended without a presenter; ask again.
            requestCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disposes the pending capacity subscription so its result cannot reach a stopped page;
        // this also marks capacityDisposable as disposed, which onStart uses to decide on a new
        // request.
        compositeDisposable.clear();
    }

    @Override
    public void loadData() {
        requestCapacity();
    }

    @Override
    public void onClick(View view) {
        // Clicks made before the presenter exists are ignored, so nothing is sent to the device
        // until capacity is known.
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // accept can touch views directly.
        Disposable d = CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }

                // A result that comes while the page is not started is dropped: the loading view
                // stays shown and no presenter is made, leaving onStart to request again.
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

        // Saved even when null so onStart checks the current request, not an earlier one.
        capacityDisposable = d;
        if (d != null) {
            compositeDisposable.add(d);
        }
    }

    private void startPresenter(CommonDeviceCapacity deviceInfo) {
        presenter = createPresenter(deviceInfo);
        presenter.initialize();
        presenter.updateViews();
    }

    /**
     * Maps a stored indoor value to one selected item: 0 selects outdoorView, 1 selects
     * indoorView.
     */
    private void updateIndoorViews(int indoor) {

        CheckSettingItemView2 selectedView = null;
        switch (indoor) {
            // outdoor
            case 0: {
                selectedView = outdoorView;
            }
            break;

            // indoor
            case 1: {
                selectedView = indoorView;
            }
            break;

            default: {
                Logger.w(TAG, "updateIndoorViews not match indoor: " + indoor);
                selectedView = null;

                ToastUtil.show(getString(R.string.unknow_vgline_indoor));
            }
            break;
        }

        // Both items are cleared first, so at most one is selected; an unknown value such as 2
        // logs a warning, shows a toast and leaves neither selected.
        outdoorView.setSelected(false);
        indoorView.setSelected(false);
        if (selectedView != null) {
            selectedView.setSelected(true);
        }
    }


    private class ScenarioPresenter implements ConfirmListener, View.OnClickListener {
        final JVGLineScenarioActivity activity = JVGLineScenarioActivity.this;
        protected JVGLineScenarioActivity outerActivity = JVGLineScenarioActivity.this;
        private CommonDeviceCapacity deviceInfo = null;
        private CommonDevice device = null;

        public ScenarioPresenter(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void initialize() {

        }

        /**
         * Shows the loading view, then asks the device to store the value; the callback hides it
         * again whether or not the page is started.
         */
        private void setIndoorMode(int indoor) {
            activity.loadingView.setVisibility(View.VISIBLE);
            device.setLineDetectIndoor(indoor, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    // onResponse updates views, which must happen on the main thread.
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response2) {
                    // Only code 200 counts as success; scenarioData is updated even when the page
                    // is stopped, so the later redraw in onStart shows the new value.
                    if (200 != response2.getCode()) {
                        Logger.w(TAG, "setCrossBorderIndoor onResponse failed. response: " + response2);
                    } else if (scenarioData != null) {
                        //设置成功同步到本地
                        scenarioData.setIndoor(indoor);
                    }

                    activity.loadingView.setVisibility(View.INVISIBLE);

                    // When the page is not started, the item views are left as they were and
                    // onStart redraws them from scenarioData.
                    if (!activity.isStartedState()) {
                        return;
                    }

                    // Re-checks the code because the local update above ran before the started
                    // check; failure keeps the old selection and shows a toast.
                    if (200 == response2.getCode()) {
                        updateIndoorViews(indoor);
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void updateViews() {
            // Draws the initial selection right after the presenter is created; a null
            // scenarioData leaves the items as laid out.
            if (scenarioData != null) {
                updateIndoorViews(scenarioData.getIndoor());
            }
        }

        public void onResume() {
            // Called from onStart to redraw from scenarioData, which also picks up writes whose
            // responses came while the page was stopped.
            if (scenarioData != null) {
                updateIndoorViews(scenarioData.getIndoor());
            }
        }

        @Override
        public void onClick(View v) {
            // -1 marks an unmatched view, so only the two scenario items send a request; clicking
            // the outdoor item gives 0 and calls setIndoorMode(0).
            int indoor = -1;

            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgline: {
                    indoor = 0;
                }
                break;

                case R.id.view_scenario_indoor_vgline: {
                    indoor = 1;
                }
                break;

                default: {
                    Logger.w(TAG, "CommonCapacityPresenter onClick not match view id:" + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                }
                break;
            }

            if (indoor >= 0) {
                setIndoorMode(indoor);
            }
        }
    }
}
