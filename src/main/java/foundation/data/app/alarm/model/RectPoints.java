package foundation.data.app.alarm.model;

import android.graphics.Point;

/** The two label points fitted to a detection line: first is side A, second side B. */
public class RectPoints {
    private final Point first;
    private final Point second;

    public RectPoints(Point first, Point second) {
        this.first = first;
        this.second = second;
    }

    public Point first() {
        return first;
    }

    public Point second() {
        return second;
    }
}
