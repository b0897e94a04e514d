package com.zennetra.picamera.nvr;

import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.nvr.listener.PlayerControlListener;

/**
竖屏呈现器接口，实现见 {@link NVRPortraitPresenter}
*/
public interface NVRPortraitView extends PlayerControlListener, ActivityLifecycleListener {
}
