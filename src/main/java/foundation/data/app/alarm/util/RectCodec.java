package foundation.data.app.alarm.util;

import android.graphics.Point;

import foundation.data.app.alarm.model.RectLine;
import foundation.data.app.alarm.model.RectPoints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codec and geometry of the alarm detection areas, shared by every area screen.
 * <ul>
 * <li>Grid masks: 18 rows x 22 columns of '0'/'1' (a '1' marks a selected cell), encoded as the
 * characters row by row, rows joined by ','.</li>
 * <li>Rectangles (cell indices left, top, right, bottom): encoded as the mask with those cells
 * set; all zeros means no area.</li>
 * <li>Detection lines: two end points plus the label points A and B on either side, in standard
 * coordinates (STANDARD_WIDTH x STANDARD_HEIGHT); the order of the label points gives the
 * trigger direction: 0 towards A, 1 towards B, 2 both (A twice), -1 none.</li>
 * </ul>
 */
public final class RectCodec {
    public static final int ROWS = 18;
    public static final int COLUMNS = 22;
    public static final int STANDARD_WIDTH = 1920;
    public static final int STANDARD_HEIGHT = 1080;

    private RectCodec() {
    }

    // ------------------------------------------------------------------ grid masks

    public static String encode(char[][] grid) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < ROWS; row++) {
            if (row > 0) {
                sb.append(',');
            }
            for (int col = 0; col < COLUMNS; col++) {
                boolean set = grid != null && row < grid.length && grid[row] != null && col < grid[row].length
                        && grid[row][col] == '1';
                sb.append(set ? '1' : '0');
            }
        }
        return sb.toString();
    }

    /**
     * The mask of an encoded string (rows with or without the ',' between them); null, empty or
     * malformed text gives an empty mask.
     */
    public static char[][] decode(String text) {
        char[][] grid = emptyGrid();
        if (text == null) {
            return grid;
        }
        String cells = text.replace(",", "").trim();
        if (cells.length() != ROWS * COLUMNS) {
            return grid;
        }
        for (int i = 0; i < cells.length(); i++) {
            char c = cells.charAt(i);
            if (c != '0' && c != '1') {
                return emptyGrid();
            }
            grid[i / COLUMNS][i % COLUMNS] = c;
        }
        return grid;
    }

    public static String encodeArea(int left, int top, int right, int bottom) {
        char[][] grid = emptyGrid();
        if (left != 0 || top != 0 || right != 0 || bottom != 0) {
            for (int row = Math.max(0, top); row <= Math.min(ROWS - 1, bottom); row++) {
                for (int col = Math.max(0, left); col <= Math.min(COLUMNS - 1, right); col++) {
                    grid[row][col] = '1';
                }
            }
        }
        return encode(grid);
    }

    /** The bounding cells of an encoded area: keys leftIndex, topIndex, rightIndex, bottomIndex. */
    public static Map<String, Integer> decodeArea(String text) {
        char[][] grid = decode(text);
        int left = COLUMNS, top = ROWS, right = -1, bottom = -1;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                if (grid[row][col] == '1') {
                    left = Math.min(left, col);
                    right = Math.max(right, col);
                    top = Math.min(top, row);
                    bottom = Math.max(bottom, row);
                }
            }
        }
        Map<String, Integer> map = new HashMap<>();
        boolean empty = right < 0;
        map.put("leftIndex", empty ? 0 : left);
        map.put("topIndex", empty ? 0 : top);
        map.put("rightIndex", empty ? 0 : right);
        map.put("bottomIndex", empty ? 0 : bottom);
        return map;
    }

    private static char[][] emptyGrid() {
        char[][] grid = new char[ROWS][COLUMNS];
        for (char[] row : grid) {
            java.util.Arrays.fill(row, '0');
        }
        return grid;
    }

    // ------------------------------------------------------------------ lines

    /** Angle of p1 -> p2 in radians, on screen axes (y down). */
    public static double getAngle(Point p1, Point p2) {
        return Math.atan2(p2.y - p1.y, p2.x - p1.x);
    }

    public static double getDistance(Point p1, Point p2) {
        return Math.hypot(p2.x - p1.x, p2.y - p1.y);
    }

    public static boolean isNear(Point p1, Point p2, double distance) {
        return getDistance(p1, p2) < distance;
    }

    public static Map<String, Integer> getBounds(List<Point> points) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (Point p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        Map<String, Integer> map = new HashMap<>();
        map.put("min_x", minX);
        map.put("max_x", maxX);
        map.put("min_y", minY);
        map.put("max_y", maxY);
        return map;
    }

    /**
     * The line p1 -> p2 with its label points: A on the left of the line's direction (screen
     * axes), B on the right, each min(width, height) / 12 from the midpoint. Null when the points
     * coincide or a label point would leave the width x height frame.
     */
    public static RectLine createRectLine(Point p1, Point p2, int width, int height) {
        if (p1 == null || p2 == null || p1.equals(p2.x, p2.y)) {
            return null;
        }
        double angle = getAngle(p1, p2);
        double offset = Math.min(width, height) / 12.0;
        double midX = (p1.x + p2.x) / 2.0;
        double midY = (p1.y + p2.y) / 2.0;
        Point a = new Point((int) Math.round(midX + Math.cos(angle - Math.PI / 2) * offset),
                (int) Math.round(midY + Math.sin(angle - Math.PI / 2) * offset));
        Point b = new Point((int) Math.round(midX + Math.cos(angle + Math.PI / 2) * offset),
                (int) Math.round(midY + Math.sin(angle + Math.PI / 2) * offset));
        if (!inside(a, width, height) || !inside(b, width, height)) {
            return null;
        }
        RectLine line = new RectLine();
        line.setAngle(angle);
        line.setLength(getDistance(p1, p2));
        line.setPointA(a);
        line.setPointB(b);
        return line;
    }

    /** The label points of createRectLine as a pair (A first), or null. */
    public static RectPoints fitRect(Point p1, Point p2, int width, int height) {
        RectLine line = createRectLine(p1, p2, width, height);
        return line == null ? null : new RectPoints(line.getPointA(), line.getPointB());
    }

    private static boolean inside(Point p, int width, int height) {
        return p.x >= 0 && p.y >= 0 && p.x <= width && p.y <= height;
    }

    /**
     * The trigger direction that line p1 -> p2 and label points p3, p4 stand for: 0 when p3 is
     * side A (left of the line) and p4 side B, 1 when reversed, 2 when p3 and p4 are the same
     * point off the line, -1 otherwise.
     */
    public static int orientation(Point p1, Point p2, Point p3, Point p4) {
        long c3 = cross(p1, p2, p3);
        long c4 = cross(p1, p2, p4);
        if (c3 == 0) {
            return -1;
        }
        if (p3.equals(p4.x, p4.y)) {
            return 2;
        }
        if (c3 < 0 && c4 > 0) {
            return 0;
        }
        if (c3 > 0 && c4 < 0) {
            return 1;
        }
        return -1;
    }

    private static long cross(Point p1, Point p2, Point p) {
        return (long) (p2.x - p1.x) * (p.y - p1.y) - (long) (p2.y - p1.y) * (p.x - p1.x);
    }

    // ------------------------------------------------------------------ standard coordinates

    public static int toStandardX(int displayWidth, int x) {
        return displayWidth <= 0 ? x : Math.round(x * (float) STANDARD_WIDTH / displayWidth);
    }

    public static int toStandardY(int displayHeight, int y) {
        return displayHeight <= 0 ? y : Math.round(y * (float) STANDARD_HEIGHT / displayHeight);
    }

    public static int fromStandardX(int displayWidth, int x) {
        return Math.round(x * (float) displayWidth / STANDARD_WIDTH);
    }

    public static int fromStandardY(int displayHeight, int y) {
        return Math.round(y * (float) displayHeight / STANDARD_HEIGHT);
    }
}
