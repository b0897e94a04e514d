package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * One tab of a BezierTabLayout: an icon over a title (android:icon, android:text in layouts), with a
 * red badge for a count. The selected state passes to the icon and title (state-list drawables and
 * colours), and the selected tab's icon rises above the strip. A tap goes to the tab listener.
 */
public class BezierTabView extends FrameLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private final LinearLayout content;
    private int number;
    private int tabHeight;
    private OnTabClickListener listener;

    public BezierTabView(Context context) {
        this(context, null);
    }

    public BezierTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setDuplicateParentStateEnabled(true);
        content.addView(iconView, new LinearLayout.LayoutParams(dp(28), dp(28)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setDuplicateParentStateEnabled(true);
        content.addView(titleView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth(dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(dp(8));
        badgeView.setBackground(bg);
        badgeView.setVisibility(GONE);
        LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeLp.leftMargin = dp(18);
        addView(badgeView, badgeLp);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            titleView.setText(a.getString(R.styleable.SettingItemView_android_text));
            int icon = a.getResourceId(R.styleable.SettingItemView_android_icon, 0);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            a.recycle();
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClick(BezierTabView.this);
                }
            }
        });
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** The strip height of the layout; the selected tab's icon rises above it. */
    public void applyTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
        updateLift();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateLift();
    }

    private void updateLift() {
        content.setTranslationY(isSelected() && tabHeight > 0 ? -Math.min(dp(6), tabHeight / 4f) : 0f);
    }

    /** The badge count; 0 hides the badge, over 99 shows 99+. */
    public void setNumberString(int number) {
        this.number = Math.max(0, number);
        badgeView.setText(this.number > 99 ? "99+" : String.valueOf(this.number));
        badgeView.setVisibility(this.number > 0 ? VISIBLE : GONE);
    }

    public int getNumber() {
        return number;
    }

    public interface OnTabClickListener {
        void onTabClick(View view);
    }
}
