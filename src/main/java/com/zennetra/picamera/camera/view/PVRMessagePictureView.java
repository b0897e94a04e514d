package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.message.model.MessageRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State overlay of SD-card playback: the picture of the alarm message picked from the day's list,
 * with its time, until the video at that time plays.
 */
public class PVRMessagePictureView extends FrameLayout {
    protected final ImageView pictureView;
    protected final TextView timeView;
    protected CameraInfo cameraInfo = null;
    protected MessageRecord alarmMessage = null;

    public PVRMessagePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        timeView = new TextView(context);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setAlarmMessage(MessageRecord message) {
        this.alarmMessage = message;
        if (null == message) {
            pictureView.setImageDrawable(null);
            timeView.setText(null);
            return;
        }
        Glide.with(getContext()).load(message.getMessage().getPicUrl()).into(pictureView);
        timeView.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                .format(new Date(message.getGmtCreate())));
    }
}
