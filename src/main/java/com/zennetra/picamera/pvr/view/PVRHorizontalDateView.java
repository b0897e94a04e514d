package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The playback screens' strip of days (date text yyyyMMdd), oldest on the left and today on the
 * right. Tapping a day selects it and tells the listener; the screens move the selection
 * themselves when the played time passes into another day. A day older than the strip extends it.
 */
public class PVRHorizontalDateView extends RecyclerView {

    public interface DateChangedListener {
        void onDateChanged(String newDate);
    }

    /** Days shown when nothing older has been chosen. */
    private static final int DAY_COUNT = 30;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("MM/dd\nEEE", Locale.getDefault());
    private final List<Long> days = new ArrayList<>();
    private final DayAdapter adapter = new DayAdapter();
    private DateChangedListener listener;
    private int selected = -1;

    public PVRHorizontalDateView(@NonNull Context context) {
        this(context, null);
    }

    public PVRHorizontalDateView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(todayStart());
        first.add(Calendar.DAY_OF_MONTH, -(DAY_COUNT - 1));
        fillDays(first.getTimeInMillis());
        select(days.size() - 1);
    }

    public void setOnDateChangedListener(DateChangedListener listener) {
        this.listener = listener;
    }

    /** The selected day as yyyyMMdd, or null. */
    public String getCurrentDateText() {
        return selected < 0 ? null : dayFormat.format(days.get(selected));
    }

    /** The selected day as a day count (its start time / one day). */
    public long getCurrentTime() {
        return selected < 0 ? -1 : days.get(selected) / DAY_MILLIS;
    }

    public void selectDate(String dateText) {
        setDate(dateText);
    }

    public void setCurrentDate(String dateText) {
        setDate(dateText);
    }

    public void updateDate(String dateText) {
        setDate(dateText);
    }

    /** Selects the day and scrolls it into view; the listener is not told. */
    public void setDate(String dateText) {
        int index = indexOf(dateText);
        if (index < 0) {
            return;
        }
        select(index);
        scrollToPosition(index);
    }

    public void scrollToDate(String dateText) {
        int index = indexOf(dateText);
        if (index >= 0) {
            scrollToPosition(index);
        }
    }

    private int indexOf(String dateText) {
        if (TextUtils.isEmpty(dateText)) {
            return -1;
        }
        long day;
        try {
            day = dayFormat.parse(dateText).getTime();
        } catch (ParseException e) {
            return -1;
        }
        if (day > todayStart()) {
            return -1;
        }
        if (days.isEmpty() || day < days.get(0)) {
            fillDays(day);
        }
        for (int i = 0; i < days.size(); i++) {
            if (dayFormat.format(days.get(i)).equals(dateText)) {
                return i;
            }
        }
        return -1;
    }

    private void fillDays(long firstDay) {
        String selectedText = getCurrentDateText();
        days.clear();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(firstDay);
        long today = todayStart();
        while (c.getTimeInMillis() <= today) {
            days.add(c.getTimeInMillis());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        selected = -1;
        adapter.notifyDataSetChanged();
        if (selectedText != null) {
            for (int i = 0; i < days.size(); i++) {
                if (dayFormat.format(days.get(i)).equals(selectedText)) {
                    selected = i;
                }
            }
        }
    }

    private void select(int index) {
        int old = selected;
        selected = index;
        if (old >= 0) {
            adapter.notifyItemChanged(old);
        }
        adapter.notifyItemChanged(index);
    }

    private static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private class DayAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
            text.setLayoutParams(new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            text.setGravity(Gravity.CENTER);
            return new ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView text = (TextView) holder.itemView;
            text.setText(labelFormat.format(days.get(position)));
            boolean isSelected = position == selected;
            text.setTextColor(isSelected ? Color.WHITE : Color.DKGRAY);
            text.setBackgroundColor(isSelected ? 0xFF2D8CF0 : Color.TRANSPARENT);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index < 0 || index == selected) {
                        return;
                    }
                    select(index);
                    if (listener != null) {
                        listener.onDateChanged(dayFormat.format(days.get(index)));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
