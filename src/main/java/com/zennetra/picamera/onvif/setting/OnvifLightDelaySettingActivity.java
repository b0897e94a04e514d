package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.functions.Consumer;

/**
 * How long the light stays on in the automatic fill-light mode. A pick is sent at once with the
 * whole fill-light config and undone when the camera refuses it.
 */
public class OnvifLightDelaySettingActivity extends OnvifBaseActivity implements AdapterView.OnItemClickListener {

    /** Seconds on offer. */
    private static final int[] DURATIONS = {30, 60, 120, 300};

    private NightLightConfig config;
    private ListView listView;

    public static void start(Activity activity, com.zennetra.picamera.onvif.bean.OnvifDevice device, NightLightConfig config) {
        Intent intent = new Intent(activity, OnvifLightDelaySettingActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, TimestampedCache.getInstance().put(device));
        intent.putExtra("extra_data_key_2", TimestampedCache.getInstance().put(config));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_light_delay_setting);
        getData();
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);
        listView = findViewById(R.id.view_list);
        String[] labels = new String[DURATIONS.length];
        for (int i = 0; i < DURATIONS.length; i++) {
            labels[i] = getString(R.string.onvif_light_delay_seconds, DURATIONS[i]);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        String key = getIntent().getStringExtra("extra_data_key_2");
        config = key == null ? null : (NightLightConfig) TimestampedCache.getInstance().pop(key);
        refreshSelection();
    }

    private void refreshSelection() {
        listView.clearChoices();
        for (int i = 0; config != null && i < DURATIONS.length; i++) {
            if (DURATIONS[i] == config.getDuration()) {
                listView.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (config == null) {
            ToastUtil.show(getString(R.string.setting_failed));
            return;
        }
        final int previous = config.getDuration();
        config.setDuration(DURATIONS[position]);
        loadingView.setVisibility(View.VISIBLE);
        sendSetting(onvifDevice, ProtocolUtils.toProtocolJson("SK_SETTING_SET_FILLLIGHT", config), new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                loadingView.setVisibility(View.GONE);
                if (!success) {
                    config.setDuration(previous);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
                refreshSelection();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadingView.setVisibility(View.GONE);
                config.setDuration(previous);
                ToastUtil.show(getString(R.string.setting_failed));
                refreshSelection();
            }
        });
    }
}
