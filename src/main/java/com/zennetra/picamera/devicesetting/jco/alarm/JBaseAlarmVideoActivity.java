/*
 * Base activity for alarm screens that plays a camera's live stream in a TextureView inside the
 * alarm layout. initUI finds the views. getData then resolves the camera from the intent's
 * "extra_iot_id" extra and builds the device and player around those views. onStart and onStop
 * start and stop playback. A connecting overlay is shown on each start and hidden once the first
 * frame renders, and subclasses can override the empty player callbacks.
 */
package com.zennetra.picamera.devicesetting.jco.alarm;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.MultipleChannelActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;

public abstract class JBaseAlarmVideoActivity extends MultipleChannelActivity implements OnPreparedListener,
        OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerCallback {
    protected ViewGroup alarmLayout = null;
    protected CameraConnectingView connectingView = null;

    protected TextureView playerView = null;
    protected CameraInfo deviceInfo = null;
    protected BaseIOTDevice iotDevice = null;
    protected CameraLivePlayerHelper player = null;

    @Override
    protected void getData() {
        super.getData();
        String iotId = getIntent().getStringExtra("extra_iot_id");
        deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        iotDevice = IotDeviceFactory.createDevice(deviceInfo);
        player = new CameraLivePlayerHelper(deviceInfo);
        player.setTextureView(playerView);
        connectingView.setCameraInfo(deviceInfo);
    }

    @Override
    protected void initUI() {
        alarmLayout = (ViewGroup) findViewById(R.id.layout_alarm_video);
        playerView = (TextureView) alarmLayout.findViewById(R.id.view_player);
        connectingView = (CameraConnectingView) this.findViewById(R.id.view_connecting);
    }
    /**
     * Re-points the existing player and overlay at whatever deviceInfo now holds, then starts
     * playback. The log prints "null" when no camera is set.
     */
    protected void resetPlayer() {
        Logger.d(className, "resetPlayer: " + (deviceInfo == null ? "null" : (deviceInfo.getDisplayName() + " dn:" + deviceInfo.getDeviceName())) );
        player.setCameraInfo(deviceInfo);
        connectingView.setCameraInfo(deviceInfo);
        startPlayer();
    }

    protected void startPlayer() {
        // Listeners are set before player.start() so callbacks fired during startup are not missed.
        player.setPreparedListener(this);
        player.setFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setCallback(this);
        player.start();
        // Mute is applied right after each start, so playback here runs without sound unless a
        // subclass unmutes it.
        player.setMute(true);
        // The overlay shown here stays visible until onRenderedFirstFrame hides it.
        connectingView.startIconAnimation();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops first, then clears all four listeners so no player callback reaches this activity
     * while it is stopped.
     */
    protected void stopPlayer() {
        player.stop();
        player.setPreparedListener(null);
        player.setFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setCallback(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        player = null;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCameraSelected(CameraInfo cameraInfo) {

    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onRenderedFirstFrame() {
        connectingView.stopIconAnimation();
        connectingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayerError(PlayerException e) {

    }
    @Override
    public void onPlayerErrorRetry(PlayerException retryError, long delayedRetryCount) {

    }

    @Override
    public void onPlayerStateChange(int state) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }
}
