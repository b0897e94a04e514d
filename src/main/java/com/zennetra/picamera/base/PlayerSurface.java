package com.zennetra.picamera.base;

import android.view.TextureView;

/**
 * The surface a player screen's presenter draws its video on, as the presenter hands it out
 * (PlayerBase.getPlayerSurface); null when the presenter keeps none.
 */
public interface PlayerSurface {
    TextureView getTextureView();
}
