package com.zennetra.picamera.uploadlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.uploadlog.bean.UploadLogResult;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.SignUtils;
import com.zennetra.picamera.view.ToastUtil;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the app's log and uploads it for support.
 */
public class UploadLogActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context) {
        context.startActivity(new Intent(context, UploadLogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.acct_list_title)).setText(R.string.acct_upload_log);
        final List<String> entries = DeviceLogUtils.getEntries();
        ((ListView) findViewById(R.id.acct_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        Button upload = findViewById(R.id.acct_list_action);
        upload.setText(R.string.acct_upload_log);
        upload.setVisibility(Button.VISIBLE);
        upload.setOnClickListener(v -> upload(entries));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void upload(List<String> entries) {
        disposables.add(Single.fromCallable(() -> {
            JsonObject body = new JsonObject();
            JsonArray lines = new JsonArray();
            for (String e : entries) {
                lines.add(e);
            }
            body.add("logs", lines);
            String text = body.toString();
            UploadLogResult result = ApiClient.getLogUploadApi()
                    .uploadLog(SignUtils.computeSign(text, "LOG_SIGN_KEY_PLACEHOLDER"), RequestBodies.create(text)).execute().body();
            return result == null ? new UploadLogResult() : result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            ToastUtil.show(getString(result.getCode() == 200 ? R.string.acct_upload_log_done : R.string.upload_failed));
        }, e -> ToastUtil.show(getString(R.string.phone_no_network))));
    }
}
