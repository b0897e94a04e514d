package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.devicesetting.sky.SettingLightDelayActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CheckSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Fill-light mode of one NVR channel: full colour (0), infrared (1) or auto (2, which has a delay
 * row). A change sends the whole NightLightConfig with SK_SETTING_SET_FILLLIGHT and is rolled back
 * when the channel refuses it. The LAN camera's screen (OnvifFillLightModeSettingActivity) does the
 * same over its own transport.
 */
public class SkyNvrFillLightModeSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SkyNvrFillLightModeSettingActivity.class.getSimpleName();
    private CameraInfo cameraInfo;
    private NightLightConfig fillLightResponse;
    private BaseIOTDevice iotDevice;

    private LoadingView loadingView;
    private CheckSettingItemView3 fullColorView, infraredView, autoView;
    private CommonSettingItemWithHintView delayView;

    /** The config travels as a TimestampedCache key, as for SkyNvrInfraredModeSettingActivity. */
    public static void launch(Context context, CameraInfo cameraInfo, NightLightConfig fillLightConfig) {
        Intent launcher = new Intent(context, SkyNvrFillLightModeSettingActivity.class);
        launcher.putExtra("extra_iot_id", cameraInfo.getIotId());
        launcher.putExtra("extra_data_key", TimestampedCache.getInstance().put(fillLightConfig));
        context.startActivity(launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_fill_light_mode_setting);
        getData();
    }

    /** Runs from setContentView: finds the rows. */
    @Override
    protected void initUI() {
        fullColorView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_full_color);
        infraredView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_infrared);
        autoView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_auto);
        delayView = (CommonSettingItemWithHintView) findViewById(R.id.view_fill_light_delay);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        fullColorView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        delayView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(intent.getStringExtra("extra_iot_id"));
        fillLightResponse = (NightLightConfig) TimestampedCache.getInstance().pop(intent.getStringExtra("extra_data_key"));
        if (cameraInfo != null) {
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        }
        refreshUI();
    }

    private void refreshUI() {
        if (fillLightResponse == null) {
            Logger.error(TAG, "fillLightResponse is null");
            return;
        }
        int mode = fillLightResponse.getFillLightMode();
        fullColorView.setSelected(mode == 0);
        infraredView.setSelected(mode == 1);
        autoView.setSelected(mode == 2);
        delayView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    private void setFillLightMode(int mode) {
        if (fillLightResponse == null || iotDevice == null) {
            Logger.warn(TAG, "setFillLightMode without config or device");
            ToastUtil.show(getString(R.string.setting_failed));
            return;
        }
        final int previousMode = fillLightResponse.getFillLightMode();
        fillLightResponse.setFillLightMode(mode);
        loadingView.setVisibility(View.VISIBLE);
        String request = ProtocolUtils.buildRequestWithData("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        iotDevice.invokeSkService(request, new ResponseCallback<BaseResponse>() {
            @Override
            public Class<?> getResponseClass() {
                return BaseResponse.class;
            }

            @Override
            public boolean isCallbackOnMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<BaseResponse> resp2) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                BaseResponse body = resp2.isSuccessful() && resp2.isResponseValid() ? resp2.getData() : null;
                if (body == null || !body.isSuccess()) {
                    ToastUtil.show(getString(R.string.setting_failed));
                    fillLightResponse.setFillLightMode(previousMode);
                }
                refreshUI();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_fill_light_full_color) {
            setFillLightMode(0);
        } else if (id == R.id.view_fill_light_infrared) {
            setFillLightMode(1);
        } else if (id == R.id.view_fill_light_auto) {
            setFillLightMode(2);
        } else if (id == R.id.view_fill_light_delay && cameraInfo != null) {
            SettingLightDelayActivity.start(this, cameraInfo);
        }
    }
}
