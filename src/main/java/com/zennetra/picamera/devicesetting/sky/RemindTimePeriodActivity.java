/*
 * Shows and edits the weekly time periods in which a camera sends alarm notifications. Creation
 * reads the camera id from the intent, finds the camera in the session and requests its
 * capability. Once that succeeds on the main thread, a Controller wires the click listeners and
 * loads device properties, and refreshUI renders the cached alarm-notify plan as either the
 * all-day choice or a list of enabled periods. Edits returned from the period selector are applied
 * to the adapter and uploaded, and every upload reply redraws the list from the cached plan. The
 * controller exists only after the capability request succeeds.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import com.sky.clientcommon.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Screen for the alarm-notify schedule; listens for player events through the interface it
 * implements.
 */
public class RemindTimePeriodActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = "RemindTimePeriodActivity";

    private CheckSettingItemView allDayView;
    private CheckSettingItemView2 specificTimeView;
    private RecyclerView periodList;
    private TimePeriodsAdapter adapter;
    private View addButton;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo;
    /**
     * Request code of the latest selector launch: regenerated on item clicks and on the empty
     * specific-time click, but reused unchanged by the add button.
     */
    private int requestCode;

    /**
     * Device instance built from the camera in getData; the Controller builds and uses its own
     * CameraSettings device.
     */
    private BaseIOTDevice iotDevice;

    private RemindTimePeriodActivity.Controller controller = null;
    /**
     * Set when a capability reply arrives while the activity is not started, so onResume repeats
     * the request.
     */
    private boolean capacityPending = false;

    /**
     * Copies only non-null, enabled entries into the adapter. For example, entries [enabled, null,
     * disabled, enabled] add two rows in their original order.
     */
    private void addEnabledPeriods(DayOfWeekTimeInfo[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null && data[i].isEnabled()) {
                adapter.addPeriod(data[i]);
            }
        }
    }

    private RemindTimePeriodActivity.Controller createController(CommonDeviceCapacity deviceInfo) {
        return new RemindTimePeriodActivity.Controller(deviceInfo);
    }


    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The capability request runs on the io scheduler and the reply is handled on the main
        // thread, because the handler touches views.
        CapacityChecker
                .requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // Skips all view work and the controller start once the activity is no
                        // longer started; the request is then repeated on resume.
                        if (!isStartedState()) {
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // After a successful capability request, the camera's iot device is
                            // cast to CommonDeviceCapacity and handed to the controller.
                            startController((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void setupList() {
        adapter = new TimePeriodsAdapter();
        periodList.setAdapter(adapter);
        periodList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        periodList.addItemDecoration(decoration);
        adapter.setItemsVisible(false);
        addButton.setEnabled(true);
    }

    /**
     * Always clears the rows first, so repeated calls never stack duplicates. For example, a
     * non-all-day plan of three entries with two enabled selects the specific-time view and shows
     * two rows. An all-day plan hides the rows and selects the all-day view.
     */
    private void refreshUI(DayOfWeekTimeInfo[] data) {
        adapter.clearPeriods();
        // Null or empty data only clears the rows (clearPeriods notifies the list). Neither
        // selection view is changed.
        if (data == null || data.length == 0) {
            Logger.d(TAG, "refreshUI: data = " + Arrays.toString(data));
        } else {
            Logger.d(TAG, "DayOfWeekTimeInfo : " + Arrays.toString(data));
            if (DayOfWeekTimeInfo.isAllDay(data)) {
                adapter.setItemsVisible(false);
                allDayView.setSelected(true);
                specificTimeView.setSelected(false);
            } else {
                specificTimeView.setSelected(true);
                allDayView.setSelected(false);
                addEnabledPeriods(data);
                adapter.setItemsVisible(true);
            }
        }

    }

    /**
     * Only the iot id travels in the intent; getData resolves the CameraInfo again from the
     * session holder.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, RemindTimePeriodActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * The listeners are attached before load so that the views respond once the plan is drawn.
     */
    private void startController(CommonDeviceCapacity deviceInfo) {
        controller = createController(deviceInfo);
        controller.setupListeners();
        controller.load();
    }

    @Override
    public void findViews() {
        allDayView = (CheckSettingItemView) findViewById(R.id.view_all_day_long);
        specificTimeView = (CheckSettingItemView2) findViewById(R.id.view_specific_time_period);
        addButton = findViewById(R.id.add_time_period_button);
        periodList = (RecyclerView) findViewById(R.id.view_time_period_list);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        // Looks the camera up in the session by the id from the intent; the rest of the screen
        // depends on this result.
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);

        // The capability request starts last, after the camera and device are set, because its
        // reply reads cameraInfo.
        initData();
        initEvents();
        requestData();
    }

    @Override
    public void requestData() {
        requestDeviceCapacity();
    }

    @Override
    protected void initUI() {
        findViews();
        setupViews();
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupViews() {
        setupList();
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // EXTRA_OPERATE defaults to 0, so a reply without it is treated as an add. An update with
        // index -1 is ignored, and any other operate value removes at the given index.
        if (resultCode == RESULT_OK) {
            DayOfWeekTimeInfo timePeriod = data.getParcelableExtra("EXTRA_PERIOD");
            int operate = data.getIntExtra("EXTRA_OPERATE", 0);
            int index = data.getIntExtra("EXTRA_INDEX", -1);
            if (operate == 0) {
                adapter.addPeriod(timePeriod);
            } else if (operate == 1) {
                if (index != -1) {
                    adapter.updatePeriod(index,timePeriod);
                }
            } else {
                adapter.removePeriod(index);
            }
            // Each accepted edit is uploaded at once as a specific-period plan; if the list is now
            // empty, uploadTimePeriod sends the all-day plan instead.
            controller.uploadTimePeriod(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_time_period);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capacityPending) {
            // The flag is cleared before retrying, so a reply that again finds the activity
            // stopped can set it anew.
            capacityPending = false;
            requestDeviceCapacity();
        }
    }

    @Override
    public void initEvents() {

    }

    /**
     * Holds the device link and handles the three selection views, item clicks and uploads. Both
     * activity and owner refer to the enclosing activity.
     */
    private class Controller implements ConfirmListener,View.OnClickListener{
        final RemindTimePeriodActivity activity = RemindTimePeriodActivity.this;
        private CameraSettings iotDevice = null;
        protected RemindTimePeriodActivity owner = RemindTimePeriodActivity.this;
        private CommonDeviceCapacity deviceInfo;

        public Controller(CommonDeviceCapacity commonDeviceCapacity) {
            deviceInfo = commonDeviceCapacity;
            // Builds a separate device from the same camera and casts it to CameraSettings;
            // uploads use this instance.
            iotDevice = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        }

        /**
         * Results are delivered through a callback. Success redraws from the camera's cached
         * properties rather than from the callback argument.
         */
        private void loadProperties(int timeout) {
            DevicePropertyLoader.getInstance().load(activity.cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull DeviceProperty deviceProperty) {
                    // Property results that arrive after the activity is destroyed are dropped.
                    if (activity.isDestroyed()) {
                        return;
                    }

                    refreshUI();
                }

                @Override
                public void onFailed() {
                    Logger.w(TAG, "load device properties failed. cameraInfo: " + activity.cameraInfo.toDebugString());
                    // On failure the toast is shown only while the activity is started.
                    if (!activity.isStartedState()) {
                        return;
                    }
                    ToastUtil.show(activity.getString(R.string.error_request_device_info));
                }
            });
        }

        @Override
        public void setupListeners() {
            activity.allDayView.setOnClickListener(this);
            activity.specificTimeView.setOnClickListener(this);
            activity.addButton.setOnClickListener(this);

            activity.adapter.setOnItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, DayOfWeekTimeInfo info) {
                    // A fresh request code is generated for each edit. The request carries the row
                    // position and its period, so the reply can update the right row.
                    activity.requestCode = activity.genRequestCode();
                    SelectTimePeriodActivity.PeriodRequest periodRequest = new SelectTimePeriodActivity.PeriodRequest();
                    periodRequest.operate = true;
                    periodRequest.index = pos;
                    periodRequest.period = info;
                    periodRequest.operate = true;
                    periodRequest.title = getString(R.string.setting_alarm_time);
                    SelectTimePeriodActivity.start(activity, periodRequest, activity.requestCode);
                }
            });
        }

        @Override
        public void load() {
            loadProperties(0);
        }

        public void refreshUI() {
            // Reads the alarm-notify plan held in the camera's property state, so it shows
            // whatever was loaded or last uploaded successfully.
            DataHolder<DayOfWeekTimeInfo[]> planLoopInfos = ((DeviceProperties)activity.cameraInfo.getIpcState()).getAlarmNotifyPlan();
            owner.refreshUI(planLoopInfos.getValue());
        }

        // An empty selection is uploaded as the all-day plan.
        public void uploadTimePeriod(boolean allDay) {
            final List<DayOfWeekTimeInfo> periods = activity.adapter.getPeriods();
            // An upload is all-day when asked for or when no periods remain. For example,
            // uploadTimePeriod(false) with an empty adapter still sends allDayPeriods().
            final boolean allDayFinal = allDay || periods == null || periods.isEmpty();

            DeviceCallback callback = new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    // Only a successful response with code 200 updates the cached plan, storing
                    // either allDayPeriods() or the adapter's array to match what was sent.
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == HttpsURLConnection.HTTP_OK) {
                        DataHolder<DayOfWeekTimeInfo[]> planLoopInfo = ((DeviceProperties)activity.cameraInfo.getIpcState()).getAlarmNotifyPlan();
                        if (allDayFinal) {
                            planLoopInfo.setValue(DayOfWeekTimeInfo.allDayPeriods());
                        } else {
                            planLoopInfo.setValue(activity.adapter.getPeriodArray());
                        }
                    } else {
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                    // Redraws in both cases. After a failure, the list and selection return to the
                    // cached plan, which undoes the optimistic selection made in onClick.
                    refreshUI();
                }
            };

            if (this.iotDevice != null) {
                // The same allDayFinal choice picks the payload, so the request and the cached
                // value stay consistent.
                this.iotDevice.setAlarmNotifyPlan(allDayFinal ? Arrays.asList(DayOfWeekTimeInfo.allDayPeriods()) : activity.adapter.getPeriods(), callback);
            } else {
                Logger.d(TAG, "uploadTimePeriod: iotDevice create failed");
            }

        }

        @Override
        public void onClick(View v) {
            SelectTimePeriodActivity.PeriodRequest periodRequest;
            switch (v.getId()) {
                case R.id.view_all_day_long:
                    EventTracker.onRemindAllDayClick(activity);
                    // The all-day view is selected before the reply arrives; refreshUI then
                    // corrects it if the upload fails.
                    activity.allDayView.setSelected(true);
                    uploadTimePeriod(true);
                    break;
                case R.id.view_specific_time_period:
                    // With no periods, choosing specific time opens the selector to add the first
                    // one rather than uploading an empty plan, which would fall back to all-day.
                    if (activity.adapter.getItemCount() == 0) {
                        activity.requestCode = activity.genRequestCode();
                        periodRequest = new SelectTimePeriodActivity.PeriodRequest();
                        periodRequest.title = getString(R.string.setting_alarm_time);
                        SelectTimePeriodActivity.start(activity, periodRequest, activity.requestCode);
                    } else {
                        activity.specificTimeView.setSelected(true);
                        uploadTimePeriod(false);
                    }

                    break;
                case R.id.add_time_period_button:
                    periodRequest = new SelectTimePeriodActivity.PeriodRequest();
                    periodRequest.title = getString(R.string.setting_alarm_time);
                    // The add request has no index or period, so the selector starts blank.
                    SelectTimePeriodActivity.start(activity, periodRequest, activity.requestCode);
                    break;
            }

        }
    }

}
