package com.zennetra.picamera.pvr.view;

/** The ruler's zoom levels; zoomIn and zoomOut return false at the ends. */
public interface ZoomController {
    boolean zoomIn();

    boolean zoomOut();

    TickMarkLevel getCurrentLevel();
}
