package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.base.PlayerSurface;

/**
 * The zoomable surface of a full-screen player. prepare() shows it for a new stream and reset()
 * takes it back to 1x.
 */
public class PlayerView extends ZoomableTextureView implements PlayerSurface {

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

    /** Back from full screen: the picture returns to 1x; the page lays the player out again. */
    public void resetLayout() {
        reset();
    }

    /** The player fills its parent (full screen), at 1x. */
    public void setFullScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            }
            setLayoutParams(params);
        }
        reset();
    }

    /** Shows a page's controls over the picture. */
    public void addOverlay(View overlay) {
        overlay.setVisibility(VISIBLE);
        overlay.bringToFront();
    }

    public void removeOverlay(View overlay) {
        overlay.setVisibility(GONE);
    }
}
