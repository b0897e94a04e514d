/*
 * Shows the details of one NVR channel device (model, protocol, channel count, firmware, IP and
 * serial) and lets a single-channel device be rebooted after confirmation. start passes the
 * device's IoT id and channel index as extras. onCreate sets the layout, shows the loading view
 * and calls getData. When the base activity reports a device through onDeviceSelected, its
 * properties are loaded and handed to showDeviceInfo. The reboot button opens a confirm dialog
 * whose confirm action calls rebootDevice, and both async callbacks check the activity's state
 * before touching views.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.device.DeviceInfo;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

public class NVRSubDeviceInfoActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {
    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 protocolItem;
    private CommonSettingItemView3 portItem;
    private CommonSettingItemView3 firmwareItem;
    private CommonSettingItemView3 ipItem;
    private CommonSettingItemView3 snItem;
    private TextView rebootView;
    private LoadingView loadingView;
    private ConfirmDialog confirmDialog;
    private CameraInfo device;

    private void updateRebootVisibility(boolean visible) {
        // Reboot is offered only for a single-channel device; with no device, or with several
        // channels, the button is hidden whatever the caller asked. INVISIBLE keeps its space.
        if (device == null || !device.isSingleChannel()) {
            visible = false;
        }
        rebootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showRebootDialog() {
        // The dialog and its listener are built on first use and reused for later clicks.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog();
            confirmDialog.setTitleText(getString(R.string.reminder))
                    .setHintText(getString(R.string.confirm_reboot_device))
                    .setConfirmText(getString(R.string.confirm))
                    .setCancelText(getString(R.string.cancel))
                    .setHintGravity(Gravity.CENTER);
            confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancel(BaseDialogFragment dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(BaseDialogFragment dialog) {
                    dialog.dismiss();
                    rebootDevice();
                }
            });
        }
        confirmDialog.show(getSupportFragmentManager(), R.id.dialog_fragment, "reboot");
    }

    private String trimModel(String model) {
        // Keeps the text before the first dash, so "ABC-12" becomes "ABC"; text without a dash,
        // and null or empty input, come back unchanged.
        if (!TextUtils.isEmpty(model)) {
            int index = model.indexOf("-");
            if (index >= 0) {
                model = model.substring(0, index);
            }
        }
        return model;
    }

    private String parseProtocol(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return protocol;
        }
        try {
            // With two underscores, the text between the first two is returned, so "A_B_C" gives
            // "B". If a substring call throws, the trace is printed and the input is returned
            // unchanged; null or empty input is also returned as is.
            int firstUnderscore = protocol.indexOf("_");
            int secondUnderscore = protocol.indexOf("_", firstUnderscore + 1);
            if (firstUnderscore >= 0 && secondUnderscore >= 0) {
                protocol = protocol.substring(firstUnderscore+1, secondUnderscore);
            } else if (secondUnderscore < 0) {
                protocol = protocol.substring(firstUnderscore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return protocol;
    }

    public static void start(Context context, CameraInfo device, int selectedIndex) {
        Intent intent = new Intent(context, NVRSubDeviceInfoActivity.class);
        // device must be non-null here; the extras carry only its IoT id and the selected channel,
        // not the object.
        intent.putExtra("extra_iot_id", device.getIotId());
        intent.putExtra("extra_nvr_selected_channel", selectedIndex);
        context.startActivity(intent);
    }

    private void loadDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().loadProperties(device, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onLoaded(@NonNull DeviceProperty property) {
                // Skips view updates unless isStartedState() reports true, so a late response does
                // not touch a stopped screen.
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                showDeviceInfo((CameraSettingsDevice) device.getIpcState());
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                // On failure the toast is shown, but the rows are still filled from the device's
                // current state, which may be empty.
                ToastUtil.show(getString(R.string.request_fail));
                showDeviceInfo((CameraSettingsDevice) device.getIpcState());
            }
        });
    }

    private void showDeviceInfo(CameraSettingsDevice settingsDevice) {
        boolean visible = false;
        // The rows are filled only when the property value is a DeviceInfo with a positive channel
        // count. The port row shows that count, and the firmware row goes through parseProtocol.
        if (settingsDevice != null && settingsDevice.getDeviceProperty() != null) {
            DeviceInfo deviceInfo = (DeviceInfo)settingsDevice.getDeviceProperty().getValue();
            if (deviceInfo != null && deviceInfo.getChannelCount() > 0) {
                visible = true;
                modelItem.setRightTitle(trimModel(deviceInfo.getModel()));
                protocolItem.setRightTitle(deviceInfo.getProtocol());
                portItem.setRightTitle("" + deviceInfo.getChannelCount());
                firmwareItem.setRightTitle(parseProtocol(deviceInfo.getFirmwareVersion()));
                ipItem.setRightTitle(deviceInfo.getIp());
                snItem.setRightTitle(deviceInfo.getSerialNumber());
            }
        }
        // Every other case clears all six rows, so values from a previously selected device do not
        // remain, and also hides reboot.
        if (!visible) {
            modelItem.setRightTitle("");
            protocolItem.setRightTitle("");
            portItem.setRightTitle("");
            firmwareItem.setRightTitle("");
            ipItem.setRightTitle("");
            snItem.setRightTitle("");
        }
        updateRebootVisibility(visible);
    }

    @Override
    protected void initUI() {
        super.initUI();
        modelItem = findViewById(R.id.view_model);
        protocolItem = findViewById(R.id.view_protocol);
        portItem = findViewById(R.id.view_port);
        firmwareItem = findViewById(R.id.view_firmware_version);
        ipItem = findViewById(R.id.view_ip_address);
        snItem = findViewById(R.id.view_sn);
        loadingView = findViewById(R.id.view_loading);
        rebootView = findViewById(R.id.view_reboot);
        rebootView.setOnClickListener(this);
    }

    @Override
    protected void onChannelInfoLoaded() {
    }

    @Override
    protected void onChannelInfoFailed() {
        // GONE here, unlike the INVISIBLE used after a load, takes the loading view out of the
        // layout.
        loadingView.setVisibility(View.GONE);
        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_reboot) {
            showRebootDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_sub_device_info);
        // Relies on loadingView already being bound by initUI, which looks it up.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void onDeviceSelected(CameraInfo deviceInfo) {
        // A repeat selection of the same IoT id is ignored and nothing reloads; a new device
        // replaces the field and triggers loadDeviceInfo.
        if (device != null && TextUtils.equals(deviceInfo.getIotId(), device.getIotId())) {
            Logger.debug(TAG, "current is select");
            return;
        }
        device = deviceInfo;
        loadDeviceInfo();
    }

    protected void rebootDevice() {
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(device);
        // Only a CommonDevice is rebooted; for any other device type nothing happens and no
        // loading view appears.
        if (iotDevice instanceof CommonDevice) {
            loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice)iotDevice).reboot(new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    Logger.info(TAG, "rebootDevice:" + response);
                    // Returns once the activity is destroyed, before any view or toast work.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    int tipId;
                    // Code 200 counts as success; a null response or any other code shows the
                    // failure message.
                    if (response != null && response.getCode() == 200) {
                        tipId = R.string.reboot_success;
                    } else {
                        Logger.warn(TAG, "jco device reboot failure.");
                        tipId = R.string.reboot_fail;
                    }
                    ToastUtil.show(getString(tipId));
                }
            });
        }
    }
}
