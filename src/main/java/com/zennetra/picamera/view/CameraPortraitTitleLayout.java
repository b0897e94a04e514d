package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * The title bar of a portrait player: back, the camera's name (with a down arrow where there are
 * several lenses or channels), share and settings. Taps go to the TitleClickListener.
 */
public class CameraPortraitTitleLayout extends LinearLayout {
    private final TextView backView;
    private final TextView titleView;
    private final TextView downArrowView;
    private final ImageView shareView;
    private final ImageView settingView;
    private TitleClickListener listener;

    public CameraPortraitTitleLayout(Context context) {
        this(context, null);
    }

    public CameraPortraitTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(44);
        backView = new TextView(context);
        backView.setText("\u2039");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        backView.setGravity(Gravity.CENTER);
        backView.setTextColor(Color.DKGRAY);
        addView(backView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(getResources().getColor(R.color.mainTitleTextColor));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        downArrowView = new TextView(context);
        downArrowView.setText("\u25BE");
        downArrowView.setPadding(dp(4), 0, dp(4), 0);
        addView(downArrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(new View(context), new LayoutParams(0, 1, 1f));
        shareView = new ImageView(context);
        shareView.setId(R.id.view_title_layout_share_icon);
        shareView.setImageResource(android.R.drawable.ic_menu_share);
        addView(shareView, new LayoutParams(size, size));
        settingView = new ImageView(context);
        settingView.setId(R.id.view_title_layout_setting_icon);
        settingView.setImageResource(android.R.drawable.ic_menu_manage);
        addView(settingView, new LayoutParams(size, size));

        backView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
                listener.onLeftClick();
            }
        });
        final GestureDetector titleGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onTitleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onTitleDoubleClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onTitleLongClick();
                }
            }
        });
        titleView.setOnTouchListener((v, event) -> titleGestures.onTouchEvent(event));
        downArrowView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDownArrowClick();
                listener.onArrowClick();
                listener.onToggleClick();
            }
        });
        shareView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick();
            }
        });
        settingView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSettingsClick();
                listener.onSettingClick();
                listener.onRightClick();
                listener.onMenuClick();
                listener.onDetailClick();
            }
        });
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setOnClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setDownArrowViewVisible(int visibility) {
        downArrowView.setVisibility(visibility);
    }

    public void setShareViewVisible(int visibility) {
        shareView.setVisibility(visibility);
    }

    /** The taps on the bar; each screen overrides the ones its bar offers. */
    public interface TitleClickListener {
        default void onBackClick() {
        }

        default void onLeftClick() {
        }

        default void onTitleClick() {
        }

        default void onTitleLongClick() {
        }

        default void onTitleDoubleClick() {
        }

        default void onDownArrowClick() {
        }

        default void onArrowClick() {
        }

        default void onToggleClick() {
        }

        default void onShareClick() {
        }

        default void onSettingsClick() {
        }

        default void onSettingClick() {
        }

        default void onRightClick() {
        }

        default void onMenuClick() {
        }

        default void onDetailClick() {
        }
    }
}
