/*
 * Supplies seven playback speed labels, from X1/8 up to X4, to a CentralFlexView. createView
 * inflates item_speed_view without attaching it to the parent, and bindView writes the label at
 * the given position into that view. The position indexes the label list, so 0 is X1/8 and 6 is
 * X4.
 */
package com.zennetra.picamera.pvr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CentralFlexView;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSpeedAdapter extends CentralFlexView.FlexAdapter {

    private List<String> speedLabels = new ArrayList<String>();

    public PlaybackSpeedAdapter() {
        super();
        speedLabels.add("X1/8");
        speedLabels.add("X1/4");
        speedLabels.add("X1/2");
        speedLabels.add("X1");
        speedLabels.add("X2");
        speedLabels.add("X3");
        speedLabels.add("X4");
    }

    @Override
    public int getItemCount() {
        return speedLabels.size();
    }

    @Override
    public void bindView(View view, int position) {
        // The inflated layout root must be a TextView, or this cast fails.
        TextView textView = (TextView) view;
        textView.setText(speedLabels.get(position));
    }

    @Override
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_speed_view, parent, false);
    }
}
