package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zennetra.picamera.camera.view.CameraFailedView;

/**
 * The failed state of an NVR tile (tap to retry): the camera's failed view, drawn small when the
 * tile is one of the landscape grid.
 */
public class NVRFailedView extends CameraFailedView {

    public NVRFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLandscape(boolean landscape) {
        setOnSmallScreen(landscape);
    }
}
