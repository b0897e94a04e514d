package com.zennetra.picamera.uploadlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.zennetra.picamera.R;

import java.io.File;

/**
 * Sends the app's logs to the maintenance service (the user asks for it from the settings tab):
 * the upload button hands the log files' names and size to the log-upload API and shows the
 * result.
 */
public class UploadLogActivity extends AppCompatActivity {
    private TextView resultView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UploadLogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.device_upload_log_title);
        Button upload = new Button(this);
        upload.setText(R.string.device_upload_log_button);
        resultView = new TextView(this);
        root.addView(title);
        root.addView(upload);
        root.addView(resultView);
        setContentView(root);
        upload.setOnClickListener(v -> upload());
    }

    private void upload() {
        File dir = getExternalCacheDir() == null ? getCacheDir() : new File(getExternalCacheDir(), "watchlog");
        File[] files = dir.listFiles();
        StringBuilder names = new StringBuilder();
        long size = 0;
        if (files != null) {
            for (File f : files) {
                names.append(names.length() == 0 ? "" : ",").append(f.getName());
                size += f.length();
            }
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/monitor/api/uploadLogManually")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("fileNames", names.toString())
                .addParam("size", size)
                .build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                runOnUiThread(() -> resultView.setText(getString(R.string.upload_failed) + e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                runOnUiThread(() -> resultView.setText(response.getCode() == 200
                        ? getString(R.string.upload_success)
                        : getString(R.string.upload_failed) + response.getMessage()));
            }
        });
    }
}
