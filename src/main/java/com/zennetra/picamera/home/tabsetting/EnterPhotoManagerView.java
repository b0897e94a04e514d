package com.zennetra.picamera.home.tabsetting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A row of the settings tab: its title (android:text), a red bubble shown for news, and an arrow.
 */
public class EnterPhotoManagerView extends LinearLayout {

    private final TextView titleView;
    private final View bubbleView;

    public EnterPhotoManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.white));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.mainTitleTextColor));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        int dot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        bubbleView = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(getResources().getColor(R.color.text_warn));
        bubbleView.setBackground(shape);
        bubbleView.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams(dot, dot);
        dotParams.setMarginEnd(dot);
        addView(bubbleView, dotParams);

        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setTextColor(getResources().getColor(R.color.gray));
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showBubble(boolean show) {
        bubbleView.setVisibility(show ? VISIBLE : GONE);
    }
}
