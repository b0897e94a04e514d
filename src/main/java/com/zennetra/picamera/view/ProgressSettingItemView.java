package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A setting row that shows an amount: title, a text (such as "used/total") and a bar below it.
 */
public class ProgressSettingItemView extends SettingItemBase {

    private ProgressBar progressBar;

    public ProgressSettingItemView(Context context) {
        this(context, null);
    }

    public ProgressSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(dp(80), LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected View createIndicator(Context context) {
        return null;
    }

    public void setMaxValue(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(CharSequence text) {
        valueView.setText(text);
    }
}
