/*
 * Overlays a video player with status panels and switches among them as device events arrive. The
 * constructor inflates the layout, binds the panels, registers five of them with the base layout
 * as state views, and then sets the connecting and failed panels to landscape or portrait from a
 * styled attribute. Most DeviceActionListener callbacks pass one panel's id to hideStateViews and
 * then make that panel visible, so each event brings up one status panel. onSwipe instead calls
 * hideStateViews with no id and stops the connecting panel. While any state view is visible, touch
 * interception is turned off.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.DeviceActionListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.CameraRecordStopView;
import com.zennetra.picamera.camera.view.PlayMobileNetworkView;
import com.zennetra.picamera.camera.view.SeekLoadingView;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.view.BasePlayerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayStatusLayout extends BasePlayerLayout implements DeviceActionListener {
    private static final String TAG = "PlayStatusLayout";
    private static final int MODE_PORTRAIT = 1;
    private static final int MODE_LANDSCAPE = 2;
    private NVRConnectingView connectingView = null;
    private SeekLoadingView seekLoadingView = null;
    private TextView offlineView = null;
    private NVRFailedView failedView = null;
    private View noSignalView = null;
    private CameraRecordStopView recordStopView = null;
    private PlayMobileNetworkView mobileNetworkView = null;

    public PlayStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlayStatusLayout);
        // Reads the first styleable attribute with a default of 2 (MODE_LANDSCAPE), so a layout
        // that omits it gets the landscape setup; any value other than 2, MODE_PORTRAIT included,
        // takes the portrait branch.
        int mode = typedArray.getInt(0, 2);
        typedArray.recycle();

        //绑定layout
        ViewGroup.inflate(context, R.layout.layout_nvr_player_layout, this);
        // Must run after the inflate above, since the lookups find children it has just added, and
        // before the orientation calls below, which use the bound fields.
        bindViews();

        //设置layout方向
        NVRConnectingView connectingView = this.connectingView;
        if (mode == MODE_LANDSCAPE) {
            connectingView.setOnLandscape(true);
            failedView.setOnLandscape(true);
        } else {
            connectingView.setOnLandscape(false);
            failedView.setOnLandscape(false);
        }
    }

    private void bindViews() {
        connectingView = findViewById(R.id.view_connecting);
        seekLoadingView = findViewById(R.id.view_seek_loading);
        offlineView = findViewById(R.id.view_device_offline);
        failedView = findViewById(R.id.view_failed);
        noSignalView = findViewById(R.id.view_no_signal);
        recordStopView = findViewById(R.id.view_record_stop);
        mobileNetworkView = findViewById(R.id.view_play_mobile_network);

        //设置状态View
        registerStateView(connectingView);
        registerStateView(seekLoadingView);
        registerStateView(offlineView);
        registerStateView(failedView);
        registerStateView(noSignalView);
    }

    @Override
    public void onEditStart() {

    }

    @Override
    public void onEditEnd() {
        Logger.debug(TAG, "notifyConnecting");
        // The target's id goes to hideStateViews before the target is made visible; the other
        // status callbacks repeat this pattern with their own panel.
        hideStateViews(connectingView.getId());
        connectingView.setVisibility(View.VISIBLE);
        connectingView.startConnecting();
    }

    @Override
    public void onDeleteStart() {
        Logger.debug(TAG, "notifyFailed");
        hideStateViews(failedView.getId());
        failedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onFileCaptured(CameraInfo cameraInfo, File file, boolean errorDismiss) {
        // Brings the record-stop view to the front through the base layout before filling it with
        // the camera, the captured file and the dismiss flag.
        setChildVisibleOnFront(recordStopView);
        recordStopView.showRecordStop(cameraInfo, file, errorDismiss);
    }

    @Override
    public void onLoadStart() {
        // INVISIBLE hides the seek-loading panel but keeps its space in the layout.
        seekLoadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onRetry() {
        hideStateViews(noSignalView.getId());
        noSignalView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        Logger.debug(TAG, "notifySeekLoading");
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfirm() {
        Logger.debug(TAG, "notifyNoVideo");
    }

    @Override
    public void onViewClick(View versatility, int... ids) {
        // A click on a view whose id is listed in ids is ignored; otherwise the controllers are
        // shown only when the clicked view is itself one of controllerViews, matched by identity
        // rather than by id.
        if (containsId(ids, versatility.getId())) {
            return;
        }
        boolean isTarget = false;
        for (View view : controllerViews) {
            if (view == versatility) {
                isTarget = true;
                break;
            }
        }
        if (isTarget) {
            showControllers();
        }
    }

    @Override
    public void onItemSelect(CameraInfo info, MessageRecord record) {

    }

    public void copyMarginsFrom(View thumbnailView) {
        List<View> views = new ArrayList<>();
        views.add(connectingView);
        views.add(seekLoadingView);
        views.add(failedView);
        // The thumbnail's params must be MarginLayoutParams and each target's must be
        // ConstraintLayout params, or the casts throw ClassCastException.
        ViewGroup.MarginLayoutParams srcLayout = (ViewGroup.MarginLayoutParams)thumbnailView.getLayoutParams();
        // Only left and right margins are copied: a thumbnail with 24 and 24 gives each of the
        // three panels 24 and 24, while their top and bottom margins stay; setLayoutParams
        // reapplies the edited params so the change takes effect.
        for (View target: views) {
            ConstraintLayout.LayoutParams targetLayout = (ConstraintLayout.LayoutParams)target.getLayoutParams();
            targetLayout.leftMargin = srcLayout.leftMargin;
            targetLayout.rightMargin = srcLayout.rightMargin;
            target.setLayoutParams(targetLayout);
        }
    }

    @Override
    public void onItemLongPress(CameraInfo info, MessageRecord record) {

    }

    public NVRConnectingView getConnectingView() {
        return connectingView;
    }

    public NVRFailedView getFailedView() {
        return failedView;
    }

    public PlayMobileNetworkView getMobileNetworkView() {
        return mobileNetworkView;
    }

    @Override
    public void onSwipe() {
        Logger.debug(TAG, "notifyVideoReady");
        hideStateViews();
        connectingView.stopConnecting();
    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onShowMenu() {
        Logger.debug(TAG, "notifyOffline");
        hideStateViews(offlineView.getId());
        offlineView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideMenu() {
        hideStateViews(failedView.getId());
        failedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means this layout does not intercept, so the event goes on to the
        // children, such as a visible status panel; handleInterceptTouchEvent is consulted only
        // when no state view is showing.
        if (hasVisibleStateViews()) {
            return false;
        }
        return handleInterceptTouchEvent(event);
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        connectingView.setCameraInfo(cameraInfo);
    }

    @Override
    public void onErrorDismiss() {
        Logger.debug(TAG, "notifyBuffering");
        // Shows the same seek-loading panel as onDismiss.
        hideStateViews(seekLoadingView.getId());
        seekLoadingView.setVisibility(View.VISIBLE);
    }
}
