/*
 * Describes one selectable menu entry with a name, an optional icon or subtitle and an integer
 * code, and tracks its checked state for SelectableItem users. getLabel returns the same name as
 * getName.
 */
package com.zennetra.picamera.bean;

import android.graphics.drawable.Drawable;

public class MenuItem implements SelectableItem {
    private String name;
    private Drawable icon;
    private String subtitle;
    private int code;
    private boolean checked = false;

    /**
     * Icon entry: subtitle stays null and code stays 0.
     */
    public MenuItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    /**
     * Text entry: icon stays null.
     */
    public MenuItem(String name, String subtitle, int code) {
        this.name = name;
        this.subtitle = subtitle;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCode() {
        return code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
