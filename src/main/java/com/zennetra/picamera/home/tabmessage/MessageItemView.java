package com.zennetra.picamera.home.tabmessage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.view.DraggableItemView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A row of the messages tab: its device, the time, a red point while unread, and in edit mode a
 * check mark. Swiping it shows the delete button.
 */
public class MessageItemView extends DraggableItemView implements ViewDataFetcher<MessageRecord> {

    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private final ImageView checkView;
    private final TextView infoView;
    private final TextView timeView;
    private final View unreadView;
    private MessageRecord record;

    public MessageItemView(Context context) {
        super(context);
        ViewGroup.inflate(context, R.layout.homeui_item_message, this);
        checkView = findViewById(R.id.homeui_message_check);
        infoView = findViewById(R.id.view_message_info);
        timeView = findViewById(R.id.view_message_time);
        unreadView = findViewById(R.id.homeui_message_unread);
    }

    /** mode 1 is edit mode: the check mark shows and swiping is off. */
    public void bindData(MessageRecord record, int mode, boolean checked) {
        this.record = record;
        resetScroll();
        setCanShowRightButton(mode == 0);
        checkView.setVisibility(mode == 1 ? VISIBLE : GONE);
        checkView.setImageResource(checked ? R.drawable.news_list_choose02_selected : R.drawable.news_list_choose02_normal);
        CameraInfo camera = App.getInstance().getSessionHolder().getCameraById(record.getDeviceId());
        infoView.setText(camera != null ? camera.getDisplayName() : record.getDeviceId());
        synchronized (TIME_FORMAT) {
            timeView.setText(TIME_FORMAT.format(record.getGmtCreate()));
        }
        unreadView.setVisibility(record.getReadStatus() == 1 ? INVISIBLE : VISIBLE);
    }

    @Override
    public MessageRecord getViewData() {
        return record;
    }
}
