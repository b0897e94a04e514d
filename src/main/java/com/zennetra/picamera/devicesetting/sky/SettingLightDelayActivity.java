/*
 * Shows the fill-light delay choices, 10 to 60 seconds in steps of five, as a single-choice list
 * and writes the picked value to the camera. getData looks the camera up by the id that start put
 * in the intent, builds the device controller and calls loadData, which asks CapacityChecker for
 * the device capacity off the main thread. Once that succeeds, bindDevice creates a DelayPresenter
 * that hooks item clicks and marks the row matching the cached fill-light duration. A click sends
 * the new duration through setFillLightConfig and moves the mark only after the device accepts it.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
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
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RecordConfig;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingLightDelayActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = SettingLightDelayActivity.class.getSimpleName();
    private IotDeviceControl iotDevice;
    private LoadingView loadingView;
    private ListView delayListView;
    private CameraInfo cameraInfo;
    private DelayPresenter presenter = null;
    private boolean capacityPending = false;
    /**
     * Row positions index this list, so the adapter, selectDelay and setDelayTime all map between
     * a position and a number of seconds through it; position 4 is 30 seconds.
     */
    private final List<Integer> delayTimes = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);

    /**
     * Single-choice adapter: each row shows one duration, and only the row at selectedPosition has
     * its icon selected.
     */
    private static class DelayAdapter extends BaseAdapter {
        private List<Integer> delayTimes;
        /**
         * -1 matches no row, so nothing is marked until a position is set.
         */
        private int selectedPosition = -1;

        public DelayAdapter(List<Integer> delayTimes) {
            // A null list becomes an empty one, giving a list with no rows instead of a failure in
            // getCount.
            this.delayTimes = delayTimes == null ? new ArrayList<Integer>() : delayTimes;
        }

        @Override
        public Integer getItem(int position) {
            return delayTimes.get(position);
        }

        /**
         * Redraws the list so the old row loses its mark and the new one gains it.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return delayTimes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DelayViewHolder holder = null;
            // A recycled view without a holder tag is handled like a missing one and inflated
            // afresh.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                holder = new DelayViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DelayViewHolder) convertView.getTag();
            }
            holder.icon.setSelected(selectedPosition == position);
            // The string resource formats the seconds value, so row 0 shows 10.
            holder.title.setText(parent.getResources().getString(R.string.light_delay_second, delayTimes.get(position)));
            return convertView;
        }
    }

    private static class DelayViewHolder {
        private TextView title;
        private ImageView icon;

        DelayViewHolder(View itemView) {
            title = itemView.findViewById(R.id.view_main_title);
            icon = itemView.findViewById(R.id.view_right_icon);
        }
    }


    /**
     * Ties the list to the device: it reads the current duration from the cached DeviceProperties
     * state and sends changes through iotDevice.
     */
    private class DelayPresenter implements ConfirmListener, AdapterView.OnItemClickListener {

        private CommonDeviceCapacity device;

        public DelayPresenter(CommonDeviceCapacity deviceCapacity) {
            this.device = deviceCapacity;
        }

        /**
         * Finds the row for a duration in seconds. A value not in the list leaves position at 0,
         * so a device duration of 12 marks the 10-second row, while 25 marks position 3.
         */
        private void selectDelay(int value) {
            int position = 0;
            for (int i = 0; i < delayTimes.size(); i++) {
                if (delayTimes.get(i) == value) {
                    position = i;
                    break;
                }
            }
            DelayAdapter adapter = (DelayAdapter) delayListView.getAdapter();
            adapter.setSelectedPosition(position);
        }

        @Override
        public void bindListeners() {
            delayListView.setOnItemClickListener(this);
        }

        @Override
        public void loadState() {
            // Reads the fill-light record from the cached state; if the cache holds none, no row
            // is marked.
            RecordConfig record = ((DeviceProperties) cameraInfo.getIpcState()).getFillLight().getValue();
            if (record != null) {
                selectDelay(record.getDuration());
            }
        }

        /**
         * position comes straight from the clicked row, so position 2 sends a duration of 20.
         */
        protected void setDelayTime(final int position) {
            if (iotDevice == null) {
                Logger.warn(TAG, "setDelayTime: iotDevice is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // record is the one held in the cached state. Its duration changes before the request
            // goes out, and previousDuration keeps the old value so it can be put back if the
            // device refuses.
            final RecordConfig record = ((DeviceProperties)cameraInfo.getIpcState()).getFillLight().getValue();
            if (record == null) {
                loadingView.setVisibility(View.INVISIBLE);
                Logger.warn(TAG, "setDelayTime: fill-light record is null");
                ToastUtil.show(getString(R.string.setting_failed));
                return;
            }
            int previousDuration = record.getDuration();
            record.setDuration(delayTimes.get(position));
            iotDevice.setFillLightConfig(record, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setDelayTime:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both the success flag and code 200; anything else counts as a
                    // refusal.
                    if (response.isSuccess() && response.getCode() == 200) {
                        DelayAdapter adapter = (DelayAdapter) delayListView.getAdapter();
                        adapter.setSelectedPosition(position);
                    } else {
                        // restore the previous duration when the device rejects the change
                        record.setDuration(previousDuration);
                        Logger.warn(TAG, "setDelayTime onResponse: " + response);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every click, including one on the row already marked, sends a request.
            setDelayTime(position);
        }
    }

    private DelayPresenter createPresenter(CommonDeviceCapacity device) {
        return new DelayPresenter(device);
    }

    /**
     * The camera is passed by its iot id only; getData looks the CameraInfo up again in the
     * session holder.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingLightDelayActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
            // The controller is created from the looked-up camera; setDelayTime checks it for null
            // before each request.
            iotDevice = (IotDeviceControl) IotDeviceFactory.createDevice(cameraInfo);
            initListeners();
            initParams();
            loadData();
        }
    }

    @Override
    public void findViews() {
        delayListView = findViewById(R.id.view_light_delay_time_list);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initParams() {

    }

    /**
     * Runs only after a successful capacity request, so row clicks have no listener before the
     * presenter exists.
     */
    private void bindDevice(CommonDeviceCapacity device) {
        presenter = createPresenter(device);
        presenter.bindListeners();
        presenter.loadState();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity request runs on the io scheduler and its result comes back on the main
        // thread, where views may be touched.
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A failed request is logged here, but the state check below still comes
                        // first, so a failure that arrives while stopped is also retried on
                        // resume.
                        if(!aBoolean){
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result that arrives after the activity has left the started state is
                        // dropped without touching any view, and requested again on resume.
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if(aBoolean){
                            // The capacity object is taken from cameraInfo after the request, not
                            // from the request's Boolean result.
                            bindDevice((CommonDeviceCapacity)cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    protected void initUI() {
        findViews();
        setupViews();
    }

    @Override
    public void setupViews() {
        // The adapter gets the same delayTimes list, so its row positions line up with those used
        // by selectDelay and setDelayTime.
        delayListView.setAdapter(new DelayAdapter(delayTimes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_light_delay);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a result that arrives while stopped again sets
        // it afresh.
        if (capacityPending) {
            capacityPending = false;
            loadData();
        }
    }
}
