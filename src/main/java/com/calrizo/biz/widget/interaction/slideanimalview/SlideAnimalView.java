/*
 * Shows a swipe hint: a curve drawn by DottedLineView, a finger image that loops along a curve
 * from a start point through a middle point to an end point, and a tip label. Touches on the
 * supplied slide view, or on this view when none is given, are tracked. A rightward drag reports
 * onClick code 2 through the main handler, and a tap inside the content either replays a click on
 * clickView or reports code 0. The constructor must set slideBean and slideType before initView,
 * because the path, the sizes and the tip position derive from them. Window visibility pauses and
 * resumes the finger animation, and release tears everything down.
 */
package com.calrizo.biz.widget.interaction.slideanimalview;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.biz.utils.BezierEvaluator;
import com.calrizo.biz.utils.TouchDispatcher;
import com.calrizo.biz.widget.interaction.BaseInteractionView;
import com.calrizo.biz.widget.interaction.slideanimalview.slideanimalview.SlideBean;
import com.calrizo.utils.CalrizoDisplayUtil;

import java.util.HashMap;

public class SlideAnimalView extends BaseInteractionView implements View.OnTouchListener {
    /**
     * Main-looper handler used to post the slide callback; release clears and nulls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 滑动类型
    private int slideType = 23;

    // 滑动路径的坐标(childview的坐标)
    private int pathStartX, pathStartY;
    private int pathMidX, pathMidY;
    private int pathEndX, pathEndY;

    // 布局内容视图
    private View contentView;

    private DottedLineView curveView;
    private FrameLayout slideContainer;
    private ImageView fingerView;
    private TextView tipText;
    private View slideTouchView;//可滑动的view
    private View clickView;
    private ValueAnimator bezierAnimator;
    private String tipString;
    /**
     * Set by a rightward MOVE or by a tap outside the content, then read and reset on UP. Each
     * MOVE overwrites it, so only the last move counts.
     */
    private boolean slideTriggered; //滑动事件是否触发
    /**
     * Vertical drop in px of the curve's middle point below its ends; updateTipOffset sets it.
     */
    private int tipOffset;
    /**
     * Guards start and stop so each acts once per change of state. It starts false even though
     * setPathAnimalSet already starts the animator, so stop does nothing until start has run.
     */
    private boolean running;
    /**
     * Y position of the tip label; zero means setTextLocation substitutes a default for the slide
     * type.
     */
    private int bottomOffset;

    // 视图宽度
    private int viewWidth;
    // 滑动配置
    private SlideBean slideBean;

    /**
     * Holds downX and downY from ACTION_DOWN for the MOVE and UP checks. UP clears it and release
     * sets it to null, after which onTouch consumes events without acting.
     */
    HashMap<String, Float> touchCoords = new HashMap<>();
    // 贝塞尔动画更新回调
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Moves the finger image so its left and top edges follow each evaluated curve point.
            if (fingerView != null) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                fingerView.setX(pointF.x);
                fingerView.setY(pointF.y);
            }
        }
    };

    /**
     * slideBean is stored before computeWidth reads its paddings, and the type is set before
     * initView, so tipOffset and the tip position already reflect it.
     */
    public SlideAnimalView(Context context, int slideWidth, int slideType, int tipStringId, int bottomOffset, View slideTouchView, boolean showTip, SlideBean slideBean) {
        super(context, showTip);
        this.slideBean = slideBean;
        computeWidth(slideWidth);
        setSlideType(slideType);
        this.tipString = getContext().getString(tipStringId);
        setTitleText(tipStringId);
        this.bottomOffset = bottomOffset;
        this.slideTouchView = slideTouchView;
        initView();
    }

    /**
     * Both branches hand interception back to the parent, so a vertical drag of more than 80 px in
     * either direction lets an enclosing scroller take over.
     */
    private void updateParentIntercept(float downY, float eventY) {
        if (downY - eventY > 80) { //向上滑动
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (eventY - downY > 80) { //向下滑动
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Example: width 200 with left and right paddings of 40 each gives a viewWidth of 280; without
     * a bean, the width is used as it is.
     */
    private void computeWidth(int width) {
        if (slideBean != null) {
            viewWidth = (width + slideBean.getPaddingLeft() + slideBean.getPaddingRight());
        } else {
            viewWidth = width;
        }
    }

    /**
     * 一些异常情况需要拦着 事件
     */
    private boolean canInterceptTouch() {
        // Always true, so every ACTION_DOWN asks the parent not to intercept.
        return true;
    }

    private void layoutViews() {
        // slide容器布局
        ViewGroup.LayoutParams containerParams = slideContainer.getLayoutParams();
        containerParams.width = viewWidth;
        if (slideBean != null) {
            // With a bean, the height is the sum of the top and bottom paddings; without one, it
            // is bottomOffset, set by setTextLocation, plus the label's current height.
            containerParams.height = slideBean.getPaddingTop() + slideBean.getPaddingBottom();
        } else {
            containerParams.height = bottomOffset + tipText.getHeight();
        }
        slideContainer.setLayoutParams(containerParams);
        View flSlideViewMask = contentView.findViewById(R.id.calrizo_fl_slide_view_mask);
        ViewGroup.LayoutParams maskparams = flSlideViewMask.getLayoutParams();
        // The mask is resized and shown only when the bean asks for it; otherwise it keeps the
        // layout's own settings. Example: a container width of 280 with mask padding 20 gives a
        // 240 px mask.
        if (slideBean != null && slideBean.isShowMask()) {
            //设置slideview的遮罩大小
            maskparams.width = containerParams.width - slideBean.getMaskPadding() * 2;
            maskparams.height = containerParams.height;
            flSlideViewMask.setLayoutParams(maskparams);
            flSlideViewMask.setVisibility(VISIBLE);
        }
    }

    // 更新曲线中点偏移
    private void updateTipOffset() {
        // Type 23 puts the middle point 70 px below the ends; type 22 keeps all three points at
        // one height.
        tipOffset = slideType == 23 ? 70 : 0;
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.calrizo_widget_slide_animal_view, this, true);
        slideContainer = contentView.findViewById(R.id.calrizo_fl_slide_container);
        fingerView = contentView.findViewById(R.id.calrizo_iv_finger);
        if (slideBean != null) {
            // The finger's size comes from the bean; the cast relies on the finger's layout params
            // being FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fingerView.getLayoutParams();
            layoutParams.width = slideBean.getFingerSizeWidth();
            layoutParams.height = slideBean.getFingerSizeHeight();
            fingerView.setLayoutParams(layoutParams);
        }
        curveView = contentView.findViewById(R.id.calrizo_iv_curve_view);
        tipText = contentView.findViewById(R.id.calrizo_tv_tip);
        // An empty tip string falls back to a built-in default text.
        tipText.setText(TextUtils.isEmpty(tipString) ? "滑动了解更多" : tipString);
        tipText.setVisibility(showTip ? VISIBLE : GONE);
        // The touch listener is attached first. Then setPathAnimalSet builds the path and the
        // animator using tipOffset, setTextLocation places the label, and layoutViews sizes the
        // container using the bottomOffset that setTextLocation settled.
        setSlideTouchListener(slideTouchView);
        setPathAnimalSet();
        setTextLocation();
        layoutViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every ACTION_DOWN the parent is told not to intercept, so the rest of the gesture
        // reaches this view until onTouch or updateParentIntercept hands it back.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (canInterceptTouch()) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchCoords == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                touchCoords.put("downX", downX);
                touchCoords.put("downY", downY);
                if (canInterceptTouch()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float tempDownX = touchCoords.get("downX");
                float tempDownY = touchCoords.get("downY");
                float moveX = event.getX();
                float moveY = event.getY();
                // Only a rightward drag of more than 20 px from the down point counts as a slide,
                // and both supported types qualify. Any other move clears the flag and may return
                // the gesture to the parent.
                if ((slideType == 22 || slideType == 23) && ((moveX - tempDownX) > 20)) {//向右滑
                    slideTriggered = true;
                } else {
                    updateParentIntercept(tempDownY, moveY);
                    slideTriggered = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The parent may intercept again once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);//不拦截
                downX = touchCoords.get("downX");
                downY = touchCoords.get("downY");
                // 处理点击事件
                if ((Math.abs(downX - event.getX()) <= 10) && (Math.abs(downY - event.getY()) <= 10)) { // 可以认为是点击事件
                    int[] contentLocation = new int[2];
                    if (contentView != null) {
                        contentView.getLocationOnScreen(contentLocation);
                    }
                    // Raw screen coordinates are compared with the content's on-screen bounds. A
                    // tap inside them is handled as a click and returns before any slide handling.
                    if (contentView != null && (event.getRawX() >= contentLocation[0] && event.getRawX() <= contentLocation[0] + contentView.getWidth() && event.getRawY() >= contentLocation[1] && event.getRawY() <= contentLocation[1] + contentView.getHeight())) {
                        if (clickView != null) {
                            // With a clickView set, the tap is replayed onto that view through
                            // TouchDispatcher using the local down and up coordinates; otherwise
                            // the listener gets code 0.
                            TouchDispatcher.dispatchClick((int) downX, (int) downY, (int) event.getX(), (int) event.getY(), clickView, true);
                        } else {
                            if (listener != null) {
                                listener.onClick(SlideAnimalView.this, 0);//直接触发点击
                            }
                        }
                        return true;
                    }
                    // A tap outside the content counts as a slide.
                    slideTriggered = true;
                }
                if (slideTriggered && listener != null) {
                    // The slide callback is posted, so it runs after this touch event finishes,
                    // and the listener is checked again when it runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClick(SlideAnimalView.this, 2);
                            }
                        }
                    });
                }
                // The flag and the stored points are cleared after every UP, so each gesture
                // starts fresh.
                slideTriggered = false;
                touchCoords.clear();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            stop();
        } else {
            // Any visibility other than GONE resumes through start, but only once a width exists;
            // GONE pauses through stop.
            if (viewWidth > 0) {
                start();
            }
        }
    }

    @Override
    public void release() {
        // Pauses the animator first, then cancels it and drops the references, so no further frame
        // moves fingerView.
        stopBesselCurveAnimator();
        if (null != bezierAnimator) {
            bezierAnimator.cancel();
            bezierAnimator = null;
        }
        updateListener = null;
        if (null != touchCoords) {
            touchCoords.clear();
            touchCoords = null;
        }
        if (curveView != null) {
            curveView.release();
            curveView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Nulling the handler drops any posted slide callback; with touchCoords already null,
            // onTouch returns before it could post again.
            handler = null;
        }
    }

    /**
     * 设置点击事件
     */
    public void setClickView(View clickView) {
        this.clickView = clickView;
    }

    /**
     * 刷新线条和指示器，包括其贝塞尔曲线运动轨迹
     */
    public void setPathAnimalSet() {
        // The path points come from the bean. Start and end sit at the top padding, each inset
        // from its side, and the middle lies halfway across and tipOffset lower. Example: paddings
        // of 40 and 40 with viewWidth 280 give x values of 40, 140 and 240. Without a bean the
        // coordinates stay at 0.
        if (slideBean != null) {
            pathStartX = slideBean.getPaddingLeft();
            pathStartY = slideBean.getPaddingTop();
            pathEndX = viewWidth - slideBean.getPaddingRight();
            pathEndY = slideBean.getPaddingTop();
            pathMidX = pathStartX + (pathEndX - pathStartX) / 2;
            pathMidY = slideBean.getPaddingTop() + tipOffset;
        }
        if (curveView != null) {
            curveView.setSlideConfig(slideType, pathStartX, pathStartY, pathMidX, pathMidY, pathEndX, pathEndY);
        }
        // The animator is created and started only once. Later calls just refresh the curve view
        // and the path fields, which the evaluator reads on every frame.
        if (bezierAnimator == null) {
            bezierAnimator = new ValueAnimator();
            bezierAnimator.setDuration(1500);
            // A single placeholder value gives the animator something to animate; the evaluator
            // ignores the start and end values it receives.
            bezierAnimator.setObjectValues(new PointF(0, 0));
            // Each pass takes 1500 ms, eases in and out, and repeats without end.
            bezierAnimator.setRepeatCount(ValueAnimator.INFINITE);
            bezierAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            bezierAnimator.addUpdateListener(updateListener);
            bezierAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    PointF p0;
                    PointF p1;
                    PointF p2;
                    if (slideBean == null) {
                        p0 = new PointF(pathStartX, pathStartY);
                        p1 = new PointF(pathMidX, pathMidY);
                        p2 = new PointF(pathEndX, pathEndY);
                    } else {
                        // The bean's drift shifts every control point left by fingerXDrift and
                        // down by fingerYDrift, offsetting the finger image from the drawn curve.
                        p0 = new PointF(pathStartX - slideBean.getFingerXDrift(), pathStartY + slideBean.getFingerYDrift());
                        p1 = new PointF(pathMidX - slideBean.getFingerXDrift(), pathMidY + slideBean.getFingerYDrift());
                        p2 = new PointF(pathEndX - slideBean.getFingerXDrift(), pathEndY + slideBean.getFingerYDrift());
                    }
                    return BezierEvaluator.calculateBezierPoint(fraction, p0, p1, p2);
                }
            });
            bezierAnimator.start();
        }
    }

    /**
     * 为父布局设置滑动事件监听器
     */
    public void setSlideTouchListener(View parent) {
        if (parent != null) {
            parent.setOnTouchListener(this);
        } else {
            setOnTouchListener(this);
        }
    }

    /**
     * 设置样式类型
     */
    public void setSlideType(int slideType) {
        // Any type other than 22 or 23 becomes 22, and tipOffset is refreshed to match.
        this.slideType = (slideType == 23 || slideType == 22) ? slideType : 22;
        updateTipOffset();
    }

    /**
     * 设置提示文字位置
     */
    public void setTextLocation() {
        if (tipText != null) {
            // A zero bottomOffset is replaced once by a per-type default: 30 dp for type 23 or 18
            // dp for type 22, plus the bean's top padding. A non-zero value given to the
            // constructor is kept.
            if (slideType == 23) {
                if (bottomOffset == 0) {
                    bottomOffset = CalrizoDisplayUtil.dp2px(30) + (slideBean != null ? slideBean.getPaddingTop() : 0);
                }
            } else if (slideType == 22) {
                if (bottomOffset == 0) {
                    bottomOffset = CalrizoDisplayUtil.dp2px(18) + (slideBean != null ? slideBean.getPaddingTop() : 0);
                }
            }
            tipText.setY(bottomOffset);
        }
    }

    /**
     * 设置提示文本颜色
     */
    public void setTipsColor(String colorString) {
        if (tipText != null) {
            // Accepts the formats Color.parseColor understands, such as #RRGGBB; other strings
            // make it throw IllegalArgumentException.
            tipText.setTextColor(Color.parseColor(colorString));
        }
    }

    /**
     * 启动动画
     */
    public void start() {
        if (running) {
            return;
        }
        if (fingerView != null) {
            // Shows the finger before resuming; the running flag makes repeated calls no-ops.
            fingerView.setVisibility(VISIBLE);
        }
        startBesselCurveAnimator();
        running = true;
    }

    public void startBesselCurveAnimator() {
        try {
            if (bezierAnimator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // resume continues a paused animator from where it stopped; below KitKat,
                    // where pause and resume are unavailable, start restarts it.
                    bezierAnimator.resume();
                } else {
                    bezierAnimator.start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 停止动画
     */
    public void stop() {
        if (!running) {
            return;
        }
        stopBesselCurveAnimator();
        running = false;
    }

    public void stopBesselCurveAnimator() {
        try {
            if (bezierAnimator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat and later the animator is paused so that start can resume it;
                    // earlier versions cancel it instead.
                    bezierAnimator.pause();
                } else {
                    bezierAnimator.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
