/*
 * Sets up a PTZ correction schedule: a switch, a time period and the days of the week it applies
 * to. The week layout's children act as day toggles, and a click listener keeps at least one of
 * them selected. The time item opens SelectTimePeriodActivity, and onActivityResult turns the
 * returned seconds-of-day period into the text shown on the item.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;

public class SettingPtzCorrectActivity extends BaseActivity implements View.OnClickListener {
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int REQUEST_CODE_SELECT_TIME = 200;
    private CommonSettingLayout weekLayout;
    private CommonSettingItemView2 correctTimeView;
    private CheckSettingItemView ptzCorrectView;

    /**
     * Toggles the clicked day, then undoes the toggle if it would leave no day selected. For
     * example, clicking the only selected day leaves it selected.
     */
    private View.OnClickListener weekItemClickListener = (view) -> {
        CheckSettingItemView2 item = (CheckSettingItemView2) view;
        boolean isSelected = item.isSelected();
        item.setSelected(!isSelected);

        if (!hasAnyDaySelected()) {
            //至少选择一天
            item.setSelected(isSelected);
        }
    };

    /**
     * Every child of weekLayout is treated as a CheckSettingItemView2. All days are cleared before
     * the first one is selected, so the screen starts with exactly one day chosen.
     */
    private void initWeekSelection() {
        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CheckSettingItemView2 view = (CheckSettingItemView2) weekLayout.getChildAt(i);
            view.setSelected(false);
            view.setOnClickListener(weekItemClickListener);
        }

        //默认选中第一项
        ((CheckSettingItemView2) weekLayout.getChildAt(0)).setSelected(true);
    }

    private boolean hasAnyDaySelected() {
        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (weekLayout.getChildAt(i).isSelected()) {
                return true;
            }
        }

        return false;
    }


    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingPtzCorrectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        ptzCorrectView = findViewById(R.id.view_ptz_correct);
        correctTimeView = findViewById(R.id.view_correct_time);
        weekLayout = findViewById(R.id.view_week);

        ptzCorrectView.setOnClickListener(this);
        correctTimeView.setOnClickListener(this);

        initWeekSelection();
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_SELECT_TIME) {
                // Times are seconds from midnight.
                DayOfWeekTimeInfo timeInfo = data.getParcelableExtra("EXTRA_PERIOD");
                int begin = timeInfo.getBeginTime();
                int end = timeInfo.getEndTime();
                Logger.info(TAG, "SelectTimePeriodActivity DayOfWeekTimeInfo getBeginTime="+ begin +"getEndTime="+ end);
                int startHour = begin / SECONDS_PER_HOUR;
                int startMin = begin / 60 % 60;

                //if endTime >= 24:00, show next day
                int endHour = end % (SECONDS_PER_HOUR * 24) / SECONDS_PER_HOUR;
                int endMin = end / 60 % 60;

                String timeText;
                if (end >= SECONDS_PER_HOUR * 24) {
                    //next day
                    timeText = String.format(getResources().getString(R.string.user_edit_time_nextday), startHour, startMin, endHour, endMin);
                } else {
                    //today
                    timeText = String.format(getResources().getString(R.string.user_edit_time_today), startHour, startMin, endHour, endMin);
                }
                correctTimeView.setOptionText(timeText);
            }

        }
        // The parent is still called after the time result is handled, and for every other request
        // code.
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.view_correct_time:
                // The picker opens with a 0 to 0 period and without day selection; the days come
                // from the week layout on this screen.
                SelectTimePeriodActivity.PeriodRequest pr = new SelectTimePeriodActivity.PeriodRequest();
                pr.title = getResources().getString(R.string.edit_time);
                pr.operate = false;
                pr.isWithoutDay = true;
                pr.isShutdownSettings = false;

                DayOfWeekTimeInfo t = new DayOfWeekTimeInfo();
                t.setBeginTime(0);
                t.setEndTime(0);

                pr.period = t;
                SelectTimePeriodActivity.start(this, pr, REQUEST_CODE_SELECT_TIME);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ptz_correct_settings);
    }
}
