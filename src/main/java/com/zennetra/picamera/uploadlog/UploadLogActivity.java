package com.zennetra.picamera.uploadlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.uploadlog.bean.UploadLogResult;
import com.zennetra.picamera.utils.SignUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.apache.commons.io.FileUtils;
import retrofit2.Response;

/**
 * Sends the app's logs to the maintenance service (the user asks for it from the settings tab):
 * the upload button posts the log files (each headed by its name) to the cloud's log-upload API,
 * signed with their MD5, and shows the result.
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
        // where the log watcher writes (App starts it; Home keeps the newest 20 files)
        File[] files = new File(getExternalCacheDir(), "watchlog").listFiles();
        StringBuilder log = new StringBuilder();
        if (files != null) {
            for (File f : files) {
                try {
                    log.append("==> ").append(f.getName()).append('\n')
                            .append(FileUtils.readFileToString(f, StandardCharsets.UTF_8)).append('\n');
                } catch (IOException e) {
                    log.append("==> ").append(f.getName()).append(": ").append(e.getMessage()).append('\n');
                }
            }
        }
        final String text = log.toString();
        App.getInstance().getFixedExecutor().execute(() -> {
            String result;
            try {
                RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text);
                Response<UploadLogResult> response = ApiClient.getLogUploadApi().uploadLog(SignUtils.computeSign(text, null), body).execute();
                UploadLogResult answer = response.body();
                result = answer != null && answer.isSuccess() ? getString(R.string.upload_success)
                        : getString(R.string.upload_failed) + (answer != null ? answer.getMessage() : response.code());
            } catch (IOException e) {
                result = getString(R.string.upload_failed) + e.getMessage();
            }
            final String shown = result;
            runOnUiThread(() -> resultView.setText(shown));
        });
    }
}
