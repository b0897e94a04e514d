package com.zennetra.picamera.iotdevice.xpt20.zoom;

/**
 * Zoom-factor buttons: each press steps the zoom in or out; release stops the move. The camera
 * answers them with the same PTZ commands as the optical zoom buttons.
 */
public class ZoomDoublingControl extends ZoomFocalControl {
}
