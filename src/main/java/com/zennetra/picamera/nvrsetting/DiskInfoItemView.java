package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.config.sub.DiskInfo;

/**
 * One disk of an NVR in the storage list: its index, and its free and total space (MB), or that
 * there is no disk.
 */
public class DiskInfoItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView spaceView;

    public DiskInfoItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        spaceView = new TextView(context);
        addView(titleView);
        addView(spaceView);
    }

    public void setDiskInfo(DiskInfo diskInfo) {
        if (diskInfo == null) {
            titleView.setText("");
            spaceView.setText(R.string.nvr_disk_unavailable);
            return;
        }
        titleView.setText(getContext().getString(R.string.nvr_disk_title, diskInfo.getIndex()));
        spaceView.setText(diskInfo.getTotalSize() > 0
                ? getContext().getString(R.string.nvr_disk_space, diskInfo.getFreeSize(), diskInfo.getTotalSize())
                : getContext().getString(R.string.nvr_disk_unavailable));
    }
}
