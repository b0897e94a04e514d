/*
 * Drives one camera channel's live stream inside the two-page binocular pager. It owns a player
 * helper using forced software decoding, a PTZ delegate and a per-camera speaker helper, and wires
 * them into a ControlPlayerView. bindPlayerView must run before bindCamera, because bindCamera
 * dereferences playerView. Player events arrive through listeners registered in the constructor;
 * each event updates this channel's view and is forwarded to the activity callback only when this
 * controller's position equals the display style's focus index. A one-second timer reports bit
 * rate and recording time while playing, and release detaches the network listener and frees the
 * player and speaker.
 */
package com.zennetra.picamera.camera.binocular;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.SpeakerHelper;
import com.zennetra.picamera.camera.view.ControlPlayerView;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.listener.PlayerControlListener;
import com.zennetra.picamera.nvr.listener.ViewClickListener;
import com.zennetra.picamera.service.BackgroundService;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.util.concurrent.TimeUnit;

public class BinocularPlayerController implements PlayerControlListener,
        ZoomableTextureView.OnZoomListener {

    private static final String TAG = "d";

    /**
     * Instance field initializers run before this body, so the listener fields passed by
     * registerListeners are already set. The network listener added here is removed again in
     * release.
     */
    public BinocularPlayerController(BinocularCameraActivity activity,
                                     PlayerControlListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.player = new CameraLivePlayerHelper(
                LVDecoderStrategy.LV_DECODER_STRATEGY_FORCE_SOFT,
                100 * 1000);
        this.ptzController = new PtzControlDelegate();
        registerListeners();
        networkSettings = App.getInstance().getDeviceManager();
        networkSettings.addListener(networkListener);
    }

    /**
     * Clears the first-frame flag, so saveSnapshot, refreshPlayer and isVideoLoaded treat the new
     * camera as not yet showing video. The speaker is rebuilt for the new camera, and the PTZ
     * delegate is restarted on each bind. Zoom is disabled on the texture view.
     */
    public void bindCamera(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        this.playerView.setCameraInfo(cameraInfo);
        this.player.setCameraInfo(cameraInfo);
        this.player.setFirstFrameRendered(false);
        ptzController.setCameraInfo(cameraInfo);
        ptzController.start();
        resetSpeaker(cameraInfo);
        playerView.setSpeakStateCallback(speakStateListener);
        playerView.getTextureView().setZoomEnabled(false);
        playerView.setSpeaker(this.speaker);
        bindPtzControlDelegate(playerView);
        // A non-null cameraInfo is assumed to carry a device info object, because the log
        // dereferences it.
        Logger.d(TAG, "position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        // ensure device property values
        ensureDeviceProperties();
    }

    public void onPositionChanged(int position) {
    }

    public void setSelectedState(boolean selected) {
        this.playerView.setSelected(selected);
    }

    public void setTouchListener(ViewClickListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setMute(boolean mute) {
        if (this.playerView != null) {
            this.playerView.setMute(mute);
        }
    }

    /**
     * Connects the player to the view's texture and makes this controller the view's zoom and
     * touch listener. Tapping the channel control switches the activity to SINGLE style, points
     * both the pager index and the focus index at this position, and ends any intercom call.
     */
    public void bindPlayerView(@NonNull ControlPlayerView playerView) {
        this.playerView = playerView;
        this.player.setTextureView(this.playerView.getTextureView());
        this.playerView.setPlayer(this.player);
        this.playerView.setOnZoomableTextureListener(this);
        // Tells the view its page out of 2, using the position held at this moment; a later
        // setPosition does not notify the view again.
        this.playerView.onPageChanged(position, 2);
        this.playerView.setChannel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setDisplayStyle(DisplayStyle.Style.SINGLE);
                activity.getDisplayStyle().setViewPagerIndex(position);
                activity.getDisplayStyle().setFocusIndex(position);
                activity.stopSpeaking();
            }
        });
        playerView.setOrientationChangeListener(activity);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The loading indicator is shown on every channel, but only the focused channel reports
     * loading upward.
     */
    @Override
    public void onLoadingStart() {
        this.playerView.showLoading();
        if (this.isFocusChannel()) {
            if (callback != null) {
                callback.onLoadingStart();
            }
        }
    }

    /**
     * Starts playback on the bound view and starts the tick timer with Long.MAX_VALUE as its
     * length; stopPlay stops both. Nothing happens before a view is bound.
     */
    public void pausePlayback() {
        if(playerView != null){
            playerView.startPlay();
            timer.start(Long.MAX_VALUE);
        }
    }

    public boolean startRecord() {
        return playerView.startRecord();
    }

    @Override
    public void onPlayReady() {
        if (this.isFocusChannel()) {
            if (this.callback != null) {
                this.callback.onPlayReady();
            }
        }
    }

    public void stopSpeaker() {
        if (speaker != null) {
            speaker.stopPhoneCall();
        }
    }

    @Override
    public void onFailed() {
        Logger.info(TAG, "notifyFailed position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        // Controls are hidden on any channel's failure, but only the focused channel reports it
        // upward.
        playerView.hideControllers();
        if (this.isFocusChannel()) {
            if (this.callback != null) {
                this.callback.onFailed();
            }
        }
    }

    /**
     * The timer is stopped only when a view is bound, while an active intercom call is ended
     * regardless of the view.
     */
    public void stopPlay() {
        Logger.d(TAG, "call stopPlay, position:" + position);
        if (playerView != null) {
            playerView.stopPlay();
            timer.stop();
        }
        if (this.isSpeaking()) {
            this.stopSpeaker();
        }
    }

    public void startSpeaker() {
        if (speaker != null) {
            // The player is unmuted before the call starts, so the remote audio is heard during
            // the call.
            player.setMute(false);
            speaker.startPhoneCall();
        }
    }

    @Override
    public void onStopped() {
        playerView.showOfflineHint();
        if (this.isFocusChannel()) {
            if (this.callback != null) {
                this.callback.onStopped();
            }
        }
    }

    @Override
    public void onFirstFrame() {
        playerView.onPlayStarted();
        playerView.hideOfflineState();
        Logger.info(TAG, "notifyPlayerRenderedFirstFrame position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        if (this.isFocusChannel()) {
            if (this.callback != null) {
                this.callback.onFirstFrame();
            }
        }
        // On a mobile network, each first frame refreshes the view's network tip.
        Logger.info(TAG, "mobileNetwork: " + this.networkSettings.isMobileNetwork());
        if (this.networkSettings.isMobileNetwork()) {
            this.playerView.refreshNetworkTip();
        }
    }

    @Override
    public void onFatalError() {
        Logger.info(TAG, "notifyPlayerOnFatalError position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        this.playerView.hideControllers();
        if (this.isFocusChannel()) {
            if (this.callback != null) {
                this.callback.onFatalError();
            }
        }
    }

    @Override
    public void onVideoReady() {
        Logger.info(TAG, "notifyVideoReady, position:" + position);
    }

    /**
     * The speaker's volume and state callbacks are cleared before it is released, and the field is
     * nulled, so isSpeaking and similar checks then return false.
     */
    public void release() {
        player.release();
        networkSettings.removeListener(networkListener);
        if (speaker != null) {
            speaker.setVolumeCallback(null);
            speaker.setSpeakerCallback(null);
            speaker.release();
            speaker = null;
        }
    }

    public void clearFrame() {
        playerView.stopRecord();
    }

    /**
     * A snapshot is taken only while playing after the first frame, and only for a camera whose
     * cover exists with cover type 2. For example, cover type 1 returns without capturing. The
     * texture bitmap updates the in-memory camera info and is handed to the background service to
     * save.
     */
    public void saveSnapshot() {
        if (player.isFirstFrameRendered() && player.isPlaying()) {
            if (player.getCameraInfo().getCover() == null) {
                return;
            }
            Logger.info(TAG, "name: " + player.getCameraInfo().getDisplayName() + ", coverType: " + player.getCameraInfo().getCover().getCoverType());
            if (2 != player.getCameraInfo().getCover().getCoverType()) {
                return;
            }

            if (playerView.isTextureAvailable() && player.isFirstFrameRendered()) {
                Bitmap bitmap = playerView.getTextureView().getBitmap();
                if (bitmap != null) {
                    player.getCameraInfo().updateSnapshot(bitmap);
                    BackgroundService.startSaveCameraPoster(activity, player.getCameraInfo(), bitmap);
                } else {
                    Logger.info(TAG, "bitmap: null");
                }
            }
        }
    }

    @Override
    public void resetView() {
        if (playerView != null && playerView instanceof ControlPlayerView) {
            playerView.refreshResolutionUI(Boolean.FALSE);
        }
    }

    /**
     * The bullseye view is allowed only when the image is not zoomed and the style is LIST. Zoom
     * counts only past the minimum plus 0.01: with a minimum of 1.0, a level of 1.005 keeps the
     * bullseye in LIST style, while 1.2 hides it.
     */
    @Override
    public void onZoomChanged(ZoomableTextureView zoomableTextureView, float zoomLevel) {
        if (this.playerView != null) {
            float minZoom = this.playerView.getTextureView().getMinScale();
            boolean isListModel = this.activity.getDisplayStyle().getStyle() == DisplayStyle.Style.LIST;
            boolean isZoom = zoomLevel > (minZoom + 0.01f);
            this.playerView.setBullseysViewIsEnableShow(!isZoom && isListModel);
        }
    }

    @Override
    public void onTouchDown(ZoomableTextureView zoomableTextureView, MotionEvent event) {
    }

    /**
     * Returns true, consuming the tap, only when a click listener is set; it passes the player
     * view and this position.
     */
    @Override
    public boolean onTouchTap(ZoomableTextureView zoomableTextureView, MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onViewClick(this.playerView, this.position);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchLongPress(ZoomableTextureView zoomableTextureView, MotionEvent event) {
        if (this.touchListener != null) {
            // The long press reports the texture view's parent rather than the stored player view.
            this.touchListener.onViewLongClick((View) zoomableTextureView.getParent(), this.position);
            return true;
        }
        return false;
    }

    @Override
    public void onTimeUpdate(long timestamp) {
        if (isFocusChannel()) {
            if (callback != null) {
                callback.onTimeUpdate(timestamp);
            }
        }
    }

    /**
     * The value is the bit rate supplied by the timer tick, and it updates every channel's speed
     * display regardless of focus.
     */
    @Override
    public void onPositionUpdate(int bitRate) {
        this.playerView.updateNetworkSpeed(bitRate);
    }

    @Override
    public void onPlayEnded() {
        if (this.isFocusChannel()) {
            if (this.callback != null) {
                this.callback.onPlayEnded();
            }
        }
    }

    @Override
    public void onPlayRetry() {
        playerView.showLoading();
        if (this.isFocusChannel()) {
            if (this.callback != null) {
                this.callback.onPlayRetry();
            }
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraLivePlayerHelper getPlayer() {
        return player;
    }

    public ControlPlayerView getPlayerView() {
        return playerView;
    }

    public int getPosition() {
        return position;
    }

    public PtzControlDelegate getPtzController() {
        return ptzController;
    }

    public SpeakerHelper getSpeaker() {
        return speaker;
    }

    /**
     * Reports whether the intercom call is still connecting; false when no camera has been bound.
     */
    public boolean isSpeakerReady() {
        if (speaker != null) {
            return speaker.isCallConnecting();
        }
        return false;
    }

    public boolean isSpeaking() {
        if (this.speaker != null) {
            return this.speaker.isInPhoneCall();
        }
        return false;
    }

    public boolean isPlayerPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    /**
     * Requires both an active speaker and a prepared speak path.
     */
    public boolean isSpeakerActive() {
        if (speaker != null) {
            return speaker.isActive() && speaker.isSpeakPrepared();
        }
        return false;
    }

    public boolean isVideoLoaded() {
        if (player != null) {
            return player.isFirstFrameRendered();
        }
        return false;
    }

    /**
     * A channel that is playing and has rendered a frame is left alone; any other channel has its
     * offline state refreshed on the view.
     */
    public void refreshPlayer() {
        if (player != null && player.isPlaying() && player.isFirstFrameRendered()) {
            Logger.d(TAG, "is playing or Video Image Load Complete, do nothing");
            return;
        }
        playerView.updateOfflineState();
    }

    /**
     * The old speaker is released before it is replaced. A null camera leaves speaker null, so the
     * speaker checks return false and startSpeaker and stopSpeaker do nothing.
     */
    private void resetSpeaker(CameraInfo cameraInfo) {
        if (speaker != null) {
            speaker.release();
            speaker = null;
        }
        if (cameraInfo != null) {
            speaker = new SpeakerHelper(cameraInfo);
            speaker.init(player);
        }
    }

    private void bindPtzControlDelegate(ControlPlayerView playerView) {
        Logger.d(TAG, "setPtzControlDelegate, camera:" + cameraInfo + ", controlPlayerView:" + playerView);
        if (cameraInfo != null && playerView != null) {
            playerView.setPtzControlDelegate(ptzController);
            playerView.setPtzControlDelegate(ptzController);
        }
    }

    /**
     * Loads properties only once per camera: nothing happens without a camera or when its IPC
     * state is already present. The loader is given the player's camera info, which bindCamera set
     * to the same object.
     */
    private void ensureDeviceProperties() {
        if (cameraInfo == null) {
            Logger.d(TAG, "ensureDevicePropertyValue, cameraInfo is null, position:" + position);
            return;
        }
        if (cameraInfo.getIpcState() != null) {
            Logger.info(TAG, "device property not null.");
            return;
        }

        DevicePropertyLoader.getInstance().loadProperties(player.getCameraInfo(), new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty properties) {
                Logger.info(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                // The callback arrives later, so it re-checks that a camera is still bound before
                // refreshing the resolution UI.
                if (cameraInfo == null) {
                    return;
                }
                resetView();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
            }
        });
    }

    /**
     * Compares this channel's position with the display style's focus index. For example, position
     * 1 with focus 0 returns false, so events stay local. Without an activity, every event counts
     * as focused.
     */
    private boolean isFocusChannel() {
        if (activity != null) {
            int focusIndex = activity.getDisplayStyle().getFocusIndex();
            Logger.d(TAG, "isFocusChannel:" + position + ", current focus index:" + focusIndex);
            if (position != focusIndex) {
                return false;
            }
        }
        return true;
    }

    private void registerListeners() {
        player.setFirstFrameListener(firstFrameListener);
        player.setCallback(playerListener);
        player.setPlayerStateListener(playerStateListener);
    }

    private BinocularCameraActivity activity;
    private PlayerControlListener callback;
    private CameraLivePlayerHelper player;
    private ControlPlayerView playerView;
    private CameraInfo cameraInfo;
    /**
     * Page index of this channel; it is compared with the focus index to decide whether events are
     * forwarded.
     */
    private int position;
    private PtzControlDelegate ptzController;
    private SpeakerHelper speaker = null;
    private ViewClickListener touchListener;
    private NetworkMonitor2 networkSettings = null;
    /**
     * When Wi-Fi becomes available during playback, the network tip is refreshed so it matches the
     * new connection.
     */
    private NetworkStateListener networkListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int type, boolean isAvailable) {
            if (isAvailable && type == ConnectivityManager.TYPE_WIFI) {
                if (player != null && player.isPlaying()) {
                    playerView.refreshNetworkTip();
                }
            }
        }

        @Override
        public void onNoConnectivity() {
        }
    };

    private PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPlayerErrorRetry(PlayerException exception, long retryCount) {
            Logger.d(TAG, "tryRestartPlayer：" + exception.toString());
            Logger.d(TAG, "tryRestartPlayer：" + retryCount);
            // Online devices clear the view, schedule a restart after 1000 ms and report a retry.
            // Other devices go straight to the offline state.
            if (player.getCameraInfo().isStatusOnline()) {
                playerView.onPlayerRetry();
                // Posting on the view runs the restart on the view's UI thread; each retry
                // callback posts its own restart.
                playerView.postDelayed(restartRunnable, 1000);
                BinocularPlayerController.this.onPlayRetry();
            } else {
                BinocularPlayerController.this.onStopped();
            }
        }

        @Override
        public void onPlaybackStopped() {

        }

        @Override
        public void onPlayerError(PlayerException exception) {
            Logger.info(TAG, "onFatalError：" + exception.toString());
            // Online devices report a fatal error. Other devices show the offline hint instead.
            if (player.getCameraInfo().isStatusOnline()) {
                BinocularPlayerController.this.onFatalError();
            } else {
                BinocularPlayerController.this.onStopped();
            }
        }
    };

    /**
     * Runs the delayed restart scheduled by the retry path, skipping it if no player exists.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            if (BinocularPlayerController.this.player != null) {
                BinocularPlayerController.this.player.restart();
            }
        }
    };

    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {

        @Override
        public void onPlayerStateChange(int state) {
            // Only the ready state is handled, and only to log that video is ready.
            if (state == LVPlayerState.STATE_READY.getValue()) {
                onVideoReady();
            }
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.info(TAG, "onFirstPicShow");
            onFirstFrame();
        }
    };

    private SpeakerHelper.VolumeCallback speedListener = new SpeakerHelper.VolumeCallback() {
        @Override
        public void onVolumeChanged(double volume) {
        }
    };

    /**
     * Forwards each intercom state change to the activity's player settings, skipping it when the
     * activity has none.
     */
    private SpeakerHelper.SpeakerCallback speakStateListener = new SpeakerHelper.SpeakerCallback() {
        @Override
        public void onStop(int state) {
            Logger.d(TAG, "onStop:" + state);
            if (activity.getPlayerSettings() != null) {
                activity.getPlayerSettings().onStop(state);
            }
        }

        @Override
        public void onReady(int state) {
            Logger.d(TAG, "onPrepared:" + state);
            if (activity.getPlayerSettings() != null) {
                activity.getPlayerSettings().onReady(state);
            }
        }

        @Override
        public void notifyError(int state, int errCode, int errStrId) {
            Logger.info(TAG, "onError:" + state);
            if (activity.getPlayerSettings() != null) {
                activity.getPlayerSettings().notifyError(state, errCode, errStrId);
            }
        }

        @Override
        public void onStart(int state) {
            Logger.d(TAG, "onStart:" + state);
            if (activity.getPlayerSettings() != null) {
                activity.getPlayerSettings().onStart(state);
            }
        }
    };

    /**
     * Ticks every 1000 ms. Ticks do nothing while the activity is not resumed, and they report
     * only while the player is playing.
     */
    protected CountdownTimer timer = new CountdownTimer(1000, TimeUnit.MILLISECONDS,
            new CountdownTimer.CountdownCallback() {
                @Override
                public void onTick(CountdownTimer timer, long time) {
                    if (!activity.isResumedState()) {
                        return;
                    }
                    if (player != null && player.isPlaying()) {
                        reportNetworkSpeed();
                        updateRecordingDuration();
                    }
                }

                private void reportNetworkSpeed() {
                    int bitRate = player.getBitRate();
                    onPositionUpdate(bitRate);

                }

                private void updateRecordingDuration() {
                    if (player.isStreamRecording() && player.isPlaying()) {
                        long duration = player.getRecordingDuration();
                        // A duration of -1 is treated as invalid: the record UI is reset and the
                        // recording is stopped. Any other value updates the shown time.
                        if (-1 != duration) {
                            playerView.updateRecordTime(duration, player.getRecordingDurationText());
                        } else {
                            Log.i(TAG,
                                    "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                            playerView.resetRecordUI();
                            player.stopRecord();
                        }
                    }
                }

                @Override
                public void onFinish(CountdownTimer timer) {
                }
            });
}
