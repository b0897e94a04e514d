/*
 * Setup screen that shows the device's Wi-Fi route light GIF, plays a voice prompt one second
 * after creation, and offers two exits. One is a reset help screen opened on top of this one; the
 * other is the Wi-Fi input screen, which replaces it. The SetupInfo arrives as the
 * extra_setup_info extra and is read in getData before the layout is set. It supplies the device
 * name and product key for the DeviceInfoRepository image lookup, where missing device data is
 * fetched and the lookup run again, with subscriptions registered through addDisposable. onPause
 * cancels the pending prompt and stops the sound.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DeviceDetail;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.DeviceInfoRepository;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundPlayer;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InitDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView noLightHintText;
    private TextView nextStepView;

    private SetupInfo setupInfo;

    private static final String TAG = "InitDeviceActivity";

    /**
     * Opens the reset screen without finishing this one, so going back from it returns here.
     */
    private void openResetActivity() {
        ResetDeviceActivity.start(this, setupInfo);
    }

    private void openWifiInputActivity() {
        // Reads the SetupInfo extra again from the intent instead of using the field. It then
        // finishes, so this screen is not returned to after the Wi-Fi step.
        SetupInfo setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        WifiInfoInputActivity.start(this, setupInfo);
        finish();
    }

    /**
     * Walks the same chain as the other setup screens, but keyed by the Wi-Fi route light image. A
     * missing detail or config starts a fetch that is retried up to three times after the first
     * failure. Success re-enters this method to read the repository again, while errors are
     * ignored and no image load happens.
     */
    private void loadInitImage() {
        ImageView cameraInitImage = findViewById(R.id.view_init_picture);
        String initImageUrl = null;
        String productKey;
        if (setupInfo != null) {
            productKey = setupInfo.getProductKey();
            DeviceDetail deviceDetail = DeviceInfoRepository.getInstance().getDeviceDetail(setupInfo.getDeviceName());
            if (deviceDetail != null) {
                NetworkConfig networkConfig = deviceDetail.getNetworkConfig();
                if (networkConfig != null) {
                    String wifiRouteLightImg = networkConfig.getWifiRouteLightImage();
                    if (wifiRouteLightImg != null) {
                        Map<String, String> fileUrlMap = deviceDetail.getFileUrlMap();
                        if (fileUrlMap != null) {
                            initImageUrl = fileUrlMap.get(wifiRouteLightImg);
                        } else {
                            Logger.log(TAG, "initUI: fileUrlMap is null");
                        }
                    } else {
                        Logger.log(TAG, "initUI: getCameraStatusLightImage is null");
                    }
                } else {
                    Logger.log(TAG, "initUI: networkConfig is null");
                    deviceDetail.fetchNetworkConfig().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .retry(3)
                            .subscribe(new SingleObserver<RxResponse<NetworkConfig>>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    addDisposable(disposable);
                                }

                                @Override
                                public void onSuccess(RxResponse<NetworkConfig> deviceDetailRxResponse) {
                                    loadInitImage();
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }
                            });
                    // Returns so that the image is loaded only by the rerun after the fetch.
                    return;
                }
            } else {
                DeviceInfoRepository.getInstance().fetchDeviceDetail(productKey, setupInfo.getDeviceName(), true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(new SingleObserver<RxResponse<DeviceDetail>>() {
                            @Override
                            public void onSubscribe(Disposable d) { addDisposable(d); }

                            @Override
                            public void onSuccess(RxResponse<DeviceDetail> deviceDetailRxResponse) {
                                loadInitImage();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                return;
            }
        } else {
            Logger.log(TAG, "initUI: setupInfo is null");
        }
        // Any other missing step leaves the URL null, and Glide is still called with the
        // placeholder set.
        Logger.log(TAG, "initUI: " + initImageUrl);
        Glide.with(cameraInitImage)
                .asGif()
                .placeholder(R.drawable.image_loading)
                .load(initImageUrl)
                .into(cameraInitImage);
    }

    public static void start(Context context, SetupInfo setupInfo) {
        Intent starter = new Intent(context, InitDeviceActivity.class);
        // This key must match the one that getData and openWifiInputActivity read back.
        starter.putExtra("extra_setup_info", setupInfo);
        context.startActivity(starter);
    }

    @Override
    protected void getData() {
        super.getData();
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initUI() {
        noLightHintText = findViewById(R.id.view_no_see_light_flashing);
        noLightHintText.setOnClickListener(this);
        // Underlines the text through the Paint flags. setFlags replaces every existing paint
        // flag, which is why anti-aliasing is set again on the next line.
        noLightHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noLightHintText.getPaint().setAntiAlias(true);

        nextStepView = findViewById(R.id.view_next_step);
        nextStepView.setOnClickListener(this);

        loadInitImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_no_see_light_flashing:
                EventTracker.trackNoLightFlashing(this);
                // 查看帮助
                openResetActivity();
                break;
            case R.id.view_next_step:
                // 下一步
                openWifiInputActivity();
                break;
        }
    }

    /**
     * Stream id returned by SoundPlayer.play. Zero means no stream is recorded to stop, either
     * because the timer has not fired yet or because onPause has already reset it.
     */
    private int soundStreamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getData();
        setContentView(R.layout.activity_init_device);

        //进入页面1秒后：播放音频
        Completable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that onPause can cancel the prompt if the user leaves within the first
                // second.
                timerDisposable = d;
            }

            @Override
            public void onComplete() {
                int resId = ResourceUtils.getRawResourceId(
                        InitDeviceActivity.this,
                        getString(R.string.raw_init_device)
                );
                soundStreamId = SoundPlayer.getInstance().play(resId);
            }

            @Override
            public void onError(Throwable e) { }
        });
    }

    private Disposable timerDisposable;

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the one-second prompt timer. The timer is started only in onCreate here, so a
        // resumed screen does not replay the prompt.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // Stop play sound
        if (soundStreamId != 0) {
            SoundPlayer.getInstance().stop(soundStreamId);
            soundStreamId = 0;
        } else {
            // A zero id means the prompt never started or was already stopped, so every sound the
            // shared player holds is stopped instead.
            SoundPlayer.getInstance().stopAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
