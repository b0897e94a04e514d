package com.zennetra.picamera.base;

import com.zennetra.picamera.pvr.TimeItem;

import java.util.List;

public interface PvrListView {
    String getCurrentDate();
    /**
     * The wildcard accepts a List of any TimeItem subtype without casting.
     */
    void setItems(String date, List<? extends TimeItem> items);
    void reset();
}
