/*
 * A settings row that pairs a title and an icon with a seek bar and a text label showing the bar's
 * current value. The constructor inflates the row layout, looks up its children, then applies the
 * title, icon and maximum read from XML attributes. The view registers itself as the seek bar's
 * only listener, so the value label is rewritten on every change, and each callback is then passed
 * on to an optional outside listener. setProgress keeps programmatic values inside 0..max.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class SoundSettingItemView extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {
    private TextView title;
    private TextView volumeText;
    private ImageView volumeMinIcon;
    private SeekBar volumeSeekBar;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    /**
     * With null attrs every styled attribute falls back to its default: no title text, no icon,
     * and a maximum of 10.
     */
    public SoundSettingItemView(Context context) {
        this(context, null);
    }

    public SoundSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to happen before initViews, because findViewById only finds the children
        // once the layout has been added under this view.
        inflate(context, R.layout.item_setting_sound_view, this);
        initViews();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SoundSettingItemView);
        String titleStr = ta.getString(R.styleable.SoundSettingItemView_sound2Title);
        Drawable iconSrc = ta.getDrawable(R.styleable.SoundSettingItemView_sound0Icon);
        int maxValue = ta.getInt(R.styleable.SoundSettingItemView_sound1Max, 10);
        ta.recycle();

        title.setText(titleStr);
        volumeMinIcon.setImageDrawable(iconSrc);
        volumeSeekBar.setMax(maxValue);
    }

    private void initViews() {
        title = findViewById(R.id.view_title);
        volumeText = findViewById(R.id.view_volume);
        volumeMinIcon = findViewById(R.id.view_volume_min);
        volumeSeekBar = findViewById(R.id.view_volume_seekbar);
        // Outside code registers through setOnSeekBarChangeListener rather than on the bar itself,
        // so the label update in onProgressChanged cannot be replaced.
        volumeSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Out-of-range values are clamped before they reach the bar; with a max of 10, 15 becomes 10
     * and -3 becomes 0.
     */
    public void setProgress(int progress) {
        if (progress > volumeSeekBar.getMax()) {
            progress = volumeSeekBar.getMax();
        } else if (progress < 0) {
            progress = 0;
        }
        volumeSeekBar.setProgress(progress);
        // The label is also set here, because the seek bar skips its change callback when the
        // clamped value equals the current progress.
        volumeText.setText(String.valueOf(progress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBarListener != null) {
            seekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }
        volumeText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Only one outside listener is kept, and a new call replaces it; passing null stops the
     * forwarding while the label keeps updating.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
