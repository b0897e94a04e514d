/*
 * Offers three period rows, of which only the last clicked stays selected, and a switch that
 * enables or disables an option layout. Every click goes through onClick. The period cases set all
 * three rows explicitly, and the switch case re-syncs the layout with the switch's checked state.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class SettingTimeGalleryActivity extends BaseActivity implements View.OnClickListener {
    private CheckSettingItemView2 oneYearView;
    private CheckSettingItemView2 oneMonthView;
    private CheckSettingItemView2 oneWeekView;
    private TurnOnOffSettingItemView switcherView;
    private CommonSettingLayout infraredOptionLayout;

    /**
     * The layout is enabled exactly when the switch is checked, read at the time of the call.
     */
    private void updateInfraredLayout() {
        infraredOptionLayout.setEnabled(switcherView.isChecked());
    }

    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingTimeGalleryActivity.class);
        // The camera is passed by id under "extra_device_id".
        intent.putExtra("extra_device_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        oneYearView = (CheckSettingItemView2) findViewById(R.id.view_one_year);
        oneYearView.setOnClickListener(this);
        oneMonthView = (CheckSettingItemView2) findViewById(R.id.view_one_month);
        oneMonthView.setOnClickListener(this);
        oneWeekView = (CheckSettingItemView2) findViewById(R.id.view_one_week);
        oneWeekView.setOnClickListener(this);
        switcherView = (TurnOnOffSettingItemView) findViewById(R.id.view_switcher);
        switcherView.setOnClickListener(this);
        infraredOptionLayout = (CommonSettingLayout) findViewById(R.id.layout_infrared_option);
        // Syncs the layout with the switch's starting state before any click.
        updateInfraredLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_gallery);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each period case sets all three rows, so after any period click exactly one row is
        // selected; for example, clicking one month clears year and week.
        switch (v.getId()) {
            case R.id.view_one_year:
                oneYearView.setSelected(true);
                oneMonthView.setSelected(false);
                oneWeekView.setSelected(false);
                break;
            case R.id.view_one_month:
                oneYearView.setSelected(false);
                oneMonthView.setSelected(true);
                oneWeekView.setSelected(false);
                break;
            case R.id.view_one_week:
                oneYearView.setSelected(false);
                oneMonthView.setSelected(false);
                oneWeekView.setSelected(true);
                break;
            case R.id.view_switcher:
                // Reads the switch state at click time and applies it to the option layout.
                updateInfraredLayout();
                break;
        }
    }
}
