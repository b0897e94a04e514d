package com.zennetra.picamera.utils;

import java.io.File;

/** Where the phone keeps media taken from the cameras: the directory and the files in it. */
public abstract class CameraMediaSource {
    public abstract File[] listMediaFiles();

    public abstract String getMediaDirName();
}
