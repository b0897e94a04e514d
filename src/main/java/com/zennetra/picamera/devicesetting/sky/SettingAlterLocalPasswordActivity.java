/*
 * Lets the user set a new local password on one camera. Typing in the password field enables the
 * confirm button and drives a strength meter. A confirm click checks length and format. A
 * verification dialog must then succeed before the password is sent to the device as a settings
 * request. The device and its controller come from the iot id in the launching intent, and the
 * loading view covers the request until the main-thread callback either closes the screen or shows
 * a failure toast.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.dialog.PasswordValidateDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.SimpleTextWatcher;
import com.zennetra.picamera.utils.PasswordChecker;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtil;

public class SettingAlterLocalPasswordActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    /**
     * Inclusive length bounds used by validatePassword and passed into the length hint text; the
     * strength meter only grades text that reaches MIN_PASSWORD_LENGTH.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_PASSWORD_LENGTH = 16;

    private CameraInfo device;
    /**
     * Built in getData from the looked-up camera; submitNewPassword sends its request through it.
     */
    private BaseIOTDevice deviceController;

    private PasswordEditTextView3 passwordEditText;
    private TextView confirmButton;
    private PasswordStrengthView passwordStrengthView;
    private View loadingView;

    /**
     * Shared by validatePassword, which checks the format, and calculatePasswordStrength, which
     * grades the meter.
     */
    private PasswordChecker passwordChecker = new PasswordChecker();

    /**
     * Created in setListeners; its verified callback is the only caller of submitNewPassword.
     */
    private PasswordValidateDialog passwordValidateDialog;

    private void submitNewPassword() {
        loadingView.setVisibility(View.VISIBLE);

        // Builds the default settings request for SK_SETTING_SET_PASSWORD and adds the typed text
        // under newpassword before sending it through the controller.
        JsonObject jsonObject = ProtocolUtils.buildDefaultSettingRequest("SK_SETTING_SET_PASSWORD");
        final String newPassword = passwordEditText.getPassword();
        if (TextUtils.isEmpty(newPassword)) {
            return;
        }
        jsonObject.addProperty("newpassword", newPassword);
        // The callback asks for main-thread delivery, so hiding the loading view, showing toasts
        // and calling finish() can touch the UI directly.
        deviceController.invokeSkService(jsonObject.toString(), new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<BaseResponse> response) {
                loadingView.setVisibility(View.GONE);

                // Needs all three: the call succeeded, a body came back, and the body reports
                // success. Any other outcome keeps the screen open for another try.
                if(response.isSuccess() && response.hasData() && response.getData().isSuccess()){
                    ToastUtil.show(getString(R.string.modify_password_success));
                    finish();
                } else {
                    ToastUtil.show(getString(R.string.modify_password_failed));
                }
            }
        });
    }

    /**
     * Runs on confirm click. A length outside 6..16 (empty, 5 or 17 characters) gets the length
     * hint. An in-range password that PasswordChecker rejects gets the format hint. Only a valid
     * one opens the dialog, and the early return then skips the toast.
     */
    private void validatePassword() {
        String errorMessage = null;
        if (TextUtils.isEmpty(passwordEditText.getPassword()) || passwordEditText.getPassword().length() < MIN_PASSWORD_LENGTH
                || passwordEditText.getPassword().length() > MAX_PASSWORD_LENGTH) {
            errorMessage = getString(R.string.input_password_hint3_format, MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH);
        } else if (passwordChecker.isValid(passwordEditText.getPassword())) {
            showSecurityDialog();
            return;
        } else {
            errorMessage = getString(R.string.password_format_require);
        }
        ToastUtil.show(errorMessage);
    }

    private void showSecurityDialog() {
        passwordValidateDialog.show(getSupportFragmentManager(), R.id.fragment_dialog, "SecurityDialog");
    }

    /**
     * Only the iot id travels in the intent; getData resolves the full CameraInfo again from the
     * session holder.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingAlterLocalPasswordActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void findViews() {
        passwordEditText = (PasswordEditTextView3) findViewById(R.id.view_password_1);
        confirmButton = (TextView) findViewById(R.id.view_confirm_button);
        passwordStrengthView = (PasswordStrengthView) findViewById(R.id.view_pwd_strength);
        loadingView = findViewById(R.id.view_loading);
    }

    protected int calculatePasswordStrength(String password) {
        return passwordChecker.getStrength(password);
    }

    @Override
    protected void getData() {
        // With no intent nothing is resolved. Otherwise it finds the camera, builds its
        // controller, then runs the init hooks, all three of which are empty here.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
            deviceController = IotDeviceFactory.createDevice(device);

            initVariables();
            initViewData();
            loadData();
        }
    }

    @Override
    public void loadData() {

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
    public void setListeners() {
        confirmButton.setOnClickListener(this);

        // The button is enabled only while the field holds text. The meter works as follows: empty
        // hides it at weak, 1 to 5 characters shows weak, and from 6 characters the checker's
        // strength picks the level.
        passwordEditText.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)){
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
                String data = s == null ? "" : s.toString();
                if (TextUtils.isEmpty(data)) {
                    passwordStrengthView.showWeak();
                    passwordStrengthView.setVisibility(View.INVISIBLE);
                } else if (data.length() >= MIN_PASSWORD_LENGTH) {
                    passwordStrengthView.setVisibility(View.VISIBLE);
                    int progress = calculatePasswordStrength(data);
                    // Strength 2 shows medium and 3 or more shows strong; 0 or 1 stays weak.
                    if (progress == 2) {
                        passwordStrengthView.showMedium();
                    } else if (progress >= 3) {
                        passwordStrengthView.showStrong();
                    } else {
                        passwordStrengthView.showWeak();
                    }
                } else {
                    passwordStrengthView.showWeak();
                    passwordStrengthView.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordValidateDialog = new PasswordValidateDialog();
        // Cancel only dismisses. Verification dismisses and then submits the text currently in the
        // field.
        passwordValidateDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onVerified(BaseDialogFragment dialog) {
                dialog.dismiss();
                submitNewPassword();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_confirm_button:
                validatePassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alter_local_password);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViewData() {

    }


}
