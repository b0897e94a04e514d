package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * Covers a device row's picture while the device is offline: "Offline" and a help button, which
 * opens the offline help unless the row handles it itself.
 */
public class CameraOfflineItemView extends LinearLayout {

    private final TextView helpButton;
    private CameraInfo cameraInfo;

    public CameraOfflineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.halfTransparent));
        setClickable(true);

        TextView stateText = new TextView(context);
        stateText.setText(R.string.offline);
        stateText.setTextColor(getResources().getColor(R.color.white));
        addView(stateText);

        helpButton = new TextView(context);
        helpButton.setText(R.string.homeui_offline_help);
        helpButton.setTextColor(getResources().getColor(R.color.colorAccent));
        int padding = getResources().getDimensionPixelSize(R.dimen.lazydimen_30);
        helpButton.setPadding(padding, padding, padding, padding);
        helpButton.setOnClickListener(v -> showOfflineHelp(cameraInfo));
        addView(helpButton);
    }

    public void bindCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        updateStatus(cameraInfo);
    }

    /**
     * Shown only while the device reports itself offline (status other than 1).
     */
    public void updateStatus(CameraInfo cameraInfo) {
        boolean online = cameraInfo != null && cameraInfo.getDeviceInfo() != null
                && cameraInfo.getDeviceInfo().getStatus() == 1;
        setVisibility(online ? GONE : VISIBLE);
    }

    public void setOnWatchHelpButtonClick(OnClickListener listener) {
        helpButton.setOnClickListener(listener);
    }

    public void showOfflineHelp(CameraInfo cameraInfo) {
        if (cameraInfo != null) {
            CameraOfflineHelpActivity.start(getContext(), cameraInfo);
        }
    }
}
