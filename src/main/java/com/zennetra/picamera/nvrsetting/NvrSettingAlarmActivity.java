/*
 * Shows and edits the alarm detection settings of one NVR channel: which detection kinds are on,
 * their detail rows and their alarm sounds. onCreate runs getData, which looks up the NVR's
 * CameraInfo from the intent's iot id and starts a chain of background requests: sub-device info
 * first, then the chosen channel's capacity, then bindDevice builds an AlarmSettingsPresenter. The
 * presenter wires the row clicks and hides kinds the capacity lacks. It then loads the sound mark
 * list, queries the six detection configs into the channel's session cache and renders them
 * through DetectItemGroup helpers. The activity fields selectedCameraInfo, iotDevice,
 * detectMarkList and presenter are shared by all of these and are replaced when another channel is
 * picked, while toggles send one setting to the device and either reload from it on success or
 * restore the row on failure.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.SoundInfo;
import com.zennetra.picamera.bean.response.detect.CarDetectResponse;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.alarm.DetectRegionConfig;
import com.zennetra.picamera.alarm.HumanDetectConfig;
import com.zennetra.picamera.alarm.HumanDetectSettings;
import com.zennetra.picamera.alarm.MotionConfig;
import com.zennetra.picamera.alarm.MotionDetectConfig;
import com.zennetra.picamera.alarm.SoundAlarmSwitch;
import com.zennetra.picamera.alarm.SoundSwitchConfig;
import com.zennetra.picamera.alarm.SoundSwitchInfo;
import com.zennetra.picamera.alarm.SoundSwitchParam;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.JMonitorAlarmSoundSelectActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmTimeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarMarkActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarTypeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetMarkActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetTypeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.nvr.NvrSubDeviceAdapter;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NvrSettingAlarmActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = NvrSettingAlarmActivity.class.getSimpleName();

    /**
     * Row that shows the picked channel's name. initSubDeviceList and the channel list's item
     * clicks set its text, and clicking it opens the channel list overlay.
     */
    private CommonSettingItemView2 nvrChannelItem;
    /**
     * Overlay holding the channel list. onClick shows it, and both an item click and the back
     * button hide it; while it is shown, the back button hides it instead of finishing.
     */
    private ConstraintLayout subDeviceListLayout;
    private ListView subDeviceListView;
    /**
     * Check rows, one per detection kind. Their selected state mirrors the device's enable flag:
     * refreshViews sets it from cached configs, and the toggle methods flip it around each
     * request.
     */
    private CheckSettingItemView faceRecognitionCheck;
    private CheckSettingItemView motionCheck;
    private CheckSettingItemView crossBorderCheck;
    private CheckSettingItemView areaDetectCheck;
    private CheckSettingItemView petDetectCheck;
    private CheckSettingItemView carDetectCheck;

    /**
     * Detail rows per kind (sensitivity, time, area, sound). AlarmSettingsBase bundles each kind's
     * rows into a DetectItemGroup, which shows them only while that kind's check row is visible
     * and selected.
     */
    private CommonSettingItemView2 faceSensitivityItem;
    private CommonSettingItemView2 faceTimeItem;
    private CommonSettingItemView2 faceAreaItem;
    /**
     * Sound switches are shown only while no mark list is loaded; the enter and leave rows take
     * their place when one is.
     */
    private TurnOnOffSettingItemView faceSoundSwitch;
    private CommonSettingItemView2 faceSoundEnter;
    private CommonSettingItemView2 motionSensitivityItem;
    private CommonSettingItemView2 motionTimeItem;
    private CommonSettingItemView2 motionAreaItem;
    private TurnOnOffSettingItemView motionSoundSwitch;
    private CommonSettingItemView2 motionSoundEnter;
    private CommonSettingItemView2 crossBorderSensitivityItem;
    private CommonSettingItemView2 crossBorderTimeItem;
    private CommonSettingItemView2 crossBorderAreaItem;
    private TurnOnOffSettingItemView crossBorderSoundSwitch;
    private CommonSettingItemView2 crossBorderSoundEnter;
    /**
     * Only cross-border and area detection have a leave row. The other groups are built with null
     * in its place, which is why DetectItemGroup null-checks it.
     */
    private CommonSettingItemView2 crossBorderSoundLeave;
    private CommonSettingItemView2 areaSensitivityItem;
    private CommonSettingItemView2 areaTimeItem;
    private CommonSettingItemView2 areaAreaItem;
    private TurnOnOffSettingItemView areaSoundSwitch;
    private CommonSettingItemView2 areaSoundEnter;
    private CommonSettingItemView2 areaSoundLeave;
    private CommonSettingItemView2 petSensitivityItem;
    private CommonSettingItemView2 petTimeItem;
    private CommonSettingItemView2 petAreaItem;
    private TurnOnOffSettingItemView petSoundSwitch;
    private CommonSettingItemView2 petSoundEnter;
    private CommonSettingItemView2 carSensitivityItem;
    private CommonSettingItemView2 carTimeItem;
    private CommonSettingItemView2 carAreaItem;
    private TurnOnOffSettingItemView carSoundSwitch;
    private CommonSettingItemView2 carSoundEnter;
    private CommonSettingItemView2 carTypeItem;
    private CommonSettingItemView2 carMarkItem;
    private CommonSettingItemView2 petMarkItem;
    private CommonSettingItemView2 carFPItem;

    /**
     * 提醒音布局
     */
    private TextView reminderSoundText;
    /**
     * Opens the alarm sound picker. It is hidden together with reminderSoundText when the capacity
     * reports no speaker, or when a non-empty mark list arrives.
     */
    private CommonSettingItemView2 alarmSoundItem;

    /**
     * Shared busy indicator that loads and toggles show. Responses dropped because the activity is
     * no longer started leave it shown until the next refresh hides it.
     */
    private LoadingView loadingView = null;

    /**
     * CameraInfo of the picked channel; null until the sub-device list arrives. Capacity requests,
     * the settings screens started from clicks, and the session cache that loadDetectInfo fills
     * and refreshViews reads all go through it.
     */
    private CameraInfo selectedCameraInfo;
    private NvrSubDeviceAdapter subDeviceAdapter;
    /**
     * The NVR's own CameraInfo, looked up by the intent's iot id. loadSubDeviceInfo asks for its
     * sub-devices.
     */
    private CameraInfo nvrCameraInfo;
    /**
     * Device handle for the picked channel. IotDeviceFactory makes it from selectedCameraInfo and
     * remakes it on each channel change, and the presenter's queries and toggles call this field
     * directly rather than the capacity object it was built with.
     */
    private CommonDevice iotDevice;
    /**
     * Null until the first capacity result. onResume and onRestart test it to tell whether the
     * first load has finished, and bindDevice replaces it on each capacity result.
     */
    private AlarmSettingsPresenter presenter = null;
    /**
     * Adapter position of the picked channel. It starts from the intent extra, which defaults to
     * 0.
     */
    private int selectedChannel = 0;
    /**
     * Sound marks reported by the device. loadMarkList stores either a non-empty list or null,
     * never an empty one. Whether it is set decides two things: each group shows enter and leave
     * rows instead of a single sound switch, and refreshSettings calls loadMarkDetectInfo instead
     * of loadLinkageInfo.
     */
    private List<SoundInfo.ListItem> detectMarkList;

    /**
     * Finds each row by id. This must run before getData's load chain and before a presenter is
     * built, because AlarmSettingsBase copies these fields into its groups when it is constructed.
     */
    @Override
    public void initViews() {
        nvrChannelItem = findViewById(R.id.view_setting_nvr_channel);
        nvrChannelItem.setOnClickListener(this);

        subDeviceListLayout = findViewById(R.id.layout_sub_device_list);
        subDeviceListView = findViewById(R.id.listview_sub_device);

        faceRecognitionCheck = findViewById(R.id.view_face_recognition);
        motionCheck = findViewById(R.id.view_motion_detect);
        crossBorderCheck = findViewById(R.id.view_cross_border_detect);
        areaDetectCheck = findViewById(R.id.view_area_detect);
        petDetectCheck = findViewById(R.id.view_pet_detect);
        carDetectCheck = findViewById(R.id.view_car_detect);

        faceSensitivityItem = findViewById(R.id.view_face_recognition_sensitivity);
        faceTimeItem = findViewById(R.id.view_face_recognition_time);
        faceAreaItem = findViewById(R.id.view_face_recognition_area);
        faceSoundSwitch = findViewById(R.id.view_face_recognition_sound);
        faceSoundEnter = findViewById(R.id.view_face_recognition_sound_enter);

        motionSensitivityItem = findViewById(R.id.view_motion_detect_sensitivity);
        motionTimeItem = findViewById(R.id.view_motion_detect_time);
        motionAreaItem = findViewById(R.id.view_motion_detect_area);
        motionSoundSwitch = findViewById(R.id.view_motion_detect_sound);
        motionSoundEnter = findViewById(R.id.view_motion_detect_sound_enter);

        crossBorderSensitivityItem = findViewById(R.id.view_cross_border_detect_sensitivity);
        crossBorderTimeItem = findViewById(R.id.view_cross_border_detect_time);
        crossBorderAreaItem = findViewById(R.id.view_cross_border_detect_area);
        crossBorderSoundSwitch = findViewById(R.id.view_cross_border_detect_sound);
        crossBorderSoundEnter = findViewById(R.id.view_cross_border_detect_sound_enter);
        crossBorderSoundLeave = findViewById(R.id.view_cross_border_detect_sound_leave);

        areaSensitivityItem = findViewById(R.id.view_area_detect_sensitivity);
        areaTimeItem = findViewById(R.id.view_area_detect_time);
        areaAreaItem = findViewById(R.id.view_area_detect_area);
        areaSoundSwitch = findViewById(R.id.view_area_detect_sound);
        areaSoundEnter = findViewById(R.id.view_area_detect_sound_enter);
        areaSoundLeave = findViewById(R.id.view_area_detect_sound_leave);

        petSensitivityItem = findViewById(R.id.view_pet_detect_sensitivity);
        petTimeItem = findViewById(R.id.view_pet_detect_time);
        petAreaItem = findViewById(R.id.view_pet_detect_area);
        petSoundSwitch = findViewById(R.id.view_pet_detect_sound);
        petSoundEnter = findViewById(R.id.view_pet_detect_sound_enter);

        carSensitivityItem = findViewById(R.id.view_car_detect_sensitivity);
        carTimeItem = findViewById(R.id.view_car_detect_time);
        carAreaItem = findViewById(R.id.view_car_detect_area);
        carTypeItem = findViewById(R.id.view_car_detect_type);
        carMarkItem = findViewById(R.id.view_car_detect_mark);
        carSoundSwitch = findViewById(R.id.view_car_detect_sound);
        carSoundEnter = findViewById(R.id.view_car_detect_sound_enter);

        reminderSoundText = findViewById(R.id.view_reminder_sound);
        alarmSoundItem = findViewById(R.id.view_alarm_sound);

        loadingView = findViewById(R.id.view_loading);


    }

    /**
     * Reads the NVR's iot id and the picked channel from the extras written by start, then begins
     * the load chain. loadSubDeviceInfo only subscribes, so the empty hooks called after it run
     * before any result arrives.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 0);
            nvrCameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            loadSubDeviceInfo();
            initParams();
            initObservers();
            initEvents();
        }
    }

    @Override
    public void initEvents() {

    }

    /**
     * Finds the views, then wires the one activity-level row listener. The remaining rows get
     * their listener from the presenter's init once a device is bound.
     */
    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initListeners() {
        alarmSoundItem.setOnClickListener(this);
    }

    @Override
    public void initObservers() {

    }

    /**
     * Enables or disables the check, detail and sound rows together. loadDeviceCapacity passes
     * true after a capacity result and false after a failed request for the picked channel.
     */
    public void setSettingsEnabled(boolean enable) {
        faceRecognitionCheck.setEnabled(enable);
        motionCheck.setEnabled(enable);
        crossBorderCheck.setEnabled(enable);
        areaDetectCheck.setEnabled(enable);
        petDetectCheck.setEnabled(enable);
        carDetectCheck.setEnabled(enable);

        faceSensitivityItem.setEnabled(enable);
        faceTimeItem.setEnabled(enable);
        faceAreaItem.setEnabled(enable);
        faceSoundSwitch.setEnabled(enable);
        faceSoundEnter.setEnabled(enable);
        motionSensitivityItem.setEnabled(enable);
        motionTimeItem.setEnabled(enable);
        motionAreaItem.setEnabled(enable);
        motionSoundSwitch.setEnabled(enable);
        motionSoundEnter.setEnabled(enable);
        crossBorderSensitivityItem.setEnabled(enable);
        crossBorderTimeItem.setEnabled(enable);
        crossBorderAreaItem.setEnabled(enable);
        crossBorderSoundSwitch.setEnabled(enable);
        crossBorderSoundEnter.setEnabled(enable);
        crossBorderSoundLeave.setEnabled(enable);
        areaSensitivityItem.setEnabled(enable);
        areaTimeItem.setEnabled(enable);
        areaAreaItem.setEnabled(enable);
        areaSoundSwitch.setEnabled(enable);
        areaSoundEnter.setEnabled(enable);
        areaSoundLeave.setEnabled(enable);
        petSensitivityItem.setEnabled(enable);
        petTimeItem.setEnabled(enable);
        petAreaItem.setEnabled(enable);
        petSoundSwitch.setEnabled(enable);
        petSoundEnter.setEnabled(enable);
        carSensitivityItem.setEnabled(enable);
        carTimeItem.setEnabled(enable);
        carAreaItem.setEnabled(enable);
        carSoundSwitch.setEnabled(enable);
        carSoundEnter.setEnabled(enable);

        alarmSoundItem.setEnabled(enable);
    }

    /**
     * Handles only the channel row and the alarm sound row, the two rows that have this activity
     * as their listener. The detection rows report to the presenter's own onClick instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_alarm_sound:
                // The picker works on the picked channel's CameraInfo, not the NVR's.
                JMonitorAlarmSoundSelectActivity.start(this, selectedCameraInfo);
                break;
            case R.id.view_setting_nvr_channel:
                // Only opens the list. The item click listener set in initSubDeviceList switches
                // the channel and closes the list.
                subDeviceListLayout.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.w(TAG, "onClick: unHandle event, please check!");
        }
    }

    /**
     * Sets the layout before getData, because its load chain touches loadingView and the list
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_alarm);
        getData();
    }

    @Override
    protected void onResume() {
        // Returning from any settings screen started in onClick lands here, and refresh reloads
        // the mark list and all settings so edits made there show up. Before the first capacity
        // result there is no presenter, and the pending chain renders instead.
        super.onResume();
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts again a first load that onStop cancelled before any presenter existed.
        if (presenter == null) {
            // A null selectedCameraInfo means the sub-device list never arrived, so the whole
            // chain restarts. Otherwise only the capacity step is repeated for the channel already
            // picked.
            if (selectedCameraInfo == null) {
                loadSubDeviceInfo();
            } else {
                loadDeviceCapacity();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the capacity and sub-device requests. Device callbacks are not cancelled and
        // check isStartedState themselves. If a load is cancelled here before a presenter exists,
        // onRestart starts it again.
        compositeDisposable.clear();
    }

    /**
     * Overrides the back behaviour: while the channel overlay is shown, back only closes it.
     * Nothing is wired when the view found is not a CommonTitleView.
     */
    @Override
    protected void setBackButtonId(@IdRes int id) {
        View btnBack = findViewById(id);
        if (btnBack instanceof CommonTitleView) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (subDeviceListLayout.getVisibility() == View.VISIBLE) {
                        subDeviceListLayout.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * A null capacity is allowed. The presenter then treats every detection kind as present and
     * sound as supported.
     */
    private AlarmSettingsPresenter createPresenter(CommonDeviceCapacity iotDevice) {
        return new AlarmSettingsPresenter(iotDevice);
    }

    /**
     * Collects the marks' display texts in list order for the sound screen. For example, two marks
     * with texts A and B give {"A", "B"}. Returns null, not an empty array, when no mark list is
     * loaded.
     */
    private String[] getDetectMarkNames() {
        if (detectMarkList == null || detectMarkList.isEmpty()) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for (SoundInfo.ListItem item : detectMarkList) {
            list.add(item.getText());
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Asks for the picked channel's capacity on an io thread and handles the result on the main
     * thread. The disposable joins compositeDisposable, so onStop cancels a request still in
     * flight, and onRestart repeats it if no presenter exists yet.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityChecker.requestCapacity(selectedCameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) throws Exception {
                        if (!ok) {
                            // The failure is logged even after the activity has stopped, because
                            // this runs before the started check drops the result.
                            Logger.w(TAG, "request device capacity failed. cameraInfo: " + selectedCameraInfo.toDebugString());
                        }

                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (ok) {
                            // The capacity object is taken from selectedCameraInfo's own device,
                            // not from the iotDevice field made by IotDeviceFactory.
                            CommonDeviceCapacity iotDevice = (CommonDeviceCapacity) selectedCameraInfo.getIotDevice();
                            bindDevice(iotDevice);
                            setSettingsEnabled(true);
                            // Binding has to come first: refresh runs on the new presenter, which
                            // loads the mark list and then all settings for this channel.
                            presenter.refresh();
                        } else {
                            // The toast text depends on whether the camera is single-channel. A
                            // presenter is still bound with a null capacity, so init shows every
                            // detection kind, but no refresh runs and the rows are disabled.
                            ToastUtil.show(selectedCameraInfo.isSingleChannel() ?
                                    getString(R.string.get_capacity_failed) : getString(R.string.there_is_not_any_device_in_channel));
                            bindDevice(null);
                            setSettingsEnabled(false);
                        }
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Builds the channel list from the sub-device map, then picks the CameraInfo and device at
     * selectedChannel. These are in place before the capacity request that loadSubDeviceInfo
     * starts next.
     */
    private void initSubDeviceList(SparseArray<CameraInfo> cameraInfos) {
        subDeviceAdapter = new NvrSubDeviceAdapter(this, cameraInfos);
        subDeviceListView.setAdapter(subDeviceAdapter);

        selectedCameraInfo = subDeviceAdapter.getItem(selectedChannel);
        iotDevice = (CommonDevice) IotDeviceFactory.createDevice(selectedCameraInfo);

        subDeviceAdapter.setSelectedPosition(selectedChannel);
        String nvrChannelString = subDeviceAdapter.getChannelName(selectedChannel);
        nvrChannelItem.setOptionText(nvrChannelString);
        // Channel switching. Tapping the current channel again only closes the overlay. Any other
        // channel replaces selectedCameraInfo and iotDevice at once, then reloads capacity, which
        // binds a new presenter. Until that result arrives the old presenter stays bound, and
        // because it reads these activity fields it already talks to the new channel.
        subDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                subDeviceListLayout.setVisibility(View.GONE);
                if (subDeviceAdapter.getSelectedPosition() == position) {
                    Logger.d(TAG, "click item is select item, return");
                    return;
                }
                // change data and refresh ui
                selectedChannel = position;
                subDeviceAdapter.setSelectedPosition(position);
                nvrChannelItem.setOptionText(subDeviceAdapter.getChannelName(position));
                selectedCameraInfo = subDeviceAdapter.getItem(position);
                iotDevice = (CommonDevice) IotDeviceFactory.createDevice(selectedCameraInfo);
                loadDeviceCapacity();
            }
        });
    }

    /**
     * Fetches the NVR's sub-devices on an io thread; onSubscribe adds the disposable to
     * compositeDisposable so onStop can cancel it. On success the loading view stays up for the
     * capacity request that follows. On failure or error it is hidden and the rows stay as laid
     * out, with a retry only through onRestart while no presenter exists.
     */
    private void loadSubDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestSubDeviceInfo(nvrCameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<RxResponse<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onSuccess(RxResponse<SparseArray<CameraInfo>> res) {
                        Logger.d(TAG, "initSubDeviceInfo, accept：" + res.isSuccess());
                        if (res.isSuccess()) {
                            initSubDeviceList(res.getData());
                            loadDeviceCapacity();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            Logger.w(TAG, "get sub device info failed");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        Logger.w(TAG, "onError, get sub device info failed:" + e.toString());
                    }

                });
    }

    /**
     * dumpCapacity is skipped for a null capacity. Each call builds a fresh presenter, which
     * resets groups and listeners for the current channel. Device callbacks issued by the previous
     * presenter still run, against the activity's current fields.
     */
    private void bindDevice(CommonDeviceCapacity iotDevice) {
        if (iotDevice != null) {
            iotDevice.dumpCapacity();
        }
        presenter = createPresenter(iotDevice);
        presenter.init();
    }

    /**
     * Entry point for other screens. The extra keys must match the ones getData reads, and the
     * channel is a position in the NVR's sub-device list.
     */
    public static void start(Context context, CameraInfo cameraInfo, int nvrChannel) {
        Intent intent = new Intent(context, NvrSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_nvr_selected_channel", nvrChannel);
        context.startActivity(intent);
    }

    /**
     * Detection group for pet and car. It adds optional type and mark rows that follow the same
     * show and hide rule as the base detail rows. The setters are called after construction, so
     * either row may be null.
     */
    private class ExtraTypeDetectItem extends DetectItemGroup {
        /**
         * 类型
         */
        private CommonSettingItemView2 typeItem;
        /**
         * 标记
         */
        private CommonSettingItemView2 markItem;

        public void setMarkItem(CommonSettingItemView2 markItem) {
            this.markItem = markItem;
        }

        public ExtraTypeDetectItem(CheckSettingItemView checkItem, CommonSettingItemView2 sensitivityItem, CommonSettingItemView2 timeItem, CommonSettingItemView2 areaItem,
                                   TurnOnOffSettingItemView soundSwitch, CommonSettingItemView2 soundEnterItem, CommonSettingItemView2 soundLeaveItem) {
            super(checkItem, sensitivityItem, timeItem, areaItem, soundSwitch, soundEnterItem, soundLeaveItem);
        }

        public void setTypeItem(CommonSettingItemView2 typeItem) {
            this.typeItem = typeItem;
        }

        /**
         * Type and mark rows appear only when the check row is visible and checked, like the base
         * rows. For example, a car group hidden by capacity keeps them gone even when the device
         * reports it enabled.
         */
        @Override
        public void refreshCheckStatus(boolean checked, boolean supportSound) {
            super.refreshCheckStatus(checked, supportSound);

            boolean itemVisible = (checkItem.getVisibility() == View.VISIBLE);
            boolean checkBoxEnabled = itemVisible && checked;
            checkItem.setSelected(checked);

            if (typeItem != null) {
                typeItem.setVisibility(checkBoxEnabled ? View.VISIBLE : View.GONE);
            }
            if (markItem != null) {
                markItem.setVisibility(checkBoxEnabled ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Hiding the group also hides the extra rows. Showing it leaves them as they were, and the
         * next refreshCheckStatus decides.
         */
        @Override
        public void refreshVisibility(boolean visible) {
            super.refreshVisibility(visible);
            if (!visible) {
                if (typeItem != null) {
                    typeItem.setVisibility(View.GONE);
                }
                if (markItem != null) {
                    markItem.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Maps the device's trigger string to a label. "vehicle", "motor" and "non-motor" each
         * have one; any other value leaves the text unchanged. A switch on a null String throws
         * NullPointerException, so callers must pass a non-null type.
         */
        protected void refreshDetectType(String type) {
            Logger.i(TAG, "refreshDetectMark: type = " + type);

            if (typeItem != null) {
                switch (type) {
                    case "vehicle":
                        typeItem.setOptionText(getString(R.string.detect_type_vehicle));
                        break;

                    case "motor":
                        typeItem.setOptionText(getString(R.string.detect_type_motor));
                        break;

                    case "non-motor":
                        typeItem.setOptionText(getString(R.string.detect_type_non_motor));
                        break;
                }
            }
        }

        /**
         * Only 1 shows as on; 0 or any other value shows as off.
         */
        protected void refreshDetectMark(int enable) {
            Logger.i(TAG, "refreshDetectMark: enable = " + enable);

            if (markItem != null) {
                markItem.setOptionText(enable == 1 ? getString(R.string.switch_on) : getString(R.string.switch_off));
            }
        }
    }

    /**
     * Rows of one detection kind, shown and labelled as a unit. The enter and leave rows may be
     * null. The check row is protected so that ExtraTypeDetectItem can read its visibility.
     */
    private class DetectItemGroup {
        protected CheckSettingItemView checkItem;
        private CommonSettingItemView2 sensitivityItem;
        private CommonSettingItemView2 timeItem;
        private CommonSettingItemView2 areaItem;
        private TurnOnOffSettingItemView soundSwitch;
        private CommonSettingItemView2 soundEnterItem;
        private CommonSettingItemView2 soundLeaveItem;

        public DetectItemGroup(CheckSettingItemView checkItem, CommonSettingItemView2 sensitivityItem, CommonSettingItemView2 timeItem, CommonSettingItemView2 areaItem,
                               TurnOnOffSettingItemView soundSwitch, CommonSettingItemView2 soundEnterItem, CommonSettingItemView2 soundLeaveItem) {
            this.checkItem = checkItem;
            this.sensitivityItem = sensitivityItem;
            this.timeItem = timeItem;
            this.areaItem = areaItem;
            this.soundSwitch = soundSwitch;
            this.soundEnterItem = soundEnterItem;
            this.soundLeaveItem = soundLeaveItem;
        }

        /**
         * Buckets the device value into three labels: 0 to 30 is low, 31 to 69 is medium, and 70
         * and above is high. A negative value keeps level -1, logs a warning and leaves the old
         * text. For example, 45 fails the first two tests and lands on medium.
         */
        protected void refreshSensitivity(int enableValue) {
            int level = -1;
            if (enableValue > -1 && enableValue <= 30) {
                level = 1;
            } else if (enableValue >= 70) {
                level = 3;
            } else if (enableValue > -1) {
                level = 2;
            }

            Logger.i(TAG, "refreshAlarmSwitches: sensitivityLevel = " + level);
            switch (level) {
                case 1:
                    sensitivityItem.setOptionText(App.getInstance().getString(R.string.level_low));
                    break;
                case 2:
                    sensitivityItem.setOptionText(App.getInstance().getString(R.string.level_medium));
                    break;
                case 3:
                    sensitivityItem.setOptionText(App.getInstance().getString(R.string.level_high));
                    break;
                default:
                    Logger.w(TAG, String.format("refreshAlarmSwitches: invalid jco sensitivity level: %s, humanSensitivity: %s, please check!", level, enableValue));
                    break;
            }
        }

        /**
         * Single-switch mode: sets the switch and labels any enter or leave rows off.
         */
        protected void refreshSoundSwitch(boolean enable) {
            refreshSoundOptions(enable, false, false);
        }

        /**
         * Sets the switch and the enter and leave labels. Mark mode calls it with enable false,
         * because the switch is hidden there and only the labels matter.
         */
        protected void refreshSoundOptions(boolean enable, boolean enter, boolean leave) {
            soundSwitch.setChecked(enable);

            if (soundEnterItem != null) {
                soundEnterItem.setOptionText(enter ? getString(R.string.switch_on) : getString(R.string.switch_off));
            }
            if (soundLeaveItem != null) {
                soundLeaveItem.setOptionText(leave ? getString(R.string.switch_on) : getString(R.string.switch_off));
            }
        }

        /**
         * Shows the sound switch only when the argument is true; the other rows are left alone.
         */
        protected void refreshSoundVisibility(boolean checked) {
            Log.d(TAG, "refreshSoundVisibility: " + this.toString() + ",visible = " + checked);

            if (soundSwitch != null) {
                soundSwitch.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Detail rows show only when the check row is visible and checked, so a kind hidden by
         * capacity stays collapsed. Sound rows also need supportSound: checked with no speaker
         * shows sensitivity, time and area but no sound row. It reads the check row's current
         * visibility, so refreshVisibility must run before it.
         */
        public void refreshCheckStatus(boolean checked, boolean supportSound) {
            Log.d(TAG, "refreshViewsCheckStatus: " + this.toString() + ",check = " + checked + ",hasSound = " + supportSound);

            checkItem.setSelected(checked);

            boolean itemVisible = (checkItem.getVisibility() == View.VISIBLE);
            boolean checkBoxEnabled = itemVisible && checked;
            checkItem.setSelected(checked);
            sensitivityItem.setVisibility(checkBoxEnabled ? View.VISIBLE : View.GONE);
            timeItem.setVisibility(checkBoxEnabled ? View.VISIBLE : View.GONE);
            areaItem.setVisibility(checkBoxEnabled ? View.VISIBLE : View.GONE);

            // Without a mark list only the sound switch is shown, with one only the enter/leave items
            if (detectMarkList == null || detectMarkList.isEmpty()) {
                soundSwitch.setVisibility(checkBoxEnabled && supportSound ? View.VISIBLE : View.GONE);
                if (soundEnterItem != null) {
                    soundEnterItem.setVisibility(View.GONE);
                }
                if (soundLeaveItem != null) {
                    soundLeaveItem.setVisibility(View.GONE);
                }
            } else {
                soundSwitch.setVisibility(View.GONE);
                if (soundEnterItem != null) {
                    soundEnterItem.setVisibility(checkBoxEnabled && supportSound ? View.VISIBLE : View.GONE);
                }
                if (soundLeaveItem != null) {
                    soundLeaveItem.setVisibility(checkBoxEnabled && supportSound ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Shows or hides the check row. Hiding collapses all rows of the kind; showing reveals
         * only the check row and leaves the detail rows to refreshCheckStatus.
         */
        public void refreshVisibility(boolean visible) {
            checkItem.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                sensitivityItem.setVisibility(View.GONE);
                timeItem.setVisibility(View.GONE);
                areaItem.setVisibility(View.GONE);
                soundSwitch.setVisibility(View.GONE);
                if (soundEnterItem != null) {
                    soundEnterItem.setVisibility(View.GONE);
                }
                if (soundLeaveItem != null) {
                    soundLeaveItem.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Presenter used by this activity. It overrides the base's empty hooks with device requests
     * for toggles and settings loads. standalone is true for a null capacity or a device with a
     * speaker, and refreshViews passes it as supportSound to each of the six groups.
     */
    private class AlarmSettingsPresenter extends AlarmSettingsBase {
        private boolean standalone;

        public AlarmSettingsPresenter(CommonDeviceCapacity iotDevice) {
            super(iotDevice);
            standalone = iotDevice == null || iotDevice.hasSpeaker();
        }

        @Override
        public void init() {
            // After the base hides kinds by capacity, the face check row is made visible whatever
            // hasPd reports. Its detail rows still follow refreshCheckStatus.
            super.init();
            faceRecognitionCheck.setVisibility(View.VISIBLE);
        }

        @Override
        public void refresh() {
            super.refresh();
        }

        @Override
        protected void refreshSettings() {
            // Renders from the session cache at once, so the screen shows the last known values,
            // then loadDetectInfo refreshes the cache and renders again. The sound rows are loaded
            // in whichever mode detectMarkList selects.
            refreshViews();

            loadDetectInfo();

            if (detectMarkList != null && !detectMarkList.isEmpty()) {
                loadMarkDetectInfo();
            } else {
                loadLinkageInfo();
            }
        }

        /**
         * This presenter does no extra work after the mark list loads.
         */
        @Override
        protected void onMarkListLoaded() {
        }

        /**
         * Turns face detection on or off with one setHumanDetectConfig request that carries an
         * "enable" key.
         */
        @Override
        protected void toggleFaceDetect() {
            loadingView.setVisibility(View.VISIBLE);

            // Flips the check before sending, so the request carries the new state. Every path
            // below either reloads the settings or restores the check.
            faceRecognitionCheck.setSelected(!faceRecognitionCheck.isSelected());
            // Read after the flip, so it holds the new state. A check that was off becomes
            // selected and sends 1; if the request fails, the restore at the end sets selected to
            // false, which is off again.
            int enable = faceRecognitionCheck.isSelected() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("enable", enable);

            iotDevice.setHumanDetectConfig(request, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // A response that arrives after onStop is dropped whole. The loading view and
                    // the flipped check then stay until onResume's refresh renders the device
                    // state.
                    if (!isStartedState()) {
                        return;
                    }

                    String toast;
                    // Transport-level failure; the response data is not read.
                    if (!response.isSuccess()) {
                        Logger.w(TAG, "setPeopleDetectConfig:" + response);

                        // Any failure code other than 6300 flips the check back. Code 6300 keeps
                        // it and shows the not-supported toast. In both cases the lines at the end
                        // of this method then restore its state from before the click.
                        if (response.getCode() != 6300) {
                            faceRecognitionCheck.setSelected(!faceRecognitionCheck.isSelected());
                        } else {
                            toast = getString(R.string.setting_no_support_device);
                            ToastUtil.show(toast);
                        }

                    } else {
                        // Transport succeeded, so the device's own result decides. Only isSuccess
                        // reloads, and refreshSettings reads back from the device so the check
                        // matches what it applied.
                        SettingResponse settingResponse = response.getData();
                        if (settingResponse != null) {
                            if (settingResponse.isSuccess()) {
                                refreshSettings();
                                return;
                            }

                            if (settingResponse.isNotSupported()) {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_no_support_device);
                            } else {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_failed);
                            }
                        } else {
                            Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                            toast = getString(R.string.setting_failed);
                        }
                        ToastUtil.show(toast);
                    }

                    // Reached on every path except a successful setting. It hides the loading view
                    // and restores the check to its state from before the click.
                    loadingView.setVisibility(View.INVISIBLE);
                    faceRecognitionCheck.setSelected(enable == 0);
                }
            });
        }

        /**
         * Turns motion detection on or off through setMotionDetectConfig with an "enable" key.
         */
        @Override
        protected void toggleMotionDetect() {
            loadingView.setVisibility(View.VISIBLE);

            // Same sequence as toggleFaceDetect: optimistic flip, then revert or reload, and every
            // failure path ends with the check restored.
            motionCheck.setSelected(!motionCheck.isSelected());
            // New state after the flip: a selected check sends 1, and on failure the last line
            // sets it back to unselected.
            int enable = motionCheck.isSelected() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("enable", enable);

            iotDevice.setMotionDetectConfig(request, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // Responses after onStop are dropped and leave the loading view up until the
                    // next refresh.
                    if (!isStartedState()) {
                        return;
                    }

                    String toast;
                    if (!response.isSuccess()) {
                        Logger.w(TAG, "setMotionDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            motionCheck.setSelected(!motionCheck.isSelected());
                        } else {
                            toast = getString(R.string.setting_no_support_device);
                            ToastUtil.show(toast);
                        }

                    } else {
                        SettingResponse settingResponse = response.getData();
                        if (settingResponse != null) {
                            if (settingResponse.isSuccess()) {
                                refreshSettings();
                                return;
                            }

                            if (settingResponse.isNotSupported()) {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_no_support_device);
                            } else {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_failed);
                            }
                        } else {
                            Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                            toast = getString(R.string.setting_failed);
                        }
                        ToastUtil.show(toast);
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    motionCheck.setSelected(enable == 0);
                }
            });
        }

        /**
         * Turns cross-border detection on or off through setLineDetectConfig with an "enable" key.
         */
        @Override
        protected void toggleCrossBorderDetect() {
            loadingView.setVisibility(View.VISIBLE);

            // Same sequence as toggleFaceDetect: optimistic flip, then revert or reload, and every
            // failure path ends with the check restored.
            crossBorderCheck.setSelected(!crossBorderCheck.isSelected());
            // New state after the flip, which is also the value the restore at the end inverts.
            int enable = crossBorderCheck.isSelected() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("enable", enable);

            iotDevice.setLineDetectConfig(request, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    String toast;
                    if (!response.isSuccess()) {
                        Logger.w(TAG, "setCrossBorderDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            crossBorderCheck.setSelected(!crossBorderCheck.isSelected());
                        } else {
                            toast = getString(R.string.setting_no_support_device);
                            ToastUtil.show(toast);
                        }
                    } else {
                        SettingResponse settingResponse = response.getData();
                        if (settingResponse != null) {
                            if (settingResponse.isSuccess()) {
                                refreshSettings();
                                return;
                            }

                            if (settingResponse.isNotSupported()) {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_no_support_device);
                            } else {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_failed);
                            }
                        } else {
                            Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                            toast = getString(R.string.setting_failed);
                        }
                        ToastUtil.show(toast);
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    crossBorderCheck.setSelected(enable == 0);
                }
            });
        }

        /**
         * Turns area detection on or off through setRectDetectConfig with an "enable" key.
         */
        @Override
        protected void toggleAreaDetect() {
            loadingView.setVisibility(View.VISIBLE);

            // Same sequence as toggleFaceDetect: optimistic flip, then revert or reload, and every
            // failure path ends with the check restored.
            areaDetectCheck.setSelected(!areaDetectCheck.isSelected());
            // New state after the flip: 1 when the check is now selected, 0 when it is not.
            int enable = areaDetectCheck.isSelected() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("enable", enable);

            iotDevice.setRectDetectConfig(request, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    String toast;
                    if (!response.isSuccess()) {
                        Logger.w(TAG, "setAreaDetectConfig:" + response);
                        if (response.getCode() != 6300) {
                            areaDetectCheck.setSelected(!areaDetectCheck.isSelected());
                        } else {
                            toast = getString(R.string.setting_no_support_device);
                            ToastUtil.show(toast);
                        }
                    } else {
                        SettingResponse settingResponse = response.getData();
                        if (settingResponse != null) {
                            if (settingResponse.isSuccess()) {
                                refreshSettings();
                                return;
                            }

                            if (settingResponse.isNotSupported()) {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_no_support_device);
                            } else {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_failed);
                            }
                        } else {
                            Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                            toast = getString(R.string.setting_failed);
                        }
                        ToastUtil.show(toast);
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    areaDetectCheck.setSelected(enable == 0);
                }
            });
        }

        /**
         * Turns pet detection on or off through setRectDetectConfigAsync, which takes a
         * ResponseCallback rather than a SettingCallback. The response handling is the same as in
         * the other toggles.
         */
        @Override
        protected void togglePetDetect() {
            loadingView.setVisibility(View.VISIBLE);

            // Same sequence as toggleFaceDetect: optimistic flip, then revert or reload, and every
            // failure path ends with the check restored.
            petDetectCheck.setSelected(!petDetectCheck.isSelected());
            int enable = petDetectCheck.isSelected() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("enable", enable);

            iotDevice.setRectDetectConfigAsync(request, new ResponseCallback<SettingResponse>() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    String toast;
                    if (!response.isSuccess()) {
                        Logger.w(TAG, "setAreaDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            petDetectCheck.setSelected(!petDetectCheck.isSelected());
                        } else {
                            toast = getString(R.string.setting_no_support_device);
                            ToastUtil.show(toast);
                        }
                    } else {
                        SettingResponse settingResponse = response.getData();
                        if (settingResponse != null) {
                            if (settingResponse.isSuccess()) {
                                refreshSettings();
                                return;
                            }

                            if (settingResponse.isNotSupported()) {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_no_support_device);
                            } else {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_failed);
                            }
                        } else {
                            Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                            toast = getString(R.string.setting_failed);
                        }

                        ToastUtil.show(toast);
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    petDetectCheck.setSelected(enable == 0);
                }
            });
        }

        /**
         * Turns car detection on or off through setObjectDetectConfig with an "enable" key. It
         * follows toggleFaceDetect: flip the check, send the new state, reload on success, and
         * restore the check on failure.
         */
        @Override
        protected void toggleCarDetect() {
            loadingView.setVisibility(View.VISIBLE);

            // Flips first so the request carries the new state: an unselected check becomes
            // selected, and enable becomes 1.
            carDetectCheck.setSelected(!carDetectCheck.isSelected());
            int enable = carDetectCheck.isSelected() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("enable", enable);

            iotDevice.setObjectDetectConfig(request, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    String toast;
                    if (!response.isSuccess()) {
                        Logger.w(TAG, "setAreaDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            carDetectCheck.setSelected(!carDetectCheck.isSelected());
                        } else {
                            toast = getString(R.string.setting_no_support_device);
                            ToastUtil.show(toast);
                        }
                    } else {
                        SettingResponse settingResponse = response.getData();
                        if (settingResponse != null) {
                            if (settingResponse.isSuccess()) {
                                refreshSettings();
                                return;
                            }

                            if (settingResponse.isNotSupported()) {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_no_support_device);
                            } else {
                                Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                                toast = getString(R.string.setting_failed);
                            }
                        } else {
                            Logger.w(TAG, "setVolumeMicConfig: failure:" + settingResponse);
                            toast = getString(R.string.setting_failed);
                        }
                        ToastUtil.show(toast);
                    }

                    // On any outcome but success, hides the loading view and sets the check back
                    // to its state before the click (enable 1 gives unselected).
                    loadingView.setVisibility(View.INVISIBLE);
                    carDetectCheck.setSelected(enable == 0);
                }
            });
        }

        /**
         * Sends the face sound switch's current checked state. Success only hides the loading
         * view, with no reload; failure inverts the switch back.
         */
        @Override
        protected void toggleFaceSound() {
            loadingView.setVisibility(View.VISIBLE);

            // Read from the switch as it stands when the click arrives.
            int enable = faceSoundSwitch.isChecked() ? 1 : 0;
            iotDevice.setHumanDetectSound(enable, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.w(TAG, String.format("togglePeopleDetectionSoundSwitch() response:%s", response.getData()));
                        faceSoundSwitch.setChecked(!faceSoundSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * Same as toggleFaceSound for motion, through setMotionDetectSound.
         */
        @Override
        protected void toggleMotionSound() {
            loadingView.setVisibility(View.VISIBLE);

            int enable = motionSoundSwitch.isChecked() ? 1 : 0;
            iotDevice.setMotionDetectSound(enable, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.w(TAG, String.format("toggleMotionDetectionSoundSwitch() response:%s", response.getData()));
                        motionSoundSwitch.setChecked(!motionSoundSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * Same as toggleFaceSound for cross-border, through setLineDetectSound.
         */
        @Override
        protected void toggleCrossBorderSound() {
            loadingView.setVisibility(View.VISIBLE);

            int enable = crossBorderSoundSwitch.isChecked() ? 1 : 0;
            iotDevice.setLineDetectSound(enable, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.w(TAG, String.format("toggleCrossBorderDetectionSoundSwitch() response:%s", response.getData()));
                        crossBorderSoundSwitch.setChecked(!crossBorderSoundSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * Same as toggleFaceSound for area, through setRectDetectSoundSwitch.
         */
        @Override
        protected void toggleAreaSound() {
            loadingView.setVisibility(View.VISIBLE);

            int enable = areaSoundSwitch.isChecked() ? 1 : 0;
            iotDevice.setRectDetectSoundSwitch(enable, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.w(TAG, String.format("toggleAreaDetectionSoundSwitch() response:%s", response.getData()));
                        areaSoundSwitch.setChecked(!areaSoundSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * Pet sound goes through setRectDetectSoundConfig, with the value under the "sounden" key
         * rather than as a plain int argument.
         */
        @Override
        protected void togglePetSound() {
            loadingView.setVisibility(View.VISIBLE);

            int enable = petSoundSwitch.isChecked() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("sounden", enable);
            iotDevice.setRectDetectSoundConfig(request, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.w(TAG, String.format("togglePetDetectionSoundSwitch() response:%s", response.getData()));
                        petSoundSwitch.setChecked(!petSoundSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * Car sound uses the same setObjectDetectConfig call as toggleCarDetect but under the
         * "alarm_enable" key, so only the sound flag is sent.
         */
        @Override
        protected void toggleCarSound() {
            loadingView.setVisibility(View.VISIBLE);

            int enable = carSoundSwitch.isChecked() ? 1 : 0;
            SettingRequest request = new SettingRequest();
            request.put("alarm_enable", enable);
            iotDevice.setObjectDetectConfig(request, new SettingCallback() {

                @Override
                public Class<SettingResponse> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.w(TAG, String.format("togglePetDetectionSoundSwitch() response:%s", response.getData()));
                        carSoundSwitch.setChecked(!carSoundSwitch.isChecked());
                    }
                }
            });
        }

        /**
         * Mark mode runs five independent queries, answered on the main thread, and each sets one
         * group's enter and leave labels. Results come in any order and do not wait for each
         * other. A failed or empty response leaves that group's labels as they were.
         */
        private void loadMarkDetectInfo() {
            iotDevice.queryStatsAsync(new ResponseCallback<VgRectDetectConfig>() {

                @Override
                public Class<?> getResponseClass() {
                    return VgRectDetectConfig.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<VgRectDetectConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        VgRectDetectConfig config = response.getData();
                        // For example, enter 1 and leave 0 label the area enter row on and the
                        // leave row off.
                        areaGroup.refreshSoundOptions(false, config.getEnterEnable() == 1, config.getLeaveEnable() == 1);
                    }
                }
            });

            iotDevice.queryConfigAsync(new ResponseCallback<MotionDetectResponse>() {
                @Override
                public Class<?> getResponseClass() {
                    return MotionDetectResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<MotionDetectResponse> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        MotionDetectResponse config = response.getData();
                        // Motion has no leave row, so its leave value is passed as false.
                        motionGroup.refreshSoundOptions(false, config.getAlarmEnable() == 1, false);
                    }
                }
            });

            iotDevice.queryLineDetectInfo(new ResponseCallback<VgLineDetectConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return VgLineDetectConfig.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<VgLineDetectConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        VgLineDetectConfig config = response.getData();
                        // Cross-border is the only line-based kind with both labels filled from
                        // the device.
                        crossBorderGroup.refreshSoundOptions(false, config.getEnterEnable() == 1, config.getLeaveEnable() == 1);
                    }
                }
            });

            iotDevice.queryStatusAsync(new ResponseCallback<CarDetectResponse>() {
                @Override
                public Class<?> getResponseClass() {
                    return CarDetectResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<CarDetectResponse> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        CarDetectResponse config = response.getData();
                        carGroup.refreshSoundOptions(false, config.getAlarmEnable() == 1, false);
                    }
                }
            });

            iotDevice.queryDetailAsync(new ResponseCallback<HumanDetectResponse>() {
                @Override
                public Class<?> getResponseClass() {
                    return HumanDetectResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<HumanDetectResponse> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        HumanDetectResponse config = response.getData();
                        faceGroup.refreshSoundOptions(false, config.getAlarmEnable() == 1, false);
                    }
                }
            });
        }

        /**
         * Single-switch mode runs four queries that set the sound switch of motion, area, face and
         * cross-border. A failure logs and leaves that switch as it was. The car switch comes from
         * its AlarmConfig in refreshViews instead.
         */
        private void loadLinkageInfo() {
            iotDevice.queryMotionDetectSound(new ResponseCallback<SoundSwitchInfo>() {

                @Override
                public Class<?> getResponseClass() {
                    return SoundSwitchInfo.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SoundSwitchInfo> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        motionGroup.refreshSoundSwitch(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.w(TAG, String.format("getMotionDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });

            iotDevice.queryRectDetectSound(new ResponseCallback<SoundAlarmSwitch>() {

                @Override
                public Class<?> getResponseClass() {
                    return SoundAlarmSwitch.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SoundAlarmSwitch> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        areaGroup.refreshSoundSwitch(response.getData().getSoundEnabled() == 1);
                    } else {
                        Logger.w(TAG, String.format("getAreaDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });

            iotDevice.queryHumanDetectSound(new ResponseCallback<SoundSwitchParam>() {

                @Override
                public Class<?> getResponseClass() {
                    return SoundSwitchParam.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SoundSwitchParam> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        faceGroup.refreshSoundSwitch(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.w(TAG, String.format("getPeopleDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });

            iotDevice.queryLineDetectSoundConfig(new ResponseCallback<SoundSwitchConfig>() {

                @Override
                public Class<?> getResponseClass() {
                    return SoundSwitchConfig.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SoundSwitchConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        crossBorderGroup.refreshSoundSwitch(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.w(TAG, String.format("getCrossBorderDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }
            });
        }

        /**
         * Refreshes six detection configs into the session cache on an io thread, waits for them,
         * then renders on the main thread. Its subscription is not added to compositeDisposable,
         * so onStop does not cancel it; the started and destroyed checks guard the UI instead.
         */
        private void loadDetectInfo() {
            loadingView.setVisibility(View.VISIBLE);

            Single.create(new SingleOnSubscribe<Boolean>() {

                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // One count per query below. Adding or removing a query needs this number
                    // changed, or the wait ends early or only by timeout.
                    CountDownLatch countDownLatch = new CountDownLatch(6);

                    iotDevice.queryHumanDetectConfig(new ResponseCallback<HumanDetectConfig>() {

                        @Override
                        public Class<HumanDetectConfig> getResponseClass() {
                            return HumanDetectConfig.class;
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return false;
                        }

                        @Override
                        public void onResponse(Response2<HumanDetectConfig> response) {
                            // Callbacks arrive on a background thread. A stopped activity skips
                            // the cache write, but the count-down still runs so the wait is not
                            // held up.
                            if (isStartedState()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    selectedCameraInfo.getSessionCache().getPeopleDetectData().setValue(response.getData());
                                } else {
                                    Logger.w(TAG, String.format("getPeopleDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            countDownLatch.countDown();
                        }
                    });

                    iotDevice.queryMotionDetectConfig(new ResponseCallback<MotionDetectConfig>() {

                        @Override
                        public Class<MotionDetectConfig> getResponseClass() {
                            return MotionDetectConfig.class;
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return false;
                        }

                        @Override
                        public void onResponse(Response2<MotionDetectConfig> response) {
                            if (isStartedState()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    selectedCameraInfo.getSessionCache().getMotionDetectData().setValue(response.getData());
                                } else {
                                    Logger.w(TAG, String.format("getMotionDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            countDownLatch.countDown();
                        }
                    });

                    iotDevice.queryRectDetectConfig(new ResponseCallback<MotionConfig>() {

                        @Override
                        public Class<MotionConfig> getResponseClass() {
                            return MotionConfig.class;
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return false;
                        }

                        @Override
                        public void onResponse(Response2<MotionConfig> response) {
                            if (isStartedState()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    selectedCameraInfo.getSessionCache().getAreaDetectData().setValue(response.getData());
                                } else {
                                    Logger.w(TAG, String.format("getAreaDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            countDownLatch.countDown();
                        }
                    });

                    iotDevice.queryLineDetectRegion(new ResponseCallback<DetectRegionConfig>() {

                        @Override
                        public Class<DetectRegionConfig> getResponseClass() {
                            return DetectRegionConfig.class;
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return false;
                        }

                        @Override
                        public void onResponse(Response2<DetectRegionConfig> response) {
                            if (isStartedState()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    selectedCameraInfo.getSessionCache().getCrossBorderDetectData().setValue(response.getData());
                                } else {
                                    Logger.w(TAG, String.format("getCrossBorderDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            countDownLatch.countDown();
                        }
                    });

                    iotDevice.queryLineDetectSettings(new ResponseCallback<HumanDetectSettings>() {

                        @Override
                        public Class<HumanDetectSettings> getResponseClass() {
                            return HumanDetectSettings.class;
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return false;
                        }

                        @Override
                        public void onResponse(Response2<HumanDetectSettings> response) {
                            if (isStartedState()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    selectedCameraInfo.getSessionCache().getPetDetectData().setValue(response.getData());
                                } else {
                                    Logger.w(TAG, String.format("getPetDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            countDownLatch.countDown();
                        }
                    });

                    iotDevice.queryObjectDetectConfig(new ResponseCallback<AlarmConfig>() {
                        @Override
                        public Class<AlarmConfig> getResponseClass() {
                            return AlarmConfig.class;
                        }

                        @Override
                        public boolean callbackOnMainThread() {
                            return false;
                        }

                        @Override
                        public void onResponse(Response2<AlarmConfig> response) {
                            if (isStartedState()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    selectedCameraInfo.getSessionCache().getCarDetectData().setValue(response.getData());
                                } else {
                                    Logger.w(TAG, String.format("getCarDetectInfo() failure response:%s", response.getData()));
                                }
                            }
                            countDownLatch.countDown();
                        }
                    });

                    try {
                        // Waits at most 5000 ms, and its boolean result is ignored, so a late
                        // query just misses this render. For example, four answers and two
                        // timeouts render after 5 s with the two kinds' older cached values.
                        countDownLatch.await(5000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Emits even after a timeout or an interrupt, so the loading view still gets
                    // hidden.
                    emitter.onSuccess(true);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Boolean b) {
                            // Only destruction stops the render; a stopped activity that is not
                            // destroyed still updates its views.
                            if (isDestroyed()) {
                                return;
                            }

                            refreshViews();
                            loadingView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        /**
         * Renders all six kinds from the session cache. A missing value, or an enable flag other
         * than 1, shows the kind unchecked and collapsed; enable 1 selects it and fills its
         * sensitivity label from that kind's own field. For example, a motion config with enable 1
         * and thresh 80 checks motion and shows high.
         */
        protected void refreshViews() {

            // face recognition
            if (selectedCameraInfo.getSessionCache().getPeopleDetectData().getValue() != null &&
                    ((HumanDetectConfig) selectedCameraInfo.getSessionCache().getPeopleDetectData().getValue()).getEnable() == 1) {
                // Face sensitivity comes from getHumanDistance and goes through the same buckets
                // as the thresholds of the other kinds.
                faceGroup.refreshCheckStatus(true, standalone);
                faceGroup.refreshSensitivity(((HumanDetectConfig) selectedCameraInfo.getSessionCache().getPeopleDetectData().getValue()).getHumanDistance());
            } else {
                faceGroup.refreshCheckStatus(false, standalone);
            }

            if (selectedCameraInfo.getSessionCache().getMotionDetectData().getValue() != null &&
                    ((MotionDetectConfig) selectedCameraInfo.getSessionCache().getMotionDetectData().getValue()).getEnable() == 1) {
                motionGroup.refreshCheckStatus(true, standalone);
                motionGroup.refreshSensitivity(((MotionDetectConfig) selectedCameraInfo.getSessionCache().getMotionDetectData().getValue()).getThresh());
            } else {
                motionGroup.refreshCheckStatus(false, standalone);
            }

            if (selectedCameraInfo.getSessionCache().getCrossBorderDetectData().getValue() != null &&
                    ((DetectRegionConfig) selectedCameraInfo.getSessionCache().getCrossBorderDetectData().getValue()).getEnable() == 1) {
                crossBorderGroup.refreshCheckStatus(true, standalone);
                crossBorderGroup.refreshSensitivity(((DetectRegionConfig) selectedCameraInfo.getSessionCache().getCrossBorderDetectData().getValue()).getThresh());
            } else {
                crossBorderGroup.refreshCheckStatus(false, standalone);
            }

            if (selectedCameraInfo.getSessionCache().getAreaDetectData().getValue() != null &&
                    ((MotionConfig) selectedCameraInfo.getSessionCache().getAreaDetectData().getValue()).getEnable() == 1) {
                areaGroup.refreshCheckStatus(true, standalone);
                areaGroup.refreshSensitivity(((MotionConfig) selectedCameraInfo.getSessionCache().getAreaDetectData().getValue()).getThreshold());
            } else {
                areaGroup.refreshCheckStatus(false, standalone);
            }

            if (selectedCameraInfo.getSessionCache().getPetDetectData().getValue() != null &&
                    ((HumanDetectSettings) selectedCameraInfo.getSessionCache().getPetDetectData().getValue()).getEnable() == 1) {
                petGroup.refreshCheckStatus(true, standalone);
                petGroup.refreshSensitivity(((HumanDetectSettings) selectedCameraInfo.getSessionCache().getPetDetectData().getValue()).getThresh());
            } else {
                petGroup.refreshCheckStatus(false, standalone);
            }

            // Car also fills its type and mark rows. It sets its sound switch here, and only in
            // single-switch mode, because loadLinkageInfo has no car query.
            AlarmConfig config = (AlarmConfig) selectedCameraInfo.getSessionCache().getCarDetectData().getValue();
            if (config != null && config.getEnable() == 1) {
                carGroup.refreshCheckStatus(true, standalone);
                carGroup.refreshSensitivity(config.getThreshold());
                if (detectMarkList == null || detectMarkList.isEmpty()) {
                    carGroup.refreshSoundSwitch(config.getAlarmEnabled() == 1);
                }
                carGroup.refreshDetectType(config.getTrigger());
                carGroup.refreshDetectMark(config.getScreenEnabled());
            } else {
                carGroup.refreshCheckStatus(false, standalone);
            }
        }
    }

    /**
     * Base presenter. It builds the six groups, routes clicks from the detection rows to toggles
     * or settings screens, and loads the mark list. The toggle and refreshSettings hooks are empty
     * here and filled in by AlarmSettingsPresenter.
     */
    private class AlarmSettingsBase implements ConfirmListener, View.OnClickListener {
        /**
         * Context used to start the settings screens from inside this inner class.
         */
        protected NvrSettingAlarmActivity hostActivity = NvrSettingAlarmActivity.this;
        /**
         * Capacity used only for visibility in init; null means every kind is shown.
         */
        protected CommonDeviceCapacity deviceCapacity;

        protected DetectItemGroup faceGroup;
        protected DetectItemGroup motionGroup;
        protected DetectItemGroup crossBorderGroup;
        protected DetectItemGroup areaGroup;
        protected ExtraTypeDetectItem petGroup;
        protected ExtraTypeDetectItem carGroup;

        /**
         * Groups are built from the activity's view fields as they are at this moment, so
         * initViews must have run first. Face, motion, pet and car pass null for the leave row.
         */
        public AlarmSettingsBase(CommonDeviceCapacity deviceCapacity) {
            this.deviceCapacity = deviceCapacity;

            faceGroup = new DetectItemGroup(faceRecognitionCheck, faceSensitivityItem, faceTimeItem, faceAreaItem,
                    faceSoundSwitch, faceSoundEnter, null);
            motionGroup = new DetectItemGroup(motionCheck, motionSensitivityItem, motionTimeItem, motionAreaItem,
                    motionSoundSwitch, motionSoundEnter, null);
            crossBorderGroup = new DetectItemGroup(crossBorderCheck, crossBorderSensitivityItem, crossBorderTimeItem, crossBorderAreaItem,
                    crossBorderSoundSwitch, crossBorderSoundEnter, crossBorderSoundLeave);
            areaGroup = new DetectItemGroup(areaDetectCheck, areaSensitivityItem, areaTimeItem, areaAreaItem,
                    areaSoundSwitch, areaSoundEnter, areaSoundLeave);
            petGroup = new ExtraTypeDetectItem(petDetectCheck, petSensitivityItem, petTimeItem, petAreaItem,
                    petSoundSwitch, petSoundEnter, null);
            petGroup.setMarkItem(petMarkItem);
            carGroup = new ExtraTypeDetectItem(carDetectCheck, carSensitivityItem, carTimeItem, carAreaItem,
                    carSoundSwitch, carSoundEnter, null);
            carGroup.setTypeItem(carTypeItem);
            carGroup.setMarkItem(carMarkItem);
        }

        protected void refreshSettings() {
        }

        protected void toggleFaceDetect() {
        }

        protected void toggleMotionDetect() {
        }

        protected void toggleCrossBorderDetect() {
        }

        protected void toggleAreaDetect() {
        }

        protected void togglePetDetect() {
        }

        protected void toggleCarDetect() {
        }

        protected void toggleAreaSound() {
        }

        protected void toggleFaceSound() {
        }

        protected void togglePetSound() {
        }

        protected void toggleMotionSound() {
        }

        protected void toggleCrossBorderSound() {
        }

        protected void toggleCarSound() {
        }

        @Override
        public void init() {
            // Registers this presenter as click listener on the detection rows below, then hides
            // the kinds the capacity lacks. A newer presenter registers over an older one, so
            // clicks reach only the latest.
            faceRecognitionCheck.setOnClickListener(this);
            faceSensitivityItem.setOnClickListener(this);
            faceTimeItem.setOnClickListener(this);
            faceAreaItem.setOnClickListener(this);
            faceSoundSwitch.setOnClickListener(this);
            faceSoundEnter.setOnClickListener(this);

            petDetectCheck.setOnClickListener(this);
            carDetectCheck.setOnClickListener(this);

            motionCheck.setOnClickListener(this);
            motionSensitivityItem.setOnClickListener(this);
            motionTimeItem.setOnClickListener(this);
            motionAreaItem.setOnClickListener(this);
            motionSoundSwitch.setOnClickListener(this);
            motionSoundEnter.setOnClickListener(this);

            crossBorderCheck.setOnClickListener(this);
            crossBorderSensitivityItem.setOnClickListener(this);
            crossBorderTimeItem.setOnClickListener(this);
            crossBorderAreaItem.setOnClickListener(this);
            crossBorderSoundSwitch.setOnClickListener(this);
            crossBorderSoundEnter.setOnClickListener(this);
            crossBorderSoundLeave.setOnClickListener(this);

            areaDetectCheck.setOnClickListener(this);
            areaSensitivityItem.setOnClickListener(this);
            areaTimeItem.setOnClickListener(this);
            areaAreaItem.setOnClickListener(this);
            areaSoundSwitch.setOnClickListener(this);
            areaSoundEnter.setOnClickListener(this);
            areaSoundLeave.setOnClickListener(this);

            petSensitivityItem.setOnClickListener(this);
            petTimeItem.setOnClickListener(this);
            petAreaItem.setOnClickListener(this);
            petSoundSwitch.setOnClickListener(this);
            petSoundEnter.setOnClickListener(this);

            carSensitivityItem.setOnClickListener(this);
            carTimeItem.setOnClickListener(this);
            carAreaItem.setOnClickListener(this);
            carSoundSwitch.setOnClickListener(this);
            carSoundEnter.setOnClickListener(this);
            carTypeItem.setOnClickListener(this);
            carMarkItem.setOnClickListener(this);

            // A null capacity shows every kind, as after a failed capacity request.
            motionGroup.refreshVisibility(deviceCapacity != null ? deviceCapacity.hasMd() : true);
            faceGroup.refreshVisibility(deviceCapacity != null ? deviceCapacity.hasPd() : true);
            crossBorderGroup.refreshVisibility(deviceCapacity != null ? deviceCapacity.hasVgline() : true);
            areaGroup.refreshVisibility(deviceCapacity != null ? deviceCapacity.hasVgrect() : true);
            petGroup.refreshVisibility(deviceCapacity != null ? deviceCapacity.hasPetDetection() : true);
            carGroup.refreshVisibility(deviceCapacity != null ? deviceCapacity.hasCarDetection() : true);
            // Reminder sound rows follow the speaker flag; loadMarkList may hide them again once a
            // mark list arrives.
            int visibility = (deviceCapacity == null || deviceCapacity.hasSpeaker()) ? View.VISIBLE : View.GONE;
            reminderSoundText.setVisibility(visibility);
            alarmSoundItem.setVisibility(visibility);
        }

        @Override
        public void refresh() {
            // The mark list loads first, because refreshSettings runs from its callback and needs
            // it to pick the sound layout.
            loadMarkList();
        }

        /**
         * Queries the device's sound marks, answered on the main thread. A failed or empty result
         * stores null; a non-empty one is kept and hides the reminder sound rows. Settings load
         * next in both cases. There is no started check here, so this also runs after onStop.
         */
        private void loadMarkList() {
            loadingView.setVisibility(View.VISIBLE);
            iotDevice.queryInfoAsync(new ResponseCallback<SoundInfo>() {
                @Override
                public Class<?> getResponseClass() {
                    return SoundInfo.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SoundInfo> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    List<SoundInfo.ListItem> itemList = null;
                    if (response.isSuccess() && response.hasData()) {
                        SoundInfo info = response.getData();
                        itemList = info.parseList();
                    }
                    if (itemList != null && !itemList.isEmpty()) {
                        detectMarkList = itemList;
                        reminderSoundText.setVisibility(View.GONE);
                        alarmSoundItem.setVisibility(View.GONE);
                    } else {
                        detectMarkList = null;
                    }
                    refreshSettings();
                    onMarkListLoaded();
                }
            });
        }

        protected void onMarkListLoaded() {

        }

        /**
         * Routes detection row clicks. Check rows and sound switches call the toggle hooks.
         * Sensitivity, time, area, type and mark rows start their screens for selectedCameraInfo.
         * Enter and leave rows open NvrSettingAlarmSoundActivity with the mark names. The numeric
         * arguments are handed unchanged to those screens.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_face_recognition:
                    toggleFaceDetect();
                    break;
                case R.id.view_face_recognition_sensitivity:
                    JSettingSensitivityActivity.start(hostActivity, selectedCameraInfo, 1);
                    break;
                case R.id.view_face_recognition_time:
                    JSettingAlarmTimeActivity.start(hostActivity, selectedCameraInfo, 2);
                    break;
                case R.id.view_face_recognition_area:
                    JHumanVideoActivity.startHumanVideo(hostActivity, selectedCameraInfo);
                    break;
                case R.id.view_face_recognition_sound:
                    toggleFaceSound();
                    break;
                case R.id.view_face_recognition_sound_enter:
                    // getDetectMarkNames may return null here when no mark list is loaded.
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 4, 1, getDetectMarkNames());
                    break;
                case R.id.view_motion_detect:
                    toggleMotionDetect();
                    break;
                case R.id.view_motion_detect_sensitivity:
                    JSettingSensitivityActivity.start(hostActivity, selectedCameraInfo, 0);
                    break;
                case R.id.view_motion_detect_time:
                    JSettingAlarmTimeActivity.start(hostActivity, selectedCameraInfo, 1);
                    break;
                case R.id.view_motion_detect_area:
                    JMotionVideoActivity.startMotionVideo(hostActivity, selectedCameraInfo);
                    break;
                case R.id.view_motion_detect_sound:
                    toggleMotionSound();
                    break;
                case R.id.view_motion_detect_sound_enter:
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 4, 0, getDetectMarkNames());
                    break;
                case R.id.view_cross_border_detect:
                    toggleCrossBorderDetect();
                    break;
                case R.id.view_cross_border_detect_sensitivity:
                    JSettingSensitivityActivity.start(hostActivity, selectedCameraInfo, 3);
                    break;
                case R.id.view_cross_border_detect_time:
                    JSettingAlarmTimeActivity.start(hostActivity, selectedCameraInfo, 4);
                    break;
                case R.id.view_cross_border_detect_area:
                    JVGLineVideoActivity.start(hostActivity, selectedCameraInfo);
                    break;
                case R.id.view_cross_border_detect_sound:
                    toggleCrossBorderSound();
                    break;
                case R.id.view_cross_border_detect_sound_enter:
                    // Cross-border enter and leave share their second argument and differ only in
                    // the first; area's enter and leave pair below does the same.
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 2, 3, getDetectMarkNames());
                    break;
                case R.id.view_cross_border_detect_sound_leave:
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 3, 3, getDetectMarkNames());
                    break;
                case R.id.view_area_detect:
                    toggleAreaDetect();
                    break;
                case R.id.view_area_detect_sensitivity:
                    JSettingSensitivityActivity.start(hostActivity, selectedCameraInfo, 2);
                    break;
                case R.id.view_area_detect_time:
                    JSettingAlarmTimeActivity.start(hostActivity, selectedCameraInfo, 3);
                    break;
                case R.id.view_area_detect_area:
                    JVGRectVideoActivity.start(hostActivity, selectedCameraInfo);
                    break;
                case R.id.view_area_detect_sound:
                    toggleAreaSound();
                    break;
                case R.id.view_area_detect_sound_enter:
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 0, 2, getDetectMarkNames());
                    break;
                case R.id.view_area_detect_sound_leave:
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 1, 2, getDetectMarkNames());
                    break;
                case R.id.view_pet_detect:
                    togglePetDetect();
                    break;
                case R.id.view_pet_detect_sensitivity:
                    JSettingSensitivityActivity.start(hostActivity, selectedCameraInfo, 4);
                    break;
                case R.id.view_pet_detect_time:
                    JSettingAlarmTimeActivity.start(hostActivity, selectedCameraInfo, 5);
                    break;
                case R.id.view_pet_detect_area:
                    JPetVideoActivity.start(hostActivity, selectedCameraInfo);
                    break;
                case R.id.view_pet_detect_sound:
                    togglePetSound();
                    break;
                case R.id.view_pet_detect_sound_enter:
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 4, 5, getDetectMarkNames());
                    break;
                case R.id.view_pet_detect_type:
                    JPetTypeActivity.start(hostActivity, selectedCameraInfo, 6);
                    break;
                case R.id.view_pet_detect_mark:
                    JPetMarkActivity.start(hostActivity, selectedCameraInfo, 6);
                    break;
                case R.id.view_car_detect:
                    toggleCarDetect();
                    break;
                case R.id.view_car_detect_sensitivity:
                    JSettingSensitivityActivity.start(hostActivity, selectedCameraInfo, 5);
                    break;
                case R.id.view_car_detect_time:
                    JSettingAlarmTimeActivity.start(hostActivity, selectedCameraInfo, 6);
                    break;
                case R.id.view_car_detect_area:
                    JCarVideoActivity.launch(hostActivity, selectedCameraInfo);
                    break;
                case R.id.view_car_detect_sound:
                    toggleCarSound();
                    break;
                case R.id.view_car_detect_sound_enter:
                    NvrSettingAlarmSoundActivity.launch(hostActivity, selectedCameraInfo, 4, 6, getDetectMarkNames());
                    break;
                case R.id.view_car_detect_type:
                    JCarTypeActivity.launch(hostActivity, selectedCameraInfo, 6);
                    break;
                case R.id.view_car_detect_mark:
                    JCarMarkActivity.launch(hostActivity, selectedCameraInfo, 6);
                    break;
                default:
                    Logger.d(TAG, "onClick: unHandle click event, may handle by inherit presenter");
            }
        }
    }
}
