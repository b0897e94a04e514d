package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.ToastUtil;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * Live view of a LAN camera: its RTSP stream in an IjkVideoView, with the portrait presenter's
 * controls (mute, resolution by profile, snapshot, PTZ rocker, settings). The camera comes through
 * TimestampedCache under the uid extra; idx is the camera's index in the caller's list.
 */
public class CameraOnvifActivity extends BaseActivity implements PlayerCallback, OnPreparedListener,
        OnRenderedFirstFrameListener {
    private static final String EXTRA_UID = "extra_uid";
    private static final String EXTRA_INDEX = "extra_index";

    private OnvifDevice device;
    private IjkPlayerHelper player;
    private CameraPortraitPresenter presenter;
    private PtzControlDelegate ptzControlDelegate;
    private FrameLayout playerContainer;
    private IjkVideoView videoView;
    private final BooleanSetting muteSetting = new BooleanSetting();

    public static void start(Context context, String uid, int idx) {
        Intent intent = new Intent(context, CameraOnvifActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_INDEX, idx);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The device a screen was handed under the uid extra (taken out of TimestampedCache), or null:
     * the screen is then finished.
     */
    public static OnvifDevice takeDevice(android.app.Activity screen) {
        String uid = screen.getIntent().getStringExtra(EXTRA_UID);
        Object cached = uid == null ? null : TimestampedCache.getInstance().pop(uid);
        if (!(cached instanceof OnvifDevice)) {
            Logger.warn(screen.getClass().getSimpleName(), "no device for uid " + uid);
            screen.finish();
            return null;
        }
        return (OnvifDevice) cached;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = takeDevice(this);
        if (device == null) {
            return;
        }
        muteSetting.loadEnabled(this);
        setContentView(R.layout.activity_camera_onvif);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        playerContainer = findViewById(R.id.view_player_container);
        videoView = findViewById(R.id.view_player);
        player = new IjkPlayerHelper(this, videoView, device);
        player.setMuted(muteSetting.isEnabled());
        player.setOnPreparedListener(this);
        player.setOnRenderedFirstFrameListener(this);
        player.setCameraListener(this);
        ptzControlDelegate = new PtzControlDelegate(device);
        presenter = new CameraPortraitPresenter(this, player, getIntent().getIntExtra(EXTRA_INDEX, 0));
        presenter.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ptzControlDelegate.start();
        presenter.onStart();
        player.openStream();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        player.stopPlayback();
        presenter.onStop();
        presenter.stopPlayer();
        ptzControlDelegate.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            player.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigurationChangedForInit();
    }

    public OnvifDevice getDevice() {
        return device;
    }

    public BooleanSetting getMuteSetting() {
        return muteSetting;
    }

    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    public Bitmap captureBitmap() {
        return player.snapshot();
    }

    public PtzControlDelegate getPtzControlDelegate() {
        return ptzControlDelegate;
    }

    /**
     * Touches on the video itself are left to the player layout (it shows and hides the controls).
     */
    public View.OnTouchListener getPlayerTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };
    }

    /**
     * The title shows which camera this is: its name and address.
     */
    public void showTitleMenu() {
        ToastUtil.show(device.getName() + "  " + Uri.parse(device.getAddress()).getHost());
    }

    public void toggleFullscreen() {
        boolean landscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * The camera's SD-card recordings play from its look-back URL in the LAN playback screen.
     */
    public void showPvr(boolean fromUser) {
        Logger.info(TAG, "showPvr:" + fromUser + ", " + device.getLookBackUrl());
        com.zennetra.picamera.pvr.onvif.OnvifPVRActivity.start(this, device);
    }

    @Override
    public void onPrepared() {
        presenter.onPlayerPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        presenter.onPlayerReady();
    }

    @Override
    public void onPlayerError(PlayerException error) {
        Logger.warn(TAG, "onPlayerError:" + error);
        presenter.onPlayerError();
    }

    @Override
    public void onPlaybackStopped() {
        presenter.onPlayerStopped();
    }

    @Override
    public void onPlayerErrorRetry(PlayerException error, long reconnectDelayMillis) {
        presenter.resetPlayer();
    }
}
