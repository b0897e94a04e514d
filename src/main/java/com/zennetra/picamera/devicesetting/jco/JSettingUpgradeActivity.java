package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.upgrade.UpgradeInfoRequest;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.request.FirmwareInfoRequest;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.request.upgrade.ConfirmUpgradeRequest;
import com.zennetra.picamera.request.upgrade.UpgradeStateRequest;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeInfo;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.upgrade.UpgradeTask;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Firmware upgrade of a jco camera (and of the NVRs, whose screen extends this one): the check,
 * confirm and progress run through the cloud OTA requests alone, since these cameras keep no OTA
 * property of their own. Check: current version, then the released one; confirm; the progress is
 * polled until the cloud reports the upgrade done (4) or failed (2, 3).
 */
public class JSettingUpgradeActivity extends BaseActivity {

    private static final long POLL_MS = 1500;

    private CameraInfo cameraInfo;
    private CommonSettingItemView3 currentVersionView;
    private CommonSettingItemWithHintView newVersionView;
    private TextView confirmButton;
    private TextView stateHint;
    private String newVersion;
    private boolean upgrading;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context, CameraInfo cameraInfo, boolean autoUpgrade) {
        Intent starter = new Intent(context, JSettingUpgradeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        starter.putExtra("extra_upgrade_auto", autoUpgrade);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra("extra_iot_id"));
        setContentView(R.layout.activity_camera_setting_upgrade);
        checkVersions();
    }

    @Override
    protected void initUI() {
        currentVersionView = findViewById(R.id.view_current_version);
        newVersionView = findViewById(R.id.view_new_version);
        confirmButton = findViewById(R.id.view_confirm);
        stateHint = findViewById(R.id.view_upgrade_state_hint);
        newVersionView.setVisibility(View.GONE);
        confirmButton.setOnClickListener(v -> onConfirmClick());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void checkVersions() {
        confirmButton.setText(R.string.upgrade_checking);
        FirmwareInfoRequest current = new FirmwareInfoRequest();
        current.setIotId(cameraInfo.getIotId());
        new RequestBuilder2<FirmwareInfoRequest, FirmwareInfo>().setRequest(current).execute(new Callback<FirmwareInfoRequest, FirmwareInfo>(FirmwareInfo.class) {
            @Override
            void onData(FirmwareInfo info) {
                currentVersionView.setRightTitle(info.getVersion());
                UpgradeInfoRequest released = new UpgradeInfoRequest();
                released.setIotId(cameraInfo.getIotId());
                new RequestBuilder2<UpgradeInfoRequest, UpgradeInfo>().setRequest(released).execute(new Callback<UpgradeInfoRequest, UpgradeInfo>(UpgradeInfo.class) {
                    @Override
                    void onData(UpgradeInfo upgrade) {
                        newVersion = upgrade.getNewVersion();
                        boolean newer = !TextUtils.isEmpty(newVersion) && !TextUtils.equals(newVersion, upgrade.getCurrentVersion());
                        newVersionView.setVisibility(newer ? View.VISIBLE : View.GONE);
                        newVersionView.setValueText(newVersion);
                        confirmButton.setText(newer ? R.string.confirm_upgrade : R.string.recheck_upgrade);
                        if (newer && getIntent().getBooleanExtra("extra_upgrade_auto", false)) {
                            onConfirmClick();
                        }
                    }
                });
            }
        });
    }

    private void onConfirmClick() {
        if (upgrading) {
            return;
        }
        if (newVersionView.getVisibility() != View.VISIBLE) {
            checkVersions();
            return;
        }
        upgrading = true;
        confirmButton.setEnabled(false);
        confirmButton.setText(R.string.device_upgrading);
        ConfirmUpgradeRequest confirm = new ConfirmUpgradeRequest();
        confirm.setIotId(cameraInfo.getIotId());
        confirm.setVersion(newVersion);
        new RequestBuilder2<ConfirmUpgradeRequest, Object>().setRequest(confirm).execute(new Callback<ConfirmUpgradeRequest, Object>(Object.class) {
            @Override
            void onData(Object data) {
                pollState();
            }

            @Override
            void onError() {
                finishUpgrade(false);
            }
        });
    }

    private void pollState() {
        UpgradeStateRequest state = new UpgradeStateRequest();
        state.setIotId(cameraInfo.getIotId());
        state.setVersion(newVersion);
        new RequestBuilder2<UpgradeStateRequest, UpgradeTask>().setRequest(state).execute(new Callback<UpgradeStateRequest, UpgradeTask>(UpgradeTask.class) {
            @Override
            void onData(UpgradeTask task) {
                switch (task.getUpgradeStatus()) {
                    case 4:
                        finishUpgrade(true);
                        break;
                    case 2:
                    case 3:
                        finishUpgrade(false);
                        break;
                    default:
                        stateHint.setText(getString(R.string.device_upgrading) + " " + task.getStep() + "%");
                        handler.postDelayed(JSettingUpgradeActivity.this::pollState, POLL_MS);
                }
            }

            @Override
            void onError() {
                handler.postDelayed(JSettingUpgradeActivity.this::pollState, POLL_MS);
            }
        });
    }

    private void finishUpgrade(boolean done) {
        upgrading = false;
        confirmButton.setEnabled(true);
        stateHint.setText(done ? R.string.finish_upgrade : R.string.upgrade_failed);
        if (done) {
            currentVersionView.setRightTitle(newVersion);
            newVersionView.setVisibility(View.GONE);
            confirmButton.setText(R.string.recheck_upgrade);
        } else {
            confirmButton.setText(R.string.confirm_upgrade);
        }
    }

    /** A reply on the main thread while the screen is up: its data, or an error. */
    private abstract class Callback<Req, Resp> implements RequestCallback<Req, Resp> {
        private final Class<Resp> type;

        Callback(Class<Resp> type) {
            this.type = type;
        }

        abstract void onData(Resp data);

        void onError() {
            ToastUtil.show(getString(R.string.retrieve_firmware_failed));
        }

        @Override
        public boolean callbackOnMainThread() {
            return true;
        }

        @Override
        public Class<Resp> getResponseClass() {
            return type;
        }

        @Override
        public void onResponse(RequestTask<Req> task, ApiResponse<Resp> response) {
            if (isDestroyed()) {
                return;
            }
            if (response.getCode() == 200 && (response.getData() != null || type == Object.class)) {
                onData(response.getData());
            } else {
                onError();
            }
        }

        @Override
        public void onTimeout(RequestTask<Req> task) {
            if (!isDestroyed()) {
                onError();
            }
        }

        @Override
        public void onFailed(RequestTask<Req> task, Exception e) {
            if (!isDestroyed()) {
                onError();
            }
        }
    }
}
