package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.zennetra.picamera.bean.CameraInfo;

/**
 * An NVR row of the list-play screen: the NVR's name over the player of its first channel.
 */
public class NVRItemView extends CameraItemView2 {

    public NVRItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        titleText.setText(cameraInfo.getDisplayName());
        SparseArray<CameraInfo> channels = cameraInfo.getChildCameras();
        CameraInfo first = null;
        for (int i = 0; channels != null && i < channels.size() && first == null; i++) {
            first = channels.valueAt(i);
        }
        if (first != null) {
            playView.setCameraInfo(first);
        }
    }
}
