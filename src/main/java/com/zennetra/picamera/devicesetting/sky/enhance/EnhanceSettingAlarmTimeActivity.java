/*
 * Lets the user view and edit the weekly alarm time grid for one detection feature of a camera.
 * start() passes the camera's IoT id and an alarm-type number. getData() then resolves the camera
 * and a device controller, picks one strategy for that type, and loads its stored schedule. Each
 * strategy reads the feature's time-strategy string from the camera's cached properties and turns
 * it into an int array with JcpParser.parseWeekDays; on save it formats the grid back and sends it
 * through the controller. Loading runs on an IO thread and fills the AlarmTimeRectView on the main
 * thread, while saving changes the cached config first and puts the old string back if the device
 * rejects the change.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.AudioConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CrossBorderConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FireDetectConfig;
import com.zennetra.picamera.bean.HumanFallConfig;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 告警时段设置界面。
 */
public class EnhanceSettingAlarmTimeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceSettingAlarmTimeActivity.class.getSimpleName();

    /**
     * Intent key for the alarm-type number. getData reads it with a default of -1, so a missing
     * extra selects the fallback strategy.
     */
    private static final String EXTRA_ALARM_TYPE = "extra_alarm_type";

    /**
     * Grid view that is filled by the load, reset by the clean button and read on save. It is
     * assigned in initViews, so that must run before a loaded result reaches onNext.
     */
    private AlarmTimeRectView timeRectView = null;

    /**
     * Camera looked up by IoT id in getData. Every strategy reads its cached properties through
     * getIpcState() on each call.
     */
    private CameraInfo deviceInfo = null;
    /**
     * Controller built from deviceInfo in getData. Each strategy's setWeekDays sends its updated
     * config through one of its set*Detect methods.
     */
    private IotDeviceControl deviceController = null;

    /**
     * Seven-entry buffer that onNext fills from the loaded array before handing it to the grid.
     * Clearing and saving use the grid itself and never touch this array.
     */
    private int[] weekDayBits = new int[7];

    /**
     * Chosen once in getData and null until then. Loading, the back-press check and saving all
     * call into it, so getData must have run first.
     */
    private AlarmWeekDaysStrategy strategy = null;

    /**
     * Only the IoT id travels in the intent. The camera must therefore already be held by the
     * app's session holder, because getData looks it up again there.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingAlarmTimeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra(EXTRA_ALARM_TYPE, alarmType);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);

        // getData starts the asynchronous load right after the layout is set. The result touches
        // the grid only later on the main thread.
        getData();
    }

    @Override
    protected void initUI() {
        // Views are found before listeners are attached, because initListeners looks up the same
        // layout's clickable views.
        initViews();
        initListeners();
    }

    @Override
    protected void getData() {
        // Without an intent nothing is resolved, and strategy stays null.
        if (getIntent() != null) {
            Intent intent = getIntent();

            String iotId = intent.getStringExtra("extra_iot_id");
            int alarmType = intent.getIntExtra(EXTRA_ALARM_TYPE, -1);
            Logger.i(TAG, "iotId: " + iotId);

            // The camera comes from the session holder by id. Its cached properties are what every
            // strategy reads and later changes.
            deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
            // The factory result is cast to IotDeviceControl because the strategies need its
            // type-specific set*Detect methods.
            deviceController = (IotDeviceControl) IotDeviceFactory.createDevice(deviceInfo);

            // The strategy must exist before loadData, because the background read calls
            // strategy.getWeekDays().
            strategy = createStrategy(alarmType);

            initObservers();

            initState();

            // Starts the asynchronous read of the stored schedule into the grid. initObservers and
            // initState above do nothing in this class.
            loadData();
        }
    }

    /**
     * Maps the alarm-type number to the strategy whose config it reads and writes. For example, 4
     * gives CrossBorderStrategy, which reads getOcclusionDetect() and saves with
     * setCrossBorderDetect. The values are distinct, so the order of the checks does not matter,
     * and 7 being tested last changes nothing.
     */
    private AlarmWeekDaysStrategy createStrategy(int alarmType) {
        if (0 == alarmType) {
            return new MotionDetectStrategy(alarmType);
        } else if (1 == alarmType) {
            return new HumanDetectStrategy(alarmType);
        } else if (2 == alarmType) {
            return new AreaDetectStrategy(alarmType);
        } else if (3 == alarmType) {
            return new CrossBorderAltStrategy(alarmType);
        } else if (4 == alarmType) {
            return new CrossBorderStrategy(alarmType);
        } else if (5 == alarmType) {
            return new PrimaryDetectStrategy(alarmType);
        } else if (6 == alarmType) {
            return new SecondaryDetectStrategy(alarmType);
        } else if (8 == alarmType) {
            return new VideoShelterHumanStrategy(alarmType);
        } else if (9 == alarmType) {
            return new VideoShelterAltStrategy(alarmType);
        } else if (7 == alarmType) {
            return new VideoShelterStrategy(alarmType);
        }

        // Any other number, such as -1 from a missing extra or 10, gets the base strategy with
        // type -1. Its read returns seven zeros and its save only logs.
        return new AlarmWeekDaysStrategy(-1);
    }

    @Override
    public void initObservers() {

    }

    @Override
    public void initViews() {
        timeRectView = findViewById(R.id.view_alarm_time_rect);

        CommonTitleView titleView = findViewById(R.id.view_title);
        // A tap on the title goes through onBackPressed, so the same stored-schedule check guards
        // it.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initListeners() {
        // Both clickable views route to this activity's onClick, which tells them apart by id.
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // When the stored schedule has no selected period, a prompt is shown instead of leaving.
        // The prompt only dismisses itself, so back does not close the screen while the saved
        // config stays empty.
        if (isAllCleared()) {
            showUnselectPrompt();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void initState() {

    }

    @Override
    public void loadData() {
        // Loading only starts the background read. The grid is filled later in onNext, if at all.
        initTimeStrategy();
    }

    private void initTimeStrategy() {
        Observable.create(new ObservableOnSubscribe<int[]>() {
            @Override
            public void subscribe(ObservableEmitter<int[]> emitter) throws Exception {
                // Runs on an IO scheduler thread because of subscribeOn below, so the strategy's
                // read of cached properties happens off the main thread.
                int[] weekDays = strategy.getWeekDays();

                // If the downstream is already disposed, nothing is emitted and the observer sees
                // neither onNext nor onComplete.
                if (emitter.isDisposed()) {
                    Logger.d(TAG, "initTimeStrategy emitter isDisposed: true");
                    return;
                }

                if (null == weekDays) {
                    Logger.e(TAG, "initTimeStrategy get alarm week days failed. alarmInfos is null");
                }

                // A null read becomes an empty array because RxJava 2 does not accept null items.
                // onNext treats length 0 as a failed read.
                emitter.onNext((null != weekDays) ? weekDays : new int[0]);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<int[]>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(int[] weekDays) {
                // An empty array means the read failed. The grid keeps whatever it showed before.
                if (0 == weekDays.length) {
                    Logger.d(TAG, "initTimeStrategy() onNext, response: false");
                    return;
                }

                // A result that arrives while the activity is not resumed is dropped, and nothing
                // here retries the load.
                if (!isResumedState()) {
                    Logger.d(TAG, "initTimeStrategy() onNext, ignore isResumedState: false");
                    return;
                }

                // Copies exactly weekDayBits.length, which is seven, entries, so the loaded array
                // needs at least seven entries. Any extra entries are ignored.
                System.arraycopy(weekDays, 0, weekDayBits, 0, weekDayBits.length);

                timeRectView.setDataFromIntBit(weekDayBits);
            }

            @Override
            public void onError(Throwable e) {
                // An exception thrown by the strategy's read ends up here and is only logged,
                // leaving the grid unchanged.
                Logger.e(TAG, "initTimeStrategy() onError. message: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void saveWeekDays() {
        // Reads the grid as it is now, so a clean that has not been saved yet is what gets sent.
        int[] weekDays = timeRectView.getWeekDaysAsIntBit();

        // The strategy formats and sends the array and reports the outcome with a toast. The base
        // fallback strategy only logs.
        strategy.setWeekDays(weekDays);
    }

    private void showUnselectPrompt() {
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setHint(getString(R.string.unselect_time))
                .setButtonText(getString(R.string.confirm), true);
        // The dialog cannot be cancelled, so the user can only close it with its single button.
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });

        // A timestamp is appended so each call passes a different fragment tag.
        DialogUtils.show(getSupportFragmentManager(), dialog, "showUnselectPrompt" + System.currentTimeMillis());
    }

    /**
     * This checks the stored device config read through the strategy, not the grid on screen.
     * Clearing the grid without saving does not change the result, and a null read counts as
     * not cleared. The read is synchronous on the calling thread.
     */
    public boolean isAllCleared() {
        int[] weekDays = strategy.getWeekDays();

        if (null != weekDays) {
            for (int i = 0; i < weekDays.length; i ++) {
                Logger.d(TAG, i + ":" + weekDays[i] + ", " + 0x80000000);

                // Any non-zero entry holds a selected period, so this returns false at the first
                // such entry. True comes back only for an empty array or when all entries are zero.
                if (weekDays[i] != 0) {
                    return false;
                }
            }
        }

        return null != weekDays;
    }

    @Override
    public void onClick(View v) {
        // Clean only resets the view to seven zeros. Nothing is sent until save is pressed, and
        // the stored schedule that isAllCleared reads is unchanged.
        int id = v.getId();
        if (id == R.id.layout_clean) {
            int[] weekDays = new int[7];

            timeRectView.setDataFromIntBit(weekDays);
        }
        else if (id == R.id.view_save) {
            saveWeekDays();
        }
    }

    /**
     * Base strategy that holds the alarm type and a zero-filled array. It is used directly only as
     * the fallback for unknown types, and each subclass overrides both the read and the save.
     */
    private class AlarmWeekDaysStrategy {
        /**
         * Nothing writes to this array, so the base read returns seven zeros.
         */
        private final int[] weekDays = new int[7];
        private final int alarmType;

        public AlarmWeekDaysStrategy(int alarmType) {
            this.alarmType = alarmType;
        }

        public final int getAlarmType() {
            return alarmType;
        }

        public int[] getWeekDays() {
            return weekDays;
        }

        public void setWeekDays(int[] weekDays) {
            // Only logs. No request is sent and no toast appears, so a save on an unknown type
            // gives the user no feedback.
            Logger.e(TAG, "setAlarmWeekDays: loss implementation!!!");
        }
    }

    /**
     * Reads and writes the time strategy of the properties' motion-detect config. The same read,
     * save and rollback steps are repeated by each subclass below on its own config.
     */
    private class MotionDetectStrategy extends AlarmWeekDaysStrategy {
        public MotionDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            // If the camera has no cached properties, the method returns null. The load turns that
            // into an empty array, and isAllCleared counts it as not cleared.
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            DetectMotionConfig detectMotionInfo = properties.getMotionDetect().getValue();
            // A property with no config value is also reported as null rather than as an empty
            // schedule.
            if (null == detectMotionInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            // The stored time-strategy string is turned into the int array that the grid's
            // setDataFromIntBit takes.
            return JcpParser.parseWeekDays(detectMotionInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            // Unlike the read, this path has no null checks. It expects the cached properties and
            // motion config to be present, as they were when the grid loaded.
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final DetectMotionConfig detectMotionInfo = properties.getMotionDetect().getValue();
            // The current string is kept so the cached config can be restored if the device
            // rejects the change.
            final String prevWeekDenPhase = detectMotionInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);

            Logger.i(TAG, String.format("setAlarmWeekDays: timeStrategy:%s", timeStrategy));

            // The config object is updated before the request, so the cached properties already
            // carry the new schedule while the request is in flight.
            detectMotionInfo.setTimeStrategy(timeStrategy);

            deviceController.setMotionDetect(detectMotionInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays motion detect:" + response);
                    // Success needs both the success flag and code 200. For example, a response
                    // marked successful with code 500 counts as a failure and is rolled back.
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        // Puts the earlier string back into the same config object so the cached
                        // properties again match the device. The grid on screen is not reverted.
                        detectMotionInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps as MotionDetectStrategy, on the properties' human-detect config, saved with
     * setHumanDetect. Selected for alarm type 1.
     */
    private class HumanDetectStrategy extends AlarmWeekDaysStrategy {
        public HumanDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            DetectHumanConfig detectHumanInfo = properties.getHumanDetect().getValue();
            if (null == detectHumanInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(detectHumanInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final DetectHumanConfig detectHumanInfo = properties.getHumanDetect().getValue();
            // Taken before the config is overwritten, so the rollback in onResult restores the
            // value shown when the grid loaded.
            final String prevWeekDenPhase = detectHumanInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            detectHumanInfo.setTimeStrategy(timeStrategy);
            deviceController.setHumanDetect(detectHumanInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays human detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        // On failure only the cached string is restored. The user's grid stays as
                        // edited, so pressing save again resends it.
                        detectHumanInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the config held by getVGRectDetect(), saved with setAreaDetect. Selected for
     * alarm type 2.
     */
    private class AreaDetectStrategy extends AlarmWeekDaysStrategy {
        public AreaDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            DetectInfo detectAreaInfo = properties.getVGRectDetect().getValue();
            if (null == detectAreaInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(detectAreaInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final DetectInfo detectAreaInfo = properties.getVGRectDetect().getValue();
            final String prevWeekDenPhase = detectAreaInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            // The new string is written into the cached config before setAreaDetect is called. A
            // later read in isAllCleared sees it even before the device answers.
            detectAreaInfo.setTimeStrategy(timeStrategy);

            deviceController.setAreaDetect(detectAreaInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays area detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        detectAreaInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the config held by getVGLineDetect(), saved with setAreaChangeDetect. Selected
     * for alarm type 3.
     */
    private class CrossBorderAltStrategy extends AlarmWeekDaysStrategy {
        public CrossBorderAltStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            AreaDetectConfig areaChangeInfo = properties.getVGLineDetect().getValue();
            if (null == areaChangeInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(areaChangeInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final AreaDetectConfig areaChangeInfo = properties.getVGLineDetect().getValue();
            final String prevWeekDenPhase = areaChangeInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            areaChangeInfo.setTimeStrategy(timeStrategy);
            deviceController.setAreaChangeDetect(areaChangeInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays cross border detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        // Rollback is the only clean-up on failure. No new read is started.
                        areaChangeInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the config held by getOcclusionDetect(), saved with setCrossBorderDetect.
     * Selected for alarm type 4.
     */
    private class CrossBorderStrategy extends AlarmWeekDaysStrategy {
        public CrossBorderStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            CrossBorderConfig crossBorderInfo = properties.getOcclusionDetect().getValue();
            if (null == crossBorderInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(crossBorderInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final CrossBorderConfig crossBorderInfo = properties.getOcclusionDetect().getValue();
            // The earlier string is captured for the rollback path in onResult.
            final String prevWeekDenPhase = crossBorderInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            crossBorderInfo.setTimeStrategy(timeStrategy);
            deviceController.setCrossBorderDetect(crossBorderInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    // Both checks must pass; any other combination restores the earlier string and
                    // shows the failure toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        crossBorderInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the properties' pet-detect config, saved with setPetDetect. Selected for alarm
     * type 5.
     */
    private class PrimaryDetectStrategy extends AlarmWeekDaysStrategy {
        public PrimaryDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            PetDetectConfig petsDectectInfo = properties.getPetDetect().getValue();
            if (null == petsDectectInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(petsDectectInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final PetDetectConfig petsDectectInfo = properties.getPetDetect().getValue();
            final String prevWeekDenPhase = petsDectectInfo.getTimeStrategy();

            // The grid's seven-entry array is formatted into the string form that the read parses
            // back.
            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            petsDectectInfo.setTimeStrategy(timeStrategy);
            deviceController.setPetDetect(petsDectectInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        petsDectectInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the properties' vehicle-detect config, saved with setVehicleDetect. Selected
     * for alarm type 6.
     */
    private class SecondaryDetectStrategy extends AlarmWeekDaysStrategy {
        public SecondaryDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            VehicleDetectConfig carsDectectInfo = properties.getVehicleDetect().getValue();
            if (null == carsDectectInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(carsDectectInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final VehicleDetectConfig carsDectectInfo = properties.getVehicleDetect().getValue();
            final String prevWeekDenPhase = carsDectectInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            carsDectectInfo.setTimeStrategy(timeStrategy);
            deviceController.setVehicleDetect(carsDectectInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        // Restores the earlier string so the cached config matches the device
                        // after a rejected save.
                        carsDectectInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the config held by getHumanFallDetect(), saved with setHumanFallDetect.
     * Selected for alarm type 8.
     */
    private class VideoShelterHumanStrategy extends AlarmWeekDaysStrategy {
        public VideoShelterHumanStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            HumanFallConfig videoShlterInfo = properties.getHumanFallDetect().getValue();
            if (null == videoShlterInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(videoShlterInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final HumanFallConfig videoShlterInfo = properties.getHumanFallDetect().getValue();
            final String prevWeekDenPhase = videoShlterInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            // The cached config is changed before the request is sent, and only a failed response
            // reverts it.
            videoShlterInfo.setTimeStrategy(timeStrategy);
            deviceController.setHumanFallDetect(videoShlterInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        videoShlterInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the config held by getAudioEventDetect(), saved with setAudioDetect. Selected
     * for alarm type 9.
     */
    private class VideoShelterAltStrategy extends AlarmWeekDaysStrategy {
        public VideoShelterAltStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            AudioConfig videoShlterInfo = properties.getAudioEventDetect().getValue();
            if (null == videoShlterInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(videoShlterInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final AudioConfig videoShlterInfo = properties.getAudioEventDetect().getValue();
            final String prevWeekDenPhase = videoShlterInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            videoShlterInfo.setTimeStrategy(timeStrategy);
            deviceController.setAudioDetect(videoShlterInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        // On failure the earlier string goes back into the same cached config
                        // object.
                        videoShlterInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Same steps on the config held by getFireDetect(), saved with setFireDetect. Selected for
     * alarm type 7.
     */
    private class VideoShelterStrategy extends AlarmWeekDaysStrategy {
        public VideoShelterStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();
            if (null == properties) {
                Logger.e(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }

            FireDetectConfig fireDetectInfo = properties.getFireDetect().getValue();
            if (null == fireDetectInfo) {
                Logger.e(TAG, "getAlarmWeekDaysSync days info is null");
                return null;
            }

            return JcpParser.parseWeekDays(fireDetectInfo.getTimeStrategy());
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            DeviceProperties properties = (DeviceProperties) deviceInfo.getIpcState();

            final FireDetectConfig fireDetectInfo = properties.getFireDetect().getValue();
            final String prevWeekDenPhase = fireDetectInfo.getTimeStrategy();

            String timeStrategy = JcpParser.formatWeekDays(weekDays);
            // Written into the cached fire-detect config before the request. The previous string
            // captured above is the only way back if the device refuses.
            fireDetectInfo.setTimeStrategy(timeStrategy);
            deviceController.setFireDetect(fireDetectInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.i(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                    else {
                        // Restores the stored schedule, so a back press checks the earlier value
                        // again, not the rejected one.
                        fireDetectInfo.setTimeStrategy(prevWeekDenPhase);

                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }
}
