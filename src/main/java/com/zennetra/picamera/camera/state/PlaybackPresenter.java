package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The SD-card playback entry: shown only for a device that plays back its card; the card being
 * ready marks the entry activated.
 */
public class PlaybackPresenter extends EntryViewDelegation {
    public PlaybackPresenter(View view) {
        super(view);
    }

    private boolean storageReady = false;

    public void setStorageReady(boolean storageReady) {
        this.storageReady = storageReady;
        updateView();
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            view.setVisibility(hasCapacity ? View.VISIBLE : View.GONE);
            view.setActivated(storageReady);
        }
    }
}
