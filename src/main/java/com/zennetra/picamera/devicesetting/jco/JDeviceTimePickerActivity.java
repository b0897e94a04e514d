/*
 * Sets a camera's clock from a date picker and a 24-hour time picker. The camera is found by the
 * iot id passed in by `start` and wrapped in a `CommonDevice`, the same way as the other device
 * setting screens. A click on save combines the pickers into a `Calendar`, converts it to whole
 * seconds and sends it with `setTime` while a loading view is shown. The screen closes only when
 * the device reports success; any other outcome shows a setting-failed toast.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.Calendar;

public class JDeviceTimePickerActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JDeviceTimePickerActivity.class.getSimpleName();

    private DatePicker datePicker = null;
    private TimePicker timePicker = null;

    private CameraInfo cameraInfo = null;
    private CommonDevice deviceApi = null;
    private LoadingView loadingView;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JDeviceTimePickerActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_setting_device_time_picker);
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + deviceId);

            cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
            // The factory result is cast to `CommonDevice`, which provides the `setTime` call used
            // when saving.
            deviceApi = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            initParams();
            initVariables();
            loadData();
        }
    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListeners() {
        // The 24-hour mode is set here, so `timePicker` must already be assigned by `findViews`,
        // which `initUI` calls first.
        this.timePicker.setIs24HourView(true);
        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTime();
            }
        });
    }

    @Override
    public void findViews() {
        timePicker = findViewById(R.id.view_time_picker);
        datePicker = findViewById(R.id.view_date_picker);
        loadingView = findViewById(R.id.view_loading);
    }

    private void saveTime() {
        // `Calendar.getInstance()` starts at the current moment in the default time zone, and only
        // the year through minute fields are overwritten. Seconds and milliseconds therefore keep
        // the current values: picking 08:30 at 14:05:42 gives 08:30:42 on the chosen day.
        // `DatePicker` months are zero-based, like `Calendar.MONTH`, so they are copied without
        // adjustment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        // This is milliseconds since the epoch, and dividing by 1000 below truncates it to whole
        // seconds, so 1234567 ms is sent as 1234.
        long timeMills = calendar.getTimeInMillis();

        // When there is no device, the method returns before the loading view is shown, so nothing
        // on screen changes.
        if (deviceApi == null) return;

        loadingView.setVisibility(View.VISIBLE);
        deviceApi.setTime(timeMills / 1000, new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> result) {
                // The response can arrive after the activity is destroyed; returning early avoids
                // touching its views.
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                // Closing needs three things: a successful result, a non-null body and
                // `isSuccess()` on that body. Every other case falls through to the toast.
                if (result.isSuccessful()) {
                    SettingResponse response = result.getResult();
                    if (response != null && response.isSuccess()) {
                        finish();
                        return;
                    }
                }

                ToastUtil.show(getString(R.string.setting_failed));
            }
        });
    }
}
