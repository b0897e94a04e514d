package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Title bar of the portrait player screens: back, the title (with a down arrow that opens the
 * channel list), share, settings and menu. The screens listen under different names for the same
 * buttons, so each button tells every name that stands for it.
 */
public class NVRPortraitTitleLayout extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private final TextView titleView;
    private final View arrowView;
    private final View shareView;
    private TitleClickListener listener;
    private long lastTitleClick;

    public NVRPortraitTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_nvr_portrait_title, this, true);
        titleView = findViewById(R.id.view_title_text);
        arrowView = findViewById(R.id.view_down_arrow);
        shareView = findViewById(R.id.view_title_layout_share_icon);
        findViewById(R.id.view_title_back).setOnClickListener(this);
        findViewById(R.id.view_title_layout_setting_icon).setOnClickListener(this);
        findViewById(R.id.view_menu).setOnClickListener(this);
        shareView.setOnClickListener(this);
        arrowView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        titleView.setOnLongClickListener(this);
    }

    public void setOnClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setShareViewVisible(int visibility) {
        shareView.setVisibility(visibility);
    }

    public void setDownArrowViewVisible(int visibility) {
        arrowView.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.view_title_back) {
            listener.onBackClick();
            listener.onLeftClick();
        } else if (id == R.id.view_title_layout_setting_icon) {
            listener.onSettingsClick();
            listener.onSettingClick();
            listener.onRightClick();
            listener.onDetailClick();
        } else if (id == R.id.view_title_layout_share_icon) {
            listener.onShareClick();
        } else if (id == R.id.view_menu) {
            listener.onMenuClick();
            listener.onDetailClick();
        } else if (id == R.id.view_down_arrow) {
            listener.onArrowClick();
            listener.onDownArrowClick();
            listener.onToggleClick();
        } else if (id == R.id.view_title_text) {
            long now = System.currentTimeMillis();
            if (now - lastTitleClick < 300) {
                listener.onTitleDoubleClick();
            } else {
                listener.onTitleClick();
            }
            lastTitleClick = now;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onTitleLongClick();
        }
        return true;
    }

    /**
     * The buttons of the bar; a screen overrides the ones it shows.
     */
    public interface TitleClickListener {
        default void onBackClick() {
        }

        default void onLeftClick() {
        }

        default void onTitleClick() {
        }

        default void onTitleDoubleClick() {
        }

        default void onTitleLongClick() {
        }

        default void onArrowClick() {
        }

        default void onDownArrowClick() {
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
