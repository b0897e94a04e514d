package com.zennetra.picamera.nvr.listener;

/**
 * Player button callbacks, plus timeline seeking and navigation between items.
 */
public interface PlayerControlListener {
    void onFullscreenClick();
    void onSnapshotClick();
    void onRecordClick();
    void onMuteClick();
    void onPtzClick();
    void onTalkClick();
    void onStreamSwitch();
    void onPanoramaClick();

    void onSeekPosition(int secendsOfDay);
    void onTimeChanged(long current);
    void onPreviousClick();
    void onNextClick();
}
