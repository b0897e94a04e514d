/*
 * Offers ways to change an NVR camera's password. initUI finds the three setting items, sets this
 * activity as their click listener, and then resolves the camera from the IoT id extra that launch
 * supplies. A click either opens a password-change screen or, for the switch, calls
 * togglePassword.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.sky.UpdatePwdByOldActivity;
import com.zennetra.picamera.devicesetting.sky.UpdatePwdMessageCodeActivity;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class NvrSettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NvrSettingPasswordActivity.class.getSimpleName();

    CommonSettingItemView2 oldPasswordItem;
    CommonSettingItemView2 phoneNumberItem;
    TurnOnOffSettingItemView passwordSwitch;

    private CameraInfo cameraInfo;

    private void togglePassword() {

    }

    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingPasswordActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // The extra key matches the one getData reads.
        context.startActivity(intent);
    }

    private void updatePasswordSwitch() {

    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String id = getIntent().getStringExtra("extra_iot_id");
            this.cameraInfo = App.getInstance().getSessionHolder().getCameraById(id);
        }
    }

    @Override
    protected void initUI() {
        passwordSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_turn_on_password);
        passwordSwitch.setOnClickListener(this);
        phoneNumberItem = (CommonSettingItemView2) findViewById(R.id.view_change_password_use_phone_number);
        phoneNumberItem.setOnClickListener(this);
        oldPasswordItem = (CommonSettingItemView2) findViewById(R.id.view_change_password_use_old_password);
        oldPasswordItem.setOnClickListener(this);
        // Runs after the listeners are attached but within initUI, so cameraInfo is set before any
        // click can reach onClick.
        getData();
    }

    @Override
    public void onClick(View v) {
        // The phone-number branch reuses this activity's own launch intent: setClass retargets it,
        // so its extras, including extra_iot_id, reach the next screen.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.view_change_password_use_phone_number:
                intent.setClass(this, UpdatePwdMessageCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.view_change_password_use_old_password:
                // The old-password branch passes the resolved CameraInfo to that screen's launch
                // method instead.
                UpdatePwdByOldActivity.launch(this, cameraInfo);
                break;
            case R.id.view_turn_on_password:
                togglePassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
