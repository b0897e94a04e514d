/*
 * Enables a view only while the player is started. setActive(true) enables it, and
 * setActive(false) or reset disables it.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;

public class PlayerStartedViewState implements ActivatableToggle, ActiveToggle {
    private View view;
    private boolean isOnMakingPanorama = false;
    private boolean isPlayerStarted = false;

    public PlayerStartedViewState(View view) {
        this.view = view;
    }

    private void updateEnabled() {
        // Enabled mirrors the started flag and nothing else.
        view.setEnabled(isPlayerStarted);
    }

    @Override
    public void setActive(boolean isActived) {
        isPlayerStarted = isActived;
        updateEnabled();
    }

    @Override
    public void reset() {
        setActive(false);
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
        sb.append("isPlayerStarted: ").append(isPlayerStarted);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        return sb.toString();
    }
}
