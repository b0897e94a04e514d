/*
 * Shows the infrared mode of one channel of an NVR camera and lets the user pick a mode on screen.
 * onCreate resolves the NVR camera from the IoT id that launch passes in. initUI then wires the
 * three mode views and fills the channel spinner with the labels 1 to n, one per child camera.
 * Picking a channel queries that channel's device for its IR config, with the reply delivered on
 * the main thread. The reply selects exactly one mode view, or disables all three when no config
 * comes back.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.alarm.IrScheduleConfig;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

public class NvrSettingInfraredActivity extends BaseActivity implements View.OnClickListener, PlayerEventListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = NvrSettingInfraredActivity.class.getSimpleName();

    /**
     * The three modes are mutually exclusive: applyInfraredStatus and onClick both leave exactly
     * one of the three views selected for the mode in effect.
     */
    private static final int INFRARED_MODE_SWITCH = 0;
    private static final int INFRARED_MODE_ON = 1;
    private static final int INFRARED_MODE_AUTO = 2;

    private CheckSettingItemView infraredSwitch;
    private CheckSettingItemView infraredAuto;
    private CheckSettingItemView infraredOnSwitch;
    private SpinnerSettingItemView channelSpinner;

    /**
     * A channel number, not a spinner position; it starts at 1 and is the key used to look up
     * channelCameras.
     */
    private int selectedChannel = 1;
    private CameraInfo nvrCamera;
    private CameraInfo selectedCamera;
    /**
     * Child cameras of the NVR, keyed by channel number; filled in initListeners, so it is null
     * before that.
     */
    private SparseArray<CameraInfo> channelCameras;
    private String [] channelNames;
    private ArrayAdapter<String> channelAdapter;

    /**
     * Only irSwitchMode 1 combined with webTurnOnLux of exactly 1 or exactly 100 gives a fixed
     * mode, and every other combination counts as auto. For example, mode 1 with lux 1 gives
     * SWITCH and mode 1 with lux 100 gives ON. Mode 1 with lux 50, or mode 0 with any lux, gives
     * AUTO.
     */
    private int getInfraredMode(IrScheduleConfig info) {
        if (info.getIrSwitchMode() == 1) {
            if (info.getWebTurnOnLux() == 1) {
                return INFRARED_MODE_SWITCH;
            } else if (info.getWebTurnOnLux() == 100) {
                return INFRARED_MODE_ON;
            }
        }
        return INFRARED_MODE_AUTO;
    }

    /**
     * A device is built for the selected channel's camera on every call; if the factory returns
     * null, no query is sent and the views keep their previous state.
     */
    private void requestInfraredStatus() {
        CommonDevice commonDevice = (CommonDevice) IotDeviceFactory.createDevice(channelCameras.get(selectedChannel));
        if (commonDevice != null) {
            commonDevice.queryIrConfig(new ResponseCallback<IrScheduleConfig>() {

                @Override
                public Class<?> getResponseClass() {
                    return IrScheduleConfig.class;
                }

                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<IrScheduleConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        applyInfraredStatus(response.getData());
                    } else {
                        // A failed reply and a reply with no data are handled alike: the toast is
                        // shown, then all three views are cleared and disabled.
                        ToastUtil.show(getString(R.string.there_is_not_any_device_in_channel));
                        applyInfraredStatus(null);
                    }
                }
            });
        }
    }

    private void applyInfraredStatus(IrScheduleConfig info) {
        // Views are deselected as well as disabled, so no mode from an earlier channel stays
        // visible.
        if (info == null) {
            infraredSwitch.setEnabled(false);
            infraredAuto.setEnabled(false);
            infraredOnSwitch.setEnabled(false);
            infraredSwitch.setSelected(false);
            infraredAuto.setSelected(false);
            infraredOnSwitch.setSelected(false);
            return;
        }

        infraredSwitch.setEnabled(true);
        infraredAuto.setEnabled(true);
        infraredOnSwitch.setEnabled(true);
        int infraredMode = getInfraredMode(info);
        // AUTO and SWITCH break out to the shared deselect of the on view after the switch, while
        // ON returns early because it is the view that must stay selected. getInfraredMode yields
        // only these three constants, so the default branch is not reached.
        switch (infraredMode) {
            case INFRARED_MODE_AUTO:
                infraredSwitch.setSelected(false);
                infraredAuto.setSelected(true);
                break;
            case INFRARED_MODE_ON:
                infraredSwitch.setSelected(false);
                infraredAuto.setSelected(false);
                infraredOnSwitch.setSelected(true);
                return;
            case INFRARED_MODE_SWITCH:
                infraredSwitch.setSelected(true);
                infraredAuto.setSelected(false);
                break;
            default:
                return;
        }
        infraredOnSwitch.setSelected(false);
    }

    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingInfraredActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        channelSpinner = (SpinnerSettingItemView) findViewById(R.id.view_setting_nvr_channel);
        infraredSwitch = (CheckSettingItemView) findViewById(R.id.view_infrared_switch);
        infraredAuto = (CheckSettingItemView) findViewById(R.id.view_infrared_auto);
        infraredOnSwitch = (CheckSettingItemView) findViewById(R.id.view_infrared_on_switch);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String id = getIntent().getStringExtra("extra_iot_id");
            nvrCamera = App.getInstance().getSessionHolder().getCameraById(id);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void initListeners() {
        infraredSwitch.setOnClickListener(this);
        infraredAuto.setOnClickListener(this);
        infraredOnSwitch.setOnClickListener(this);

        channelCameras = nvrCamera.getChildCameras();
        // Labels are the strings "1" to "n" for n child cameras; with three cameras the spinner
        // shows 1, 2, 3, and onItemSelected parses the label back into a channel number.
        channelNames = new String[channelCameras.size()];
        for (int i = 1; i <= channelNames.length; i++) {
            channelNames[i - 1] = String.valueOf(i);
        }
        channelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, channelNames);
        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_infrared_auto:
                infraredAuto.setSelected(true);
                infraredSwitch.setSelected(false);
                break;
            case R.id.view_infrared_on_switch:
                infraredAuto.setSelected(false);
                infraredSwitch.setSelected(false);
                infraredOnSwitch.setSelected(true);
                return;
            case R.id.view_infrared_switch:
                infraredAuto.setSelected(false);
                infraredSwitch.setSelected(true);
                break;
            default:
                return;
        }
        infraredOnSwitch.setSelected(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.activity_nvr_setting_infrared);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position p holds the label p+1, so position 0 maps to channel 1. The lookup relies on
        // channelCameras being keyed by those numbers; SparseArray.get returns null for a key that
        // is absent.
        selectedChannel = Integer.parseInt(channelNames[position]);
        selectedCamera = channelCameras.get(selectedChannel);
        requestInfraredStatus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void releaseData() {
    }
}
