/*
 * Shows and routes the settings rows for one camera. getData looks up the camera by the id passed
 * to start, builds a device object used for model checks, sets row visibility, fetches the
 * unattended-call package and requests the device capability. Once the capability arrives, a
 * presenter is created. It wires the rows that depend on that capability and fills them from the
 * device properties stored on the camera, which the property loader requests. The activity and its
 * inner presenters share the activity's view fields and cameraInfo directly. onResume re-renders
 * the rows from the data already held and repeats the firmware check.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.ZoomInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.contactperson.ContactPersonActivity;
import com.zennetra.picamera.devicesetting.jco.JChangeDevicePasswordActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingDeviceInfoActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingDeviceTimeActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingNetworkActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.CallPackageInfo;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.DataFlowUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.UpgradeRequestUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import com.sky.clientcommon.Logger;

/**
 * Click handling is split in two. Rows that need no capability are handled by this class's
 * onClick. Rows wired in the presenter's attach are handled by the presenter's onClick, so they
 * react only after the capability request succeeds.
 */
public class CameraSettingsActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = CameraSettingsActivity.class.getSimpleName();
    /**
     * Built from cameraInfo in getData and used only for model checks, which pick between the Jco
     * screens and the other screens.
     */
    private BaseIOTDevice cameraDevice;
    private CommonTitleView titleView = null;
    private CommonSettingLayout settingLayout = null;
    private CommonSettingItemView nameView = null;
    private CommonSettingItemView alarmSwitchView = null;
    private CommonSettingItemView linkageSwitchView = null;
    private CommonSettingItemView unattendedSwitchView = null;
    private CommonSettingItemView contactView = null;
    private CommonSettingItemView cruiseView = null;
    private CommonSettingItemView storageView = null;
    private CommonSettingItemView imageView = null;
    private CommonSettingItemView passwordView = null;
    private CommonSettingItemView timeZoneView = null;
    private CommonSettingItemView cloudServiceView = null;
    private CommonSettingItemView flow4gView = null;
    private CommonSettingItemView flowMarketView = null;
    private CommonSettingItemView networkView = null;
    private CommonSettingItemView simManageView = null;
    private CommonSettingItemView videoView = null;
    private CommonSettingItemView intelligentTrackView = null;
    private CommonSettingItemView advanceView = null;

    private LoadingView loadingView = null;

    /**
     * Resolved from the session holder by the iot id in the launch intent; every row and request
     * in this screen reads from it.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Stays null until the capability request succeeds, which is why onResume and onDestroy check
     * it first.
     */
    private SingleCameraPresenter presenter = null;

    /**
     * attach must run before initPropertyUI(true), because it registers the row listeners and
     * re-applies visibility now that the capability is stored on cameraInfo.
     */
    private void startPresenter(CommonDeviceCapacity capability) {
        presenter = createPresenter(capability);
        presenter.attach();
        presenter.initPropertyUI(true);
    }

    /**
     * Binocular cameras get a presenter that splits the rows between the main camera and its
     * second child camera.
     */
    private SingleCameraPresenter createPresenter(CommonDeviceCapacity capacity) {
        if (cameraInfo.isBinocular()) {
            return new BinocularCameraPresenter(cameraInfo);
        }
        return new SingleCameraPresenter(cameraInfo);
    }


    /**
     * The network screen is chosen by device model in the same way as the device info and time
     * rows in onClick.
     */
    private void openNetworkSettings() {
        if (DeviceModelChecker.isJcoDevice(cameraDevice)) {
            JSettingNetworkActivity.start(this, cameraInfo);
            return;
        }
        SettingNetworkActivity.start(this, cameraInfo);
    }


    /**
     * Runs the capability request on an io thread and handles the result on the main thread. On
     * success the capability is read back from cameraInfo.getIotDevice(), so the request is relied
     * on to have stored it there.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A failure is logged here; it is still handled below with a toast, as
                        // long as the screen is alive.
                        if (!success) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result that arrives once the screen is destroyed is dropped. The
                        // loading view then stays visible and no presenter is created.
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.INVISIBLE);
                        // The cast assumes the stored device object implements
                        // CommonDeviceCapacity.
                        if (success) {
                            startPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * An empty expire time shows "not open". Otherwise the time is parsed and compared with the
     * current clock. Before expiry the remaining call count is shown, otherwise "out of date". If
     * parsing fails, the row keeps whatever text it had before.
     */
    private void showUnattendedExpireTime(CallPackageInfo callPackageInfo) {
        String expireTime = callPackageInfo.getExpireTime();
        if (TextUtils.isEmpty(expireTime)) {
            unattendedSwitchView.setValueText(getString(R.string.unattended_not_open));
        } else {
            // The pattern is parsed in the phone's default time zone, so the expiry comparison is
            // in local time.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            try {
                long expireMills = simpleDateFormat.parse(expireTime).getTime();
                if (System.currentTimeMillis() < expireMills) {
                    int surplusTimes = callPackageInfo.getSurplusCallCount();
                    // Negative counts are clamped, so a count of -3 shows as 0 remaining.
                    surplusTimes = surplusTimes < 0 ? 0 : surplusTimes;
                    unattendedSwitchView.setValueText(String.format(getString(R.string.surplus_times), surplusTimes));
                } else {
                    unattendedSwitchView.setValueText(getString(R.string.out_of_date));
                }
            } catch (ParseException e) {
                Logger.d(TAG, "expireTime parse error:" + e.toString());
                e.printStackTrace();
            }
        }
    }


    /**
     * Only single-channel cameras are checked. The only visible effect is the update bubble on the
     * name row; the version and failure callbacks do nothing.
     */
    private void requestUpgradeSoftwareInfo() {
        if (!cameraInfo.isSingleChannel()) return;
        Logger.d(TAG, "requestUpgradeSoftwareInfo: ");
        UpgradeRequestUtils.requestUpgradeSoftwareInfo(cameraInfo, new UpgradeRequestUtils.UpgradeCallback() {
            @Override
            public void onVersionGot(String version) {

            }

            @Override
            public void onResult(boolean newVersionReleased, FirmwareInfo firmwareInfo, com.zennetra.picamera.skyhttp.model.UpgradeInfo upgradeInfo, com.zennetra.picamera.ota.model.UpgradeInfo upgradeInfoVersionPort) {
                nameView.showBubble(newVersionReleased);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Only the iot id travels in the intent. The screen looks the camera up again in the session
     * holder, so the camera must be registered there before this is called.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * The presenter and refreshDeviceName write to these fields, so they must be bound before
     * getData runs.
     */
    @Override
    public void initViews() {
        titleView = findViewById(R.id.layout_title);
        settingLayout = findViewById(R.id.layout_settings);
        nameView = (CommonSettingItemView) findViewById(R.id.view_setting_name);
        alarmSwitchView = (CommonSettingItemView) findViewById(R.id.view_setting_alarm_switch);
        linkageSwitchView = (CommonSettingItemView) findViewById(R.id.view_setting_linkage_switch);
        unattendedSwitchView = (CommonSettingItemView) findViewById(R.id.view_setting_unattended_switch);
        contactView = (CommonSettingItemView) findViewById(R.id.view_setting_contact_people);
        cruiseView = (CommonSettingItemView) findViewById(R.id.view_setting_cruise);
        storageView = (CommonSettingItemView) findViewById(R.id.view_setting_storage);
        imageView = (CommonSettingItemView) findViewById(R.id.view_setting_image);
        passwordView = (CommonSettingItemView) findViewById(R.id.view_setting_password);
        timeZoneView = (CommonSettingItemView) findViewById(R.id.view_setting_time_zone);
        cloudServiceView = (CommonSettingItemView) findViewById(R.id.view_setting_cloud_service);
        flow4gView = (CommonSettingItemView) findViewById(R.id.view_setting_4g_flow);
        flowMarketView = (CommonSettingItemView) findViewById(R.id.view_setting_flow_market);
        networkView = (CommonSettingItemView) findViewById(R.id.view_setting_network);
        simManageView = (CommonSettingItemView) findViewById(R.id.view_setting_sim_manage);
        videoView = (CommonSettingItemView) findViewById(R.id.view_setting_video);
        advanceView = (CommonSettingItemView) findViewById(R.id.view_setting_advance);
        intelligentTrackView = findViewById(R.id.view_setting_intelligent_track);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        // When the id is not found in the session holder, cameraInfo is whatever getCameraById
        // returns for it.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
        cameraDevice = IotDeviceFactory.createDevice(cameraInfo);

        // Visibility is first set from any capability already on cameraInfo; attach sets it again
        // once the capability request completes.
        initItems();
        refreshDeviceName();
        loadCapacity();
    }

    @Override
    public void loadCapacity() {
        requestDeviceCapacity();
    }

    @Override
    protected void initUI() {

        initViews();
        initListeners();
    }

    /**
     * Only a response with code 200 and a non-null body updates the unattended row; any other
     * response and any error leave the row unchanged.
     */
    @Override
    public void initItems() {
        updateItemVisibility();
        // The query uses the root camera's device name, so a child channel reports its parent's
        // call package.
        ApiClient.getInstance().getUnattendedDeviceDetail(cameraInfo.getRootCamera().getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<CallPackageInfo>>() {
                    @Override
                    public void accept(ApiResponse<CallPackageInfo> response) throws Exception {
                        Logger.d(TAG, "getUnattendedDeviceDetail:" + response);
                        if (response.getCode() == 200 && response.getData() != null) {
                            Logger.i(TAG, "response.getData().isOpenStatus()=" + String.valueOf(response.getData()));
                            showUnattendedExpireTime(response.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "getUnattendedDeviceDetail error:" + throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Only rows whose target screen does not depend on the loaded capability get listeners here;
     * the presenter registers the rest in attach.
     */
    @Override
    public void initListeners() {
        //监听
        nameView.setOnClickListener(this);
        timeZoneView.setOnClickListener(this);
        cloudServiceView.setOnClickListener(this);
        advanceView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        simManageView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        flow4gView.setOnClickListener(this);
        flowMarketView.setOnClickListener(this);
    }

    /**
     * Each branch opens one screen. For device info and time, Jco models get their own screens,
     * chosen from cameraDevice.
     */
    @Override
    public void onClick(View v) {
        //监听
        if (nameView == v) {
            EventTracker.trackDeviceInfoClick(this);
            if (DeviceModelChecker.isJcoDevice(cameraDevice)) {
                JSettingDeviceInfoActivity.start(this, cameraInfo);
            } else {
                SettingDeviceInfoActivity.start(this, cameraInfo);
            }
        } else if (timeZoneView == v) {
            if (DeviceModelChecker.isJcoDevice(cameraDevice)) {
                JSettingDeviceTimeActivity.start(this, cameraInfo);
            } else {
                SettingTimeZoneActivity.launch(this, cameraInfo);
            }
        } else if (cloudServiceView == v) {
            EventTracker.trackCloudServiceClick(this);
            CloudMarketActivity.startCloudService(this, cameraInfo);
        } else if (advanceView == v) {
            EventTracker.trackAdvanceSettingsClick(this);
            AdvanceSettingsActivity.start(this, cameraInfo);
        } else if (networkView == v) {
            EventTracker.trackNetworkClick(this);
            // When the row's right title reads as the wired-network string, only a toast is shown
            // and the network screen is not opened.
            if (getString(R.string.wired_network).equals(networkView.getRightTitle())) {
                ToastUtil.show(getString(R.string.already_connect_wired_network));
            } else {
                openNetworkSettings();
            }
        } else if (simManageView == v) {
            SettingSimManageActivity.start(this, cameraInfo);
        } else if (imageView == v) {
            EventTracker.trackImageSettingClick(this);
            SettingImageActivity.start(this, cameraInfo);
        } else if (videoView == v) {
            SettingVideoEncoderActivity.launch(this, cameraInfo);
        } else if (flow4gView == v) {
            CloudMarketActivity.startFlowCharge(this, cameraInfo.getIotId(), cameraInfo.getDeviceName());
        } else if (flowMarketView == v) {
            CloudMarketActivity.startFlowMarket(this, cameraInfo.getIotId(), cameraInfo.getDeviceName());
        }
    }

    /**
     * The layout is set before getData, because getData reaches the views through
     * refreshDeviceName and initItems.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.setAttached(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        compositeDisposable.clear();
    }

    /**
     * first=false makes the presenter re-render from properties already on cameraInfo without a
     * new request, and the upgrade check runs again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshDeviceName();
        if (presenter != null) {
            presenter.initPropertyUI(false);
        }
        requestUpgradeSoftwareInfo();
    }

    @Override
    public void refreshDeviceName() {
        nameView.setValueText(cameraInfo.getDisplayName());
    }

    /**
     * The rules run in order, and later blocks override earlier ones. Capability flags come first,
     * then the global cloud switch, then the multi-channel limits, and restricted mode last. When
     * the capability is still null, the first block is skipped and those rows keep their current
     * visibility. Example: a single-channel Wi-Fi camera in restricted mode shows the network and
     * time-zone rows and hides cloud, flow, unattended and contact.
     */
    protected void updateItemVisibility() {
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();

        if (capacity != null) {
            if (capacity.hasPtzType()) {
                cruiseView.setVisibility(View.VISIBLE);
            } else {
                cruiseView.setVisibility(View.GONE);
            }
            if (capacity.hasTf() || capacity.hasHd()) {
                storageView.setVisibility(View.VISIBLE);
            } else {
                storageView.setVisibility(View.GONE);
            }
            if (capacity.hasWifi24G() || capacity.hasWifi5G()) {
                networkView.setVisibility(View.VISIBLE);
            } else {
                networkView.setVisibility(View.GONE);
            }
            if (capacity.hasCell()) {
                flow4gView.setVisibility(View.VISIBLE);
            } else {
                flow4gView.setVisibility(View.GONE);
            }
            if (DataFlowUtils.isFlowOn(cameraInfo)) {
                flowMarketView.setVisibility(View.VISIBLE);
            } else {
                flowMarketView.setVisibility(View.GONE);
            }
            if (capacity.hasCloudRecording()) {
                cloudServiceView.setVisibility(View.VISIBLE);
            } else {
                cloudServiceView.setVisibility(View.GONE);
            }
            // SIM management needs at least two SIMs; a count of 1 hides the row.
            if (capacity.getSimNum() >= 2) {
                simManageView.setVisibility(View.VISIBLE);
            } else {
                simManageView.setVisibility(View.GONE);
            }

            // This overrides the cloud-recording check above even when the device supports cloud
            // recording.
            if (!CloudServiceUtil.isCloudServiceEnabled()) {
                cloudServiceView.setVisibility(View.GONE);
            }

            if (cameraInfo.isSingleChannel() && capacity.hasPhoneGuard()) {
                unattendedSwitchView.setVisibility(View.VISIBLE);
            } else {
                unattendedSwitchView.setVisibility(View.GONE);
            }
            if (cameraInfo.isSingleChannel() && capacity.hasVideoCall()) {
                contactView.setVisibility(View.VISIBLE);
            } else {
                contactView.setVisibility(View.GONE);
            }
        }

        // Multi-channel cameras lose these rows whatever their capability says.
        if (!cameraInfo.isSingleChannel()) { // 多通道设备不支持
            cloudServiceView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            timeZoneView.setVisibility(View.GONE);
            unattendedSwitchView.setVisibility(View.GONE);
        }

        // Coming last, restricted mode wins over every rule above.
        if (DeviceUtils.isRestrictedMode()) {
            cloudServiceView.setVisibility(View.GONE);
            flow4gView.setVisibility(View.GONE);
            flowMarketView.setVisibility(View.GONE);
            unattendedSwitchView.setVisibility(View.GONE);
            contactView.setVisibility(View.GONE);
            // Restricted mode shows the time-zone row for single-channel cameras even though no
            // capability rule controls it.
            if (cameraInfo.isSingleChannel()) { // 多通道不支持
                timeZoneView.setVisibility(View.VISIBLE);
            } else {
                timeZoneView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implementations are expected to have attach called before initPropertyUI(true), as
     * startPresenter does.
     */
    public interface CameraPresenter {
        void attach();

        void initPropertyUI(boolean first);

        CameraInfo getCamera();
    }

    /**
     * An inner class that reaches the activity's views and fields directly. It renders the
     * capability-dependent rows from the DeviceProperties that cameraInfo.getIpcState() returns.
     */
    private class SingleCameraPresenter implements CameraPresenter, View.OnClickListener {
        /**
         * activity and hostActivity both refer to the same enclosing activity instance.
         */
        final CameraSettingsActivity activity = CameraSettingsActivity.this;
        /**
         * Set true in attach and false from the activity's onDestroy; it is exposed through
         * isAttached.
         */
        protected boolean attached = false;
        protected CameraInfo camera;
        protected CameraSettingsActivity hostActivity = activity;

        public SingleCameraPresenter(CameraInfo cameraInfo) {
            this.camera = cameraInfo;
        }

        @Override
        public void attach() {
            attached = true;
            activity.alarmSwitchView.setOnClickListener(this);
            activity.linkageSwitchView.setOnClickListener(this);
            activity.unattendedSwitchView.setOnClickListener(this);
            activity.contactView.setOnClickListener(this);
            activity.cruiseView.setOnClickListener(this);
            activity.storageView.setOnClickListener(this);
            activity.intelligentTrackView.setOnClickListener(this);
            activity.passwordView.setOnClickListener(this);
            // Enabled here unconditionally. refreshAll later sets it to match the online state or
            // hides it.
            activity.intelligentTrackView.setEnabled(true);
            // Visibility is run again here because the capability is now present on cameraInfo.
            activity.updateItemVisibility();
        }

        /**
         * With first=true, the loading view is shown and properties are requested; on success
         * every row is refreshed, and on failure a toast is shown and the rows stay as they were.
         * With first=false, the rows are refreshed from the state already stored, without a
         * request.
         */
        @Override
        public void initPropertyUI(boolean first) {
            if (!first) {
                refreshAll(camera);
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);
            DevicePropertyLoader.getInstance().requestProperty(camera, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty property) {
                    refreshAll(camera);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed() {
                    Log.w(TAG, "initDevicePropertyValue() onFailed");
                    ToastUtil.show(activity.getString(R.string.error_request_device_info));
                    activity.loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }

        /**
         * Each step reads the property state the loader left on the camera, so the results are
         * only as current as the last successful request.
         */
        private void refreshAll(CameraInfo cameraInfo) {
            updateDisabledStates(cameraInfo);
            updateCruiseModeUI(cameraInfo);
            updateNetworkUI(cameraInfo);
            updateLinkageUI(cameraInfo);
            updateVideoUI(cameraInfo);
            updateIntelligentTrackUI(cameraInfo);
        }

        @Override
        public CameraInfo getCamera() {
            return camera;
        }

        public boolean isAttached() {
            return attached;
        }

        public void setAttached(boolean attached) {
            this.attached = attached;
        }

        /**
         * A cruise switch of 0 shows off. Any other switch value maps mode 1 to panoramic, mode 2
         * to preset path and any other mode to off. Example: switch 1 with mode 2 shows preset
         * path. A missing switch or a missing mode leaves the text unchanged.
         */
        protected void updateCruiseModeUI(CameraInfo cameraInfo) {
            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();

            if (properties == null) {
                Logger.e(TAG, "updateCruiseModeUI, propertyValue is null");
                return;
            }

            IntProperty cruisesSwitch = properties.getCruisesSwitch();
            if (cruisesSwitch != null) {
                if (cruisesSwitch.getValue() == 0) {
                    activity.cruiseView.setValueText(activity.getString(R.string.cruise_turn_off));
                } else {
                    IntProperty cruiseMode = properties.getCruiseMode();
                    if (cruiseMode == null) {
                        return;
                    }
                    if (cruiseMode.getValue() == 1) {
                        activity.cruiseView.setValueText(activity.getString(R.string.cruise_panoramic));
                    } else if (cruiseMode.getValue() == 2) {
                        activity.cruiseView.setValueText(activity.getString(R.string.cruise_preset_path));
                    } else {
                        activity.cruiseView.setValueText(activity.getString(R.string.cruise_turn_off));
                    }
                }
            }
        }

        /**
         * Rows are disabled only when isStatusOnline() is false. When it is true, nothing here
         * changes their enabled state.
         */
        protected void updateDisabledStates(CameraInfo cameraInfo) {
            if (!cameraInfo.isStatusOnline()) {
                activity.alarmSwitchView.setEnabled(false);
                activity.linkageSwitchView.setEnabled(false);
                activity.cruiseView.setEnabled(false);
                activity.storageView.setEnabled(false);
                activity.imageView.setEnabled(false);
                activity.timeZoneView.setEnabled(false);
                activity.passwordView.setEnabled(false);
                activity.cloudServiceView.setEnabled(false);
                activity.networkView.setEnabled(false);
                activity.videoView.setEnabled(false);
                activity.intelligentTrackView.setEnabled(false);
                activity.simManageView.setEnabled(false);
            }
        }


        /**
         * The row appears if the device reports any tracking capability or a zoom whose maximum is
         * above 0; properties not loaded count as no zoom. A zoom holder must carry a value.
         */
        protected void updateIntelligentTrackUI(CameraInfo cameraInfo) {
            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
            // A zoom counts only when its digital maximum is above 0; a maximum of 0 means no
            // zoom.
            boolean hasZoom = false;
            DataHolder<ZoomInfo> holder = properties == null ? null : properties.getZoom();
            if (holder != null) {
                ZoomInfo zoomInfo = holder.getValue();
                if (zoomInfo.getDigitalMax() > 0) {
                    hasZoom = true;
                }
            }
            CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
            boolean capHuman = false;
            boolean capPet = false;
            boolean capCar = false;
            if (capacity != null) {
                capHuman = capacity.hasMoveTrack();  //人型智能追踪
                capPet = capacity.hasPetTrack(); //宠物智能追踪
                capCar = capacity.hasCarTrack();   //车型智能追踪

            }

            // Enabled only when the camera is online, matching the rule in updateDisabledStates.
            if (capHuman || capPet || capCar || hasZoom) {  //执行点位不为空才显示设置项
                activity.intelligentTrackView.setVisibility(View.VISIBLE);
                if (cameraInfo != null && cameraInfo.isStatusOnline()) {
                    activity.intelligentTrackView.setEnabled(true);
                } else {
                    activity.intelligentTrackView.setEnabled(false);
                }
            } else {
                activity.intelligentTrackView.setVisibility(View.GONE);
            }

        }

        /**
         * The linkage row is shown only for binocular cameras.
         */
        protected void updateLinkageUI(CameraInfo cameraInfo) {
            if (cameraInfo.isBinocular()) {
                activity.linkageSwitchView.setVisibility(View.VISIBLE);
            } else {
                activity.linkageSwitchView.setVisibility(View.GONE);
            }
        }

        /**
         * The online state is read from the activity's camera, not from the argument. An offline
         * camera or a missing network type (or properties not loaded) shows offline.
         */
        protected void updateNetworkUI(CameraInfo cameraInfo) {
            // A network type of 0 shows the wired label. Any other value shows the Wi-Fi SSID, or
            // an empty string when there is no SSID holder.
            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
            IntProperty networkType = properties == null ? null : properties.getNetworkType();
            if (!activity.cameraInfo.isStatusOnline() || networkType == null) {
                activity.networkView.setClickable(true);
                activity.networkView.setValueText(activity.getString(R.string.offline));
                return;
            }
            // The wired branch leaves the row's clickable state as it was.
            if (networkType.getValue() == 0) this.activity.networkView.setValueText(activity.getString(R.string.wired_network));
            else {
                DataHolder<String> ssidHolder = properties.getWifiSsid();
                String ssid = "";
                if (ssidHolder != null) {
                    ssid = ssidHolder.getValue();
                }
                activity.networkView.setClickable(true);
                activity.networkView.setValueText(ssid);
            }
        }

        /**
         * The row is hidden first, so every early return leaves it hidden. It is shown only when
         * the capability allows P2P video settings and the video property reports support.
         */
        protected void updateVideoUI(CameraInfo cameraInfo) {
            CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraInfo.getIotDevice();
            activity.videoView.setVisibility(View.GONE);
            if (capacity == null || !capacity.hasP2pVideoSetting()) return;

            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
            if (properties == null || properties.getVideo() == null) return;

            if (properties.getVideo().isSupported()) {
                activity.videoView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Three checks run in turn, and one view matches at most one branch. Cruise and
         * intelligent track open for getCamera(), which is the second child in the binocular
         * presenter. The other rows open for the presenter's own camera. For alarms, Jco, Sky with
         * basic settings by product key, and Sky with enhanced settings each get their own screen;
         * any other model is only logged.
         */
        @Override
        public void onClick(View v) {
            if (activity.cruiseView == v) {
                SettingCruiseActivity.launch(hostActivity, getCamera());
            } else if (activity.alarmSwitchView == v) {
                EventTracker.trackAlarmSettingClick(activity);
                BaseIOTDevice device = IotDeviceFactory.createDevice(camera);
                if (DeviceModelChecker.isJcoDevice(device)) {
                    JSettingAlarmActivity.start(hostActivity, camera);
                } else if (DeviceModelChecker.isSkyDevice(device)) {
                    if (DeviceUtils.usesBasicAlarmSetting(camera.getProductKey())) {
                        SettingAlarmActivity.launch(hostActivity, camera);
                    } else {
                        EnhanceSettingAlarmActivity.start(hostActivity, camera);
                    }
                } else {
                    DeviceLogger.logUnsupportedDevice(TAG, device, "settingAlarmSwitchView onClick");
                }
            } else if (activity.linkageSwitchView == v) {
                SettingLinkageActivity.start(hostActivity, camera);
            } else if (activity.unattendedSwitchView == v) {
                CloudMarketActivity.startUnattended(hostActivity, camera.getDeviceName());
            }
            // The contact row is checked on its own, outside the chain above.
            if (activity.contactView == v) {
                ContactPersonActivity.start(hostActivity, camera);
            }
            // The password screen is chosen from the activity's cameraDevice, not from the
            // presenter's camera.
            if (activity.passwordView == v && DeviceModelChecker.isJcoDevice(activity.cameraDevice)) {
                JChangeDevicePasswordActivity.start(hostActivity, camera);
            } else if (activity.passwordView == v) {
                SettingPasswordActivity.start(hostActivity, camera);
            } else if (activity.storageView == v) {
                EventTracker.trackStorageClick(activity);
                SettingStorageActivity.start(hostActivity, camera);
            } else if (activity.intelligentTrackView == v) {
                SettingIntelligentTrackActivity.start(hostActivity, getCamera());
            }
        }
    }

    /**
     * The rows are split between two cameras. The main camera drives the disabled states, network
     * and linkage rows. The second child camera drives the cruise, intelligent-track and video
     * rows. getCamera returns the child, so the cruise and track screens open for it.
     */
    private class BinocularCameraPresenter extends SingleCameraPresenter {
        private CameraInfo binocularCamera;

        public BinocularCameraPresenter(CameraInfo cameraInfo) {
            super(cameraInfo);
            // At least two children are needed, and the one at key index 1 is taken. With fewer,
            // binocularCamera stays null: updateAll then logs and skips the child's rows, and
            // getCamera falls back to the main camera.
            if (cameraInfo.isBinocular() && cameraInfo.getChildCameras() != null && cameraInfo.getChildCameras().size() > 1) {
                binocularCamera = cameraInfo.getChildCameras().get(cameraInfo.getChildCameras().keyAt(1));
            } else {
                Logger.e(TAG, "constructor BinocularCapacityPresenter, ptzCamera is null");
            }
        }

        /**
         * selfCam true means the main camera, false means the child camera. Each camera updates
         * only its own half of the rows.
         */
        private void updateAll(CameraInfo cameraInfo, boolean selfCam) {
            if (cameraInfo == null) {
                Logger.e(TAG, "updateAll, camera is null");
                return;
            }
            if (selfCam) {
                updateDisabledStates(cameraInfo);
                updateNetworkUI(cameraInfo);
                updateLinkageUI(cameraInfo);
            } else {
                updateCruiseModeUI(cameraInfo);
                updateIntelligentTrackUI(cameraInfo);
                updateVideoUI(cameraInfo);
            }
        }

        /**
         * Unlike the single presenter, a failed property request shows no toast here; it is only
         * logged, and the loading view is still hidden. Each camera's rows are updated as soon as
         * its own callback arrives, before both have finished.
         */
        @Override
        public void initPropertyUI(boolean first) {
            if (!first) {
                updateAll(camera, true);
                updateAll(binocularCamera, false);
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // One count per camera. The io thread blocks in await until both requests have
                    // reported, and only then is the loading view hidden on the main thread.
                    CountDownLatch countDownLatch = new CountDownLatch(2);
                    requestProperty(camera, true, countDownLatch);
                    requestProperty(binocularCamera, false, countDownLatch);
                    countDownLatch.await();
                    emitter.onSuccess(Boolean.TRUE);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            activity.loadingView.setVisibility(View.GONE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.e(TAG, "initPropertyUI error:" + throwable);
                            activity.loadingView.setVisibility(View.GONE);
                        }
                    });
        }

        @Override
        public CameraInfo getCamera() {
            return binocularCamera != null ? binocularCamera : camera;
        }

        /**
         * Every path counts the latch down exactly once, whether the camera is null, the request
         * succeeds or it fails. The initPropertyUI wait depends on this to finish.
         */
        public void requestProperty(CameraInfo cameraInfo, boolean selfCam, CountDownLatch countDownLatch) {
            if (cameraInfo == null) {
                Logger.e(TAG, "requestProperty, camera is null");
                // A null camera counts down at once, so the wait does not hang on a missing child.
                countDownLatch.countDown();
                return;
            }
            DevicePropertyLoader.getInstance().requestProperty(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty property) {
                    updateAll(cameraInfo, selfCam);
                    countDownLatch.countDown();
                }

                @Override
                public void onFailed() {
                    Logger.e(TAG, "request property failed：" + (cameraInfo != null ? cameraInfo.getDeviceName() : ""));
                    countDownLatch.countDown();
                }
            });
        }
    }
}
