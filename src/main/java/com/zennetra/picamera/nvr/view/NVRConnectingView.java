package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennetra.picamera.camera.view.CameraConnectingView;

/**
 * The connecting state of an NVR tile: the camera's connecting view, drawn small when the tile is
 * one of the landscape grid.
 */
public class NVRConnectingView extends CameraConnectingView {

    public NVRConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLandscape(boolean landscape) {
        setOnSmallScreen(landscape);
    }

    public void startConnecting() {
        setVisibility(View.VISIBLE);
        startIconAnimation();
    }

    public void stopConnecting() {
        stopIconAnimation();
    }
}
