package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The talk entry: works only while the live video plays, on a device with an intercom.
 */
public class IntercomPresenter extends EntryViewDelegation {
    public IntercomPresenter(View view) {
        super(view);
    }

    private boolean isPlaying = false;

    @Override
    public void setActive(boolean isActived) {
        isPlaying = isActived;
        updateView();
    }

    @Override
    public void reset() {
        setActive(false);
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            view.setVisibility(hasCapacity ? View.VISIBLE : View.GONE);
            if (!isPlaying) {
                view.setEnabled(false);
            }
        }
    }
}
