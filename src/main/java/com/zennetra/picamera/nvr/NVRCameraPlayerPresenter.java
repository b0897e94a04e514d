/*
 * Drives one camera tile of the NVR grid. It owns a live player helper and a PTZ delegate, binds
 * them to a player view, and turns player, gesture and network events into view updates. Most
 * player events are passed on to the parent callback only while this tile's position equals the
 * layout's selected position, so only the focused tile reports upward. bindPlayerView has to run
 * before setCameraInfo, because setCameraInfo dereferences the view. For linked binocular cameras,
 * setCameraInfo also creates a playback session and starts background capacity and property loads.
 * releasePlayer releases the player and unregisters the network listener that the constructor
 * added.
 */
package com.zennetra.picamera.nvr;

import android.net.ConnectivityManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.listener.PlayerControlListener;
import com.zennetra.picamera.nvr.listener.ViewClickListener;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.view.ZoomableTextureView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The PlayerControlListener methods are called by the player listeners defined at the end of the
 * class and then re-dispatched to parentCallback. The zoom listener receives the gestures of the
 * bound texture view.
 */
public class NVRCameraPlayerPresenter implements PlayerControlListener, ZoomableTextureView.OnZoomListener {

    private static final String TAG = "g";

    /**
     * Stays null until setCameraInfo runs, and it can be set back to null, so the async callbacks
     * re-check it before using it.
     */
    private CameraInfo cameraInfo;
    /**
     * Compared with the layout's selected position in isActivePosition. Only setPosition changes
     * it.
     */
    private int position;
    private CameraLivePlayerHelper player;
    private PtzControlDelegate ptzControlDelegate;

    /**
     * May be null. Every forward checks it first.
     */
    private PlayerControlListener parentCallback;

    /**
     * When this is null, isActivePosition treats the tile as active, so every event is forwarded.
     */
    private NVRActivity activity;
    private BaseNVRPlayerView playerView;

    private ViewClickListener gestureListener;

    /**
     * Non-null only while the current camera is linked binocular. The session is rebuilt on every
     * setCameraInfo.
     */
    private PlaybackSession playbackSession = null;

    public NVRCameraPlayerPresenter(final NVRActivity activity, PlayerControlListener parentCallback) {
        this.activity = activity;
        this.parentCallback = parentCallback;

        player = new CameraLivePlayerHelper();
        ptzControlDelegate = new PtzControlDelegate();

        // The delegate is initialised once here. Its camera is supplied later by setCameraInfo.
        ptzControlDelegate.init();

        // The listeners are attached before any view exists. Their handlers call playerView
        // without null checks, so a view should be bound before the player produces events.
        registerPlayerListeners();

        // The field initializer that sets networkMonitor to null runs before this constructor
        // body, so this assignment is not overwritten.
        networkMonitor = App.getInstance().getDeviceManager();
        networkMonitor.addListener(networkListener);
    }

    /**
     * Requires bindPlayerView first, because the view is used here without a null check. Passing
     * null is tolerated up to the logging line, where a ternary guards it.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        this.playerView.setCameraInfo(cameraInfo);
        this.player.setCameraInfo(cameraInfo);
        // Clearing the flag lets startPlayIfNeeded start the new camera even if the player is
        // still playing the previous one.
        this.player.setFirstFrameRendered(false);
        ptzControlDelegate.setCameraInfo(cameraInfo);
        resetPlaybackSession(cameraInfo);
        // Drops any zoom left over from the previous camera.
        this.playerView.getTextureView().setScaled(false);
        if (this.playerView instanceof NVRControlPlayerView) {
            NVRControlPlayerView controlPlayerView = (NVRControlPlayerView) this.playerView;
            controlPlayerView.setSpeaker(playbackSession);
            setPtzControlDelegate(controlPlayerView);
        }
        Logger.debug(TAG, "position:" + this.position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        // Both loads act only on linked binocular cameras. Otherwise they just log.
        ensureDeviceCapacityInfo();
        ensureDevicePropertyValue();
    }

    /**
     * Only forwards the position and the current layout mode to the view. It does not change the
     * position field used for selection checks.
     */
    public void setPlayPosition(int position) {
        if (this.activity != null) {
            this.playerView.setPlayPosition(position, this.activity.getLayoutController().getLayoutMode());
        }
    }

    /**
     * Keeps at most one session per presenter by releasing the old one before building a new one.
     * For example, switching from a binocular camera to a plain one leaves playbackSession null,
     * so isStreamReady, isStreamPlaying and isPlaybackVisible return false.
     */
    private void resetPlaybackSession(CameraInfo cameraInfo) {
        if (playbackSession != null) {
            playbackSession.release();
            playbackSession = null;
        }
        if ((cameraInfo != null) && cameraInfo.isLinkedBinocular()) {
            playbackSession = new PlaybackSession(cameraInfo);
            playbackSession.bindPlayer(this.player);
        }
    }

    public void setPlayerSelected(boolean selected) {
        playerView.setSelected(selected);
    }

    public void setGestureListener(ViewClickListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setMute(boolean isMute) {
        if (playerView != null) {
            playerView.setMute(isMute);
        }
    }

    private void setPtzControlDelegate(NVRControlPlayerView controlPlayerView) {
        Logger.debug(TAG, "setPtzControlDelegate, camera:" + cameraInfo + ", controlPlayerView:" + controlPlayerView);
        if (cameraInfo != null && controlPlayerView != null) {
            controlPlayerView.setPtzControlDelegate(ptzControlDelegate);
        }
    }

    private void ensureDeviceCapacityInfo() {
        if ((cameraInfo != null) && cameraInfo.isLinkedBinocular()) {
            // The camera is captured here so that the result can be matched against whatever
            // camera the tile shows when it arrives.
            final CameraInfo info = cameraInfo;
            // The check runs on the IO scheduler and is observed on the main thread, so the
            // callback reads the fields and touches the view on the UI thread.
            CapacityChecker.checkCapacity(info)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            if (!success) {
                                Logger.warn(TAG, "request device capacity failed. cameraInfo: " + info.toDebugString());
                            }
                            // The camera may have been cleared or switched while the request was running
                            if (cameraInfo == null) {
                                return;
                            }
                            // The iotId comparison discards a result for a camera that has since
                            // been replaced. For example, a result for camera A is dropped when
                            // the tile now shows camera B.
                            if (!info.getIotId().equals(cameraInfo.getIotId())) {
                                return;
                            }
                            Logger.debug(TAG, "onSuccess init device capacity success. " + info.toDebugString());
                            if (success) {
                                // Reports a start only after a successful capacity check. It
                                // reaches the parent only if this tile is the selected one.
                                onPlayStart();
                            } else {
                                Logger.warn(TAG, "onFailed init device capacity");
                            }
                        }

                    });
        } else {
            // Reached both when the camera is null and when it is not linked binocular.
            Logger.debug(TAG, "ensureDeviceCapacityInfo, cameraInfo is null, position:" + position);
        }
    }

    private void ensureDevicePropertyValue() {
        if ((cameraInfo != null) && cameraInfo.isLinkedBinocular()) {
            final CameraInfo info = cameraInfo;
            // player.getCameraInfo() is the object handed over in setCameraInfo, while info is the
            // snapshot used for the staleness check.
            DevicePropertyLoader.getInstance().loadProperties(player.getCameraInfo(), new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty property) {
                    Logger.info(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                    // The result is ignored when the tile has been cleared or switched to
                    // another camera.
                    if (cameraInfo == null || !info.getIotId().equals(cameraInfo.getIotId())) {
                        return;
                    }
                    // Only a control player view reacts. It refreshes its resolution UI with
                    // false.
                    hideLoadingView();
                }

                @Override
                public void onFailed() {
                    Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
                }
            });
        } else {
            Logger.debug(TAG, "ensureDevicePropertyValue, cameraInfo is null, position:" + position);
        }
    }

    /**
     * For example, with selected position 2, a tile at position 2 returns true and a tile at
     * position 3 returns false.
     */
    private boolean isActivePosition() {
        if (this.activity != null) {
            int position = this.activity.getLayoutController().getSelectedPosition();
            return (this.position == position);
        }
        return true;
    }

    /**
     * Wires texture to player, player to view and this presenter as the zoom listener. Call it
     * before setCameraInfo.
     */
    public void bindPlayerView(BaseNVRPlayerView playerView) {
        this.playerView = playerView;

        this.player.setTextureView(playerView.getTextureView());
        playerView.setPlayer(this.player);
        playerView.setOnZoomableTextureListener(this);
        // Lets a control view turn swiping on or off on the activity's ViewPager.
        if (playerView instanceof NVRControlPlayerView) {
            ((NVRControlPlayerView) playerView).setOnScrollAbilityChangeListener(new NoScrollViewPager.ScrollAbilityListener() {
                @Override
                public void onScrollAbilityChanged(boolean canScroll) {
                    if (activity != null) {
                        activity.getViewPager().setCanScroll(canScroll);
                    }
                }
            });
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void resetPlayerView() {
        if (this.playerView != null) {
            this.playerView.resetView();
        }
    }

    /**
     * Affects only the binocular playback session. The live player is left running.
     */
    public void stopStreamIfPlaying() {
        if (playbackSession != null && playbackSession.isPlaying()) {
            playbackSession.stop();
        }
    }

    private void registerPlayerListeners() {
        player.setFirstFrameListener(firstFrameListener);
        player.setCallback(playerErrorListener);
        player.setPlayerStateListener(playerStateListener);
    }

    @Override
    public void onRetryPlay() {
        // The view shows the retry state on every tile, but only the selected tile notifies the
        // parent.
        playerView.showRetrying();
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onRetryPlay();
            }
        }
    }

    public void stopPlay() {
        Logger.debug(TAG, "call stopPlay, position:" + position);
        if (this.playerView != null) {
            this.playerView.stopPlay();
        }
    }

    @Override
    public void onPlayStart() {
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onPlayStart();
            }
        }
    }

    @Override
    public void onPlayFailed() {
        // The device name is read only when a camera is set, so a null camera logs "null".
        Logger.info(TAG, "notifyFailed position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        playerView.showPlayFailed();
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onPlayFailed();
            }
        }
    }

    @Override
    public void onPlayFinished() {
        // Shown both for ordinary completion and for errors on devices that are not online.
        playerView.showPlayFinished();
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onPlayFinished();
            }
        }
    }

    @Override
    public void onPlayerFatalError() {
        Logger.info(TAG, "notifyPlayerOnFatalError position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        playerView.showPlayFailed();
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onPlayerFatalError();
            }
        }
    }

    /**
     * Reached only from the READY player state and only logs.
     */
    @Override
    public void onVideoReady() {
        Logger.info(TAG, "notifyVideoReady, position:" + position);
    }

    @Override
    public void onFirstFrameRendered() {
        // Clears the loading UI first so the frame is visible before the parent is notified.
        playerView.hideLoading();
        playerView.onFirstFrameShown();

        Logger.info(TAG, "notifyPlayerRenderedFirstFrame position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));

        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onFirstFrameRendered();
            }
        }
        Logger.info(TAG, "mobileNetwork: " + networkMonitor.isMobileNetwork());
        // On a mobile network the tip is refreshed each time a first frame appears. The switch to
        // Wi-Fi is handled in networkListener.
        if (networkMonitor.isMobileNetwork()) {
            playerView.refreshNetworkTip();
        }
    }

    @Override
    public void hideLoadingView() {
        // The instanceof check is false for null, so only a control view is updated.
        if (playerView != null && playerView instanceof NVRControlPlayerView) {
            ((NVRControlPlayerView) playerView).refreshResolutionUiState(false);
        }
    }

    /**
     * Zoom changes are not acted on here.
     */
    @Override
    public void onZoomChanged(ZoomableTextureView view, float zoomValue) {

    }

    @Override
    public void onScrollStep(int step) {
        playerView.scrollStep(step);
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onScrollStep(step);
            }
        }
    }

    @Override
    public void onTextureTouchEnd(ZoomableTextureView view, MotionEvent motionEvent) {

    }

    @Override
    public void onTimeChanged(long current) {
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onTimeChanged(current);
            }
        }
    }

    /**
     * Returns true to consume the press only when a listener exists. The listener receives the
     * texture view's parent, not playerView.
     */
    @Override
    public boolean onTextureLongPress(ZoomableTextureView view, MotionEvent motionEvent) {
        if (gestureListener != null) {
            gestureListener.onViewLongClick((View) view.getParent(), position);
            return true;
        }
        return false;
    }

    /**
     * Unlike a long press, a tap reports playerView itself together with this tile's position.
     */
    @Override
    public boolean onTextureTouch(ZoomableTextureView view, MotionEvent motionEvent) {
        if (gestureListener != null) {
            gestureListener.onViewClick(playerView, position);
            return true;
        }
        return false;
    }

    @Override
    public void onRetryPlayback() {
        playerView.showRetrying();
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onRetryPlayback();
            }
        }
    }

    @Override
    public void onStreamStopped() {
        if (isActivePosition()) {
            if (parentCallback != null) {
                parentCallback.onStreamStopped();
            }
        }
    }

    public CameraInfo getCameraInfo() {
        return this.cameraInfo;
    }

    public CameraLivePlayerHelper getPlayer() {
        return player;
    }

    public BaseNVRPlayerView getPlayerView() {
        return playerView;
    }

    public PtzControlDelegate getPtzControlDelegate() {
        return ptzControlDelegate;
    }

    public PlaybackSession getPlaybackSession() {
        return playbackSession;
    }

    /**
     * The stream queries below all return false when no playback session exists.
     */
    public boolean isStreamReady() {
        return playbackSession != null && playbackSession.isReady();
    }

    public boolean isStreamPlaying() {
        return playbackSession != null && playbackSession.isPlaying();
    }

    public boolean isPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPlaybackVisible() {
        return playbackSession != null && playbackSession.isEnabled() && playbackSession.isVisible();
    }

    /**
     * Reports the player's isStreamRecording result and is false when there is no player.
     */
    public boolean isPlayerReady() {
        return player != null && player.isStreamRecording();
    }

    /**
     * Skips only when the player is both playing and has rendered a frame. For example, right
     * after setCameraInfo the flag is false, so the view starts playback even if the player is
     * still running.
     */
    public void startPlayIfNeeded() {
        if (player != null && player.isPlaying() && player.isFirstFrameRendered()) {
            Logger.debug(TAG, "is playing or Video Image Load Complete, do nothing");
            return;
        }
        this.playerView.startPlay();
    }

    /**
     * Removes the listener added in the constructor, so call it once when the tile is discarded.
     */
    public void releasePlayer() {
        player.release();
        networkMonitor.removeListener(networkListener);
    }

    /**
     * Each error is classified by whether the player's camera is online. Online devices fail or
     * retry, and other devices are shown as finished.
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {
        @Override
        public void onPlayerError(PlayerException ex) {
            Logger.info(TAG, "onFatalError：" + ex.toString());
            // An online device reports a fatal error. Any other device is treated as finished
            // playback.
            if (player.getCameraInfo().isStatusOnline()) {
                onPlayerFatalError();
            } else {
                onPlayFinished();
            }
        }

        @Override
        public void onPlayerErrorRetry(PlayerException ex, long position) {
            Logger.debug(TAG, "tryRestartPlayer：" + ex.toString());
            Logger.debug(TAG, "tryRestartPlayer：" + position);

            // For online devices the player is restarted after 1000 ms, posted through the view.
            // Other devices are again treated as finished.
            if (player.getCameraInfo().isStatusOnline()) {
                playerView.showReconnecting();
                // The runnable is posted through the view, so it runs on the view's thread.
                playerView.postDelayed(stopPlayRunnable, 1000L);
                onRetryPlayback();
            } else {
                onPlayFinished();
            }
        }

        @Override
        public void onPlaybackStopped() {
        }
    };

    /**
     * Despite the field name, this restarts the player. A null player is skipped.
     */
    private Runnable stopPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.restart();
            }
        }
    };

    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {

        @Override
        public void onPlayerStateChange(int state) {
            // Other states are ignored.
            if (state == LVPlayerState.STATE_READY.getValue()) {
                onVideoReady();
            }
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.info(TAG, "onFirstPicShow");
            // Routes the player's first-frame event into the shared handler, which updates the
            // view and may notify the parent.
            onFirstFrameRendered();
        }
    };

    /**
     * Assigned in the constructor from the app's device manager.
     */
    private NetworkMonitor2 networkMonitor = null;

    private NetworkStateListener networkListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int netType, boolean isConnected) {
            // Refreshes the tip only on a connected Wi-Fi change while playing, mirroring the
            // mobile-network refresh done at first frame.
            if (isConnected && (netType == ConnectivityManager.TYPE_WIFI)) {
                if (player != null && player.isPlaying()) {
                    playerView.refreshNetworkTip();
                }
            }
        }

        @Override
        public void onNoConnectivity() {

        }
    };
}
