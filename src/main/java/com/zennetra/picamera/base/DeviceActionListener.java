/*
 * Callbacks a device screen raises for edit, delete, load, refresh, dialog and menu events, and
 * for taps on camera message records. Every method is abstract, so an implementer must supply all
 * of them.
 */
package com.zennetra.picamera.base;

import android.view.View;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.message.model.MessageRecord;

import java.io.File;

public interface DeviceActionListener {
    void onEditStart();
    void onEditEnd();
    void onDeleteStart();
    void onRefresh();
    void onFileCaptured(CameraInfo info, File file, boolean isPortrait);
    void onLoadStart();
    void onLoadEnd();
    void onRetry();
    void onDismiss();
    void onConfirm();
    /**
     * duration is varargs, so callers may pass nothing and an implementation must handle an empty
     * array.
     */
    void onViewClick(View v, int... duration);
    void onItemSelect(CameraInfo info, MessageRecord target);
    void onItemLongPress(CameraInfo info, MessageRecord target);
    void onSwipe();
    void onScrollEnd();
    void onShowMenu();
    void onHideMenu();
    void onRefreshComplete();
    void onErrorDismiss();
}
