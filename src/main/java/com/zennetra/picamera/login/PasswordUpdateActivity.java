package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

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
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Sets a password: for a new account (type 1, after its SMS code was verified), for an account
 * whose password was forgotten (type 2, likewise), or for the signed-in account that has none.
 */
public class PasswordUpdateActivity extends PasswordActivity {

    private static final String EXTRA_ACCOUNT = "extra_account";
    private static final String EXTRA_CODE = "extra_message_code";
    private static final String EXTRA_TYPE = "extra_activity_type";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private PasswordEditTextView3 passwordInput;
    private PasswordStrengthView strengthView;

    /** The signed-in account sets its first password. */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordUpdateActivity.class));
    }

    /** Registers (type 1) or resets (type 2) the account of a verified phone and code. */
    public static void start(Context context, String account, String messageCode, int activityType) {
        Intent intent = new Intent(context, PasswordUpdateActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_CODE, messageCode);
        intent.putExtra(EXTRA_TYPE, activityType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_update);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.acct_password_old).setVisibility(View.GONE);
        passwordInput = findViewById(R.id.acct_password_new);
        strengthView = findViewById(R.id.acct_password_strength);
        passwordInput.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showStrength(strengthView, s.toString());
            }
        });
        findViewById(R.id.acct_password_confirm).setOnClickListener(v -> save());
    }

    @Override
    public void setLoadingVisibility(int visibility) {
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /** Weak for one kind of character, medium for two, strong for three or more. */
    void showStrength(PasswordStrengthView view, String password) {
        int strength = getPasswordStrength(password);
        view.setVisibility(strength == 0 ? View.INVISIBLE : View.VISIBLE);
        if (strength >= 3) {
            view.showStrong();
        } else if (strength == 2) {
            view.showMedium();
        } else {
            view.showWeak();
        }
    }

    /** Whether a password may be saved; tells the user the rule when not. */
    boolean checkPassword(String password) {
        if (!isPasswordValid(password) || hasIllegalCharacters(password)) {
            ToastUtil.show(getString(R.string.acct_password_rule));
            return false;
        }
        return true;
    }

    private void save() {
        final String password = passwordInput.getPassword();
        if (!checkPassword(password)) {
            return;
        }
        final String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        final String code = getIntent().getStringExtra(EXTRA_CODE);
        final int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        disposables.add(Single.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("password", password);
            Call<BaseResponse> call;
            if (account == null) {
                call = ApiClient.getService().setUpPassword(RequestBodies.create(body));
            } else {
                body.addProperty("phone", account);
                body.addProperty("captcha", code);
                RequestBody request = RequestBodies.create(body);
                call = type == 1 ? ApiClient.getUserAccountApi().registerConsumerUser(request)
                        : ApiClient.getUserAccountApi().foundPassword(request);
            }
            BaseResponse response = call.execute().body();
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
