/*
 * Shows the two scenario choices for line-crossing detection, outdoor as 0 and indoor as 1, and
 * pushes the chosen value to the device. The launch method puts the device and the alarm settings
 * into TimestampedCache and passes only their keys as intent extras. getData then pops the
 * settings, puts them back under a fresh key, and creates the inner presenter, which selects the
 * current mode. Clicks go from the activity to the presenter. The presenter writes the new mode
 * into the config first, sends the whole config as JSON, and restores the old value if the send
 * fails.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.base.PresenterBase;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.functions.Consumer;

/**
 * 加强型越界警戒模式
 */
public class OnvifVGLineScenarioActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = OnvifVGLineScenarioActivity.class.getSimpleName();

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;
    private AlarmSettingInfo alarmInfo;

    private ScenarioPresenter presenter = null;

    /**
     * The model argument is only stored by the presenter; the one caller, startDefaultPresenter,
     * passes null.
     */
    private ScenarioPresenter createPresenter(CommonDeviceCapacity model) {
        return new ScenarioPresenter(model);
    }

    /**
     * init must run before start, and start reads alarmInfo at once. So this may only run after
     * getData has assigned a non-null alarmInfo.
     */
    private void startPresenter(CommonDeviceCapacity model) {
        presenter = createPresenter(model);
        presenter.init();
        presenter.start();
    }

    private void startDefaultPresenter() {
        startPresenter(null);
    }

    /**
     * Objects travel through the cache, not the intent: the device goes under "extra_data_key" and
     * the settings under "extra_data_key_2". Only the second key is read in this class.
     */
    public static void launch(Context context, OnvifDevice device, AlarmSettingInfo alarmInfo) {
        Intent intent = new Intent(context, OnvifVGLineScenarioActivity.class);
        String deviceKey = TimestampedCache.getInstance().put((device));
        intent.putExtra("extra_data_key", deviceKey);
        String alarmInfoKey = TimestampedCache.getInstance().put(alarmInfo);
        intent.putExtra("extra_data_key_2", alarmInfoKey);
        context.startActivity(intent);
    }

    /**
     * Maps the stored scenario mode to a view: 0 is outdoor and 1 is indoor. Any other value logs,
     * shows a toast and selects nothing. Only the matching view is set selected; the other view is
     * deselected.
     */
    private void updateIndoorViews(int indoor) {
        // matchTopView stays null only on the default branch, and that branch returns early, so
        // the setSelected(true) below never sees null.
        CheckSettingItemView2 matchTopView = null;
        switch (indoor) {
            case 0:
                matchTopView = outdoorView;
                break;
            case 1:
                matchTopView = indoorView;
                break;
            default:
                Logger.warn(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastUtil.show(getString(R.string.unknow_vgline_indoor));
                return;

        }
        // Both views are cleared first, so after a valid mode exactly one of them is selected.
        outdoorView.setSelected(false);
        indoorView.setSelected(false);
        matchTopView.setSelected(true);
    }

    @Override
    public void initViews() {
        outdoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_vgline);
        indoorView = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_vgline);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent != null) {
            String cacheKey = getIntent().getStringExtra("extra_data_key_2");
            alarmInfo = (AlarmSettingInfo) TimestampedCache.getInstance().pop(cacheKey);
            if (alarmInfo != null) {
                // The popped object is stored again and the extra is replaced with the new key, so
                // the intent again holds a key that can be looked up.
                intent.putExtra("extra_data_key_2", TimestampedCache.getInstance().put(alarmInfo));
            } else {
                // After a restart of the app the cache holds nothing: the screen closes.
                finish();
                return;
            }

            // Order matters here. alarmInfo is assigned above before initPresenter because the
            // presenter's start() dereferences it at once.
            initParams();
            initPresenter();
            loadData();
        }
    }

    @Override
    public void loadData() {

    }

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
        // Both rows report to this activity's onClick, which forwards to the presenter.
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // presenter stays null when getData finished early for lack of settings, so clicks are
        // then ignored.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData because the presenter's start selects one of the
        // scenario views.
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            // On each return to the foreground the selection is redrawn from the config, not from
            // the view state.
            presenter.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the base class's CompositeDisposable disposes everything added to it so far.
        compositeDisposable.clear();
    }

    @Override
    public void initPresenter() {
        startDefaultPresenter();
    }

    private class ScenarioPresenter implements PresenterBase, View.OnClickListener {
        /**
         * activity and activityRef both point to the enclosing screen; only activity is read here.
         */
        final OnvifVGLineScenarioActivity activity = OnvifVGLineScenarioActivity.this;
        protected OnvifVGLineScenarioActivity activityRef = OnvifVGLineScenarioActivity.this;

        private CommonDeviceCapacity model;

        public ScenarioPresenter(CommonDeviceCapacity model) {
            this.model = model;
        }

        /**
         * The update is optimistic. The new mode is written into the config before sending. The
         * views change only on success, and the old value comes back on failure. Example: the
         * stored mode is 0 and the user taps indoor. old becomes 0 and the config holds 1 while
         * the request is pending. Success selects indoor. False or an error sets the config back
         * to 0, and outdoor stays selected.
         */
        private void applyScenario(final int scenarioMode) {
            activity.loadingView.setVisibility(View.VISIBLE);
            final VgLineDetectConfig detectConfig = activity.alarmInfo.getVgLineDetectResp();
            final int old = detectConfig.getScenarioMode();
            detectConfig.setScenarioMode(scenarioMode);

            // The JSON carries the full config under the set command, so the device receives every
            // field, not just the scenario mode.
            String JSON = ProtocolUtils.buildJson("SK_SETTING_SET_VGLINEDETECT", detectConfig);

            activity.sendSetting(activity.onvifDevice, JSON, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // After the screen is destroyed the result is dropped: views are not touched
                    // and the config is not rolled back.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    activity.loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        // set scneario mode view effect
                        updateIndoorViews(scenarioMode);

                    } else {
                        // recover alarmInfo scenario mode value on failed
                        detectConfig.setScenarioMode(old);

                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    activity.loadingView.setVisibility(View.GONE);
                    // recover alarmInfo scenario mode value on failed
                    detectConfig.setScenarioMode(old);
                    ToastUtil.show(activity.getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void init() {

        }

        @Override
        public void start() {
            // Draws the starting selection; this is reached from getData via initPresenter.
            updateIndoorViews(activity.alarmInfo.getVgLineDetectResp().getScenarioMode());
        }

        public void resume() {
            updateIndoorViews(activity.alarmInfo.getVgLineDetectResp().getScenarioMode());
        }

        @Override
        public void onClick(View v) {
            // The view ids map to the same 0 and 1 values that updateIndoorViews expects.
            final int scenarioMode;

            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgline:
                    scenarioMode = 0;
                    applyScenario(scenarioMode);
                    break;
                case R.id.view_scenario_indoor_vgline:
                    scenarioMode = 1;
                    applyScenario(scenarioMode);
                    break;
                default:
                    // The unknown id is logged by its field name in R.id for easier reading.
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id:" + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    break;
            }
        }
    }
}
