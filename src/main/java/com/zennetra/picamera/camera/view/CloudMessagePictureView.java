package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * State overlay of cloud video: the picture of the alarm message picked from the day's list, with
 * its time, until the cloud recording at that time plays.
 */
public class CloudMessagePictureView extends PVRMessagePictureView {

    public CloudMessagePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
