/*
 * Shows one TV video-call device as a card and opens activities from its buttons. The constructor
 * inflates the layout, attaches this view as click listener to the placeholder and three icon
 * views, and sets a fixed background and margins. setData stores the CameraInfo, shows the monitor
 * icon only when a parent camera exists, and refresh writes the display name. onClick opens an
 * activity for each clicked view: the placeholder starts a call in the camera's room, the
 * send-video icon opens the recorder, the monitor icon opens the parent camera, and the setting
 * icon opens the call settings. The TabCameraView lifecycle methods do nothing.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.setting.TvVideoCallSettingActivity;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.tvtelephonecall.VideoCallingActivity;
import com.zennetra.picamera.videorecord.VideoRecordActivity;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

public class TvVideoCallItemView extends ConstraintLayout implements TabCameraView, View
        .OnClickListener {
    private static final String TAG = TvVideoCallItemView.class.getSimpleName();

    private ImageView                     leftIconView       = null;
    private TextView                      titleView          = null;
    private ImageView                     playerPlaceholderView      = null;
    private RedPointImageView             monitorIconView    = null;
    private RedPointImageView             sendVideoIconView  = null;
    private RedPointImageView             settingIconView    = null;
    private CameraInfo                    cameraInfo         = null;
    /**
     * Read only by the placeholder click. While true, that click is ignored.
     */
    private Boolean                       busy               = false;

    public TvVideoCallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.tv_video_call_item_view, this);
        playerPlaceholderView = findViewById(R.id.view_player_placeholder);
        playerPlaceholderView.setOnClickListener(this);
        leftIconView = findViewById(R.id.view_left_icon);
        titleView = (TextView) findViewById(R.id.view_title_text);
        monitorIconView = ((RedPointImageView) findViewById(R.id.view_icon_monitor));
        monitorIconView.setOnClickListener(this);
        sendVideoIconView = (RedPointImageView) findViewById(R.id.view_icon_send_video);
        sendVideoIconView.setOnClickListener(this);
        settingIconView = ((RedPointImageView) findViewById(R.id.view_icon_setting));
        settingIconView.setOnClickListener(this);
        Resources resources = context.getResources();
        setBackground(resources.getDrawable(R.drawable.home_camera_item_view_bg_default));
        // Full width, content height, with dimension-based top, left and right margins.
        MarginLayoutParams layoutParams = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT,
                MarginLayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_40);
        layoutParams.leftMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        layoutParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(layoutParams);
    }

    private void startVideoCall(String roomName) {
        VideoCallingActivity.start(getContext(), roomName);
    }

    /**
     * Only the placeholder branch checks for a missing camera. The icon branches assume setData
     * has already run.
     */
    @Override
    public void onClick(View v) {
        String messageId = "";
        // The switch uses view ids as case labels, so it requires those ids to be compile-time
        // constants.
        switch (v.getId()) {
            case R.id.view_player_placeholder:
                if (busy) {
                    return;
                }
                if (null == cameraInfo) {
                    return;
                }
                String roomName = cameraInfo.getRoomName();
                if (null == roomName) {
                    return;
                }
                startVideoCall(roomName);
                break;
            case R.id.view_icon_send_video:
                // Passes the room id, or an empty string when the camera has no room info.
                messageId = cameraInfo.getRoomInfo() != null ? cameraInfo.getRoomInfo().getId() : "";
                VideoRecordActivity.start(getContext(), cameraInfo.getIotId(),
                        messageId);
                break;
            case R.id.view_icon_monitor:
                if (null != cameraInfo.getParentCamera()) {
                    CameraActivity.start(getContext(), cameraInfo.getParentCamera());
                } else {
                    ToastUtil.show(getContext().getString(R.string.param_invalid));
                    Logger.error(TAG, "Monitor device is null");
                }
                break;
            case R.id.view_icon_setting:
                EventTracker.trackVideoCallSetting(getContext());
                // Holds the parent camera's iotId, or an empty string when no parent camera
                // exists.
                String isBoundCamera = "";
                if (cameraInfo.getParentCamera() != null) {
                    isBoundCamera =
                            cameraInfo
                            .getParentCamera()
                            .getIotId();
                }
                // The settings screen needs room info. Without it, a toast is shown and nothing is
                // opened.
                if (null == cameraInfo.getRoomInfo()) {
                    ToastUtil.show(getContext().getString(R.string.param_invalid));
                    Logger.error(TAG, "Room info is null");
                    break;
                }
                TvVideoCallSettingActivity.start(getContext(), cameraInfo.getRoomName(), cameraInfo
                        .getRoomInfo().getClientType(), isBoundCamera);
                break;
            default:
                // Any other view id throws, so this listener must be attached only to the four
                // views wired in the constructor.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * cameraInfo must not be null, because it is read right away here and again in refresh.
     */
    @Override
    public void setData(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;

        monitorIconView.setVisibility(null != cameraInfo.getParentCamera() ? View.VISIBLE :
                View.GONE);
        refresh();
    }

    @Override
    public void refresh() {
        titleView.setText(cameraInfo.getDisplayName());
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
