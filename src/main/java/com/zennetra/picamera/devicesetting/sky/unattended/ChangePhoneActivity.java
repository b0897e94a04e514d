/*
 * Lets the user replace one of the phone numbers stored for an unattended camera, without a
 * verification code. start passes the screen title, the current number and the camera's IoT id as
 * extras. getData looks the camera up again through the session holder, shows the title and fills
 * the input. On confirm the input must be exactly 11 digits; requestChangePhone then sends it on
 * an RxJava io thread and handles the reply on the main thread, closing the screen on code 200 and
 * showing a toast otherwise. The title decides which number is changed, so the caller's title must
 * match the change_main_phone string to edit the main number.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.mine.CommonInputView;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChangePhoneActivity.class.getSimpleName();

    private CommonTitleView titleView = null;
    private CommonInputView inputView = null;

    /**
     * Kept from the extra because requestChangePhone compares it with the change_main_phone string
     * to choose between answerPhone and sparePhone.
     */
    private String title;
    /**
     * Resolved in getData from the IoT id; requestChangePhone reads its root camera's device name
     * as deviceKey, so getData must have run before confirm is pressed.
     */
    private CameraInfo device;

    /**
     * Only the camera's IoT id travels in the intent, not the CameraInfo; the new screen looks the
     * camera up in the session holder, so it must be known there, and device must be non-null
     * here.
     */
    public static void start(Context context, String title, String inputText, CameraInfo device) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_phone", inputText);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }
    /**
     * 处理UI
     */
    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        inputView = findViewById(R.id.view_editor);
        findViewById(R.id.tv_confirm_change_info).setOnClickListener(this);
    }

    /**
     * Relies on initUI having already bound titleView and inputView; with a null intent it returns
     * early, leaving the form empty and device unset.
     */
    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (null == intent) {
            Logger.e(TAG, "getData. intent is null");
            return;
        }

        String camerIotId = intent.getStringExtra("extra_iot_id");
        Logger.d(TAG, "iotId: " + camerIotId);
        device = App.getInstance().getSessionHolder().getCameraById(camerIotId);

        String title = intent.getStringExtra("extra_title");
        titleView.setTitle(title);
        // A missing title extra leaves this null, which later selects sparePhone.
        this.title = title;

        String inputContent = intent.getStringExtra("extra_phone");
        inputView.setInputText(inputContent);

        inputView.setIcon(R.drawable.my_icon_mine);
        inputView.setHint(getString(R.string.please_input_phone_number));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_confirm_change_info == id) {
            String phoneNum = inputView.getInputText();
            if (validatePhone(phoneNum)) {
                requestChangePhone(phoneNum);
            }
        }
    }

    /**
     * Checks run in order and each failure shows its own toast, so an empty input never reaches
     * the format check.
     */
    private boolean validatePhone(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.show(getString(R.string.current_phone_empty));
            return false;
        }

        // matches needs the whole string to fit, and \d without flags means ASCII 0-9: 13800138000
        // passes, while 1380013800 (10 digits), a number with spaces or a leading + fails.
        if (!phoneNum.matches("[\\d]{11}")) {
            ToastUtil.show(getString(R.string.current_phone_not_correct));
            return false;
        }

        return true;
    }

    private void requestChangePhone(String phoneNum) {
        JsonObject body = new JsonObject();
        String changePhoneTitle = getResources().getString(R.string.change_main_phone);
        // equalsIgnoreCase returns false for a null title, so an absent or different title updates
        // sparePhone instead of answerPhone.
        if (changePhoneTitle.equalsIgnoreCase(title)) {
            body.addProperty("answerPhone", phoneNum);
        } else {
            body.addProperty("sparePhone", phoneNum);
        }
        body.addProperty("deviceKey", device.getRootCamera().getDeviceName());
        body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        RequestBody requestBody = RequestBodies.create(body);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                // Runs synchronously on the io thread; the empty second argument is the
                // verification code, which this screen does not collect.
                Call<BaseResponse> call = ApiClient.getCameraApi().updateUnattendedDevice(requestBody, "");
                // Starts as an empty response so an IOException still leaves something to emit; a
                // call that succeeds with no body sets result to null, handled below.
                BaseResponse result = new BaseResponse();
                try {
                    Response<BaseResponse> response = call.execute();
                    result = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the subscription was disposed while the call blocked, nothing is emitted, so
                // no UI callback runs after the activity is destroyed.
                if (emitter.isDisposed()) {
                    Logger.w(TAG, "request change phone been disposed");
                } else {
                    // Network failures and empty bodies both reach onNext as a blank BaseResponse
                    // rather than onError, so the code check in onNext is what reports them.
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
                        // Registered with the activity's compositeDisposable so onDestroy can
                        // cancel a request in flight; onComplete and onError remove it again.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        Logger.d(TAG, "requestChangePhone: " + JsonUtils.toJson(baseResponse));
                        // Only code 200 closes the screen; any other code shows the server
                        // message, or failure_change_phone when that message is empty.
                        if (200 == baseResponse.getCode()) {
                            finish();
                        } else {
                            String message = baseResponse.getMessage();
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.failure_change_phone);
                            }
                            ToastUtil.show(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        compositeDisposable.remove(disposable);
                        ToastUtil.show(getString(R.string.failure_change_phone));
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        getData();
    }

    @Override
    protected void onDestroy() {
        // Disposes any pending request before the activity goes away, which makes the io-thread
        // code take its isDisposed branch.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
