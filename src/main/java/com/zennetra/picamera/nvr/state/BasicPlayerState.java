/*
 * Keeps a player control view in step with three flags: player started, panorama in progress and
 * portrait. Every setter stores its flag and then calls updateViewState, which registers or
 * unregisters the view with the layout and recomputes whether it is enabled, so after each call
 * the view reflects all three flags together.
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

public class BasicPlayerState implements ActivatableToggle, ActiveToggle, OpenToggle {

    private boolean onMakingPanorama = false;
    private boolean playerStarted = false;
    private boolean portrait = false;

    private View playerView;
    private View layoutView;

    /**
     * playerView must be non-null before any setter runs; a layoutView of neither layout type only
     * skips registration.
     */
    public BasicPlayerState(View layoutView, View localViewerPlayer) {
        playerView = localViewerPlayer;
        this.layoutView = layoutView;

    }

    private void updateViewState() {
        // Only this portrait branch changes visibility; the other branch registers the view and
        // leaves its visibility as it is.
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
        // Example: started with no panorama enables the view; starting a panorama disables it even
        // while playing.
        if (!playerStarted || onMakingPanorama) {
            enable = false;
        }
        playerView.setEnabled(enable);
    }

    @Override
    public void setActive(boolean active) {
        playerStarted = active;
        updateViewState();
    }

    @Override
    public void reset() {
        // Clears only the started flag; portrait and panorama keep their values.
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

    @Override
    public String toString() {
        return "isPlayerStarted: " + playerStarted +
                ", isOnMakingPanorama: " + onMakingPanorama +
                ", isPortrait: " + portrait;
    }
}
