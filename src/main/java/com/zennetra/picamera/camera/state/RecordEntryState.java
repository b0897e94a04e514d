/*
 * Keeps a record entry view in step with player readiness and recording state. Readiness controls
 * whether the view is enabled, and recording controls its selected state and its title. Every
 * setter stores its flag and calls updateView, which rewrites all three properties at once.
 */
package com.zennetra.picamera.camera.state;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;

public class RecordEntryState implements ActivatableToggle, ActiveToggle {
    private EntryView entryView;
    private boolean isPlayerReady = false;
    private boolean isRecordState = false;
    private boolean isOnMakingPanorama = false;

    public RecordEntryState(EntryView entryView) {
        this.entryView = null;
        this.entryView = entryView;
    }

    private void updateView() {
        boolean active = isPlayerReady;
        entryView.setEnabled(active);
        entryView.setSelected(isRecordState);
        // Example: setRecording(true) shows the stop-record title and marks the entry selected.
        // setRecording(false) switches back to the record title and clears the selection.
        int resid = isRecordState ? R.string.video_stop_record : R.string.video_record;
        entryView.setTitle(resid);
    }

    public boolean isRecording() {
        return isRecordState;
    }

    @Override
    public void setActive(boolean isActived) {
        isPlayerReady = isActived;
        updateView();
    }

    @Override
    public void reset() {
        // Reset clears only readiness. A recording in progress keeps its selected state and stop
        // title while the entry becomes disabled.
        setActive(false);
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setChecked(boolean isChecked) {
        isOnMakingPanorama = isChecked;
        updateView();
    }

    public void setRecording(boolean isRecording) {
        isRecordState = isRecording;
        updateView();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isPlayerReady: ").append(isPlayerReady);
        sb.append(", isRecordState: ").append(isRecordState);
        sb.append(", isOnMakingPanorama: ").append(isOnMakingPanorama);
        return sb.toString();
    }
}
