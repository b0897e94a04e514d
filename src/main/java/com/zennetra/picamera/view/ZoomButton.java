/*
 * Compound zoom control that inflates a horizontal or vertical layout chosen by an XML attribute,
 * styles its title and two zoom views from further attributes, and reports touches on those views
 * to a listener. Pressing either zoom view fires onZoomOut or onZoomIn once on touch-down, and
 * lifting or cancelling fires onZoomReleased, so a listener can keep zooming between the two
 * calls. setEnabled passes the state on to all three child views.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class ZoomButton extends ConstraintLayout implements View.OnTouchListener {
    // 水平样式的缩放按钮
    public static final int MODE_HORIZONTAL = 0;
    // 垂直样式的缩放按钮
    public static final int MODE_VERTICAL = 1;

    private TextView focalTitleView;
    private AppCompatTextView zoomOutView;
    private AppCompatTextView zoomInView;
    /**
     * Optional; when null, touches still toggle the pressed state but no callback runs.
     */
    private OnZoomClickListener zoomClickListener;

    public ZoomButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ZoomButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    //初始化视图及属性
    private void initAttributes(AttributeSet attrs) {
        // The three child fields are assigned only here, after inflation, so every other method
        // relies on a constructor having run this; the TypedArray stays open until it is recycled
        // below.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ZoomButton);
        int mode = ta.getInt(R.styleable.ZoomButton_zoom4Mode, MODE_HORIZONTAL);
        int bgStyle = ta.getInt(R.styleable.ZoomButton_zoom8BackgroundStyle, 0);
        // Any mode other than MODE_HORIZONTAL takes the vertical layout, which always gets its own
        // background; the horizontal layout gets one only when bgStyle is 1.
        if (mode == MODE_HORIZONTAL) {
            // Passing this as the root attaches the inflated views directly to this layout, so
            // findViewById below finds them.
            inflate(getContext(), R.layout.layout_zoom_button_horizontal_v2, this);
            if (bgStyle == 1) {
                setBackground(getContext().getDrawable(R.drawable.zoom_button_bg_v2));
            }
        } else {
            inflate(getContext(), R.layout.layout_zoom_button_vertical_v2, this);
            setBackground(getContext().getDrawable(R.drawable.zoom_button_bg));
        }
        focalTitleView = findViewById(R.id.view_zoom_focal_title);
        zoomOutView = findViewById(R.id.view_zoom_out);
        zoomInView = findViewById(R.id.view_zoom_in);
        String focalTitle = ta.getString(R.styleable.ZoomButton_zoom5FocalTitle);
        float titleSize = ta.getDimension(R.styleable.ZoomButton_zoom7TitleSize, 30);
        // -1 marks an unset colour and is checked before the colour is applied below.
        int focalTitleColor = ta.getResourceId(R.styleable.ZoomButton_zoom6FocalTitleColor, -1);
        Drawable zoomOutBg = ta.getDrawable(R.styleable.ZoomButton_zoom1OutBackground);
        Drawable zoomInBg = ta.getDrawable(R.styleable.ZoomButton_zoom2InBackground);
        Drawable zoomInBgAlt = ta.getDrawable(R.styleable.ZoomButton_zoom3InBackgroundAlt);
        Drawable zoomOutBgAlt = ta.getDrawable(R.styleable.ZoomButton_zoom0OutBackgroundAlt);

        if (zoomOutBg != null) {
            zoomOutView.setBackgroundDrawable(zoomOutBg);
        }
        if (zoomInBg != null) {
            zoomInView.setBackgroundDrawable(zoomInBg);
        }

        // The alternate backgrounds are applied after the normal ones, so when both are set the
        // alternate one wins.
        if (zoomInBgAlt != null) {
            zoomInView.setBackgroundDrawable(zoomInBgAlt);
        }

        if (zoomOutBgAlt != null) {
            zoomOutView.setBackgroundDrawable(zoomOutBgAlt);
        }

        // Every attribute is read above, since the TypedArray must not be used after recycling.
        ta.recycle();

        zoomOutView.setOnTouchListener(this);
        zoomInView.setOnTouchListener(this);
        focalTitleView.setText(focalTitle);
        focalTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        if (focalTitleColor != -1) {
            focalTitleView.setTextColor(getResources().getColorStateList(focalTitleColor));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Returning true on touch-down keeps this listener receiving the rest of the gesture,
        // which is how the matching up or cancel reaches it.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (v == zoomOutView) {
                    zoomOutView.setPressed(true);
                    if (this.zoomClickListener != null) {
                        this.zoomClickListener.onZoomOut();
                    }
                } else if (v == zoomInView) {
                    zoomInView.setPressed(true);
                    if (this.zoomClickListener != null) {
                        this.zoomClickListener.onZoomIn();
                    }
                } else {
                    Logger.w("ZoomButton", "onTouch: not handle event.");
                    return false;
                }
                break;
            }
            // Clears the pressed state on both views and fires onZoomReleased, whichever view was
            // touched.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                zoomOutView.setPressed(false);
                zoomInView.setPressed(false);
                if (this.zoomClickListener != null) {
                    this.zoomClickListener.onZoomReleased();
                }
                break;
            }
            // Moves and any other actions return false and change nothing.
            default:
                return false;
        }
        return true;
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        zoomOutView.setEnabled(enabled);
        zoomInView.setEnabled(enabled);
        focalTitleView.setEnabled(enabled);
    }

    public void setOnZoomClickListener(OnZoomClickListener listener) {
        this.zoomClickListener = listener;
    }

    public void setZoomButtonHeight(int height) {
        // Sets only the title view's height; its layout params come from the inflated layout.
        ViewGroup.LayoutParams params = focalTitleView.getLayoutParams();
        params.height = height;
        focalTitleView.setLayoutParams(params);
    }

    /**
     * Receives zoom-out or zoom-in when a zoom view is pressed, and one release call when the
     * touch ends or is cancelled.
     */
    public interface OnZoomClickListener {
        void onZoomOut();

        void onZoomIn();

        void onZoomReleased();
    }
}
