/*
 * Lets the user choose the day/night mode of an ONVIF device, including a scheduled mode that uses
 * a daily time window. The NightLightConfig comes from TimestampedCache through start and getData.
 * Every change rewrites fields of that config and sends the full config as
 * "SK_SETTING_SET_FILLLIGHT" on an IO thread. Mode changes are rolled back on failure. A new
 * window comes back from SelectTimePeriodActivity through onActivityResult, is shown by
 * applyPeriod and is then sent by setNightPlanTime. After every reply, refreshUI redraws both the
 * mode selection and the window text from the config.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class OnvifInfraredModeSettingActivity extends OnvifBaseActivity implements View.OnClickListener {

    private static final String TAG = OnvifInfraredModeSettingActivity.class.getSimpleName();
    private NightLightConfig fillLightResponse;
    private CheckSettingItemView switchView, autoView, onSwitchView;
    private CheckSettingItemView2 enableOnTimeView;
    private CommonSettingItemView2 enableTimeView;
    /**
     * Code from genRequestCode for the last picker launch. onActivityResult ignores results that
     * carry any other code.
     */
    private int requestCode;
    /**
     * The window currently shown, in seconds from midnight. refreshUI replaces it from the config
     * whenever a config is loaded, so it stays null only while none is.
     */
    private DayOfWeekTimeInfo periodInfo = null;
    private LoadingView loadingView;


    /**
     * Every period built here is enabled, repeating and covers days 0 to 6. Only the begin and end
     * seconds vary.
     */
    private DayOfWeekTimeInfo buildPeriod(int start, int end) {
        DayOfWeekTimeInfo period = new DayOfWeekTimeInfo();
        period.setBeginTime(start);
        period.setEndTime(end);
        period.setEnable(1);
        period.setRepeat(1);
        period.setDaysOfWeek(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        return period;
    }

    /**
     * Default window offered to the picker, running from ten minutes from now until 23:59, in
     * seconds of the day. At 14:05 that is 14:15 to 23:59, which is 51300 to 86340.
     */
    private DayOfWeekTimeInfo defaultPeriod() {
        Calendar currentCalendar = Calendar.getInstance();//获取当前日期
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 10);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 23);
        currentCalendar.set(Calendar.MINUTE, 59);
        currentCalendar.set(Calendar.SECOND, 0);
        // If now plus ten minutes reaches 23:59:00 or rolls into the next day, the start becomes
        // 00:00 (0). Only the hour and minute of currentCalendar are read, so the end is still
        // 23:59 after the day is added.
        if (!next.before(currentCalendar)) {
            next.add(Calendar.MINUTE, 30);
            next.set(Calendar.HOUR_OF_DAY, 0);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            currentCalendar.add(Calendar.DAY_OF_YEAR, 1);//秒数大于23点59分，则代表跨天了
        }
        return buildPeriod(next.get(Calendar.HOUR_OF_DAY) * 3600 + next.get(Calendar.MINUTE) * 60,
                currentCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + currentCalendar.get(Calendar.MINUTE) * 60);
    }

    /**
     * Clears all four items and hides the time row first, then selects the one matching
     * getDayNightMode. An unknown mode leaves nothing selected. The window text is rebuilt from
     * the config's begin and end times in every case.
     */
    private void refreshUI() {
        if (fillLightResponse == null) {
            Logger.error(TAG, "fillLightResponse is null");
            return;
        }
        int mode = fillLightResponse.getDayNightMode();
        enableTimeView.setVisibility(View.GONE);
        switchView.setSelected(false);
        onSwitchView.setSelected(false);
        autoView.setSelected(false);
        enableOnTimeView.setSelected(false);
        switch (mode) {
            case 0:
                switchView.setSelected(true);
                break;
            case 1:
                onSwitchView.setSelected(true);
                break;
            case 2:
                autoView.setSelected(true);
                break;
            case 3:
                enableOnTimeView.setSelected(true);
                // Only the scheduled mode shows the time row.
                enableTimeView.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.warn(TAG, String.format("refreshSwitch: unHandle mode:%s,please check!!", mode));
                break;
        }
        DayOfWeekTimeInfo timeInfo = buildPeriod(fillLightResponse.getBeginTime(),fillLightResponse.getEndTime());
        applyPeriod(timeInfo);
    }

    private void showPeriodText(int startHour, int startMin, int endHour, int endMin) {
        String showText;
        int startValue = startHour * 60 + startMin;
        int endValue = endHour * 60 + endMin;
        // Compares minutes of the day. For example, 22:00 to 06:00 gives 1320 against 360, so the
        // cross-day format is used. Equal start and end also take the cross-day format.
        if (startValue < endValue) {
            showText = String.format(Locale.getDefault(), getString(R.string.plan_time_format_in_one_day), startHour, startMin, endHour, endMin);
        } else {
            // 跨天显示
            showText = String.format(Locale.getDefault(), getString(R.string.plan_time_format_cross_day), startHour, startMin, endHour, endMin);
        }
        enableTimeView.setOptionText(showText);
    }

    private void setInfraredMode(int mode) {
        if (fillLightResponse == null) {
            Logger.warn(TAG, "setInfraredMode fillLightResponse is null");
            ToastUtil.show(getString(R.string.setting_failed));
            return;
        }
        // Same pattern as the fill-light screen: the mode is written before serialising, and
        // previousMode is restored on rejection or error.
        final int previousMode = fillLightResponse.getDayNightMode();
        loadingView.setVisibility(View.VISIBLE);
        fillLightResponse.setDayNightMode(mode);
        final String requestJson = ProtocolUtils.toProtocolJson("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                String value = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
                emitter.onSuccess(new Gson().fromJson(value, BaseResponse.class));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        // Returns before touching any view if the activity was destroyed while the
                        // request ran.
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.GONE);
                        if (baseResponse != null && baseResponse.isSuccess()) {
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                            fillLightResponse.setDayNightMode(previousMode);
                        }

                        refreshUI();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.setting_failed));
                        fillLightResponse.setDayNightMode(previousMode);
                        refreshUI();
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Reads periodInfo as left by applyPeriod and expects fillLightResponse to be loaded. Unlike
     * mode changes, the times written here are not rolled back, and refreshUI redraws from
     * whatever the config then holds.
     */
    private void setNightPlanTime() {
        loadingView.setVisibility(View.VISIBLE);
        fillLightResponse.setBeginTime(periodInfo.getBeginTime());
        fillLightResponse.setEndTime(periodInfo.getEndTime());
        final String requestJson = ProtocolUtils.toProtocolJson("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                String ret = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
                BaseResponse response = new Gson().fromJson(ret, BaseResponse.class);
                emitter.onSuccess(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.GONE);
                        if (baseResponse != null && baseResponse.isSuccess()) {
                            //do nothing
                        } else {
                            // A null response and isSuccess false are both treated as failure.
                            Logger.warn(TAG, "setNightPlanTime onResponse: failure.");
                            ToastUtil.show(getString(R.string.setting_failed));
                        }

                        refreshUI();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        Logger.warn(TAG, "setNightPlanTime onResponse: failure.");
                        ToastUtil.show(getString(R.string.setting_failed));

                        refreshUI();
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    public static void start(Activity activity, OnvifDevice device, NightLightConfig config) {
        Intent intent = new Intent(activity, OnvifInfraredModeSettingActivity.class);
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(device));
        intent.putExtra("extra_data_key_2", TimestampedCache.getInstance().put(config));
        activity.startActivity(intent);
    }

    @Override
    protected void initUI() {
        switchView = (CheckSettingItemView) findViewById(R.id.view_infrared_switch);
        autoView = (CheckSettingItemView) findViewById(R.id.view_infrared_auto);
        enableOnTimeView = (CheckSettingItemView2) findViewById(R.id.view_infrared_enable_on_time);
        onSwitchView = (CheckSettingItemView) findViewById(R.id.view_infrared_on_switch);

        enableTimeView = (CommonSettingItemView2) findViewById(R.id.view_infrared_enable_time);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        switchView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        onSwitchView.setOnClickListener(this);
        enableOnTimeView.setOnClickListener(this);
        enableTimeView.setOnClickListener(this);

    }

    /**
     * Shows the window first, then sends it. Once the reply arrives, refreshUI derives the shown
     * window again from the config.
     */
    public void onPeriodSelected(DayOfWeekTimeInfo period) {
        applyPeriod(period);
        setNightPlanTime();
    }

    @Override
    public void onActivityResult(BaseActivity a, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(a, requestCode, resultCode, data);
        // The requestCode check ties the result to the launch in onClick. An OK result is expected
        // to carry a DayOfWeekTimeInfo under "EXTRA_PERIOD".
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            DayOfWeekTimeInfo period = data.getParcelableExtra("EXTRA_PERIOD");
            onPeriodSelected(period);
        }
    }

    /**
     * A null period is ignored and keeps the previous window.
     */
    private void applyPeriod(DayOfWeekTimeInfo period) {
        if (period == null) {
            return;
        }
        periodInfo = period;
        int end = periodInfo.getEndTime();
        // An end past one day is wrapped. For example, 90000 becomes 3600 and shows as 01:00,
        // while begin 51300 shows as 14:15 (51300 / 3600 = 14, 51300 / 60 % 60 = 15). An end of
        // exactly 86400 is not wrapped and shows as 24:00.
        if (periodInfo.getEndTime() > 24 * 3600) {
            end = periodInfo.getEndTime() - 24 * 3600;
        }
        showPeriodText(periodInfo.getBeginTime() / 3600,periodInfo.getBeginTime() / 60 % 60, end / 3600, end / 60 % 60);
    }

    @Override
    public void onClick(View v) {
        // Items 0 to 2 are highlighted at once and then sent. The scheduled item (3) is sent
        // without being highlighted first, so it appears selected only after refreshUI. The time
        // row opens the picker instead of sending.
        int mode = 0;
        switch (v.getId()) {
            case R.id.view_infrared_switch:
                mode = 0;
                switchView.setSelected(true);
                setInfraredMode(mode);
                break;
            case R.id.view_infrared_on_switch:
                mode = 1;
                onSwitchView.setSelected(true);
                setInfraredMode(mode);
                break;
            case R.id.view_infrared_auto:
                mode = 2;
                autoView.setSelected(true);
                setInfraredMode(mode);
                break;
            case R.id.view_infrared_enable_time:
                // The code is kept in the field so that onActivityResult can match the result to
                // this launch.
                requestCode = genRequestCode();
                SelectTimePeriodActivity.PeriodRequest request = new SelectTimePeriodActivity.PeriodRequest();
                request.isWithoutDay = true;
                request.isAllowZeroEnd = false;
                request.title = getString(R.string.setting_night_light_time);
                // Prefills the picker with the current window. defaultPeriod is used only when
                // none is set, which after getData means the config was null.
                request.period = periodInfo != null ? periodInfo : defaultPeriod();
                SelectTimePeriodActivity.start(this, request, requestCode);
                break;
            case R.id.view_infrared_enable_on_time:
                mode = 3;
                setInfraredMode(mode);
                break;
            default:
                Logger.debug(TAG, "onClick not handle view. view id: "
                        + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_infrared_mode_setting);
        // getData pops the config and draws it. Nothing is read from the device here.
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String fillLightResponseJson = getIntent().getStringExtra("extra_data_key_2");
            this.fillLightResponse = (NightLightConfig) TimestampedCache.getInstance().pop(fillLightResponseJson);
        }
        refreshUI();
    }
}
