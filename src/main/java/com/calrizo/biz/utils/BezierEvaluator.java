package com.calrizo.biz.utils;

import android.graphics.PointF;

public final class BezierEvaluator {
    private BezierEvaluator() {
    }

    /** The point at t (0..1) of the quadratic Bezier curve p0 -> p2 with control point p1. */
    public static PointF calculateBezierPoint(float t, PointF p0, PointF p1, PointF p2) {
        float u = 1 - t;
        float x = u * u * p0.x + 2 * u * t * p1.x + t * t * p2.x;
        float y = u * u * p0.y + 2 * u * t * p1.y + t * t * p2.y;
        return new PointF(x, y);
    }
}
