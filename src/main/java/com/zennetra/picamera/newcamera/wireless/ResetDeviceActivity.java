/*
 * Help screen for resetting the camera that shows the device's reset GIF, plays the same voice
 * prompt as the init screen one second after creation, and goes back when its next-step view is
 * tapped. The SetupInfo extra, read in getData, supplies the device name for a
 * DeviceInfoRepository lookup that uses only data already cached and never fetches. onPause
 * cancels the pending prompt and stops the sound.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DeviceDetail;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.DeviceInfoRepository;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundPlayer;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ResetDeviceActivity extends BaseActivity {

    private View nextStepView;

    private SetupInfo setupInfo;

    private static final String TAG = "ResetDeviceActivity";

    private void goBack() {
        // Passes the tap to onBackPressed, so the next-step view behaves like the back key.
        onBackPressed();
    }

    public static void start(Context context, SetupInfo setupInfo) {
        Intent starter = new Intent(context, ResetDeviceActivity.class);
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
        nextStepView = findViewById(R.id.view_next_step);
        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        ImageView cameraResetImage = findViewById(R.id.view_reset_picture);

        // Stays null if setupInfo, the cached detail, the config, the reset image key or the URL
        // map is missing; Glide is still called with the placeholder set.
        String resetImageUrl = null;
        if (setupInfo != null) {
            DeviceDetail deviceDetail = DeviceInfoRepository.getInstance().getDeviceDetail(setupInfo.getDeviceName());
            // A missing detail collapses into a null config, so both cases log the same message.
            // Inside the branch below, deviceDetail is therefore always non-null.
            NetworkConfig networkConfig = deviceDetail != null ? deviceDetail.getNetworkConfig() : null;
            if (networkConfig != null) {
                // The reset image key, which is looked up in the detail's file URL map to get the
                // GIF URL.
                String wifiRouteLightImg = networkConfig.getCameraResetImage();
                if (wifiRouteLightImg != null) {
                    Map<String, String> fileUrlMap = deviceDetail.getFileUrlMap();
                    if (fileUrlMap != null) {
                        resetImageUrl = fileUrlMap.get(wifiRouteLightImg);
                    } else {
                        Logger.log(TAG, "initUI: fileUrlMap is null");
                    }
                } else {
                    Logger.log(TAG, "initUI: getCameraStatusLightImage is null");
                }
            } else {
                Logger.log(TAG, "initUI: networkConfig is null");
            }
        } else {
            Logger.log(TAG, "initUI: setupInfo is null");
        }
        Logger.log(TAG, "initUI: " + resetImageUrl);
        Glide.with(cameraResetImage)
                .asGif()
                .placeholder(R.drawable.image_loading)
                .load(resetImageUrl)
                .into(cameraResetImage);
    }

    /**
     * Stream id from SoundPlayer.play; it is zero until the one-second prompt starts, and zero
     * again after onPause stops it.
     */
    private int soundStreamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getData();
        setContentView(R.layout.activity_reset_device);

        //进入页面1秒后：播放音频
        Completable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                timerDisposable = d;
            }

            @Override
            public void onComplete() {
                // Plays the raw_init_device prompt, the same resource InitDeviceActivity plays.
                int resId = ResourceUtils.getRawResourceId(
                        ResetDeviceActivity.this,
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
        // Cancels the prompt timer so that leaving within the first second plays nothing. With no
        // stream recorded, stopAll silences whatever the shared player is still playing.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (soundStreamId != 0) {
            SoundPlayer.getInstance().stop(soundStreamId);
            soundStreamId = 0;
        } else {
            SoundPlayer.getInstance().stopAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
