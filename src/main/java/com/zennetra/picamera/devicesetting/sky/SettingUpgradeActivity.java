/*
 * Shows a camera's current firmware version, checks the server for a newer one and drives an
 * over-the-air upgrade while showing download and flashing progress. Opening the page looks up the
 * camera by id and requests its capabilities. On success an inner worker chains three requests:
 * current firmware, then upgrade info, then upgrade status. One int `state`, shared by the
 * activity and the worker, decides the button label and what a tap does. While an upgrade runs,
 * status is re-polled through delayed handler messages every 1.5 s, and a Timer task reads device
 * properties on the same period for flashing progress and the final result.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.FirmwareInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.model.UpgradeInfo;
import com.zennetra.picamera.upgrade.UpgradeTask;
import com.zennetra.picamera.request.FirmwareInfoRequest;
import com.zennetra.picamera.request.upgrade.ConfirmUpgradeRequest;
import com.zennetra.picamera.api.upgrade.UpgradeInfoRequest;
import com.zennetra.picamera.request.upgrade.UpgradeStateRequest;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.UpgradeStatusView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class SettingUpgradeActivity extends BaseActivity implements MessageHandler.HandlerCallback,
        View.OnClickListener, PlayerEventListener {
    private static final String TAG = SettingUpgradeActivity.class.getSimpleName();
    private CommonSettingItemView3 currentVersionView;
    private CommonSettingItemWithHintView newVersionView;
    private DonutProgress donutProgress;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView upgradeStateHint;
    private UpgradeStatusView upgradeStatusView;
    private TextView confirmButton;
    private RelativeLayout layoutHintNewest;

    /**
     * Values of `state`. IDLE and DONE both offer a check, CONFIRM offers the upgrade, and
     * UPGRADING and BURNING hide the button. UPGRADING marks the download phase, shown on the
     * donut; BURNING marks flashing, shown on the bar, and is entered once burn progress is above
     * 0.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_CONFIRM  = 2;
    public static final int STATE_UPGRADING = 3;
    public static final int STATE_BURNING = 4;
    public static final int STATE_DONE = 5;

    private String currentVersion;
    private String newVersion;
    private MessageHandler handler;
    /**
     * MSG_POLL_STATUS makes handleMessage send another upgrade-status request. MSG_SHOW_FINISHED
     * swaps the success image 2.5 s after the finished hint appears.
     */
    public static final int MSG_POLL_STATUS = 1001;
    public static final int MSG_SHOW_FINISHED = 1002;

    private int state = STATE_IDLE;
    /**
     * confirmUpgrade loads this into retryCount. Each later status-0 answer spends one and polls
     * again, so the server gets 20 more polls (about 1 s + 20 × 1.5 s ≈ 31 s) to leave the waiting
     * state before the page falls back to CONFIRM.
     */
    public static final int MAX_RETRY_COUNT = 20;
    /**
     * Zero outside the post-confirm window. It is cleared as soon as a download or failure status
     * arrives, so later status-0 answers go straight to CONFIRM.
     */
    private int retryCount = 0;
    private String iotId;
    private BaseIOTDevice device;
    private CameraInfo cameraInfo;
    /**
     * Timer shared by every burn-progress task. burnProgressTask is non-null exactly while one is
     * scheduled, which lets startBurnTimer skip duplicates.
     */
    private Timer timer = new Timer();
    private TimerTask burnProgressTask = null;
    private LoadingView loadingView = null;
    /**
     * Null until the capacity request succeeds. handleMessage and onUpgradeClicked dereference it,
     * which relies on the button and the polls only becoming live after it exists.
     */
    private UpgradeWorker worker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_upgrade);
        // Everything from the camera lookup to the first network request starts here, from the
        // intent extras written by start().
        getData();
    }

    @Override
    public void initParams() {}

    @Override
    protected void getData() {
        // Order matters: cameraInfo must be set before loadData, because the capacity request and
        // every later request read it.
        if (getIntent() != null) {
            iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "getData: " + iotId);
            // Looked up from the session by the id extra; the online flag, the IPC state and each
            // request's id come from this object.
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initObservers();
            loadData();
        }
    }

    @Override
    public void initObservers() {}

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void loadData() {
        // Only capacity is requested here; the worker and the firmware checks start only when that
        // answer is success.
        requestDeviceCapacity();
    }

    @Override
    public void initListeners() {
        // The button starts disabled. refreshUpgradeButton re-enables it in IDLE only once a
        // worker exists, so an early tap cannot reach a null worker.
        donutProgress.setText("0%");
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        // Created here, and used by every delayed poll and by onDestroy to drop pending messages.
        handler = new MessageHandler(this);
        refreshUpgradeButton();
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug(TAG, "handle message:" + msg.what);
        // Unknown message codes fall through the switch and are ignored.
        switch (msg.what) {
            case MSG_POLL_STATUS:
                // Each MSG_POLL_STATUS is posted by worker callbacks or by confirmUpgrade, which
                // itself runs from the worker, so worker is set by then.
                worker.requestUpgradeState();
                break;
            case MSG_SHOW_FINISHED:
                // Runs 2.5 s after handleOtaStatus shows the success image, replacing it with the
                // rotating-clock drawable.
                upgradeStatusView.setStatusImageView(R.drawable.item_clock_rotate);
                break;
        }
    }

    @Override
    public void initViews() {
        currentVersionView = findViewById(R.id.view_current_version);
        newVersionView = findViewById(R.id.view_new_version);
        progressBar = findViewById(R.id.view_progressbar);
        donutProgress = findViewById(R.id.view_circle_progress);
        progressText = findViewById(R.id.view_progress_text);
        confirmButton = findViewById(R.id.view_confirm);
        upgradeStateHint = findViewById(R.id.view_upgrade_state_hint);
        upgradeStatusView = findViewById(R.id.view_upgrade_status);
        layoutHintNewest = findViewById(R.id.layout_hint_newest);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Maps `state` to the button's label, enabled flag and visibility. It is called after each
     * state change made from a tap or a network answer.
     */
    public void refreshUpgradeButton() {
        switch (state) {
            case STATE_IDLE:
                confirmButton.setText(R.string.check_upgrade);
                // The check runs on the worker, which the capacity answer brings.
                confirmButton.setEnabled(worker != null);
                break;
            case STATE_CHECKING:
                confirmButton.setText(R.string.upgrade_checking);
                confirmButton.setEnabled(false);
                break;
            case STATE_CONFIRM:
                confirmButton.setText(R.string.confirm_upgrade);
                confirmButton.setEnabled(true);
                break;
            case STATE_UPGRADING:
            case STATE_BURNING:
                confirmButton.setText(R.string.device_upgrading);
                confirmButton.setEnabled(false);
                confirmButton.setVisibility(View.INVISIBLE);
                // Returning here skips the final VISIBLE, so the button stays hidden for the whole
                // upgrade, download and flashing alike.
                return;
            case STATE_DONE:
                confirmButton.setText(R.string.recheck_upgrade);
                confirmButton.setEnabled(true);
                break;
            default:
                // An unknown state leaves the label, enabled flag and visibility untouched.
                return;
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            // The enabled check drops taps that arrive between a state change and the button being
            // disabled.
            if (v.isEnabled()) {
                onUpgradeClicked();
            }
        }
    }
    /**
     * The state machine behind the single button. Each branch moves `state` first, redraws the
     * button, then starts the request that will move it on.
     */
    private void onUpgradeClicked() {
        Logger.debug(TAG, "state:" + state);
        switch (state) {
            case STATE_IDLE: // "检查更新"
                EventTracker.trackCheckUpgrade(this);
                // CHECKING disables the button until the software-info answer sets DONE, or the
                // status answer sets CONFIRM.
                state = STATE_CHECKING;
                resetProgress();
                refreshUpgradeButton();
                worker.requestUpgradeSoftwareInfo();
                break;
            case STATE_CONFIRM: // "确认更新"
                // `state` is set before the online check, so the branch below must restore it when
                // the camera is offline.
                state = STATE_UPGRADING;
                // An offline camera puts the state back, so the confirm can be tapped again.
                if (cameraInfo.isStatusOnline()) {
                    resetProgress();
                    refreshUpgradeButton();
                    worker.startOtaUpdate();
                } else {
                    state = STATE_CONFIRM;
                    ToastUtil.show(getString(R.string.device_offline));
                }
                break;
            // Behaves like IDLE: clears the old result and runs the same check again.
            case STATE_DONE: // "重新检查"
                EventTracker.trackCheckUpgrade(this);
                state = STATE_CHECKING;
                resetProgress();
                refreshUpgradeButton();
                worker.requestUpgradeSoftwareInfo();
                break;
            // CHECKING, UPGRADING and BURNING are only logged; the button is disabled or hidden in
            // those states anyway.
            default:
                Logger.debug(TAG, "not response state:" + state);
                break;
        }
    }

    /**
     * Value is shown as a percentage on the donut; the caller passes the server's step number. For
     * example, step 42 shows "42%".
     */
    private void updateDownloadProgress(int progress) {
        donutProgress.setVisibility(View.VISIBLE);
        donutProgress.setProgress(progress);
        donutProgress.setText(progress + "%");
    }

    /**
     * Flashing progress uses the linear bar and its text instead of the donut; handlePropertyValue
     * hides the donut before calling this.
     */
    private void updateBurnProgress(int progress) {
        Logger.info(TAG, "updateProgress: " + progress);
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progress + "%");
    }

    /**
     * The worker is assigned before refreshUpgradeButton so the IDLE button can be enabled. The
     * property request runs alongside the firmware chain.
     */
    private void startUpgradeWorker(CommonDeviceCapacity device) {
        worker = createWorker(device);
        refreshUpgradeButton();
        // Begins the chain: firmware info, then upgrade info, then upgrade status.
        worker.start();
        requestDeviceProperty();
    }

    private UpgradeWorker createWorker(CommonDeviceCapacity device) {
        return new UpgradeWorker(device);
    }

    /**
     * Holds the three chained server requests and the device command that starts the OTA. Its
     * callbacks change the outer activity's state and views directly.
     */
    private class UpgradeWorker implements ConfirmListener {
        SettingUpgradeActivity owner = SettingUpgradeActivity.this;
        protected CameraSettings deviceController = null;
        protected SettingUpgradeActivity activity = SettingUpgradeActivity.this;
        private CommonDeviceCapacity device;

        public UpgradeWorker(CommonDeviceCapacity device) {
            this.device = device;
            // The camera object built again from cameraInfo and cast to CameraSettings;
            // startOtaUpdate uses it to send the OTA switch to the device.
            deviceController = (CameraSettings)IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void start() {
            requestFirmwareInfo();
        }

        @Override
        public void stop(){}

        /**
         * Strings up to 4 chars, and null, come back unchanged. Longer ones get a dot after each
         * even index except the last; for example, "10203" becomes "1.02.03".
         */
        protected String formatVersion(String version) {
            StringBuilder formatVersion = new StringBuilder();
            if (version != null) {
                int len = version.length();
                if (len > 4) {
                    for (int i = 0; i < len; i++) {
                        formatVersion.append(version.charAt(i));
                        if (i % 2 == 0 && i != len - 1) {
                            formatVersion.append(".");
                        }
                    }
                    version = formatVersion.toString();
                }
            }
            return version;
        }

        /**
         * First step of the chain. A 200 answer stores and shows the current version, then asks
         * for upgrade info; a failure only shows a toast.
         */
        protected void requestFirmwareInfo() {
            RequestBuilder2<FirmwareInfoRequest, FirmwareInfo> request = new RequestBuilder2<>();
            FirmwareInfoRequest upgradeRequest = new FirmwareInfoRequest(); // 请求当前固件版本信息
            upgradeRequest.setIotId(owner.cameraInfo.getIotId());
            request.setRequest(upgradeRequest).execute(new RequestCallback<FirmwareInfoRequest, FirmwareInfo>() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                // A timeout does nothing, so the chain stops and the page stays in IDLE, where the
                // user can start a check by hand.
                @Override
                public void onTimeout(RequestTask<FirmwareInfoRequest> requestInfoRequestTask) {}

                @Override
                public void onFailed(RequestTask<FirmwareInfoRequest> requestInfoRequestTask, Exception e) {
                    if(!isStartedState()) {
                        return;
                    }
                    ToastUtil.show(owner.getString(R.string.retrieve_firmware_failed));
                }

                @Override
                public void onResponse(RequestTask<FirmwareInfoRequest> requestInfoRequestTask, ApiResponse<FirmwareInfo> rsp) {
                    if(!isStartedState()) {
                        return;
                    }
                    if(rsp.getCode() == 200) {
                        FirmwareInfo info = rsp.getData();
                        owner.currentVersion = info.getVersion();
                        owner.currentVersionView.setRightTitle(formatVersion(owner.currentVersion));
                        // Chaining here means upgrade info is fetched only after the current
                        // version is known.
                        requestUpgradeSoftwareInfo();
                    }
                }

                @Override
                public Class<FirmwareInfo> getResponseClass() {
                    return FirmwareInfo.class;
                }
            });
        }

        /**
         * Called at start-up, on a check tap in IDLE or DONE, and after a success status, to
         * redraw the versions from the server.
         */
        protected void requestUpgradeSoftwareInfo() {
            Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
            RequestBuilder2<UpgradeInfoRequest, UpgradeInfo> request = new RequestBuilder2<>();
            UpgradeInfoRequest upgradeRequest = new UpgradeInfoRequest(); // 请求最新固件版本
            upgradeRequest.setIotId(owner.cameraInfo.getIotId());
            request.setRequest(upgradeRequest).execute(new RequestCallback<UpgradeInfoRequest, UpgradeInfo>() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onTimeout(RequestTask<UpgradeInfoRequest> requestInfoRequestTask) {
                    onFailed(requestInfoRequestTask, null);
                }

                @Override
                public void onFailed(RequestTask<UpgradeInfoRequest> requestInfoRequestTask, Exception e) {
                    // Moving to STATE_DONE turns the button into "recheck", so a failed or timed-out
                    // check can be retried.
                    owner.state = STATE_DONE;
                    refreshUpgradeButton();
                }

                @Override
                public void onResponse(RequestTask<UpgradeInfoRequest> requestInfoRequestTask, ApiResponse<UpgradeInfo> rsp) {
                    Logger.debug(TAG, "response:" + (rsp != null ? new String(rsp.getRawData()) : "null"));
                    if(!isStartedState()) {
                        return;
                    }
                    if(rsp.getCode() != 200) {
                        owner.state = STATE_DONE;
                    } else {
                        // 获取最新固件版本信息
                        UpgradeInfo info = rsp.getData();
                        // The current version from this answer overwrites the one from
                        // requestFirmwareInfo.
                        owner.currentVersion = info.getCurrentVersion();
                        owner.currentVersionView.setRightTitle(formatVersion(owner.currentVersion));
                        // 判断当前版本是否为最新版本，相等，则是最新版本，不相等，则需要升级
                        if(TextUtils.isEmpty(info.getNewVersion())) {
                            // An empty new version means there is nothing to install: the "newest"
                            // hint replaces the version row and any progress, and the burn timer
                            // is stopped.
                            newVersionView.setVisibility(View.GONE);
                            owner.state = STATE_DONE;
                            layoutHintNewest.setVisibility(View.VISIBLE);
                            upgradeStatusView.setVisibility(View.GONE);
                            hideProgressViews();
                            stopBurnTimer();
                            refreshUpgradeButton();
                            return;
                        }
                        // Stored so that requestUpgradeState can ask about this exact version.
                        owner.newVersion = info.getNewVersion();
                        Logger.debug(TAG, "currentVersion:" + owner.currentVersion + ", newVersion:" + owner.newVersion);
                        // With a differing version, the button is left alone here; the status
                        // answer that follows decides between CONFIRM and an ongoing upgrade.
                        if (!TextUtils.equals(owner.currentVersion, owner.newVersion)) {
                            layoutHintNewest.setVisibility(View.GONE);
                            newVersionView.setValueText(formatVersion(owner.newVersion));
                            newVersionView.setHintText(info.getDescription());
                            newVersionView.setVisibility(View.VISIBLE);
                            requestUpgradeState();
                            return;
                        } else {
                            newVersionView.setVisibility(View.GONE);
                            owner.state = STATE_DONE;
                            layoutHintNewest.setVisibility(View.VISIBLE);
                            upgradeStatusView.setVisibility(View.GONE);
                            hideProgressViews();
                            stopBurnTimer();
                        }
                    }
                    refreshUpgradeButton();
                }

                @Override
                public Class<UpgradeInfo> getResponseClass() {
                    return UpgradeInfo.class;
                }
            });
        }

        /**
         * Polls the server's upgrade task for newVersion. A lost or timed-out answer is re-asked
         * after 1.5 s. Statuses 0 and 1 keep polling; other codes stop the loop.
         */
        protected void requestUpgradeState() {
            Logger.info(TAG, "requestUpgradeState: ");
            UpgradeStateRequest upgradeRequest = new UpgradeStateRequest(); //查询升级状态
            upgradeRequest.setIotId(owner.cameraInfo.getIotId());
            // Uses newVersion, so this must run after requestUpgradeSoftwareInfo has set it.
            upgradeRequest.setVersion(owner.newVersion);
            RequestBuilder2<UpgradeStateRequest, UpgradeTask> request = new RequestBuilder2<>();
            request.setRequest(upgradeRequest).execute(new RequestCallback<UpgradeStateRequest, UpgradeTask>() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onTimeout(RequestTask<UpgradeStateRequest> requestTask) {
                    onFailed(requestTask, null);
                }

                @Override
                public void onFailed(RequestTask<UpgradeStateRequest> requestTask, Exception e) {
                    // A lost answer is asked for again, so the page keeps following the upgrade.
                    if(isStartedState()) {
                        handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1500);
                    }
                }

                @Override
                public void onResponse(RequestTask<UpgradeStateRequest> requestTask, ApiResponse<UpgradeTask> rsp) {
                    if(!isStartedState()) {
                        return;
                    }
                    if(rsp.getCode() == 200) {
                        UpgradeTask upgradeTask = rsp.getData();
                        // The status codes handled are 0 = waiting for confirm, 1 = in progress, 2
                        // and 3 = failed, 4 = success; any other code only redraws the button.
                        int upgradeStatus = upgradeTask.getUpgradeStatus();
                        Logger.debug(TAG, "upgradeStatus:" + upgradeStatus);
                        switch (upgradeStatus) {
                            // Right after a confirm the server may still report waiting, so while
                            // retries remain the page stays in UPGRADING and polls again. Only
                            // then does it fall back to CONFIRM.
                            case 0:
                                Logger.info(TAG, "onResponse: STATUS_WAIT_FOR_CONFIRM");
                                if (retryCount > 0) {
                                    state = STATE_UPGRADING;
                                    retryCount--;
                                    handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1500);
                                } else {
                                    state = STATE_CONFIRM;
                                    // With the auto extra, reaching CONFIRM at once acts as a tap
                                    // on "confirm", which starts the OTA if the camera is online.
                                    boolean autoUpgrade = getIntent().getBooleanExtra("extra_upgrade_auto", false);
                                    if (autoUpgrade) {
                                        onUpgradeClicked();
                                    }
                                }
                                break;
                            // The next poll is posted before any early return below, so polling
                            // continues whatever happens in the rest of this branch.
                            case 1:
                                Logger.info(TAG, "checkUpgradeState, state:" + state + ", new step:" + upgradeTask.getStep());
                                handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1500);
                                if (state != STATE_BURNING) {
                                    state = STATE_UPGRADING;
                                }
                                // Called on every in-progress poll; startBurnTimer returns early
                                // while a task exists, so only one property reader runs.
                                startBurnTimer();

                                // Once the device reports OTA status code 1, the download view is
                                // no longer drawn; the timer's property reads show the result.
                                if (isOtaStatusSuccess()) {
                                    Logger.info(TAG, "isOtaStatusSuccess: true");
                                   return;
                                }

                                // In BURNING the bar shown by handlePropertyValue stays, and
                                // download progress is not drawn over it.
                                if (state != STATE_UPGRADING) return;

                                // 下载固件中..., 更新百分比
                                upgradeStateHint.setVisibility(View.VISIBLE);
                                upgradeStatusView.setVisibility(View.INVISIBLE);
                                upgradeStateHint.setText(owner.getString(R.string.download_fireware));
                                retryCount = 0;
                                // The step reported by the server is used as the download
                                // percentage.
                                updateDownloadProgress(upgradeTask.getStep());
                                break;
                            // Failure: no next poll is posted, the server's description is
                            // appended to the failure hint, and CONFIRM lets the user try again.
                            case 2:
                            case 3:
                                Logger.info(TAG, "onResponse: STATUS_FAILED");
                                retryCount = 0;
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.VISIBLE);
                                upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                                upgradeStatusView.setStatusHintView(owner.getString(R.string.upgrade_failed) + upgradeTask.getDescription());
                                owner.state = STATE_CONFIRM;
                                stopBurnTimer();
                                break;
                            // Success: polling stops, and requestUpgradeSoftwareInfo runs again so
                            // the version rows show the installed firmware.
                            case 4:
                                Logger.info(TAG, "onResponse: STATUS_SUCCESS");
                                owner.state = STATE_DONE;
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.GONE);
                                newVersionView.setVisibility(View.GONE);
                                layoutHintNewest.setVisibility(View.VISIBLE);
                                owner.worker.requestUpgradeSoftwareInfo();
                                break;
                        }
                        // Reached for statuses 0, 2, 3, 4 and unknown codes, and for status 1
                        // while downloading.
                        refreshUpgradeButton();
                    }
                }

                @Override
                public Class<UpgradeTask> getResponseClass() {
                    return UpgradeTask.class;
                }
            });
        }

        /**
         * Tells the device to enter OTA mode first; the server confirm is sent only if the device
         * answers with success and code 200.
         */
        protected void startOtaUpdate() {
            confirmButton.setEnabled(false);
            // The button stays disabled while the device command runs, so a second tap cannot send
            // it twice.
            deviceController.setOtaStatus(1, new DeviceCallback() {
                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "updateOtaStatus:" + response);
                    if(!isStartedState()) {
                        return;
                    }
                    if(response.isSuccess() && response.getCode() == 200) {
                        confirmUpgrade();
                    } else {
                        state = STATE_CONFIRM;
                        refreshUpgradeButton();
                        // Set explicitly after the refresh so the user can retry the confirm
                        // straight away.
                        confirmButton.setEnabled(true);
                    }
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Timeouts, failures and non-200 codes are logged and return the page to the confirm step, so
     * the user can tap again. On 200 the retry budget is armed and the first status poll runs after
     * 1 s.
     */
    private void confirmUpgrade() {
        Logger.info(TAG, "confirmUpgrade: ");
        // Stays disabled until an answer arrives; every failure path redraws the button as
        // CONFIRM.
        confirmButton.setEnabled(false);
        RequestBuilder2<ConfirmUpgradeRequest, Object> request = new RequestBuilder2<>();
        ConfirmUpgradeRequest confirmRequest = new ConfirmUpgradeRequest();
        confirmRequest.setIotId(cameraInfo.getIotId());
        request.setRequest(confirmRequest).execute(new RequestCallback<ConfirmUpgradeRequest, Object>() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<ConfirmUpgradeRequest> requestTask) {
                Logger.warn(TAG, "onResponse: Timeout ");
                state = STATE_CONFIRM;
                refreshUpgradeButton();
            }

            @Override
            public void onFailed(RequestTask<ConfirmUpgradeRequest> requestTask, Exception e) {
                Log.e(TAG, "onFailed: ", e);
                state = STATE_CONFIRM;
                refreshUpgradeButton();
            }

            @Override
            public void onResponse(RequestTask<ConfirmUpgradeRequest> requestTask, ApiResponse<Object> rsp) {
                if(!isStartedState()) {
                    return;
                }
                if(rsp.getCode() == 200) {
                    donutProgress.setVisibility(View.VISIBLE);
                    upgradeStateHint.setVisibility(View.VISIBLE);
                    upgradeStateHint.setText(getString(R.string.download_fireware));
                    // Arms the retry window that the status-0 branch spends.
                    retryCount = MAX_RETRY_COUNT;
                    handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1000);
                } else {
                    Logger.warn(TAG, "onResponse: code = " + rsp.getCode() + ", msg = " + rsp.getMessage());
                    state = STATE_CONFIRM;
                    refreshUpgradeButton();
                }
            }

            @Override
            public Class<Object> getResponseClass() {
                return Object.class;
            }
        });
    }

    /**
     * Runs on an IO thread and delivers the answer on the main thread. The subscription goes into
     * compositeDisposable, so onStop can cancel it.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // The failure is logged before the started check, so it is recorded even
                        // if the page has stopped.
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // After a successful capacity load, the camera's device object is
                            // treated as a CommonDeviceCapacity and handed to the worker.
                            startUpgradeWorker((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if(disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing cancels a pending capacity request; clear rather than dispose keeps the
        // container usable for later subscriptions.
        compositeDisposable.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the property reader and drops queued poll and image messages, so nothing fires
        // into the finished page.
        stopBurnTimer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Puts the donut back to 0 % and hides every progress and result view before a new check or
     * upgrade.
     */
    private void resetProgress() {
        donutProgress.setProgress(0);
        donutProgress.setText("0%");
        upgradeStatusView.setVisibility(View.GONE);
        hideProgressViews();
    }

    /**
     * Hides all four progress widgets; the result view and the hints are handled separately by
     * callers.
     */
    private void hideProgressViews() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        donutProgress.setVisibility(View.GONE);
        upgradeStateHint.setVisibility(View.GONE);
    }

    /**
     * True only when the camera's stored IPC state has an OTA status code of 1. No state, or no
     * code, counts as false.
     */
    private boolean isOtaStatusSuccess() {
        DeviceProperty property = cameraInfo.getIpcState();
        if(property == null) {
            Logger.info(TAG, "isOtaStatusSuccess property: null;");
            return false;
        }

        // The IPC state is assumed to be a DeviceProperties here.
        IntProperty intProperty = ((DeviceProperties) property).getOtaStatusCode();
        Logger.debug(TAG, "isOtaStatusSuccess otaStatusCode:" + intProperty);
        if(intProperty==null){
            return false;
        }else if(intProperty!=null && intProperty.getValue()==1){
            return true;
        }

        return false;
    }

    /**
     * Shows the final result read from the device. 1 is success, -1 changes nothing but hides
     * progress, and any other value is shown as a failure with the code appended.
     */
    private boolean handleOtaStatus(int status) {
        hideProgressViews();
        if(status == 1) {
            // The visibility check keeps the 1.5 s timer from re-showing the hint and re-posting
            // MSG_SHOW_FINISHED on every tick.
            if(upgradeStatusView.getVisibility() != View.VISIBLE) {
                upgradeStatusView.setVisibility(View.VISIBLE);
                upgradeStatusView.setStatusHintView(getString(R.string.finish_upgrade));
                upgradeStatusView.setStatusImageView(R.drawable.upgrade_success);
                handler.sendEmptyMessageDelayed(MSG_SHOW_FINISHED, 2500);
            }
        } else if(status != -1) {
            upgradeStatusView.setVisibility(View.VISIBLE);
            upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
            upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed) + status);
            stopBurnTimer();
        }
        // Always true; the caller ignores the result.
        return true;
    }

    /**
     * Loads device properties once at worker start. Both answers only hide the loading view; the
     * property itself is not read here.
     */
    private void requestDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().requestProperty(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Handles one property read from the burn timer. A finished OTA (status 1 with a code other
     * than -1) is shown and ends the call; otherwise any burn progress above 0 switches the page
     * to flashing.
     */
    private void handlePropertyValue(DeviceProperties properties) {
        if (properties != null) {
            IntProperty otaStatusCodeObj = properties.getOtaStatusCode();
            IntProperty otaStatusObj = properties.getOtaStatus();

            if(otaStatusObj != null && otaStatusCodeObj != null) {
                Logger.info(TAG, "otaStatus:" + otaStatusObj.getValue() + ", otaStatusCode:" + otaStatusCodeObj.getValue());
                // For example, status 1 with code 1 shows success; status 1 with code -1 falls
                // through to the burn-progress check below.
                if (otaStatusObj.getValue() ==  1) {
                    if(otaStatusCodeObj.getValue() != -1) {
                        // 进入完成状态
                        handleOtaStatus(otaStatusCodeObj.getValue());
                        return;
                    }
                } else {
                    Logger.info(TAG, "not in update status");
                }
            }

            IntProperty otaBurnProgress = properties.getOtaBurnProgress();

            Logger.info(TAG, "burnProgress:" + otaBurnProgress);
            if(otaBurnProgress != null && otaBurnProgress.getValue() > 0) {
                // BURNING also stops later status-1 polls from drawing download progress; see the
                // state check in requestUpgradeState.
                state = STATE_BURNING;
                donutProgress.setVisibility(View.GONE);
                upgradeStateHint.setVisibility(View.VISIBLE);
                upgradeStateHint.setText(getString(R.string.burn_fireware));
                upgradeStatusView.setVisibility(View.INVISIBLE);
                updateBurnProgress(otaBurnProgress.getValue());
            }
        } else {
            Logger.debug(TAG, "propertyValue in null");
        }
    }

    /**
     * Writes the two extras read back by getData and by the status-0 branch; autoUpgrade makes the
     * page confirm the upgrade by itself once it is offered.
     */
    public static void start(Context context, CameraInfo cameraInfo, boolean autoUpgrade) {
        Intent starter = new Intent(context, SettingUpgradeActivity.class);
        Logger.info(TAG, "start: " + cameraInfo.getIotId());
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_upgrade_auto", autoUpgrade);
        context.startActivity(starter);
    }

    /**
     * Each run asks the loader for fresh device properties and passes valid ones to
     * handlePropertyValue; runs are scheduled every 1.5 s by startBurnTimer.
     */
    private class BurnProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            Logger.debug(TAG, "timer start");
            // Without a camera there is nothing to query, so the tick is skipped and the next one
            // tries again.
            if (cameraInfo == null) {
                Log.e(TAG, "BurnProgressTimerTask failed. cameraInfo is null");
                return;
            }
            DevicePropertyLoader.getInstance().requestProperty(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty property) {
                    if (!isStartedState()) {
                        return;
                    }
                    // Invalid properties are logged and dropped before the cast below.
                    if (!DeviceTypeChecker.isValidProperty(property)) {
                        DeviceLogger.logInvalidProperty(TAG, property, "BurnProgressTimerTask::run()");
                        return;
                    }
                    DeviceProperties properties = (DeviceProperties) property;
                    handlePropertyValue(properties);
                }

                // A failed read is ignored; the next tick, 1.5 s later, tries again.
                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Starts the property reader with no delay and a 1.5 s period, unless one is already
     * scheduled.
     */
    private void startBurnTimer() {
        if(burnProgressTask!=null){
            Logger.info(TAG, "timerTask is running");
        }else{
            burnProgressTask = new BurnProgressTimerTask();
            // A new task object is made each time, because a TimerTask cannot be scheduled again
            // once cancelled.
            timer.schedule(burnProgressTask, 0, 1500);
        }

    }

    /**
     * Cancelling and nulling the task lets the next startBurnTimer schedule a fresh one; the
     * shared timer itself stays alive.
     */
    private void stopBurnTimer(){
        if(burnProgressTask!=null){
            burnProgressTask.cancel();
            burnProgressTask = null;
        }
    }
}
