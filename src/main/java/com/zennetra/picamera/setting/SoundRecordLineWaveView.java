/*
 * Draws a live recording level meter as a row of rounded vertical bars centered in the view. The
 * constructor fills a history with twelve minimum heights. updateAmplitude, which may be called
 * off the UI thread, moves the current height into that history, computes a new one and asks for a
 * redraw. onDraw paints the current bar in the middle and mirrors the history outward on both
 * sides. Both methods are synchronized because they share the history list and the current height.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

import java.util.LinkedList;
import java.util.Random;

public class SoundRecordLineWaveView extends View {
    private static final String TAG = "SoundRecordLineWaveView";
    private LinkedList<Integer> amplitudes = new LinkedList<>();
    /**
     * Half-height of the center bar: onDraw extends it both above and below the vertical middle,
     * so the bar is drawn twice this tall.
     */
    private int barHeight;
    private int barWidth;
    private int minBarHeight;//最小柱状高度
    private int maxBarHeight;//最大柱状高度
    private RectF barRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Random random;

    public SoundRecordLineWaveView(Context context) {
        this(context, null);
    }

    public SoundRecordLineWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SoundRecordLineWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        maxBarHeight = getResources().getDimensionPixelOffset(R.dimen.lazydimen_45);
        barWidth = getResources().getDimensionPixelOffset(R.dimen.lazydimen_10);
        minBarHeight = getResources().getDimensionPixelOffset(R.dimen.lazydimen_5);
        barHeight = minBarHeight;
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        for (int i = 0; i < 12; i++)
            amplitudes.add(barHeight);

    }

    /**
     * 根据录音振幅更新柱高
     * @param amplitude 录音振幅，按 8096 为满幅换算
     */
    public synchronized void updateAmplitude(final int amplitude) {
        // Pushing the old height before replacing it makes the bars scroll outward one slot per
        // update, and the paired removeLast keeps the history at twelve entries.
        amplitudes.addFirst(barHeight);
        amplitudes.removeLast();
        Logger.debug(TAG, "updateAmplitude: " + amplitude);
        // Linear map onto the min-to-max range. With min 10 px and max 90 px, amplitude 4048 gives
        // round(0.5 × 80) = 40, plus 10 = 50. Zero gives the minimum, and values above 8096 are
        // not clamped.
        barHeight = Float.valueOf(Math.round((amplitude / 8096f) * (maxBarHeight - minBarHeight))).intValue() + minBarHeight;
        postInvalidate();
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int left = (width - barWidth) / 2;
        int centerY = height / 2;

        barRect.set(left, centerY - barHeight, left + barWidth, centerY + barHeight);
        canvas.drawRoundRect(barRect, barWidth, barWidth, paint);

        for (Integer amplitude : amplitudes) {
            // Steps two bar widths at a time, so the gap between bars equals one bar width; newer
            // entries sit nearer the center.
            left += barWidth + barWidth;
            if (left > width)
                break;
            barRect.set(left, centerY - amplitude, left + barWidth, centerY + amplitude);

            canvas.drawRoundRect(barRect, barWidth, barWidth, paint);
        }

        left = (width - barWidth) / 2;
        for (Integer amplitude : amplitudes) {
            left -= barWidth + barWidth;
            if (left < 0)
                break;

            barRect.set(left, centerY - amplitude, left + barWidth, centerY + amplitude);
            canvas.drawRoundRect(barRect, barWidth, barWidth, paint);
        }
    }
}
