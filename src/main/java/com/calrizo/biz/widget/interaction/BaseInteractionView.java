package com.calrizo.biz.widget.interaction;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrizo.utils.CalrizoDisplayUtil;

/**
 * Base of the interaction views (tilt, slide): a title line, then the subclass's content. An
 * interaction reports to the listener a caller sets with a code (0 click, 2 slide, 5 tilt).
 */
public abstract class BaseInteractionView extends LinearLayout {
    /** Height of the whole view in dp; 0 wraps the content. */
    protected int uiHeight;
    protected OnInteractionListener listener;
    protected View rootView;
    protected TextView titleView;
    protected boolean showTip;

    public interface OnInteractionListener {
        void onClick(View view, int code);
    }

    public BaseInteractionView(Context context, boolean showTip) {
        super(context);
        this.showTip = showTip;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(showTip ? VISIBLE : GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    public void setTitleText(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (uiHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(CalrizoDisplayUtil.dp2px(uiHeight), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Stops callbacks and frees what the interaction holds; the listener is dropped. */
    public void release() {
        listener = null;
    }

    public void setConfigRaft(double value) {
    }

    public void setShowActionBarUi(boolean showActionBar) {
    }

    public void setSmallUiStyle() {
    }

    public void stopAnimation() {
    }
}
