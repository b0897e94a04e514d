/*
 * Decides whether the rocker view is registered as a controller view on the landscape player
 * layout. The decision uses the owner, privilege, capacity and portrait flags, which are set
 * through the toggle interfaces. Every setter stores its flag and recomputes, so the last
 * combination wins. Both the layout and the rocker are found by id in the ViewGroup passed to the
 * constructor.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BasePlayerLayout;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;
import com.zennetra.picamera.base.toggle.HiddenToggle;
import com.zennetra.picamera.base.toggle.MuteToggle;
import com.zennetra.picamera.base.toggle.OpenToggle;

public class LandscapeRockerState implements FocusToggle, MuteToggle, HiddenToggle,
        ActiveToggle, OpenToggle {
    private BasePlayerLayout landscapePlayerLayout;
    private View rockerView;
    private boolean isOwner = false;
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean isOnline = false;
    private boolean isOnMakingPanorama = false;
    private boolean isPortrait = false;

    public LandscapeRockerState(ViewGroup viewGroup) {
        rockerView = null;
        landscapePlayerLayout = (BasePlayerLayout) viewGroup.findViewById(R.id.layout_landscape_player);
        rockerView = viewGroup.findViewById(R.id.view_rocker);
    }

    private void updateVisibility() {
        // Example: owner false, privilege true, capacity true and portrait false gives true, and
        // the rocker is registered. Setting portrait to true then hides it, whatever the other
        // flags are.
        boolean visible = (isOwner || hasPrivilege) && hasCapacity && !isPortrait;
        if (visible) {
            landscapePlayerLayout.registerControllerView(rockerView);
        } else {
            // When hidden, the rocker is unregistered first and then set INVISIBLE, so it keeps
            // its layout space. The visible branch does not set visibility itself; it only
            // registers the view.
            landscapePlayerLayout.unregisterControllerView(rockerView);
            rockerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setOpen(boolean isOpen) {
        isPortrait = isOpen;
        updateVisibility();
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setFocused(boolean isFocused) {
        hasPrivilege = isFocused;
        updateVisibility();
    }

    @Override
    public void setChecked(boolean isChecked) {
        isOnMakingPanorama = isChecked;
        updateVisibility();
    }

    @Override
    public void setSelected(boolean isSelected) {
        isOwner = isSelected;
        updateVisibility();
    }

    @Override
    public void setMuted(boolean isMuted) {
        hasCapacity = isMuted;
        updateVisibility();
    }

    @Override
    public void setHidden(boolean isActive) {
        isOnline = isActive;
        updateVisibility();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isOwner: ").append(isOwner);
        sb.append(", hasCapacity: ").append(hasCapacity);
        sb.append(", hasPrivilege: ").append(hasPrivilege);
        sb.append(", isOnline: ").append(isOnline);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        sb.append(", isPortrait: ").append(isPortrait);
        return sb.toString();
    }
}
