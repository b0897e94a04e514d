package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.mine.ToolsActivity;

/**
 * General settings: account and security, and tools.
 */
public class GeneralSettingActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.acct_list_title)).setText(R.string.acct_general_settings);
        ListView list = findViewById(R.id.acct_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.acct_account_security), getString(R.string.acct_tools)}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                AccountManagerActivity.start(this);
            } else {
                ToolsActivity.startTools(this);
            }
        });
    }
}
