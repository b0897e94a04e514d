package com.zennetra.picamera.onvif.setting.alarm;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.IjkPlayerHelper;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * Base of the alarm screens drawn over the camera's live video: while started, the stream of the
 * camera's first profile plays in the layout's view_player.
 */
public abstract class OnvifBaseVideoActivity extends OnvifBaseActivity {

    protected IjkPlayerHelper player;

    @Override
    protected void onStart() {
        super.onStart();
        IjkVideoView videoView = findViewById(R.id.view_player);
        if (videoView == null || onvifDevice == null) {
            return;
        }
        player = new IjkPlayerHelper(this, videoView, onvifDevice);
        player.setMuted(true);
        player.setOnPreparedListener(this);
        player.setOnRenderedFirstFrameListener(this);
        player.setOnPlayerStateChangedListener(this);
        player.setCameraListener(this);
        player.openStream();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.stopPlayback();
            player.setCameraListener(null);
            player.setOnPreparedListener(null);
            player.setOnRenderedFirstFrameListener(null);
            player.setOnPlayerStateChangedListener(null);
            player = null;
        }
    }

    @Override
    public void onPlayerError(PlayerException error) {
        super.onPlayerError(error);
        onPlayerErrorAt(error, 0);
    }

    public void onPlayerErrorAt(PlayerException exception, long position) {
        onPlayerErrorDetail(exception, exception == null ? 0 : exception.getCode());
    }

    public void onPlayerErrorDetail(PlayerException e, long errCode) {
    }

    public void onFinishPlay() {
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
        onFinishPlay();
    }
}
