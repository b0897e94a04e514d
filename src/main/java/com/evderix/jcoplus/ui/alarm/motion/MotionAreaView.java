/*
 * Draws a white grid over the video area and lets the user pick a rectangle of grid cells by
 * dragging its corners or moving it, then reports the chosen cell indices to a
 * DragStateChangeListener. Indices passed to setArea become a pixel rectangle on the next draw.
 * Touch events then edit that pixel rectangle directly and snap it to grid lines on release, and
 * the following onDraw clamps it to the view, converts it back to indices and fires the listener.
 * Nothing is drawn until setVideoPlaying(true) is called, so both the index rebuild and the
 * callbacks wait for a draw while video plays. An all-zero area shows a hint text instead, and a
 * tap on it selects the whole grid.
 */
package com.evderix.jcoplus.ui.alarm.motion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.xpt.picamera.R;

/**
 * 移动侦测区域选择View
 */
public class MotionAreaView extends View {

    private static final String TAG = "MotionAreaView";
    /**
     * 网格线颜色
     */
    private static final int GRID_COLOR = Color.parseColor("#FFFFFF");
    /**
     * 网格线宽度
     */
    private static final float GRID_LINE_WIDTH = 1;
    /**
     * 横向网格线数
     */
    private static final int ROW_LINES = 19;
    /**
     * 纵向网格线数
     */
    private static final int COLUMN_LINES = 23;

    /**
     * While true, the hint branch of onTouchEvent takes every touch whether or not an area exists;
     * the hint itself is drawn only when hasArea is false.
     */
    private boolean showHint = false;
    private String hintText = "";
    /**
     * Last pointer position in view pixels; ACTION_MOVE measures each step from it, and
     * updateAreaBounds hit-tests it to choose between the moving and resizing clamps.
     */
    private float touchX = 0;
    private float touchY = 0;
    private float deltaX = 0;
    private float deltaY = 0;
    /**
     * Values held by dragState, as described on that field.
     */
    private final int DRAG_ONE_POINTER = 1;
    private final int DRAG_SECOND_POINTER_DOWN = 2;
    private final int DRAG_MULTI_POINTER = 3;
    private final int DRAG_ENDED = 4;
    /**
     * dragState counts pointers: DRAG_ONE_POINTER means one finger,
     * DRAG_SECOND_POINTER_DOWN and DRAG_MULTI_POINTER mean multi-touch, and DRAG_ENDED marks a
     * finished drag that the next draw turns into indices.
     */
    private int dragState = DRAG_ONE_POINTER;
    /**
     * Hit zones returned by getEdgeAt: the four corner squares of the area, its interior and the
     * outside, plus EDGE_NONE, set after a secondary pointer lifts.
     */
    private final int EDGE_LEFT_TOP = 1;
    private final int EDGE_RIGHT_TOP = 2;
    private final int EDGE_LEFT_BOTTOM = 3;
    private final int EDGE_RIGHT_BOTTOM = 4;
    private final int EDGE_INSIDE = 5;
    private final int EDGE_OUTSIDE = 6;
    private final int EDGE_NONE = 7;
    /**
     * Zone hit at ACTION_DOWN; it decides which edges ACTION_MOVE shifts and which snapping rule
     * applies on ACTION_UP.
     */
    private int currentEdge = EDGE_NONE;
    /**
     * When true, the next draw rebuilds areaRect from the four indices instead of clamping the
     * dragged rectangle.
     */
    private boolean rectPending = true;
    /**
     * Pixel size of one cell without its 1px grid line, so cellWidth + 1 is the step between
     * vertical lines and cellHeight + 1 the step between horizontal lines.
     */
    private float cellWidth;
    private float cellHeight;
    private int viewWidth;
    private int viewHeight;
    private boolean insideArea = true;
    /**
     * Working pixel rectangle edited by touch; each draw copies it into the drawable's bounds,
     * which getEdgeAt then hit-tests.
     */
    private Rect areaRect = new Rect();
    /**
     * Inclusive cell indices: 22 columns give leftIndex and rightIndex a range of 0..21, 18 rows
     * give topIndex and bottomIndex 0..17, and the whole grid is (0, 0, 21, 17).
     */
    private int topIndex = 0, leftIndex = 0, bottomIndex = 0, rightIndex = 0;
    private Paint gridPaint; // 画笔
    private AreaDrawable areaDrawable;
    private TextPaint hintPaint; // 提示文字
    private DragStateChangeListener dragListener; // 拖动监听器
    private boolean videoPlaying; //视频播放中
    private boolean hasArea; //是否已设置区域

    public MotionAreaView(Context context) {
        super(context);
        initViews(context);
    }

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MotionAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Builds the grid and hint paints and the area drawable; every constructor calls it, so these
     * exist before the first draw.
     */
    private void initViews(Context context) {
        gridPaint = new Paint();
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(GRID_LINE_WIDTH);
        gridPaint.setAntiAlias(true);
        areaDrawable = new AreaDrawable(context);

        hintPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(Color.RED);
        hintPaint.setStrokeWidth(1f);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.txsize_35));
        hintPaint.setTextAlign(Paint.Align.LEFT);

        hintText = context.getString(R.string.area_empty_hint);
    }

    /**
     * 设置显示的区域
     *
     * @param leftIndex   左边的格子索引
     * @param topIndex    上边的格子索引
     * @param rightIndex  右边的格子索引
     * @param bottomIndex 下边的格子索引
     */
    public void setArea(int leftIndex, int topIndex, int rightIndex, int bottomIndex) {
        Logger.d(TAG, "leftIndex:" + leftIndex + ",topIndex:" + topIndex
                + ", rightIndex:" + rightIndex + ", bottomIndex:" + bottomIndex);
        // Four zero indices mean no area: only the hint flag is raised, so an area set earlier
        // keeps hasArea and stays drawn.
        if (leftIndex == 0 && topIndex == 0 && rightIndex == 0 && bottomIndex == 0) {
            showHint = true;
            invalidate();
        } else {
            hasArea = true;
            // Defers the pixel conversion to updateAreaBounds, because cell sizes are known only
            // after measuring; an equal left and right, or top and bottom, is widened to two cells
            // there.
            rectPending = true;
            this.leftIndex = leftIndex;
            this.topIndex = topIndex;
            this.rightIndex = rightIndex;
            this.bottomIndex = bottomIndex;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no video playing, updateAreaBounds is skipped as well, so pending index conversions
        // and listener callbacks wait for a later draw.
        if (!videoPlaying) {
            return;
        }
        // An existing area takes precedence over the hint.
        if (hasArea) {
            drawGrid(canvas);
            updateAreaBounds();
            areaDrawable.draw(canvas);
        } else if (showHint) {
            drawGrid(canvas);
            drawHint(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // 计算每个格子的宽度和高度
        cellHeight = 1.0f * (viewHeight - (ROW_LINES)) / (ROW_LINES - 1);
        // Example: a width of 485 leaves 485 - 23 = 462 px for 22 columns, so cellWidth is 21 and
        // vertical lines step by 22.
        cellWidth = 1.0f * (viewWidth - (COLUMN_LINES)) / (COLUMN_LINES - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the hint shows, the view consumes every event but acts only on lift, selecting the
        // whole grid: columns 0..21 and rows 0..17.
        if (showHint) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showHint = false;
                setArea(0, 0, (COLUMN_LINES - 2), (ROW_LINES - 2));
            }

            return true;
        }


        // The first multi-touch event moves to DRAG_SECOND_POINTER_DOWN and the next to
        // DRAG_MULTI_POINTER; ACTION_MOVE edits the area only in DRAG_ONE_POINTER.
        if (event.getPointerCount() > 1) {
            if (dragState == DRAG_ONE_POINTER) {
                dragState = DRAG_SECOND_POINTER_DOWN;
            } else if (dragState == DRAG_SECOND_POINTER_DOWN) {
                dragState = DRAG_MULTI_POINTER;
            }
        } else {
            // Back to one finger after multi-touch: the stored point is reset to the remaining
            // finger, so the next move does not jump by the distance between the fingers.
            if (dragState == DRAG_SECOND_POINTER_DOWN || dragState == DRAG_MULTI_POINTER) {
                touchX = event.getX();
                touchY = event.getY();
            }
            dragState = DRAG_ONE_POINTER;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                // The zone stays fixed for the whole gesture and comes from the first touch point.
                currentEdge = getEdgeAt((int) touchX, (int) touchY);
                if (null != dragListener) {
                    dragListener.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = 0, dy = 0;
                if (dragState == DRAG_ONE_POINTER) {
                    // Steps are truncated to whole pixels, and touchX and touchY still advance to
                    // the current point when a step rounds to zero.
                    dx = (int) (event.getX() - touchX);
                    dy = (int) (event.getY() - touchY);
                    deltaX = event.getX() - touchX;
                    deltaY = event.getY() - touchY;
                    touchX = event.getX();
                    touchY = event.getY();
                    if (dx == 0 && dy == 0) {
                        break;
                    }
                    switch (currentEdge) {
                        case EDGE_LEFT_TOP:
                            // Each corner case shifts only the two edges that meet at that corner;
                            // dragging the left-top corner by (5, -3) moves left by +5 and top by
                            // -3.
                            areaRect.set(areaRect.left + dx, areaRect.top + dy, areaRect.right, areaRect.bottom);
                            break;
                        case EDGE_RIGHT_TOP:
                            areaRect.set(areaRect.left, areaRect.top + dy, areaRect.right + dx, areaRect.bottom);
                            break;
                        case EDGE_LEFT_BOTTOM:
                            areaRect.set(areaRect.left + dx, areaRect.top, areaRect.right, areaRect.bottom + dy);
                            break;
                        case EDGE_RIGHT_BOTTOM:
                            areaRect.set(areaRect.left, areaRect.top, areaRect.right + dx, areaRect.bottom + dy);
                            break;
                        case EDGE_INSIDE:
                            // The area moves only while the finger is still inside it, so a finger
                            // that slides past an edge stops the move until it comes back.
                            insideArea = areaRect.contains((int) event.getX(), (int) event.getY());
                            if (insideArea) {
                                areaRect.offset(dx, dy);
                            }
                            break;
                        case EDGE_OUTSIDE:
                            // do nothing
                            break;
                        default:
                            Log.w(TAG, "onTouchEvent MotionEvent.ACTION_MOVE. not handle currentEdge: " + currentEdge);
                            break;
                    }
                    // sort swaps edges when a corner is dragged across the opposite one, keeping
                    // left <= right and top <= bottom.
                    areaRect.sort();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Marks the gesture finished; the next updateAreaBounds turns the snapped
                // rectangle into indices and calls the listener.
                dragState = DRAG_ENDED;
                snapAreaToGrid();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the zone stops later moves from editing the area and makes
                // snapAreaToGrid leave it unchanged on ACTION_UP.
                currentEdge = EDGE_NONE;
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * onStart runs on every ACTION_DOWN outside hint mode; onAreaChanged, with the inclusive cell
     * indices, and then onDragEnded run from the draw after a drag ends.
     */
    public interface DragStateChangeListener {
        void onStart();

        void onAreaChanged(int rectLeft, int rectTop, int rectRight, int rectBottom);

        void onDragEnded();
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        dragListener = listener;
    }

    private void updateAreaBounds() {
        int drawableWidth;
        int drawableHeight;
        int drawableStartX;
        int drawableStartY;

        if (rectPending) {
            // A span under one row becomes a two-row pair starting at the smaller index, with the
            // start clamped to 0..16 so bottomIndex stays within 17. Example: top 17 and bottom 17
            // give 16 and 17.
            if (bottomIndex - topIndex < 1) {
                int startTopIndex = 0;
                int index = Math.min(topIndex, bottomIndex);
                startTopIndex = Math.max(startTopIndex, index);
                startTopIndex = Math.min(ROW_LINES - 2 - 1, startTopIndex);
                topIndex = startTopIndex;
                bottomIndex = startTopIndex + 1;
            }

            // The same rule for columns, with a start limit of 20 so rightIndex stays within 21.
            if (rightIndex - leftIndex < 1) {
                int startLeftIndex = 0;
                int index = Math.min(leftIndex, rightIndex);
                startLeftIndex = Math.max(startLeftIndex, index);
                startLeftIndex = Math.min(COLUMN_LINES - 2 - 1, startLeftIndex);
                leftIndex = startLeftIndex;
                rightIndex = startLeftIndex + 1;
            }

            // Left and top sit on the grid line before the first cell, right and bottom on the
            // line after the last cell. Example with cellWidth 21: leftIndex 2 and rightIndex 5
            // give left 44 and right 132.
            areaRect.set((int) (leftIndex * (cellWidth + 1)),
                    (int) (topIndex * (cellHeight + 1)),
                    (int) ((rightIndex + 1) * (cellWidth + 1)),
                    (int) ((bottomIndex + 1) * (cellHeight + 1)));
            rectPending = false;
        } else {
            // If the last touch point lies inside the drawn area but off its corners, the area was
            // being moved, so any out-of-view edge is pushed back while the size is kept;
            // otherwise each edge is clamped on its own.
            if (getEdgeAt((int) touchX, (int) touchY) == EDGE_INSIDE) {
                if (areaRect.left < 0) {
                    // width() is read before left changes, so the size is kept: left -30 and right
                    // 70 become 0 and 100.
                    areaRect.right = areaRect.width();
                    areaRect.left = 0;
                }

                if (areaRect.top < 0) {
                    areaRect.bottom = areaRect.height();
                    areaRect.top = 0;
                }

                if (areaRect.right > getWidth()) {
                    areaRect.left = getWidth() - areaRect.width();
                    areaRect.right = getWidth();
                }

                if (areaRect.bottom > getHeight()) {
                    areaRect.top = getHeight() - areaRect.height();
                    areaRect.bottom = getHeight();
                }
            } else {
                if (areaRect.left < 0) {
                    areaRect.left = 0;
                }
                if (areaRect.top < 0) {
                    areaRect.top = 0;
                }
                if (areaRect.right > getWidth()) {
                    areaRect.right = getWidth();
                    areaRect.left = getWidth() - areaRect.width();
                }
                if (areaRect.bottom > getHeight()) {
                    areaRect.bottom = getHeight();
                    areaRect.top = getHeight() - areaRect.height();
                }

                // A resized area is kept at least two steps wide and tall by extending right or
                // bottom; with cellWidth 21 the minimum width is 44 px.
                if (areaRect.right - areaRect.left < (cellWidth + 1) * 2) {
                    areaRect.right = (int) (areaRect.left + (cellWidth + 1) * 2);
                }

                if (areaRect.bottom - areaRect.top < (cellHeight + 1) * 2) {
                    areaRect.bottom = (int) (areaRect.top + (cellHeight + 1) * 2);
                }
            }

            areaRect.set(areaRect.left, areaRect.top, areaRect.right, areaRect.bottom);

            // Only the draw after ACTION_UP converts pixels back to indices, rounding each edge to
            // the nearest grid line. Example with cellWidth 21: left 44 gives 44 / 22 + 0.5 = 2.5,
            // so 2, and right 132 gives 6 - 1 = 5.
            if (dragState == DRAG_ENDED) {
                dragState = DRAG_ONE_POINTER;
                leftIndex = (int) (1.0 * areaRect.left / (cellWidth + 1) + 0.5);
                topIndex = (int) (1.0 * areaRect.top / (cellHeight + 1) + 0.5);
                rightIndex = (int) (1.0 * areaRect.right / (cellWidth + 1) + 0.5) - 1;
                bottomIndex = (int) (1.0 * areaRect.bottom / (cellHeight + 1) + 0.5) - 1;

                // The checks below keep bottom and right inside the grid, keep at least two cells
                // per side, and keep the top-left cell at least one cell from the far edges,
                // realigning each pixel edge they change.
                if (bottomIndex > ROW_LINES - 2) {
                    bottomIndex = ROW_LINES - 2;
                    areaRect.bottom = (int) ((bottomIndex + 1) * (cellHeight + 1));
                }
                if (rightIndex > COLUMN_LINES - 2) {
                    rightIndex = COLUMN_LINES - 2;
                    areaRect.right = (int) ((rightIndex + 1) * (cellWidth + 1));
                }
                if (topIndex >= bottomIndex) {
                    bottomIndex = Math.min(ROW_LINES - 2, bottomIndex);
                    topIndex = bottomIndex - 1;
                    areaRect.top = (int) (topIndex * (cellHeight + 1));
                    areaRect.bottom = (int) ((bottomIndex + 1) * (cellHeight + 1));
                }
                if (leftIndex >= rightIndex) {
                    rightIndex = Math.min(COLUMN_LINES - 2, rightIndex);
                    leftIndex = rightIndex - 1;
                    areaRect.left = (int) (leftIndex * (cellWidth + 1));
                    areaRect.right = (int) ((rightIndex + 1) * (cellWidth + 1));
                }
                if (topIndex >= ROW_LINES - 2) {
                    topIndex = ROW_LINES - 2 - 1;
                    bottomIndex = ROW_LINES - 2;

                    areaRect.top = (int) (topIndex * (cellHeight + 1));
                    areaRect.bottom = (int) ((bottomIndex + 1) * (cellHeight + 1));
                }
                if (leftIndex >= COLUMN_LINES - 2) {
                    leftIndex = COLUMN_LINES - 2 - 1;
                    rightIndex = COLUMN_LINES - 2;

                    areaRect.left = (int) (leftIndex * (cellWidth + 1));
                    areaRect.right = (int) ((rightIndex + 1) * (cellWidth + 1));
                }

                // The listener runs from inside onDraw after all clamping, so it receives the
                // final indices.
                if (null != dragListener) {
                    dragListener.onAreaChanged(leftIndex, topIndex, rightIndex, bottomIndex);
                    dragListener.onDragEnded();
                }
            }
        }
        // These bounds are both what is drawn and what getEdgeAt hit-tests on the next touch.
        areaDrawable.setBounds(areaRect);
    }

    /**
     * 贴齐网格
     */
    private void snapAreaToGrid() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (currentEdge) {
            case EDGE_LEFT_TOP:
                left = areaRect.left < 0 ? 0 : (int) ((int) (1.0f * areaRect.left / (cellWidth + 1) + 0.5) * (cellWidth + 1));
                top = areaRect.top < 0 ? 0 : (int) ((int) (1.0f * areaRect.top / (cellHeight + 1) + 0.5) * (cellHeight + 1));
                areaRect.set(left, top, areaRect.right, areaRect.bottom);
                break;

            case EDGE_RIGHT_TOP:
                // A right edge within half a cell of the view edge snaps to the full width instead
                // of a grid line.
                right = areaRect.right > (getWidth() - cellWidth / 2) ? getWidth() : ((int) ((int) (1.0f * areaRect.right / (cellWidth + 1) + 0.5) * (cellWidth + 1)));
                top = areaRect.top < 0 ? 0 : (int) ((int) (1.0f * areaRect.top / (cellHeight + 1) + 0.5) * (cellHeight + 1));
                areaRect.set(areaRect.left, top, right, areaRect.bottom);
                break;
            case EDGE_LEFT_BOTTOM:
                left = areaRect.left < 0 ? 0 : (int) ((int) (1.0f * areaRect.left / (cellWidth + 1) + 0.5) * (cellWidth + 1));
                bottom = areaRect.bottom > (getHeight() - cellHeight / 2) ? getHeight() : ((int) ((int) (1.0f * areaRect.bottom / (cellHeight + 1) + 0.5) * (cellHeight + 1)));
                areaRect.set(left, areaRect.top, areaRect.right, bottom);
                break;
            case EDGE_RIGHT_BOTTOM:
                // Here the right edge snaps to the width only when it lies past it, while the
                // bottom keeps the half-cell rule.
                right = areaRect.right > (getWidth()) ? getWidth() : (int) ((int) (1.0f * areaRect.right / (cellWidth + 1) + 0.5) * (cellWidth + 1));
                bottom = areaRect.bottom > (getHeight() - cellHeight / 2) ? getHeight() : ((int) ((int) (1.0f * areaRect.bottom / (cellHeight + 1) + 0.5) * (cellHeight + 1)));
                areaRect.set(areaRect.left, areaRect.top, right, bottom);
                break;
            case EDGE_INSIDE:
                // A moved area snaps by its top-left corner and keeps its pixel width and height.
                left = areaRect.left < 0 ? 0 : (int) ((int) (1.0f * areaRect.left / (cellWidth + 1) + 0.5) * (cellWidth + 1));
                top = areaRect.top < 0 ? 0 : (int) ((int) (1.0f * areaRect.top / (cellHeight + 1) + 0.5) * (cellHeight + 1));
                right = left + areaRect.width();
                bottom = top + areaRect.height();
                areaRect.set(left, top, right, bottom);
                break;
            // Outside or with no zone nothing was dragged, so the rectangle is only sorted.
            default:
                break;
        }
        // 规范化矩形并重绘
        areaRect.sort();
        invalidate();
    }

    /**
     * 绘制提示文字
     */
    private void drawHint(Canvas canvas) {
        Rect bounds = new Rect();
        hintPaint.getTextBounds(hintText, 0, hintText.length(), bounds);
        Paint.FontMetricsInt fontMetrics = hintPaint.getFontMetricsInt();
        // Puts the middle of the font's top-to-bottom span at the view's middle. Example: height
        // 400, top -40 and bottom 10 give (400 - 10 - 40) / 2 + 40 = 215, so the span runs from
        // 175 to 225.
        int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        // Horizontal centering uses the measured glyph bounds and integer halves.
        canvas.drawText(hintText, getMeasuredWidth() / 2 - bounds.width() / 2, baseline, hintPaint);
    }

    /**
     * 绘制网格线
     */
    private void drawGrid(Canvas canvas) {
        for (int i = 0; i < ROW_LINES; i++) {
            // Line i sits at i cells plus i earlier 1px lines. Example with a height of 379
            // and cells of 20: the last line is at 360 + 18 = 378.
            float startY = i * (cellHeight + GRID_LINE_WIDTH);
            canvas.drawLine(0, startY, viewWidth, startY, gridPaint);
        }

        for (int j = 0; j < COLUMN_LINES; j++) {
            float startX = j * (cellWidth + GRID_LINE_WIDTH);
            canvas.drawLine(startX, 0, startX, viewHeight, gridPaint);
        }
    }

    /**
     * 判断触点位于区域矩形的哪个顶点、内部或外部
     */
    private int getEdgeAt(int lastX, int lastY) {
        // Tests the drawable's bounds, which hold areaRect as of the last draw. The corner squares
        // are checked in the order left-top, right-top, left-bottom, right-bottom with half-open
        // ranges, so where squares overlap on a small area the earlier one wins.
        Rect bounds = areaDrawable.getBounds();
        int cornerWidth = areaDrawable.getCornerWidth();
        int cornerHeight = areaDrawable.getCornerHeight();
        if (bounds.left <= lastX && lastX < bounds.left + cornerWidth
                && bounds.top <= lastY && lastY < bounds.top + cornerHeight) {
            return EDGE_LEFT_TOP;
        }
        if (bounds.right - cornerWidth <= lastX && lastX < bounds.right
                && bounds.top <= lastY && lastY < bounds.top + cornerHeight) {
            return EDGE_RIGHT_TOP;
        }
        if (bounds.left <= lastX && lastX < bounds.left + cornerWidth
                && bounds.bottom - cornerHeight <= lastY && lastY < bounds.bottom) {
            return EDGE_LEFT_BOTTOM;
        }
        if (bounds.right - cornerWidth <= lastX && lastX < bounds.right
                && bounds.bottom - cornerHeight <= lastY && lastY < bounds.bottom) {
            return EDGE_RIGHT_BOTTOM;
        }
        // contains also treats right and bottom as exclusive.
        if (bounds.contains(lastX, lastY)) {
            return EDGE_INSIDE;
        }
        return EDGE_OUTSIDE;
    }

    public void setVideoPlaying(boolean playing) {
        // Redrawing at once means that turning playback off clears the grid and area from the
        // screen.
        videoPlaying = playing;
        invalidate();
    }

}
