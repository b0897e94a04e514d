/*
 * Runs a firmware upgrade screen as a small state machine held in the state field, whose value the
 * confirm button reflects. After the device capacity request succeeds, an UpgradeController reads
 * the running version, then the upgrade info, and if a different new version exists it polls the
 * server's upgrade status. Confirming first asks the device to set OTA status 1, then sends a
 * confirm request, then polls through messageHandler, where pendingPolls lets status-0 answers
 * count as still upgrading for a while. Each request callback checks isDestroyed before touching
 * views, and onDestroy cancels subscriptions and queued poll messages.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.FirmwareInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.model.UpgradeInfo;
import com.zennetra.picamera.upgrade.UpgradeTask;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.request.FirmwareInfoRequest;
import com.zennetra.picamera.request.upgrade.ConfirmUpgradeRequest;
import com.zennetra.picamera.api.upgrade.UpgradeInfoRequest;
import com.zennetra.picamera.request.upgrade.UpgradeStateRequest;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.UpgradeStatusView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements HandlerCallback so delayed poll messages arrive in handleMessage, and OnClickListener
 * for the confirm button.
 */
public class SettingUpgradeNoBurnActivity extends BaseActivity implements MessageHandler.HandlerCallback,
        View.OnClickListener, PlayerEventListener {
    private static final String TAG = SettingUpgradeNoBurnActivity.class.getSimpleName();

    public static final int MSG_POLL_UPGRADE_STATE = 1001;
    public static final int MSG_SHOW_WAITING = 1002;
    /**
     * Status polls after a confirmed upgrade during which a status-0 answer still counts as
     * upgrading; at 1.5 s between polls, 20 polls cover about 30 s after the first poll, which
     * itself comes 1 s after the confirm.
     */
    public static final int MAX_PENDING_POLLS = 20;
    /**
     * Values of state; updateConfirmButton maps each to the button's text, enabled flag and
     * visibility, and handleButtonClick picks what a tap does from it.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_WAIT_CONFIRM = 2;
    public static final int STATE_UPGRADING = 3;
    public static final int STATE_CHECKED = 5;


    private CommonSettingItemView3 currentVersionItem;
    private CommonSettingItemWithHintView newVersionItem;
    private TextView confirmButton;
    private DonutProgress progressView;
    private ImageView upgradeAnimView;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView upgradeStateHint;
    private UpgradeStatusView upgradeStatusView;
    private RelativeLayout newestHintLayout;
    /**
     * Starts at STATE_IDLE, so the button offers a check until the first check settles.
     */
    private int state = STATE_IDLE;
    /**
     * Set to MAX_PENDING_POLLS when the confirm request succeeds and counted down by each status-0
     * poll; at zero a status-0 answer ends in STATE_WAIT_CONFIRM. A status-1 answer that gets past
     * the OTA check, and a failure status, reset it to zero.
     */
    private int pendingPolls = 0;  //待轮询次数
    /**
     * Created in initListener; carries the delayed MSG_POLL_UPGRADE_STATE messages that drive
     * polling, and onDestroy drops any still queued.
     */
    private MessageHandler messageHandler;
    private Timer timer = new Timer();
    private TimerTask timerTask = null;
    /**
     * The cameraInfo of the device being upgraded.
     */
    private CameraInfo cameraInfo;

    /**
     * The iotId of the device being upgraded.
     */
    private String iotId;

    private String currentVersion;
    /**
     * Last new version reported by the server. It is kept across checks and sent with each status
     * poll.
     */
    private String newVersion;
    private LoadingView loadingView = null;
    private BaseIOTDevice iotDevice;
    /**
     * Built only after the capacity request succeeds; until then updateConfirmButton keeps the
     * check button disabled, which keeps handleButtonClick from using it while null.
     */
    private UpgradeController upgradeController = null;

    /**
     * Second step of an upgrade, run only after the device accepted OTA status 1 in sendOtaUpdate.
     * Only a 200 answer starts polling. Any other answer, timeout or failure is logged and returns
     * to STATE_WAIT_CONFIRM so the user can retry, and no poll is scheduled.
     */
    private void startUpgrade() {
        Logger.d(TAG, "confirmUpgrade: ");
        // Disabled at once so a second tap cannot send another confirm while this one is in
        // flight; the failure branches bring it back through updateConfirmButton in
        // STATE_WAIT_CONFIRM.
        confirmButton.setEnabled(false);
        RequestBuilder2<ConfirmUpgradeRequest, Object> builder2 = new RequestBuilder2<>();
        ConfirmUpgradeRequest request = new ConfirmUpgradeRequest();
        request.setIotId(cameraInfo.getIotId());
        builder2.setRequest(request)
                .execute(new RequestCallback<ConfirmUpgradeRequest, Object>() {
                    @Override
                    public void onResponse(RequestTask<ConfirmUpgradeRequest> task, ApiResponse<Object> response) {
                        if (isDestroyed()) {
                            return;
                        }
                        // Success only shows the animation and starts polling; state stays
                        // STATE_UPGRADING as handleButtonClick set it.
                        if (response.getCode() == 200) {
                            upgradeAnimView.setVisibility(View.VISIBLE);
                            Glide.with(SettingUpgradeNoBurnActivity.this)
                                    .asGif()
                                    .load(R.drawable.upgrade_anim)
                                    .into(upgradeAnimView);
                            upgradeStateHint.setVisibility(View.VISIBLE);
                            upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power_1));
                            // Lets status-0 answers right after the confirm keep the flow in
                            // STATE_UPGRADING instead of returning straight to STATE_WAIT_CONFIRM.
                            pendingPolls = MAX_PENDING_POLLS;
                            // The first poll comes 1 s later; handleMessage turns the message into
                            // pollUpgradeState, which schedules any later polls itself.
                            messageHandler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE_STATE, 1000);
                        } else {
                            Logger.w(TAG, "onResponse: code = " + response.getCode() + ", msg = " + response.getMessage());
                            state = STATE_WAIT_CONFIRM;
                            updateConfirmButton();
                        }
                    }

                    @Override
                    public void onTimeout(RequestTask<ConfirmUpgradeRequest> task) {
                        Logger.w(TAG, "onResponse: Timeout ");
                        if (isDestroyed()) {
                            return;
                        }
                        state = STATE_WAIT_CONFIRM;
                        updateConfirmButton();
                    }

                    @Override
                    public void onFailed(RequestTask<ConfirmUpgradeRequest> task, Exception e) {
                        Log.e(TAG, "onFailed: ", e);
                        if (isDestroyed()) {
                            return;
                        }
                        state = STATE_WAIT_CONFIRM;
                        updateConfirmButton();
                    }

                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }
                });
    }

    /**
     * Each call builds a new controller, and with it a new device API object from
     * IotDeviceFactory.
     */
    private UpgradeController createController(CommonDeviceCapacity capacity) {
        UpgradeController controller;

        controller = new UpgradeController(capacity);

        return controller;
    }


    /**
     * Runs the flow's server requests (firmware info, upgrade info, status polling) and the
     * device-side OTA switch, writing results straight into the enclosing activity's fields and
     * views.
     */
    private class UpgradeController implements ConfirmListener {
        /**
         * activity and ownerActivity both hold the enclosing activity.
         */
        final SettingUpgradeNoBurnActivity activity = SettingUpgradeNoBurnActivity.this;
        protected CameraSettings deviceApi = null;
        private CommonDeviceCapacity deviceCapability;
        protected SettingUpgradeNoBurnActivity ownerActivity = SettingUpgradeNoBurnActivity.this;

        public UpgradeController(CommonDeviceCapacity capability) {
            deviceCapability = capability;

            // A device that is not a CameraSettings makes this cast throw a ClassCastException;
            // sendOtaUpdate relies on this object.
            deviceApi = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void start() {

            // Starts the chain firmware info, then upgrade info, then status poll; each step
            // starts the next only on a 200 answer, and polling only when a different new version
            // is reported.
            requestFirmwareInfo();
        }

        @Override
        public void stop() {

        }

        /**
         * Inserts a dot after every even-indexed character of versions longer than four characters.
         */
        protected String formatVersion(String version) {
            StringBuilder stringBuilder = new StringBuilder();
            if (version != null) {
                int length = version.length();
                if (length > 4) {
                    for (int i = 0; i < length; ++i) {
                        char ch = version.charAt(i);
                        stringBuilder.append(ch);

                        // Example: "10203" has length 5, so dots follow indexes 0 and 2 but not
                        // the last index 4, giving "1.02.03"; a version of four or fewer
                        // characters, or null, comes back unchanged.
                        if (i % 2 == 0 && i != (length - 1)) {
                            stringBuilder.append(".");
                        }
                    }
                    version = stringBuilder.toString();
                }
            }
            return version;
        }

        /**
         * Fetches and shows the device's running firmware version; only a 200 answer goes on to
         * requestUpgradeInfo, so any other outcome leaves state where it was, which on first load
         * is STATE_IDLE.
         */
        protected void requestFirmwareInfo() {
            RequestBuilder2<FirmwareInfoRequest, FirmwareInfo> builder2 = new RequestBuilder2<>();
            FirmwareInfoRequest request = new FirmwareInfoRequest();
            request.setIotId(activity.cameraInfo.getIotId());
            builder2.setRequest(request)
                    .execute(new RequestCallback<FirmwareInfoRequest, FirmwareInfo>() {
                        @Override
                        public void onResponse(RequestTask<FirmwareInfoRequest> task, ApiResponse<FirmwareInfo> response) {
                            if (activity.isDestroyed()) {
                                return;
                            }
                            if (response.getCode() == 200) {
                                FirmwareInfo firmwareInfo = response.getData();
                                currentVersion = firmwareInfo.getVersion();
                                currentVersionItem.setRightTitle(formatVersion(currentVersion));
                                requestUpgradeInfo();
                            }
                        }

                        @Override
                        public void onTimeout(RequestTask<FirmwareInfoRequest> task) {
                        }

                        @Override
                        public void onFailed(RequestTask<FirmwareInfoRequest> task, Exception e) {
                            if (activity.isDestroyed()) {
                                return;
                            }
                            // A failure shows a toast but changes neither state nor the button.
                            ToastUtil.show(activity.getString(R.string.retrieve_firmware_failed));
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return true;
                        }

                        @Override
                        public Class<FirmwareInfo> getResponseClass() {
                            return FirmwareInfo.class;
                        }
                    });
        }

        /**
         * Asks the server for the current and new version. No new version, or one equal to the
         * current, ends in STATE_CHECKED with the up-to-date hint; a different one is shown with
         * its description and pollUpgradeState decides the state; any other answer, failure or
         * timeout sets STATE_CHECKED so a recheck is possible.
         */
        protected void requestUpgradeInfo() {
            Logger.d(TAG, "requestUpgradeSoftwareInfo: ");
            RequestBuilder2<UpgradeInfoRequest, UpgradeInfo> builder2 = new RequestBuilder2<>();
            UpgradeInfoRequest request = new UpgradeInfoRequest();
            request.setIotId(activity.cameraInfo.getIotId());
            builder2.setRequest(request)
                    .execute(new RequestCallback<UpgradeInfoRequest, UpgradeInfo>() {
                        @Override
                        public void onResponse(RequestTask<UpgradeInfoRequest> task, ApiResponse<UpgradeInfo> response) {
                            // Logs the raw body before the destroyed check; the null test guards
                            // only this log line.
                            Logger.v(TAG, "response:" + (response != null ? (new String(response.getRawData())) : "null"));
                            if (activity.isDestroyed()) {
                                return;
                            }
                            if (response.getCode() == 200) {
                                UpgradeInfo upgradeInfo = response.getData();
                                // Replaces the version set by requestFirmwareInfo with the one in
                                // this report, and a recheck from the button reaches only this
                                // step.
                                currentVersion = upgradeInfo.getCurrentVersion();
                                currentVersionItem.setRightTitle(formatVersion(currentVersion));
                                // A report without a new version ends the check as up to date.
                                if (TextUtils.isEmpty(upgradeInfo.getNewVersion())) {
                                    newVersionItem.setVisibility(View.GONE);
                                    state = STATE_CHECKED;
                                    newestHintLayout.setVisibility(View.VISIBLE);
                                    upgradeStatusView.setVisibility(View.GONE);
                                    hideUpgradeViews();
                                    updateConfirmButton();
                                    return;
                                } else {
                                    newVersion = upgradeInfo.getNewVersion();
                                }
                                Logger.v(TAG, "currentVersion:" + currentVersion + ", newVersion:" + newVersion);
                                // TextUtils.equals compares the strings by content, so the same
                                // version string means up to date.
                                if (!TextUtils.equals(currentVersion, newVersion)) {
                                    newestHintLayout.setVisibility(View.GONE);
                                    newVersionItem.setValueText(formatVersion(newVersion));
                                    newVersionItem.setHintText(upgradeInfo.getDescription());
                                    newVersionItem.setVisibility(View.VISIBLE);
                                    // Returns without updateConfirmButton because the poll answer
                                    // sets the state, for example status 0 with no pending polls
                                    // gives STATE_WAIT_CONFIRM.
                                    pollUpgradeState();
                                    return;
                                } else {
                                    newVersionItem.setVisibility(View.GONE);
                                    state = STATE_CHECKED;
                                    newestHintLayout.setVisibility(View.VISIBLE);
                                    upgradeStatusView.setVisibility(View.GONE);
                                    hideUpgradeViews();
                                }
                            } else {
                                // A non-200 answer lands in STATE_CHECKED without changing any
                                // views, leaving the recheck button.
                                state = STATE_CHECKED;
                            }
                            updateConfirmButton();
                        }

                        @Override
                        public void onTimeout(RequestTask<UpgradeInfoRequest> task) {
                            // A timeout goes down the failure path with no exception.
                            onFailed(task, null);
                        }

                        @Override
                        public void onFailed(RequestTask<UpgradeInfoRequest> task, Exception e) {
                            // A failed or timed-out request allows a recheck, just as a non-200
                            // answer does.
                            state = STATE_CHECKED;
                            updateConfirmButton();
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return true;
                        }

                        @Override
                        public Class<UpgradeInfo> getResponseClass() {
                            return UpgradeInfo.class;
                        }
                    });
        }

        /**
         * Asks the server for the upgrade status of newVersion and moves the state machine by
         * status: 0 waiting, 1 upgrading, 2 or 3 failed, 4 done. Status 0 while pendingPolls
         * lasts, status 1, and any failure or timeout schedule another poll after 1.5 s; other
         * answers stop polling until something calls this again.
         */
        protected void pollUpgradeState() {
            Logger.d(TAG, "requestUpgradeState: ");
            RequestBuilder2<UpgradeStateRequest, UpgradeTask> builder2 = new RequestBuilder2<>();
            UpgradeStateRequest request = new UpgradeStateRequest();
            request.setIotId(activity.cameraInfo.getIotId());
            request.setVersion(newVersion);
            builder2.setRequest(request)
                    .execute(new RequestCallback<UpgradeStateRequest, UpgradeTask>() {
                        @Override
                        public void onResponse(RequestTask<UpgradeStateRequest> task, ApiResponse<UpgradeTask> response) {
                            if (activity.isDestroyed()) {
                                return;
                            }
                            // A non-200 answer schedules no further poll, so polling stops there.
                            if (response.getCode() == 200) {
                                UpgradeTask upgradeTask = response.getData();
                                int upgradeStatus = upgradeTask.getUpgradeStatus();
                                Logger.v(TAG, "upgradeStatus:" + upgradeStatus);
                                switch (upgradeStatus) {
                                    case 0:                 // waiting for confirmation
                                        Logger.d(TAG, "onResponse: STATUS_WAIT_FOR_CONFIRM");
                                        // Example: right after a confirm pendingPolls is 20, so a
                                        // status-0 answer keeps STATE_UPGRADING, drops it to 19
                                        // and polls again; once it reaches 0, the next status-0
                                        // answer returns to STATE_WAIT_CONFIRM.
                                        if (pendingPolls > 0) {
                                            // The counter starts only on the switch into
                                            // STATE_UPGRADING, so repeated answers do not start
                                            // another one.
                                            if (state != STATE_UPGRADING) {
                                                startProgressCounter();
                                            }
                                            state = STATE_UPGRADING;
                                            pendingPolls--;
                                            messageHandler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE_STATE, 1500);
                                        } else {
                                            state = STATE_WAIT_CONFIRM;
                                            // With the auto flag from launch, a device found
                                            // waiting for confirmation is confirmed at once
                                            // through the same path as a tap; handleButtonClick
                                            // sees the STATE_WAIT_CONFIRM set just above.
                                            if (activity.getIntent().getBooleanExtra("extra_upgrade_auto", false)) {
                                                handleButtonClick();
                                            }
                                        }
                                        updateConfirmButton();
                                        break;
                                    case 1:                 // upgrading
                                        Logger.d(TAG, "checkUpgradeState, state:" + state + ", new step:" + (upgradeTask.getStep()));
                                        // The first status-1 answer, for example when the screen
                                        // opens while an upgrade is already running, switches to
                                        // STATE_UPGRADING and starts the counter.
                                        if (state != STATE_UPGRADING) {
                                            state = STATE_UPGRADING;
                                            startProgressCounter();
                                        }
                                        // Polling continues on every status-1 answer, whatever the
                                        // checks below decide.
                                        messageHandler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE_STATE, 1500);
                                        // When isOtaStatusSuccess finds an OTA status code of 1 in
                                        // the camera's state, the hint, status view and
                                        // pendingPolls are left as they are.
                                        if (isOtaStatusSuccess()) {
                                            Logger.d(TAG, "isOtaStatusSuccess: true");
                                            break;
                                        }
                                        if (state != STATE_UPGRADING) {
                                            break;
                                        }
                                        upgradeStateHint.setVisibility(View.VISIBLE);
                                        upgradeStatusView.setVisibility(View.INVISIBLE);
                                        upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power_1));
                                        // Clears the status-0 allowance, so after this a status-0
                                        // answer leads back to STATE_WAIT_CONFIRM right away.
                                        pendingPolls = 0;
                                        updateConfirmButton();
                                        break;
                                    case 4:                 // success
                                        Logger.d(TAG, "onResponse: STATUS_SUCCESS");
                                        // Success schedules no further poll and returns the views
                                        // to the up-to-date layout.
                                        state = STATE_CHECKED;
                                        hideUpgradeViews();
                                        upgradeStatusView.setVisibility(View.GONE);
                                        newVersionItem.setVisibility(View.GONE);
                                        newestHintLayout.setVisibility(View.VISIBLE);
                                        // Re-check after success, so the current version
                                        // shown is the installed one.
                                        activity.upgradeController.requestUpgradeInfo();
                                        updateConfirmButton();
                                        break;
                                    case 2:
                                    case 3:                 // failed
                                        Logger.d(TAG, "onResponse: STATUS_FAILED");
                                        // Both failure codes end polling and show the server's
                                        // description after the failure text, leaving the button
                                        // ready to confirm again.
                                        pendingPolls = 0;
                                        hideUpgradeViews();
                                        upgradeStatusView.setVisibility(View.VISIBLE);
                                        upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                                        upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed) + upgradeTask.getDescription());
                                        state = STATE_WAIT_CONFIRM;
                                        updateConfirmButton();
                                        break;
                                    default:
                                        // Unknown statuses only refresh the button and schedule no
                                        // further poll.
                                        updateConfirmButton();
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onTimeout(RequestTask<UpgradeStateRequest> task) {
                            onFailed(task, null);
                        }

                        @Override
                        public void onFailed(RequestTask<UpgradeStateRequest> task, Exception e) {
                            // A lost answer is asked for again, so the upgrade is still followed.
                            if (!activity.isDestroyed()) {
                                messageHandler.sendEmptyMessageDelayed(MSG_POLL_UPGRADE_STATE, 1500);
                            }
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return true;
                        }

                        @Override
                        public Class<UpgradeTask> getResponseClass() {
                            return UpgradeTask.class;
                        }
                    });
        }

        /**
         * First step of a confirmed upgrade: asks the device to set OTA status 1, and only a
         * successful device answer with code 200 goes on to startUpgrade. A refusal returns to
         * STATE_WAIT_CONFIRM with the button re-enabled.
         */
        protected void sendOtaUpdate() {
            activity.confirmButton.setEnabled(false);
            deviceApi.setOtaStatus(1, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.v(TAG, "updateOtaStatus:" + response);
                    if (activity.isDestroyed()) {
                        return;
                    }
                    if (response.isSuccess() && response.getCode() == 200) {
                        activity.startUpgrade();
                    } else {
                        state = STATE_WAIT_CONFIRM;
                        updateConfirmButton();
                        confirmButton.setEnabled(true);
                    }
                }
            });
            // The progress counter starts as soon as the device request is sent, without waiting
            // for its answer.
            activity.startProgressCounter();
        }
    }

    /**
     * Opens the screen for one camera; only the iot id travels in the intent, and getData looks
     * the camera up again in the session. isAuto makes a waiting upgrade start without a tap.
     */
    public static void launch(Context context, CameraInfo cameraInfo, boolean isAuto) {
        Intent intent = new Intent(context, SettingUpgradeNoBurnActivity.class);
        Logger.d(TAG, "start: " + cameraInfo.getIotId());
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_upgrade_auto", isAuto);
        context.startActivity(intent);

        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_upgrade_no_burn);
        // Reading the intent starts the capacity request, and through it the whole check chain.
        getData();
    }

    /**
     * Clears the Rx subscriptions (the capacity request and every progress counter) and drops
     * queued poll messages, so none of them runs on the destroyed screen; server request callbacks
     * check isDestroyed themselves instead.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
        messageHandler.removeCallbacksAndMessages(null);
        timer.cancel();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.v(TAG, "getData: " + iotId);
            // cameraInfo has to resolve here, as the later steps call methods on it without null
            // checks.
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initObserver();
            initData();
        }
    }

    /**
     * Shows the loading view while the capacity is fetched on an io thread; the result is handled
     * on the main thread, where true builds the controller through startUpgradeFlow and false
     * shows an error toast, leaving STATE_IDLE with the button disabled.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Logged before the destroyed check, so a failure is recorded even when the
                    // screen is gone.
                    if (!res) {
                        Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                    }
                    if (isDestroyed()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    if (res) {
                        // The cast requires the camera's device object to be a
                        // CommonDeviceCapacity once the capacity request succeeded.
                        startUpgradeFlow((CommonDeviceCapacity) cameraInfo.getIotDevice());
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                });
        if (disposable == null) {
            return;
        } else {
            // Kept in compositeDisposable so onDestroy cancels a pending request.
            compositeDisposable.add(disposable);
        }

    }
    /**
     * Does what the button offers for the current state: STATE_WAIT_CONFIRM starts the upgrade,
     * STATE_IDLE or STATE_CHECKED runs a new check, and STATE_CHECKING or STATE_UPGRADING does
     * nothing. Callers are onClick and the auto path in pollUpgradeState.
     */
    private void handleButtonClick() {
        Logger.v(TAG, "state:" + state);
        switch (state) {
            case STATE_WAIT_CONFIRM:                 // confirm to upgrade
                // Set before the online check so updateConfirmButton hides the button while the
                // device request runs; an offline device restores STATE_WAIT_CONFIRM and only
                // shows a toast.
                state = STATE_UPGRADING;
                if (cameraInfo.isStatusOnline()) {
                    resetProgress();
                    updateConfirmButton();
                    upgradeController.sendOtaUpdate();
                } else {
                    state = STATE_WAIT_CONFIRM;
                    ToastUtil.show(getString(R.string.device_offline));
                }
                break;
            case STATE_IDLE:
            case STATE_CHECKED:                 // check upgrade
                // A recheck goes straight to requestUpgradeInfo without requestFirmwareInfo; the
                // version shown then comes from the upgrade report.
                EventTracker.trackCheckUpgrade(SettingUpgradeNoBurnActivity.this);
                state = STATE_CHECKING;
                resetProgress();
                updateConfirmButton();
                upgradeController.requestUpgradeInfo();
                break;
            default:
                Logger.v(TAG, "not response state:" + state);
                break;
        }
    }

    @Override
    public void initData() {
        requestDeviceCapacity();
    }

    @Override
    public void initObserver() {
        return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_confirm:
                // Taps count only while updateConfirmButton has the button enabled, so nothing
                // happens while checking or upgrading.
                if (v.isEnabled()) {
                    handleButtonClick();
                }
                break;
            default:
                break;
        }
        return;
    }

    @Override
    public void initParams() {
        return;
    }

    @Override
    public void initView() {
        currentVersionItem = findViewById(R.id.view_current_version);
        newVersionItem = findViewById(R.id.view_new_version);
        progressBar = findViewById(R.id.view_progressbar);
        progressView = findViewById(R.id.view_circle_progress);
        upgradeAnimView = findViewById(R.id.view_upgrade_anim);
        progressText = findViewById(R.id.view_progress_text);
        confirmButton = findViewById(R.id.view_confirm);
        upgradeStateHint = findViewById(R.id.view_upgrade_state_hint);
        upgradeStatusView = findViewById(R.id.view_upgrade_status);
        newestHintLayout = findViewById(R.id.layout_hint_newest);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Has to run before any request callback, as those call updateConfirmButton and use
     * messageHandler. The button starts disabled in STATE_IDLE because upgradeController is still
     * null.
     */
    @Override
    public void initListener() {
        progressView.setText("0%");
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        messageHandler = new MessageHandler(this);
        updateConfirmButton();
    }

    /**
     * The one place that maps state to the button: STATE_UPGRADING returns early to keep the
     * button invisible, every other listed state ends visible, and an unknown state leaves the
     * button untouched.
     */
    public void updateConfirmButton() {
        switch (state) {
            case STATE_IDLE:
                confirmButton.setText(R.string.check_upgrade);
                // The check runs on the controller, which the capacity answer brings.
                confirmButton.setEnabled(upgradeController != null);
                break;
            case STATE_CHECKING:
                confirmButton.setText(R.string.upgrade_checking);
                confirmButton.setEnabled(false);
                break;
            case STATE_WAIT_CONFIRM:
                confirmButton.setText(R.string.confirm_upgrade);
                confirmButton.setEnabled(true);
                break;
            case STATE_UPGRADING:
                confirmButton.setText(R.string.device_upgrading);
                confirmButton.setEnabled(false);
                confirmButton.setVisibility(View.INVISIBLE);
                return;
            case STATE_CHECKED:
                confirmButton.setText(R.string.recheck_upgrade);
                confirmButton.setEnabled(true);
                break;
            default:
                return;
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initUI() {
        initView();
        initListener();
    }

    /**
     * Hides only the progress and animation widgets; callers hide or show upgradeStatusView
     * themselves.
     */
    private void hideUpgradeViews() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        upgradeStateHint.setVisibility(View.GONE);
        upgradeAnimView.setVisibility(View.GONE);
    }

    /**
     * Zeroes the donut progress before a new check or upgrade and hides the status view and the
     * upgrade widgets.
     */
    private void resetProgress() {
        progressView.setProgress(0);
        progressView.setText("0%");
        upgradeStatusView.setVisibility(View.GONE);
        hideUpgradeViews();
    }

    /**
     * Each MSG_POLL_UPGRADE_STATE runs one status poll, which decides whether to schedule the
     * next; MSG_SHOW_WAITING only swaps the status image.
     */
    @Override
    public void handleMessage(Message message) {
        Logger.v(TAG, "handle message:" + message.what);
        switch (message.what) {
            case MSG_POLL_UPGRADE_STATE:
                // upgradeController is set here, as polls are scheduled only from its own
                // callbacks or from startUpgrade, which runs after it exists.
                upgradeController.pollUpgradeState();
                break;
            case MSG_SHOW_WAITING:
                upgradeStatusView.setStatusImageView(R.drawable.item_clock_rotate);
                break;
            default:
        }
        return;
    }

    /**
     * Reads the OTA status code from the camera's last known state; true only when the state and
     * the code are present and the code equals 1.
     */
    private boolean isOtaStatusSuccess() {
        DeviceProperty property = cameraInfo.getIpcState();
        if (property == null) {
            Logger.d(TAG, "isOtaStatusSuccess property: " + null + ";");
            return false;
        }
        // The cast requires getIpcState to hold a DeviceProperties for this camera.
        DeviceProperties deviceProperties = (DeviceProperties) property;
        IntProperty otaStatusCodeProperty = deviceProperties.getOtaStatusCode();
        Logger.v(TAG, "isOtaStatusSuccess otaStatusCode:" + otaStatusCodeProperty);
        if (otaStatusCodeProperty == null) {
            return false;
        } else if (otaStatusCodeProperty.getValue() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the camera's properties through DevicePropertyLoader with the loading view shown;
     * both callbacks only hide it again.
     */
    private void queryOtaStatus() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().loadProperties(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onLoaded(@NonNull DeviceProperty property) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Ticks once a second on the main thread; ticks 0 to 99 each call showUpgradeAnimation, and
     * tick 100, about 101 s in, disposes the subscription. Each call starts its own interval, held
     * in compositeDisposable so onDestroy stops it.
     */
    private void startProgressCounter() {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (aLong <= 99) {
                            showUpgradeAnimation((int) (progressView.getProgress() + 1));
                        } else {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * Runs for each successful capacity answer: building the controller first lets
     * updateConfirmButton enable the check button, then the check chain starts and the device
     * properties are reloaded alongside it.
     */
    private void startUpgradeFlow(CommonDeviceCapacity deviceCapacity) {

        upgradeController = createController(deviceCapacity);
        updateConfirmButton();
        upgradeController.start();

        queryOtaStatus();
        return;
    }

    /**
     * Makes the animation view visible on each counter tick.
     */
    private void showUpgradeAnimation(int progress) {
        upgradeAnimView.setVisibility(View.VISIBLE);
    }
}
