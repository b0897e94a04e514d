/*
 * Keeps a player control view in step with seven flags: started, capacity, privilege, owner, panel
 * shown, panorama and portrait. Each setter stores one flag and calls updateViewState, which
 * registers or hides the view by orientation, enables it only when every condition holds and marks
 * it selected while the panel is shown. Interface setters carry other meanings here: setFocused
 * sets privilege, setSelected sets owner and setMuted sets capacity.
 */
package com.zennetra.picamera.nvr.state;

import android.view.View;

import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;
import com.zennetra.picamera.base.toggle.MuteToggle;
import com.zennetra.picamera.base.toggle.OpenToggle;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

/*
 * 1. can be disabled/enabled
 * 2. change to be in or out the PlayerLayout
 */

public class FullPlayerState implements
        FocusToggle,
        ActivatableToggle, MuteToggle,
        ActiveToggle, OpenToggle {

    /**
     * All flags start false, so the view stays disabled until started, capacity and either owner
     * or privilege have been set.
     */
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean playerStarted = false;
    private boolean isOwner = false;
    private boolean isShowPanel = false;
    private boolean onMakingPanorama = false;
    private boolean portrait = false;

    private View playerView = null;
    private View layoutView;

    public FullPlayerState(View layoutView, View playerView) {
        this.playerView = playerView;
        this.layoutView = layoutView;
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
        // Owner or privilege is enough. Example: not owner, privilege true, capacity true, started
        // and no panorama gives an enabled view; a later setMuted(false) drops capacity and
        // disables it.
        if ((!isOwner && !hasPrivilege) || !hasCapacity || !playerStarted || onMakingPanorama) {
            enable = false;
        }
        playerView.setEnabled(enable);
        // Selection follows the panel flag alone, even while the view is disabled.
        playerView.setSelected(isShowPanel);
    }

    @Override
    public void setActive(boolean active) {
        playerStarted = active;
        updateViewState();
    }

    @Override
    public void reset() {
        // Clears only the started flag; owner, privilege, capacity and panel flags remain.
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
    public void setFocused(boolean focused) {
        hasPrivilege = focused;
        updateViewState();
    }

    @Override
    public void setChecked(boolean checked) {
        onMakingPanorama = checked;
        updateViewState();
    }

    @Override
    public void setSelected(boolean selected) {
        isOwner = selected;
        updateViewState();
    }

    /**
     * Not part of the toggle interfaces, and the only way to change the view's selection.
     */
    public void setShowPanel(boolean show) {
        isShowPanel = show;
        updateViewState();
    }

    @Override
    public void setMuted(boolean mute) {
        hasCapacity = mute;
        updateViewState();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + playerStarted +
                ", hasCapacity: " + hasCapacity +
                ", hasPrivilege: " + hasPrivilege +
                ", isOwner: " + isOwner +
                ", isShowPanel: " + isShowPanel +
                ", isOnMakingPanorama: " + onMakingPanorama;
    }
}
