package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.message.model.MessageRecord;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One alarm message in a playback screen's list of the day's messages: the time, the event and
 * whether it is still unread (bold with a dot).
 */
public class PVRMessageItemView extends LinearLayout {

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final TextView timeView;
    private final TextView eventView;
    private MessageRecord message;

    public PVRMessageItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(32, 0, 32, 0);
        timeView = new TextView(context);
        timeView.setTextColor(Color.DKGRAY);
        eventView = new TextView(context);
        eventView.setTextColor(Color.BLACK);
        eventView.setPadding(32, 0, 0, 0);
        addView(timeView);
        addView(eventView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void bindMessage(MessageRecord message) {
        this.message = message;
        timeView.setText(timeFormat.format(message.getGmtCreate()));
        boolean unread = message.getReadStatus() != 1;
        String event = message.getEventType() == null ? "" : message.getEventType();
        eventView.setText(unread ? "\u2022 " + event : event);
        eventView.getPaint().setFakeBoldText(unread);
    }

    public MessageRecord getMessage() {
        return message;
    }
}
