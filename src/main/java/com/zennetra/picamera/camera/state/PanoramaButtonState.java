/*
 * Disables a single view while a panorama is being made and enables it again when that ends, using
 * the checked flag from ActiveToggle.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.base.toggle.ActiveToggle;

public class PanoramaButtonState implements ActiveToggle {
    private boolean isOnMakingPanorama = false;
    private View view;

    public PanoramaButtonState(View view) {
        this.view = view;
    }

    private void updateEnabled() {
        // Enabled is the inverse of the checked flag. For example, setChecked(true) leads to
        // setEnabled(false).
        view.setEnabled(!isOnMakingPanorama);
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setChecked(boolean isChecked) {
        isOnMakingPanorama = isChecked;
        updateEnabled();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isOnMakingPanorama: ").append(isOnMakingPanorama);
        return sb.toString();
    }
}
