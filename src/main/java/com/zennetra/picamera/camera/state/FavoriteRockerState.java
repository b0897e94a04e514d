/*
 * Shows or hides the add-favorite-position view and the rocker view together, based on boolean
 * flags set through the toggle interfaces. Each setter stores one flag and then recomputes
 * visibility, so flags can be set in any order and the views always reflect the latest
 * combination. Both views are looked up by id in a ViewGroup when the object is built, and
 * bindViews can look them up again in a different ViewGroup.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;
import com.zennetra.picamera.base.toggle.HiddenToggle;
import com.zennetra.picamera.base.toggle.MuteToggle;

public class FavoriteRockerState implements FocusToggle, MuteToggle, HiddenToggle,
        ActivatableToggle, ActiveToggle {
    private boolean isOwner = false;
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean isOnline = false;
    private boolean isPlayerStarted = false;
    private boolean isOnMakingPanorama = false;
    private View rockerView;
    private View favoriteView;

    public FavoriteRockerState(ViewGroup viewGroup) {
        rockerView = null;
        favoriteView = null;
        favoriteView = viewGroup.findViewById(R.id.view_add_favorite_position);
        rockerView = viewGroup.findViewById(R.id.view_rocker);
    }

    /**
     * Both views go through ViewUtils.setViewEnabled with the same value, so they always change
     * together.
     */
    private void setViewsVisible(boolean visible) {
        ViewUtils.setViewEnabled(favoriteView, visible);
        ViewUtils.setViewEnabled(rockerView, visible);
    }

    private void updateVisibility() {
        // Example: owner false, privilege true, capacity true, online true and started false gives
        // false. Setting started to true then makes it true.
        boolean visible = (isOwner || hasPrivilege) && hasCapacity && isOnline && isPlayerStarted;
        setViewsVisible(visible);
    }

    @Override
    public void setActive(boolean isStarted) {
        isPlayerStarted = isStarted;
        updateVisibility();
    }

    /**
     * Reset clears only the started flag and keeps the other flags. With started false the views
     * are hidden no matter what the other flags are.
     */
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

    /**
     * Replaces both view references with lookups in the new ViewGroup but does not recompute
     * visibility. The new views change only on the next setter call.
     */
    public void bindViews(ViewGroup viewGroup) {
        favoriteView = viewGroup.findViewById(R.id.view_add_favorite_position);
        rockerView = viewGroup.findViewById(R.id.view_rocker);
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
        sb.append(", isPlayerStarted: ").append(isPlayerStarted);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        return sb.toString();
    }
}
