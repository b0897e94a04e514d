/*
 * Logs the bounds passed to each layout pass and the two measure specs passed to each measure
 * pass, then hands both passes unchanged to FrameLayout, so it sizes and places children exactly
 * as a plain FrameLayout does.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;

public class LoggingFrameLayout extends FrameLayout {
    private static final String TAG = LoggingFrameLayout.class.getSimpleName();

    /**
     * Only the context-and-attributes constructor exists, so the view is created from XML or with
     * an explicit AttributeSet.
     */
    public LoggingFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.d(TAG, "changed: " + changed + ", left: " + left + ", top: "
                + top + ", right: " + right + ", bottom: " + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d(TAG, "widthMeasureSpec: " + JsonUtils.toDisplayString(widthMeasureSpec)
                +", heightMeasureSpec: " + JsonUtils.toDisplayString(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
