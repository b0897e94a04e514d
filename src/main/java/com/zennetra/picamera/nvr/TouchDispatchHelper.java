/*
 * Tells a touch dispatcher whether a horizontal drag can go to the zoomable video view: both
 * checks answer false in multi-window mode or with no view set, and otherwise pass on the view's
 * own scroll answer. The state comes from the two setters and can change between calls.
 */
package com.zennetra.picamera.nvr;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.view.ZoomableTextureView;

public class TouchDispatchHelper {
    private static final String TAG = "TouchDispatchHelper";

    /**
     * Starts false, so a view set without any call to setMultiWindow is asked directly.
     */
    private boolean isMultiWindow;
    public ZoomableTextureView zoomableTextureView;

    public boolean canDragLeft() {

        Logger.verbose(TAG, "canDragLeft," + "isMultiWindow:" + isMultiWindow + ", zoomableTextureView:" + zoomableTextureView);
        if (isMultiWindow || zoomableTextureView == null) {
            return false;
        }
        boolean canScroll = zoomableTextureView.canScrollLeft();
        Logger.verbose(TAG, "canDragLeft:" + canScroll);
        return canScroll;
    }

    public boolean canDragRight() {

        Logger.verbose(TAG, "canDragRight," + "isMultiWindow:" + isMultiWindow + ", zoomableTextureView:" + zoomableTextureView);
        if (isMultiWindow || zoomableTextureView == null) {
            return false;
        }
        boolean canScroll = zoomableTextureView.canScrollRight();
        Logger.verbose(TAG, "canDragRight:" + canScroll);
        return canScroll;
    }

    public void setMultiWindow(boolean multiWindow) {
        isMultiWindow = multiWindow;
    }

    public void setZoomableTextureView(ZoomableTextureView zoomableTextureView) {
        this.zoomableTextureView = zoomableTextureView;
    }
}
