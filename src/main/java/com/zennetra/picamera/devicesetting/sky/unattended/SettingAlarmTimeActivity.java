/*
 * Lets the user choose when unattended alarms of one type are active on a camera: a day preset, a
 * night preset, all day, or a custom period, plus a set of week days. On create the activity finds
 * the camera by the id passed to launch and fetches the stored schedule from the server.
 * updateViews then maps that schedule onto the option items and the week-day row. Every later
 * change (a preset click, a picker result or a week-day toggle) goes through submitTimePeriod,
 * which posts the current beginTime and endTime fields together with the selected week days. Times
 * are seconds from midnight, and an end past 86400 means the next day.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.AlarmSchedule;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;

public class SettingAlarmTimeActivity extends BaseActivity implements View.OnClickListener {

    private static final int SECONDS_PER_HOUR = 3600;
    /**
     * Matches the custom-period picker's result in onActivityResult to the request made from the
     * custom-time row.
     */
    private static final int REQUEST_CODE_SELECT_PERIOD = 200;

    private CheckSettingItemView dayItem;
    private CheckSettingItemView nightItem;
    private CheckSettingItemView allDayItem;
    private CommonSettingItemView2 userEditItem;
    private CommonSettingItemView2 userEditTimeItem;
    private CommonSettingLayout weekLayout;
    private LoadingView loadingView = null;
    private CameraInfo device;

    private BaseIOTDevice iotDevice = null;
    private String alarmType;

    /**
     * Schedule fetched in onCreate; bindWeekDays reads its week days from it, and saving a new
     * period does not update it.
     */
    private AlarmSchedule timeSetting;
    /**
     *  开始时间(秒)
     */
    private int beginTime;
    /**
     *  结束时间（秒）
     */
    private int endTime;

    private int[] weekDays = new int[]{1, 2, 3, 4, 5, 6, 7};

    /**
     * Only the camera's IoT id and the alarm type travel in the intent; onCreate looks the camera
     * up again in the session holder by that id, and if the lookup gives null no schedule is
     * fetched.
     */
    public static void launch(Context context, CameraInfo deviceIdentity, String alarmType){
        Intent intent = new Intent(context, SettingAlarmTimeActivity.class);
        intent.putExtra("extra_iot_id", deviceIdentity.getIotId());
        intent.putExtra("extra_client_type", alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_time);
        if (getIntent() != null) {
            Intent intent = getIntent();
            String deviceId = intent.getStringExtra("extra_iot_id");
            alarmType = intent.getStringExtra("extra_client_type");
            Logger.debug(TAG, "type: "+alarmType);
            this.device = App.getInstance().getSessionHolder().getCameraById(deviceId);
            iotDevice = IotDeviceFactory.createDevice(device);
        }

        // Shown before the fetch; each of the three result paths below hides it again, the success
        // path through updateViews.
        loadingView.setVisibility(View.VISIBLE);
        if (null != device) {
            // The schedule is keyed by the root camera's device name and the alarm type;
            // submitTimePeriod sends the same name as deviceKey when saving.
            ApiClient.getService().getUnattendedRemindTime(device.getRootCamera().getDeviceName(), alarmType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ApiResponse<AlarmSchedule>>() {
                        @Override
                        public void accept(ApiResponse<AlarmSchedule> response) throws Exception {
                            // Only a 200 code with data fills the screen; any other code, or a
                            // missing body, leaves the items unselected and shows a toast.
                            if (200 == response.getCode() && null != response.getData()) {
                                timeSetting = response.getData();
                                updateViews();
                            } else {
                                loadingView.setVisibility(View.GONE);
                                ToastUtil.show(getResources().getString(R.string.get_info_failed));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            ToastUtil.show(getResources().getString(R.string.get_info_failed));
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each of the five option items reports to onClick; the week-day children get their listener
     * later, in bindWeekDays, so they do nothing until a schedule has loaded.
     */
    @Override
    protected void initUI() {

        dayItem = findViewById(R.id.view_day);
        dayItem.setOnClickListener(this);
        nightItem = findViewById(R.id.view_night);
        nightItem.setOnClickListener(this);
        allDayItem = findViewById(R.id.view_all_day_long);
        allDayItem.setOnClickListener(this);
        userEditItem = findViewById(R.id.view_user_edit);
        userEditItem.setOnClickListener(this);
        userEditTimeItem = findViewById(R.id.view_user_edit_time);
        userEditTimeItem.setOnClickListener(this);

        weekLayout = findViewById(R.id.view_week);
        loadingView = findViewById(R.id.view_loading);
    }

    public void updateViews(){
        loadingView.setVisibility(View.GONE);
        beginTime = timeSetting.getStartTime();
        endTime = timeSetting.getEndTime();
        // Presets are recognized by start time and length (offset), not by end time. 28800 with
        // 46800 is 08:00 for 13 hours, matching the day button's 28800 to 75600; 75600 with 39600
        // is 21:00 to 08:00 next day; 0 with 86400 is all day. Any other pair is treated as a
        // custom period.
        if (timeSetting.getStartTime() == 28800 && timeSetting.getOffsetTime() == 46800) {
            dayItem.setSelected(true);
            nightItem.setSelected(false);
            allDayItem.setSelected(false);
            userEditItem.setSelected(false);
            userEditTimeItem.setVisibility(View.GONE);
            // The label is stored on load as well, so the saved preference follows what the server
            // returned, not only what the user clicked.
            saveAlarmType(this,alarmType, getResources().getString(R.string.daynight));
        }else if (timeSetting.getStartTime() == 75600 && timeSetting.getOffsetTime() == 39600) {
            dayItem.setSelected(false);
            nightItem.setSelected(true);
            allDayItem.setSelected(false);
            userEditItem.setSelected(false);
            userEditTimeItem.setVisibility(View.GONE);
            saveAlarmType(this,alarmType, getResources().getString(R.string.night));
        }else if (timeSetting.getStartTime() == 0 && timeSetting.getOffsetTime() == 86400) {
            dayItem.setSelected(false);
            nightItem.setSelected(false);
            allDayItem.setSelected(true);
            userEditItem.setSelected(false);
            userEditTimeItem.setVisibility(View.GONE);
            saveAlarmType(this,alarmType, getResources().getString(R.string.all_day_long));
        } else {
            dayItem.setSelected(false);
            nightItem.setSelected(false);
            allDayItem.setSelected(false);
            userEditItem.setSelected(true);
            userEditTimeItem.setVisibility(View.VISIBLE);
            saveAlarmType(this,alarmType, getResources().getString(R.string.user_edit_time));
            // Example for begin 79200 and end 108000: beginHour 22, beginMinute 0; end is past
            // 86400, so endHour is (108000 % 86400) / 3600 = 6, endMinute is 0, and the next-day
            // string is used. Minutes need no wrap, since 86400 is a whole number of hours.
            int beginHour = beginTime / SECONDS_PER_HOUR;
            int beginMinute = (beginTime / 60) % 60;
            int endHour = (endTime % (24 * SECONDS_PER_HOUR)) / SECONDS_PER_HOUR;
            int endMinute = (endTime / 60) % 60;
            if (endTime >= 24 * SECONDS_PER_HOUR) {
                userEditTimeItem.setMainTitle(String.format(getResources().getString(R.string.user_edit_time_nextday), beginHour, beginMinute, endHour, endMinute));
            } else {
                userEditTimeItem.setMainTitle(String.format(getResources().getString(R.string.user_edit_time_today), beginHour, beginMinute, endHour, endMinute));

            }
        }
        // Runs after every branch, so the week row always reflects the loaded schedule and gets
        // its click listener.
        bindWeekDays();
    }

    @Override
    public void onActivityResult(BaseActivity baseActivity,int requestCode, int resultCode, Intent data) {
        // Only the custom-period picker's result is handled. The picked times replace the fields,
        // the row title is rebuilt with the same formulas as updateViews, and the period is
        // submitted at once. Selection states are left unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_PERIOD) {
            DayOfWeekTimeInfo period = data
                    .getParcelableExtra("EXTRA_PERIOD");

            beginTime = period.getBeginTime();
            endTime = period.getEndTime();
            Logger.debug(TAG, "SelectTimePeriodActivity DayOfWeekTimeInfo getBeginTime="+beginTime+"getEndTime="+endTime);

            int beginHour = beginTime / SECONDS_PER_HOUR;
            int beginMinute = (beginTime / 60) % 60;
            int endHour = (endTime % (24 * SECONDS_PER_HOUR)) / SECONDS_PER_HOUR;
            int endMinute = (endTime / 60) % 60;
            if (endTime >= 24 * SECONDS_PER_HOUR) {
                userEditTimeItem.setMainTitle(String.format(getResources().getString(R.string.user_edit_time_nextday), beginHour, beginMinute, endHour, endMinute));
            } else {
                userEditTimeItem.setMainTitle(String.format(getResources().getString(R.string.user_edit_time_today), beginHour, beginMinute, endHour, endMinute));
            }

            submitTimePeriod(beginTime, endTime);
        }
        super.onActivityResult(baseActivity,requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Preset times are: day 28800 to 75600 (08:00 to 21:00), night 75600 to 115200 (21:00 to
        // 08:00 next day), and all day 0 to 86400. Each preset overwrites beginTime and endTime,
        // so a later custom click resubmits that preset's times. The label is saved right after
        // the call, whether or not the request succeeds or is rejected.
        switch (v.getId()) {
            case R.id.view_day:
                dayItem.setSelected(true);
                nightItem.setSelected(false);
                allDayItem.setSelected(false);
                userEditItem.setSelected(false);
                userEditTimeItem.setVisibility(View.GONE);
                beginTime = 28800;
                endTime = 75600;
                submitTimePeriod(beginTime, endTime);
                saveAlarmType(this,alarmType, getResources().getString(R.string.daynight));
                break;
            case R.id.view_night:
                dayItem.setSelected(false);
                nightItem.setSelected(true);
                allDayItem.setSelected(false);
                userEditItem.setSelected(false);
                userEditTimeItem.setVisibility(View.GONE);
                beginTime = 75600;
                endTime = 115200;
                submitTimePeriod(beginTime, endTime);
                saveAlarmType(this,alarmType, getResources().getString(R.string.night));
                break;
            case R.id.view_all_day_long:
                dayItem.setSelected(false);
                nightItem.setSelected(false);
                allDayItem.setSelected(true);
                userEditItem.setSelected(false);
                userEditTimeItem.setVisibility(View.GONE);
                beginTime = 0;
                endTime = 86400;
                submitTimePeriod(beginTime, endTime);
                saveAlarmType(this,alarmType, getResources().getString(R.string.all_day_long));
                break;
            case R.id.view_user_edit:
                dayItem.setSelected(false);
                nightItem.setSelected(false);
                allDayItem.setSelected(false);
                userEditItem.setSelected(true);
                userEditTimeItem.setVisibility(View.VISIBLE);
                // Resubmits the last period loaded from the server, chosen in the picker or set by a
                // preset. Before any load both are 0, so submitTimePeriod rejects it as equal times.
                submitTimePeriod(beginTime, endTime);
                saveAlarmType(this,alarmType, getResources().getString(R.string.user_edit_time));
                break;
            // Opens the picker seeded with the current fields; the chosen period comes back in
            // onActivityResult under REQUEST_CODE_SELECT_PERIOD.
            case R.id.view_user_edit_time:
                SelectTimePeriodActivity.PeriodRequest request = new SelectTimePeriodActivity.PeriodRequest();
                request.title = getResources().getString(R.string.edit_time);
                request.operate = false;
                request.isWithoutDay = true;
                request.isShutdownSettings = false;

                DayOfWeekTimeInfo period = new DayOfWeekTimeInfo();
                period.setBeginTime(beginTime);
                period.setEndTime(endTime);
                Logger.debug(TAG, "SelectTimePeriodActivity startTime="+beginTime+"endTime="+endTime);
                request.period = period;

                SelectTimePeriodActivity.start(this, request,
                        REQUEST_CODE_SELECT_PERIOD);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles one week day and resubmits the current times with the new set of days; a toggle that
     * would leave no day selected is undone and nothing is sent.
     */
    private View.OnClickListener weekDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckSettingItemView2 view = (CheckSettingItemView2) v;
            boolean isSelected = view.isSelected();
            view.setSelected(!isSelected);
            if (hasWeekDaySelected()) {
                submitTimePeriod(beginTime, endTime);
            }else{
                // at least one week day must stay selected
                view.setSelected(isSelected);
            }
        }
    };

    /**
     * The key is the alarm type passed in as ruleId, and the value is the localized label of the
     * chosen option. A later call for the same type overwrites it, and apply writes in the
     * background.
     */
    public static void saveAlarmType(Context context, String ruleId, String alarmTypeStr){
        SharedPreferences sharedPreferences = context.getSharedPreferences("UnattendType", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(ruleId,alarmTypeStr).apply();
    }

    /**
     * Child index i maps to week day i % 7 + 1, so index 0 is day 1 and index 6 is day 7, the
     * inverse of the mapping in bindWeekDays. The returned list is ascending.
     */
    private List<Integer> getSelectedWeekDays() {
        List<Integer> weekDays = new ArrayList<>();

        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = weekLayout.getChildAt(i);
            if (view.isSelected()) {
                weekDays.add(i % 7 + 1);
            }
        }

        Collections.sort(weekDays);
        return weekDays;
    }

    /**
     * Clears every child and attaches the toggle listener before selecting the loaded days. With
     * no days from the server the first child (day 1) is selected, so at least one day stays
     * selected. A day whose index is not below the child count is skipped.
     */
    private void bindWeekDays() {
        int childCount = weekLayout.getChildCount();
        List<Integer> days = timeSetting.getWeekDaysList();
        for (int i = 0; i < childCount; i++) {
            CheckSettingItemView2 view = (CheckSettingItemView2) weekLayout.getChildAt(i);
            view.setSelected(false);
            view.setOnClickListener(weekDayClickListener);
        }

        if (null == days || days.isEmpty()) {
            CheckSettingItemView2 view = (CheckSettingItemView2) weekLayout.getChildAt(0);
            view.setSelected(true);
        } else {
            for (Integer day : days) {
                // week day 1..7 maps to child index 0..6
                int index = (day + 6) % 7;
                if (index < childCount) {
                    CheckSettingItemView2 view = (CheckSettingItemView2) weekLayout.getChildAt(index);
                    view.setSelected(true);
                }
            }
        }
    }

    /**
     * Checked after a week-day toggle to decide between submitting and undoing it.
     */
    private boolean hasWeekDaySelected() {
        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = weekLayout.getChildAt(i);
            if (view.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equal times are rejected with a toast before any request, because the period would have zero
     * length. Example: the night preset sends startTime 75600, endTime 115200 and offsetTime
     * 39600, the same offset updateViews uses to recognize it on the next load.
     */
    private void submitTimePeriod(int beginTime, int endTime) {
        if(beginTime == endTime){
            ToastUtil.show(getResources().getString(R.string.time_error));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        List<Integer> weekDays = getSelectedWeekDays();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("alarmType", alarmType);
        jsonObject.addProperty("startTime", beginTime);
        jsonObject.addProperty("endTime", endTime);

        int timeOffset = endTime - beginTime;
        jsonObject.addProperty("offsetTime", timeOffset);

        Logger.debug(TAG, "startTime = "+beginTime);
        Logger.debug(TAG, "endTime = "+endTime);
        Logger.debug(TAG, "offsetTime = "+timeOffset);

        JsonArray jsonArray = new JsonArray();
        for (Integer weekDay : weekDays) {
            jsonArray.add(weekDay);
        }
        jsonObject.add("weekDaysList", jsonArray);

        jsonObject.addProperty("deviceKey", device.getRootCamera().getDeviceName());
        final RequestBody requestBody = RequestBodies.create(jsonObject);

        // The save call runs synchronously on the io thread. An IOException or an empty body
        // becomes a new default BaseResponse, so the observer gets onNext in those cases too, and
        // onError is reached only by other exceptions thrown here.
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {

                Call<BaseResponse> call = ApiClient.getService().saveRemindTime(requestBody);
                BaseResponse defaultResponse = new BaseResponse();
                BaseResponse baseResponse;
                try {
                    baseResponse = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    baseResponse = null;
                }

                // Nothing is emitted once the subscription is disposed, so the views are not
                // touched after that.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                    return;
                }

                if (null == baseResponse) {
                    emitter.onNext(defaultResponse);
                } else {
                    emitter.onNext(baseResponse);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        Logger.debug(TAG, "requestChangePhone: " + JsonUtils.toJson(baseResponse));
                        // The loading view is hidden in every case. On a code other than 200 the
                        // server message is shown as a toast.
                        loadingView.setVisibility(View.GONE);
                        if (200 != baseResponse.getCode()) {
                            ToastUtil.show(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept in compositeDisposable while the request runs
                        // and is removed on completion or error.
                        disposable = d;
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    public static String buildTitle(Context context, int count) {
        String title = "";
        return title;
    }
}
