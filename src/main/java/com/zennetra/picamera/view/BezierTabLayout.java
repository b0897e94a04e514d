/*
 * Lays out tab views at a fixed height and paints a filled band of tabHeight, with a stroked top
 * edge, along the bottom of every horizontal gap between children. Its height is always
 * tabMaxHeight plus a 5 dp margin, whatever the parent asks. Each layout pass hands tabHeight to
 * BezierTabView children, and every touch that reaches it is consumed.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.DisplayUtils;

public class BezierTabLayout extends ConstraintLayout {
    private String tag = "BezierTabLayout";
    private int tabHeight;
    private int tabMaxHeight;
    private static final int EXTRA_HEIGHT = DisplayUtils.dpToPx(5f);
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private int tabColor;

    public BezierTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    /**
     * If the layout attributes give no heights, tabHeight and tabMaxHeight stay 0 and only the 5
     * dp margin remains.
     */
    private void initView(Context context, AttributeSet attrs) {

        //计算tab高度
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BezierTabLayout);

        if (ta.hasValue(1)) {
            tabHeight = ta.getDimensionPixelSize(R.styleable.BezierTabLayout_bezier1TabHeight, 0);
        }

        if (ta.hasValue(2)) {
            tabMaxHeight = ta.getDimensionPixelSize(R.styleable.BezierTabLayout_bezier2TabMaxHeight, 0);
        }

        tabColor = ta.getColor(R.styleable.BezierTabLayout_bezier0TabColor, Color.WHITE);
        ta.recycle();


        strokePaint.setColor(Color.parseColor("#888888"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded; for example, with tabMaxHeight 60 px and a margin
        // of 15 px, the height is exactly 75 px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(tabMaxHeight + EXTRA_HEIGHT, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int count = getChildCount();

        for (int i=0; i<count; i++) {
            View child = getChildAt(i);

            if (GONE == child.getVisibility()) {
                continue;
            }

            // Runs after super.onLayout, so every visible tab view gets the same height on each
            // pass; GONE children are skipped.
            if (child instanceof BezierTabView) {
                ((BezierTabView)child).applyTabHeight(tabHeight);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Children get the visibility before the layout itself does.
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            getChildAt(i).setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int count = getChildCount();

        Path strokePath = new Path(), fillPath = new Path();

        // The loop runs count + 1 times, once for each gap, and reads child 0 on the first pass.
        // With width 1080 and children spanning [100,300] and [500,700], it paints [0,100],
        // [300,500] and [700,1080].
        for (int i=0; i<count + 1; i++) {

            int start;
            int end;
            if (i == 0) {
                start = 0;
                end = getChildAt(0).getLeft();

            } else {
                start = getChildAt(i-1).getRight();
                end = i < count ? getChildAt(i).getLeft() : getWidth();
            }
            strokePath.reset();
            fillPath.reset();

            // The line sits tabHeight above the bottom; the fill path reuses it and drops to the
            // bottom edge, enclosing the band beneath.
            strokePath.moveTo(start, getHeight() - tabHeight);
            strokePath.lineTo(end, getHeight() - tabHeight);


            fillPath.addPath(strokePath);

            fillPath.lineTo(end, getHeight());
            fillPath.lineTo(start, getHeight());


            canvas.drawPath(fillPath, fillPaint);

            canvas.drawPath(strokePath, strokePaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Children still get the event, but this layout always reports it handled, so touches
        // never fall through to views behind it.
        super.dispatchTouchEvent(ev);

        return true;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public int getTabMaxHeight() {
        return tabMaxHeight;
    }

    public interface NavigationViewListener {
        void setNavigationViewVisibility(int visibility);
    }

}
