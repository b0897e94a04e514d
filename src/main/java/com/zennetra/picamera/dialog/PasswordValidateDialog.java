/*
 * Asks the signed-in user to confirm a captcha sent to their mobile number, and reports the result
 * through the listener inherited from BaseDialogFragment. initViews reads the phone from the app's
 * user info, wires the send-code control to sendCode and wires the right button to verifyCode; the
 * left button only calls onCancel. Both network calls run as blocking Retrofit calls inside an
 * Observable subscribed on the io scheduler, and their results are delivered on the main thread.
 * Each subscription is added to disposables, which is created in onCreate and disposed in
 * onDestroy, so late results are dropped.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.api.UserAccountApi;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.Call;

public class PasswordValidateDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String TAG = "PasswordValidateDialog";
    private TextView leftButton;
    private TextView rightButton;
    private TextView phoneNumberView;
    private LoginMessageCodeInputView captchaInput;


    /**
     * Holds every pending request; after it is disposed in onDestroy, the emitter checks in both
     * request bodies skip emitting.
     */
    private CompositeDisposable disposables;
    /**
     * Mobile number set in initViews and sent with both requests, so neither request method should
     * run before initViews.
     */
    private String phone;

    /**
     * Checks the entered code against the phone number; on code 200 the listener's onVerified is
     * called, and this method does not dismiss the dialog.
     */
    private void verifyCode() {
        // The code is read on the calling main thread and captured, so the background body does
        // not touch the input view.
        final String code = captchaInput.getMessageCode();

        // subscribeOn puts this body on the io scheduler even though it comes after observeOn,
        // while observeOn sends the callbacks below to the main thread.
        io.reactivex.Observable.create((ObservableOnSubscribe<ApiResponse>) emitter -> {
            Call<ApiResponse> call = ApiClient.getAccountApi().checkCaptcha(code, phone);
            ApiResponse apiResp = new ApiResponse();

            // An IOException leaves apiResp as the fresh ApiResponse, so a network failure still
            // arrives in onNext rather than onError.
            try {
                apiResp = call.execute().body();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            // If the subscription was disposed during the blocking call, nothing is emitted, so no
            // callback touches views of a destroyed dialog.
            if (emitter.isDisposed() == true) {
                Logger.warn(TAG, "checkCaptcha been disposed");
                return;
            }

            // A response without a body is replaced by an empty ApiResponse, so onNext never
            // receives null.
            if (apiResp == null) {
                emitter.onNext(new ApiResponse());
            } else {
                emitter.onNext(apiResp);
            }

            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        // Code 200 is the only success; every other code is handled in the
                        // branches below.
                        if (200 == response.getCode()) {
                            if (listener != null) {
                                listener.onVerified(PasswordValidateDialog.this);
                            }
                        } else {
                            String message;
                            if (11204 == response.getCode()) {
                                message = ErrorMessages.getMessage(response.getCode(), getString(R.string.failure_business_busy));
                            } else if (11144 == response.getCode()) {
                                // The wait time starts at 60 and is replaced by the server's value
                                // when present and numeric; for example, a wait time of "90" gives
                                // 90, while a non-numeric value keeps 60. The result is formatted
                                // by DateFormatUtils.formatDuration for the toast.
                                int retryAfter = 60;
                                if (response.getLimitInfo() != null) {
                                    try {
                                        retryAfter = Integer.parseInt(response.getLimitInfo().getWaitTime());
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                captchaInput.stopCountDown();
                                if (getContext() != null) {
                                    ToastUtil.show(String.format(getResources().getString(R.string.wait_for_time_retry), DateFormatUtils.formatDuration(getContext(), retryAfter)));
                                }
                                // This branch shows its own toast and returns, skipping the shared
                                // toast below.
                                return;
                            } else if (200 == response.getCode()) {
                                return;
                            } else {
                                // Other codes use the server's message if it is non-empty,
                                // otherwise the failure_send_message_code string, passed together
                                // with the code to ErrorMessages.getMessage.
                                message = ErrorMessages.getMessage(response.getCode(), TextUtils.isEmpty(response.getMessage()) ? getString(R.string.failure_send_message_code) : response.getMessage());
                            }

                            ToastUtil.show(message);
                            captchaInput.stopCountDown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.failure_send_message_code));
                        captchaInput.stopCountDown();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests a new captcha for the phone number, sending the region's phone code, the phone and
     * a tenant id as a JSON body; its response handling matches verifyCode except on success.
     */
    private void sendCode() {
        Observable.create(new ObservableOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse> emitter) throws Exception {
                UserAccountApi api = ApiClient.getAccountApi();
                JsonObject body = new JsonObject();
                body.addProperty("phoneCode", App.getInstance().getRegionInfo().getPhoneCode());
                body.addProperty("phone", phone);
                body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

                Call<ApiResponse> call = api.sendCaptcha(RequestBodies.create(body));
                ApiResponse apiResp = new ApiResponse();

                try {
                    apiResp = call.execute().body();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }

                if (emitter.isDisposed() == true) {
                    Logger.warn(TAG, "checkCaptcha been disposed");
                    return;
                }

                if (apiResp == null) {
                    emitter.onNext(new ApiResponse());
                } else {
                    emitter.onNext(apiResp);
                }

                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        Log.d(TAG, "onNext: " + response.getCode());
                        if (200 == response.getCode()) {
                            // On success, the input's countdown starts at 60 * 1000 = 60000
                            // milliseconds.
                            long duration = 60 * DateUtils.SECOND_IN_MILLIS;
                            captchaInput.startCountDown(duration);
                        } else {
                            String message;
                            if (11204 == response.getCode()) {
                                message = ErrorMessages.getMessage(response.getCode(), getString(R.string.failure_business_busy));
                            } else if (11144 == response.getCode()) {
                                int retryAfter = 60;
                                if (response.getLimitInfo() != null) {
                                    try {
                                        retryAfter = Integer.parseInt(response.getLimitInfo().getWaitTime());
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                captchaInput.stopCountDown();
                                if (getContext() != null) {
                                    ToastUtil.show(String.format(getResources().getString(R.string.wait_for_time_retry), DateFormatUtils.formatDuration(getContext(), retryAfter)));
                                }
                                return;
                            } else if (200 == response.getCode()) {
                                return;
                            } else {
                                message = ErrorMessages.getMessage(response.getCode(), TextUtils.isEmpty(response.getMessage()) ? getString(R.string.failure_send_message_code) : response.getMessage());
                            }
                            ToastUtil.show(message);
                            captchaInput.stopCountDown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError :" + e.getMessage());
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.failure_send_message_code));
                        captchaInput.stopCountDown();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_left:
                // Cancelling only notifies the listener; this class does not dismiss the dialog
                // itself.
                if (listener != null) {
                    listener.onCancel(PasswordValidateDialog.this);
                }
                break;
            case R.id.view_right:
                verifyCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so it exists before any click on the later-built views can start a
        // request.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clears the entered code whenever the hidden state changes; captchaInput must already be
        // bound by initViews.
        captchaInput.setMessageCode("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_password_validate;
    }

    @Override
    protected void initViews(View root) {
        phoneNumberView = root.findViewById(R.id.phone_number);
        captchaInput = root.findViewById(R.id.verify_code_input);
        leftButton = root.findViewById(R.id.view_left);
        leftButton.setOnClickListener(this);
        rightButton = root.findViewById(R.id.view_right);
        rightButton.setOnClickListener(this);
        captchaInput.setSendMessageCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        // The phone is read from the app's user info each time the views are built.
        phone = App.getInstance().getUserInfo().getMobile();
        phoneNumberView.setText(phone);
    }
}
