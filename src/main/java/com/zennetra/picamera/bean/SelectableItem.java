package com.zennetra.picamera.bean;

/**
 * An entry of a choice list: the text it shows and whether it is the chosen one.
 */
public interface SelectableItem {
    boolean isChecked();

    String getLabel();

    void setChecked(boolean checked);
}
