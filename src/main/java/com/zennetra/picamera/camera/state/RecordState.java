package com.zennetra.picamera.camera.state;

import android.view.View;

/**
 * The record button: checked (shown selected) while the phone records the stream.
 */
public class RecordState extends EntryViewDelegation {
    public RecordState(View view) {
        super(view);
    }

    private boolean isRecording = false;

    @Override
    public boolean isChecked() {
        return isRecording;
    }

    @Override
    public void setChecked(boolean isChecked) {
        isRecording = isChecked;
        if (view != null) {
            view.setSelected(isChecked);
        }
    }
}
