/*
 * Draws the overlay for a two-point line on a VGLineView: a round badge lettered A and B at two
 * points flanking the line, and a rotated arrow bitmap at the line's midpoint. The constructor
 * decodes and scales the bitmaps, so each frame only positions them. drawOverlay sizes the
 * flanking offset from the bitmaps, asks computeRectLine for the two flanking points, then calls
 * drawEndpointLabels and drawArrowBitmap. A small RectPool supplies scratch Rects that the drawing
 * methods acquire and release within one call.
 */
package com.evderix.jcoplus.ui.alarm.vgline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import com.zennetra.picamera.utils.RectPool;
import com.xpt.picamera.R;

import foundation.data.app.alarm.model.RectLine;
import foundation.data.app.alarm.util.RectCodec;

public class VGLineDrawHelper {

	private static final String TAG = "VGLineDrawHelper";
	private VGLineView view;
	
	/**
	 * Scaled bitmaps built in the constructor: the badge behind each letter, the flipped copy of
	 * the one-way arrow, the one-way arrow, and the two-headed arrow.
	 */
	private Bitmap bgBitmap;
	private Bitmap arrowBitmapFlipped;
	private Bitmap arrowBitmapAToB;
	private Bitmap arrowBitmapBoth;
	
	private Paint bitmapPaint;
	private Paint textPaint;
	private Paint accentPaint;
	private RectPool rectPool;
	
	/**
	 * Resource sizes are read through the view's context, and VGLineView builds its helper at the
	 * end of each of its constructors.
	 */
	public VGLineDrawHelper(VGLineView v) {
		view = v;
		bgBitmap = null;
		arrowBitmapFlipped = null;
		arrowBitmapAToB = null;
		arrowBitmapBoth = null;
		
		bitmapPaint = new Paint();
		textPaint = new Paint();
		accentPaint = new Paint();
		rectPool = new RectPool(5);
		bitmapPaint.setAntiAlias(true);
		
		final Resources resources = view.getContext().getResources();
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#FFFFFF"));
		textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.txsize_36));
		
		bgBitmap = loadScaledBitmap(R.drawable.setting_ciral_bg,
				resources.getDimensionPixelSize(R.dimen.lazydimen_52),
				resources.getDimensionPixelSize(R.dimen.lazydimen_52));

		arrowBitmapAToB = loadScaledBitmap(R.drawable.setting_ciral_a2b,
				resources.getDimensionPixelSize(R.dimen.lazydimen_40),
				resources.getDimensionPixelSize(R.dimen.lazydimen_107));
		// Must come after the line above, since the flipped arrow is rendered from the already
		// scaled A-to-B bitmap.
		arrowBitmapFlipped = rotate180(arrowBitmapAToB);
		
		arrowBitmapBoth = loadScaledBitmap(R.drawable.setting_ciral_a_and_b,
				resources.getDimensionPixelSize(R.dimen.lazydimen_39),
				resources.getDimensionPixelSize(R.dimen.lazydimen_129));
		accentPaint.setColor(Color.YELLOW);
	}
	
	/**
	 * Each badge is drawn with its centre on a flanking point, then a letter is centred inside it;
	 * the one scratch Rect measures A and then B.
	 */
	private void drawEndpointLabels(Canvas canvas, RectLine reqVO) {
		Point pClose = reqVO.getPointA();
		Point pFar = reqVO.getPointB();
		
		canvas.drawBitmap(bgBitmap, pClose.x - bgBitmap.getWidth() / 2,
				pClose.y - bgBitmap.getHeight() / 2, bitmapPaint);

		canvas.drawBitmap(bgBitmap, pFar.x - bgBitmap.getWidth() / 2,
				pFar.y - bgBitmap.getHeight() / 2, bitmapPaint);
		
		Rect bounds = rectPool.acquire();
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		
		textPaint.getTextBounds("A", 0, 1, bounds);
		
		float xStartOffset = (bgBitmap.getWidth() - bounds.width()) / 2f;
		// The text box spans |top|+|bottom| and the baseline sits |top| below its top, so centring
		// the box gives this offset; a 52 px badge with top -38 and bottom 10 puts the baseline 40
		// px below the badge's top edge.
		float yStartOffset = (bgBitmap.getHeight() 
						- (Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom))) / 2f
						+ Math.abs(fontMetrics.top);
		canvas.drawText("A",
				pClose.x - bgBitmap.getWidth() / 2 + xStartOffset,
				pClose.y - bgBitmap.getHeight() / 2 + yStartOffset, textPaint);

		textPaint.getTextBounds("B", 0, 1, bounds);
		xStartOffset = (bgBitmap.getWidth() - bounds.width()) / 2f;
		yStartOffset = (bgBitmap.getHeight() 
						- (Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom))) / 2f
						+ Math.abs(fontMetrics.top);
		canvas.drawText("B",
				pFar.x - bgBitmap.getWidth() / 2 + xStartOffset,
				pFar.y - bgBitmap.getHeight() / 2 + yStartOffset, textPaint);
		
		rectPool.release(bounds);
		
	}
		
	private void drawArrowBitmap(Canvas canvas, Point p1, Point p2, int direction) {
		Bitmap bitmap = null;
		// Direction A uses the flipped arrow, B the A-to-B arrow, and any other value the
		// two-headed arrow.
		if (direction == VGLineView.DIRECTION_ARROW_A) {
			bitmap = arrowBitmapFlipped;
		}else if (VGLineView.DIRECTION_ARROW_B == direction) {
			bitmap = arrowBitmapAToB;
		}else {
			bitmap = arrowBitmapBoth;
		}
		double bw = Math.ceil(bitmap.getWidth()/2f);
		double bh = Math.ceil(bitmap.getHeight()/2f) * 2;
		
		int tx = (p1.x + p2.x)/2;
		int ty = (p1.y + p2.y)/2;
		
		Rect bound = rectPool.acquire();
		
		int hh = (int) (bh / 2);
		
		bound.set(tx - hh, ty - hh, tx + hh, ty + hh);
		
		double angle = RectCodec.getAngle(p1, p2);
		
		// The angle from RectCodec.getAngle is treated as radians and turned into degrees for the
		// Matrix rotation.
		angle = angle / Math.PI * 180;
		
		drawRotatedBitmap(canvas, bitmap, (float)angle, (float)tx, (float)ty);
		
		rectPool.release(bound);
	}

	/**
	 * Rotates about the bitmap's own centre, then shifts so that centre lands on (px, py); the
	 * shift uses integer halves, so an odd-sized bitmap sits half a pixel off.
	 */
	private void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, float angle, float px, float py){
		Matrix m = new Matrix();
		m.setRotate(angle, bitmap.getWidth()/2f, bitmap.getHeight()/2f);
		m.postTranslate(px - bitmap.getWidth()/2, py - bitmap.getHeight()/2);
		canvas.drawBitmap(bitmap, m, bitmapPaint);
	}
	
	/**
	 * Redraws the decoded resource stretched to exactly width by height, each axis scaled on its
	 * own, so the aspect ratio is not kept; the createBitmap overload with an alpha flag exists
	 * only from API 26.
	 */
	private Bitmap loadScaledBitmap(int resourceId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(view.getContext().getResources(), resourceId);
		
		Matrix matrix = new Matrix();
		matrix.setScale((float)width/bitmap.getWidth(), (float)height/bitmap.getHeight());
		Bitmap scaled = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, true);
		}else {
			scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(scaled);
		
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		return scaled;
	}
	
	//旋转180度
	private Bitmap rotate180(Bitmap bitmap) {
		// Draws the bitmap into a same-sized ARGB_8888 canvas turned about its centre, so the
		// result keeps the original dimensions.
		Bitmap rotated = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			rotated = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888, true);
		}else {
			rotated = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(rotated);
		canvas.rotate(180, bitmap.getWidth()/2f, bitmap.getHeight()/2f);
		canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
		return rotated;
	}
	
	public void drawOverlay(Canvas canvas, Point p1, Point p2, int direction) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		final Bitmap arrowBitmap = direction == VGLineView.DIRECTION_ARROW_BOTH ? arrowBitmapBoth
						: arrowBitmapAToB;
		// Offset from the line to each flanking point: half the summed arrow and badge heights
		// plus a dimension margin; the sum is halved with integer division, so heights 129 and 52
		// give 90 before the margin.
		final float gap = ((arrowBitmap.getHeight() + bgBitmap.getHeight()) / 2 + view.getResources().getDimension(R.dimen.lazydimen_9));
		final RectLine reqVO = computeRectLine(p1, p2, view.getWidth(), view.getHeight(), (int)gap);
		if (reqVO == null) {
			return;
		}
		drawEndpointLabels(canvas, reqVO);
		
		drawArrowBitmap(canvas, p1, p2, direction);
	}

	/**
	 * Each flanking point lies sqrt((d/2)^2 + h^2) from p1, turned thetaA = atan(2h/d) either side
	 * of the line angle, which puts it h from the midpoint when the angle runs from p1 to p2. For
	 * p1 (0,0), p2 (200,0), h 100 this is 141.4 at plus and minus 45 degrees, giving A (100,-100)
	 * and B (100,100); the int casts truncate fractions.
	 */
	public RectLine computeRectLine(Point p1, Point p2, int mstdWith, int mstdHeight, int height) {
		final double diagonal =  RectCodec.getDistance(p1, p2);
		double angle = RectCodec.getAngle(p1, p2);
		final double fullTriangleLength2 = Math.pow(diagonal/2, 2) + Math.pow(height, 2);
		final double fullTriangleLength = Math.sqrt(fullTriangleLength2);
		final double thetaA = Math.atan(height * 2.0 / diagonal);
		
		final double yTmp1 = p1.y + Math.sin(angle - thetaA) * fullTriangleLength;
		final double xTmp1 = p1.x + Math.cos(angle - thetaA) * fullTriangleLength;
		
		final double yTmp2 = p1.y + Math.sin(angle + thetaA) * fullTriangleLength;
		final double xTmp2 = p1.x + Math.cos(angle + thetaA) * fullTriangleLength;
		
		final RectLine reqVO = new RectLine();
		reqVO.setAngle(angle);
		
		reqVO.setLength(diagonal);
		
		reqVO.setPointA(new Point((int)xTmp1, (int)yTmp1));
		reqVO.setPointB(new Point((int)xTmp2, (int)yTmp2));
		
		return reqVO;
	}
}
