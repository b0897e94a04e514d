/*
 * Shows one camera's live stream in a TextureView and reports every status change to the player
 * layout inflated inside it. setCameraInfo stores the camera and creates or updates a
 * CameraLivePlayerHelper. startPlayer binds the four player listeners and starts muted playback,
 * stopPlayer (also run on detach) stops and unbinds them, and releasePlayer drops the helper so
 * the next setCameraInfo builds a new one. Player callbacks and clicks on the failed view are
 * turned into DeviceActionListener calls on that layout. If the layout is not a
 * DeviceActionListener, the forwarding methods log an error instead.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.zennetra.picamera.R;
import com.zennetra.picamera.request.FirmwareInfoRequest;
import com.zennetra.picamera.base.DeviceActionListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.FirmwareInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.nvr.view.PlayStatusLayout;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.view.BasePlayerLayout;
import com.sky.clientcommon.Logger;

import java.io.File;

public class SimplePlayView extends ConstraintLayout implements View.OnClickListener, DeviceActionListener, CameraItemLifecycle {
    private static final String TAG = "SimplePlayView";

    private TextureView               textureView;
    private BasePlayerLayout          playerLayerView;
    private TextView                  channelNumberView;
    /**
     * Set only when the player layout is a PlayStatusLayout or a CameraPortraitPlayerLayout.
     * Clicks on it lead to onPlayClick.
     */
    private View                      failedView                        = null;
    /**
     * The inflated player layout, when it implements DeviceActionListener. Every forwarding method
     * below checks it for null before use.
     */
    private DeviceActionListener      actionListener;
    /**
     * Created once by initPlayer with forced software decoding. releasePlayer sets it back to
     * null.
     */
    private               CameraLivePlayerHelper player     = null;
    private               CameraInfo             cameraInfo = null;

    public SimplePlayView(Context context) {
        this(context, null);
    }

    public SimplePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The first attribute of the SimplePlayView styleable can replace the inflated layout.
        // When it is absent, getResourceId returns -1 and view_simple_play is used.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.SimplePlayView);
        int     layoutId    = styledAttributes.getResourceId(0, -1);

        int resourceId = R.layout.view_simple_play;
        if (-1 != layoutId) {
            resourceId = layoutId;
        }

        inflate(context, resourceId, this);
        // The TypedArray is recycled only after the layout id has been read, because it must not
        // be used after recycle.
        styledAttributes.recycle();

        initUI();
    }

    private void initUI() {
        Logger.debug(TAG, "SimplePlayView initUI");
        textureView = findViewById(R.id.view_texture_player);
        playerLayerView = findViewById(R.id.layout_player);
        channelNumberView = findViewById(R.id.view_chanel_number);

        // Any other layout type leaves failedView null, so no click handler is attached.
        if (playerLayerView instanceof PlayStatusLayout) {
            failedView = ((PlayStatusLayout) playerLayerView).getFailedView();
        } else if (playerLayerView instanceof CameraPortraitPlayerLayout) {
            failedView = ((CameraPortraitPlayerLayout) playerLayerView).getFailedView();
        }

        if (null != failedView) {
            failedView.setOnClickListener(this);
        }
        if (playerLayerView instanceof DeviceActionListener) {
            actionListener = (DeviceActionListener) playerLayerView;
        }

        initPlayer();
    }

    /**
     * Builds the helper only on the first call and ties it to the texture view. Every call then
     * pushes the current cameraInfo into it. During construction cameraInfo is still null, so the
     * helper starts with no camera until setCameraInfo runs.
     */
    private void initPlayer() {
        if (null == player) {
            Logger.debug(TAG, "initPlayer:" + (null != cameraInfo ? cameraInfo.getDisplayName() :
                    ""));
            player = new CameraLivePlayerHelper(cameraInfo, LVDecoderStrategy
                    .LV_DECODER_STRATEGY_FORCE_SOFT);
            player.setTextureView(textureView);
        }
        player.setCameraInfo(cameraInfo);
    }

    /**
     * A first frame that arrives after detach is dropped. Otherwise the layout gets onSwipe
     * through notifyFirstFrame.
     */
    private OnRenderedFirstFrameListener firstFrameListener = () -> {
        Logger.info(TAG, "onFirstPicShow");
        if (!isAttachedToWindow()) {
            Logger.debug(TAG, "onRenderedFirstFrame, is not Attached To Window:");
            return;
        }
        notifyFirstFrame();
    };

    /**
     * The prepared event reaches the layout as onEditEnd.
     */
    private OnPreparedListener preparedListener = () -> {
        Logger.info(TAG, "onPrepared()");
        onEditEnd();
    };

    /**
     * Posted by onPlayerErrorRetry. It restarts only if the view is still attached and the helper
     * reports that it is in its restart state.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow() && player.isOnRestartState()) {
                player.restart();
            }
        }
    };

    /**
     * Offline devices always go to the offline state. Online devices branch on ipcStatus: 2
     * refreshes, 3 ends loading, and anything else shows the error state.
     */
    private PlayerCallback playerCallback = new PlayerCallback() {

        @Override
        public void onPlayerError(PlayerException e) {
            if (player.getCameraInfo().isStatusOnline()) {
                int ipcStatus = player.getCameraInfo().getIpcStatus();

                if (2 == ipcStatus) {
                    onRefresh();
                } else if (3 == ipcStatus) {
                    onLoadEnd();
                } else {
                    showErrorState();
                }

            } else {
                showOfflineState();
            }
        }

        // Uses the same ipcStatus branching as onPlayerError, but the default case schedules
        // retryTask after the given delay instead of showing the error state. Removing earlier
        // posts first keeps at most one retry queued. For example, with a delay of 3000 ms,
        // refreshPlayer notifies the layout at once and a restart is tried 3 seconds later.
        @Override
        public void onPlayerErrorRetry(PlayerException e, long delayTimeMillSec) {
            Logger.info(TAG, "CameraInfo isOnline: " + player.getCameraInfo().isStatusOnline() + ", " +
                    "delayTimeMillSec: " + delayTimeMillSec);
            removeCallbacks(retryTask);
            if (player.getCameraInfo().isStatusOnline()) {
                int ipcStatus = player.getCameraInfo().getIpcStatus();

                if (2 == ipcStatus) {
                    onRefresh();
                } else if (3 == ipcStatus) {
                    onLoadEnd();
                } else {
                    postDelayed(retryTask, delayTimeMillSec);
                    refreshPlayer();
                }
            } else {
                showOfflineState();
            }
        }

        // When playback stops, asks the server for the device's firmware info by iotId to learn
        // its current online status. shouldRetry returns true, and onStart and onFailure do
        // nothing.
        @Override
        public void onPlaybackStopped() {
            RequestBuilder2 builder2 = new RequestBuilder2();
            FirmwareInfoRequest request = new FirmwareInfoRequest();
            request.setIotId(player.getCameraInfo().getIotId());
            builder2.setRequest(request).execute(new RequestCallback<FirmwareInfoRequest,
                    FirmwareInfo>() {
                @Override
                public void onStart(RequestTask<FirmwareInfoRequest> task) {
                }

                @Override
                public void onFailure(RequestTask<FirmwareInfoRequest> task, Exception e) {
                }

                @Override
                public boolean shouldRetry() {
                    return true;
                }

                @Override
                public void onSuccess(RequestTask<FirmwareInfoRequest> task,
                                      ApiResponse<FirmwareInfo> response) {
                    // A response that arrives after the view is detached is ignored.
                    if (!isAttachedToWindow()) {
                        Logger.debug(TAG, "onRenderedFirstFrame, is not Attached To Window:");
                        return;
                    }
                    // Only code 200 updates the camera; any other code leaves it unchanged.
                    if (response.getCode() == 200) {
                        FirmwareInfo infoData = response.getData();

                        // Writes the fetched status into the CameraInfo held by the helper, so the
                        // isStatusOnline check below sees the new value.
                        player.getCameraInfo().getDeviceInfo().setStatus(infoData.getStatus());
                        Logger.info(TAG, "updateThingInfo status: " + infoData.getStatus());
                        // Offline: stop playing and recording. Online but idle: restart.
                        // Already playing: return without notifying the layout.
                        if (!player.getCameraInfo().isStatusOnline()) {
                            player.stop();
                            player.stopRecord();
                        } else if (!player.isPlaying()) {
                            player.restart();
                        } else {
                            return;
                        }

                        onEditEnd();
                    }
                }

                @Override
                public Class<FirmwareInfo> getDataClass() {
                    return FirmwareInfo.class;
                }
            });
        }
    };

    /**
     * When the previous state equals STATE_READY's value and a first frame has already been
     * rendered, the layout is told about the first frame.
     */
    private OnPlayerStateChangedListener stateListener = (lastState) -> {
        if (lastState == LVPlayerState.STATE_READY.getValue()) { // 播放器已经准备好
            if (player.isFirstFrameRendered()) {
                notifyFirstFrame();
            }
        }
    };

    /**
     * Ignored for offline devices. If the stream is already playing, only the layout is
     * notified.
     */
    private void onPlayClick() {
        if (!player.getCameraInfo().isStatusOnline()) {
            return;
        }
        if (player.isPlaying()) {
            notifyPlayerPrepared();
        } else {
            player.start();
            onEditEnd();
        }
    }

    /**
     * Called from startPlayer just before start. unbindPlayerListeners reverses it.
     */
    private void bindPlayerListeners() {
        player.setFirstFrameListener(firstFrameListener);
        player.setPreparedListener(preparedListener);
        player.setCallback(playerCallback);
        player.setPlayerStateListener(stateListener);
    }

    /**
     * Nulls the same four listeners, so a stopped player delivers no callbacks to this view.
     */
    private void unbindPlayerListeners() {
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);
        player.setCallback(null);
        player.setPlayerStateListener(null);
    }

    /**
     * Checks run in this order: no camera does nothing, offline shows the offline menu, and a
     * sub-device without a linked binocular triggers retry. Buffering or already playing only
     * notifies the layout. Otherwise listeners are bound before startPlay so early callbacks reach
     * this view, and playback always starts muted.
     */
    @Override
    public void startPlayer() {
        if (null == cameraInfo) {
            Logger.debug(TAG, "startPlayer, camera is null");
            return;
        }
        if (!cameraInfo.isStatusOnline()) {
            Logger.debug(TAG, "camera is offline:" + cameraInfo.getDisplayName());
            onShowMenu();
            return;
        } else if (cameraInfo.isSubDevice() && !cameraInfo.isLinkedBinocular()) {
            Logger.debug(TAG, "startPlayer, sub device not exist");
            onRetry();
            return;
        }

        if (null != player) {
            if (player.isBuffering()) {
                onEditEnd();
                return;
            }

            if (player.isPlaying()) {
                Logger.debug(TAG, "player is playing");
                notifyFirstFrame();
                return;
            }
            Logger.info(TAG, "surface is available: " + textureView.isAvailable());
            bindPlayerListeners();
            player.setMute(true);
            player.start();
            onEditEnd();
        } else {
            Logger.debug(TAG, "player is null");
        }
    }

    /**
     * Does nothing when no camera is set, even if a helper exists. After stop, the listeners are
     * unbound.
     */
    @Override
    public void stopPlayer() {
        if (null == cameraInfo) {
            Logger.debug(TAG, "stopPlayer, camera is null");
            return;
        }
        Logger.info(TAG, "stopPlayer:" + cameraInfo.getDisplayName() + ", player:" + player);
        if (null != player) {
            player.stop();
            unbindPlayerListeners();
        }
    }

    /**
     * Releases the helper whether or not a camera is set. The camera check only affects logging.
     */
    @Override
    public void releasePlayer() {
        if (null != player) {
            Logger.debug(TAG, "releasePlayer:");
            player.release();
            player = null;
        }
        if (null == cameraInfo) {
            Logger.debug(TAG, "releasePlayer, camera is null");
            return;
        }
        Logger.info(TAG, "releasePlayer:" + cameraInfo.getDisplayName());
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // A null camera, or one without a linked binocular, calls onRetry, which forwards to the layout.
        if (null == cameraInfo || !cameraInfo.isLinkedBinocular()) {
            onRetry();
        }
        // The channel label appears only for sub-devices. For example, channel index 2 shows "2".
        // Any other camera clears the label and hides it.
        if (null != channelNumberView) {
            if (null != cameraInfo && cameraInfo.isSubDevice()) {
                channelNumberView.setText(String.valueOf(cameraInfo.getChannelIndex()));
                channelNumberView.setVisibility(VISIBLE);
            } else {
                channelNumberView.setText("");
                channelNumberView.setVisibility(GONE);
            }
        }
        // Recreates the helper if releasePlayer ran earlier; otherwise it only updates the
        // helper's camera.
        initPlayer();
    }

    @Override
    public void resetState() {
    }

    /**
     * The failed view is the only view handled here.
     */
    @Override
    public void onClick(View v) {
        if (v == failedView) {
            onPlayClick();
        }
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onEditEnd() {
        if (null != actionListener) {
            actionListener.onEditEnd();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onDeleteStart() {
        if (null != actionListener) {
            actionListener.onDeleteStart();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    /**
     * The offline state reaches the layout as onShowMenu.
     */
    public void showOfflineState() {
        if (null != actionListener) {
            actionListener.onShowMenu();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onRefresh() {
        if (null != actionListener) {
            actionListener.onRefresh();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onLoadStart() {
        if (null != actionListener) {
            actionListener.onLoadStart();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onLoadEnd() {
        if (null != actionListener) {
            actionListener.onLoadEnd();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    /**
     * The error state reaches the layout as onDeleteStart.
     */
    public void showErrorState() {
        if (null != actionListener) {
            actionListener.onDeleteStart();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onErrorDismiss() {
    }

    @Override
    public void onShowMenu() {
        showOfflineState();
    }

    @Override
    public void onHideMenu() {
    }

    /**
     * Both notifyPlayerPrepared and notifyFirstFrame send onSwipe to the layout.
     */
    public void notifyPlayerPrepared() {
        Logger.info(TAG, "notifyPlayerPrepared");
        if (null != actionListener) {
            actionListener.onSwipe();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    public void notifyFirstFrame() {
        if (null != actionListener) {
            actionListener.onSwipe();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onRetry() {
        if (null != actionListener) {
            actionListener.onRetry();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onConfirm() {
    }

    public void onScrollEnd() {
    }

    @Override
    public void onSwipe() {
    }

    @Override
    public void onFileCaptured(CameraInfo cameraInfo, File file, boolean isNewRecord) {
    }

    @Override
    public void onItemSelect(CameraInfo cameraInfo, MessageRecord message) {
    }

    @Override
    public void onItemLongPress(CameraInfo cameraInfo, MessageRecord message) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onViewClick(View v, int... params) {
    }

    /**
     * Sends the same onEditEnd as the onEditEnd method.
     */
    public void refreshPlayer() {
        if (null != actionListener) {
            actionListener.onEditEnd();
        } else {
            Logger.error(TAG, "skyMediaPlayerView is null");
        }
    }

    public void setRetryDelay(long delay) {
    }

    public void setSessionId(int sessionId) {
    }

    /**
     * Uses the same checks as startPlayer, except that a missing camera calls onRetry. Playback is
     * not started here; a usable camera only triggers onEditEnd.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info(TAG, "onAttachedToWindow:" + (null != cameraInfo ? cameraInfo.getDisplayName()
                + cameraInfo.getDeviceName() : ""));

        if (null == cameraInfo) {
            onRetry();
            Logger.debug(TAG, "startPlayer, camera is null");
            return;
        }
        if (!cameraInfo.isStatusOnline()) {
            Logger.debug(TAG, "camera is offline:" + cameraInfo.getDisplayName());
            onShowMenu();
            return;
        } else if (cameraInfo.isSubDevice() && !cameraInfo.isLinkedBinocular()) {
            Logger.debug(TAG, "startPlayer, sub device not exist");
            onRetry();
            return;
        }
        onEditEnd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info(TAG, "onDetachedFromWindow:" + (null != cameraInfo ? cameraInfo.getDisplayName(
        ) : ""));
        // stopPlayer stops and unbinds but keeps the helper, so a later startPlayer can reuse it.
        stopPlayer();
    }

    @Override
    protected void finalize() throws Throwable {
        Logger.info(TAG, "finalize:");
        super.finalize();
        // releasePlayer runs after super.finalize, when the view is garbage-collected.
        releasePlayer();
    }
}
