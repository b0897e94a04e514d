package com.evderix.jcoplus.ui.alarm.vgrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import foundation.data.app.alarm.util.RectCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Region (four-point area) editor over the live video, beside VGLineView: the first four taps
 * place the corners, then a corner can be dragged. The points are kept in standard coordinates
 * (RectCodec), so a region set before layout is drawn right once the view is measured.
 */
public class VGRectView extends View {
    private static final int GRID_COLUMNS = 23;
    private static final int GRID_ROWS = 19;
    private static final float MARGIN = 10;
    /** Half side of the square around a corner that grabs it, in px. */
    static final int TOUCH_RADIUS = 50;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Point> points = new ArrayList<>();
    private int selectedIndex = -1;
    private boolean videoPlaying;

    public VGRectView(Context context) {
        this(context, null);
    }

    public VGRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1);
        areaPaint.setColor(Color.parseColor("#EB604A"));
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        fillPaint.setColor(Color.parseColor("#EB604A"));
        fillPaint.setAlpha(60);
        pointPaint.setColor(Color.parseColor("#EB604A"));
    }

    public void setVideoPlaying(boolean playing) {
        videoPlaying = playing;
        invalidate();
    }

    public void clear() {
        points.clear();
        selectedIndex = -1;
        invalidate();
    }

    /** Sets the four corners in standard coordinates; four points at the origin mean no region. */
    public void setPoints(Point p0, Point p1, Point p2, Point p3) {
        points.clear();
        if (p0 == null || p1 == null || p2 == null || p3 == null) {
            invalidate();
            return;
        }
        boolean empty = true;
        for (Point p : new Point[]{p0, p1, p2, p3}) {
            empty &= p.x == 0 && p.y == 0;
        }
        if (!empty) {
            points.add(new Point(p0));
            points.add(new Point(p1));
            points.add(new Point(p2));
            points.add(new Point(p3));
        }
        invalidate();
    }

    /** The four corners in standard coordinates, or null until four are placed. */
    public List<Point> getRectData() {
        if (points.size() < 4) {
            return null;
        }
        List<Point> list = new ArrayList<>(4);
        for (Point p : points) {
            list.add(new Point(p));
        }
        return list;
    }

    private float viewX(Point p) {
        return RectCodec.fromStandardX(getWidth(), p.x);
    }

    private float viewY(Point p) {
        return RectCodec.fromStandardY(getHeight(), p.y);
    }

    private Point toStandard(float x, float y) {
        float cx = Math.max(MARGIN, Math.min(getWidth() - MARGIN, x));
        float cy = Math.max(MARGIN, Math.min(getHeight() - MARGIN, y));
        return new Point(RectCodec.toStandardX(getWidth(), (int) cx), RectCodec.toStandardY(getHeight(), (int) cy));
    }

    /** Index of the corner whose touch square holds (x, y), or -1. */
    int cornerAt(float x, float y) {
        for (int i = 0; i < points.size(); i++) {
            if (Math.abs(viewX(points.get(i)) - x) <= TOUCH_RADIUS && Math.abs(viewY(points.get(i)) - y) <= TOUCH_RADIUS) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedIndex = cornerAt(event.getX(), event.getY());
                if (selectedIndex < 0 && points.size() < 4) {
                    points.add(toStandard(event.getX(), event.getY()));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (selectedIndex >= 0) {
                    points.set(selectedIndex, toStandard(event.getX(), event.getY()));
                    invalidate();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    selectedIndex = -1;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!videoPlaying) {
            return;
        }
        float cellW = getWidth() / (float) (GRID_COLUMNS - 1);
        float cellH = getHeight() / (float) (GRID_ROWS - 1);
        for (int i = 0; i < GRID_ROWS; i++) {
            canvas.drawLine(0, i * cellH, getWidth(), i * cellH, gridPaint);
        }
        for (int i = 0; i < GRID_COLUMNS; i++) {
            canvas.drawLine(i * cellW, 0, i * cellW, getHeight(), gridPaint);
        }
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(viewX(points.get(0)), viewY(points.get(0)));
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(viewX(points.get(i)), viewY(points.get(i)));
        }
        if (points.size() == 4) {
            path.close();
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawPath(path, areaPaint);
        float radius = 4 * getResources().getDisplayMetrics().density;
        for (Point p : points) {
            canvas.drawCircle(viewX(p), viewY(p), radius, pointPaint);
        }
    }
}
