package foundation.data.app.alarm.model;

import android.graphics.Point;

/**
 * A detection line as drawn: its angle (radians, screen axes), its length, and the two label
 * points A and B that stand on either side of it.
 */
public class RectLine {
    private Point pointA;
    private Point pointB;
    private double angle;
    private double length;

    public Point getPointA() {
        return pointA;
    }

    public void setPointA(Point pointA) {
        this.pointA = pointA;
    }

    public Point getPointB() {
        return pointB;
    }

    public void setPointB(Point pointB) {
        this.pointB = pointB;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }
}
