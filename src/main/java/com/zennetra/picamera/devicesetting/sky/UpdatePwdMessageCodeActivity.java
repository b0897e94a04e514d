package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Changes the device password after an SMS code sent to the account's phone: the code is
 * checked with the cloud, then the new password is set on the device (SK_SETTING_SET_PASSWORD).
 * Started with the password screen's intent (it carries extra_iot_id).
 */
public class UpdatePwdMessageCodeActivity extends BaseActivity {

    private BaseIOTDevice deviceController;
    private EditText codeView;
    private EditText newView;
    private EditText confirmView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set1_activity_update_pwd_message_code);
        getData();
    }

    @Override
    protected void initUI() {
        codeView = findViewById(R.id.set1_message_code);
        newView = findViewById(R.id.set1_new_password);
        confirmView = findViewById(R.id.set1_confirm_password);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.set1_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    @Override
    protected void getData() {
        CameraInfo device = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra("extra_iot_id"));
        deviceController = IotDeviceFactory.createDevice(device);
    }

    private static String phone() {
        // The account's phone number is kept as its id token.
        return LoginBusiness2.getInstance().getIdToken();
    }

    private void sendCode() {
        final JsonObject body = new JsonObject();
        body.addProperty("phone", phone());
        addDisposable(Single.fromCallable(() -> {
                    ApiResponse response = ApiClient.getUserApi().sendCaptcha(RequestBodies.create(body)).execute().body();
                    return response != null && response.isSuccess();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> ToastUtil.show(getString(sent ? R.string.set1_code_sent : R.string.request_fail)),
                        error -> ToastUtil.show(getString(R.string.request_fail))));
    }

    private void onConfirmClick() {
        final String code = codeView.getText().toString();
        final String newPassword = newView.getText().toString();
        int error = UpdatePwdByOldActivity.checkNewPassword(newPassword, confirmView.getText().toString());
        if (TextUtils.isEmpty(code)) {
            error = R.string.set1_message_code_hint;
        }
        if (error != 0) {
            ToastUtil.show(getString(error));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(Single.fromCallable(() -> {
                    ApiResponse response = ApiClient.getUserApi().checkCaptcha(code, phone()).execute().body();
                    return response != null && response.isSuccess();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(valid -> {
                    if (valid) {
                        setPassword(newPassword);
                    } else {
                        loadingView.setVisibility(View.INVISIBLE);
                        ToastUtil.show(getString(R.string.verify_code_error));
                    }
                }, e -> {
                    loadingView.setVisibility(View.INVISIBLE);
                    ToastUtil.show(getString(R.string.request_fail));
                }));
    }

    private void setPassword(String newPassword) {
        UpdatePwdByOldActivity.sendNewPassword(this, deviceController, loadingView, newPassword);
    }
}
