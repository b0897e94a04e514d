/*
 * Recording callbacks for start, pause, resume, stop and error, and for a saved record or file.
 */
package com.zennetra.picamera.base;

import java.io.File;

public interface RecordCallback {
    void onRecordSaved(long time, String source);
    void onRecordStart();
    void onFileSaved(File file);
    void onError();
    void onPauseRecord();
    void onResumeRecord();
    void onStopRecord();
}
