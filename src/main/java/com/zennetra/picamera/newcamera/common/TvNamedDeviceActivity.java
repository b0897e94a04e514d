package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.rename.DeviceNameParam;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Renames a TV call device: the name it shows now is offered, and the new one (same rule as
 * NamedDeviceActivity) goes to the cloud for the device id; the screen closes when it is saved.
 */
public class TvNamedDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TvNamedDeviceActivity";
    public static final String EXTRA_DEVICE_ID = "extra_device_id";
    public static final String EXTRA_CLIENT_TYPE = "extra_client_type";
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";

    private String deviceId;
    private String clientType;
    private EditText nameEdit;
    private TextView hintView;
    private LoadingView loadingView;

    public static void start(Context context, String deviceId, String clientType, String name) {
        Intent intent = new Intent(context, TvNamedDeviceActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_CLIENT_TYPE, clientType);
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_named_device);
        getData();
    }

    @Override
    protected void getData() {
        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        clientType = getIntent().getStringExtra(EXTRA_CLIENT_TYPE);
        String name = getIntent().getStringExtra(EXTRA_DEVICE_NAME);
        nameEdit.setText(name);
        nameEdit.setSelection(nameEdit.getText().length());
    }

    @Override
    protected void initUI() {
        nameEdit = findViewById(R.id.view_device_name);
        hintView = findViewById(R.id.view_empty_hint);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_clear_device_name).setOnClickListener(this);
        findViewById(R.id.view_complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_clear_device_name) {
            nameEdit.setText("");
        } else if (v.getId() == R.id.view_complete) {
            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name) || !name.matches("[A-Za-z0-9@\\-()\\s\\u4e00-\\u9fa5]{1,16}")) {
                hintView.setText(R.string.naming_requirements);
                hintView.setVisibility(View.VISIBLE);
                return;
            }
            rename(name);
        }
    }

    private void rename(final String name) {
        loadingView.setVisibility(View.VISIBLE);
        DeviceNameParam param = new DeviceNameParam();
        param.setIotId(deviceId);
        param.setNickName(name);
        new RequestBuilder2<DeviceNameParam, Object>().setRequest(param).execute(new RequestCallback<DeviceNameParam, Object>() {
            @Override
            public Class<Object> getResponseClass() {
                return Object.class;
            }

            @Override
            public void onTimeout(RequestTask<DeviceNameParam> task) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.show(getString(R.string.request_timeout));
            }

            @Override
            public void onFailed(RequestTask<DeviceNameParam> task, Exception e) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.show(getString(R.string.setting_failed));
            }

            @Override
            public void onResponse(RequestTask<DeviceNameParam> task, ApiResponse<Object> response) {
                loadingView.setVisibility(View.GONE);
                if (response.getCode() != 200) {
                    hintView.setText(R.string.setting_failed);
                    hintView.setVisibility(View.VISIBLE);
                    return;
                }
                CameraInfo tv = App.getInstance().getSessionHolder().getTvDeviceById(deviceId, clientType);
                if (tv != null) {
                    tv.setCustomName(name);
                }
                Logger.info(TAG, "renamed " + deviceId + " to " + name);
                finish();
            }
        });
    }
}
