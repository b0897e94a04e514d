/*
 * Value holder for a label with an optional drawable icon and a scale factor. The two-argument
 * constructor marks the icon as NO_ICON. The Context constructor resolves the text from a string
 * resource once, at construction.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;

import androidx.annotation.DrawableRes;

public class TextIconItem {

    /**
     * Sentinel stored in iconRes when a constructor is given no icon.
     */
    public static final int NO_ICON = -1;
    private String text;
    @DrawableRes
    private int iconRes;
    private float scale;

    /**
     * Leaves text null, scale 0 and iconRes 0 rather than NO_ICON.
     */
    public TextIconItem() {
    }

    public TextIconItem(String text, float scale) {
        this.scale = scale;
        this.text = text;
        this.iconRes = NO_ICON;
    }

    public TextIconItem(String text, float scale, @DrawableRes int iconRes) {
        this.scale = scale;
        this.text = text;
        this.iconRes = iconRes;
    }

    public TextIconItem(Context context, int textRes, float scale, @DrawableRes int iconRes) {
        this.text = context.getString(textRes);
        this.scale = scale;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public float getScale() {
        return scale;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

}
