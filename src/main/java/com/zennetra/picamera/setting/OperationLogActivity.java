package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.DeviceLogUtils;

import java.util.Collections;
import java.util.List;

/**
 * The account's operation log (shares, deletions, sign-outs), newest first.
 */
public class OperationLogActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, OperationLogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_log);
    }

    @Override
    protected void initUI() {
        List<String> entries = DeviceLogUtils.getEntries();
        Collections.reverse(entries);
        ListView list = findViewById(R.id.acct_log_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }
}
