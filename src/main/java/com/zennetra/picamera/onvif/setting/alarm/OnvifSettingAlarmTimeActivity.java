/*
 * Edits the weekly alarm schedule of one detection type on an ONVIF camera through a time-grid
 * view. launch caches the device and the alarm settings and puts only their keys in the intent.
 * getData takes the settings back and picks a strategy from the alarm type. loadWeekDays asks that
 * strategy for the stored schedule on an io thread and draws it on the main thread. On save, the
 * strategy writes the grid's schedule into the matching response object, sends it as protocol JSON
 * through sendSetting, and restores the old schedule if the send fails; all strategies share the
 * alarmSettingInfo field.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.ShelterDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifSettingAlarmTimeActivity extends OnvifBaseActivity
        implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = OnvifSettingAlarmTimeActivity.class.getSimpleName();

    /**
     * Settings taken from TimestampedCache in getData; each typed strategy reads its detection
     * response from here and edits that response in place when saving.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * Grid that shows the schedule; it is filled only in onNext of loadWeekDays, cleared by the
     * clean button and read back in saveWeekDays.
     */
    private AlarmTimeRectView alarmTimeRectView = null;
    /**
     * Seven-entry copy of the last loaded schedule, filled by loadWeekDays; saving reads the grid,
     * not this array, so it is not updated after a save.
     */
    private int[] weekDays = new int[7];
    /**
     * Chosen once in getData by createStrategy; it stays null when the activity has no intent.
     */
    private AlarmTypeStrategy strategy = null;

    // Reads and writes the week-day schedule of one alarm type; the base form has no writer.
    private class AlarmTypeStrategy {
        /**
         * Never written, so the base getWeekDays returns seven zeros; an unknown alarm type
         * therefore draws an empty grid rather than skipping the draw.
         */
        private final int[] weekDays = new int[7];
        private final int alarmType;

        public AlarmTypeStrategy(int alarmType) {
            this.alarmType = alarmType;
        }

        public final int getAlarmType() {
            return alarmType;
        }

        public int[] getWeekDays() {
            return weekDays;
        }

        /**
         * Writes nothing and only logs, so pressing save for an unknown alarm type has no other
         * effect.
         */
        public void setWeekDays(int[] weekDays) {
            Logger.e(TAG, "setAlarmWeekDays: loss implementation!!!");
        }
    }

    /**
     * Handles alarm type 0 through the motion detection response; the other four subclasses repeat
     * the same read, write and rollback steps with their own response type and command name.
     */
    private class MotionDetectStrategy extends AlarmTypeStrategy {
        public MotionDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            // Both the settings and this response may be missing; the empty array returned then
            // makes loadWeekDays skip drawing.
            if (null != alarmSettingInfo && null != alarmSettingInfo.getMotionDetectResp()) {
                return JcpParser.parseTimeStrategy(alarmSettingInfo.getMotionDetectResp().getTimeStrategy());
            } else {
                Logger.e(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getMotionDetectResp()) {
                MotionDetectResponse response = alarmSettingInfo.getMotionDetectResp();
                // Kept for rollback, because the new schedule is written into the cached response
                // before the device has accepted it.
                final String strOldTimeStrategy = response.getTimeStrategy();
                response.setTimeStrategy(JcpParser.buildTimeStrategy(weekDays));
                // The JSON is built from the whole response, so the other motion fields held in it
                // are sent back unchanged along with the new schedule.
                String param = ProtocolUtils.toProtocolJson("SK_SETTING_SET_MOTIONDETECT", response);
                sendSetting(
                        onvifDevice,
                        param,
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // When the activity is already destroyed the result is dropped
                                // here, which skips both the rollback below and the toast.
                                if (isDestroyed()) return;
                                if (!aBoolean) {
                                    // A false result means the change was not applied; putting the
                                    // old string back keeps alarmSettingInfo matching the schedule
                                    // the device still holds.
                                    response.setTimeStrategy(strOldTimeStrategy);
                                }
                                ToastUtil.show(
                                        getString(
                                                aBoolean
                                                        ? R.string.setting_success
                                                        : R.string.setting_failed));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable aBoolean) throws Exception {
                                aBoolean.printStackTrace();
                                // On an error the old schedule is restored without a destroyed
                                // check, then the failure toast is shown.
                                response.setTimeStrategy(strOldTimeStrategy);
                                ToastUtil.show(getString(R.string.setting_failed));
                            }
                        });
            } else {
                // Shown when there is no response to edit; nothing is sent in that case.
                ToastUtil.show(getString(R.string.param_invalid));
            }
        }
    }

    /**
     * Alarm type 1; same flow as the motion strategy but on the human detection response, sent
     * with the SK_SETTING_SET_HUMANDETECT command.
     */
    private class HumanDetectStrategy extends AlarmTypeStrategy {
        public HumanDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getHumanDetectResp()) {
                return JcpParser.parseTimeStrategy(alarmSettingInfo.getHumanDetectResp().getTimeStrategy());
            } else {
                Logger.e(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getHumanDetectResp()) {
                HumanDetectResponse response = alarmSettingInfo.getHumanDetectResp();
                final String strOldTimeStrategy = response.getTimeStrategy();
                response.setTimeStrategy(JcpParser.buildTimeStrategy(weekDays));
                String param = ProtocolUtils.toProtocolJson("SK_SETTING_SET_HUMANDETECT", response);
                sendSetting(
                        onvifDevice,
                        param,
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (isDestroyed()) return;
                                if (!aBoolean) {
                                    response.setTimeStrategy(strOldTimeStrategy);
                                }
                                ToastUtil.show(
                                        getString(
                                                aBoolean
                                                        ? R.string.setting_success
                                                        : R.string.setting_failed));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable aBoolean) throws Exception {
                                aBoolean.printStackTrace();
                                response.setTimeStrategy(strOldTimeStrategy);
                                ToastUtil.show(getString(R.string.setting_failed));
                            }
                        });
            } else {
                ToastUtil.show(getString(R.string.param_invalid));
            }
        }
    }

    /**
     * Alarm type 2; same read, write and rollback flow on the rectangle detection config.
     */
    private class VgRectDetectStrategy extends AlarmTypeStrategy {
        public VgRectDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getVgRectDetectResp()) {
                return JcpParser.parseTimeStrategy(alarmSettingInfo.getVgRectDetectResp().getTimeStrategy());
            } else {
                Logger.e(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getVgRectDetectResp()) {
                VgRectDetectConfig response = alarmSettingInfo.getVgRectDetectResp();
                final String strOldTimeStrategy = response.getTimeStrategy();
                response.setTimeStrategy(JcpParser.buildTimeStrategy(weekDays));
                String param = ProtocolUtils.toProtocolJson("SK_SETTING_SET_VGRECTDETECT", response);
                sendSetting(
                        onvifDevice,
                        param,
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (isDestroyed()) return;
                                if (!aBoolean) {
                                    response.setTimeStrategy(strOldTimeStrategy);
                                }
                                ToastUtil.show(
                                        getString(
                                                aBoolean
                                                        ? R.string.setting_success
                                                        : R.string.setting_failed));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable aBoolean) throws Exception {
                                aBoolean.printStackTrace();
                                response.setTimeStrategy(strOldTimeStrategy);
                                ToastUtil.show(getString(R.string.setting_failed));
                            }
                        });
            } else {
                ToastUtil.show(getString(R.string.param_invalid));
            }
        }
    }

    /**
     * Alarm type 3; same read, write and rollback flow on the line detection config.
     */
    private class VgLineDetectStrategy extends AlarmTypeStrategy {
        public VgLineDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getVgLineDetectResp()) {
                return JcpParser.parseTimeStrategy(alarmSettingInfo.getVgLineDetectResp().getTimeStrategy());
            } else {
                Logger.e(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getVgLineDetectResp()) {
                VgLineDetectConfig response = alarmSettingInfo.getVgLineDetectResp();
                final String strOldTimeStrategy = response.getTimeStrategy();
                response.setTimeStrategy(JcpParser.buildTimeStrategy(weekDays));
                String param = ProtocolUtils.toProtocolJson("SK_SETTING_SET_VGLINEDETECT", response);
                sendSetting(
                        onvifDevice,
                        param,
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (isDestroyed()) return;
                                if (!aBoolean) {
                                    response.setTimeStrategy(strOldTimeStrategy);
                                }
                                ToastUtil.show(
                                        getString(
                                                aBoolean
                                                        ? R.string.setting_success
                                                        : R.string.setting_failed));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable aBoolean) throws Exception {
                                aBoolean.printStackTrace();
                                response.setTimeStrategy(strOldTimeStrategy);
                                ToastUtil.show(getString(R.string.setting_failed));
                            }
                        });
            } else {
                ToastUtil.show(getString(R.string.param_invalid));
            }
        }
    }

    /**
     * Alarm type 4; same flow on the shelter detection response, which is sent with the
     * SK_SETTING_SET_OCCLUSION command.
     */
    private class ShelterDetectStrategy extends AlarmTypeStrategy {
        public ShelterDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getShelterDetectResp()) {
                return JcpParser.parseTimeStrategy(alarmSettingInfo.getShelterDetectResp().getTimeStrategy());
            } else {
                Logger.e(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if (null != alarmSettingInfo && null != alarmSettingInfo.getShelterDetectResp()) {
                ShelterDetectResponse response = alarmSettingInfo.getShelterDetectResp();
                final String strOldTimeStrategy = response.getTimeStrategy();
                response.setTimeStrategy(JcpParser.buildTimeStrategy(weekDays));
                String param = ProtocolUtils.toProtocolJson("SK_SETTING_SET_OCCLUSION", response);
                sendSetting(
                        onvifDevice,
                        param,
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (isDestroyed()) return;
                                if (!aBoolean) {
                                    response.setTimeStrategy(strOldTimeStrategy);
                                }
                                ToastUtil.show(
                                        getString(
                                                aBoolean
                                                        ? R.string.setting_success
                                                        : R.string.setting_failed));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable aBoolean) throws Exception {
                                aBoolean.printStackTrace();
                                response.setTimeStrategy(strOldTimeStrategy);
                                ToastUtil.show(getString(R.string.setting_failed));
                            }
                        });
            } else {
                ToastUtil.show(getString(R.string.param_invalid));
            }
        }
    }

    /**
     * Maps the launch alarm type to a strategy: 0 motion, 1 human, 2 rectangle, 3 line, 4 shelter.
     * Any other value, such as the -1 default when the extra is absent, or 7, gives the base
     * strategy with type -1, which reads seven zeros and cannot save.
     */
    private AlarmTypeStrategy createStrategy(int alarmType) {
        if (0 == alarmType) {
            return new MotionDetectStrategy(alarmType);
        } else if (1 == alarmType) {
            return new HumanDetectStrategy(alarmType);
        } else if (2 == alarmType) {
            return new VgRectDetectStrategy(alarmType);
        } else if (3 == alarmType) {
            return new VgLineDetectStrategy(alarmType);
        } else if (4 == alarmType) {
            return new ShelterDetectStrategy(alarmType);
        } else {
            return new AlarmTypeStrategy(-1);
        }
    }

    @Override
    public void initParams() {}

    @Override
    public void initStates() {}

    @Override
    public void initViews() {
        alarmTimeRectView = findViewById(R.id.view_alarm_time_rect);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    /**
     * alarmTimeRectView has to be assigned by initViews before onNext of loadWeekDays runs, since
     * onNext draws into it without a null check.
     */
    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    /**
     * Reads the schedule off the main thread and draws it on the main thread; errors are only
     * logged, so the grid keeps whatever it showed before.
     */
    private void loadWeekDays() {
        Observable.create(
                        new ObservableOnSubscribe<int[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<int[]> emitter)
                                    throws Exception {
                                // Runs on an io scheduler thread; strategy must already be set by
                                // getData, since the call parses the cached time-strategy string
                                // through it.
                                int[] response = strategy.getWeekDays();
                                // Stops without emitting if the subscription was disposed while
                                // the schedule was being parsed.
                                if (emitter.isDisposed()) {
                                    Logger.d(TAG, "initTimeStrategy emitter isDisposed: true");
                                    return;
                                }
                                if (response == null) {
                                    Logger.e(
                                            TAG,
                                            "initTimeStrategy get alarm week days failed. alarmInfos is null");
                                }
                                // A null result is replaced by an empty array so onNext only has
                                // to check the length.
                                emitter.onNext(response != null ? response : new int[0]);
                                emitter.onComplete();
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<int[]>() {
                            @Override
                            public void onSubscribe(Disposable d) {}

                            @Override
                            public void onNext(int[] response) {
                                // An empty array means the settings or the response were missing;
                                // the grid is left unchanged.
                                if (response.length == 0) {
                                    Logger.d(TAG, "initTimeStrategy() onNext, response: false");
                                    return;
                                }
                                // Results that arrive while the activity is not resumed are
                                // dropped, so neither weekDays nor the grid change.
                                if (!isResumedState()) {
                                    Logger.d(
                                            TAG,
                                            "initTimeStrategy() onNext, ignore isResumedState: false");
                                    return;
                                }
                                // Copies exactly seven entries, so the parsed array must hold at
                                // least seven and any extra entries are ignored. For the base
                                // strategy the seven zeros pass the length check and clear the
                                // grid.
                                System.arraycopy(
                                        response, 0, weekDays, 0, weekDays.length);
                                alarmTimeRectView.setDataFromIntBit(weekDays);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(
                                        TAG,
                                        "initTimeStrategy() onError. message: " + e.getMessage());
                            }

                            @Override
                            public void onComplete() {}
                        });
    }

    /**
     * The grid's values go straight to the strategy, which builds the time-strategy string, sends
     * it and rolls back on failure.
     */
    private void saveWeekDays() {
        int[] jcpWeekDays = alarmTimeRectView.getWeekDaysAsIntBit();
        strategy.setWeekDays(jcpWeekDays);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_clean) {
            // A fresh all-zero array clears only the grid; nothing is sent until save is pressed,
            // and the weekDays field keeps the loaded schedule.
            int[] weekDays = new int[7];
            alarmTimeRectView.setDataFromIntBit(weekDays);
        } else if (viewId == R.id.view_save) {
            saveWeekDays();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData, which starts the load whose result is later drawn into
        // the grid view.
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);
        getData();
    }

    @Override
    protected void getData() {
        // The base class handles its own part first; this class reads only the alarm type and
        // extra_data_key_2, not extra_data_key.
        super.getData();
        if (getIntent() != null) {
            // -1 when the extra is missing, which createStrategy turns into the base strategy.
            int alarmType = getIntent().getIntExtra("extra_alarm_type", -1);
            String strAlarmSettingInfoKey =
                    getIntent().getStringExtra("extra_data_key_2");
            // The popped value is kept as is; if it is null, every typed strategy loads an empty
            // schedule and shows param_invalid on save.
            alarmSettingInfo =
                    (AlarmSettingInfo) TimestampedCache.getInstance().pop(strAlarmSettingInfoKey);

            strategy = createStrategy(alarmType);

            initParams();
            initStates();
            // Runs last, after strategy is set, because the background read in loadWeekDays calls
            // strategy.getWeekDays.
            loadData();
        }
    }

    @Override
    public void loadData() {
        loadWeekDays();
    }

    /**
     * Entry point for other screens: the device and the settings go into TimestampedCache and only
     * their string keys travel in the intent; extra_data_key_2 is the one getData reads back here.
     */
    public static void launch(
            Context context,
            OnvifDevice onvifDevice,
            AlarmSettingInfo alarmSettingInfo,
            int alarmType) {
        Intent intent = new Intent(context, OnvifSettingAlarmTimeActivity.class);
        String strOnvifDeviceKey = TimestampedCache.getInstance().put(onvifDevice);
        intent.putExtra("extra_data_key", strOnvifDeviceKey);
        String strAlarmSettingInfoKey = TimestampedCache.getInstance().put(alarmSettingInfo);
        intent.putExtra("extra_data_key_2", strAlarmSettingInfoKey);
        // Selects the strategy in createStrategy; values outside 0 to 4 lead to the base strategy,
        // which only shows an empty grid.
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }
}
