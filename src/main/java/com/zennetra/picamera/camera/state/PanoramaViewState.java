/*
 * Drives the panorama image, empty, loading and plain image views from four flags: capacity,
 * panorama in progress, image present and enabled. Each setter records its flag and calls
 * updateViews, which recomputes every view from scratch, so the result depends only on the current
 * flags and not on call order. Without capacity all four views are hidden. With capacity, the
 * in-progress flag chooses between the loading view and either the image or the empty placeholder.
 */
package com.zennetra.picamera.camera.state;

import android.view.View;
import android.widget.ImageView;

import com.zennetra.picamera.view.PanoramaEmptyView;
import com.zennetra.picamera.view.PanoramaImageView;
import com.zennetra.picamera.view.PanoramaLoadingView;
import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.MuteToggle;
import com.zennetra.picamera.base.toggle.VisibleToggle;

public class PanoramaViewState implements ActiveToggle, VisibleToggle, MuteToggle,
        ActivatableToggle {
    private PanoramaImageView panoramaImageView;
    private PanoramaEmptyView panoramaEmptyView;
    private PanoramaLoadingView panoramaLoadingView;
    private ImageView imageView;
    private boolean isOnMakingPanorama = false;
    private boolean hasPanoramaImage = false;
    private boolean hasCapacity = false;
    private boolean isPanoramaEnabled = false;
    // Becomes true once the panorama image state has been reported
    private boolean hasPanoramaData;

    public PanoramaViewState(PanoramaImageView panoramaImageView, PanoramaEmptyView panoramaEmptyView, PanoramaLoadingView panoramaLoadingView, ImageView imageView) {
        this.panoramaImageView = panoramaImageView;
        this.panoramaEmptyView = panoramaEmptyView;
        this.panoramaLoadingView = panoramaLoadingView;
        this.imageView = imageView;
    }

    private void updateViews() {
        boolean enable = isPanoramaEnabled;
        if (hasCapacity) {
            // All three panorama views are made visible first. The branches below then hide the
            // ones that do not fit the current state.
            panoramaImageView.setVisibility(View.VISIBLE);
            panoramaEmptyView.setVisibility(View.VISIBLE);
            panoramaLoadingView.setVisibility(View.VISIBLE);
            panoramaImageView.setEnabled(enable);
            // While a panorama is being made, the loading view is the only placeholder shown and
            // the image is hidden.
            if (isOnMakingPanorama) {
                panoramaLoadingView.setVisibility(View.VISIBLE);
                panoramaEmptyView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else {
                panoramaLoadingView.setVisibility(View.GONE);
                if (hasPanoramaImage) {
                    panoramaEmptyView.setVisibility(View.GONE);
                    panoramaEmptyView.setEnabled(enable);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // Without an image, the empty view appears only after setVisible has been
                    // called at least once. This means no empty placeholder shows before the image
                    // state is reported.
                    if (hasPanoramaData) {
                        panoramaEmptyView.setVisibility(View.VISIBLE);
                        panoramaEmptyView.setEnabled(enable);
                    } else {
                        panoramaEmptyView.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.GONE);
                }
            }

            // Mark icons are disabled and cleared while a panorama is being made, and enabled
            // again once it ends.
            panoramaImageView.setEnableMarkIcon(!isOnMakingPanorama);
            if (isOnMakingPanorama)
                panoramaImageView.clearMarkIcon();
        } else {
            panoramaImageView.setVisibility(View.GONE);
            panoramaEmptyView.setVisibility(View.GONE);
            panoramaLoadingView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActive(boolean isActived) {
        isPanoramaEnabled = isActived;
        updateViews();
    }

    @Override
    public void reset() {
        // Only the enabled flag is cleared here. The capacity, image and in-progress flags keep
        // their values.
        isPanoramaEnabled = false;
        updateViews();
    }

    @Override
    public void setVisible(boolean hasData) {
        hasPanoramaImage = hasData;
        hasPanoramaData = true;
        updateViews();
    }

    @Override
    public boolean isChecked() {
        return isOnMakingPanorama;
    }

    @Override
    public void setChecked(boolean isOnMaking) {
        isOnMakingPanorama = isOnMaking;
        updateViews();
    }

    @Override
    public void setMuted(boolean isMuted) {
        hasCapacity = isMuted;
        updateViews();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isOnMakingPanorama: ").append(isOnMakingPanorama);
        sb.append(", hasCapacity: ").append(hasCapacity);
        sb.append(", hasPanoramaImage: ").append(hasPanoramaImage);
        return sb.toString();
    }
}
