/*
 * Standalone holder whose bindCameraInfo passes a CameraInfo to its item view via setData, and
 * only when that view is a TabCameraView; otherwise the call does nothing.
 */
package com.zennetra.picamera.home.tabcamera;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;

public class CameraListViewHolder extends RecyclerView.ViewHolder {
    private final static String TAG = "CameraListViewHolder";

    public CameraListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindCameraInfo(CameraInfo cameraInfo) {
        if(itemView instanceof TabCameraView) {
            ((TabCameraView) itemView).setData(cameraInfo);
        }
    }
}
