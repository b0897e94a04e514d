package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;

import com.google.gson.JsonObject;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.SimpleTextWatcher;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Changes the signed-in account's password, given the current one.
 */
public class PasswordUpdateByOldActivity extends PasswordUpdateActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private PasswordEditTextView3 oldInput;
    private PasswordEditTextView3 newInput;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordUpdateByOldActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        oldInput = findViewById(R.id.acct_password_old);
        newInput = findViewById(R.id.acct_password_new);
        final PasswordStrengthView strength = findViewById(R.id.acct_password_strength);
        newInput.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showStrength(strength, s.toString());
            }
        });
        findViewById(R.id.acct_password_confirm).setOnClickListener(v -> change());
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void change() {
        final String oldPassword = oldInput.getPassword();
        final String newPassword = newInput.getPassword();
        if (!checkPassword(newPassword)) {
            return;
        }
        disposables.add(Single.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("oldPassword", oldPassword);
            body.addProperty("newPassword", newPassword);
            BaseResponse response = ApiClient.getService().updateUserPassword(RequestBodies.create(body)).execute().body();
            return response == null ? new BaseResponse() : response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() == 200) {
                ToastUtil.show(getString(R.string.acct_password_set));
                finish();
            } else {
                ToastUtil.show(ErrorMessages.getMessage(response.getCode(), getString(R.string.acct_password_failed)));
            }
        }, e -> ToastUtil.show(getString(R.string.phone_no_network))));
    }
}
