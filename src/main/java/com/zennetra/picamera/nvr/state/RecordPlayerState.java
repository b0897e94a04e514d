/*
 * Keeps a record control view in step with four flags: started, recording, panorama in progress
 * and portrait. Each setter stores one flag and calls updateViewState, which registers the view
 * with a known layout or, in portrait, unregisters and hides it, then enables it only while
 * started and not making a panorama, and marks it selected while recording.
 */
package com.zennetra.picamera.nvr.state;

import android.view.View;

import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.OpenToggle;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

/*
 * 1. can be disabled/enabled
 * 2. change to be in or out the PlayerLayout
 */

public class RecordPlayerState implements
        ActivatableToggle, ActiveToggle, OpenToggle {

    private boolean playerStarted = false;
    /**
     * Set only through setRecordState, not through the toggle interfaces.
     */
    private boolean recordState = false;
    private boolean onMakingPanorama = false;
    private boolean portrait = false;

    private View playerView = null;
    private View layoutView;

    /**
     * The view must be non-null before any setter runs.
     */
    public RecordPlayerState(View layoutView, View localViewRecordView) {
        this.layoutView = layoutView;
        playerView = localViewRecordView;

    }

    private void updateViewState() {
        if (portrait) {
            if (layoutView instanceof BasePlayerLayout) {
                ((BasePlayerLayout) layoutView).unregisterControllerView(playerView);
            } else if (layoutView instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) layoutView).unregisterControllerView(playerView);
            }

            playerView.setVisibility(View.INVISIBLE);
        } else {
            if (layoutView instanceof BasePlayerLayout) {
                ((BasePlayerLayout) layoutView).registerControllerView(playerView);
            } else if (layoutView instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) layoutView).registerControllerView(playerView);
            }
        }
        boolean enable = true;
        // Recording does not affect enablement: for example, started and recording with a panorama
        // in progress gives a disabled but selected view.
        if (!playerStarted || onMakingPanorama) {
            enable = false;
        }
        playerView.setEnabled(enable);
        playerView.setSelected(recordState);
    }

    @Override
    public void setActive(boolean active) {
        playerStarted = active;
        updateViewState();
    }

    @Override
    public void reset() {
        // Clears only the started flag, so a recording flag still true keeps the view selected.
        setActive(false);
    }

    @Override
    public void setOpen(boolean portrait) {
        this.portrait = portrait;
        updateViewState();
    }

    @Override
    public boolean isChecked() {
        return onMakingPanorama;
    }

    @Override
    public void setChecked(boolean checked) {
        onMakingPanorama = checked;
        updateViewState();
    }

    public void setRecordState(boolean recording) {
        recordState = recording;
        updateViewState();
    }

    @Override
    public String toString() {
        // Includes the view's own toString and leaves out the portrait flag.
        return "isPlayerStarted: " + playerStarted +
                ", isRecordState: " + recordState +
                ", isOnMakingPanorama: " + onMakingPanorama +
                ", localViewRecordView: " + playerView;
    }
}
