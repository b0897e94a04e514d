package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.base.toggle.LockToggle;

/**
 * The PTZ calibrate entry: an entry that is also locked while the camera is busy turning.
 */
public class CalibrateDelegation extends EntryViewDelegation implements LockToggle {
    public CalibrateDelegation(View view) {
        super(view);
    }

    private boolean isLocked = false;

    @Override
    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
        updateView();
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null && isLocked) {
            view.setEnabled(false);
        }
    }
}
