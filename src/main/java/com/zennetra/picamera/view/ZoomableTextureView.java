package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * A video surface that can be zoomed with two fingers (1x to 4x) and panned while zoomed. A
 * double tap goes back to 1x. The listener hears zoom changes and the touches on the surface.
 */
public class ZoomableTextureView extends TextureView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private float transX = 0f;
    private float transY = 0f;
    private OnZoomListener listener;
    private boolean zoomEnabled = true;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableTextureView(Context context) {
        this(context, null);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    transX -= dx;
                    transY -= dy;
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener == null) {
                    return false;
                }
                boolean singleTapHandled = listener.onSingleTap(ZoomableTextureView.this, e);
                boolean touchTapHandled = listener.onTouchTap(ZoomableTextureView.this, e);
                boolean textureTouchHandled = listener.onTextureTouch(ZoomableTextureView.this, e);
                return singleTapHandled || touchTapHandled || textureTouchHandled;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(1f, 0, 0);
                return listener != null && listener.onDoubleTap(ZoomableTextureView.this, e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onTouchLongPress(ZoomableTextureView.this, e);
                    listener.onTextureLongPress(ZoomableTextureView.this, e);
                }
            }
        });
    }

    public void setOnZoomableTextureListener(OnZoomListener listener) {
        this.listener = listener;
    }

    /** With zoom off, two fingers no longer scale the video (panning needs a zoom, so it stops too). */
    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /** The smallest scale: the whole video (1x). */
    public float getMinScale() {
        return 1f;
    }

    public float getScale() {
        return scale;
    }

    /** setScaled(false) takes the video back to 1x. */
    public void setScaled(boolean scaled) {
        if (!scaled) {
            setScale(1f, 0, 0);
        }
    }

    private void setScale(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float factor = newScale / scale;
        transX = focusX - (focusX - transX) * factor;
        transY = focusY - (focusY - transY) * factor;
        scale = newScale;
        apply();
        if (listener != null) {
            listener.onZoomChanged(this, scale);
            listener.onScaleChanged(this, scale);
        }
    }

    private void apply() {
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        transX = Math.max(minX, Math.min(0f, transX));
        transY = Math.max(minY, Math.min(0f, transY));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);
        setTransform(matrix);
        invalidate();
    }

    /** Zoomed in with video hidden to the left, so a swipe right pans rather than leaving. */
    public boolean canScrollLeft() {
        return scale > 1f && transX < 0f;
    }

    /** Zoomed in with video hidden to the right. */
    public boolean canScrollRight() {
        return scale > 1f && transX > getWidth() - getWidth() * scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onTouchDown(this, event);
                    listener.onZoomTouchDown(this, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onZoomTouchMove(this, event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onZoomTouchUp(this, event);
                    listener.onTextureTouchEnd(this, event);
                    break;
                default:
                    break;
            }
        }
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** What the players hear from the surface; each overrides the events it uses. */
    public interface OnZoomListener {
        default void onZoomChanged(ZoomableTextureView view, float scale) {
        }

        default void onScaleChanged(ZoomableTextureView view, float scale) {
        }

        default void onTouchDown(ZoomableTextureView view, MotionEvent event) {
        }

        default boolean onZoomTouchDown(ZoomableTextureView view, MotionEvent event) {
            return false;
        }

        default boolean onZoomTouchMove(ZoomableTextureView view, MotionEvent event) {
            return false;
        }

        default void onZoomTouchUp(ZoomableTextureView view, MotionEvent event) {
        }

        default void onTextureTouchEnd(ZoomableTextureView view, MotionEvent event) {
        }

        default boolean onSingleTap(ZoomableTextureView view, MotionEvent event) {
            return false;
        }

        default boolean onTouchTap(ZoomableTextureView view, MotionEvent event) {
            return false;
        }

        default boolean onTextureTouch(ZoomableTextureView view, MotionEvent event) {
            return false;
        }

        default boolean onDoubleTap(ZoomableTextureView view, MotionEvent event) {
            return false;
        }

        default boolean onTouchLongPress(ZoomableTextureView view, MotionEvent event) {
            return false;
        }

        default boolean onTextureLongPress(ZoomableTextureView view, MotionEvent event) {
            return false;
        }
    }
}
