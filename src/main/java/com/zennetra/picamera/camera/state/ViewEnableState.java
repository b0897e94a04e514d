/*
 * Enables a view only when the user is owner or privileged and the started, online and capacity
 * flags are all true. The flags other than started are declared in EntryViewDelegation and are set
 * here through the toggle overrides. Each setter recomputes the enabled state.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.base.toggle.ActivatableToggle;

public class ViewEnableState extends EntryViewDelegation implements ActivatableToggle {
    private boolean isStart = false;

    public ViewEnableState(View view) {
        super(view);
    }

    private void updateEnabled() {
        boolean enable = (isOwner || hasPrivilege) && isStart && isOnline && hasCapacity;
        // A null view is skipped, so the flags are still recorded when no view is present.
        if (view != null)
            view.setEnabled(enable);
    }

    @Override
    public void setActive(boolean isActived) {
        isStart = isActived;
        updateEnabled();
    }

    @Override
    public void reset() {
        // Reset clears only the started flag, which is enough to disable the view.
        setActive(false);
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setFocused(boolean isFocused) {
        hasPrivilege = isFocused;
        updateEnabled();
    }

    @Override
    public void setChecked(boolean isChecked) {
        isOnMakingPanorama = isChecked;
        updateEnabled();
    }

    @Override
    public void setSelected(boolean isSelected) {
        isOwner = isSelected;
        updateEnabled();
    }

    @Override
    public void setMuted(boolean isMuted) {
        hasCapacity = isMuted;
        updateEnabled();
    }

    @Override
    public void setHidden(boolean isHidden) {
        // The hidden flag stands for online here, so setHidden(true) is needed before the view can
        // be enabled.
        isOnline = isHidden;
        updateEnabled();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isOwner: ").append(isOwner);
        sb.append(", hasPrivilege: ").append(hasPrivilege);
        sb.append(", isOnline: ").append(isOnline);
        sb.append(", isStart: ").append(isStart);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        return sb.toString();
    }
}
