/*
 * Manages a selectable view on a player layout. Force-hide decides whether the view is registered
 * as a controller view or unregistered and hidden, and the started and enable flags decide whether
 * it is enabled. The selected state is kept by the view itself and is read and written directly,
 * without recomputing. Setters for the other flags store them and recompute.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.view.BasePlayerLayout;
import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;

public class PlayerLayoutSelectState implements FocusToggle, ActivatableToggle, ActiveToggle {
    /**
     * Starts as true, so the view becomes enabled as soon as the player starts unless
     * setEnable(false) is called.
     */
    private boolean isEnable = true;
    private boolean isPlayerStarted = false;
    private boolean hasPrivilege = false;
    private boolean isOwner = false;
    private boolean isOnMakingPanorama = false;
    private boolean forceHide = false;
    private BasePlayerLayout playerLayout = null;
    private View view;

    public PlayerLayoutSelectState(BasePlayerLayout viewGroup, View view) {
        this.view = null;
        playerLayout = viewGroup;
        this.view = view;
    }

    private void updateView() {
        // Registration depends only on the force-hide flag.
        boolean isHide = forceHide;
        if (!isHide) {
            playerLayout.registerControllerView(view);
        } else {
            playerLayout.unregisterControllerView(view);
            view.setVisibility(View.GONE);
        }
        // Both flags are needed: started true with isEnable false leaves the view disabled.
        view.setEnabled(isPlayerStarted && isEnable);
    }

    public boolean isForceHide() {
        return forceHide;
    }

    @Override
    public void setActive(boolean isActived) {
        isPlayerStarted = isActived;
        updateView();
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

    /**
     * Reads the view's own selected state instead of a field. It therefore reflects
     * setViewSelected, updateSelected and any direct change made to the view.
     */
    public boolean isSelected() {
        return view.isSelected();
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
        updateView();
    }

    public void setForceHide(boolean hide) {
        forceHide = hide;
        updateView();
    }

    public void setViewSelected(boolean selected) {
        view.setSelected(selected);
    }

    public void updateSelected(boolean selected) {
        view.setSelected(selected);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isPlayerStarted: ").append(isPlayerStarted);
        sb.append(", isEnable: ").append(isEnable);
        sb.append(", hasPrivilege: ").append(hasPrivilege);
        sb.append(", isOwner: ").append(isOwner);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        sb.append(", forceHide: ").append(forceHide);
        return sb.toString();
    }
}
