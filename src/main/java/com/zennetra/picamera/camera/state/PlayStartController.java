package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The play/pause button of the portrait and video-call players; see StartPlayState.
 */
public class PlayStartController extends StartPlayState {
    public PlayStartController(View view) {
        super(view);
    }
}
