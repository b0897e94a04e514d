package com.zennetra.picamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.sky.clientcommon.Logger;

/**
 * Issues IoT API calls with the current session's credentials: listing the accounts bound to an
 * entered iotId, unbinding them, and showing the identity behind the current IoT token.
 */
public class BackdoorActivity extends BaseActivity {

    private static final String TAG = "BackdoorActivity";

    private EditText iotIdInput;
    private TextView resultTextView;
    private TextView identifyTextView;

    @Override
    protected void initUI() {
        iotIdInput = findViewById(R.id.view_iot_id);
        resultTextView = findViewById(R.id.view_text);
        identifyTextView = findViewById(R.id.view_identify_id);
        // 查询设备绑定的账号
        findViewById(R.id.btn_find_owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only page 1 with up to 100 bindings is requested; further bindings are not
                // shown.
                IoTRequest request = new IoTRequestBuilder()
                        //用于设置请求使用的接口地址
                        .setPath("/uc/listBindingByDev")
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .addParam("iotId", iotIdInput.getText().toString())
                        .addParam("pageNo", 1)
                        .addParam("pageSize", 100)
                        .build();

                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                IoTCallback callback = new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        // Callbacks arrive off the UI thread, so view updates are posted with
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (null != response.getData()) {
                                    Logger.verbose(TAG, "onResponse: " + response.getData().getClass());
                                    resultTextView.setText(response.getData().toString());
                                } else {
                                    // Falls back to the raw bytes, decoded with the platform
                                    // default charset, when the response carries no parsed data.
                                    resultTextView.setText(new String(response.getRawData()));
                                }
                            }
                        });
                    }
                };
                ioTAPIClient.send(request, callback);
            }
        });


        // 解除账号与设备的绑定
        findViewById(R.id.btn_relieve_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding is sent immediately on tap, with no confirmation step.
                IoTRequest request = new IoTRequestBuilder()
                        //用于设置请求使用的接口地址
                        .setPath("/uc/unbindAccountAndDev")
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .addParam("iotId", iotIdInput.getText().toString())
                        .build();
                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                IoTCallback callback = new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An unbind reply may carry no data: its raw bytes are shown then, as for the owner list.
                                Logger.verbose(TAG, "onResponse: " + response.getData());
                                resultTextView.setText(null != response.getData() ? response.getData().toString() : new String(response.getRawData()));
                            }
                        });
                    }
                };
                ioTAPIClient.send(request, callback);
            }
        });


        // Sent every time initUI runs, to show who the current iotToken belongs to.
        IoTRequest request = new IoTRequestBuilder()
                //用于设置请求使用的接口地址
                .setPath("/user/account/session/authidentity")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotToken", IoTCredentialManageImpl.getInstance(App.getInstance()).getIoTToken())
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        IoTCallback callback = new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (null != response.getData()) {
                            Logger.verbose(TAG, "onResponse: " + response.getData().getClass());
                            identifyTextView.setText(response.getData().toString());
                        } else {
                            identifyTextView.setText(new String(response.getRawData()));
                        }
                    }
                });
            }
        };
        ioTAPIClient.send(request, callback);
    }

    /**
     * Sets no FLAG_ACTIVITY_NEW_TASK, so Android requires an Activity context here.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BackdoorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backdoor);
    }

}
