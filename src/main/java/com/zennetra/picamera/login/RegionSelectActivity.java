package com.zennetra.picamera.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.AppConfig;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.bean.RegionInfo;

import java.util.Collections;
import java.util.List;

/**
 * Picks the region (country) of the phone number: the regions the app serves, by name and calling
 * code. The choice becomes the app's region.
 */
public class RegionSelectActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RegionSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.acct_list_title)).setText(R.string.acct_select_region);
        final List<RegionInfo> regions = Collections.singletonList(
                new Gson().fromJson(AppConfig.countryInfoJson, RegionInfo.class));
        String[] names = new String[regions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = regions.get(i).getCountryName() + "  +" + regions.get(i).getPhoneCode();
        }
        ListView list = findViewById(R.id.acct_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            App.getInstance().setRegionInfo(new RegionInfo(regions.get(position)));
            finish();
        });
    }
}
