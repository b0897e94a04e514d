package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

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
}
