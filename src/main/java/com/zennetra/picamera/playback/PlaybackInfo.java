package com.zennetra.picamera.playback;

/**
 * What a camera reports about playing its video: the stream qualities it offers, as the text the
 * resolution parser reads.
 */
public class PlaybackInfo {
    private String videoQuality;

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }
}
