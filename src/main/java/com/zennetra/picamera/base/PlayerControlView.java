package com.zennetra.picamera.base;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

/**
 * Control layer over a player. It shares most methods with PlayerOverlayView and adds
 * onSeekRequest.
 */
public interface PlayerControlView extends PlayerBase {
    /**
     * The modes run from 0 to 3 with MODE_NONE at 0, so an unset int field reads as none.
     */
    int MODE_NONE = 0;
    int MODE_NORMAL = 1;
    int MODE_FULLSCREEN = 2;
    int MODE_FLOAT = 3;

    void onSeekRequest(long progress);
    void stopPlayback();
    void resumePlayback();

    void showTitle(String source);
    boolean isFullscreen();
    void setProgress(long progress);
    void showMessage(String text);
    void showMessageWithCode(String text, int status);
    void toggleFullscreen();
    void updateProgress(long progress, long duration);
    void onPlayComplete();
    void playItem(DayMessageList.DayMessageInfo item, int duration);
    PvrPlaylist getPlaylist();

    CameraPortraitPlayerLayout getPlayerLayout();

    void showWarning(String source);
    void showToast(String text, int type);

    boolean onBackPressed();

    void hideOverlay();

    PVRTimeRulerView getTimeRulerView();
}
