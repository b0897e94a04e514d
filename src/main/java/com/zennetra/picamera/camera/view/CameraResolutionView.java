package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennetra.picamera.bean.Resolution;

import java.util.ArrayList;
import java.util.List;

/**
 * The resolution button of the player: shows the chosen resolution; a tap lists the camera's
 * resolutions and reports the one picked.
 */
public class CameraResolutionView extends TextView {
    public interface ResolutionClickListener {
        void onResolutionClick(Resolution resolution);
    }

    private List<Resolution> resolutions = new ArrayList<>();
    private int selectedPosition = 0;
    private ResolutionClickListener listener;

    public CameraResolutionView(Context context) {
        this(context, null);
    }

    public CameraResolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> showChoices());
    }

    public void setResolutions(List<Resolution> resolutions) {
        this.resolutions = resolutions == null ? new ArrayList<Resolution>() : resolutions;
        notifyChanged();
    }

    public List<Resolution> getResolutions() {
        return resolutions;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyChanged();
    }

    public void setOnResolutionClickListener(ResolutionClickListener listener) {
        this.listener = listener;
    }

    /** Shows the chosen resolution's name again. */
    public void notifyChanged() {
        if (selectedPosition >= 0 && selectedPosition < resolutions.size()) {
            setText(resolutions.get(selectedPosition).getName());
        } else {
            setText(null);
        }
    }

    private void showChoices() {
        if (resolutions.isEmpty()) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), this);
        for (int i = 0; i < resolutions.size(); i++) {
            menu.getMenu().add(0, i, i, resolutions.get(i).getName());
        }
        menu.setOnMenuItemClickListener(item -> {
            setSelectedPosition(item.getItemId());   // a listener that refuses it sets the current one back
            if (listener != null) {
                listener.onResolutionClick(resolutions.get(item.getItemId()));
            }
            return true;
        });
        menu.show();
    }
}
