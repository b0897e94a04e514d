/*
 * Shows a camera's clock and time zone, lets the user open a picker for either, or pushes the
 * phone's current time and nearest matching zone to the device. Each resume looks the camera up
 * again by id, runs a capability check off the main thread, and on success builds a fresh
 * TimeSettingPresenter. That presenter wires the three click targets and queries the device's time
 * config. Zone ids and names come from a bundled JSON asset, parsed both to label the current zone
 * and to choose a zone to sync. The presenter reads the device controller, camera and last queried
 * zone id from the activity's fields.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.alarm.TimeConfig;
import com.zennetra.picamera.config.sub.TimeZoneItem;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class JSettingDeviceTimeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingDeviceTimeActivity.class.getSimpleName();

    private CommonSettingItemView2 timeItem;
    private CommonSettingItemView2 timezoneItem;
    private TextView synchronizeView;
    private LoadingView loadingView;

    /**
     * Replaced by a new instance each time the capability check succeeds; every instance
     * re-registers itself on the same views, so the latest one handles clicks.
     */
    private TimeSettingPresenter presenter = null;

    private CameraInfo cameraInfo;
    private CommonDevice deviceController;
    /**
     * Zone id from the last successful time query; it stays -1 until one succeeds and is what the
     * zone selector is opened with.
     */
    private int timezoneId = -1;

    private TimeSettingPresenter createPresenter(CommonDeviceCapacity device) {
        return new TimeSettingPresenter(device);
    }

    /**
     * Only the IoT id travels in the intent; getData resolves the full CameraInfo again from the
     * session holder.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingDeviceTimeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_device_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume is what refreshes the time and zone labels after the user
        // returns from the time or zone picker.
        getData();
    }

    private void startPresenter(CommonDeviceCapacity device) {
        presenter = createPresenter(device);
        // Listeners are attached before the query is sent, and the loading view is hidden at once
        // rather than when the query answers.
        presenter.setupListeners();
        presenter.queryDeviceInfo();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initViews() {
        timeItem = findViewById(R.id.view_setting_device_time);
        timezoneItem = findViewById(R.id.view_setting_select_timezone);
        synchronizeView = findViewById(R.id.view_setting_synchronize);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void getData() {
        super.getData();
        // Without an intent the method returns before initParams, prepareData and loadData, so
        // nothing is loaded and the views keep their previous text.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            this.cameraInfo =
                App.getInstance().getSessionHolder().getCameraById(iotId);
            // The cast requires the factory to return a CommonDevice for this camera; any other
            // type throws ClassCastException here.
            deviceController = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        } else {
            return;
        }
        initParams();
        prepareData();
        loadData();
    }

    @Override
    public void prepareData() {

    }

    @Override
    public void loadData() {
        // Stays visible until the capability result arrives on the main thread.
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.checkCapacity(cameraInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (!aBoolean) {
                        Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                    }
                    // If the activity has left the started state by the time the result arrives,
                    // no view is touched, so the loading view is left as it was.
                    if (!isStartedState()) {
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (aBoolean) {
                        startPresenter((CommonDeviceCapacity) cameraInfo.getIotDevice());
                    } else {
                        ToastUtil.show(getString(R.string.error_request_device_info));
                    }
                }
            });
    }

    private class TimeSettingPresenter implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity capacity;

        public TimeSettingPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        @Override
        public void setupListeners() {
            timeItem.setOnClickListener(this);
            timezoneItem.setOnClickListener(this);
            synchronizeView.setOnClickListener(this);
        }

        private void syncTimezone(List<TimeZoneItem> timeZoneItemList) {
            if (timeZoneItemList == null || timeZoneItemList.isEmpty()) {
                Logger.error(TAG, "requestSyncPhone: timezone list is empty");
                return;
            }
            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            // getRawOffset excludes any daylight-saving shift, and the sign is flipped: a phone at
            // UTC+8 gives 28,800,000 ms, so 28,800,000 / 1000 / 60 = 480 and offsetMinutes = -480.
            int offsetMinutes = - timeZone.getRawOffset() / 1000 / 60;
            // pick the timezone whose offset is closest to the phone's
            int selectedTimezoneId = -1;
            int minOffset = Integer.MAX_VALUE;
            for (TimeZoneItem timeZoneItem : timeZoneItemList) {
                int diff = Math.abs(timeZoneItem.getOffset() - offsetMinutes);
                // Any diff is below Integer.MAX_VALUE, so the first item always sets an id; the
                // strict comparison keeps the earliest of equally close items. With offsetMinutes
                // -480, items at -480 and -420 give diffs 0 and 60, and the first wins.
                if (minOffset > diff) {
                    selectedTimezoneId = timeZoneItem.getId();
                    minOffset = diff;
                }
            }
            // Current time in whole epoch seconds, sent together with the chosen zone id in one
            // request.
            long time = calendar.getTimeInMillis() / 1000;
            deviceController.setTimezoneAndTime(selectedTimezoneId, time, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (response.isSuccess() && response.getResult() != null) {
                        ToastUtil.show(getString(R.string.sync_success));
                        // On success the whole load path runs again, which re-queries the device
                        // so the labels show the synced time.
                        getData();
                    } else {
                        ToastUtil.show(getString(R.string.sync_failed));
                    }
                }
            });
        }

        private void syncFromPhone() {
            // Syncing starts with an asynchronous asset read; syncTimezone runs later on the main
            // thread once the list is parsed.
            loadTimezoneList();
        }

        @Override
        public void queryDeviceInfo() {
            deviceController.queryTimeConfig(new ResponseCallback<TimeConfig>() {
                @Override
                public boolean isSilent() {
                    return false;
                }

                @Override
                public void onResponse(Response2<TimeConfig> response) {
                    if (response.isSuccess() && response.getResult() != null) {
                        timezoneId = response.getResult().getTimeZone();
                        // The asset is read and parsed synchronously on whatever thread delivers
                        // this callback, before the label update is posted; the name is null if no
                        // id matches.
                        String timezoneName = getTimezoneName(response.getResult().getTimeZone());
                        // Views are updated through runOnUiThread because this callback is not
                        // assumed to arrive on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeItem.setOptionText(response.getResult().getTimeStr());
                                timezoneItem.setOptionText(timezoneName);
                            }
                        });
                    } else {
                        Logger.error(TAG, "getDeviceTimeInfo onResponse: " + response);
                    }
                }

                @Override
                public Class<TimeConfig> getResponseClass() {
                    return TimeConfig.class;
                }
            });
        }

        public void loadTimezoneList() {
            Single.create(new SingleOnSubscribe<List<TimeZoneItem>>() {
                @Override
                public void subscribe(SingleEmitter<List<TimeZoneItem>> emitter) throws Exception {
                    // Try-with-resources closes both the reader and the asset stream whether or
                    // not parsing succeeds.
                    try (InputStream is = getAssets().open("timezone/JGTimeZone.json");
                         Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                        Gson gson = new Gson();
                        emitter.onSuccess(gson.fromJson(reader, new TypeToken<List<TimeZoneItem>>(){}.getType()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read failure becomes an empty list, which onSuccess logs and drops. A
                        // JsonSyntaxException is not caught here, so RxJava passes it to onError,
                        // which only prints it.
                        emitter.onSuccess(Collections.<TimeZoneItem>emptyList());
                    }
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<TimeZoneItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<TimeZoneItem> timeZoneItems) {
                        // Skips the device request if the activity was destroyed while the asset
                        // was being parsed.
                        if (isDestroyed()) {
                            return;
                        }
                        if (timeZoneItems.isEmpty()) {
                            Logger.error(TAG, "getTimezoneList: is empty");
                            return;
                        }
                        syncTimezone(timeZoneItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
        }

        /**
         * Linear scan returning the name of the first item whose id equals timeZone; returns null
         * when nothing matches or when reading or parsing fails. Closing the reader in finally
         * also closes the wrapped asset stream.
         */
        public String getTimezoneName(int timeZone) {
            Reader reader = null;
            try {
                InputStream is = getAssets().open("timezone/JGTimeZone.json");
                reader = new InputStreamReader(is, StandardCharsets.UTF_8);
                List<TimeZoneItem> timeZoneList = new Gson().fromJson(reader, new TypeToken<List<TimeZoneItem>>(){}.getType());
                for (TimeZoneItem timeZoneItem : timeZoneList) {
                    if (timeZoneItem.getId() == timeZone) {
                        return timeZoneItem.getName();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            // The time and zone items open separate screens; the synchronize view triggers the
            // phone-to-device sync.
            switch (v.getId()) {
                case R.id.view_setting_device_time:
                    JDeviceTimePickerActivity.start(JSettingDeviceTimeActivity.this, cameraInfo);
                    break;
                case R.id.view_setting_select_timezone:
                    JSettingTimeZoneSelectActivity.start(JSettingDeviceTimeActivity.this, cameraInfo, timezoneId);
                    break;
                case R.id.view_setting_synchronize:
                    syncFromPhone();
                    break;
            }
        }
    }
}
