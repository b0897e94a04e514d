/*
 * Lets the user set a new admin password on a camera. The `start` helper passes only the camera's
 * iot id. `getData` uses that id to look the camera up in the session holder and wraps it in a
 * `CommonDevice` through `IotDeviceFactory`. When the confirm view is clicked, `isInputValid`
 * checks the two password fields and shows a toast naming the first rule that fails. Only when
 * every check passes is the new password sent with `setAdminPasswordAsync`. The screen closes on a
 * successful response with a body; otherwise a failure toast is shown and the user stays on the
 * screen to try again.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.view.PasswordEditTextView;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.ToastUtil;

public class JChangeDevicePasswordActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = JChangeDevicePasswordActivity.class.getSimpleName();

    private CameraInfo cameraInfo = null;
    private CommonDevice deviceApi = null;
    private ConfirmListener callback = null;

    private TextView confirmButton;

    private PasswordEditTextView newPasswordView;
    private PasswordEditTextView confirmPasswordView;

    /**
     * Only the camera's iot id is put in the intent, under the key "extra_iot_id", and `getData`
     * reads the same key to find the camera again, so both places must use identical keys.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JChangeDevicePasswordActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_change_device_password);
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        Intent intent = getIntent();
        // The camera lookup and device creation happen only when an intent is present; otherwise
        // `cameraInfo` and `deviceApi` keep their initial null.
        if (intent != null) {
            String deviceId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + deviceId);

            cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
            // The factory result is cast to `CommonDevice` because the password and auth-mode
            // calls used below are declared on that type.
            deviceApi = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initVariables();
            loadData();
        }
    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListeners() {
        // `confirmButton` is assigned in `findViews`, so `findViews` has to run before this, which
        // is the order `initUI` uses.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void findViews() {
        newPasswordView = (PasswordEditTextView)findViewById(R.id.view_change_password_new);
        confirmPasswordView = (PasswordEditTextView)findViewById(R.id.view_change_password_again);
        confirmButton = (TextView)findViewById(R.id.view_confirm);
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only for the confirm view; any other view id is ignored.
        if (v.getId() == R.id.view_confirm) {
            if (!isInputValid()) {
                Logger.warn(TAG, "checkInputValid: input value is invalid.");
                return;
            }

            // The new-password field is the one sent, and by this point validation has proved it
            // equals the confirm field.
            String password = newPasswordView.getPassword();

            deviceApi.setAdminPasswordAsync(password, new ResponseCallback<SettingResponse>() {
                @Override
                public boolean isMainThread() {
                    // Returning true asks for the response on the main thread, where `finish()`
                    // and the toast touch the UI.
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> result) {
                    // Success needs both a successful result and a non-null body; if either is
                    // missing, the failure is logged, a toast is shown and the activity stays
                    // open.
                    if (result.isSuccessful() && result.getResult() != null) {
                        finish();
                    } else {
                        Logger.error(TAG, "setChangePassword failure:" + result);
                        ToastUtil.show(getString(R.string.change_failed));
                    }
                }

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }
            });
        }
    }


    /**
     * Runs the checks in a fixed order and keeps only the first failure. The `do`/`while(false)`
     * block lets each check `break` straight to the single toast below. For example, if
     * `getMinLength` returns 4 and both fields hold "ab12!", the empty, length, empty-confirm and
     * equality checks pass, but the alphanumeric check sets `password_alpha_and_number`.
     */
    private boolean isInputValid() {
        // Zero means no rule failed; Android resource ids are never zero, so any set `errorId`
        // takes the error branch.
        int errorId = 0;
        String newPassword = newPasswordView.getPassword();
        String confirmPassword = confirmPasswordView.getPassword();

        do {
            if (TextUtils.isEmpty(newPassword)) {
                errorId = R.string.please_input_password;
                break;
            }

            // The minimum length comes from the password view itself, so the limit is set where
            // that view is configured.
            if (newPassword.length() < newPasswordView.getMinLength()) {
                errorId = R.string.please_input_legal;
                break;
            }

            if (TextUtils.isEmpty(confirmPassword)) {
                errorId = R.string.please_input_password_again;
                break;
            }

            if (!newPassword.equals(confirmPassword)) {
                errorId = R.string.password_not_same;
                break;
            }

            // `matches` must cover the whole string, so a single character outside ASCII letters
            // and digits, such as "abc 1", fails.
            boolean isAlphanumeric = newPassword.matches("[0-9a-zA-Z]+");
            if (!isAlphanumeric) {
                errorId = R.string.password_alpha_and_number;
                break;
            }
        } while (false);

        if (errorId != 0) {
            ToastUtil.show(getString(errorId));
            return false;
        }

        return true;
    }

    /**
     * Switches the device's auth mode on with `setAuthModeAsync(true)`, then closes on a
     * successful response with a body or shows the change-failed toast.
     */
    private void changePassword() {
        deviceApi.setAuthModeAsync(true, new ResponseCallback<SettingResponse>() {

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> result) {
                if (result.isSuccessful() && result.getResult() != null) {
                    finish();
                } else {
                    Logger.error(TAG, "setChangePassword failure:" + result);
                    ToastUtil.show(getString(R.string.change_failed));
                }
            }

            @Override
            public Class<SettingResponse> getResponseClass() {
                return SettingResponse.class;
            }
        });
    }
}
