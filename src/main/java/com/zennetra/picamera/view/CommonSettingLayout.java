package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical group of setting rows with a thin divider under each row; the last row gets one
 * only when setDividerAtEnd(true).
 */
public class CommonSettingLayout extends LinearLayout {
    private final Paint paint = new Paint();
    private boolean dividerAtEnd = false;

    public CommonSettingLayout(Context context) {
        this(context, null);
    }

    public CommonSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        paint.setColor(Color.parseColor("#1F000000"));
    }

    public void setDividerAtEnd(boolean atEnd) {
        dividerAtEnd = atEnd;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                last = i;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || (i == last && !dividerAtEnd)) {
                continue;
            }
            canvas.drawRect(child.getLeft(), child.getBottom() - 1, child.getRight(), child.getBottom(), paint);
        }
    }
}
