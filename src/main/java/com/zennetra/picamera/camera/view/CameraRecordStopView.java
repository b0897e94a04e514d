package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.io.File;

/**
 * State overlay shown when a recording to the phone stops: the first frame of the saved file and
 * where it went, or that the recording failed. It hides itself after a few seconds.
 */
public class CameraRecordStopView extends FrameLayout {
    private static final long SHOW_TIME_MS = 3000;

    private final ImageView thumbnailView;
    private final TextView messageView;
    private final Runnable hideTask = () -> setVisibility(GONE);

    public CameraRecordStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showRecordStop(CameraInfo device, File file, boolean recordSuccess) {
        removeCallbacks(hideTask);
        if (recordSuccess && null != file && file.exists()) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            thumbnailView.setImageBitmap(frame);
            thumbnailView.setVisibility(VISIBLE);
            messageView.setText(getContext().getString(R.string.live_record_saved, file.getPath()));
        } else {
            thumbnailView.setVisibility(GONE);
            messageView.setText(R.string.live_record_failed);
        }
        setVisibility(VISIBLE);
        postDelayed(hideTask, SHOW_TIME_MS);
    }
}
