package com.evderix.jcoplus.ui.alarm.motion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The motion area as MotionAreaView draws it: a translucent fill, a border and a handle at each
 * corner. The corner size is also the hit box MotionAreaView uses to grab a corner.
 */
public class AreaDrawable extends Drawable {
    private static final int AREA_COLOR = Color.parseColor("#FF7200");
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerWidth;
    private final int cornerHeight;

    public AreaDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        cornerWidth = (int) (24 * density);
        cornerHeight = (int) (24 * density);
        fillPaint.setColor(AREA_COLOR);
        fillPaint.setAlpha(80);
        borderPaint.setColor(AREA_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(AREA_COLOR);
    }

    public int getCornerWidth() {
        return cornerWidth;
    }

    public int getCornerHeight() {
        return cornerHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (r.isEmpty()) {
            return;
        }
        canvas.drawRect(r, fillPaint);
        canvas.drawRect(r, borderPaint);
        int w = Math.min(cornerWidth, r.width()) / 2;
        int h = Math.min(cornerHeight, r.height()) / 2;
        canvas.drawRect(r.left, r.top, r.left + w, r.top + h, cornerPaint);
        canvas.drawRect(r.right - w, r.top, r.right, r.top + h, cornerPaint);
        canvas.drawRect(r.left, r.bottom - h, r.left + w, r.bottom, cornerPaint);
        canvas.drawRect(r.right - w, r.bottom - h, r.right, r.bottom, cornerPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha / 3);
        borderPaint.setAlpha(alpha);
        cornerPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        cornerPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
