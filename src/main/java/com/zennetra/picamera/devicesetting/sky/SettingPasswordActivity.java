/*
 * Shows the camera password settings, with a password on/off item and two ways to change the
 * password. getData resolves the camera from the IoT id passed to start, and the two change
 * options hand off to separate screens.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingPasswordActivity.class.getSimpleName();
    TurnOnOffSettingItemView turnOnPasswordView;
    CommonSettingItemView2 changePhoneNumberView;
    CommonSettingItemView2 changeOldPasswordView;
    private CameraInfo device;

    private void onEmptyHook() {

    }

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingPasswordActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
        }

    }

    @Override
    protected void initUI() {
        turnOnPasswordView = (TurnOnOffSettingItemView) findViewById(R.id.view_turn_on_password);
        turnOnPasswordView.setOnClickListener(this);

        changePhoneNumberView = (CommonSettingItemView2) findViewById(R.id.view_change_password_use_phone_number);
        changePhoneNumberView.setOnClickListener(this);

        changeOldPasswordView = (CommonSettingItemView2) findViewById(R.id.view_change_password_use_old_password);
        changeOldPasswordView.setOnClickListener(this);

        // The camera is resolved here, after the views are wired, so it is ready before any click
        // that needs it.
        getData();
    }

    @Override
    public void onClick(View view) {
        Intent i = getIntent();
        switch (view.getId()) {
            case R.id.view_turn_on_password:
                handleTurnOnPassword();
                break;
            case R.id.view_change_password_use_phone_number:
                // Reuses this activity's own intent, which still carries "extra_iot_id", and
                // retargets it at the message-code screen.
                i.setClass(this, UpdatePwdMessageCodeActivity.class);
                startActivity(i);
                break;
            case R.id.view_change_password_use_old_password:
                // Hands over the CameraInfo resolved in getData.
                UpdatePwdByOldActivity.launch(this, device);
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

    private void handleTurnOnPassword() {
    }
}
