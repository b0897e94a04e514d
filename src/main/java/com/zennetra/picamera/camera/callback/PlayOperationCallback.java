package com.zennetra.picamera.camera.callback;

import android.graphics.Bitmap;

/** What a control panel asks of the player: the current frame, and the talk mode in use. */
public interface PlayOperationCallback {
    Bitmap getSnapshot();

    int getVoiceMode();
}
