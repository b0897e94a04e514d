package com.evderix.jcoplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.demo.JcoUITestActivity;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.xpt.picamera.R;

import foundation.data.app.alarm.util.RectCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The alarm-area views in the demo screen: taps and drags give the masks, rects and lines read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class AlarmAreaViewsTest {
    private JcoUITestActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(JcoUITestActivity.class).setup().get();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void humanViewTapTogglesACellAndDragFillsTheRectangle() {
        HumanView view = activity.findViewById(R.id.view_human);
        float cw = (view.getWidth() - 23f) / 22 + 1, ch = (view.getHeight() - 19f) / 18 + 1;
        tap(view, 3.5f * cw, 2.5f * ch);
        assertEquals('1', view.getRectData()[2][3]);
        drag(view, 5.5f * cw, 6.5f * ch, 8.5f * cw, 9.5f * ch);
        char[][] mask = view.getRectData();
        int set = 0;
        for (char[] row : mask) for (char c : row) if (c == '1') set++;
        assertEquals(1 + 4 * 4, set);
        assertEquals('1', mask[9][8]);
        // the mask survives its encoding, as the settings screens send and read it
        assertArrayEquals(mask, RectCodec.decode(RectCodec.encode(mask)));
        activity.cleanViewOnClick(null);
        assertEquals('0', view.getRectData()[2][3]);
    }

    @Test
    public void motionAreaDragOfTheCornerReportsTheSnappedCells() {
        activity.motionTitleViewOnClick(null);
        MotionAreaView view = activity.findViewById(R.id.view_motion_area);
        final int[] area = new int[4];
        view.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override public void onStart() { }
            @Override public void onAreaChanged(int l, int t, int r, int b) { area[0] = l; area[1] = t; area[2] = r; area[3] = b; }
            @Override public void onDragEnded() { }
        });
        float cw = (view.getWidth() - 23f) / 22 + 1, ch = (view.getHeight() - 19f) / 18 + 1;
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // the demo's area is cells 1..3 x 1..3; drag its bottom-right corner to cell (10, 7)
        drag(view, 4 * cw - 2, 4 * ch - 2, 11 * cw - 2, 8 * ch - 2);
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        assertArrayEquals(new int[]{1, 1, 10, 7}, area);
        Map<String, Integer> decoded = RectCodec.decodeArea(RectCodec.encodeArea(area[0], area[1], area[2], area[3]));
        assertEquals(Integer.valueOf(10), decoded.get("rightIndex"));
        assertEquals(Integer.valueOf(1), decoded.get("topIndex"));
    }

    @Test
    public void lineViewTwoTapsGiveALineWithLabelsTowardsA() {
        activity.vglineTitleViewOnClick(null);
        VGLineView view = activity.findViewById(R.id.view_vgline);
        int w = view.getWidth(), h = view.getHeight();
        tap(view, w * 0.2f, h * 0.5f);
        tap(view, w * 0.2f + 2, h * 0.5f + 2);   // too close to the first point: ignored
        assertNull(view.getRectPointList());
        tap(view, w * 0.8f, h * 0.5f);
        List<Point> points = view.getRectPointList();
        assertEquals(4, points.size());
        assertEquals(RectCodec.toStandardX(w, (int) (w * 0.2f)), points.get(0).x);
        assertEquals(0, RectCodec.orientation(points.get(0), points.get(1), points.get(2), points.get(3)));
        assertTrue("label A stands above a left-to-right line", points.get(2).y < points.get(0).y);
        view.setDirection(1);
        points = view.getRectPointList();
        assertEquals(1, RectCodec.orientation(points.get(0), points.get(1), points.get(2), points.get(3)));
    }

    @Test
    public void lineViewDraggedBetweenItsEndsMovesAsAWhole() {
        activity.vglineTitleViewOnClick(null);
        VGLineView view = activity.findViewById(R.id.view_vgline);
        int w = view.getWidth(), h = view.getHeight();
        int y0 = (int) (h * 0.4f), y1 = (int) (h * 0.6f);
        tap(view, w * 0.2f, y0);
        tap(view, w * 0.8f, y1);
        int x0 = view.getRectPointList().get(0).x;
        drag(view, w * 0.5f, h * 0.5f, w * 0.5f, h * 0.5f + 20);
        List<Point> points = view.getRectPointList();
        assertEquals(RectCodec.toStandardY(h, y0 + 20), points.get(0).y);
        assertEquals(RectCodec.toStandardY(h, y1 + 20), points.get(1).y);
        assertEquals(x0, points.get(0).x);
    }

    @Test
    public void regionViewTakesFourTapsThenMovesTheGrabbedCorner() {
        activity.vgrectTitleViewOnClick(null);
        VGRectView view = activity.findViewById(R.id.view_vgrect);
        int w = view.getWidth(), h = view.getHeight();
        tap(view, w * 0.2f, h * 0.2f);
        tap(view, w * 0.8f, h * 0.2f);
        tap(view, w * 0.8f, h * 0.8f);
        assertNull(view.getRectData());
        tap(view, w * 0.2f, h * 0.8f);
        drag(view, w * 0.8f, h * 0.8f, w * 0.9f, h * 0.9f);
        List<Point> rect = view.getRectData();
        assertEquals(4, rect.size());
        assertEquals(RectCodec.toStandardX(w, (int) (w * 0.9f)), rect.get(2).x);
        assertEquals(RectCodec.toStandardY(h, (int) (h * 0.2f)), rect.get(0).y);
        activity.cleanViewOnClick(null);
        assertNull(view.getRectData());
    }
}
