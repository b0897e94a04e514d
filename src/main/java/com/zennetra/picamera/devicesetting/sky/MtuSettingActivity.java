/*
 * Shows and edits the camera's MTU and sends a new value to the device. getData resolves the
 * camera from the session by the intent's id, builds a device commander and loads the properties.
 * Either load result fills the input from the cached MTU when it is at least 1000; otherwise the
 * default 1476 set in initUI stays. Saving parses the input, accepts only 1000 to 1500, and on a
 * 200 response writes the value into the cached property.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import com.sky.clientcommon.Logger;

public class MtuSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sentinel returned by parseMtu for empty or non-numeric text; it lies below MIN_MTU, so
     * saveMtu always rejects it.
     */
    private static final int INVALID_VALUE = -9999;
    private static final int MIN_MTU = 1000;
    private static final int MAX_MTU = 1500;
    /**
     * Shown in the input until a device value of at least MIN_MTU replaces it.
     */
    private static final int DEFAULT_MTU = 1476;
    private InputItemView mtuInput;
    private TextView saveButton;
    private LoadingView loadingView;
    private CameraInfo deviceInfo;
    private BaseIOTDevice deviceCommander;

	public static void launch(Context context, CameraInfo deviceInfo){
		Intent intent = new Intent(context, MtuSettingActivity.class);
		intent.putExtra("extra_iot_id", deviceInfo.getIotId());
		context.startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtu_setting);

		getData();
    }

	@Override
	protected void getData() {
		super.getData();

        Intent intent = getIntent();
        if(intent != null) {
            String key = intent.getStringExtra("extra_iot_id");
			Logger.debug(TAG, "iotId: " + key);

            deviceInfo = App.getInstance().getSessionHolder().getCameraById(key);
            if(deviceInfo != null) {
                // Only runs when the camera was found; otherwise deviceCommander stays null and
                // saving does nothing. loadMtuFromDevice needs loadingView already assigned by
                // initUI.
                deviceCommander = IotDeviceFactory.createDevice(deviceInfo);
                loadMtuFromDevice();
            }
        }
	}

    @Override
    protected void initUI() {
        mtuInput = findViewById(R.id.view_mtu);
        saveButton = findViewById(R.id.view_save);
        loadingView = findViewById(R.id.view_loading);

        mtuInput.setRangeText(String.format(getString(R.string.min_max_range), MIN_MTU, MAX_MTU));
        mtuInput.setInputText(String.valueOf(DEFAULT_MTU));

		saveButton.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_save:
                saveMtu();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the parsed integer or INVALID_VALUE. Example: "" and "abc" give -9999, "1400" gives
     * 1400, and "1600" gives 1600, which is left for the range check in saveMtu to reject.
     */
    private int parseMtu(String str) throws NumberFormatException {
        int mtu = INVALID_VALUE;
        if(TextUtils.isEmpty(str)) {
            return mtu;
        }
        
        try {
            mtu = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.error(TAG, "param is not a number:" + str);
            mtu = INVALID_VALUE;
        }

        return mtu;
    }

    /**
     * Copies the cached MTU into the input only if it is present and at least MIN_MTU; there is no
     * upper bound check here, and a smaller value keeps the current text.
     */
    private void refreshMtuInput() {
        DeviceProperty mtuProperty = deviceInfo.getIpcState();
        if(mtuProperty instanceof DeviceProperties) {
            DeviceProperties properties = (DeviceProperties) mtuProperty;
            if(properties.getMtu() != null && properties.getMtu().getValue() >= MIN_MTU) {
                mtuInput.setInputText("" + properties.getMtu().getValue());
            }
        }
    }

    private void loadMtuFromDevice() {
        this.loadingView.setVisibility(View.VISIBLE);

        DevicePropertyLoader.getInstance().loadProperties(deviceInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty properties) {
                // The activity may be gone when the load finishes; its views are then left alone.
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                refreshMtuInput();
            }

            @Override
            public void onFailed() {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);
                // A failed load still refreshes from whatever MTU is already cached, so an earlier
                // known value is shown.
                refreshMtuInput();
            }
        } );
    }

    /**
     * Example: input 1476 passes the 1000 to 1500 check and is sent; 999 or 1501 shows the
     * parameter error toast and nothing is sent.
     */
    private void saveMtu() {
        if(deviceCommander == null) {
            return;
        }
        final int mtu = parseMtu(mtuInput.getInputText());
        if(mtu <= MAX_MTU && mtu >= MIN_MTU) {
            loadingView.setVisibility(View.VISIBLE);

            deviceCommander.setMtu(mtu, new DeviceCallback() {
				@Override
				public boolean isCallbackOnMainThread() {
					return true;
				}

				@Override
				public void onResult(@NonNull DeviceResponse response) {
					if (isDestroyed()) {
						return;
					}

					loadingView.setVisibility(View.GONE);
					if (response.getCode() == 200) {
                        // Keeps the cached property in step with the device, so refreshMtuInput
                        // later shows the saved value.
                        applyMtuToModel(mtu);
						ToastUtil.show(getString(R.string.setting_success));
					} else {
						ToastUtil.show(getString(R.string.setting_failed));
					}
				}
			});
        } else {
            ToastUtil.show(getString(R.string.mtu_param_error));
        }
    }

    /**
     * Writes only into an existing MTU property; if the device state has none, the accepted value
     * is not cached.
     */
    private void applyMtuToModel(int mtu) {
        DeviceProperty mtuProperty = deviceInfo.getIpcState();
        if(mtuProperty instanceof DeviceProperties) {
            DeviceProperties properties = (DeviceProperties) mtuProperty;
            if(properties.getMtu() != null) {
                // update
                properties.getMtu().setValue(mtu);
            }
        }
    }
}
