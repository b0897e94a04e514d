/*
 * Shows the sharing menu for one camera, with one entry for sharing with a friend and one for
 * sharing through a QR code. launch passes the camera's IoT id under the same extra key that the
 * QR screen also reads. getData turns that id back into a CameraInfo from the session holder, and
 * onClick forwards that object to FriendShareActivity or SettingQrCodeShareActivity. initUI
 * attaches the listeners to both entries, and getData must have resolved device before either
 * entry is tapped.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;

public class SettingSharedActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = SettingSharedActivity.class.getSimpleName();
    private CommonSettingItemView2 friendShareItem;
    private CommonSettingItemView2 qrCodeShareItem;

    private CameraInfo device;

    public static void launch(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingSharedActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        if(getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(logTag, "deviceId: " + deviceId);

            device = App.getInstance().getSessionHolder().getCameraById(deviceId);
        }
    }

    @Override
    protected void initUI() {
        friendShareItem = findViewById(R.id.view_share_friend);
        friendShareItem.setOnClickListener(this);

        qrCodeShareItem = findViewById(R.id.view_share_via_qr_code);
        qrCodeShareItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both entries hand over the same CameraInfo; the QR screen takes only its IoT id and
        // looks it up again. Clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.view_share_friend: {
                FriendShareActivity.start(this, device);
                break;
            }

            case R.id.view_share_via_qr_code: {
                SettingQrCodeShareActivity.launch(this, device);
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_shared);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
