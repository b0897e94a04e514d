/*
 * Signs a user in with phone and password. login posts both to loginWithAccount on an io thread; a
 * 200 answer with a payload goes to onSignedIn, and any other answer shows the ErrorMessages text
 * for its code. onSignedIn stores the refresh token and a user row, puts the auth code into App's
 * user info, and calls LoginBusiness.authCodeLogin, whose success opens HomeActivity and finishes
 * this screen.
 */
package com.zennetra.picamera.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.skyhttp.login.LoginResponse;
import com.zennetra.picamera.skyhttp.login.TokenData;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows only the login layout. initUI is left empty, so nothing is wired up here.
 * (Wired: phone and password sign in to the cloud, then to the device service with the auth code
 * the cloud gives, and go home; the links open the SMS screens for sign-up and password reset.)
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private LoginPhoneInputView2 phoneInput;
    private PasswordEditTextView3 passwordInput;

    @Override
    protected void initUI() {
        phoneInput = (LoginPhoneInputView2) findViewById(R.id.view_phone_no_input);
        passwordInput = (PasswordEditTextView3) findViewById(R.id.view_input_password);
        phoneInput.setPhoneNo(PreferenceHelper.getLoginPhoneNumber(this));
        findViewById(R.id.acct_login_button).setOnClickListener(v -> login());
        // Sign-up and the forgot link open the same code screen, in mode 1 and mode 2
        // respectively.
        findViewById(R.id.acct_login_register).setOnClickListener(v -> CaptchaObtainActivity.start(this, 1));
        findViewById(R.id.acct_login_forgot).setOnClickListener(v -> CaptchaObtainActivity.start(this, 2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    private void login() {
        String phone = phoneInput.getPhoneNo();
        String password = passwordInput.getPassword();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(R.string.acct_login_empty));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("password", password);
        Single.fromCallable(() -> {
            LoginResponse response = ApiClient.getUserAccountApi().loginWithAccount(RequestBodies.create(body)).execute().body();
            // A missing body becomes an empty LoginResponse, because RxJava's fromCallable treats
            // a null return as an error; the empty response then goes through the same code check.
            return response == null ? new LoginResponse() : response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response.getCode() == 200 && response.getPayload() != null) {
                onSignedIn(phone, response.getPayload());
            } else {
                ToastUtil.show(ErrorMessages.getMessage(response.getCode(), getString(R.string.acct_login_failed)));
            }
        }, e -> ToastUtil.show(getString(R.string.phone_no_network)));
    }

    /** Keeps the session and the user row as the start screen reads them, then signs in to the device service. */
    private void onSignedIn(String phone, TokenData data) {
        LoginBusiness2.getInstance().saveRefreshToken(new RefreshToken(data));
        UserEntity user = new UserEntity();
        user.setId(data.getUserId());
        user.setAccount(data.getAccount());
        // The access token is stored in the openId column.
        user.setOpenId(data.getAccessToken());
        user.setMobile(phone);
        user.setNickName(data.getNickName());
        user.setAvatar(data.getAvatar());
        // getCreateTime is taken as milliseconds since the epoch, the unit java.util.Date(long)
        // expects.
        user.setCreateTime(new java.util.Date(data.getCreateTime()));
        App.getInstance().getDaoSession().getTbUserDao().insertOrReplace(user);
        // Round-trips through Gson to add an authCode property to the UserInfo2 built from the row
        // before it is handed to App.
        JsonObject info = new Gson().toJsonTree(new UserInfo2(user)).getAsJsonObject();
        info.addProperty("authCode", data.getAuthCode());
        App.getInstance().setUserInfo(new Gson().fromJson(info, UserInfo2.class));
        LoginBusiness.authCodeLogin(data.getAuthCode(), new ILoginCallback() {
            // This code does not set the callback's thread, so the screen change and the toast are
            // posted with runOnUiThread.
            @Override
            public void onLoginSuccess() {
                runOnUiThread(() -> {
                    HomeActivity.startWithBannerDefault(LoginActivity.this, true);
                    finish();
                });
            }

            @Override
            public void onLoginFailed(int code, String message) {
                runOnUiThread(() -> ToastUtil.show(getString(R.string.acct_login_failed)));
            }
        });
    }
}
