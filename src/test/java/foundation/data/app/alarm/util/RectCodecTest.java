package foundation.data.app.alarm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import foundation.data.app.alarm.model.RectLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RectCodecTest {

    @Test
    public void masksEncodeRowByRowAndDecodeBack() {
        char[][] grid = RectCodec.decode(null);
        assertEquals('0', grid[17][21]);
        grid[0][0] = '1';
        grid[17][21] = '1';
        String text = RectCodec.encode(grid);
        assertEquals("1000000000000000000000,", text.substring(0, 23));
        assertEquals(18 * 23 - 1, text.length());
        assertTrue(text.endsWith("01"));
        assertArrayEquals(grid, RectCodec.decode(text));
        // malformed text gives an empty mask, not an exception
        assertEquals('0', RectCodec.decode("zz,1")[0][0]);
        assertEquals('1', RectCodec.decode(text.replace(",", ""))[17][21]);
    }

    @Test
    public void areasKeepTheirCellsAndAllZerosMeansNone() {
        Map<String, Integer> area = RectCodec.decodeArea(RectCodec.encodeArea(2, 3, 5, 7));
        assertEquals(Integer.valueOf(2), area.get("leftIndex"));
        assertEquals(Integer.valueOf(3), area.get("topIndex"));
        assertEquals(Integer.valueOf(5), area.get("rightIndex"));
        assertEquals(Integer.valueOf(7), area.get("bottomIndex"));
        Map<String, Integer> none = RectCodec.decodeArea(RectCodec.encodeArea(0, 0, 0, 0));
        assertEquals(Integer.valueOf(0), none.get("rightIndex"));
        assertEquals(Integer.valueOf(0), none.get("bottomIndex"));
    }

    @Test
    public void lineLabelsGiveTheTriggerDirection() {
        Point p1 = new Point(100, 500), p2 = new Point(900, 500);
        RectLine line = RectCodec.createRectLine(p1, p2, 1920, 1080);
        assertEquals(800, line.getLength(), 0.001);
        assertEquals(new Point(500, 410), line.getPointA());
        assertEquals(0, RectCodec.orientation(p1, p2, line.getPointA(), line.getPointB()));
        assertEquals(1, RectCodec.orientation(p1, p2, line.getPointB(), line.getPointA()));
        assertEquals(2, RectCodec.orientation(p1, p2, line.getPointA(), line.getPointA()));
        assertEquals(-1, RectCodec.orientation(p1, p2, new Point(300, 500), line.getPointB()));
        assertNull(RectCodec.createRectLine(p1, new Point(100, 500), 1920, 1080));
        assertNull("a label off the frame rejects the line", RectCodec.createRectLine(new Point(10, 30), new Point(400, 30), 1920, 1080));
        assertEquals(960, RectCodec.toStandardX(500, 250));
        assertEquals(250, RectCodec.fromStandardX(500, 960));
    }
}
