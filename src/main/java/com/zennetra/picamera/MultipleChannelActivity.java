/*
 * Base activity for a camera that may have child channels. initData stores the device, takes its
 * child cameras and drops null entries. With at least one channel left, it shows a two-button
 * switcher that maps the first and second keys of the channel map to the guard and track buttons,
 * and selects the first. Otherwise the device itself is passed to onCameraSelected. Subclasses
 * override onCameraSelected to react to each selection.
 */
package com.zennetra.picamera;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.ArrayList;

public abstract class MultipleChannelActivity extends BaseActivity implements View.OnClickListener {

    public static final String className = MultipleChannelActivity.class.getSimpleName();

    private View rootView;

    private TextView guardTextView;
    private TextView trackTextView;

    /**
     * Replaced by the device's child map in initData; SparseArray keeps keys sorted ascending, so
     * indexes 0 and 1 are the two lowest keys.
     */
    private SparseArray<CameraInfo> channels = new SparseArray<>();
    /**
     * Compared by identity so that tapping the channel already shown does nothing.
     */
    private CameraInfo currentChannel;
    private CameraInfo device = null;

    /**
     * 如果通道为空或者通道的数量少于一个，则视为通道数据无效，返回false
     * 这里认为通道数量大于等于1时，应该显示通道布局
     *
     * @return 通道数据是否有效，true 有效
     */
    private boolean removeEmptyChannels() {
        if (channels == null || channels.size() < 1) {
            return false;
        }
        // Keys are gathered first and removed afterwards, because removing inside the index loop
        // would shift later entries and skip some. Example: {1: null, 2: cam} removes key 1,
        // leaves one channel and returns true.
        ArrayList<Integer> emptyKeys = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            int key = channels.keyAt(i);
            CameraInfo deviceInfo = channels.get(key);
            if (deviceInfo == null) {
                emptyKeys.add(key);
            }
        }
        for (int key : emptyKeys) {
            Logger.verbose(className, "Remove empty elements, key : " + key);
            channels.remove(key);
        }

        return channels.size() >= 1;
    }

    /**
     * 初始化通道布局
     */
    private void initChannelViews() {

        rootView = findViewById(R.id.view_multiple_channel_root);
        rootView.setVisibility(View.VISIBLE);

        guardTextView = findViewById(R.id.view_multiple_guard);
        trackTextView = findViewById(R.id.view_multiple_track);

        guardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 always exists here, since initData builds these views only after
                // removeEmptyChannels found at least one channel.
                CameraInfo guardChannel = channels.get(channels.keyAt(0));
                if (guardChannel == currentChannel) {
                    return;
                }
                currentChannel = guardChannel;
                trackTextView.setTextColor(getResources().getColor(R.color.black));
                trackTextView.setBackground(getDrawable(R.drawable.bg_unselect_rounded));
                guardTextView.setTextColor(getResources().getColor(R.color.white));
                guardTextView.setBackground(getDrawable(R.drawable.bg_select_rounded));
                onCameraSelected(currentChannel);
            }
        });

        trackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single channel the track button does nothing.
                if (channels.size() < 2) {
                    return;
                }
                CameraInfo trackChannel = channels.get(channels.keyAt(1));
                if (trackChannel == currentChannel) {
                    return;
                }
                currentChannel = trackChannel;
                guardTextView.setTextColor(getResources().getColor(R.color.black));
                guardTextView.setBackground(getDrawable(R.drawable.bg_unselect_rounded));
                trackTextView.setTextColor(getResources().getColor(R.color.white));
                trackTextView.setBackground(getDrawable(R.drawable.bg_select_rounded));
                onCameraSelected(currentChannel);
            }
        });

        // Selects the guard channel on first setup; currentChannel is still null then, so the
        // identity check passes and onCameraSelected fires.
        guardTextView.performClick();

        View titleLine = findViewById(R.id.view_title_line);
        if (titleLine != null) {
            titleLine.setVisibility(View.GONE);
        }
    }
    public CameraInfo getDevice() {
        return device;
    }

    public void initData(CameraInfo device) {
        this.device = device;

        channels = device.getChildCameras();
        // When the child map is null, empty or holds only nulls, the device itself is selected and
        // no channel views are built.
        if (!removeEmptyChannels()) {
            Logger.verbose(className, "initData, is not MultipleCamera, so return");
            onCameraSelected(device);
            return;
        }
        Logger.verbose(className, "initData, is MultipleCamera, show channel");

        initChannelViews();
    }

    protected void onCameraSelected(CameraInfo device) {
    }

}
