/*
 * Lets the user choose the trigger direction of line-crossing detection: A to B as 0, B to A as 1,
 * or both as 2. The result is sent to the device. The launch method puts the device and the alarm
 * settings into TimestampedCache and passes their keys as intent extras. getData pops the
 * settings, puts them back under a new key, and starts the inner presenter, which selects the
 * current direction. Clicks are forwarded to the presenter. The presenter sets the new direction
 * on the config, sends it as JSON, and on success updates the views and shows a toast. On failure
 * it restores the previous direction.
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
 * 加强型越界警戒触发模式设置
 */
public class OnvifVGLineTriggerModeActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {
    /**
     * The tag is a fixed string and does not follow the class name.
     */
    private static final String TAG = "EnhanceVGLineTriggerModeActivity";

    private CheckSettingItemView2 a2bView = null;
    private CheckSettingItemView2 b2aView = null;
    private CheckSettingItemView2 bothView = null;
    private LoadingView loadingView = null;

    private AlarmSettingInfo alarmInfo;

    /**
     * Stays null if getData closes the screen early; onClick and onStart test for that.
     */
    private TriggerModePresenter presenter = null;

    private TriggerModePresenter createPresenter(CommonDeviceCapacity model) {
        return new TriggerModePresenter(model);
    }

    /**
     * init runs, then start, and start reads alarmInfo. So alarmInfo must already be assigned when
     * this is called.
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
     * The device key goes under "extra_data_key" and the settings key under "extra_data_key_2";
     * only the second is read in this class.
     */
    public static void launch(Context context, OnvifDevice device, AlarmSettingInfo alarmInfo) {
        Intent intent = new Intent(context, OnvifVGLineTriggerModeActivity.class);
        String deviceKey = TimestampedCache.getInstance().put((device));
        intent.putExtra("extra_data_key", deviceKey);
        String alarmInfoKey = TimestampedCache.getInstance().put(alarmInfo);
        intent.putExtra("extra_data_key_2", alarmInfoKey);
        context.startActivity(intent);
    }

    /**
     * Maps the stored direction to a view: 0 is A to B, 1 is B to A and 2 is both. Other values
     * are only logged, with no toast, and no view is selected. Only the matching view is set
     * selected; the others are deselected.
     */
    private void updateDirectionViews(int dir) {
        // A null matchTopView can only come from the default branch, which returns before the
        // views are touched.
        CheckSettingItemView2 matchTopView = null;
        switch (dir) {
            case 0:
                matchTopView = a2bView;
                break;
            case 1:
                matchTopView = b2aView;
                break;
            case 2:
                matchTopView = bothView;
                break;
            default:
                Logger.warn(TAG, "updateDirectionViews not match direction: " + dir);
                return;

        }
        // All three are cleared before one is set, so a valid direction leaves exactly one row
        // selected.
        a2bView.setSelected(false);
        b2aView.setSelected(false);
        bothView.setSelected(false);
        matchTopView.setSelected(true);
    }

    @Override
    public void initViews() {
        a2bView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_a2b);
        b2aView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_b2a);
        bothView = (CheckSettingItemView2) findViewById(R.id.view_detect_direction_both_a_and_b);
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
                // The settings were just popped, so they are put back and the extra now holds the
                // new key.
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
        // All three rows share this activity as listener; the presenter picks the action by view
        // id.
        a2bView.setOnClickListener(this);
        b2aView.setOnClickListener(this);
        bothView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set before getData because the presenter's start changes the selection of
        // these rows.
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            // Redraws the selection from the stored direction each time the screen comes back.
            presenter.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes everything the base class has gathered in compositeDisposable so far.
        compositeDisposable.clear();
    }

    @Override
    public void initPresenter() {
        startDefaultPresenter();
    }

    private class TriggerModePresenter implements PresenterBase, View.OnClickListener {
        /**
         * activity and activityRef hold the same outer instance; the code below uses only
         * activity.
         */
        final OnvifVGLineTriggerModeActivity activity = OnvifVGLineTriggerModeActivity.this;
        protected OnvifVGLineTriggerModeActivity activityRef = OnvifVGLineTriggerModeActivity.this;

        /**
         * Kept from the constructor but never read by the methods here.
         */
        private CommonDeviceCapacity model;

        public TriggerModePresenter(CommonDeviceCapacity model) {
            this.model = model;
        }

        /**
         * The direction is changed in the config before the request. The rows and a success toast
         * follow only a true result. Example: stored direction 2, the user taps B to A. old is 2
         * and the config holds 1 while pending. True selects the B to A row. False or an error
         * puts 2 back, and the "both" row stays selected.
         */
        private void applyDirection(final int dir) {
            activity.loadingView.setVisibility(View.VISIBLE);
            final VgLineDetectConfig detectConfig = activity.alarmInfo.getVgLineDetectResp();
            final int old = detectConfig.getDirection();
            detectConfig.setDirection(dir);

            // The whole detect config is sent with the set command, so other fields go out with
            // their current values.
            String JSON = ProtocolUtils.buildJson("SK_SETTING_SET_VGLINEDETECT", detectConfig);

            activity.sendSetting(activity.onvifDevice, JSON, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // Once the screen is destroyed the callback returns at once. The loading view
                    // and the config are left as they are.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    activity.loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        // set detect direction view effect
                        updateDirectionViews(dir);

                        ToastUtil.show(activity.getString(R.string.setting_success));
                    } else {
                        // recover alarmInfo detect direction value on failed
                        detectConfig.setDirection(old);

                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // This error path runs even after destroy, since it has no isDestroyed check.
                    throwable.printStackTrace();
                    activity.loadingView.setVisibility(View.GONE);
                    // recover alarmInfo detect direction value on failed
                    detectConfig.setDirection(old);
                    ToastUtil.show(activity.getString(R.string.setting_failed));
                }
            });
        }

        @Override
        public void init() {

        }

        @Override
        public void start() {
            // Sets the first selection when getData creates the presenter.
            updateDirectionViews(activity.alarmInfo.getVgLineDetectResp().getDirection());
        }

        public void resume() {
            updateDirectionViews(activity.alarmInfo.getVgLineDetectResp().getDirection());
        }

        @Override
        public void onClick(View v) {
            // Each view id maps to the value that updateDirectionViews understands: 0, 1 or 2.
            final int dir;

            switch (v.getId()) {
                case R.id.view_detect_direction_a2b:
                    dir = 0;
                    applyDirection(dir);
                    break;
                case R.id.view_detect_direction_b2a:
                    dir = 1;
                    applyDirection(dir);
                    break;
                case R.id.view_detect_direction_both_a_and_b:
                    dir = 2;
                    applyDirection(dir);
                    break;
                default:
                    // The unknown view is logged by its R.id field name.
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                    break;
            }
        }
    }
}
