package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.PasswordConfig;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Changes the device password after the old one is given: the device's password is read
 * (SK_SETTING_GET_PASSWORD) and must equal the old password; then the new one is set
 * (SK_SETTING_SET_PASSWORD).
 */
public class UpdatePwdByOldActivity extends BaseActivity {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private CameraInfo device;
    private BaseIOTDevice deviceController;
    private EditText oldView;
    private EditText newView;
    private EditText confirmView;
    private View loadingView;

    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, UpdatePwdByOldActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set1_activity_update_pwd_by_old);
        getData();
    }

    @Override
    protected void initUI() {
        oldView = findViewById(R.id.set1_old_password);
        newView = findViewById(R.id.set1_new_password);
        confirmView = findViewById(R.id.set1_confirm_password);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    @Override
    protected void getData() {
        device = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra("extra_iot_id"));
        deviceController = IotDeviceFactory.createDevice(device);
    }

    /**
     * The rule for a new device password, checked in this order: given, at least 6 characters,
     * confirmation given and equal, letters and digits only. Returns the message of the first
     * failed check, or 0.
     */
    static int checkNewPassword(String password, String confirm) {
        if (TextUtils.isEmpty(password)) {
            return R.string.please_input_password;
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return R.string.please_input_legal;
        }
        if (TextUtils.isEmpty(confirm)) {
            return R.string.please_input_password_again;
        }
        if (!password.equals(confirm)) {
            return R.string.password_not_same;
        }
        if (!password.matches("[0-9a-zA-Z]+")) {
            return R.string.password_alpha_and_number;
        }
        return 0;
    }

    private void onConfirmClick() {
        final String oldPassword = oldView.getText().toString();
        final String newPassword = newView.getText().toString();
        int error = checkNewPassword(newPassword, confirmView.getText().toString());
        if (TextUtils.isEmpty(oldPassword)) {
            error = R.string.set1_old_password_hint;
        }
        if (error != 0) {
            ToastUtil.show(getString(error));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        deviceController.invokeSkService(ProtocolUtils.buildGetRequest("SK_SETTING_GET_PASSWORD"), new ResponseCallback<PasswordConfig>() {
            @Override
            public Class<?> getResponseClass() {
                return PasswordConfig.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<PasswordConfig> response) {
                PasswordConfig config = response.getResult();
                if (!response.isSuccess() || config == null || !config.isSuccess()) {
                    loadingView.setVisibility(View.INVISIBLE);
                    ToastUtil.show(getString(R.string.request_fail));
                } else if (!oldPassword.equals(config.getPassword())) {
                    loadingView.setVisibility(View.INVISIBLE);
                    ToastUtil.show(getString(R.string.set1_old_password_wrong));
                } else {
                    setPassword(newPassword);
                }
            }
        });
    }

    private void setPassword(String newPassword) {
        sendNewPassword(this, deviceController, loadingView, newPassword);
    }

    /**
     * Sends the new device password (SK_SETTING_SET_PASSWORD) and closes the screen once the
     * camera took it; the SMS-code screen sends it the same way.
     */
    static void sendNewPassword(final BaseActivity screen, BaseIOTDevice deviceController, final View loadingView, String newPassword) {
        JsonObject request = ProtocolUtils.buildDefaultSettingRequest("SK_SETTING_SET_PASSWORD");
        request.addProperty("newpassword", newPassword);
        deviceController.invokeSkService(request.toString(), new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<BaseResponse> response) {
                loadingView.setVisibility(View.INVISIBLE);
                if (response.isSuccess() && response.getResult() != null && response.getResult().isSuccess()) {
                    ToastUtil.show(screen.getString(R.string.modify_password_success));
                    screen.finish();
                } else {
                    ToastUtil.show(screen.getString(R.string.modify_password_failed));
                }
            }
        });
    }
}
