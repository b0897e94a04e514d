/*
 * Contract for a list of cloud record files shown for one date string, which can also be reset.
 */
package com.zennetra.picamera.base;

import com.zennetra.picamera.cloudvideo.CloudRecordFileItem;

import java.util.List;

public interface CloudVideoListView {
    String getCurrentDate();
    void updateList(String date, List<CloudRecordFileItem> list);
    void reset();
}
