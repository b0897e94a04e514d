package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The LAN camera's video view in the settings screens (image, motion area, cross line): the ijk
 * video view under the name their layouts and IjkPlayerHelper's callers use.
 */
public class IjkPlayerView extends IjkVideoView {
    public IjkPlayerView(Context context) {
        super(context);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
