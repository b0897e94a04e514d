/*
 * Lets the user pick the white-light time sent through setWhiteLightTime, from a fixed list of 10
 * to 60 seconds in steps of 5. onCreate sets the layout and calls getData, which finds the camera
 * and builds the command device, then runs loadData. A successful capacity request starts a
 * DelayClickListener, which wires list clicks and queries LightConfig to highlight the current
 * value. Tapping a row sends that option, and the highlight moves only when the device accepts it.
 * setupViews must install the adapter before any reply arrives, since both reply paths cast the
 * list's adapter to DelayTimeAdapter.
 */
package com.zennetra.picamera.devicesetting.jco;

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

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.LightConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 点灯延时
 * */

public class JSettingLightDelayActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingLightDelayActivity.class.getSimpleName();

    private CameraInfo cameraInfo;//摄像机数据
    private LoadingView loadingView = null;//加载进度View

    private ListView timeListView;//可选延时时间段列表
    //消息接口
    private CommonDevice device;
    private DelayClickListener controller = null;

    /**
     * Option values in seconds. A list index is also the adapter position, so the highlight, the
     * click position and the value sent all use the same indices.
     */
    private final List<Integer> delayOptions = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);

    private DelayClickListener createController(CommonDeviceCapacity iotDevice) {
        return new DelayClickListener(iotDevice);
    }

    private static class DelayTimeAdapter extends BaseAdapter {
        private List<Integer> times;
        /**
         * -1 means no row is highlighted, which holds until the first config reply or the first
         * successful setting.
         */
        private int selectedIndex = -1;

        /**
         * A null list becomes an empty one, so getCount returns 0 and the list shows no rows.
         */
        public DelayTimeAdapter(List<Integer> delayTimes) {
            if (delayTimes == null) {
                this.times = new ArrayList<>();
                return;
            }
            this.times = delayTimes;
        }

        @Override
        public int getCount() {
            return times.size();
        }

        @Override
        public Integer getItem(int position) {
            return times.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the ViewHolder stored in the row's tag and inflates a new row only when there is
         * none. Each bind sets the icon's selected state from selectedIndex and formats the
         * seconds with the light_delay_second string.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView != null && convertView.getTag() != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }

            vh.iconView.setSelected(selectedIndex == position);
            vh.titleView.setText(parent.getResources().getString(R.string.light_delay_second, times.get(position)));

            return convertView;
        }

        /**
         * Setting the index redraws the visible rows, so the old highlight clears and the new one
         * shows.
         */
        public void selectIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        ViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.view_main_title);
            iconView = (ImageView) convertView.findViewById(R.id.view_right_icon);
        }
    }

    private class DelayClickListener implements ConfirmListener, AdapterView.OnItemClickListener {

        private CommonDeviceCapacity device;

        public DelayClickListener(CommonDeviceCapacity iotDevice) {
            this.device = iotDevice;
        }

        @Override
        public void setupListeners() {
            timeListView.setOnItemClickListener(this);
        }

        /**
         * No loading view is shown for this query; a failure only logs and leaves the current
         * highlight.
         */
        @Override
        public void refresh() {
            // query the current light config
            JSettingLightDelayActivity.this.device.queryLightConfig(new ResponseCallback<LightConfig>(){
                @Override
                public Class<LightConfig> getDataClass() {
                    return LightConfig.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<LightConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        selectDelayValue(response.getData().getWhiteTime());
                    } else {
                        Logger.warn(TAG, "getLightInfo onResponse: " + response);
                    }
                }
            });
        }

        /**
         * Finds the option equal to the device's white time; 25 gives index 3. A value not in the
         * list falls back to index 0, so 10 s is highlighted.
         */
        private void selectDelayValue(int delayValue) {
            int index = 0;
            for (int i = 0; i < delayOptions.size(); i++) {
                if (delayOptions.get(i) == delayValue) {
                    index = i;
                    break;
                }
            }
            ((DelayTimeAdapter) timeListView.getAdapter()).selectIndex(index);
        }

        /**
         * Sends the value at the clicked index. The callback hides the loading view and highlights
         * that row only when the reply succeeded and carries data; otherwise a toast reports
         * failure and the previous highlight stays.
         */
        protected void setFillLightDelay(final int index) {
            if (JSettingLightDelayActivity.this.device == null) {
                Logger.warn(TAG, "setDelayTime: iotDevice is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // 点灯延时设置接口
            JSettingLightDelayActivity.this.device.setWhiteLightTime(delayOptions.get(index), new SettingCallback(){
                @Override
                public Class<SettingResponse> getDataClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getData() != null) {
                        ((DelayTimeAdapter) timeListView.getAdapter()).selectIndex(index);
                    } else {
                        Logger.warn(TAG, "setFillLightDelay onResponse: " + response);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setFillLightDelay(position);
        }
    }

    public static void launch(Context context, CameraInfo cameraInfo){
        Intent intent = new Intent(context, JSettingLightDelayActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * The loading view is hidden right after refresh is issued, so it does not follow the pending
     * config query.
     */
    private void startController(CommonDeviceCapacity iotDevice) {
        controller = createController(iotDevice);
        controller.setupListeners();
        controller.refresh();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void findViews() {
        timeListView = (ListView) findViewById(R.id.view_light_delay_time_list);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * All later steps, including device creation and loadData, run only when an intent is present.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            parseArguments();
            initObservers();
            loadData();
        }
    }

    @Override
    public void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            startController((CommonDeviceCapacity) cameraInfo.getIotDevice());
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
    public void parseArguments() {
    }

    @Override
    public void setupViews() {
        // The adapter is built on delayOptions itself, so the rows and the values sent by
        // setFillLightDelay come from the same list.
        timeListView.setAdapter(new DelayTimeAdapter(delayOptions));
    }

    @Override
    public void initObservers() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_light_delay);
        getData();
    }

}
