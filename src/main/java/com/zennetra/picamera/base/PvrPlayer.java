/*
 * Player for recorded time items on a time ruler. It holds a source string, a list of items and a
 * current record, seeks by progress and reports its position and readiness.
 */
package com.zennetra.picamera.base;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

public interface PvrPlayer {
    CameraInfo getCurrentItem();
    /**
     * Lets callers test a target before seekTo, which also reports success as a boolean.
     */
    boolean isPositionValid(long progress);
    void setTimeRulerView(@NonNull PVRTimeRulerView view);
    <T extends TimeItem> List<T> getItems();
    long getPosition();
    void setSource(String source);
    String getSource();
    <T extends TimeItem> T getCurrentRecord();
    boolean isReady();
    boolean isPlaying();
    boolean seekTo(long progress);
    boolean start(long duration);
    void stop();
}
