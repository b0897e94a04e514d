package com.zennetra.picamera.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Over the player: a light bar that flashes at one edge when the camera can turn no further that
 * way.
 */
public class EdgeEffectView extends View {
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_TOP = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_BOTTOM = 3;

    private final Paint paint = new Paint();
    private final ValueAnimator fade = ValueAnimator.ofInt(160, 0);
    private int edge = EDGE_NONE;

    public EdgeEffectView(Context context) {
        this(context, null);
    }

    public EdgeEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        fade.setDuration(600);
        fade.addUpdateListener(animation -> {
            paint.setAlpha((int) animation.getAnimatedValue());
            invalidate();
        });
    }

    private void show(int edge) {
        this.edge = edge;
        fade.cancel();
        fade.start();
    }

    public void showLeftEdge() {
        show(EDGE_LEFT);
    }

    public void showTopEdge() {
        show(EDGE_TOP);
    }

    public void showRightEdge() {
        show(EDGE_RIGHT);
    }

    public void showBottomEdge() {
        show(EDGE_BOTTOM);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int size = Math.max(1, Math.min(w, h) / 12);
        switch (edge) {
            case EDGE_LEFT:
                canvas.drawRect(0, 0, size, h, paint);
                break;
            case EDGE_TOP:
                canvas.drawRect(0, 0, w, size, paint);
                break;
            case EDGE_RIGHT:
                canvas.drawRect(w - size, 0, w, h, paint);
                break;
            case EDGE_BOTTOM:
                canvas.drawRect(0, h - size, w, h, paint);
                break;
            default:
                break;
        }
    }
}
