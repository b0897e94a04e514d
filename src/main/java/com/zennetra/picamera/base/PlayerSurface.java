package com.zennetra.picamera.base;

import android.view.TextureView;

/**
 * The view a player draws its video on.
 */
public interface PlayerSurface {
    TextureView getTextureView();
}
