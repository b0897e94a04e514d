package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.RedPointImageView;

/**
 * A device row of the devices tab: name and online state, the last picture (covered while the
 * device is offline), and buttons for playback, messages (red point while unread) and settings
 * (red point while an upgrade waits). A tap on the picture opens the device.
 */
public class CameraItemView extends ConstraintLayout implements TabCameraView, View.OnClickListener {

    /** What the devices tab does for a row. */
    public interface ItemClickListener {
        void onMessageClick(CameraInfo camera);

        void onDeviceClick(CameraInfo camera);

        void onPlaybackClick(CameraInfo camera);
    }

    /** The row buttons of a binocular row. */
    public interface OnUnreadButtonListener {
        void onVideoClick(CameraInfo camera);

        void onNewsClick(CameraInfo camera);

        void onSettingClick(CameraInfo camera);
    }

    private final ImageView leftIcon;
    private final TextView titleText;
    private final TextView lineStateText;
    private final ImageView posterView;
    private final CameraOfflineItemView offlineView;
    private final RedPointImageView newsIcon;
    private final RedPointImageView settingIcon;
    private CameraInfo cameraInfo;
    private ItemClickListener listener;

    public CameraItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.homeui_view_camera_item, this);
        leftIcon = findViewById(R.id.view_left_icon);
        titleText = findViewById(R.id.view_title_text);
        lineStateText = findViewById(R.id.view_line_state_text);
        posterView = findViewById(R.id.homeui_camera_poster);
        offlineView = findViewById(R.id.view_offline_view);
        newsIcon = findViewById(R.id.view_icon_news);
        settingIcon = findViewById(R.id.view_icon_setting);
        posterView.setOnClickListener(this);
        findViewById(R.id.view_icon_video).setOnClickListener(this);
        newsIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);

        Resources res = context.getResources();
        setBackground(res.getDrawable(R.drawable.home_camera_item_view_bg_default));
        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_40);
        lp.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        lp.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(lp);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    private boolean isOnline() {
        return cameraInfo.getDeviceInfo() != null && cameraInfo.getDeviceInfo().getStatus() == 1;
    }

    @Override
    public void setData(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        offlineView.bindCameraInfo(cameraInfo);
        refresh();
        onShow();
        onCreate();
        onHide();
        onDestroy();
    }

    @Override
    public void refresh() {
        titleText.setText(cameraInfo.getDisplayName());
    }

    @Override
    public void onShow() {
        boolean online = isOnline();
        leftIcon.setImageResource(online ? R.drawable.index_icon_singlegroup_online : R.drawable.index_icon_singlegroup_offline);
        lineStateText.setText(online ? R.string.online : R.string.offline);
        offlineView.updateStatus(cameraInfo);
    }

    @Override
    public void onCreate() {
        newsIcon.setUnread(MessageUnreadCounter.getInstance().getCount(cameraInfo.getIotId()) > 0);
    }

    @Override
    public void onHide() {
        settingIcon.setUnread(UpgradeManager.getInstance().isUpgradeAvailable(cameraInfo.getIotId()));
    }

    /**
     * The poster: the snapshot in memory, else its file, else the default picture.
     */
    @Override
    public void onDestroy() {
        Bitmap snapshot;
        Uri snapshotUri;
        synchronized (cameraInfo) {
            snapshot = cameraInfo.getSnapshot();
            snapshotUri = cameraInfo.getSnapshotUri();
        }
        Glide.with(this).clear(posterView);
        if (snapshot != null) {
            posterView.setImageBitmap(snapshot);
        } else if (snapshotUri != null) {
            Glide.with(this).load(snapshotUri).placeholder(R.drawable.home_camera_item_view_bg_default).into(posterView);
        } else {
            posterView.setImageResource(R.drawable.home_camera_item_view_bg_default);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null || cameraInfo == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.homeui_camera_poster) {
            listener.onDeviceClick(cameraInfo);
        } else if (id == R.id.view_icon_video) {
            EventTracker.trackVideoClick(getContext());
            listener.onPlaybackClick(cameraInfo);
        } else if (id == R.id.view_icon_news) {
            EventTracker.trackNewsClick(getContext());
            listener.onMessageClick(cameraInfo);
        } else if (id == R.id.view_icon_setting) {
            EventTracker.trackSettingClick(getContext());
            listener.onDeviceClick(cameraInfo);
        }
    }
}
