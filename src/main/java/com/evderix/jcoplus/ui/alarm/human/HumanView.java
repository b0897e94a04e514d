/*
 * Draws an 18-row by 22-column grid over the view and lets the user toggle cells of a char matrix,
 * where '1' marks a selected cell and '0' an empty one. A tap flips one cell. A drag highlights,
 * in moveData, the rectangle between the down point and the current point; on release, every cell
 * in that rectangle is set to the inverse of the start cell. onMeasure derives the cell sizes that
 * onDraw and every touch-to-index conversion share. Nothing is drawn while videoPlaying is false,
 * and getRectData and setRectData hand over the array reference itself.
 */
package com.evderix.jcoplus.ui.alarm.human;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;

/**
 * 人体感应规则View
 */
public class HumanView extends View {
    private static final String TAG = HumanView.class.getSimpleName();
    private static final int HORIZONTAL_PADDING = 23;
    private static final int VERTICAL_PADDING = 19;
    private static final float CELL_GAP = 1f;

    private int viewWidth;
    private int viewHeight;
    /**
     * Size of one cell without its 1px gap line. The pitch, cell size plus CELL_GAP, is used for
     * both drawing and touch mapping.
     */
    private float cellWidth;
    private float cellHeight;

    /**
     * moveActive records that an ACTION_MOVE arrived since the last commit or cancel, and this
     * turns the next ACTION_UP into a rectangle fill instead of a single toggle.
     */
    private boolean showMoveArea;
    private boolean moveActive;
    /**
     * Pixel position of the down point, which is the fixed corner of a drag rectangle.
     */
    private float lastMoveX;
    private float lastMoveY;

    private static final int ALPHA_NORMAL = 67;
    private static final int ALPHA_HIGHLIGHT = 153;
    private static final int GRID_COLOR = Color.parseColor("#FFFFFF");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF7200");
    private Paint gridPaint;
    private Paint rectPaint;

    /**
     * Both matrices are [18][22] and indexed [row][column]. rectData is the committed selection,
     * and moveData is the passing drag highlight.
     */
    private char[][] rectData;
    private char[][] moveData;

    private boolean videoPlaying;

    public HumanView(Context context) {
        super(context);
        initPaints(context);
        setRectData(null);
    }

    public HumanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        setRectData(null);
    }

    public HumanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
        setRectData(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // One pixel per grid line is subtracted before dividing, because 19 lines bound 18 rows
        // and 23 lines bound 22 columns. For a view 379px high, (379 - 19) / 18 = 20px cells,
        // which gives a 21px pitch.
        cellHeight = (viewHeight * 1f - VERTICAL_PADDING) / 18;
        cellWidth = (viewWidth * 1f - HORIZONTAL_PADDING) / 22;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!videoPlaying) {
            return;
        }
        // Alpha is reset on every frame because drawing the drag highlight below raises it on the
        // shared rectPaint.
        rectPaint.setAlpha(ALPHA_NORMAL);
        drawGrid(canvas);
        drawRectData(canvas);
        if (showMoveArea) {
            rectPaint.setAlpha(ALPHA_HIGHLIGHT);
            drawMoveArea(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always returns true so the view keeps getting the rest of the gesture after ACTION_DOWN.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showMoveArea = false;
                lastMoveX = ev.getX();
                lastMoveY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                showMoveArea = false;
                commitTouch(ev.getX(), ev.getY());
                break;
            // Any move event, however small, marks the gesture as a drag.
            case MotionEvent.ACTION_MOVE:
                moveActive = true;
                showMoveArea = true;
                updateMoveArea(ev.getX(), ev.getY());
                break;
            // Cancel drops the drag and leaves rectData unchanged.
            case MotionEvent.ACTION_CANCEL:
                moveActive = false;
                showMoveArea = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                showMoveArea = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void initPaints(Context context) {
        gridPaint = new Paint();
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(CELL_GAP);
        gridPaint.setAntiAlias(true);

        rectPaint = new Paint();
        rectPaint.setStrokeWidth(CELL_GAP);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(HIGHLIGHT_COLOR);
        rectPaint.setAlpha(ALPHA_NORMAL);
    }

    private void drawGrid(Canvas canvas) {
        float x;
        float y;
        // Line i sits at i times the pitch. 19 horizontal and 23 vertical lines enclose the 18
        // rows and 22 columns.
        for (int i = 0; i < 19; i++) {
            y = cellHeight * i;
            y = y + i * CELL_GAP;
            canvas.drawLine(0, y, viewWidth, y, gridPaint);
        }
        for (int i = 0; i < 23; i++) {
            x = cellWidth * i;
            x = x + i * CELL_GAP;
            canvas.drawLine(x, 0, x, viewHeight, gridPaint);
        }
    }

    /**
     * 绘制人体感应区
     *
     * @param canvas
     */
    private void drawRectData(Canvas canvas) {
        float left;
        float top;
        float right;
        float bottom;
        if (rectData == null) {
            return;
        }
        for (int i = 0; i < 18; i++) {
            for (int j = 0; j < 22; j++) {
                char item = rectData[i][j];
                // Each '1' cell is filled from its index times the pitch to the next index times
                // the pitch, which covers the cell and its trailing gap.
                if (item == '1') {
                    left = j * (cellWidth + CELL_GAP);
                    right = (j + 1) * (cellWidth + CELL_GAP);
                    top = i * (cellHeight + CELL_GAP);
                    bottom = (i + 1) * (cellHeight + CELL_GAP);
                    canvas.drawRect(left, top, right, bottom, rectPaint);
                }
            }
        }
    }

    /**
     * 绘制拖动选择区
     *
     * @param canvas
     */
    private void drawMoveArea(Canvas canvas) {
        // Uses the same fill as drawRectData but reads moveData, and it is painted with the higher
        // alpha that onDraw sets.
        float left;
        float top;
        float right;
        float bottom;
        if (moveData == null) {
            return;
        }
        for (int i = 0; i < 18; i++) {
            for (int j = 0; j < 22; j++) {
                char item = moveData[i][j];
                if (item == '1') {
                    left = j * (cellWidth + CELL_GAP);
                    right = (j + 1) * (cellWidth + CELL_GAP);
                    top = i * (cellHeight + CELL_GAP);
                    bottom = (i + 1) * (cellHeight + CELL_GAP);
                    canvas.drawRect(left, top, right, bottom, rectPaint);
                }
            }
        }
    }

    /**
     * Maps pixels to cell indices by dividing by the pitch and truncating. With a 21px row pitch,
     * y = 50 gives row 2.
     */
    private void commitTouch(float touchX, float touchY) {
        if (rectData == null) {
            return;
        }

        int xIndex;
        int yIndex;
        if (moveActive) {
            moveActive = false;
            int oldX;
            int oldY;
            oldX = (int) (lastMoveX / (cellWidth + CELL_GAP));
            oldY = (int) (lastMoveY / (cellHeight + CELL_GAP));
            xIndex = (int) (touchX / (cellWidth + CELL_GAP));
            yIndex = (int) (touchY / (cellHeight + CELL_GAP));
            Logger.debug(TAG, "indexOldX:" + oldX + ", indexOldY:" + oldY + ", indexX:" + xIndex + ",indexY:" + yIndex);
            Logger.debug(TAG, "mLastMoveX:" + lastMoveX + ", mLastMoveY:" + lastMoveY + ", eventX:" + touchX + ",eventY:" + touchY);
            lastMoveX = 0;
            lastMoveY = 0;

            char status;
            int minXIndex = Math.min(xIndex, oldX);
            int minYIndex = Math.min(yIndex, oldY);
            int maxXIndex = Math.max(xIndex, oldX);
            int maxYIndex = Math.max(yIndex, oldY);

            if (rectData == null) {
                Logger.warn(TAG, "mDescArray is null, ignore");
                return;
            }

            // Only the start cell is clamped, into 0..21 and 0..17, so the lookup of its state
            // below stays inside the array.
            if (oldX <= 0) {
                oldX = 0;
            } else if (oldX >= 22) {
                oldX = 22 - 1;
            }
            if (oldY <= 0) {
                oldY = 0;
            } else if (oldY >= 18) {
                oldY = 18 - 1;
            }

            // 以拖动起点单元格的反转状态填充整个选区
            status = rectData[oldY][oldX] == '1' ? '0' : '1';

            // The loop walks the grid itself and tests whether each cell is in the rectangle, so
            // writes stay inside the array even when the rectangle reaches past an edge.
            for (int i = 0; i < 18; i++) {
                for (int j = 0; j < 22; j++) {
                    if (i >= minYIndex && i <= maxYIndex && j >= minXIndex && j <= maxXIndex) {
                        rectData[i][j] = status;
                    }
                }
            }

        } else {
            xIndex = (int) (touchX / (cellWidth + CELL_GAP));
            yIndex = (int) (touchY / (cellHeight + CELL_GAP));

            // A tap that maps outside the grid is ignored.
            if (xIndex < 0 || xIndex >= 22 || yIndex < 0 || yIndex >= 18) {
                return;
            }
            if (rectData[yIndex][xIndex] == '1') {
                rectData[yIndex][xIndex] = '0';
            } else {
                rectData[yIndex][xIndex] = '1';
            }
        }
        invalidate();
    }


    /**
     * Rebuilds the highlight from scratch on each move. Cells inside the rectangle become '1' and
     * all others '0', so shrinking a drag clears the cells it leaves.
     */
    private void updateMoveArea(float touchX, float touchY) {
        if (!moveActive) {
            return;
        }
        int xIndex;
        int yIndex;
        int oldX;
        int oldY;
        oldX = (int) (lastMoveX / (cellWidth + CELL_GAP));
        oldY = (int) (lastMoveY / (cellHeight + CELL_GAP));
        xIndex = (int) (touchX / (cellWidth + CELL_GAP));
        yIndex = (int) (touchY / (cellHeight + CELL_GAP));

        int minXIndex = Math.min(xIndex, oldX);
        int minYIndex = Math.min(yIndex, oldY);
        int maxXIndex = Math.max(xIndex, oldX);
        int maxYIndex = Math.max(yIndex, oldY);

        if (rectData == null) {
            Logger.warn(TAG, "mMoveArray is null, ignore");
            return;
        }

        for (int i = 0; i < 18; i++) {
            for (int j = 0; j < 22; j++) {
                if (i >= minYIndex && i <= maxYIndex && j >= minXIndex && j <= maxXIndex) {
                    moveData[i][j] = '1';
                } else {
                    moveData[i][j] = '0';
                }
            }
        }
        invalidate();
    }

    /**
     * 设置视频播放状态
     *
     * @param videoPlaying
     */
    public void setVideoPlaying(boolean videoPlaying) {
        // Invalidates so the grid appears or disappears at once, since onDraw returns early while
        // this flag is false.
        this.videoPlaying = videoPlaying;
        invalidate();
    }

    /**
     * Resets both matrices to '0' in place, so an array obtained earlier from getRectData also
     * shows the cleared state.
     */
    public void clearAll() {
        if (rectData == null) {
            return;
        }
        if (moveData == null) {
            return;
        }
        for (int i = 0; i < 18; i++) {
            for (int j = 0; j < 22; j++) {
                rectData[i][j] = '0';
                moveData[i][j] = '0';
            }
        }
        invalidate();
    }

    public char[][] getRectData() {
        return rectData;
    }

    /**
     * A null argument installs a fresh all-'0' grid. A non-null array is used as it is and must be
     * at least 18 by 22, because drawing and touch handling index it up to those bounds. moveData
     * is created only once and kept across later calls.
     */
    public void setRectData(char[][] rectData) {
        this.rectData = rectData;
        if (this.rectData == null) {
            this.rectData = new char[18][22];
            for (int i = 0; i < 18; i++) {
                for (int j = 0; j < 22; j++) {
                    this.rectData[i][j] = '0';
                }
            }
        }
        if (this.moveData == null) {
            this.moveData = new char[18][22];
            for (int i = 0; i < 18; i++) {
                for (int j = 0; j < 22; j++) {
                    this.moveData[i][j] = '0';
                }
            }
        }
        requestLayout();
        invalidate();
    }
}
