package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.config.sub.TimeZoneItem;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.ToastUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * jco time zone list: the zones of timezone/JGTimeZone.json, the device's current one checked.
 * Picking one sends it to the device with the phone's current time (as the sync on the device
 * time screen does); that screen reads the device time again when it comes back.
 */
public class JSettingTimeZoneSelectActivity extends BaseActivity {

    private static final String TAG = JSettingTimeZoneSelectActivity.class.getSimpleName();
    private static final String EXTRA_TIMEZONE_ID = "extra_timezone_id";

    private CameraInfo cameraInfo;
    private CommonDevice deviceController;
    private ListView listView;
    private List<TimeZoneItem> zones = Collections.emptyList();

    public static void start(Context context, CameraInfo cameraInfo, int timezoneId) {
        Intent intent = new Intent(context, JSettingTimeZoneSelectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra(EXTRA_TIMEZONE_ID, timezoneId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set1_activity_common_list);
        getData();
    }

    @Override
    protected void initUI() {
        listView = findViewById(R.id.view_list);
        ((com.zennetra.picamera.view.CommonTitleView) findViewById(R.id.view_title)).setTitle(getString(R.string.set1_time_zone));
    }

    @Override
    protected void getData() {
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra("extra_iot_id"));
        deviceController = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        zones = loadZones();
        List<String> names = new ArrayList<>();
        int current = -1;
        int currentId = getIntent().getIntExtra(EXTRA_TIMEZONE_ID, -1);
        for (int i = 0; i < zones.size(); i++) {
            names.add(zones.get(i).getName());
            if (zones.get(i).getId() == currentId) {
                current = i;
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (current >= 0) {
            listView.setItemChecked(current, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectZone(zones.get(position));
            }
        });
    }

    private List<TimeZoneItem> loadZones() {
        try (Reader reader = new InputStreamReader(getAssets().open("timezone/JGTimeZone.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<TimeZoneItem>>() { }.getType());
        } catch (Exception e) {
            Logger.error(TAG, "loadZones: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    private void selectZone(TimeZoneItem zone) {
        long time = System.currentTimeMillis() / 1000;
        deviceController.setTimezoneAndTime(zone.getId(), time, new SettingCallback() {
            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<SettingResponse> response) {
                if (response.isSuccess() && response.getResult() != null) {
                    finish();
                } else {
                    ToastUtil.show(getString(R.string.setting_timezone_failed));
                }
            }
        });
    }
}
