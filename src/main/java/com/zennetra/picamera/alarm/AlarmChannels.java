/*
 * Builds a map of stream settings keyed by position from a VideoConfig's video list, and gives
 * direct access to the first two positions.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.bean.response.VideoConfig;

import java.util.HashMap;
import java.util.Map;

public class AlarmChannels {
    public static final int CHANNEL_PRIMARY = 0;
    public static final int CHANNEL_SECONDARY = 1;
    private Map<Integer, StreamConfig> channels;

    public AlarmChannels() {
    }

    /**
     * Index i of the video list becomes key i, so three streams give keys 0, 1 and 2; a null
     * config, or a null or empty list, leaves the map null.
     */
    public AlarmChannels(VideoConfig config) {
        if (config != null && config.getVideos() != null && !config.getVideos().isEmpty()) {
            this.channels = new HashMap<>(5);
            for (int i = 0; i < config.getVideos().size(); i++) {
                this.channels.put(i, new StreamConfig((VideoConfig.VideoStream) config.getVideos().get(i)));
            }
        }
    }

    /**
     * Returns null both when no map was built and when the id has no entry.
     */
    private StreamConfig getChannel(int channelId) {
        if (this.channels != null) {
            return this.channels.get(channelId);
        }
        return null;
    }

    public Map<Integer, StreamConfig> getChannels() {
        return this.channels;
    }

    public StreamConfig getPrimary() {
        return getChannel(0);
    }

    public StreamConfig getSecondary() {
        return getChannel(1);
    }

    public void setChannels(Map<Integer, StreamConfig> channels) {
        this.channels = channels;
    }
}
