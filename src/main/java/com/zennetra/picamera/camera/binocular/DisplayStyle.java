/*
 * Holds the binocular screen's shared layout state: list or single style, the pager page and the
 * focused channel, the two views in use, and whether the single view floats. The layout handler
 * reads it to rebuild the layout, and player controllers read the focus index to decide which
 * channel reports events.
 */
package com.zennetra.picamera.camera.binocular;

import android.view.View;

public class DisplayStyle {
    private Style style;
    private int viewPagerIndex = 0;
    private View firstView;
    private View secondView;
    private boolean isFloat = false;
    /**
     * Channel position whose player events are forwarded to the activity.
     */
    private int focusIndex = 0;

    public DisplayStyle(Style style) {
        this.style = style;
    }

    public View getSecondView() {
        return secondView;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public View getFirstView() {
        return firstView;
    }

    public Style getStyle() {
        return style;
    }

    public int getViewPagerIndex() {
        return viewPagerIndex;
    }

    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean aFloat) {
        this.isFloat = aFloat;
    }

    public void setSecondView(View secondView) {
        this.secondView = secondView;
    }

    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    public void setFirstView(View firstView) {
        this.firstView = firstView;
    }

    /**
     * Any style other than SINGLE clears the float flag, while switching to SINGLE keeps the
     * current value. For example, floating SINGLE set to LIST becomes non-floating and stays so
     * when set back to SINGLE.
     */
    public void setStyle(Style style) {
        if (style != Style.SINGLE) {
            isFloat = false;
        }
        this.style = style;
    }

    public void setViewPagerIndex(int viewPagerIndex) {
        this.viewPagerIndex = viewPagerIndex;
    }

    /**
     * The views and the focus index are left out of the string.
     */
    @Override
    public String toString() {
        return "DisplayStyle{" +
                "style=" + style +
                ", viewPagerIndex=" + viewPagerIndex +
                ", isFloat=" + isFloat +
                '}';
    }

    public enum Style {
        LIST,
        SINGLE
    }
}
