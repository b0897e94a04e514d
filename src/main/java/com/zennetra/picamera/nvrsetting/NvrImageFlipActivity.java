/*
 * Lets the user choose a channel of an NVR and switch its image flip on or off. getData resolves
 * the NVR from the iot id extra, and setupViews fills a spinner with channel numbers 1 to the
 * number of child cameras. Each spinner selection sets selectedChannel and loads that channel's
 * video config into the rotate switch. Tapping the switch builds a device for the same channel and
 * sends the new reverse value, flipping the switch back if the setting fails.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.config.sub.VideoConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtil;

public class NvrImageFlipActivity extends BaseActivity implements PlayerEventListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    private final static String TAG = "NvrImageFlipActivity";

    private SpinnerSettingItemView channelSpinner;
    /**
     * Child cameras keyed by channel number. Both loadVideoConfig and applyRotateSetting look up
     * selectedChannel in it.
     */
    private SparseArray<CameraInfo> subDeviceMap;
    private ArrayAdapter<String> channelAdapter;
    private String[] channelNames;
    private TurnOnOffSettingItemView2 rotateSwitch;

    private CameraInfo deviceInfo;//主设备信息
    /**
     * Starts at 1, the first channel, until the spinner reports a selection.
     */
    private int selectedChannel = 1;

    private void loadVideoConfig() {
        // Creates a new device object on every load, for whichever channel is selected.
        final CameraInfo cameraInfo = subDeviceMap.get(selectedChannel);
        CommonDevice commonDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        if (commonDevice != null) {
            commonDevice.queryVideoConfig(new ResponseCallback<VideoConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return VideoConfig.class;
                }

                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<VideoConfig> response) {
                    if (response.isSuccess()) {
                        if (response.hasData()) {
                            int reverse = response.getData().getReverse();
                            // A reverse value of 2 is shown as flipped; any other value shows the
                            // switch off.
                            setRotateChecked(reverse == 2);
                            rotateSwitch.setEnabled(true);
                        } else {
                            Logger.info(TAG, "videoConfig = " + response.getRawData());
                            ToastUtil.show(getString(R.string.there_is_not_any_device_in_channel));
                            rotateSwitch.setEnabled(false);

                            setRotateChecked(false);
                        }
                    } else {
                        // On a failed request, the switch keeps its earlier state and enabled
                        // flag.
                        ToastUtil.show(getString(R.string.network_error));
                    }

                }
            });
        }
    }

    private void setRotateChecked(boolean checked) {
        rotateSwitch.setChecked(checked);
    }

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrImageFlipActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before setContentView, so deviceInfo is set by the time setupViews reads
        // its child cameras.
        getData();

        setContentView(R.layout.activity_nvr_image_flip);
    }

    @Override
    protected void getData() {
        String deviceId = getIntent().getStringExtra("extra_iot_id");
        deviceInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
    }

    @Override
    protected void initUI() {
        findViews();
        setupViews();
    }

    @Override
    public void findViews() {
        rotateSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_rotate);
        channelSpinner = (SpinnerSettingItemView) findViewById(R.id.view_setting_nvr_channel);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void registerEvents() {
    }

    @Override
    public void setupViews() {
        subDeviceMap = deviceInfo.getChildCameras();
        int count = subDeviceMap.size();
        channelNames = new String[count];
        // Names are positions plus one, so position p means channel p+1. For example, with four
        // child cameras the spinner shows "1" to "4", and picking the third entry looks up key 3.
        // This matches only when the children are keyed 1 to count.
        for (int i = 1; i <= count; i++) {
            channelNames[i - 1] = String.valueOf(i);
        }
        channelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, channelNames);
        channelSpinner.setAdapter(channelAdapter);

        //通道选择
        channelSpinner.setOnItemSelectedListener(this);

        //图像旋转
        rotateSwitch.setOnClickListener(this);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The channel is parsed back from the displayed name, which keeps it tied to the spinner's
        // label.
        selectedChannel = Integer.parseInt(channelNames[position]);

        loadVideoConfig();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first entry; a resulting selection callback loads that channel.
        channelSpinner.setSelection(0);
    }

    /**
     * Reads the switch's checked state at the time of the click and sends 2 when checked, 0
     * otherwise. Only a CommonDevice can take the setting; for any other device nothing is sent.
     */
    public void applyRotateSetting() {
        final CameraInfo cameraInfo = subDeviceMap.get(selectedChannel);
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (iotDevice instanceof CommonDevice) {
            final boolean checked = rotateSwitch.isChecked();
            ((CommonDevice) iotDevice).setImageReverse(checked ? 2 : 0, new SettingCallback() {
                @Override
                public boolean isMainThreadCallback() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // Success needs both a successful transport reply and a SettingResponse that
                    // reports success itself.
                    if (response.isSuccess()) {
                        SettingResponse settingResponse = response.getData();
                        if (settingResponse != null && settingResponse.isSuccess()) {
                            ToastUtil.show(getString(R.string.setting_success));
                            return;
                        }
                    }
                    ToastUtil.show(getString(R.string.setting_failed));
                    //设置不成功，切换到原来的值
                    rotateSwitch.setChecked(!checked);

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_setting_rotate:
                applyRotateSetting();
                break;
        }
    }
}
