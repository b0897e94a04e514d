/*
 * Lets the user turn a face-frame mark on or off and writes the choice to the camera. Unlike the
 * vehicle type and pet screens, getData builds the controller at once with a null capability and
 * fetches no device capacity, so the views show the state already cached in cameraInfo.
 * MarkController wires the two views and selects the one that matches the cached switch value. On
 * a click it sends the new value through IotDeviceControl, and only after a 200 reply does it
 * update the cached value and redraw the selection.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

public class EnhanceSettingPeopleMarkActivity extends BaseActivity {
    private static final String TAG = EnhanceSettingPeopleMarkActivity.class.getSimpleName();

    // UI
    private CheckSettingItemView2 enableMarkView;
    private CheckSettingItemView2 disableMarkView;
    private LoadingView loadingView;

    // data
    private CameraInfo cameraInfo;
    /**
     * Created in getData from cameraInfo; setDetectMark requires it to be a CameraSettings before
     * sending.
     */
    private CommonIPCDevice device;
    private int alarmType;

    /**
     * Set in getData; null before it runs or when there is no intent.
     */
    private MarkController controller = null;

    private MarkController createController(CommonDeviceCapacity capability) {
        return new MarkController(capability);
    }

    /**
     * Passes only the iot id and alarm type; the screen looks the camera up again by id.
     */
    public static void launch(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingPeopleMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * getData calls applyDeviceInfo, which uses loadingView and both mark views, so initUI must
     * have bound them before getData runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_human_detect_mark);

        getData();
    }

    /**
     * Creates a fresh controller, rebinds both click listeners to it, draws the current mark and
     * hides loading.
     */
    private void applyDeviceInfo(CommonDeviceCapacity capability) {
        controller = createController(capability);
        controller.bindListeners();
        controller.refresh();

        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Without an intent nothing is set up and no controller exists. With one, the camera is looked
     * up by id and the controller is built immediately with a null capability, because this screen
     * does no capacity fetch.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            device = (CommonIPCDevice) IotDeviceFactory.createDevice(cameraInfo);

            applyDeviceInfo(null);
        }
    }

    @Override
    protected void initUI() {
        enableMarkView = findViewById(R.id.view_enable_mark);
        disableMarkView = findViewById(R.id.view_disable_mark);

        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * One instance handles clicks for both views and tells them apart by id.
     */
    private class MarkController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capability;

        public MarkController(CommonDeviceCapacity capability) {
            this.capability = capability;
        }

        @Override
        public void bindListeners() {
            enableMarkView.setOnClickListener(this);
            disableMarkView.setOnClickListener(this);
        }

        @Override
        public void refresh() {
            refreshDetectMark();
        }

        /**
         * Takes the cached face-frame switch: 0 selects disable, 1 selects enable, and any other
         * value logs and leaves the selection untouched. A missing switch returns without changing
         * either view, and missing state only logs.
         */
        private void refreshDetectMark() {
            int detectMark = 0;
            DeviceProperties propertyValue = (DeviceProperties) cameraInfo.getIpcState();
            if(propertyValue != null){
                if(propertyValue.getFaceFrameSwitch() == null){
                    return;
                }
                detectMark = propertyValue.getFaceFrameSwitch().getIntValue();
                detectMark = propertyValue.getFaceFrameSwitch().getIntValue();
                switch (detectMark) {
                    case 0:
                        disableMarkView.setSelected(true);
                        enableMarkView.setSelected(false);
                        break;
                    case 1:
                        enableMarkView.setSelected(true);
                        disableMarkView.setSelected(false);
                        break;
                    default:
                        Logger.warn(TAG, String.format("refreshDetectMark: invalid DetectMark: %d, please check!", detectMark));
                        break;
                }
            }else{
                Logger.warn(TAG,"propertyValue is null");
            }

        }

        /**
         * The cache is not changed before the call; it is written only after code 200, so a
         * failure needs no rollback. Example: enable tapped while off, a 200 reply sets the switch
         * to 1 and refresh selects enableMarkView; any other code leaves 0 and shows a toast.
         */
        protected void setDetectMark(final int detectMark) {
            // Sends only when the device is a CameraSettings; otherwise it logs and returns before
            // loading is shown.
            if (!(device instanceof CameraSettings)) {
                Logger.error(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            //设置侦测侦测标记
            loadingView.setVisibility(View.VISIBLE);

            ((IotDeviceControl) device).setFaceFrameSwitchLegacy(detectMark, new DeviceCallback() {
                @Override
                public boolean shouldRunOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {

                    loadingView.setVisibility(View.INVISIBLE);

                    // Only the response code is checked here; 200 counts as success.
                    if (200 == response.getCode()) {
                        DeviceProperties propertyValue = (DeviceProperties) cameraInfo.getIpcState();
                        if (propertyValue != null) {
                            // A missing switch is skipped, so refreshDetectMark then returns early
                            // and the views keep their current selection.
                            if (propertyValue.getFaceFrameSwitch() != null) {
                                propertyValue.getFaceFrameSwitch().setValue(detectMark);
                            }
                        } else {
                            Logger.warn(TAG, "propertyValue is null");
                        }
                        refreshDetectMark();
                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }

                }
            });
        }

        /**
         * Disable maps to 0 and enable to 1; other ids are ignored.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_disable_mark:
                    setDetectMark(0);
                    break;

                case R.id.view_enable_mark:
                    setDetectMark(1);
                    break;
                default:
                    break;
            }
        }
    }
}
