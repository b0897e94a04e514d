package com.calrizo.biz.widget.interaction.slideanimalview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dotted guide that the finger of SlideAnimalView follows: a quadratic curve from start to
 * end through the middle control point (type 22 draws it straight).
 */
public class DottedLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean configured;

    public DottedLineView(Context context) {
        this(context, null);
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 6 * density}, 0));
    }

    public void setSlideConfig(int type, int startX, int startY, int midX, int midY, int endX, int endY) {
        path.reset();
        path.moveTo(startX, startY);
        if (type == 22) {
            path.lineTo(endX, endY);
        } else {
            path.quadTo(midX, midY, endX, endY);
        }
        configured = true;
        invalidate();
    }

    public void release() {
        path.reset();
        configured = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (configured) {
            canvas.drawPath(path, paint);
        }
    }
}
