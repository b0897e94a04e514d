package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The cruise entry: locked, like calibration, while the camera runs a PTZ task.
 */
public class CruiseDelegation extends CalibrateDelegation {
    public CruiseDelegation(View view) {
        super(view);
    }
}
