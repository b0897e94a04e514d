package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * A camera row of the list-play screen: its name over a player that plays the camera while the row
 * is on screen.
 */
public class CameraItemView2 extends ConstraintLayout implements CameraItemLifecycle {

    protected final TextView titleText;
    protected final SimplePlayView playView;

    public CameraItemView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.homeui_view_list_play_item, this);
        titleText = findViewById(R.id.view_title_text);
        playView = findViewById(R.id.homeui_list_play_view);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void startPlayer() {
        playView.startPlayer();
    }

    @Override
    public void stopPlayer() {
        playView.stopPlayer();
    }

    @Override
    public void releasePlayer() {
        playView.releasePlayer();
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        titleText.setText(cameraInfo.getDisplayName());
        playView.setCameraInfo(cameraInfo);
    }
}
