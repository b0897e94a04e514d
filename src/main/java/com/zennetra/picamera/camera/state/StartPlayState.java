package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The play/pause button: selected while the video plays.
 */
public class StartPlayState extends EntryViewDelegation {
    public StartPlayState(View view) {
        super(view);
    }

    @Override
    public void setActive(boolean isPlaying) {
        if (view != null) {
            view.setSelected(isPlaying);
        }
    }

    @Override
    public void reset() {
        setActive(false);
    }
}
