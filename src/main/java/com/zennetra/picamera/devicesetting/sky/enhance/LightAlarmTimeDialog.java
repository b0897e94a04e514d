/*
 * Shows a dialog listing alarm light durations from 10 to 60 seconds in steps of 5 and reports the
 * one tapped. The caller sets the current time and a listener before showing it. onStart then
 * builds the list adapter from the current selected time, so the marked row shows the value set at
 * that moment. Tapping a row dismisses the dialog and passes that row's value to the listener.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LightAlarmTimeDialog extends Dialog implements AdapterView.OnItemClickListener {

    private static final String TAG = "TimeListDialog";
    /**
     * Eleven fixed values. The row index given to onItemClick is used directly as an index into
     * this list.
     */
    private final List<Integer> timeValues = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);
    private ListView listView;
    /**
     * Zero unless set, and since zero is not in timeValues, no row is marked in that case.
     */
    private int selectedTime;
    private TimeSelectListener listener;

    public int getLayoutId() {
        return R.layout.dialog_camera_setting_alarm_light_time;
    }


    public LightAlarmTimeDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_camera_setting_alarm_light_time);
    }

    /**
     * Runs on every onStart, so showing the dialog again builds a new adapter that picks up a
     * changed selected time. It also stretches the window to full width and wraps its height.
     */
    protected void initList() {
        listView = findViewById(R.id.view_setting_alarm_light_time_list);
        listView.setAdapter(new TimeListAdapter(timeValues, selectedTime));
        listView.setOnItemClickListener(this);

        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }




    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only at the next onStart, since the adapter takes the value when it is built.
     */
    public void setSelectedTime(int selectedTime) {
        this.selectedTime = selectedTime;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }






    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        dismiss();
        if (listener != null) {
            listener.onTimeSelected(timeValues.get(index));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initList();
    }

    public interface TimeSelectListener {
        void onTimeSelected(int time);
    }

    private static class TimeItemHolder {
        private TextView titleView;
        private ImageView iconView;

        TimeItemHolder(View root) {
            titleView = root.findViewById(R.id.view_main_title);
            iconView = root.findViewById(R.id.view_right_icon);
        }
    }

    /**
     * Binds integer seconds to rows and marks the icon of the row whose value equals the selected
     * one; a null list becomes an empty one.
     */
    private static class TimeListAdapter extends BaseAdapter {
        private List<Integer> values;
        private int selectedValue = -1;

        public TimeListAdapter(List<Integer> values, int selected) {
            this.values = (values != null) ? values : new ArrayList<>();
            selectedValue = selected;
        }

        @Override
        public Integer getItem(int position) {
            return values.get(position);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup vg) {
            TimeItemHolder tih;
            // Reuses a recycled row only if it carries a holder tag; otherwise it inflates a row
            // and attaches a new holder.
            if (cv != null && cv.getTag() != null) {
                tih = (TimeItemHolder) cv.getTag();
            } else {
                cv = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_setting_light_alarm_time, vg, false);
                tih = new TimeItemHolder(cv);
                cv.setTag(tih);
            }

            // getItem returns Integer, which is unboxed for the comparison with the int selection.
            tih.iconView.setSelected(selectedValue == getItem(position));
            // The seconds value fills the light_delay_second format string.
            tih.titleView.setText(vg.getResources().getString(R.string.light_delay_second, values.get(position)));

            return cv;
        }
    }
}
