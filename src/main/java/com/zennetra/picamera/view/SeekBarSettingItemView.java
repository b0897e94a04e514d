package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A slider row: title above a seek bar with the current value on its right.
 */
public class SeekBarSettingItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView valueView;
    private final SeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener listener;

    public SeekBarSettingItemView(Context context) {
        this(context, null);
    }

    public SeekBarSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.mainTitleTextColor));
        addView(titleView);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        seekBar = new SeekBar(context);
        row.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new TextView(context);
        row.addView(valueView);
        addView(row);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            titleView.setText(a.getString(R.styleable.SettingItemView_android_text));
            seekBar.setMax(a.getInt(R.styleable.SettingItemView_android_max, 100));
            seekBar.setMin(a.getInt(R.styleable.SettingItemView_android_min, 0));
            a.recycle();
        }
        valueView.setText(String.valueOf(seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueView.setText(String.valueOf(progress));
                if (listener != null) {
                    listener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        listener = l;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        valueView.setText(String.valueOf(seekBar.getProgress()));
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setMin(int min) {
        seekBar.setMin(min);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
