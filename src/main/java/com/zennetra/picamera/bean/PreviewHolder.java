/*
 * Pairs a CameraFeature with the stream delegation and view a preview attaches to it later, plus a
 * visibility flag. The name and size getters read through to the feature, so device must not be
 * null.
 */
package com.zennetra.picamera.bean;

import android.view.View;

import com.zennetra.picamera.camera.state.EntryViewDelegation;

public class PreviewHolder {
    private CameraFeature device;
    /**
     * streamInfo and view stay null until their setters run.
     */
    private EntryViewDelegation streamInfo;
    private View view;
    private boolean visible;

    /**
     * Visible by default.
     */
    public PreviewHolder(CameraFeature device) {
        this(device, true);
    }

    public PreviewHolder(CameraFeature device, boolean visible) {
        this.device = device;
        this.visible = visible;
    }

    public CameraFeature getDevice() {
        return device;
    }

    public EntryViewDelegation getStreamInfo() {
        return streamInfo;
    }

    public int getDeviceWidth() {
        return device.getIconId();
    }

    public int getDeviceHeight() {
        return device.getViewId();
    }

    public String getDeviceName() {
        return device.getLabel();
    }

    public View getView() {
        return view;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setStreamInfo(EntryViewDelegation streamInfo) {
        this.streamInfo = streamInfo;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setView(View view) {
        this.view = view;
    }
}
