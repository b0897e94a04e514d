/*
 * Lists the time zones handed over by SettingTimeZoneActivity and applies the tapped one to the
 * camera. getData reads the camera id, list and current index from the intent, builds the device
 * service and fills the ListView through TimeZoneAdapter, which marks one row as selected. A tap
 * calls setTimeZone, which shows the loading view and sends the zone through CameraSettings. A
 * reply with code 200 returns the zone's name and id as RESULT_OK and closes the screen, while any
 * other code shows a toast and leaves the list open. initUI must run before getData because
 * listView is used there.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

import java.util.ArrayList;
import java.util.List;

public class SettingTimeZoneSelectActivity extends BaseActivity
{
    private static final String TAG = SettingTimeZoneSelectActivity.class.getSimpleName();
    private CameraInfo device = null;
    private CameraSettings deviceService;
    private ArrayList<LocalTimeZone> timeZones = null;
    private ListView listView;
    private TimeZoneAdapter adapter;
    private int selectedIndex = 0;

    private LoadingView loadingView;

    /**
     * Started for a result with a request code from the caller's genRequestCode, so the chosen
     * zone reaches the caller's onActivityResult.
     */
    public static void launch(BaseActivity context, CameraInfo device,
            ArrayList<LocalTimeZone> timezones, int index)
    {
        Intent intent = new Intent(context, SettingTimeZoneSelectActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        // putParcelableArrayListExtra requires LocalTimeZone to be Parcelable; the list is rebuilt
        // from the extra on the receiving side.
        intent.putParcelableArrayListExtra("extra_timezone_list", timezones);
        intent.putExtra("extra_timezone_id", index);

        context.startActivityForResult(intent, context.genRequestCode());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_zone_select);
        getData();
    }

    @Override
    protected void getData()
    {
        if (getIntent() != null)
        {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            timeZones = intent.getParcelableArrayListExtra("extra_timezone_list");
            // A missing index defaults to 0, the first row.
            selectedIndex = intent.getIntExtra("extra_timezone_id", 0);
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
        }

        deviceService = (CameraSettings) IotDeviceFactory.createDevice(device);

        adapter = new TimeZoneAdapter(timeZones);
        listView.setAdapter(adapter);
        // setSelection scrolls the list so the current zone is in view, while the adapter's index
        // draws its check mark; for index 12 both point at the thirteenth row.
        listView.setSelection(selectedIndex);
        adapter.setSelectedIndex(selectedIndex);

    }

    @Override
    protected void initUI()
    {
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        listView = (ListView) findViewById(R.id.view_timezone_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row position is used directly as the index into timeZones.
                setTimeZone(position);
                EventTracker.trackPageAction(SettingTimeZoneSelectActivity.this);
            }
        });
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        compositeDisposable.clear();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    private void setTimeZone(int index)
    {
        loadingView.setVisibility(View.VISIBLE);
        // Final copy of the tapped position so the anonymous callback can capture it and report
        // the row that was sent.
        final int selectIndex = index;
        deviceService.setTimeZone(timeZones.get(index), new DeviceCallback()
        {
            @Override
            public boolean callbackOnMainThread()
            {
                // Asks for the reply on the main thread, since onResult touches views and finishes
                // the activity.
                return true;
            }

            @Override
            public void onResult(@NonNull DeviceResponse response)
            {
                Logger.info(TAG,
                        "setTimeZone, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
                // A reply after the screen has stopped is only logged; the loading view, result
                // and list are left as they are.
                if (!isStartedState())
                {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                // Success is judged by code 200 alone; isSuccess is only written to the log.
                if (response.getCode() == 200)
                {
                    selectedIndex = selectIndex;
                    adapter.setSelectedIndex(selectedIndex);

                    Intent intent = new Intent();
                    intent.putExtra("extra_timezone_name", timeZones.get(selectIndex).getName());
                    // The zone's id, not the row position, is returned; the caller stores it as
                    // its selected index.
                    intent.putExtra("extra_timezone_id", timeZones.get(selectIndex).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    // The screen stays open after a failure so another zone can be tried.
                    setResult(RESULT_CANCELED);
                    ToastUtil.show(getString(R.string.setting_timezone_failed));
                }
            }
        });
    }

    /**
     * Draws each zone name with a right icon whose selected state marks the one row at
     * selectedIndex.
     */
    private static class TimeZoneAdapter extends BaseAdapter
    {

        private List<LocalTimeZone> timeZones;
        private int selectedIndex = 0;

        public TimeZoneAdapter(List<LocalTimeZone> list)
        {
            this.timeZones = list;
        }

        public void setSelectedIndex(int index)
        {
            selectedIndex = index;
        }

        @Override
        public int getCount()
        {
            // A null list gives zero rows, so getView is never asked for one.
            return timeZones != null ? timeZones.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return timeZones != null ? timeZones.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Row views are inflated only when the list has none to recycle.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_timezone_select, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.view_timezone);
            ImageView rightIconView = convertView.findViewById(R.id.view_right_icon);

            textView.setText(timeZones.get(position).getName());
            // Both branches are needed because a recycled view keeps the selected state of the row
            // it last showed.
            if (selectedIndex == position)
            {
                rightIconView.setSelected(true);
            }
            else
            {
                rightIconView.setSelected(false);
            }

            return convertView;
        }

    }
}
