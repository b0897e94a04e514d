package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;
import com.zennetra.picamera.base.toggle.HiddenToggle;
import com.zennetra.picamera.base.toggle.MuteToggle;

/**
 * Enables one entry of a control panel from the flags the panel hands to all its toggles: owner
 * (selected), friend privilege (focused), supported by the device (muted), online (hidden) and
 * making a panorama (checked). The entry works only for an owner or a privileged friend, on a
 * supported and online device, while no panorama is being made.
 */
public class EntryViewDelegation implements ActivatableToggle, ActiveToggle, FocusToggle, MuteToggle, HiddenToggle {
    protected View view;
    protected boolean isOwner = false;
    protected boolean hasPrivilege = false;
    protected boolean isOnline = false;
    protected boolean hasCapacity = true;
    protected boolean isOnMakingPanorama = false;

    public EntryViewDelegation(View view) {
        this.view = view;
    }

    public void bindView(View view) {
        this.view = view;
        updateView();
    }

    protected void updateView() {
        if (view != null) {
            view.setEnabled((isOwner || hasPrivilege) && isOnline && hasCapacity && !isOnMakingPanorama);
        }
    }

    @Override
    public void setActive(boolean isActived) {
        updateView();
    }

    @Override
    public void reset() {
        updateView();
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setChecked(boolean isChecked) {
        isOnMakingPanorama = isChecked;
        updateView();
    }

    @Override
    public void setFocused(boolean isFocused) {
        hasPrivilege = isFocused;
        updateView();
    }

    @Override
    public void setSelected(boolean isSelected) {
        isOwner = isSelected;
        updateView();
    }

    @Override
    public void setMuted(boolean isMuted) {
        hasCapacity = isMuted;
        updateView();
    }

    @Override
    public void setHidden(boolean isHidden) {
        isOnline = isHidden;
        updateView();
    }
}
