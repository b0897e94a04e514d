/*
 * Lets the user pick a start and an end time for reminders. initUI makes both rows clickable and
 * prepares a single time picker dialog. A tap stores the row in selectedView and opens the picker,
 * and the chosen time is written as that row's right title. The times only change the displayed
 * text; nothing in this class stores or sends them.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView3;

public class RemindPeriodActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CameraSettingRemindPeri";
    private TimePickerDialogFragment timePickerDialog;
    private View selectedView;

    private CommonSettingItemView3 startTimeView;
    private CommonSettingItemView3 endTimeView;

    @Override
    protected void initUI() {
        // Both rows get the same listener again below; the later setOnClickListener calls replace
        // these.
        findViewById(R.id.view_start_time).setOnClickListener(this);
        findViewById(R.id.view_end_time).setOnClickListener(this);

        startTimeView = findViewById(R.id.view_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = findViewById(R.id.view_end_time);
        endTimeView.setOnClickListener(this);

        timePickerDialog = new TimePickerDialogFragment();
        // One dialog serves both rows; selectedView decides which row receives the time, so it
        // must be set before the dialog is shown.
        timePickerDialog.setTimePickerListener(new TimePickerDialogFragment.TimePickerListener() {
            @Override
            public void onTimeSelected(BaseDialogFragment dialog, String time) {
                if(selectedView instanceof CommonSettingItemView3) {
                    CommonSettingItemView3 selectedItem = (CommonSettingItemView3) selectedView;
                    selectedItem.setRightTitle(time);
                    dialog.dismiss();
                }
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {

            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.view_start_time:
            case R.id.view_end_time:
                // Records the tapped row before showing the picker, so onTimeSelected writes to
                // the row last tapped.
                selectedView = v;
                timePickerDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "timePickerDialog");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_setting_remind);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
