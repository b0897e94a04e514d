/*
 * Stacks overlay state views over a player area and switches between them as device, playback and
 * network events arrive. The constructor inflates a sub layout chosen by an XML attribute, finds
 * each overlay and registers most of them with the base layout as state views. Most handlers
 * follow one pattern: call hideStateViews with the id of their target, make that target visible,
 * and often hide the mobile network prompt. A network listener is active only while the layout is
 * attached to a window, and touches go to the children while a state view is shown.
 */
package com.zennetra.picamera.camera.view;

import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.DeviceActionListener;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.overlay.CameraPlaybackView;
import com.zennetra.picamera.camera.overlay.SmallScreenAdaptable;
import com.zennetra.picamera.cloudvideo.AliHlsPlayerHelper;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.pvr.PvrPlayerHelper;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.BasePlayerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraPortraitPlayerLayout extends BasePlayerLayout implements DeviceActionListener {

    private CameraReLoadingView reloadingView = null;
    private ConstraintLayout connectingView = null;
    private SeekLoadingView seekLoadingView = null;
    private CameraDeviceStatusView deviceStatusView = null;
    private CameraFailedView failedView = null;
    private CameraNoVideoView noVideoView = null;
    private CameraRecordStopView recordStopView = null;
    private PVRMessagePictureView pvrMessageView = null;
    private CloudMessagePictureView cloudMessageView = null;
    private TextView noNetworkView = null;
    private PlayMobileNetworkView playMobileNetworkView = null;
    /**
     * Camera whose battery capability picks the offline message; it is set through setCameraInfo,
     * which also passes it to the connecting view.
     */
    private CameraInfo cameraInfo = null;

    public CameraPortraitPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraPortraitPlayerLayout);

        // Index 0 of the styleable holds the sub layout reference; -1 means it is absent, and the
        // default portrait player layout is used instead.
        int subLayoutId = typedArray.getResourceId(0, -1);
        if (-1 == subLayoutId) {
            subLayoutId = R.layout.layout_camera_portrait_player;
            Logger.info(tag, "use default layout:" + "R.layout.layout_camera_portrait_player");
        }
        inflate(context, subLayoutId, this);

        typedArray.recycle();

        // Must follow inflate, because every overlay is looked up by id inside the inflated
        // content.
        initViews();

        // The monitor is only stored here; the listener is added in onAttachedToWindow.
        networkStateManager = App.getInstance().getDeviceManager();
    }

    private void initViews() {
        reloadingView = findViewById(R.id.view_reloading);
        connectingView = findViewById(R.id.view_connecting);
        seekLoadingView = findViewById(R.id.view_seek_loading);
        deviceStatusView = findViewById(R.id.view_device_status);
        failedView = findViewById(R.id.view_failed);
        playMobileNetworkView = findViewById(R.id.view_play_mobile_network);
        noNetworkView = findViewById(R.id.view_no_network);
        noVideoView = findViewById(R.id.view_no_video);
        recordStopView = findViewById(R.id.view_record_stop);
        pvrMessageView = findViewById(R.id.view_pvr_message_picture);
        cloudMessageView = findViewById(R.id.view_cloud_message_picture);

        // playMobileNetworkView and noNetworkView are not registered, so the handlers set their
        // visibility directly.
        registerStateView(reloadingView);
        registerStateView(connectingView);
        registerStateView(seekLoadingView);
        registerStateView(deviceStatusView);
        registerStateView(failedView);
        registerStateView(noVideoView);
        registerStateView(pvrMessageView);
        registerStateView(cloudMessageView);
        registerStateView(recordStopView);
    }

    @Override
    public void onEditStart() {
        Logger.debug(tag, "isUserClosed: " + playMobileNetworkView.isUserClosed());

        // Shows the mobile network prompt at most once per stored flag. A prompt the user closed
        // stays hidden, and a flag already set in the capacity store does nothing; otherwise the
        // flag is set and then the prompt is brought forward. On a fresh store, for example, the
        // first call shows the prompt and every later call returns early.
        if (playMobileNetworkView.isUserClosed()) {
            playMobileNetworkView.setVisibility(View.INVISIBLE);
            return;
        }

        Logger.debug(tag, "hasPlayerTipMobileNetwork: " + App.getInstance().getCapacityStore().hasPlayerTipMobileNetwork());
        if (App.getInstance().getCapacityStore().hasPlayerTipMobileNetwork()) {
            return;
        }

        App.getInstance().getCapacityStore().setPlayerTipMobileNetwork(true);
        setChildVisibleOnFront(playMobileNetworkView);
    }

    @Override
    public void onEditEnd() {
        Logger.debug(tag, "notifyConnecting");
        // Shows the connecting overlay and, when it is a CameraPlaybackView, starts its icon
        // animation; onSwipe stops that animation.
        hideStateViews(connectingView.getId());
        connectingView.setVisibility(View.VISIBLE);
        if (connectingView instanceof CameraPlaybackView) {
            ((CameraPlaybackView)connectingView).startIconAnimation();
        }
    }

    @Override
    public void onDeleteStart() {
        Logger.debug(tag, "notifyFailed");
        // Failure overlay with the failure text; notifyFailedAlternate shows the same overlay with
        // a play prompt instead.
        hideStateViews(failedView.getId());
        failedView.setVisibility(View.VISIBLE);
        failedView.showFailure();

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        Logger.debug(tag, "notifyDeviceShutdown");
        // Device status overlay in its shutdown state; onLoadEnd reuses it for starting up,
        // notifyBuy4GData for missing data and onShowMenu for offline.
        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);
        deviceStatusView.showShutdown();

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    // The listener names this callback onFileCaptured.
    @Override
    public void onFileCaptured(CameraInfo device, File file, boolean recordSuccess) {
        onRecordStop(device, file, recordSuccess);
    }

    public void onRecordStop(CameraInfo device, File file, boolean recordSuccess) {
        // Brought forward with setChildVisibleOnFront; unlike the other handlers, no
        // hideStateViews call comes first.
        setChildVisibleOnFront(recordStopView);
        recordStopView.showRecordStop(device, file, recordSuccess);
    }

    @Override
    public void onLoadStart() {
        setChildVisibleOnFront(noNetworkView);
        seekLoadingView.setVisibility(View.INVISIBLE);
    }

    public void notifyFailedAlternate() {
        Logger.debug(tag, "notifyFailed");
        hideStateViews(failedView.getId());
        failedView.setVisibility(View.VISIBLE);
        failedView.showPlayPrompt();

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadEnd() {
        Logger.debug(tag, "notifyDeviceOnRebooting");
        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);
        deviceStatusView.showStartingUp();

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onDismiss() {
        Logger.debug(tag, "notifySeekLoading");
        // onDismiss and onErrorDismiss both show the same seek loading overlay.
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfirm() {
        Logger.debug(tag, "notifyNoVideo");
        // Plain no-video overlay keeping whatever picture it last had; notifyCloudNoVideo and
        // notifyPvrNoVideo also set its background from a player helper.
        hideStateViews(noVideoView.getId());
        noVideoView.setVisibility(View.VISIBLE);

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewClick(View view, int... ignore) {
        // Ids listed in ignore never reveal the controllers. Any other view reveals them only if
        // it is one of controllerViews, compared by identity rather than by id.
        if (containsId(ignore, view.getId())) {
            return;
        }

        boolean isContained = false;
        for (View v : controllerViews) {
            if (v == view) {
                isContained = true;
                break;
            }
        }

        if (isContained) {
            showControllers();
        }
    }

    @Override
    public void onItemSelect(CameraInfo camera, MessageRecord item) {
        // Sub devices are refused unless their root camera is binocular, and the overlay shown
        // before stays as it is.
        if (camera.isSubDevice() && !camera.getRootCamera().isBinocular()) {
            Logger.warn(tag, "NVR sub device not support cloud server at present");
            return;
        }

        pvrMessageView.setCameraInfo(camera);
        pvrMessageView.setAlarmMessage(item);
        hideStateViews(pvrMessageView.getId());
        pvrMessageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemLongPress(CameraInfo camera, MessageRecord item) {
        // Unlike onItemSelect there is no sub-device check; the record goes to the cloud message
        // overlay.
        cloudMessageView.setCameraInfo(camera);
        cloudMessageView.setAlarmMessage(item);
        hideStateViews(cloudMessageView.getId());
        cloudMessageView.setVisibility(View.VISIBLE);
    }

    public CameraDeviceStatusView getDeviceStatusView() {
        return deviceStatusView;
    }

    public CameraFailedView getFailedView() {
        return failedView;
    }

    public CameraNoVideoView getNoVideoView() {
        return noVideoView;
    }

    @Override
    public void onSwipe() {
        Logger.debug(tag, "notifyVideoReady");
        // Called without an id, unlike the other handlers, so no overlay is picked to show; the
        // connecting animation is stopped as well.
        hideStateViews();

        if (connectingView instanceof CameraPlaybackView) {
            ((CameraPlaybackView)connectingView).stopIconAnimation();
        }
    }

    public void notifyBuy4GData() {
        Logger.debug(tag, "notifyBuy4GData");
        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);
        deviceStatusView.showNo4gData();

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollEnd() {
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onErrorDismiss() {
        Logger.debug(tag, "notifyBuffering");
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(View.VISIBLE);
    }

    public void notifyCloudNoVideo(AliHlsPlayerHelper playerHelper) {
        Logger.debug(tag, "notifyNoVideo(AliHLSPlayerHelper)");
        hideStateViews(noVideoView.getId());
        // The overlay is made visible before its background is set; if the helper has no player,
        // the picture stays as it was.
        noVideoView.setVisibility(View.VISIBLE);
        noVideoView.setBackground(playerHelper);

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    public void notifyPvrNoVideo(PvrPlayerHelper playerHelper) {
        Logger.debug(tag, "notifyNoVideo(AliPVRPlayerHelper)");
        hideStateViews(noVideoView.getId());
        noVideoView.setVisibility(View.VISIBLE);
        noVideoView.setBackground(playerHelper);

        playMobileNetworkView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onShowMenu() {
        Logger.debug(tag, "notifyOffline");
        hideStateViews(deviceStatusView.getId());
        deviceStatusView.setVisibility(View.VISIBLE);

        // Reads cameraInfo, so setCameraInfo must have given a camera first. A
        // CommonDeviceCapacity device reporting a battery gets showOffline(false); every other
        // device, including any other IoT type, gets showOffline(true).
        if ((cameraInfo.getIotDevice() instanceof CommonDeviceCapacity && ((CommonDeviceCapacity) cameraInfo.getIotDevice()).hasBattery())) {
            deviceStatusView.showOffline(false);
        } else {
            deviceStatusView.showOffline(true);
        }

        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies the left and right margins of view onto the overlays listed here so they line up with
     * it; the device status and record stop views keep their own. The params of view must be
     * MarginLayoutParams, and each overlay's params are cast to ConstraintLayout.LayoutParams.
     */
    public void alignMargins(View view) {
        List<View> stateViews = new ArrayList<>();
        stateViews.add(reloadingView);
        stateViews.add(connectingView);
        stateViews.add(seekLoadingView);
        stateViews.add(failedView);
        stateViews.add(noVideoView);
        stateViews.add(pvrMessageView);
        stateViews.add(cloudMessageView);

        ViewGroup.MarginLayoutParams tLayoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        for (View controllerView : stateViews) {
            ViewGroup.MarginLayoutParams cLayoutParams =
                    (ConstraintLayout.LayoutParams)controllerView.getLayoutParams();
            cLayoutParams.leftMargin = tLayoutParams.leftMargin;
            cLayoutParams.rightMargin = tLayoutParams.rightMargin;
            controllerView.setLayoutParams(cLayoutParams);
        }
    }

    @Override
    public void onHideMenu() {
        hideStateViews(reloadingView.getId());
        reloadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshComplete() {
        playMobileNetworkView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so network changes are only handled while the
        // layout is in a window.
        networkStateManager.addListener(networkStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        networkStateManager.removeListener(networkStateListener);
    }

    private NetworkStateListener networkStateListener = new NetworkStateListener() {

        @Override
        public void onNoConnectivity() {
        }

        @Override
        public void onNetworkStateChange(int type, boolean isConnected) {
            // Only acts when the context is a BaseActivity in its started state. Any reported
            // connection hides the no-network text, while a disconnect leaves that text as it is.
            if (!(getContext() instanceof BaseActivity)) {
                Log.w(tag, "onNoConnectivity current activity is not subclass of BaseActivity");
                return;
            }

            if (!((BaseActivity) getContext()).isStartedState()) {
                return;
            }

            if (isConnected) {
                noNetworkView.setVisibility(GONE);

                if (ConnectivityManager.TYPE_WIFI == type) {
                    return;
                }
            }

            // Anything but a Wi-Fi connection hides the mobile network prompt
            playMobileNetworkView.setVisibility(INVISIBLE);
        }
    };

    /**
     * Declared after the listener but assigned in the constructor, which runs after all field
     * initializers, so it is set before any attach.
     */
    private NetworkMonitor2 networkStateManager = null;

    /**
     * When true, touches are intercepted even while a state view is visible.
     */
    private boolean ignoreStateViewShow = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While a state view is showing and ignoreStateViewShow is false, returning false lets
        // that overlay's own children receive the touches.
        if (ignoreStateViewShow || !hasVisibleStateViews()) {
            return handleInterceptTouchEvent(motionEvent);
        }

        return false;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        // A camera with the same IoT id as the current one is ignored, so its connecting view is
        // not set again; a null camera is always stored, because the check needs both sides
        // non-null.
        if (null != cameraInfo && null != this.cameraInfo &&
                TextUtils.equals(cameraInfo.getIotId(), this.cameraInfo.getIotId())) {
            Logger.info(tag, "setCameraInfo, camera is same, return");
            return;
        }

        this.cameraInfo = cameraInfo;

        if (connectingView instanceof CameraPlaybackView) {
            ((CameraPlaybackView)connectingView).setCameraInfo(cameraInfo);
        }
    }

    public void setIgnoreStateViewShow(boolean ignoreStateViewShow) {
        this.ignoreStateViewShow = ignoreStateViewShow;
    }

    public void setOnSmallScreen(boolean isOnSmallScreen) {
        // Forwards to every state view that implements SmallScreenAdaptable, such as
        // CameraNoVideoView; the others are skipped.
        for (View v : stateViews) {
            if (v instanceof SmallScreenAdaptable) {
                ((SmallScreenAdaptable) v).setOnSmallScreen(isOnSmallScreen);
            }
        }
    }
}
