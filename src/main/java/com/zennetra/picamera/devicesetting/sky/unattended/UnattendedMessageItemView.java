/*
 * Row view for one call record: bindData fills the time, icon and "type|alarm name" text, and
 * getViewData hands the same record back so the group decoration can tell which day the row
 * belongs to.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.home.tabmessage.ViewDataFetcher;
import com.zennetra.picamera.view.DraggableItemView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UnattendedMessageItemView extends DraggableItemView implements ViewDataFetcher<CallRecord>{
    private static final String TAG2 = UnattendedMessageItemView.class.getSimpleName();

    private  ImageView iconView;
    private  TextView infoView;
    private  TextView timeView;

    private CallRecord viewData;

    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public UnattendedMessageItemView(Context context) {
        super(context);
        ViewGroup.inflate(context, R.layout.item_unattended_message_view, this);
        setCanShowRightButton(false);

        iconView = findViewById(R.id.view_message_type_icon);
        infoView = findViewById(R.id.view_message_info);
        timeView = findViewById(R.id.view_message_time);
    }

    /**
     * A null record clears both texts and hides the icon while keeping its space, so a recycled
     * row shows nothing stale.
     */
    public void bindData(CallRecord record)
    {
        viewData = record;
        if (viewData == null)
        {
            timeView.setText(null);
            infoView.setText(null);
            iconView.setVisibility(INVISIBLE);

        } else {
            //Device CallRecord time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long time = 0;
            try {
                // Only the HH:mm:ss part of the creation time is shown, since the day appears in
                // the group header. On a parse failure the time is cleared while the rest of the
                // row is still filled.
                time = dateFormat.parse(viewData.getCreateTime()).getTime();
                timeView.setText(timeFormat.format(time));
            } catch (ParseException e) {
                timeView.setText(null);
                e.printStackTrace();
            }

            String deviceInfo = getResources().getString(R.string.unattended_call);
            String alaramName = viewData.getAlarmName();

            String typeDesc;

            // Call type 1 shows the call icon and label; every other value, unknown ones included,
            // is shown as video.
            if (viewData.getCallType() == 1) {
                iconView.setImageResource(R.drawable.unattended_call);
                typeDesc = getResources().getString(R.string.unattended_call);
            }else{
                iconView.setImageResource(R.drawable.unattended_video);
                typeDesc = getResources().getString(R.string.unattended_video);
            }

            // Example: a video record with alarm name "Door" reads as the video label, a bar, then
            // "Door".
            infoView.setText(typeDesc + "|" + alaramName);
        }
    }

    @Override
    public CallRecord getViewData() {
        return viewData;
    }
}
