/*
 * Touch-driven view for placing a direction line over a grid of 19 horizontal and 23 vertical
 * lines. The first two taps place endpoints in list slots 0 and 1; RectCodec.createRectLine then
 * supplies two flanking points for slots 2 and 3, ordered by the current direction. Later presses
 * grab an endpoint or, inside the points' bounding box, the whole line, and move and up events
 * drag it within a margin. onDraw, active only after setVideoPlaying(true), draws the grid, dots,
 * base line and VGLineDrawHelper's overlay. setPoints and getRectPointList convert between view
 * pixels and RectCodec's standard coordinates using the size stored by onMeasure.
 */
package com.evderix.jcoplus.ui.alarm.vgline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xpt.picamera.R;

import foundation.data.app.alarm.model.CollectionHelper;
import foundation.data.app.alarm.model.RectLine;
import foundation.data.app.alarm.util.RectCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VGLineView extends View {
	private static final String TAG = "VGLineView";
	private static final int LINE_COLOR = Color.parseColor("#FFFFFF");
	
	static final float LINE_GAP = 1;		// 网格的线宽
	static final int COLUMNS = 23;			// 列数
	static final int ROWS = 19;				// 行数
	/**
	 * Pixel inset that dragged endpoints and the moved line are clamped to on every edge.
	 */
	private static final float MARGIN = 10;	// 边界线
	
	/**
	 * Arrow modes: A and B decide which flanking point fills slot 2 and which slot 3, and BOTH
	 * puts the same point in both slots.
	 */
	static final int DIRECTION_ARROW_A = 0;
	static final int DIRECTION_ARROW_B = 1;
	static final int DIRECTION_ARROW_BOTH = 2;

	private Paint gridPaint;
	private Paint labelPaint;
	private Paint rectPaint;
	private Paint pointPaint;

	/**
	 * Slots 0 and 1 hold the endpoints, slots 2 and 3 the flanking points once both endpoints
	 * exist; pointCount, not the list size, counts endpoints.
	 */
	private List<Point> points;

	/**
	 * Index of the endpoint being dragged, or -1 for none; set on press and reset on ACTION_UP.
	 */
	private int selectedIndex = -1;

	/**
	 * Pointer position the whole-line move last applied; advanced only by the clamped delta, so a
	 * drag held against an edge resumes from where the line actually stopped.
	 */
	private float dragStartX;
	private float dragStartY;
	
	int direction = DIRECTION_ARROW_A;

	/**
	 * dragging records that a move event arrived since the press; moving marks a whole-line drag
	 * rather than an endpoint drag.
	 */
	private boolean dragging;
	private boolean moving;
	
	private int displayWidth;
	private int displayHeight;

	/**
	 * Grid cell sizes from onMeasure; three cell heights is also the minimum spacing between the
	 * two endpoints.
	 */
	private float cellHeight;
	private float cellWidth;
	private int pointCount;
	private boolean videoPlaying;
	
	private VGLineDrawHelper drawHelper;
	
	public VGLineView(Context context) {
		super(context);
		initPaints(context);
		drawHelper = new VGLineDrawHelper(this);
	}

	public VGLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
		drawHelper = new VGLineDrawHelper(this);
	}

	public VGLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context);
		drawHelper = new VGLineDrawHelper(this);
	}
	
	/**
	 * 画箭头指示线
	 * @param canvas
	 * @param p 箭头的起点位置
	 * @param angle
	 */
	private void drawArrow(Canvas canvas, Point p, double angle) {
		// The tip sits 20 px along the angle, the shaft is 6 px wide and 10 px long, and the flare
		// adds 5 px per side, giving length1 = sqrt(9+100) ≈ 10.4 at atan(0.3) ≈ 16.7 degrees and
		// length2 = sqrt(64+100) ≈ 12.8 at atan(0.8) ≈ 38.7 degrees.
		int arrowWidth = 6;	// 宽度
		int arrowHeight = 10;	// 长度
		int arrowWHeight = 20;	// 箭头高度
		int sep = 5;		// 箭头展开间隔
		
		Point a = new Point();		// 尾部点
		Point a1 = new Point();		// 尾部点
		Point b = new Point();
		Point b1 = new Point();
		Point c = new Point();
		Point d = new Point();
		Point d1 = new Point();

		double length1 = Math.sqrt(Math.pow(arrowWidth/2.0, 2) + Math.pow(arrowHeight, 2));
		double angle1 = Math.atan(arrowWidth/2.0 / arrowHeight);
		double length2 = Math.sqrt(Math.pow(arrowWidth/2.0 + sep, 2) + Math.pow(arrowHeight, 2));
		double angle2 = Math.atan((arrowWidth/2.0 + sep) / arrowHeight);

		// 尾部点
		a.x = (int) Math.ceil(p.x - (arrowWidth / 2.0) * Math.cos(Math.PI/2 - angle));//需要注意XY轴是反向的
		a.y = (int) Math.ceil(p.y + (arrowWidth / 2.0) * Math.sin(Math.PI/2 - angle));

		a1.x = (int) Math.ceil(p.x + (arrowWidth / 2.0) * Math.cos(Math.PI/2 - angle));//需要注意XY轴是反向的
		a1.y = (int) Math.ceil(p.y - (arrowWidth / 2.0) * Math.sin(Math.PI/2 - angle));

		// 箭头左边点
		b.x = (int) Math.ceil(p.x + length1 * Math.cos(angle1 - angle));
		b.y = (int) Math.ceil(p.y - length1 * Math.sin(angle1 - angle));

		// 左边展开点
		b1.x = (int) Math.ceil(p.x + length2 * Math.cos(angle2 - angle));
		b1.y = (int) Math.ceil(p.y - length2 * Math.sin(angle2 - angle));

		// 顶部点
		c.x = (int) Math.ceil(p.x + arrowWHeight * Math.cos(angle));
		c.y = (int) Math.ceil(p.y + arrowWHeight * Math.sin(angle));

		// 箭头右边点
		d.x = (int) Math.ceil(p.x + length1 * Math.cos(angle + angle1));
		d.y = (int) Math.ceil(p.y + length1 * Math.sin(angle + angle1));

		// 右边展开点
		d1.x = (int) Math.ceil(p.x + length2 * Math.cos(angle + angle2));
		d1.y = (int) Math.ceil(p.y + length2 * Math.sin(angle + angle2));

		// 绘制箭头
		Path path = new Path();
		path.moveTo(a.x, a.y);
		path.lineTo(a1.x, a1.y);
		path.lineTo(b.x, b.y);
		path.lineTo(b1.x, b1.y);
		path.lineTo(c.x, c.y);
		path.lineTo(d1.x, d1.y);
		path.lineTo(d.x, d.y);
		path.lineTo(a.x, a.y);

		canvas.drawPath(path, rectPaint);
	}

	/**
	 * 画点
	 * @param canvas
	 */
	private void drawPoints(Canvas canvas) {
		if (points == null || points.size() == 0) {
			return;
		}
		// Only the endpoints get a 10 px dot; the flanking points in slots 2 and 3 are not dotted.
		float radius = 10;

		if (pointCount > 0) {
			for (int i = 0; i < pointCount; i++) {
				canvas.drawCircle(points.get(i).x, points.get(i).y, radius, pointPaint);
			}
		}
	}
	
	private void drawLabels(Canvas canvas) {
		// Needs both endpoints and both flanking points; letters go at the points of a fresh
		// createRectLine and the vector arrow at the midpoint, a quarter turn from the line angle,
		// plus for A and minus for B and BOTH.
		if (CollectionHelper.isEmpty(points) || pointCount != 2 || points.size() != 4) {
			return;
		}

		RectLine reqVO = RectCodec.createRectLine(
				points.get(0), points.get(1), 1080, 1920);
		if (reqVO != null) {
			canvas.drawText("A", reqVO.getPointA().x, reqVO.getPointA().y, this.labelPaint);
			canvas.drawText("B", reqVO.getPointB().x, reqVO.getPointB().y, this.labelPaint);
			// 画中间箭头
			Point pMiddle = new Point();
			pMiddle.x = (points.get(0).x + points.get(1).x)/2;
			pMiddle.y = (points.get(0).y + points.get(1).y)/2;
			
			switch (direction) {
			case DIRECTION_ARROW_A:
				drawArrow(canvas, pMiddle, reqVO.getAngle() + Math.PI / 2);	// 指向A
				break;
			case DIRECTION_ARROW_B:
			case DIRECTION_ARROW_BOTH:
				drawArrow(canvas, pMiddle, reqVO.getAngle() - Math.PI / 2);	// 指向B
				break;
			}
		}
	}
	
	private void drawHelperOverlay(Canvas canvas) {
		// Same guard as drawLabels; the helper computes its own flanking points from the two
		// endpoints instead of reading slots 2 and 3.
		if (CollectionHelper.isEmpty(points) || pointCount != 2 || points.size() != 4) {
			return;
		}
		drawHelper.drawOverlay(canvas, points.get(0),
				points.get(1), direction);
	}

	/**
	 * 画网格
	 * 
	 * @param canvas
	 */
	private void drawGrid(Canvas canvas) {
		int width = displayWidth;
		int height = displayHeight;

		// Line i sits at i cells plus i line widths, so the first line is at 0 and the last one
		// ends up near the far edge.
		float offset = 0;
		for (int i = 0; i < ROWS; i++) {
			offset = i * LINE_GAP;
			canvas.drawLine(0, i * cellHeight + offset, width, i * cellHeight
					+ offset, gridPaint);
		}

		for (int i = 0; i < COLUMNS; i++) {
			offset = i * LINE_GAP;
			canvas.drawLine(i * cellWidth + offset,
					0, i * cellWidth + offset, height, gridPaint);
		}
	}

	/**
	 * 画基准线
	 * 
	 * @param canvas
	 */
	private void drawBaseLine(Canvas canvas) {
		if (points == null || points.size() == 0) {
			return;
		}

		if (pointCount == 2) {
			canvas.drawLine(points.get(0).x, points.get(0).y,
					points.get(1).x, points.get(1).y,
					rectPaint);
		}
	}
	
	private void onPressShape(float x, float y) {
		if (pointCount == 2) {
			// An endpoint is grabbed when the press is within 50 px of it on both axes, endpoint 0
			// winning when both qualify; a press at (140, 60) grabs an endpoint at (100, 100).
			int tpradius = 50;
			for (int i = 0; i < pointCount; i++) {
				if (points.get(i).x >= x - tpradius &&
						points.get(i).x <= x + tpradius &&
						points.get(i).y >= y - tpradius &&
						points.get(i).y <= y + tpradius) {
					selectedIndex = i;
					break;
				}
			}
			// A press off both endpoints but inside their bounding box starts a whole-line drag.
			if (selectedIndex == -1) {
				int ix = (int) x;
				int iy = (int) y;
				// The box spans every point in the list, flanking points included.
				Map<String, Integer> map = RectCodec.getBounds(
						points);
				
				if (ix >= map.get("min_x") && ix <= map.get("max_x") &&
						iy >= map.get("min_y") && iy <= map.get("max_y")){
					moving = true;
					if (moving) {
						// 移动整个相框
						dragStartX = x;
						dragStartY = y;
						return;
					}
				}
			}
		}
	}
	
	private void initPaints(Context context) {
		gridPaint = new Paint();		// 画笔画网格
		gridPaint.setColor(LINE_COLOR);
		gridPaint.setStrokeWidth(LINE_GAP);
		gridPaint.setAntiAlias(true);
		
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.RED);
		labelPaint.setTextSize(36);

		rectPaint = new Paint();
		rectPaint.setColor(Color.parseColor("#EB604A"));
		rectPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.lazydimen_3));
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setAntiAlias(true);
		
		pointPaint = new Paint();
		pointPaint.setColor(Color.parseColor("#EB604A"));
		pointPaint.setAntiAlias(true);
		
		points = new ArrayList<Point>();
	}
	
	/**
	 * An endpoint drag runs when an endpoint is selected, a whole-line shift when moving,
	 * otherwise nothing; the view redraws only after one of the first two.
	 */
	private void dragSelection(float x, float y) {
		if (selectedIndex > -1){
			// 移动其中一个点
			int newx = (int) x;
			int newy = (int) y;
			
			// Runs on the raw pointer before clamping and compares only with the other endpoint; a
			// position within three cell heights is dropped, leaving the endpoint where it was.
			for (int i = 0; i < pointCount; i++){
				if (i == selectedIndex){
					continue;
				}
				
				if (RectCodec.isNear(new Point(newx, newy),
						points.get(i), cellHeight * 3)) {
					// 距离太近
					return;
				}
			}

			if (newx < MARGIN) {
				newx = (int) MARGIN;
			}
			if (newy < MARGIN) {
				newy = (int) MARGIN;
			}
			if (newx > displayWidth - MARGIN) {
				newx = (int) (displayWidth - MARGIN);
			}
			if (newy > displayHeight - MARGIN) {
				newy = (int) (displayHeight - MARGIN);
			}
			
			// The flanking points are rebuilt with the dragged endpoint in its own slot, so A and
			// B keep their sides of the line; a null result drops the move.
			RectLine reqVO = null;
			if (selectedIndex == 0) {
				if (points.size() == 1) {
					reqVO = RectCodec.createRectLine(
							new Point(newx, newy),
							points.get(0), 1080, 1920);
				}else {
					reqVO = RectCodec.createRectLine(
							new Point(newx, newy),
							points.get(1), 1080, 1920);
				}
				
			} else {
				reqVO = RectCodec.createRectLine(
						points.get(0),
						new Point(newx, newy), 1080, 1920);
			}
			
			if (reqVO == null){
				return;
			}
			
			points.set(selectedIndex, new Point(newx, newy));
			
			// Stored A then B whatever the direction; getRectPointList reorders them for direction
			// B when read.
			points.set(2, reqVO.getPointA());
			points.set(3, reqVO.getPointB());
		}else if (moving) {
			// 移动整个相框
			float disX = x - dragStartX;
			float disY = y - dragStartY;
			
			// The delta is clamped so the endpoints' bounding box stays inside the margin; min_x
			// 15 with a delta of -10 becomes -5, stopping the box at 10.
			Map<String, Integer> map = RectCodec.getBounds(
					points.subList(0, 2));
			if (map.get("min_x") + disX < MARGIN) {
				disX = MARGIN - map.get("min_x");
			}
			if (map.get("min_y") + disY < MARGIN) {
				disY = MARGIN - map.get("min_y");
			}
			if (map.get("max_x") + disX > displayWidth - MARGIN) {
				disX = displayWidth - MARGIN - map.get("max_x");
			}
			if (map.get("max_y") + disY > displayHeight - MARGIN) {
				disY = displayHeight - MARGIN - map.get("max_y");
			}

			dragStartX += disX;
			dragStartY += disY;
			
			// Only the endpoints are shifted, and the compound assignment truncates the float
			// delta into the int fields.
			for (int i = 0; i < pointCount; i++) {
				points.get(i).x += disX;
				points.get(i).y += disY;
			}
		}else {
			return;
		}
		invalidate();
	}
	
	/**
	 * The first tap is kept; the second only if it lies beyond three cell heights from the first
	 * and createRectLine returns a line, whose points become the flanking points; further taps are
	 * ignored.
	 */
	private void addPoint(float x, float y) {
		boolean accepted = false;
		RectLine rectLine = null;
		if (pointCount != 2) {
			if (pointCount == 0) {
				accepted = true;
			} else if (pointCount == 1) {
				int newx = (int) x;
				int newy = (int) y;

				if (RectCodec.isNear(new Point(newx, newy),
						points.get(0), cellHeight * 3)) {
					// 距离太近
				} else {
					RectLine candidate = RectCodec.createRectLine(
							points.get(0), new Point(newx, newy), 1080, 1920);
					if (candidate != null) {
						rectLine = candidate;
						accepted = true;
					}
				}
			}
		}
		
		if (accepted) {
			points.add(new Point((int) x, (int) y));
			
			pointCount++;
			
			// Slots 2 and 3 are filled A then B for A, B then A for B, and point A in both for
			// BOTH.
			if (pointCount == 2 && rectLine != null) {
				switch (direction) {
				case DIRECTION_ARROW_A:
					points.add(rectLine.getPointA());
					points.add(rectLine.getPointB());
					break;
				case DIRECTION_ARROW_B:
					points.add(rectLine.getPointB());
					points.add(rectLine.getPointA());
					break;

				case DIRECTION_ARROW_BOTH:
					points.add(rectLine.getPointA());
					points.add(rectLine.getPointA());
					break;
				}
			}
			invalidate();
		}
	}
	
	public void clear(){
		// Removes endpoints and flanking points; the direction is kept.
		if (pointCount > 0) {
			pointCount = 0;
			points.clear();
			invalidate();
		}
	}
	
	public int getDisplayHeight() {
		return displayHeight;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}
	
	public RectLine getRectLineVO() {
		// Recomputed from the two endpoints on each call; slots 2 and 3 are not read.
		if (pointCount == 2 && points != null &&
				points.size() == 4) {
			return RectCodec.createRectLine(
					points.get(0), points.get(1), 1080, 1920);
		}
		return null;
	}
	
	/**
	 * 获取四个点的坐标
	 * @return
	 */
	public List<Point> getRectPointList() {
		if (pointCount == 2 && points != null &&
				points.size() == 4) {
			// 当箭头指向B时，动态换位
			RectLine reqVO =  getRectLineVO();
			if (reqVO != null) {
				switch (direction) {
				case DIRECTION_ARROW_A:
					points.set(2, reqVO.getPointA());
					points.set(3, reqVO.getPointB());
					break;
				case DIRECTION_ARROW_B:
					points.set(2, reqVO.getPointB());
					points.set(3, reqVO.getPointA());
					break;
				}
			}
			
			// Returns new Points converted with the measured display size, so edits to the result
			// do not reach the view.
			List<Point> rs = new ArrayList<Point>();
			for (Point p : points){
				rs.add(new Point(RectCodec.toStandardX(displayWidth, p.x),
						RectCodec.toStandardY(displayHeight, p.y)));
			}
			return rs;
		}
		return null;
	}
	
	/**
	 * 设置四个点
	 * @param lineLeft
	 * @param lineRight
	 * @param rightRt
	 * @param leftRt
	 */
	public void setPoints(Point lineLeft, Point lineRight,
			Point rightRt, Point leftRt, int direction) {
		// A null argument leaves the state untouched; otherwise the four points replace the list
		// in the given order, converted from standard coordinates, without spacing or margin
		// checks.
		if (lineLeft == null || lineRight == null || rightRt == null || leftRt == null) {
			return;
		}
		pointCount = 2;
		if (points == null) {
			points = new ArrayList<Point>();
		} else {
			points.clear();
		}
		points.add(new Point(RectCodec.fromStandardX(displayWidth, lineLeft.x),
				RectCodec.fromStandardY(displayHeight, lineLeft.y)));
		points.add(new Point(RectCodec.fromStandardX(displayWidth, lineRight.x),
				RectCodec.fromStandardY(displayHeight, lineRight.y)));
		points.add(new Point(RectCodec.fromStandardX(displayWidth, rightRt.x),
				RectCodec.fromStandardY(displayHeight, rightRt.y)));
		points.add(new Point(RectCodec.fromStandardX(displayWidth, leftRt.x),
				RectCodec.fromStandardY(displayHeight, leftRt.y)));
		
		this.direction = direction;
		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!videoPlaying) {
			return;
		}
		drawGrid(canvas);
		// One endpoint shows only its dot; two add the base line and the helper's overlay.
		if (pointCount == 1) {
			drawPoints(canvas);
		} else if (pointCount == 2) {
			drawPoints(canvas);
			drawBaseLine(canvas);
			drawHelperOverlay(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		displayWidth = getMeasuredWidth();
		displayHeight = getMeasuredHeight();

		// ROWS lines of width LINE_GAP leave ROWS - 1 cells to share the rest; a 1000 px height
		// gives (1000 - 19) / 18 = 54.5 px per cell, and the last line lands at 18 × 54.5 + 18 =
		// 999.
		cellHeight = ((float) displayHeight - ROWS * LINE_GAP) / (ROWS - 1);
		cellWidth = ((float) displayWidth - COLUMNS * LINE_GAP)
				/ (COLUMNS - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Until two endpoints exist a press places a point; after that it selects an endpoint
			// or the whole line.
			if (pointCount < 2) {
				addPoint(event.getX(), event.getY());
			} else {
				onPressShape(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedIndex >= 0 || moving) {
				dragging = true;
				dragSelection(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			// The final position is applied only if a move already happened, so a tap without
			// motion changes nothing; all drag state is then reset.
			if ((selectedIndex >= 0 || moving) && dragging) {
				dragSelection(event.getX(), event.getY());
			}
			selectedIndex = -1;
			dragging = false;
			moving = false;
			dragStartX = 0;
			dragStartY = 0;
			break;
		}
		// Consuming every event keeps move and up events arriving after the down.
		return true;
	}
	
	/**
	 * 设置新方向
	 * @param direction
	 */
	public void setDirection(int direction) {
		// With a complete line, slots 2 and 3 are reordered in place for the new direction;
		// otherwise only the value is stored.
		if (this.direction == direction) {
			return;
		}
		
		if (pointCount == 2 && points != null &&
				points.size() == 4) {
			// 判断下set当前状态
			if (direction == DIRECTION_ARROW_A || direction == DIRECTION_ARROW_B) {
				if (this.direction == DIRECTION_ARROW_BOTH) {
					// Leaving BOTH, the missing flanking point is rebuilt by reflecting point 2
					// through the endpoints' midpoint; endpoints (0,0) and (200,0) with point 2 at
					// (100,-100) give (100,100).
					int tx = points.get(0).x + points.get(1).x - points.get(2).x;
					int ty = points.get(0).y + points.get(1).y - points.get(2).y;
					
					if (direction == DIRECTION_ARROW_A) {
						points.get(3).x = tx;
						
						points.get(3).y = ty;
					}else {
						points.get(3).x = points.get(2).x;
						points.get(3).y = points.get(2).y;
						
						points.get(2).x = tx;
						points.get(2).y = ty;
					}
				}else {
					// 交换位置
					int tx = points.get(3).x;
					int ty = points.get(3).y;
					
					points.get(3).x = points.get(2).x;
					points.get(3).y = points.get(2).y;
					
					points.get(2).x = tx;
					points.get(2).y = ty;
				}
			}else {
				// Entering BOTH copies point 2's coordinates into point 3.
				points.get(3).x = points.get(2).x;
				points.get(3).y = points.get(2).y;
			}
			this.direction = direction;
			invalidate();
			return;
		}
		
		this.direction = direction;
	}
	
	public void setVideoPlaying(boolean playing) {
		// Redraws at once so the grid appears or disappears with the flag.
		videoPlaying = playing;
		invalidate();
	}
}
