package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.alarm.DetectRegionConfig;
import com.zennetra.picamera.alarm.HumanDetectConfig;
import com.zennetra.picamera.alarm.HumanDetectSettings;
import com.zennetra.picamera.alarm.MotionConfig;
import com.zennetra.picamera.alarm.MotionDetectConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.ToastUtil;

/**
 * The weekly alarm time of one jco detection: the grid shows the detection's time strategy as
 * the device reports it; save sends the grid back under the key "timestrategy". Alarm types:
 * 1 motion, 2 human, 3 area, 4 line crossing, 5 pet (loiter), 6 vehicle (cross border).
 */
public class JSettingAlarmTimeActivity extends BaseActivity {

    private static final String EXTRA_ALARM_TYPE = "extra_alarm_type";

    private CommonDevice deviceApi;
    private int alarmType;
    private AlarmTimeRectView timeRectView;
    private View loadingView;

    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JSettingAlarmTimeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra(EXTRA_ALARM_TYPE, alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set1_activity_jco_alarm_time);
        getData();
    }

    @Override
    protected void initUI() {
        timeRectView = findViewById(R.id.view_time_rect);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_save).setOnClickListener(v -> save());
        findViewById(R.id.layout_clean).setOnClickListener(v -> timeRectView.setDataFromIntBit(new int[7]));
    }

    @Override
    protected void getData() {
        CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra("extra_iot_id"));
        alarmType = getIntent().getIntExtra(EXTRA_ALARM_TYPE, 1);
        deviceApi = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        load();
    }

    private abstract class StrategyCallback<T> extends ResponseCallback<T> {
        abstract String strategy(T config);

        @Override
        public boolean isMainThread() {
            return true;
        }

        @Override
        public void onResponse(Response2<T> response) {
            loadingView.setVisibility(View.INVISIBLE);
            if (response.isSuccess() && response.getResult() != null) {
                timeRectView.setDataFromIntBit(JcpParser.parseTimeStrategy(strategy(response.getResult())));
            } else {
                ToastUtil.show(getString(R.string.request_fail));
            }
        }
    }

    private void load() {
        loadingView.setVisibility(View.VISIBLE);
        switch (alarmType) {
            case 1:
                deviceApi.queryMotionDetectConfig(new StrategyCallback<MotionDetectConfig>() {
                    String strategy(MotionDetectConfig c) { return c.getTimeStrategy(); }
                });
                break;
            case 2:
                deviceApi.queryHumanDetectConfig(new StrategyCallback<HumanDetectConfig>() {
                    String strategy(HumanDetectConfig c) { return c.getTimeStrategy(); }
                });
                break;
            case 3:
                deviceApi.queryRectDetectConfig(new StrategyCallback<MotionConfig>() {
                    String strategy(MotionConfig c) { return c.getTimeStrategy(); }
                });
                break;
            case 4:
                deviceApi.queryLineDetectRegion(new StrategyCallback<DetectRegionConfig>() {
                    String strategy(DetectRegionConfig c) { return c.getTimeStrategy(); }
                });
                break;
            case 5:
                deviceApi.queryLineDetectSettings(new StrategyCallback<HumanDetectSettings>() {
                    String strategy(HumanDetectSettings c) { return c.getTimeStrategy(); }
                });
                break;
            default:
                deviceApi.queryObjectDetectConfig(new StrategyCallback<AlarmConfig>() {
                    String strategy(AlarmConfig c) { return c.getTimeStrategy(); }
                });
                break;
        }
    }

    private void save() {
        SettingRequest request = new SettingRequest();
        request.put("timestrategy", JcpParser.buildTimeStrategy(timeRectView.getWeekDaysAsIntBit()));
        SettingCallback callback = new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                loadingView.setVisibility(View.INVISIBLE);
                ToastUtil.show(getString(response.isSuccess() ? R.string.setting_success : R.string.setting_failed));
                load();
            }
        };
        loadingView.setVisibility(View.VISIBLE);
        switch (alarmType) {
            case 1:
                deviceApi.setMotionDetectConfig(request, callback);
                break;
            case 2:
                deviceApi.setHumanDetectConfig(request, callback);
                break;
            case 3:
                deviceApi.setRectDetectConfig(request, callback);
                break;
            case 4:
                deviceApi.setLineDetectConfig(request, callback);
                break;
            case 5:
                deviceApi.setLineDetectConfig(request, callback);
                break;
            default:
                deviceApi.setObjectDetectConfig(request, callback);
                break;
        }
    }
}
