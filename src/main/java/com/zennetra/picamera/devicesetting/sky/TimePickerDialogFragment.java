package com.zennetra.picamera.devicesetting.sky;

import android.view.View;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

import java.util.Locale;

/**
 * A 24-hour time picker laid over the screen; confirm hands the time to the listener as "HH:mm".
 */
public class TimePickerDialogFragment extends BaseDialogFragment {

    public interface TimePickerListener extends DialogListener {
        void onTimeSelected(BaseDialogFragment dialog, String time);
    }

    private TimePickerListener timePickerListener;

    public void setTimePickerListener(TimePickerListener listener) {
        this.timePickerListener = listener;
        setListener(listener);
    }

    public void showDialog(FragmentManager manager, int containerId, String tag) {
        show(manager, containerId, tag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.set1_dialog_time_picker;
    }

    @Override
    protected void initViews(View root) {
        final TimePicker picker = root.findViewById(R.id.view_time_picker);
        picker.setIs24HourView(true);
        root.findViewById(R.id.view_confirm).setOnClickListener(v -> {
            if (timePickerListener != null) {
                timePickerListener.onTimeSelected(this, String.format(Locale.US, "%02d:%02d", picker.getHour(), picker.getMinute()));
                timePickerListener.onConfirm(this);
            }
        });
        root.findViewById(R.id.view_cancel).setOnClickListener(v -> {
            if (timePickerListener != null) {
                timePickerListener.onCancel(this);
            }
            dismiss();
        });
    }
}
