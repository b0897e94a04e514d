package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

import com.zennetra.picamera.base.PlayerSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * The zoomable surface of a full-screen player. prepare() shows it for a new stream and reset()
 * takes it back to 1x.
 */
public class PlayerView extends ZoomableTextureView implements PlayerSurface {
    private MarginLayoutParams savedLayout;
    private final List<View> overlays = new ArrayList<>();

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public TextureView getTextureView() {
        return this;
    }

    public void prepare() {
        reset();
        setVisibility(VISIBLE);
    }

    public void reset() {
        setScaled(false);
    }

    /** Fills its parent (landscape); the layout it had is kept for resetLayout. */
    public void setFullScreen() {
        LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (savedLayout == null) {
            savedLayout = params instanceof MarginLayoutParams
                    ? new MarginLayoutParams((MarginLayoutParams) params)
                    : new MarginLayoutParams(params);
        }
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        }
        setLayoutParams(params);
    }

    /** Back to the layout it had before setFullScreen (portrait). */
    public void resetLayout() {
        LayoutParams params = getLayoutParams();
        if (params == null || savedLayout == null) {
            return;
        }
        params.width = savedLayout.width;
        params.height = savedLayout.height;
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(savedLayout.leftMargin,
                    savedLayout.topMargin, savedLayout.rightMargin, savedLayout.bottomMargin);
        }
        savedLayout = null;
        setLayoutParams(params);
    }

    /** A presenter's controls shown over the video: kept above the surface. */
    public void addOverlay(View overlay) {
        if (overlay != null && !overlays.contains(overlay)) {
            overlays.add(overlay);
            overlay.bringToFront();
        }
    }

    public void removeOverlay(View overlay) {
        overlays.remove(overlay);
    }
}
