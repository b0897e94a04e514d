/*
 * Shows or hides the share control in a portrait title layout, based on ownership and a force-hide
 * flag. The same rule is applied to two title layout types, chosen by the runtime type of the
 * view. For any other view type, the setters only store the flags.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;

import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.SelectToggle;

public class TitleShareState implements SelectToggle, ActiveToggle {
    private boolean isOnMakingPanorama = false;
    private boolean isOwner = false;
    private boolean forceHide = false;
    private View titleView;

    public TitleShareState(View totalView) {
        titleView = totalView;
    }

    private void updateShareView() {
        if (titleView instanceof CameraPortraitTitleLayout) {
            // The share view is VISIBLE only when the user is owner and force-hide is off. Not
            // being owner, or force-hide being on, gives INVISIBLE, which keeps the control's
            // space in the title.
            boolean visible = !isOwner || forceHide;
            ((CameraPortraitTitleLayout) titleView).setShareViewVisible(visible ? View.INVISIBLE : View.VISIBLE);
        } else if (titleView instanceof NVRPortraitTitleLayout) {
            boolean visible = !isOwner || forceHide;
            ((NVRPortraitTitleLayout) titleView).setShareViewVisible(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setChecked(boolean isChecked) {
        isOnMakingPanorama = isChecked;
        updateShareView();
    }

    @Override
    public void setSelected(boolean isSelected) {
        isOwner = isSelected;
        updateShareView();
    }

    public void setForceHide(boolean hide) {
        // Recomputes straight away, so force-hide takes effect without any other setter being
        // called.
        forceHide = hide;
        updateShareView();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isOwner: ").append(isOwner);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        return sb.toString();
    }
}
