package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.jco.JMonitorAlarmSoundSelectActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarMarkActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarTypeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetMarkActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetTypeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Alarm settings of a jco camera (one channel): for each detection the camera supports, rows
 * that open its sensitivity, time and area screens (and type and mark for pets and cars), plus the
 * alarm sound. The type codes are those the NVR alarm screen passes to the same screens.
 */
public class JSettingAlarmActivity extends BaseActivity {

    private static final String TAG = JSettingAlarmActivity.class.getSimpleName();

    private CameraInfo cameraInfo;
    private LinearLayout rows;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set1_activity_jco_alarm);
        getData();
    }

    @Override
    protected void initUI() {
        ((CommonTitleView) findViewById(R.id.view_title)).setTitle(getString(R.string.set1_alarm));
        rows = findViewById(R.id.layout_content);
    }

    @Override
    protected void getData() {
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra("extra_iot_id"));
        addDisposable(CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    if (ok) {
                        showRows((CommonDeviceCapacity) cameraInfo.getIotDevice());
                    } else {
                        ToastUtil.show(getString(R.string.get_capacity_failed));
                    }
                }, e -> Logger.error(TAG, "requestCapacity: " + e.getMessage())));
    }

    private void showRows(CommonDeviceCapacity capacity) {
        rows.removeAllViews();
        final CameraInfo camera = cameraInfo;
        if (capacity.hasMd()) {
            addRow(R.string.set1_motion_area, v -> JMotionVideoActivity.startMotionVideo(this, camera));
            addRow(R.string.set1_motion_sensitivity, v -> JSettingSensitivityActivity.start(this, camera, 0));
            addRow(R.string.set1_motion_time, v -> JSettingAlarmTimeActivity.start(this, camera, 1));
        }
        if (capacity.hasPd()) {
            addRow(R.string.set1_human_area, v -> JHumanVideoActivity.startHumanVideo(this, camera));
            addRow(R.string.set1_human_sensitivity, v -> JSettingSensitivityActivity.start(this, camera, 1));
            addRow(R.string.set1_human_time, v -> JSettingAlarmTimeActivity.start(this, camera, 2));
        }
        if (capacity.hasVgrect()) {
            addRow(R.string.set1_rect_area, v -> JVGRectVideoActivity.start(this, camera));
            addRow(R.string.set1_rect_sensitivity, v -> JSettingSensitivityActivity.start(this, camera, 2));
            addRow(R.string.set1_rect_time, v -> JSettingAlarmTimeActivity.start(this, camera, 3));
        }
        if (capacity.hasVgline()) {
            addRow(R.string.set1_line_area, v -> JVGLineVideoActivity.start(this, camera));
            addRow(R.string.set1_line_sensitivity, v -> JSettingSensitivityActivity.start(this, camera, 3));
            addRow(R.string.set1_line_time, v -> JSettingAlarmTimeActivity.start(this, camera, 4));
        }
        if (capacity.hasPetDetection()) {
            addRow(R.string.set1_pet_area, v -> JPetVideoActivity.start(this, camera));
            addRow(R.string.set1_pet_type, v -> JPetTypeActivity.start(this, camera, 6));
            addRow(R.string.set1_pet_mark, v -> JPetMarkActivity.start(this, camera, 6));
            addRow(R.string.set1_pet_sensitivity, v -> JSettingSensitivityActivity.start(this, camera, 4));
            addRow(R.string.set1_pet_time, v -> JSettingAlarmTimeActivity.start(this, camera, 5));
        }
        if (capacity.hasCarDetection()) {
            addRow(R.string.set1_car_area, v -> JCarVideoActivity.launch(this, camera));
            addRow(R.string.set1_car_type, v -> JCarTypeActivity.launch(this, camera, 6));
            addRow(R.string.set1_car_mark, v -> JCarMarkActivity.launch(this, camera, 6));
            addRow(R.string.set1_car_sensitivity, v -> JSettingSensitivityActivity.start(this, camera, 5));
            addRow(R.string.set1_car_time, v -> JSettingAlarmTimeActivity.start(this, camera, 6));
        }
        if (capacity.hasSpeaker()) {
            addRow(R.string.set1_alarm_sound, v -> JMonitorAlarmSoundSelectActivity.start(this, camera));
        }
    }

    private void addRow(int title, View.OnClickListener listener) {
        CommonSettingItemView2 row = new CommonSettingItemView2(this);
        row.setMainTitle(getString(title));
        row.setOnClickListener(listener);
        rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
