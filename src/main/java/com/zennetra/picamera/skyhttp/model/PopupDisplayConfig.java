package com.zennetra.picamera.skyhttp.model;

import com.zennetra.picamera.ad.Banner2;

/**
 * A banner as the cloud's banner slots list it (image and action of ad.Banner2).
 */
public class PopupDisplayConfig extends Banner2 {
}
