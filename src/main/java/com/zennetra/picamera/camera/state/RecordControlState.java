package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The record button of the landscape player; see RecordState.
 */
public class RecordControlState extends RecordState {
    public RecordControlState(View view) {
        super(view);
    }
}
