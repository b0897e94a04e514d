/*
 * Decides whether a zoom button is visible and enabled, using the capacity, started, online,
 * owner, privilege and portrait flags. In landscape-only mode with a player layout, the button is
 * registered with the layout when capacity is on and the screen is not portrait; otherwise it is
 * unregistered and hidden. In the other mode, capacity alone makes the button visible, and the
 * remaining flags decide whether it is enabled. setForceHide, setOnlyLandscapeShow and
 * setZoomButton only store their values, so these take effect at the next setter that recomputes.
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

public class ZoomDoublingState implements HiddenToggle, MuteToggle,
        ActivatableToggle, FocusToggle, OpenToggle {
    private String tag = ZoomDoublingState.class.getSimpleName();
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

    public ZoomDoublingState(ZoomButton view) {
        this.zoomButton = view;
    }

    public ZoomDoublingState(BasePlayerLayout viewGroup, ZoomButton zoomButton) {
        this.playerLayout = viewGroup;
        this.zoomButton = zoomButton;
    }
    private void updateView() {
        // Example: capacity, started and online true, owner false and privilege true gives
        // enabled. If any of the first three is false, the button is disabled.
        boolean isEnable = hasCapacity && isStart && isOnline && (isOwner || hasPrivilege);

        // A missing button is logged and the update stops there; the flags keep their new values.
        if (zoomButton == null) {
            Logger.log(tag,"refreshView , zoomView is null");
            return;
        }

        // Landscape-only mode applies only when a player layout was passed to the two-argument
        // constructor. Otherwise the second branch is used.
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
        // Reached when the button is unregistered in landscape-only mode, or in the other mode
        // when both capacity and force-hide are off.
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
        // Only the started flag is cleared. With capacity on, the button stays visible but becomes
        // disabled.
        isStart = false;
        updateView();
    }

    @Override
    public void setOpen(boolean isOpen) {
        // The open flag stands for portrait orientation, which matters only in landscape-only
        // mode.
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
        return "ZoomDoublingViewStateDelegation{" +
                "zoomView=" + zoomButton +
                ", hasCapacity=" + hasCapacity +
                ", isStart=" + isStart +
                ", isOwner=" + isOwner +
                ", hasPrivilege=" + hasPrivilege +
                ", isOnline=" + isOnline +
                ", isOnlyLandscapeShow=" + isOnlyLandscapeShow +
                ", isPortrait=" + isPortrait +
                '}';
    }
}
