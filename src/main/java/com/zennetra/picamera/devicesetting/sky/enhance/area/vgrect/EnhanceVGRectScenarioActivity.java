/*
 * Lets the user mark a rectangle detection area as indoor or outdoor and writes that choice to the
 * camera. start hands the current DetectInfo over through TimestampedCache under a returned key.
 * getData reads it back, resolves the camera by iot id, builds the device wrapper and requests
 * device capacity. Only a supported result builds the presenter; after that, clicks on the two
 * options send the new indoor value, and the selection changes once the device confirms it. onStop
 * and onStart cancel and retry a capacity request that had not yet produced a presenter.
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

public  class EnhanceVGRectScenarioActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceVGRectScenarioActivity";

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;

    private LoadingView loadingView = null;

    private CameraInfo  cameraInfo = null;
    /**
     * Built once in getData; setAreaIndoor sends its writes through this reference.
     */
    private CameraSettings cameraDevice = null;

    private VGRectScenarioPresenter presenter = null;
    /**
     * Null when the cache returns nothing for the key, in which case setAreaIndoor logs and
     * ignores every click.
     */
    private DetectInfo scenarioInfo = null;
    /**
     * Set in onStop only while no presenter exists, meaning a capacity request was disposed before
     * it finished; onStart uses it to request again.
     */
    private boolean capacityCancelled = false;


    public static void start(Context context, CameraInfo cameraInfo,DetectInfo scenarioDetectInfo) {
        Intent intent = new Intent(context, EnhanceVGRectScenarioActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // Only the key returned by the cache goes into the intent; the DetectInfo object itself
        // stays in the cache.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(scenarioDetectInfo));
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgrect);
        indoorView = findViewById(R.id.view_scenario_indoor_vgrect);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        if(null != getIntent()) {

            Intent intent = getIntent();

            String scenarioStr = intent.getStringExtra("extra_data_key");

            // The cached object is cast to DetectInfo; the caller is expected to have stored one
            // under this key.
            this.scenarioInfo =  (DetectInfo)TimestampedCache.getInstance().pop(scenarioStr);

            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            App app = App.getInstance();
            cameraInfo = app.getSessionHolder().getCameraById(iotId);
            cameraDevice = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);

            beforeLoadData();
            loadData();
            afterLoadData();
        }
    }

    @Override
    public void afterLoadData() {

    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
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
    public void onClick(View v) {
        if(presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(presenter != null){
            // With a presenter, the selection is redrawn from scenarioInfo. Without one, a new
            // request is made only if onStop cancelled an earlier one, so a request still pending
            // is not duplicated.
            presenter.refresh();
        } else if (capacityCancelled) {
            capacityCancelled = false;
            requestDeviceCapacity();
        }
    }

    /**
     * clear() disposes the pending capacity request but leaves the container usable for later
     * requests; onStart makes it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // True only when capacity had not produced a presenter yet, because clearing the container
        // below drops that request.
        capacityCancelled = presenter == null;
        compositeDisposable.clear();
    }

    @Override
    public void loadData() {
        requestDeviceCapacity();
    }

    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean supported) throws Exception {
                        if (!supported) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result arriving when the activity is not started is dropped before the
                        // loading view is hidden; the next onStart requests capacity again.
                        if (!isStartedState()) return;
                        loadingView.setVisibility(View.INVISIBLE);
                        if (supported) {
                            // The supported path assumes cameraInfo's iot device is a
                            // CommonDeviceCapacity.
                            startPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        // Tracked so that onStop can dispose the request.
        if (disposable != null) compositeDisposable.add(disposable);
    }

    private void startPresenter(CommonDeviceCapacity capacity) {
        // start does nothing, and update then draws the initial selection from scenarioInfo.
        presenter = createPresenter(capacity);
        presenter.start();
        presenter.update();
    }
    private VGRectScenarioPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new VGRectScenarioPresenter(capacity);
    }

    /**
     * 0 selects outdoor and 1 selects indoor, each deselecting the other; any other value leaves
     * the selection unchanged and shows a warning toast.
     */
    private void updateIndoorViews(int indoor){
        switch (indoor){
            case 0:
                outdoorView.setSelected(true);
                indoorView.setSelected(false);
                break;
            case 1:
                indoorView.setSelected(true);
                outdoorView.setSelected(false);
                break;
            default:
                Logger.warn(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastUtil.show(getString(R.string.unknow_vgline_indoor));
                break;

        }
    }

    private class VGRectScenarioPresenter implements ConfirmListener, View.OnClickListener {
       protected final EnhanceVGRectScenarioActivity activity = EnhanceVGRectScenarioActivity.this;
       /**
        * The presenter builds its own wrapper here, but setAreaIndoor writes through the
        * activity's cameraDevice instead.
        */
       protected CameraSettings cameraDeviceWrapper = null;

        private CommonDeviceCapacity cameraDevice = null;

        public VGRectScenarioPresenter(CommonDeviceCapacity capacity) {
            cameraDevice = capacity;
            cameraDeviceWrapper = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        }

        private void setAreaIndoor(final int indoor) {
            if (scenarioInfo == null) {
                Logger.warn(TAG, "setAreaIndoor ignore, scenarioInfo is null");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            // The old value is kept for rollback, and the new one is stored before the call so the
            // DetectInfo sent already carries it.
            final int originValue =  scenarioInfo.getIndoor();
            scenarioInfo.setIndoor(indoor);
            IotDeviceControl cameraDevice = (IotDeviceControl) activity.cameraDevice;
            cameraDevice.setDetectInfo(scenarioInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.debug(TAG, "setAreaIndoor:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    // When not resumed, the response is dropped: the value set before the call
                    // stays in scenarioInfo and the views are not updated.
                    if(!isResumedState()) {
                        Logger.warn(TAG, "setAreaIndoor onResponse ignore, activity is not resume");
                        return;
                    }
                    // The selection changes only after the device confirms with code 200. On any
                    // other result the stored value is restored and the views keep their previous
                    // selection.
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                       updateIndoorViews(indoor);

                    }else {
                        scenarioInfo.setIndoor(originValue); // restore value
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void start() {

        }

        @Override
        public void update() {
               if(scenarioInfo != null)
               {
                   updateIndoorViews(scenarioInfo.getIndoor());
               }
        }

        /**
         * Same drawing as update; onStart calls this whenever a presenter already exists.
         */
        public void refresh() {
            if(scenarioInfo != null)
            {
                updateIndoorViews(scenarioInfo.getIndoor());
            }
        }

        @Override
        public void onClick(View view) {
            // The outdoor option maps to 0 and the indoor option to 1; any other id logs its
            // resource field name and sends nothing.
            int value = 0;
            switch (view.getId()) {
                case R.id.view_scenario_outdoor_vgrect:
                    value = 0;
                    break;
                case R.id.view_scenario_indoor_vgrect:
                    value = 1;
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id:" + ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
                    return;
            }
            setAreaIndoor(value);
        }

    }
}
