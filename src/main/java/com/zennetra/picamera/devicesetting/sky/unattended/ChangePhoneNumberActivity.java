/*
 * Changes a phone number of an unattended camera after first requesting a verification code for
 * the entered number. onCreate only sets the layout; initUI calls getData itself, so the extras
 * and camera are loaded before the views are filled. Pressing send checks the number, starts a
 * 60-second countdown on the button, locks the number field and asks the user-account API's
 * sendCaptcha for a code. Pressing confirm checks the code and posts the number and code to the
 * camera API. The caller's title decides whether answerPhone or sparePhone is sent, and both
 * network calls block on an io thread and report back on the main thread.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.api.UserAccountApi;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChangePhoneNumberActivity.class.getSimpleName();

    public static final String EXTRA_TITLE = "extra_title";
    private CommonTitleView titleView;
    private String title;
    private CameraInfo device;
    private EditText oldPhoneInput;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;
    /**
     * Replaced on every send press; the button stays disabled and unclickable until the previous
     * countdown's onFinish, so two timers do not run at once.
     */
    private CountdownTimer countDownTimer;
    /**
     * Shown while requestChangePhone is in flight and hidden again in onNext or onError.
     */
    private LoadingView loadingView = null;
    /**
     * Starts as the phone extra and is overwritten with the field's text whenever send is pressed.
     */
    private String phone;


    public static void start(Context context, String title, String inputText, CameraInfo device) {
        Intent intent = new Intent(context, ChangePhoneNumberActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_phone", inputText);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    /**
     * Only the main number demands a code here; for the spare number the empty-code check happens
     * in requestChangePhone, which skips it when the number field is empty.
     */
    private boolean validateVerifyCode() {
        if (isChangingMainPhone() && TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            ToastUtil.show(getString(R.string.input_verify_code_please));
            return false;
        }
        return true;
    }

    /**
     * Compares the title case-insensitively with the change_main_phone string; a null title yields
     * false, which means the spare number is edited.
     */
    private boolean isChangingMainPhone() {
        return getResources().getString(R.string.change_main_phone).equalsIgnoreCase(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attended_change_phone_number);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("extra_phone");
        title = intent.getStringExtra("extra_title");
        String deviceIotId = intent.getStringExtra("extra_iot_id");
        device = App.getInstance().getSessionHolder().getCameraById(deviceIotId);
    }

    /**
     * 处理UI
     */
    @Override
    protected void initUI() {
        // Called here rather than in onCreate so that title and phone are already set when the
        // views below are filled.
        getData();
        titleView = findViewById(R.id.view_title);
        titleView.setTitle(title);
        oldPhoneInput = findViewById(R.id.view_old_phone);
        oldPhoneInput.setText(phone);
        verifyCodeInput = findViewById(R.id.view_verify_code);
        sendCodeButton = findViewById(R.id.view_send_message_code);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.view_confirm).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * time is in milliseconds and the label shows whole seconds: 60000 appears as 60s at once,
     * then each tick shows the remaining time divided by 1000, with integer division dropping any
     * fraction.
     */
    public void startCountdown(long time) {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setClickable(false);
        sendCodeButton.setText(time / 1000l + "s");
        // Ticks every 1000 ms; onFinish restores the send label and makes the button usable again.
        countDownTimer = new CountdownTimer(1000l, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
            @Override
            public void onTick(CountdownTimer timer, long until) {
                sendCodeButton.setText(until / 1000l + "s");
            }

            @Override
            public void onFinish(CountdownTimer timer) {
                sendCodeButton.setText(R.string.send_message_code);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setClickable(true);
            }
        });

        countDownTimer.start(time);
    }

    @Override
    public void onClick(View v) {
        String text;
        switch (v.getId()) {
            case R.id.view_send_message_code:
                phone = oldPhoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    text = getString(R.string.current_phone_empty);
                    ToastUtil.show(text);
                } else {
                    // Passes either exactly 11 ASCII digits or, when DeviceUtils reports debug
                    // mode, any non-empty text.
                    if (phone.matches("[\\d]{11}") || DeviceUtils.isDebugMode()) {
                        // The countdown starts before the request, so the button stays locked for
                        // 60 seconds even if sending the code fails.
                        startCountdown(60 * 1000l);
                        requestVerifyCode(phone);
                        // Keeps the number submitted on confirm equal to the one the code was
                        // requested for; the countdown's onFinish does not re-enable this field.
                        oldPhoneInput.setEnabled(false);
                    } else {
                        text = getString(R.string.current_phone_not_correct);
                        ToastUtil.show(text);
                    }
                }
                break;
            case R.id.view_confirm:
                if (!validateVerifyCode()) {
                    break;
                }
                // Confirm does not repeat the 11-digit check; it submits whatever the field holds,
                // which is locked once a code has been requested.
                String phoneNum = oldPhoneInput.getText().toString();
                requestChangePhone(phoneNum);
                break;

            default:
                break;
        }
    }

    /**
     * Rejects a spare-number change that has a number but no code, shows the loading view, then
     * posts the chosen field, deviceKey and tenant id, passing the code as a separate argument of
     * updateUnattendedDevice. Example: spare number 13800138000 with an empty code is refused with
     * a toast before the loading view appears, while an empty number with an empty code goes
     * through.
     */
    private void requestChangePhone(String phoneNum) {
        final String verifyCode = verifyCodeInput.getText().toString();
        JsonObject body = new JsonObject();

        if (isChangingMainPhone()) {
            body.addProperty("answerPhone", phoneNum);
        } else {
            body.addProperty("sparePhone", phoneNum);
            if (TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(phoneNum)) {
                ToastUtil.show(getString(R.string.input_verify_code_please));
                return;
            }
        }
        // Shown only after every check has passed, so the early return above never leaves a
        // spinner on screen.
        loadingView.setVisibility(View.VISIBLE);
        body.addProperty("deviceKey", device.getRootCamera().getDeviceName());
        body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        RequestBody requestBody = RequestBodies.create(body);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                Call<BaseResponse> call = ApiClient.getCameraApi().updateUnattendedDevice(requestBody, verifyCode);
                // An IOException leaves result as an empty BaseResponse and an empty body makes it
                // null; both reach onNext as a blank response, not as an error.
                BaseResponse result = new BaseResponse();
                try {
                    retrofit2.Response<BaseResponse> response = call.execute();
                    result = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Skips emitting if the activity disposed the subscription during the blocking
                // call, so no view is touched after onDestroy.
                if (emitter.isDisposed()) {
                    Logger.w(TAG, "request change phone been disposed");
                } else {
                    if (result == null) {
                        emitter.onNext(new BaseResponse());
                    } else {
                        emitter.onNext(result);
                    }
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {

                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                        // Tracked in compositeDisposable so onDestroy cancels a pending change;
                        // onComplete and onError remove it again.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Logger.d(TAG, "requestChangePhone: " + JsonUtils.toJson(response));
                        loadingView.setVisibility(View.GONE);
                        // Code 200 closes the screen; otherwise the server's message, or
                        // failure_change_phone when it is empty, is shown and the form stays open
                        // for another attempt.
                        if (200 == response.getCode()) {
                            finish();
                        } else {
                            String message = response.getMessage();
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.failure_change_phone);
                            }
                            ToastUtil.show(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        compositeDisposable.remove(disposable);
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.failure_change_phone));
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * Posts the phone and tenant id to sendCaptcha; the response is used only for feedback, and
     * the code the user received is read later from verifyCodeInput.
     */
    private void requestVerifyCode(final String phoneNo) {
        Logger.d(TAG, "phoneNo: " + phoneNo);
        Observable.create(new ObservableOnSubscribe<ApiResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse> emitter) throws Exception {
                UserAccountApi api = ApiClient.getUserAccountApi();
                JsonObject body = new JsonObject();
                body.addProperty("phone", phoneNo);
                body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                Call<ApiResponse> call = api.sendCaptcha(RequestBodies.create(body));
                ApiResponse result = new ApiResponse();
                try {
                    Response<ApiResponse> response = call.execute();
                    result = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (emitter.isDisposed()) {
                    Logger.w(TAG, "captcha request been disposed");
                } else {
                    // An empty body becomes a blank ApiResponse, so onNext always runs and its
                    // code check picks the message.
                    if (result == null) {
                        emitter.onNext(new ApiResponse());
                    } else {
                        emitter.onNext(result);
                    }
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {

                    // This subscription is not added to compositeDisposable, so the clear in
                    // onDestroy does not cancel it.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        String text;
                        // Code 11204 is the only one with its own text, looked up in ErrorMessages
                        // with failure_business_busy as fallback; 200 stays silent and every other
                        // code shows failure_send_message_code.
                        if (11204 == response.getCode()) {
                            text = ErrorMessages.getMessage(response.getCode(), getString(R.string.failure_business_busy));
                        } else if (200 == response.getCode()) {
                            return;
                        } else {
                            text = getString(R.string.failure_send_message_code);
                        }
                        ToastUtil.show(text);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(getString(R.string.failure_send_message_code));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending change request before the activity is destroyed.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
