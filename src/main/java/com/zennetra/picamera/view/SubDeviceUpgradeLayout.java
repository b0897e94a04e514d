package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * The upgrade state of one NVR channel's camera in the sub-device upgrade list: its version, a new
 * version to take, upgrading, done or failed.
 */
public class SubDeviceUpgradeLayout extends LinearLayout {
    private final TextView statusView;

    public SubDeviceUpgradeLayout(Context context) {
        this(context, null);
    }

    public SubDeviceUpgradeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        statusView = new TextView(context);
        addView(statusView);
    }

    public void setVersion(String version) {
        statusView.setText(version);
    }

    public void showUpgradeAvailable() {
        statusView.setText(R.string.nvr_sub_upgrade_available);
    }

    public void showUpgrading() {
        statusView.setText(R.string.onvif_upgrade_in_progress);
    }

    public void showUpgradeDone() {
        statusView.setText(R.string.onvif_upgrade_done);
    }

    public void showUpgradeFailed() {
        statusView.setText(R.string.onvif_upgrade_failed);
    }
}
