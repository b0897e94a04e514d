/*
 * Lays children out in one row, each centred vertically, and splits the width left over after
 * their measured widths evenly into gaps, with half a gap before the first child and after the
 * last. Measuring is inherited from FrameLayout; only placement is overridden.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 横向平铺子项的布局
 * 子项垂直居中，剩余宽度按子项个数平分为间隙，首尾各留半个间隙
 */
@Deprecated
public class HorizontalSpreadLayout extends FrameLayout {
    private static final String TAG = HorizontalSpreadLayout.class.getSimpleName();

    public HorizontalSpreadLayout(Context context) {
        super(context);
    }

    public HorizontalSpreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }

        int childrenTotalWidth = 0;
        //计算总宽度
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            childrenTotalWidth += child.getMeasuredWidth();
        }
        int width, height;
        width = r - l;
        height = b - t;

        //计算各子项的左上右下坐标
        //左右总空隙宽度
        int hSpace = width - childrenTotalWidth;
        //空隙总宽度按子项个数平分
        int spaceWidth = hSpace / count;
        int left, top, right, bottom;
        left = spaceWidth / 2;
        int child_w, child_h;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child_w = child.getMeasuredWidth();
            child_h = child.getMeasuredHeight();
            top = (height - child_h) / 2;
            right = left + child_w;
            bottom = top + child_h;
            child.layout(left, top, right, bottom);
            left += child_w + spaceWidth;
        }
    }
}
