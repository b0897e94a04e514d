/*
 * Runs the QR-code stage of camera network setup: it shows the credentials through
 * WifiInfoQrCodeFragment, plays a spoken prompt and waits for the camera. While the activity is
 * resumed, device discovery and a two-minute countdown run; onPause stops discovery and the
 * prompt. A discovered device is bound unless the task is "setup network", in which case success
 * comes instead from a push event reporting the known device online. Bind success, error and
 * timeout each finish this screen and open the naming, bind-failure or timeout screen.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.push.DevicePushManager;
import com.zennetra.picamera.push.EventInfo;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * updateRange : 二维码配网
 * </pre>
 */

public class WifiInfoQrCodeActivity extends FinalNodeActivity implements EventListener {

    private static final String TAG = "WifiInfoQrCodeActivity";
    private static final int TIMEOUT_MS2 = 120000; //WiFi配网默认超时时长设置为120s
    /**
     * Created on first use by showCountDownFragment and reused afterwards.
     */
    private CountDownFragment countDownFragment;
    private WifiInfoQrCodeFragment qrCodeFragment;

    /**
     * Stream id returned by SoundPlayer.play; 0 means the prompt has not started or was already
     * stopped.
     */
    private int qrCodeSessionId = 0;

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent();
        intent.putExtra("extra_setup_info", setupInfo);
        intent.setClass(context, WifiInfoQrCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData registers for push events before the layout and the fragment are created.
        getData();
        setContentView(R.layout.activity_wifi_info_qr_code);

        // Completable.timer emits on RxJava's computation scheduler; the prompt sound starts on
        // the main thread after 1 s. The disposable goes into compositeDisposable.
        Completable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onComplete() {
                // The raw resource is looked up by a name held in a string resource.
                int raw_id = ResourceUtils.getRawResourceId(WifiInfoQrCodeActivity.this, getString(R.string.raw_wifi_qr_code));
                qrCodeSessionId = SoundPlayer.getInstance().play(raw_id);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
	}

    @Override
    protected void onBindSuccess(String deviceId) {
        Logger.info("WifiInfoQrCodeActivity", "onBindDeviceSuccess: ");
        super.onBindSuccess(deviceId);
        // Vibrates first; the naming screen opens only if the activity is not already finishing.
        vibrate();
        if (!isFinishing()) {
            NamedDeviceActivity.launch(this, deviceId);
            finish();
        }
    }

    @Override
    protected void onBindError(int errorCode, String errorMessage) {
        super.onBindError(errorCode, errorMessage);
        // The failure screens receive setupInfo together with the error code and message.
        BindFailedActivity.startWithSetup(this, setupInfo, errorCode, errorMessage);
        finish();
    }

    @Override
    protected void onBindTimeout(int errorCode, String errorMessage) {
        super.onBindTimeout(errorCode, errorMessage);
        vibrate();
        TimeoutFailedActivity.startWithSetup(this, setupInfo, errorCode, errorMessage);
        finish();
    }

    @Override
    public void startCountdown(int ms) {
        // Discovery starts before the parent countdown, so the search and the countdown run
        // together; onResume calls this with TIMEOUT_MS2.
        startDiscovery();
        super.startCountdown(ms);
    }

    @Override
    protected void getData() {
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        // reset() is called on the shared DevicePushManager before this activity registers as
        // listener for the device's iotId; without an iotId nothing is registered.
        if (setupInfo != null && setupInfo.getIotId() != null) {
            DevicePushManager instance = DevicePushManager.getInstance();
            instance.reset();
            instance.register(setupInfo.getIotId(), this);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected void initUI() {
        qrCodeFragment = WifiInfoQrCodeFragment.newInstance();
        // The QR fragment is added once; showCountDownFragment later replaces it in
        // R.id.container.
        getSupportFragmentManager().beginTransaction().add(R.id.container, qrCodeFragment).commit();
    }

    /**
     * 设备状态变化通知
     * @param iotId 设备id
     * @param eventInfo 状态
     */
    @Override
    public void onEvent(@NonNull  String iotId, @NonNull  EventInfo eventInfo) {
        Logger.info("WifiInfoQrCodeActivity", "onThingStatusChanged: ");
        // Events that arrive while the activity is not started are dropped.
        if (!isStartedState()) {
            return;
        }
        if (setupInfo != null && TextUtils.equals(iotId, setupInfo.getIotId())) {
            // Success needs an event for this iotId, the camera reported online by the session
            // holder, and the "setup network" task.
            if (App.getInstance().getSessionHolder().getCameraById(iotId).isOnline()
                    && TextUtils.equals("setup network", setupInfo.getTask())) {
                onSetupNetworkSuccess();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts discovery and a fresh 120 s countdown.
        startCountdown(TIMEOUT_MS2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDiscovery();
        // A non-zero id stops only the prompt stream; otherwise, e.g. when paused before the 1 s
        // delay ended, all sounds are stopped.
        if (qrCodeSessionId != 0) {
            SoundPlayer.getInstance().stop(qrCodeSessionId);
            qrCodeSessionId = 0;
        }
        else {
            SoundPlayer.getInstance().stopAll();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in getData.
        if (setupInfo != null && setupInfo.getIotId() != null) {
            DevicePushManager.getInstance().unregister(setupInfo.getIotId(), this);
        }
        super.onDestroy();
    }

    @Override
    protected void onMatchingDeviceFound(DeviceInfo deviceInfo) {
        Logger.info(TAG, "onFoundDevice: :" + deviceInfo);
        // For the "setup network" task a match is not bound; that task completes through onEvent
        // instead.
        if (!TextUtils.equals("setup network", setupInfo.getTask())) {
            bindDevice(deviceInfo);
        }
    }

    /**
     * Read by WifiInfoQrCodeFragment to build the QR content.
     */
    public SetupInfo getSetupInfo() {
        return setupInfo;
    }

    public void showCountDownFragment() {
        if (countDownFragment == null) {
            countDownFragment = CountDownFragment.newInstance();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.full_slide_in_right, R.anim.full_slide_out_left);
        // replace removes the QR fragment from the container, with slide animations on the swap.
        transaction.replace(R.id.container, countDownFragment).commit();
    }

    public void setScreenBrightness(float birghtness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // screenBrightness ranges from 0 to 1 and affects this window only; the keep-screen-on
        // flag stops the display from sleeping.
        layoutParams.screenBrightness = birghtness;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) { // 震动
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Vibrates for 350 ms; API 26 and up use VibrationEffect, older releases use the
                // millisecond overload.
                vibrator.vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(350);
            }
        }
    }

    public void onSetupNetworkSuccess() {
        // Any exception from these steps is printed and swallowed, so a throw before finish()
        // leaves the activity open.
        try {
            Logger.info(TAG, "setupNetworkSuccess: ");
            // Unregistering first stops further push events from reaching this finishing activity;
            // onDestroy unregisters again.
            DevicePushManager.getInstance().unregister(setupInfo.getIotId(), this);
            vibrate();
            ToastUtil.show(getString(R.string.config_network_success));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
