package com.zennetra.picamera.camera;

import com.zennetra.picamera.camera.view.RockerView;

/**
 * Turns the rocker's gestures into a camera's moves. Subclasses get the gestures as down,
 * direction change, hold (long press), quick release (tap) and release (up).
 */
public abstract class CameraDelegate implements RockerView.OnRockChangeListener {

    public boolean isEnabled() {
        return true;
    }

    public void onRockerDown(RockerView view, int direction) {
    }

    public void onRockerDirectionChange(RockerView view, int direction) {
    }

    public void onRockerLongPress(RockerView view, int direction) {
    }

    public void onRockerTap(RockerView view, int direction) {
    }

    public void onRockerUp(RockerView view, int direction) {
    }

    /** Who hears which way the camera is being turned. */
    public void setRockerListener(RockerView.DirectionCallback callback) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void bindRockerView(RockerView rockerView) {
        rockerView.setOnRockChangeListener(this);
    }

    @Override
    public void onRockPressed(RockerView view, int direction) {
        onRockerDown(view, direction);
    }

    @Override
    public void onRockChanged(RockerView view, int direction) {
        onRockerDirectionChange(view, direction);
    }

    @Override
    public void onRockHold(RockerView view, int direction) {
        onRockerLongPress(view, direction);
    }

    /** A release before the hold delay is a tap. */
    @Override
    public void onRockReleasedAfterLongPress(RockerView view, int direction) {
        onRockerTap(view, direction);
    }

    @Override
    public void onRockReleased(RockerView view, int direction) {
        onRockerUp(view, direction);
    }

    @Override
    public void setDirectionCallback(RockerView.DirectionCallback directionCallback) {
        setRockerListener(directionCallback);
    }
}
