package com.zennetra.picamera.pvr;

import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks a day's alarm messages on the time ruler: each message becomes a span starting at its
 * time (the ruler stretches it to 30 s and joins close ones).
 */
public class PvrPlaylist {
    private final PVRTimeRulerView timeRulerView;
    private List<TimeItem> timeItems = new ArrayList<>();

    public PvrPlaylist() {
        this(null);
    }

    public PvrPlaylist(PVRTimeRulerView timeRulerView) {
        this.timeRulerView = timeRulerView;
    }

    public List<TimeItem> toTimeItems(List<MessageRecord> messages) {
        List<TimeItem> items = new ArrayList<>();
        if (messages != null) {
            for (MessageRecord message : messages) {
                items.add(new TimeItem(message.getGmtCreate(), message.getGmtCreate()));
            }
            items.sort(TimeItem.COMPARATOR);
        }
        timeItems = items;
        return items;
    }

    /** Null clears the marks. */
    public void setMessages(List<MessageRecord> messages) {
        List<TimeItem> items = toTimeItems(messages);
        if (timeRulerView != null) {
            timeRulerView.setMessageItemList(items);
        }
    }

    public List<TimeItem> getTimeItems() {
        return timeItems;
    }
}
