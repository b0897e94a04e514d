package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The cloud video entry: shown only for a device that supports cloud storage.
 */
public class CloudVideoPresenter extends EntryViewDelegation {
    public CloudVideoPresenter(View view) {
        super(view);
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            view.setVisibility(hasCapacity ? View.VISIBLE : View.GONE);
        }
    }
}
