package com.zennetra.picamera.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Moves the account to another phone number: a code sent to the current number and a code sent
 * to the new one confirm the change. The new number is returned in "extra_new_value".
 */
public class ChangePhoneNumberActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private String oldPhone;
    private LoginMessageCodeInputView oldCodeInput;
    private LoginPhoneInputView2 newPhoneInput;
    private LoginMessageCodeInputView newCodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account_phone);
    }

    @Override
    protected void initUI() {
        oldPhone = getIntent().getStringExtra("extra_old_value");
        String title = getIntent().getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        oldCodeInput = findViewById(R.id.acct_phone_old_code);
        newPhoneInput = findViewById(R.id.acct_phone_new);
        newCodeInput = findViewById(R.id.acct_phone_new_code);
        oldCodeInput.setSendMessageCodeClickListener(v -> sendCode(oldPhone, oldCodeInput));
        newCodeInput.setSendMessageCodeClickListener(v -> sendCode(newPhoneInput.getPhoneNo(), newCodeInput));
        findViewById(R.id.acct_phone_confirm).setOnClickListener(v -> confirm());
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void sendCode(final String phone, final LoginMessageCodeInputView input) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getString(R.string.mobile_number_not_allow_null));
            return;
        }
        input.startCountDown(60 * 1000L);
        disposables.add(Single.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("phoneCode", newPhoneInput.getRegion());
            body.addProperty("phone", phone);
            ApiResponse response = ApiClient.getUserAccountApi().sendCaptcha(RequestBodies.create(body)).execute().body();
            return response == null ? new ApiResponse() : response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() != 200) {
                input.stopCountDown();
                ToastUtil.show(ErrorMessages.getMessage(response.getCode(), getString(R.string.acct_err_request_refused)));
            }
        }, e -> {
            input.stopCountDown();
            ToastUtil.show(getString(R.string.phone_no_network));
        }));
    }

    private void confirm() {
        final String newPhone = newPhoneInput.getPhoneNo();
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.show(getString(R.string.mobile_number_not_allow_null));
            return;
        }
        final String oldCode = oldCodeInput.getMessageCode();
        final String newCode = newCodeInput.getMessageCode();
        disposables.add(Single.fromCallable(() -> {
            BaseResponse response = ApiClient.getService().updateNewPhone(oldCode, newCode, oldPhone, newPhone).execute().body();
            return response == null ? new BaseResponse() : response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() == 200) {
                ToastUtil.show(getString(R.string.acct_phone_changed));
                setResult(RESULT_OK, new Intent().putExtra("extra_new_value", newPhone));
                finish();
            } else {
                ToastUtil.show(ErrorMessages.getMessage(response.getCode(), getString(R.string.acct_err_request_refused)));
            }
        }, e -> ToastUtil.show(getString(R.string.phone_no_network))));
    }
}
