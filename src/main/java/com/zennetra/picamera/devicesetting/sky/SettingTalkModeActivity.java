/*
 * Shows two talk-mode rows, with the intercom row selected at start. Clicking either row selects
 * it and clears the other, so exactly one stays selected. The selection lives only in the views.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;

public class SettingTalkModeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CameraSettingTalkModeAc";
    private CommonTitleView titleView;
    private CheckSettingItemView2 intercomModeView;
    private CheckSettingItemView talkingModeView;

    public void setTalkMode(int mode) {

    }

    @Override
    protected void initUI() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        intercomModeView = (CheckSettingItemView2) findViewById(R.id.view_intercom_mode);
        intercomModeView.setOnClickListener(this);
        talkingModeView = (CheckSettingItemView) findViewById(R.id.view_talking_mode);
        talkingModeView.setOnClickListener(this);
        // Starts with intercom selected so that one row is always selected before any click.
        intercomModeView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Only the two mode rows get this listener in initUI; the title case finishes the screen
        // if it is ever clicked.
        switch (v.getId()) {
            case R.id.view_title:
                finish();
                break;
            case R.id.view_intercom_mode:
                // The clicked row is set selected and the other row is cleared.
                intercomModeView.setSelected(true);
                talkingModeView.setSelected(false);
                break;
            case R.id.view_talking_mode:
                talkingModeView.setSelected(true);
                intercomModeView.setSelected(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_talk_mode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
