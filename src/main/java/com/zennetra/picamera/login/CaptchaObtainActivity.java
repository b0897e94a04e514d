/*
 * Lets a user prove a phone number by SMS code and then hands off to PasswordUpdateActivity. It
 * has two modes, chosen by the intent's activityType: 1 requires an unregistered number and shows
 * the protocol view, and 2 requires a registered one. The send-code button validates the number
 * and runs checkAccountThenSendCode, which starts a 60 s countdown and calls sendMessageCode only
 * when the registration state fits the mode. The confirm button runs verifyAccount, which asks the
 * server again and goes on through handleAccountState to checkCaptcha, whose 200 answer opens the
 * next screen and finishes this one. Every network call runs on an io thread and reports back on
 * the main thread, where loadingView, toasts, the countdown and loginLimitView are updated.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.login.view.SimpleTextWatcher;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.api.UserAccountApi;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CaptchaObtainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CaptchaObtainActivity.class.getSimpleName();
    private TextView confirmButton = null;
    private LoginPhoneInputView2 phoneInput = null;
    private LoginMessageCodeInputView messageCodeInput = null;
    private ProtocolView protocolView = null;
    private LoadingView loadingView = null;
    private CommonTitleView titleView;
    private LoginLimitView loginLimitView;
    /**
     * Mode from the intent extra, 1 until readActivityType runs. Only the values 1 and 2 have
     * behaviour in initUI, handleAccountState and checkAccountThenSendCode.
     */
    private int activityType = 1;
    /**
     * Built once in initUI and played on protocolView when the user tries to continue in mode 1
     * without agreeing.
     */
    private Animation shakeAnimation;

    /**
     * Validates the inputs, then sends the code and number to checkCaptcha on the server. It is
     * reached from handleAccountState once the registration state fits the mode, so on the confirm
     * path the same input checks that verifyAccount made run a second time.
     */
    private void checkCaptcha(String phone, String messageCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getString(R.string.please_input_phone_number));
            return;
        }
        // Outside the overseas case a number must be exactly eleven digits: "12345678901" passes,
        // while a ten-digit number or one with a "+" prefix is rejected.
        if (!phone.matches("[\\d]{11}") && !DeviceUtils.isOverseas()) {
            ToastUtil.show(getString(R.string.phone_number_incorrect));
            return;
        }
        if (TextUtils.isEmpty(messageCode)) {
            ToastUtil.show(getString(R.string.invalid_message_code, messageCode));
            return;
        }
        // The agreement check applies only to mode 1 when not overseas, the same cases in which
        // initUI leaves protocolView visible.
        if (activityType == 1 && !protocolView.isAgreed() && !DeviceUtils.isOverseas()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtil.show(getString(R.string.login_after_agree));
            return;
        }
        phoneInput.clearFocus();
        messageCodeInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<ApiResponse>() {

            @Override
            public void subscribe(ObservableEmitter<ApiResponse> emitter) throws Exception {
                Call<ApiResponse> call = ApiClient.getUserAccountApi().checkCaptcha(messageCode, phone);
                // This empty ApiResponse is emitted when execute throws IOException or returns no
                // body, so onNext still runs and clears loadingView instead of onError firing.
                ApiResponse smsResponse = new ApiResponse();
                ApiResponse response = null;
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the subscription was disposed while the blocking call ran, nothing is emitted
                // and no callback touches the views.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "checkCaptcha been disposed");
                    return;
                }
                if (null == response) {
                    emitter.onNext(smsResponse);
                } else {
                    emitter.onNext(response);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ApiResponse smsResponse) {
                        Logger.debug(TAG, "smsResponse: " + JsonUtils.toJson(smsResponse));
                        // Returns before any view work once the activity is destroyed.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (200 == smsResponse.getCode()) {
                            openPasswordUpdate(phone, messageCode);
                        } else if (11144 == smsResponse.getCode()) {
                            int allowedAt = 60;
                            if (smsResponse.getLimitInfo() != null) {
                                try {
                                    allowedAt = Integer.valueOf(smsResponse.getLimitInfo().getWaitTime()).intValue();
                                } catch (NumberFormatException exception) {
                                    exception.printStackTrace();
                                }
                            }
                            // INVISIBLE rather than GONE, unlike the other branches, so the view
                            // keeps its place in the layout while loginLimitView is shown.
                            loadingView.setVisibility(View.INVISIBLE);
                            loginLimitView.showLimit(allowedAt * 1000);
                        } else {
                            // Any other code shows the text ErrorMessages maps to it, with the
                            // server message as fallback, or check_failure when that message is
                            // empty.
                            ToastUtil.show(
                                    ErrorMessages.getMessage(smsResponse.getCode(),
                                            TextUtils.isEmpty(smsResponse.getMessage()) ? getString(R.string.check_failure) : smsResponse.getMessage()));
                        }
                        // The finished subscription leaves compositeDisposable so entries do not
                        // pile up across repeated submits.
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.check_failure));
                        loadingView.setVisibility(View.GONE);
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Entry point of the confirm button. It repeats checkCaptcha's input checks, then asks
     * checkMobileRegistered whether the number has an account and passes the answer to
     * handleAccountState.
     */
    private void verifyAccount(String phone, String messageCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(getString(R.string.please_input_phone_number));
            return;
        }
        if (!phone.matches("[\\d]{11}") && !DeviceUtils.isOverseas()) {
            ToastUtil.show(getString(R.string.phone_number_incorrect));
            return;
        }
        if (TextUtils.isEmpty(messageCode)) {
            ToastUtil.show(getString(R.string.invalid_message_code, messageCode));
            return;
        }
        if (activityType == 1 && !protocolView.isAgreed() && !DeviceUtils.isOverseas()) {
            protocolView.startAnimation(shakeAnimation);
            ToastUtil.show(getString(R.string.login_after_agree));
            return;
        }
        phoneInput.clearFocus();
        messageCodeInput.clearFocus();
        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<BaseResponse>() {

            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                // An IOException from execute is not caught here; Single.create routes it to the
                // error Consumer below, which shows check_account_failed.
                Response<BaseResponse> response = ApiClient.getUserAccountApi().checkMobileRegistered(phone).execute();
                // A response with no body, as Retrofit gives for non-2xx statuses, becomes a new
                // BaseResponse and is judged by the same code checks in accept.
                BaseResponse emptyResponse = new BaseResponse();
                if (null != response && null != response.body()) {
                    emitter.onSuccess(response.body());
                } else {
                    emitter.onSuccess(emptyResponse);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {

                    @Override
                    public void accept(BaseResponse result) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // 200: the phone is registered, 400: it is not
                        if (result.getCode() == 200) {
                            handleAccountState(true, phone, messageCode);
                        } else if (result.getCode() == 400) {
                            handleAccountState(false, phone, messageCode);
                        } else {
                            ToastUtil.show(
                                    ErrorMessages.getMessage(result.getCode(),
                                            TextUtils.isEmpty(result.getMessage()) ? getString(R.string.check_account_failed) : result.getMessage()));
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable t) throws Exception {
                        t.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.check_account_failed));
                    }
                });
    }

    /**
     * Checks whether the phone is registered and sends the message code if that fits the activity type.
     */
    private void checkAccountThenSendCode(String phone) {
        // The overlay covers only the registration lookup; sendMessageCode does not show it.
        loadingView.setVisibility(View.VISIBLE);
        // Success means the server answered with a body whose code is 200 (registered) or 400
        // (unregistered). Data is true only when that body's code is 200.
        compositeDisposable.add(Single.create(new SingleOnSubscribe<RxResponse<Boolean>>() {

            @Override
            public void subscribe(SingleEmitter<RxResponse<Boolean>> emitter) throws Exception {
                Response<BaseResponse> response = ApiClient.getUserAccountApi().checkMobileRegistered(phone).execute();
                RxResponse<Boolean> resp = new RxResponse<>();
                // Both flags start false, so each branch below only raises what the server answer
                // proves.
                resp.setData(false);
                resp.setSuccess(false);
                if (null != response && null != response.body()) {
                    BaseResponse baseResponse = response.body();
                    if (200 == baseResponse.getCode()) {
                        resp.setSuccess(true);
                        resp.setData(true);
                    } else if (400 == baseResponse.getCode()) {
                        resp.setSuccess(true);
                    } else {
                        resp.setMessage(CaptchaObtainActivity.this.getString(R.string.check_account_failed));
                    }
                } else {
                    resp.setMessage(CaptchaObtainActivity.this.getString(R.string.check_account_failed));
                }
                emitter.onSuccess(resp);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<RxResponse<Boolean>>() {

                    @Override
                    public void accept(RxResponse<Boolean> result) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        if (result.isSuccess()) {
                            boolean isRegistered = result.getData();
                            // Mode 1 with an unregistered number, or mode 2 with a registered one,
                            // starts a 60 000 ms countdown and sends the code. Each of the two
                            // mismatches only shows a toast, and a mode other than 1 or 2 does
                            // nothing.
                            if ((isRegistered && activityType == 2)
                                    || (!isRegistered && activityType == 1)) {
                                // The countdown starts before the send result is known;
                                // sendMessageCode stops it on each failure path so the user can
                                // request a code again.
                                messageCodeInput.startCountDown(60 * 1000L);
                                sendMessageCode(phone);
                            } else if (isRegistered && activityType == 1) {
                                ToastUtil.show(getString(R.string.account_exist));
                            } else if (!isRegistered && activityType == 2) {
                                ToastUtil.show(getString(R.string.account_unregister));
                            }
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable t) throws Exception {
                        t.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(CaptchaObtainActivity.this.getString(R.string.check_account_failed));
                    }
                }));
    }

    /**
     * Falls back to mode 1 when the extra is absent.
     */
    private void readActivityType() {
        Intent intent = getIntent();
        if (intent != null) {
            activityType = intent.getIntExtra("extra_activity_type", 1);
        }
    }

    /**
     * finish removes this screen, so going back from PasswordUpdateActivity does not return to the
     * code form.
     */
    private void openPasswordUpdate(String account, String messageCode) {
        PasswordUpdateActivity.start(this, account, messageCode, activityType);
        finish();
    }

    /**
     * Called by verifyAccount with the server's registration answer. Only the state that matches
     * the mode goes on to checkCaptcha; a mismatch shows account_exist or account_unregister, and
     * modes other than 1 and 2 do nothing.
     */
    private void handleAccountState(final boolean isRegister, final String account, final String messageCode) {
        Logger.debug(TAG, "activityType:" + activityType + " ,isRegister:" + isRegister);
        if (activityType == 1) {
            if (!isRegister) {
                checkCaptcha(account, messageCode);
            } else {
                ToastUtil.show(getString(R.string.account_exist));
            }
        } else if (activityType == 2) {
            if (isRegister) {
                checkCaptcha(account, messageCode);
            } else {
                ToastUtil.show(getString(R.string.account_unregister));
            }
        }
    }


    /**
     * Posts the number to sendCaptcha and reacts only to failures. A 200 answer leaves running the
     * countdown that checkAccountThenSendCode started.
     */
    private void sendMessageCode(String phone) {
        Observable.create(new ObservableOnSubscribe<ApiResponse>() {

            @Override
            public void subscribe(ObservableEmitter<ApiResponse> emitter) throws Exception {
                UserAccountApi api = ApiClient.getUserAccountApi();
                JsonObject object = new JsonObject();
                // phoneCode is sent only when phoneInput holds a region, which onResume copies
                // from App.
                if (!TextUtils.isEmpty(phoneInput.getRegion())) {
                    object.addProperty("phoneCode", phoneInput.getRegion());
                }
                object.addProperty("phone", phone);
                object.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ApiResponse> call = api.sendCaptcha(RequestBodies.create(object));
                // Declared as BaseResponse but built as ApiResponse, which is why the emit below
                // goes through a raw Emitter cast. It carries the HTTP status when Retrofit
                // returns no body, so a 500 reply without a body reaches onNext as code 500 and
                // takes the generic failure branch.
                BaseResponse baseResponse = new ApiResponse();
                ApiResponse response = null;
                try {
                    Response<ApiResponse> restResponse = call.execute();
                    response = restResponse.body();
                    baseResponse.setCode(restResponse.code());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Nothing is emitted once the subscription is disposed, so the countdown and
                // toasts are left alone after it is cleared.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "captcha request been disposed");
                    return;
                }
                if (null == response) {
                    ((Emitter) emitter).onNext(baseResponse);
                } else {
                    emitter.onNext(response);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        // 11204 shows the busy message and stops the countdown so the send button
                        // can be used again.
                        if (11204 == response.getCode()) {
                            ToastUtil.show(ErrorMessages.getMessage(response.getCode(), getString(R.string.failure_business_busy)));
                            messageCodeInput.stopCountDown();
                        } else if (11144 == response.getCode()) {
                            // Same limit handling as in checkCaptcha: seconds from limitInfo with
                            // a default of 60, turned into milliseconds for showLimit. The
                            // countdown is stopped as well.
                            int allowedAt = 60;
                            if (response.getLimitInfo() != null) {
                                try {
                                    allowedAt = Integer.valueOf(response.getLimitInfo().getWaitTime()).intValue();
                                } catch (NumberFormatException exception) {
                                    exception.printStackTrace();
                                }
                            }
                            loadingView.setVisibility(View.INVISIBLE);
                            messageCodeInput.stopCountDown();
                            loginLimitView.showLimit(allowedAt * 1000);
                        } else if (200 != response.getCode()) {
                            ToastUtil.show(
                                    ErrorMessages.getMessage(response.getCode(),
                                            TextUtils.isEmpty(response.getMessage()) ? getString(R.string.failure_send_message_code) : response.getMessage()));
                            messageCodeInput.stopCountDown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.failure_send_message_code));
                        messageCodeInput.stopCountDown();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Pass 1 or 2; readActivityType reads the value back under the same extra key.
     */
    public static void start(Context context, int activityType) {
        Intent intent = new Intent(context, CaptchaObtainActivity.class);
        intent.putExtra("extra_activity_type", activityType);
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
        confirmButton.setText(getString(R.string.next_step));
        phoneInput = (LoginPhoneInputView2) findViewById(R.id.view_phone_no_input);
        messageCodeInput = (LoginMessageCodeInputView) findViewById(R.id.view_message_code_input);
        protocolView = (ProtocolView) findViewById(R.id.view_user_protocol);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        loginLimitView = (LoginLimitView) findViewById(R.id.view_login_limit);

        // Both actions start disabled, and the text watchers below enable them as the fields fill.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        messageCodeInput.setSendCaptchaViewEnable(false);
        messageCodeInput.setSendMessageCodeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = phoneInput.getPhoneNo();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getString(R.string.please_input_phone_number));
                    return;
                }
                if (!phone.matches("[\\d]{11}") && !DeviceUtils.isOverseas()) {
                    ToastUtil.show(getString(R.string.phone_number_incorrect));
                    return;
                }
                checkAccountThenSendCode(phone);
            }
        });
        // Moves 15 px to the right and back, with CycleInterpolator(3) repeating the motion three
        // times within 500 ms.
        shakeAnimation = new TranslateAnimation(0, 15, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(3.0f));
        shakeAnimation.setDuration(500);
        protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolClickListener() {

            @Override
            public void onUserProtocolClick() {
                EventTracker.trackUserProtocolClick(CaptchaObtainActivity.this);
                ProtocolActivity.start(CaptchaObtainActivity.this, ProtocolActivity.SERVICE_TERMS_URL);
            }

            @Override
            public void onPrivacyPolicyClick() {
                EventTracker.trackPrivacyPolicyClick(CaptchaObtainActivity.this);
                ProtocolActivity.start(CaptchaObtainActivity.this, ProtocolActivity.PRIVACY_POLICY_URL);
            }
        });
        phoneInput.setOnRegionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RegionSelectActivity.start(CaptchaObtainActivity.this);
            }
        });
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // While a countdown runs, the send button stays as the countdown leaves it;
                // otherwise it follows whether a number has been typed.
                if (!messageCodeInput.isCountingDown()) {
                    messageCodeInput.setSendCaptchaViewEnable(!TextUtils.isEmpty(s));
                }
                // Confirm needs both fields to be non-empty. Each watcher checks the other field,
                // so filling the fields in either order enables it.
                boolean enable = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(messageCodeInput.getMessageCode());
                confirmButton.setEnabled(enable);
            }
        });
        messageCodeInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneInput.getPhoneNo());
                confirmButton.setEnabled(enable);
            }
        });
        // Title and protocol visibility depend on the mode; a value other than 1 or 2 leaves the
        // layout defaults.
        if (activityType == 1) {
            titleView.setTitle(getString(R.string.register_new_account));
            protocolView.setVisibility(View.VISIBLE);
        } else if (activityType == 2) {
            titleView.setTitle(getString(R.string.phone_verify));
            protocolView.setVisibility(View.GONE);
        }
        // Prefills the stored login number when one exists.
        String phone = PreferenceHelper.getLoginPhoneNumber(this);
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setPhoneNo(phone);
        }
        // Overseas, the protocol is hidden even in mode 1, which matches the checks that skip
        // isAgreed overseas.
        if (DeviceUtils.isOverseas()) {
            protocolView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // initUI registers this listener only on view_confirm, so this is the confirm path into
        // verifyAccount.
        int id = v.getId();
        if (id == R.id.view_confirm) {
            verifyAccount(phoneInput.getPhoneNo(), messageCodeInput.getMessageCode());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so any later code, including initUI's mode branches, sees
        // the intent's value rather than the default.
        readActivityType();
        setContentView(R.layout.activity_captcha_obtain);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and takes the current region from App, so a region changed while
        // the screen was away shows up.
        phoneInput.setRegion(App.getInstance().getRegionInfo().getPhoneCode());
    }
}
