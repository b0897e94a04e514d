/*
 * Base screen that plays a camera's live stream, muted, inside a TextureView, with a connecting
 * overlay shown until the first frame is drawn. initUI finds the views. getData then resolves the
 * camera from the intent's iot id, creates the device and player, and attaches the player to
 * playerView, so it depends on initUI having run first. Playback follows the activity lifecycle:
 * it starts in onStart, stops in onStop and is released in onDestroy. Subclasses inherit the
 * mostly empty player callbacks and the shared camera, device and player fields.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;

public abstract class EnhanceBaseAlarmVideoActivity extends BaseActivity implements OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerCallback {
    protected ViewGroup rootLayout = null;
    private CameraConnectingView connectingView = null;

    protected TextureView playerView = null;
    protected CameraInfo cameraInfo = null;

    protected BaseIOTDevice device = null;
    protected CameraLivePlayerHelper player = null;

    /**
     * Listeners are registered before start so that early prepared or first-frame events are not
     * missed. The overlay is shown with its animation until onRenderedFirstFrame hides it.
     */
    private void startPlayer() {
        player.setPreparedListener(this);
        player.setFirstFrameListener(this);
        player.setPlayerStateListener(this);
        player.setCallback(this);
        player.start();
        player.setMute(true);
        connectingView.startIconAnimation();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the player before detaching the listeners, so events raised during the stop can still
     * reach this activity.
     */
    private void stopPlayer() {
        player.stop();
        player.setPreparedListener(null);
        player.setFirstFrameListener(null);
        player.setPlayerStateListener(null);
        player.setCallback(null);
    }

    @Override
    public void onPlayerError(PlayerException e) {

    }

    @Override
    protected void getData() {
        super.getData();

        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

        device = IotDeviceFactory.createDevice(cameraInfo);

        player = new CameraLivePlayerHelper(cameraInfo);
        player.setTextureView(playerView);

        connectingView.setCameraInfo(cameraInfo);
    }

    @Override
    protected void initUI() {
        rootLayout = findViewById(R.id.layout_alarm_video);

        // The player view is looked up inside rootLayout, while the connecting view is looked up
        // across the whole activity.
        playerView = rootLayout.findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 停止播放
        player.release();
        // Cleared after release so that the player instance is not held after destruction.
        player = null;
    }

    @Override
    public void onPlayerStateChange(int state) { }

    @Override
    public void onPlaybackStopped() { }

    @Override
    public void onPrepared() { }

    @Override
    public void onRenderedFirstFrame() {
        connectingView.stopIconAnimation();
        // INVISIBLE hides the overlay but keeps its layout space.
        connectingView.setVisibility(View.INVISIBLE);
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

    @Override
    public void onPlayerErrorRetry(PlayerException e, long reconnectDelayMillis) { }
}
