/*
 * Draws a row of count filled dots, centred horizontally near the bottom edge, painting the dot at
 * selectedPosition white and the rest with a half-opacity colour. Setting the count or the
 * selection requests a redraw; span and radius are read at the next draw.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.DisplayUtils;

/**
 * 导航点指示器，选中的点为白色，其余为半透明白色
 */
public class NavDotIndicator extends View {
    private static final String TAG= "NavDotView";
    //小点数量
    private int count;
    //小点半径
    private int radius;
    private int selectedPosition;
    private int dotSpan = DisplayUtils.dpToPx(20f);
    private Paint normalPaint, selectedPaint;
    private int bottomOffset = DisplayUtils.dpToPx(8.6667f);


    public NavDotIndicator(Context context) {
        this(context, null);
    }

    public NavDotIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NavDotIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = DisplayUtils.dpToPx(2.6667f);
        normalPaint = new Paint();
        normalPaint.setColor(getResources().getColor(R.color.halfOpacityWhite));
        normalPaint.setAntiAlias(true);
        normalPaint.setStyle(Paint.Style.FILL);
        // Copying normalPaint keeps its anti-aliasing and fill style, so only the colour differs.
        selectedPaint = new Paint(normalPaint);
        selectedPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        if (count > 0) {
            // Example: radius 8, count 3 and span 20 give 88 px; in a 200 px wide view the first
            // centre is (200 - 88) / 2 + 8 = 64, then 100 and 136.
            int gWidth = 2 * radius * count + (count - 1) * dotSpan;
            int left = (w - gWidth) / 2 + radius;
            // Places each dot's lower edge bottomOffset pixels above the bottom of the view.
            int cy = h - bottomOffset - radius;
            int cx = left;
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(cx, cy, radius, i == selectedPosition ? selectedPaint : normalPaint);
                cx += 2 * radius + dotSpan;
                Logger.d(TAG, "onDraw: x = " + cx + ",y = " + cy);
            }
        }
    }

    public void setSelectedPosition(int position) {
        // Wraps the index into range, e.g. position 4 with count 3 selects dot 1; with no dots the
        // position is stored as given. postInvalidate lets this be called off the UI thread.
        this.selectedPosition = count > 0 ? position % count : position;
        postInvalidate();
    }

    public void setSpan(int span) {
        dotSpan = span;
    }

    public void setCount(int count) {
        this.count = count;
        postInvalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
