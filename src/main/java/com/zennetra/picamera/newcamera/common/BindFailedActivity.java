/*
 * Shows why a device bind failed and lets the user retry. The launcher passes an error code, an
 * optional message and optionally the SetupInfo in the intent. getData reads them into fields and
 * picks the text for resultText from the code. For code 2064 the text is blanked, and
 * queryOwnerInfo fetches the device's users on an IO thread, then shows the masked phone of the
 * first owner with role "1" on the main thread. The re-add button runs retryBinding, which picks
 * the QR scan screen or the device init screen from the setup info and closes this screen.
 */
package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.newcamera.model.DeviceOwner;
import com.zennetra.picamera.newcamera.binding.DeviceOwnerResponse;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.skyhttp.ApiClient;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BindFailedActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = TimeoutFailedActivity.class.getSimpleName();
    private View reAddButton;
    /**
     * Null when launched through start(), which sends no setup info; queryOwnerInfo then queries
     * with an empty device name, and retryBinding goes to QR scan.
     */
    private SetupInfo setupInfo;
    private TextView resultText;
    /**
     * Fallback when the intent has no extra_error_code; it is the same value as
     * FinalNodeActivity.ERROR_UNKNOWN.
     */
    public static final int DEFAULT_ERROR_CODE = 603;
    private int errorCode ;
    private String errorMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_binding_failed);
        getData();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
        errorCode = intent.getIntExtra("extra_error_code", DEFAULT_ERROR_CODE);
        errorMessage = intent.getStringExtra("extra_error_msg");
        // The template filled with the code is the default text; the branches below replace it for
        // specific codes, and any other code, for example 603, keeps it.
        resultText.setText(String.format(getString(R.string.bind_failed_template),Integer.valueOf(errorCode)));
        resultText.setGravity(Gravity.CENTER);
        // 2064 starts with an empty text because the owner lookup fills it in later; if the lookup
        // finds no owner with role "1", the text stays empty.
        if (errorCode == 2064){
            resultText.setText("");
            queryOwnerInfo();
        }else if (errorCode ==  6618){
            resultText.setText(R.string.bind_failed_6618);
        }else if(errorCode == 6608){
            resultText.setText(R.string.bind_failed_6608);
        }else if (errorCode == 11007){
            showMaskedPhone(errorMessage);
        }
    }

    @Override
    protected void initUI() {
        reAddButton = findViewById(R.id.view_re_add);
        reAddButton.setOnClickListener(this);
        resultText = findViewById(R.id.view_bind_result);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.view_re_add) {
            retryBinding();

        } else {
            Logger.debug(TAG, "onClick: ");
        }
    }
    /**
     * Passes setupInfo on so the init flow can reuse it, then closes this screen.
     */
    private void openInitDevice(){
        InitDeviceActivity.start(BindFailedActivity.this, setupInfo);
        this.finish();
    }

    private void openQrScan(){
        ScanCamera2QRCodeActivity.start(BindFailedActivity.this);
        this.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Launches without setup info, so a retry always leads to QR scan and the owner lookup sends
     * an empty device name; no analytics event is reported.
     */
    public static void start(Context context, int errorCode, String errorMessage){
        Intent intent = new Intent(context, BindFailedActivity.class);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", errorMessage);
        context.startActivity(intent);
    }

    /**
     * Like start, but it also carries setupInfo and reports the failure to EventTracker before
     * launching.
     */
    public static void startWithSetup(Context context, SetupInfo setupInfo, int errorCode, String errorMessage){
        Intent intent = new Intent(context, BindFailedActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", errorMessage);
        EventTracker.reportBindFailed(context,errorCode,errorMessage);
        context.startActivity(intent);
    }

    /**
     * Keeps the first three characters and everything from index 7 on, and replaces indexes 3 to 6
     * with four asterisks, so "abcdefghijk" becomes "abc****hijk". Input that is null, empty or at
     * most 7 characters long falls back to the template with code 2064 and is logged.
     */
    private void showMaskedPhone(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage) && errorMessage.length()>7){
            String maskedPhone = errorMessage.substring(0, 3) + "****" + errorMessage.substring(7);
            String text = String.format(this.getString(R.string.device_bind_failed_2064), maskedPhone);
            resultText.setText(text);
        }else {
            resultText.setText(String.format(getString(R.string.bind_failed_template), Integer.valueOf(2064)));
            Logger.error(TAG,"invalid phone number:"+errorMessage);
        }
    }

    /**
     * Runs the Retrofit call synchronously with execute() inside Single.create on the IO
     * scheduler, then handles the result on the main thread, where resultText may be changed.
     */
    private void queryOwnerInfo() {
        Single.create(new SingleOnSubscribe<DeviceOwnerResponse>() {
            @Override
            public void subscribe(SingleEmitter<DeviceOwnerResponse> emitter) throws Exception {
                String deviceName = setupInfo == null ? "" : setupInfo.getDeviceName();
                Call<DeviceOwnerResponse> call = ApiClient.getApi()
                        .getDeviceBindingUser(deviceName);
                DeviceOwnerResponse deviceOwnerResponse = null;
                Response<DeviceOwnerResponse> response = call.execute();

                // An unsuccessful response or an empty body becomes a new, empty
                // DeviceOwnerResponse rather than an error, so only an exception thrown inside
                // subscribe, such as one from execute(), reaches the error consumer below.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    deviceOwnerResponse = response.body();
                } else {
                    deviceOwnerResponse = new DeviceOwnerResponse();
                }

                emitter.onSuccess(deviceOwnerResponse);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceOwnerResponse>() {
                    @Override
                    public void accept(DeviceOwnerResponse response) throws Exception {

                        List<DeviceOwner> owners = response.getOwnerList();

                        if (owners == null || owners.isEmpty()) {
                            return;
                        }

                        String maskedPhone = null;
                        boolean success = false;
                        for (DeviceOwner owner : owners) {
                            // Only the first owner whose role equals "1" is used; TextUtils.equals
                            // also accepts a null role.
                            if (TextUtils.equals(owner.getRole(), "1")) {
                                maskedPhone = owner.getPhone();
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            showMaskedPhone(maskedPhone);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the generic template with 2064 replaces the blank text set in
                        // getData.
                        resultText.setText(String.format(getString(R.string.bind_failed_template), Integer.valueOf(2064)));
                        Logger.error(TAG,"queryDeviceOwnerInfo error:" + throwable.toString());
                    }
                });
    }

    /**
     * Checks run in order: no setup info, or a "wired" network type, goes to QR scan. Otherwise
     * the setup method decides, with null treated as ACOUSTIC: ACOUSTIC and QR_CODE reopen device
     * init with the same setup info, and any other method goes to QR scan.
     */
    private void retryBinding() {
        if (setupInfo == null){
            openQrScan();
            return;
        }
        if (TextUtils.equals(setupInfo.getNetworkType(), "wired")) {
            openQrScan();
            return;
        }
        SetupMethod setupWay = setupInfo.getSetupWay();
        if (setupWay == null) {
            setupWay = SetupMethod.ACOUSTIC;
        }
        switch (setupWay) {
            case ACOUSTIC:
            case QR_CODE:
                openInitDevice();
                break;
            default:
                openQrScan();
                break;
        }
        finish();
    }

}
