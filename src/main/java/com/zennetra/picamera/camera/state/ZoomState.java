/*
 * Sets the visibility and enabled state of a zoom button from the capacity, started, online,
 * owner, privilege and portrait flags. In landscape-only mode, when a player layout is present,
 * the button is registered with the layout only while capacity is on and the screen is not
 * portrait. In the other mode, capacity makes the button visible and the other flags decide
 * whether it is enabled. Recomputing happens in the toggle setters; setForceHide,
 * setOnlyLandscapeShow and setZoomButton only store values and take effect at the next setter that
 * recomputes.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.view.BasePlayerLayout;
import com.zennetra.picamera.view.ZoomButton;
import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;
import com.zennetra.picamera.base.toggle.HiddenToggle;
import com.zennetra.picamera.base.toggle.MuteToggle;
import com.zennetra.picamera.base.toggle.OpenToggle;

public class ZoomState implements HiddenToggle, MuteToggle,
        ActivatableToggle, FocusToggle, OpenToggle {
    private String tag = ZoomState.class.getSimpleName();
    private ZoomButton zoomButton;
    private BasePlayerLayout playerLayout;

    private boolean hasCapacity = false;

    private boolean isStart = false;
    private boolean isOwner = false;
    private boolean hasPrivilege = false;
    private boolean isOnline = false;
    private boolean isForceHide = false;
    private boolean isOnlyLandscapeShow = false;
    private boolean isPortrait = false;

    public ZoomState(ZoomButton zoomButton) {
        this.zoomButton = zoomButton;
    }

    public ZoomState(BasePlayerLayout viewGroup, ZoomButton zoomButton) {
        this.playerLayout = viewGroup;
        this.zoomButton = zoomButton;
    }
    private void updateView() {
        // Example: capacity, started and online true with owner true gives enabled. Owner and
        // privilege both false disables the button even when the rest are true.
        boolean isEnable = hasCapacity && isStart && isOnline && (isOwner || hasPrivilege);

        // With no button, the update is logged and skipped; the flags are still stored.
        if (zoomButton == null) {
            Logger.log(tag,"refreshView , zoomView is null");
            return;
        }

        // This branch needs the player layout from the two-argument constructor. The one-argument
        // constructor always leads to the second branch.
        if (isOnlyLandscapeShow && playerLayout != null) {
            if (!hasCapacity || isPortrait) {
                playerLayout.unregisterControllerView(zoomButton);
            } else {
                playerLayout.registerControllerView(zoomButton);
                return;
            }
        } else {
            if (hasCapacity) {
                zoomButton.setVisibility(View.VISIBLE);
                zoomButton.setEnabled(isEnable);
                return;
            } else if (isForceHide) {
                zoomButton.setEnabled(false);
                return;
            }
        }
        // Reached after unregistering in landscape-only mode, or when both capacity and force-hide
        // are off in the other mode.
        zoomButton.setVisibility(View.GONE);
    }

    public boolean isForceHide() {
        return isForceHide;
    }

    @Override
    public void setActive(boolean isActived) {
        isStart = isActived;
        updateView();
    }

    @Override
    public void reset() {
        // Clearing started disables the button while capacity keeps it visible.
        isStart = false;
        updateView();
    }

    @Override
    public void setOpen(boolean isOpen) {
        // The open flag stands for portrait orientation.
        isPortrait = isOpen;
        updateView();
    }

    public boolean isOnlyLandscapeShow() {
        return isOnlyLandscapeShow;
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

    public void setForceHide(boolean hide) {
        isForceHide = hide;
    }

    public void setOnlyLandscapeShow(boolean isLandscapeShow) {
        this.isOnlyLandscapeShow = isLandscapeShow;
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

    public void setZoomButton(ZoomButton zoomButton) {
        this.zoomButton = zoomButton;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", hasCapacity: ").append(hasCapacity);
        sb.append(", hasPanoramaImage: ").append(isStart);
        return sb.toString();
    }
}
