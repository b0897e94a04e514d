/*
 * Registers a view with a player layout as a controller view when the user is owner or privileged
 * and force-hide is off. Otherwise the view is unregistered and hidden. Separately, the view is
 * disabled while a panorama is being made. Each setter stores one flag and recomputes both
 * decisions.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.view.BasePlayerLayout;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;

public class PlayerLayoutForceHideState implements FocusToggle, ActiveToggle {
    private boolean isOwner = false;
    private boolean hasPrivilege = false;
    private boolean isOnMakingPanorama = false;
    private boolean forceHide = false;

    private BasePlayerLayout playerLayout = null;
    private View view = null;

    public PlayerLayoutForceHideState(BasePlayerLayout layout, View view) {
        playerLayout = layout;
        this.view = view;
    }

    private void updateView() {
        // Example: owner false, privilege true and forceHide false gives visible. forceHide true
        // always hides the view, whatever the owner and privilege flags are.
        boolean visible = (isOwner || hasPrivilege) && !forceHide;
        if (visible) {
            playerLayout.registerControllerView(view);
        } else {
            playerLayout.unregisterControllerView(view);
            // GONE removes the view from the layout after it has been unregistered from the player
            // layout.
            view.setVisibility(View.GONE);
        }

        boolean enable = !isOnMakingPanorama;
        // Enabled is computed independently of visibility, so a hidden view still gets its enabled
        // state updated.
        view.setEnabled(enable);
    }

    public boolean isForceHide() {
        return forceHide;
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setFocused(boolean isFocused) {
        hasPrivilege = isFocused;
        updateView();
    }

    @Override
    public void setChecked(boolean isChecked) {
        isOnMakingPanorama = isChecked;
        updateView();
    }

    @Override
    public void setSelected(boolean isSelected) {
        isOwner = isSelected;
        updateView();
    }

    public void setForceHide(boolean hide) {
        forceHide = hide;
        updateView();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isOwner: ").append(isOwner);
        sb.append(", hasPrivilege: ").append(hasPrivilege);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        sb.append(", forceHide: ").append(forceHide);
        return sb.toString();
    }
}
