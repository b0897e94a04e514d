package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A slide-to-verify bar: the thumb must be dragged all the way to the right; letting go earlier
 * puts it back at the start.
 */
public class ValidateView extends FrameLayout {
    private final DragSeekBar seekBar;
    private Callback callback;

    public ValidateView(Context context) {
        this(context, null);
    }

    public ValidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView hint = new TextView(context);
        hint.setText(R.string.drag_thumb_validate);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar = new DragSeekBar(context);
        seekBar.setMax(100);
        seekBar.setDragEnabled(true);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (bar.getProgress() >= bar.getMax()) {
                    bar.setEnabled(false);
                    if (callback != null) {
                        callback.onValidated();
                    }
                } else {
                    bar.setProgress(0);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onValidated();
    }
}
