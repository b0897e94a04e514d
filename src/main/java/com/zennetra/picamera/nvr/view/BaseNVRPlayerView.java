package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.utils.ImageSaver;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.io.File;

/**
 * Base of the player tiles (NVR channel tiles and the camera's player view): it holds the video
 * surface (a zoomable texture, the bottom child, under whatever the subclass inflates) and the
 * player bound to it, and turns what the presenters ask for (play, stop, retry, failed, finished,
 * snapshot, record) into the state hooks the subclasses draw. Every hook is empty here; each
 * subclass overrides the ones it shows.
 */
public abstract class BaseNVRPlayerView extends ConstraintLayout {
    protected static final String TAG = "BaseNVRPlayerView";

    /** 0: the tile fills the screen (one window); 1: one of four tiles. */
    protected int windowType = 1;
    protected CameraLivePlayerHelper player;
    /** The same player, under the name the NVR tiles use. */
    protected CameraLivePlayerHelper playerHelper;
    protected CameraInfo cameraInfo;
    protected PortraitPresenterListener presenterListener;
    protected int playPosition;
    protected int layoutMode;
    private final ZoomableTextureView textureView;

    public BaseNVRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new ZoomableTextureView(context);
        textureView.setId(R.id.view_texture_player);
        addView(textureView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ZoomableTextureView getTextureView() {
        return textureView;
    }

    public boolean isTextureAvailable() {
        return textureView.isAvailable();
    }

    public void setOnZoomableTextureListener(ZoomableTextureView.OnZoomListener listener) {
        textureView.setOnZoomableTextureListener(listener);
    }

    public void setPlayer(CameraLivePlayerHelper player) {
        this.player = player;
        this.playerHelper = player;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setPlayPosition(int position, int layoutMode) {
        this.playPosition = position;
        this.layoutMode = layoutMode;
    }

    public void setMute(boolean mute) {
        if (player != null) {
            player.setMute(mute);
        }
    }

    public void setPresenterListener(PortraitPresenterListener listener) {
        presenterListener = listener;
    }

    public void setStopRecordListener(PortraitPresenterListener listener) {
        presenterListener = listener;
    }

    // ---- what the presenters ask for ----

    public void startPlay() {
        // the tile's camera is the player's (NVRControlPlayerView keeps its own copy of it)
        if (player == null || player.getCameraInfo() == null) {
            Logger.warn(TAG, "startPlay without player or camera");
            return;
        }
        showConnectingState();
        onPlayerConnecting();
        player.start();
    }

    public void stopPlay() {
        if (player != null) {
            player.stop();
        }
        showStoppedState();
        onPlayStopped();
    }

    /** Plays the stream again from the start (the retry of a failed tile). */
    public void replay() {
        stopPlay();
        startPlay();
    }

    public void resetView() {
        showStoppedState();
        onPlayerReset();
    }

    public void showLoading() {
        showLoadingState();
        onPlayerLoading();
    }

    public void hideLoading() {
        showPlayingState();
        onPlayerConnected();
    }

    public void onFirstFrameShown() {
        onPlayStarted();
        refreshPlayerState();
        showRestoredState();   // the video is there: the status layer goes, the controls become available
    }

    public void showRetrying() {
        showRetryState();
        onPlayerRetry();
    }

    public void showReconnecting() {
        showConnectingState();
        onPlayerConnecting();
    }

    public void showPlayFailed() {
        showFailedState();
        onPlayerError();
    }

    public void showPlayFinished() {
        showCompletedState();
        onPlayerCompleted();
    }

    /**
     * Shows the mobile-data tip while the phone is on a mobile network.
     */
    public void refreshNetworkTip() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            showMobileNetworkTip();
        }
    }

    public void scrollStep(int step) {
    }

    /**
     * Saves the current frame to the phone's album.
     */
    public void snapPicture() {
        snapshot();
    }

    public void snapshot() {
        Bitmap bitmap = player != null && player.isPlaying() ? player.snapshot() : null;
        if (bitmap == null) {
            bitmap = textureView.getBitmap();
        }
        if (bitmap == null) {
            ToastUtil.show(getContext().getString(R.string.snapshot_failed));
            return;
        }
        String path = ImageSaver.getInstance(getContext().getApplicationContext()).save(bitmap);
        Logger.info(TAG, "snapshot saved:" + path);
        ToastUtil.show(getContext().getString(path != null ? R.string.snapshot_saved : R.string.snapshot_failed));
    }

    public boolean isRecording() {
        return player != null && player.isStreamRecording();
    }

    /**
     * Starts recording to the phone, or stops and saves a running recording; the listener hears
     * where it went.
     */
    public void toggleRecord(PortraitPresenterListener listener) {
        presenterListener = listener;
        if (isRecording()) {
            stopRecord();
        } else {
            startRecordWithListener(listener);
        }
    }

    public void startRecordWithListener(PortraitPresenterListener listener) {
        presenterListener = listener;
        startRecord();
    }

    public boolean startRecord() {
        return false;
    }

    public void stopRecord() {
        stopRecordAndSave();
    }

    public void stopRecordAndSave() {
    }

    // ---- state hooks of the NVR tiles ----

    public void showLoadingState() {
    }

    public void showConnectingState() {
    }

    public void showPlayingState() {
    }

    public void showStoppedState() {
    }

    public void showRetryState() {
    }

    public void showFailedState() {
    }

    public void showCompletedState() {
    }

    public void showErrorState() {
    }

    public void showOnlineState() {
    }

    public void showRestoredState() {
    }

    public void showInterruptedState() {
    }

    public void showMobileNetworkTip() {
    }

    public void refreshPlayerState() {
    }

    public void hideControllers() {
    }

    public void hideOfflineState() {
    }

    public void onDeviceCapacityChanged() {
    }

    public void onDeleteStart() {
    }

    public void onIdle() {
    }

    public void onStopped() {
    }

    public void onRecordStopped() {
    }

    public void updateNetworkSpeed(int netSpeed) {
    }

    public void updateChannelCount(int index, int count) {
    }

    public void onViewsChanged(android.view.View view, int... cmdIds) {
    }

    public void onCameraStatusChanged(CameraInfo cameraInfo, com.zennetra.picamera.message.model.MessageRecord msgRecord) {
    }

    public void onCameraSettingsChanged(CameraInfo cameraInfo, com.zennetra.picamera.message.model.MessageRecord msgRecord) {
    }

    /**
     * A recording ended: the file (null when none was kept) and whether it was saved.
     */
    public void onRecordStopped(CameraInfo camera, File file, boolean success) {
        if (presenterListener != null) {
            presenterListener.onRecordStopped(camera, file, success);
        }
    }

    // ---- state hooks of the camera player view ----

    public void onPlayerLoading() {
    }

    public void onPlayerConnecting() {
    }

    public void onPlayerConnected() {
    }

    public void onPlayerBuffering() {
    }

    public void onPlayStarted() {
    }

    public void onPlayStopped() {
    }

    public void onPlayerReset() {
    }

    public void onPlayerRetry() {
    }

    public void onPlayerError() {
    }

    public void onPlayerCompleted() {
    }

    public void onPlayerPaused() {
    }

    public void onPlayPrepared() {
    }

    public void resetRecordState() {
    }

    public void hideControlView() {
    }

    public void showOfflineHint() {
    }

    public void updateOfflineState() {
    }

    public void onPageChanged(int pageIndex, int totalPageCount) {
    }

    public void onOwnerResume() {
    }

    public void onOwnerPause() {
    }

    public void onDeviceCapacityUpdated() {
    }

    public void onChildViewsChanged(android.view.View view, int... ids) {
    }

    public void onMessageReceived(CameraInfo camera, com.zennetra.picamera.message.model.MessageRecord record) {
    }

    public void onMessageRead(CameraInfo camera, com.zennetra.picamera.message.model.MessageRecord record) {
    }

    /**
     * Told when a phone recording of the tile ends.
     */
    public interface PortraitPresenterListener {
        void onRecordStopped(CameraInfo camera, File file, boolean success);
    }
}
