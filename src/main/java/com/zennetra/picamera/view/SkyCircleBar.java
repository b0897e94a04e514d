package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as a task advances. setStep(step, max) maps step/max onto 0..maxStepNumber
 * (100 unless set) and reports that percent to the listener; the ring draws up to a full circle.
 */
public class SkyCircleBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxStepNumber = 100;
    private float percent;
    private ProgressChangedListener listener;

    public SkyCircleBar(Context context) {
        this(context, null);
    }

    public SkyCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#55FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setMaxStepNumber(int maxStepNumber) {
        this.maxStepNumber = maxStepNumber;
    }

    public void setProgressChangedListener(ProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setStep(int step, int max) {
        percent = max > 0 ? step * (float) maxStepNumber / max : 0f;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, percent);
        }
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, -90, 360f * Math.min(percent, 100f) / 100f, false, progressPaint);
    }

    public interface ProgressChangedListener {
        void onProgressChanged(View view, float percent);
    }
}
