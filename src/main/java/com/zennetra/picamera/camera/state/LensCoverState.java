package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The lens cover switch: checked while the lens is covered; shown only when the device has one.
 */
public class LensCoverState extends EntryViewDelegation {
    public LensCoverState(View view) {
        super(view);
    }

    private boolean isCovered = false;

    @Override
    public boolean isChecked() {
        return isCovered;
    }

    @Override
    public void setChecked(boolean isChecked) {
        isCovered = isChecked;
        if (view != null) {
            view.setSelected(isChecked);
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            view.setVisibility(hasCapacity ? View.VISIBLE : View.GONE);
        }
    }
}
