package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date with a back and a forward arrow on the playback screens: the arrows move one day (never
 * past the latest day set) and tell the listener the old and new time; a tap on the date itself
 * goes to the view's click listener (the screens open the calendar).
 */
public class DateArrowPicker extends LinearLayout {

    public interface DateChangeListener {
        void onDateChanged(long oldValue, long newValue);
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final TextView previous;
    private final TextView dateText;
    private final TextView next;
    private long date = System.currentTimeMillis();
    private long maxDate = Long.MAX_VALUE;
    private DateChangeListener listener;

    public DateArrowPicker(Context context) {
        this(context, null);
    }

    public DateArrowPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        previous = arrow(context, "<", -1);
        dateText = new TextView(context);
        dateText.setGravity(Gravity.CENTER);
        next = arrow(context, ">", 1);
        addView(previous);
        addView(dateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(next);
        refresh();
    }

    private TextView arrow(Context context, String text, final int days) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(96);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                move(days);
            }
        });
        return view;
    }

    private void move(int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        if (!isSameOrBefore(c.getTimeInMillis(), maxDate)) {
            return;
        }
        long old = date;
        date = c.getTimeInMillis();
        refresh();
        if (listener != null) {
            listener.onDateChanged(old, date);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        dateText.setOnClickListener(l);
    }

    public void setOnDateChangedListener(DateChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the day of the time; the listener is not told. */
    public void setDate(long timeMillSec) {
        date = timeMillSec;
        refresh();
    }

    public long getDate() {
        return date;
    }

    /** The forward arrow stops at the day of this time. */
    public void setMaxDate(long timeMillSec) {
        maxDate = timeMillSec;
        refresh();
    }

    private void refresh() {
        dateText.setText(format.format(date));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        next.setEnabled(isSameOrBefore(c.getTimeInMillis(), maxDate));
    }

    /** Whether the day of a is the day of b or an earlier one. */
    private boolean isSameOrBefore(long a, long b) {
        return b == Long.MAX_VALUE || format.format(a).compareTo(format.format(b)) <= 0;
    }
}
