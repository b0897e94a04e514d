/*
 * Seek bar that draws a hint string centered over itself while progress is 0, and while drag is
 * enabled accepts a gesture only when it starts on the thumb. On ACTION_DOWN it stores the thumb
 * bounds and returns whether the touch lies within them widened by 50 pixels to each side. A true
 * result bypasses the standard handler for that down event.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.zennetra.picamera.R;

public class DragSeekBar extends AppCompatSeekBar {
    private boolean dragEnabled = true;
    private String hintText;

    private Paint textPaint;

    private Rect thumbBounds;

    public DragSeekBar(Context context) {
        this(context, null);
    }

    public DragSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.mainTitleTextColor));
        textPaint.setTextSize(getResources().getDimension(R.dimen.txsize_36));
        textPaint.setAntiAlias(true);
    }

    private void initHint() {
        hintText = getResources().getString(R.string.drag_thumb_validate);
        initPaint();
    }

    /**
     * With no stored bounds any touch counts as on the thumb; the widening is horizontal only.
     */
    private boolean isTouchOnThumb(float x, float y) {
        if (thumbBounds != null) {
            Rect thumbExpandBound = new Rect(thumbBounds.left - 50, thumbBounds.top, thumbBounds.right + 50, thumbBounds.bottom);
            if (thumbExpandBound.contains((int) x, (int) y)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getProgress() == 0) {
            Rect bounds = new Rect();
            // Centering subtracts the text box's center from the view's center: width 600 and a
            // box center x of 100 put the text start at 200. bounds.centerY() is usually negative
            // because glyphs rise above the baseline, which moves the baseline below the middle.
            textPaint.getTextBounds(hintText, 0, hintText.length(), bounds);
            //获取文字相对整个画布的坐标
            int textBaseX = getWidth() / 2 - bounds.centerX();
            int textBaseY = getHeight() / 2 - bounds.centerY();
            canvas.drawText(hintText, textBaseX, textBaseY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Bounds are read on every down so the check uses the thumb's current place.
            thumbBounds = getThumb().getBounds();
            if (dragEnabled) {
                return isTouchOnThumb(x, y);
            }
        }
        return super.onTouchEvent(event);
    }
}
