package com.zennetra.picamera.devicesetting.sky;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The list of time periods of a plan (alarm notify, shutdown, cruise): one row "HH:mm - HH:mm"
 * per period, in seconds from midnight. A tap on a row reports its position and period. The
 * checks tell whether a period overlaps (on a common day), or comes within a gap of, the other periods.
 */
public class TimePeriodsAdapter extends RecyclerView.Adapter<TimePeriodsAdapter.PeriodHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, DayOfWeekTimeInfo period);
    }

    private final List<DayOfWeekTimeInfo> periods = new ArrayList<>();
    private boolean itemsVisible = true;
    private OnItemClickListener listener;

    /** True when the plan covers the whole day (see DayOfWeekTimeInfo.isAllDay). */
    public static boolean isAllDay(DayOfWeekTimeInfo[] periods) {
        return DayOfWeekTimeInfo.isAllDay(periods);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Hidden rows are not listed (the count is 0) but are kept. */
    public void setItemsVisible(boolean visible) {
        itemsVisible = visible;
        notifyDataSetChanged();
    }

    public void addPeriod(DayOfWeekTimeInfo period) {
        periods.add(period);
        notifyDataSetChanged();
    }

    public void updatePeriod(int index, DayOfWeekTimeInfo period) {
        periods.set(index, period);
        notifyDataSetChanged();
    }

    public void removePeriod(int index) {
        if (index >= 0 && index < periods.size()) {
            periods.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clearPeriods() {
        periods.clear();
        notifyDataSetChanged();
    }

    public List<DayOfWeekTimeInfo> getPeriods() {
        return new ArrayList<>(periods);
    }

    public DayOfWeekTimeInfo[] getPeriodArray() {
        return periods.toArray(new DayOfWeekTimeInfo[0]);
    }

    /** True when period overlaps one of the periods. */
    public boolean hasConflict(DayOfWeekTimeInfo period) {
        return hasConflictAt(-1, period);
    }

    /** As hasConflict, leaving out the row at index (the one being edited). Periods on no common day don't conflict. */
    public boolean hasConflictAt(int index, DayOfWeekTimeInfo period) {
        for (int i = 0; i < periods.size(); i++) {
            DayOfWeekTimeInfo other = periods.get(i);
            if (i != index && !Collections.disjoint(days(period), days(other))
                    && period.getBeginTime() < other.getEndTime() && other.getBeginTime() < period.getEndTime()) {
                return true;
            }
        }
        return false;
    }

    /** The days of a period: its day list, or its one day when it has no list. */
    private static List<Integer> days(DayOfWeekTimeInfo period) {
        return period.getDaysOfWeek() != null ? period.getDaysOfWeek() : Collections.singletonList(period.getDayOfWeek());
    }

    /** True when period starts or ends less than gapSeconds away from another period (not index). */
    public boolean isTooClose(int index, DayOfWeekTimeInfo period, int gapSeconds) {
        for (int i = 0; i < periods.size(); i++) {
            DayOfWeekTimeInfo other = periods.get(i);
            if (i == index) {
                continue;
            }
            int gap = Math.max(other.getBeginTime() - period.getEndTime(), period.getBeginTime() - other.getEndTime());
            if (gap >= 0 && gap < gapSeconds) {
                return true;
            }
        }
        return false;
    }

    static String formatPeriod(DayOfWeekTimeInfo period) {
        return formatTime(period.getBeginTime()) + " - " + formatTime(period.getEndTime());
    }

    private static String formatTime(int seconds) {
        int minutes = (seconds / 60) % (24 * 60);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    @Override
    public int getItemCount() {
        return itemsVisible ? periods.size() : 0;
    }

    @NonNull
    @Override
    public PeriodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PeriodHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PeriodHolder holder, int position) {
        final DayOfWeekTimeInfo period = periods.get(position);
        holder.textView.setText(formatPeriod(period));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos, periods.get(pos));
                }
            }
        });
    }

    static class PeriodHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        PeriodHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
