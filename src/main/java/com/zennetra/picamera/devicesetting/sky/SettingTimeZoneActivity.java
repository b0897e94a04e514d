/*
 * Shows the camera's current time zone and hands off choosing a new one. It first reads the zone
 * list from a JSON asset. It then asks DevicePropertyLoader for the camera's properties and, on
 * success, takes the zone from device.getIpcState() to set the label and selectedIndex. Tapping
 * the row opens SettingTimeZoneSelectActivity with the list and selectedIndex, and its result
 * comes back through onActivityResult, which updates the same label and index. initUI must assign
 * loadingView and timeZoneItem before getData runs, because getData uses them.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SettingTimeZoneActivity extends BaseActivity
{
    private static final String TAG = SettingTimeZoneActivity.class.getSimpleName();
    private CameraInfo device = null;
    /**
     * Zone list parsed from the asset; a zone's id is used as its position in this list, both here
     * and in the picker's result.
     */
    private ArrayList<LocalTimeZone> timeZones = null;

    private LoadingView loadingView;
    private CommonSettingItemView2 timeZoneItem;
    /**
     * Position of the current zone in timeZones, kept in step with the device state or the picker
     * result and passed to the picker so it opens on that row; 0 until either arrives.
     */
    private int selectedIndex = 0;

    public static void launch(Context context, CameraInfo device)
    {
        Intent intent = new Intent(context, SettingTimeZoneActivity.class);
        // Only the IoT id travels in the intent; the receiving screen looks the camera up again in
        // the session holder.
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_zone);
        getData();
    }

    @Override
    protected void getData()
    {
        if (getIntent() != null)
        {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
        }

        // The list has to exist before the request, because a successful reply maps the device's
        // zone id to a name in it.
        timeZones = loadTimeZones();

        requestDeviceProperty();
    }

    private void requestDeviceProperty()
    {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().loadProperty(device, new DevicePropertyLoader.PropertyCallback()
        {
            @Override
            public void onSuccess(@NonNull DeviceProperty propertyValue)
            {
                // The callback's own argument is not read; the label is built from the state kept
                // on device.
                updateTimeZoneView();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed()
            {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtil.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void initUI()
    {
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        timeZoneItem = (CommonSettingItemView2) findViewById(R.id.view_time_zone);
        timeZoneItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingTimeZoneSelectActivity.launch(SettingTimeZoneActivity.this, device,
                        timeZones, selectedIndex);
            }

        });
    }

    private void updateTimeZoneView()
    {
        DeviceProperties propertyValue = (DeviceProperties) device.getIpcState();
        if (propertyValue != null)
        {
            if (propertyValue.getNewTimeZone() != null)
            {
                LocalTimeZone localTimeZone = propertyValue.getNewTimeZone().getValue();
                if (localTimeZone != null)
                {
                    // The time zone id doubles as its index in the list
                    String timeZoneName = timeZones.get(localTimeZone.getId()).getName();
                    // For example, a stored id of 5 shows the name of the sixth entry and makes 5
                    // the picker's starting row.
                    timeZoneItem.setOptionText(timeZoneName);
                    selectedIndex = localTimeZone.getId();
                }
            }
        }
        else
        {
            Logger.warn(TAG, "propertyValue is null");
        }
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker, or one that returns no data, leaves both the label and selectedIndex
        // unchanged.
        if (resultCode == RESULT_OK && data != null)
        {
            String timeZoneName = data.getStringExtra("extra_timezone_name");
            // The picker returns the zone's id here; if the extra is missing, the previous index
            // is kept.
            selectedIndex = data.getIntExtra("extra_timezone_id", selectedIndex);

            timeZoneItem.setOptionText(timeZoneName);
        }
    }

    public ArrayList<LocalTimeZone> loadTimeZones()
    {
        ArrayList<LocalTimeZone> timeZones = new ArrayList<LocalTimeZone>();
        // Both streams are closed by try-with-resources; a read failure is printed and the empty
        // list created above is returned, leaving the picker with no rows.
        try (InputStream inputstream = getAssets().open("timezone/timezone.json");
             InputStreamReader streamReader =
                    new InputStreamReader(inputstream, StandardCharsets.UTF_8))
        {
            // An anonymous TypeToken subclass carries the generic List<LocalTimeZone> type so Gson
            // builds LocalTimeZone objects rather than maps.
            timeZones = new Gson().fromJson(streamReader, new TypeToken<List<LocalTimeZone>>()
            {
            }.getType());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return timeZones;
    }
}
