package com.zennetra.picamera.pvr;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

/**
 * Plays the recording of an alarm message: finds the recorded item that covers the chosen time,
 * moves the ruler there and starts or seeks the player. A time no item covers is handed back
 * through {@link PlaybackLocatorListener#notifyNoVideo}.
 */
public class PlaybackLocator {
    private static final String TAG = "PlaybackLocator";

    public interface PlaybackLocatorListener {
        void updateLoadingState();

        PvrPlayer getPlayer();

        void notifyNoVideo(MessageRecord record);

        PVRTimeRulerView getTimeRulerView();
    }

    private final PlaybackLocatorListener listener;

    public PlaybackLocator(PlaybackLocatorListener listener) {
        this.listener = listener;
    }

    public void locate(List<? extends TimeItem> items, MessageRecord record, long timeMillSec) {
        TimeItem item = TimeItem.findContaining(items, timeMillSec);
        if (item == null) {
            Logger.info(TAG, "locate: no recording at " + timeMillSec);
            listener.notifyNoVideo(record);
            return;
        }
        PVRTimeRulerView ruler = listener.getTimeRulerView();
        if (ruler != null) {
            ruler.setCurrentTimeMillSec(timeMillSec);
        }
        PvrPlayer player = listener.getPlayer();
        // A running player only seeks; a stopped one (or a failed seek) starts at the time.
        if (!(player.isReady() && player.seekTo(timeMillSec))) {
            player.start(timeMillSec);
        }
        listener.updateLoadingState();
    }
}
