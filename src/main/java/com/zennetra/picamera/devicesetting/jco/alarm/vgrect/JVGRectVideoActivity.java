/*
 * Shows the live video under a VGRectView overlay, where the user marks four points of a detection
 * area, together with settings for blink, scenario mode and trigger mode. onStart asks the inner
 * VideoPresenter to redraw. When no MotionConfig is held yet it queries the device for the
 * rectangle detection config; once one is held, the area, the blink switch and the option texts
 * are drawn from it. Saving the area or toggling blink sends a command through the inherited
 * iotDevice, and only a successful reply writes the new value into detectInfo. The scenario and
 * trigger entries pass detectInfo to their own screens and are refused until it is loaded.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.alarm.MotionConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.option.OptionTexts.ScenarioModeText;
import com.zennetra.picamera.option.OptionTexts.TriggerOptions;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.util.List;

public class JVGRectVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = JVGRectVideoActivity.class.getSimpleName();

    /**
     * Only the iot id is passed; no config is handed in, and this screen fetches its own from the
     * device.
     */
    public static void start(Context context, CameraInfo ci) {
        Intent intent = new Intent(context, JVGRectVideoActivity.class);
        intent.putExtra("extra_iot_id", ci.getIotId());
        context.startActivity(intent);
    }

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;
    private VGRectView vgRectView = null;
    private LoadingView loadingView = null;
    /**
     * Created at the end of getData with a null capacity; onClick and onStart do nothing while it
     * is null.
     */
    private VideoPresenter presenter = null;
    /**
     * Null until requestAreaDetectInfo succeeds. While it is null, each onStart queries again and
     * the scenario and trigger entries show an illegal-state toast.
     */
    private MotionConfig detectInfo = null;

    private VideoPresenter createPresenter(CommonDeviceCapacity deviceInfo) {
        return new VideoPresenter(deviceInfo);
    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void findViews() {
        scenarioModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_trigger_mode);
        blinkView = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_blink);
        vgRectView = (VGRectView) findViewById(R.id.view_vgrect);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        initData();
        // requestData is empty here, so getData sends nothing; the config is first queried from
        // onStart through the presenter.
        requestData();
        initEvents();
        presenter = createPresenter(null);
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initUI() {
        // super.initUI runs before findViews, and listeners are attached after it, because
        // initListeners needs blinkView already found.
        super.initUI();
        findViews();
        initListeners();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_video);
        getData();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // The overlay is made visible and told the video is playing only once the player reports
        // the ready state; other states leave it unchanged.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            vgRectView.setVisibility(View.VISIBLE);
            vgRectView.setVideoPlaying(true);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (presenter != null) {
            presenter.refreshViews();
        }

        // This hides a loading view left showing by a save whose reply arrived while the screen
        // was not resumed, since that reply returns before hiding it.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

    @Override
    public void requestData() {

    }

    @Override
    public void onPlayerErrorRetry(PlayerException e, long retryTime) {
        super.onPlayerErrorRetry(e, retryTime);
    }

    /**
     * Handles every click and device exchange for this screen. Its callbacks run on the main
     * thread and drop replies that arrive while the activity is not resumed.
     */
    private class VideoPresenter implements ConfirmListener, View.OnClickListener {
        private JVGRectVideoActivity context = null;
        private CommonDeviceCapacity deviceInfo = null;

        public VideoPresenter(CommonDeviceCapacity deviceInfo) {
            context = JVGRectVideoActivity.this;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void init() {

        }

        @Override
        public void load() {

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clean only clears the points drawn on the overlay; nothing reaches the device
                // until Save.
                case R.id.view_clean:
                    vgRectView.clear();
                    break;
                case R.id.view_save:
                    saveAreaDetectPoints();
                    break;
                case R.id.view_setting_scenario_mode:
                    // Both option screens need the loaded config; they receive the outer
                    // activity's deviceInfo as the camera, plus detectInfo.
                    if (detectInfo != null) {
                        JVGRectScenarioActivity.start(context, JVGRectVideoActivity.this.deviceInfo, detectInfo);
                    } else {
                        ToastUtil.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if (detectInfo != null) {
                        JVGRectTriggerModeActivity.start(context, JVGRectVideoActivity.this.deviceInfo, detectInfo);
                    } else {
                        ToastUtil.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_blink:
                    saveBlink();
                    break;
                default:
                    break;
            }
        }

        private void saveBlink() {
            ((CommonDevice)iotDevice).setRectDetectBlink(1 == (blinkView.isChecked() ? 1 : 0) ? 1 : 0, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> setResult) {
                    if (!setResult.isSuccess()) {
                        Logger.warn(TAG, "saveBlinkOnClick onResponse failed. response: " + setResult);
                    }

                    // A reply that arrives while the screen is not resumed is dropped before the
                    // revert and before detectInfo is written, so the switch keeps the state it
                    // shows.
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveBlinkOnClick onResponse ignore, activit is not resume");
                        return;
                    }

                    // Revert the switch when the device rejected the change
                    if (!setResult.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        blinkView.setChecked(!blinkView.isChecked());
                        return;
                    }
                    // The accepted value goes into detectInfo, which onStart redraws from.
                    if (detectInfo != null) {
                        detectInfo.setBlink(blinkView.isChecked() ? 1 : 0);
                    }
                }
            });
        }

        /**
         * Redraws from the held config when there is one; otherwise it asks the device, and the
         * reply draws the views.
         */
        private void refreshViews() {
            if (detectInfo != null) {
                refreshDetectViews();
            } else {
                requestAreaDetectInfo();
            }
        }

        private void refreshDetectViews() {
            if (detectInfo == null) {
                Logger.error(TAG, "refreshDetectViews detectInfo: null");
                return;
            }

            // The config holds the four corners as separate x and y fields; they are turned into
            // Points in order 0 to 3 for the overlay.
            Point p0 = new Point(detectInfo.getRegionX0(), detectInfo.getRegionY0());
            Point p1 = new Point(detectInfo.getRegionX1(), detectInfo.getRegionY1());
            Point p2 = new Point(detectInfo.getRegionX2(), detectInfo.getRegionY2());
            Point p3 = new Point(detectInfo.getRegionX3(), detectInfo.getRegionY3());
            Logger.info(TAG, "ip0: " + p0 + ", p1: " + p1 + ", p2: " + p2 + ", p3: " + p3);
            vgRectView.setPoints(p0, p1, p2, p3);
            // The switch is on only for a blink value of exactly 1; any other value shows it off.
            blinkView.setChecked(detectInfo.getBlink() == 1);
            scenarioModeView.setOptionText(ScenarioModeText.getText(getBaseContext(), detectInfo.getIndoor()));
            triggerModeView.setOptionText(TriggerOptions.getText(getBaseContext(), detectInfo.getDirection()));
        }

        private void requestAreaDetectInfo() {
            ((CommonDevice)iotDevice).queryRectDetectConfig(new ResponseCallback<MotionConfig>() {

                @Override
                public void onResponse(Response2<MotionConfig> response) {

                    if (!response.isSuccess()) {
                        Logger.debug(TAG, "requestAreaDetectInfo() onNext, response: " + response.isSuccess());
                    }

                    // This check comes before the success check, so a reply received while not
                    // resumed is dropped even when it carries data; detectInfo stays null and the
                    // next onStart asks again.
                    if (!isResumedState()) {
                        Logger.debug(TAG, "requestAreaDetectInfo() onNext, ignore isResumedState: false");
                        return;
                    }

                    // A failed query shows nothing and leaves detectInfo null, so the option
                    // entries stay refused until a later query succeeds.
                    if (!response.isSuccess()) {
                        return;
                    }

                    detectInfo = response.getData();
                    refreshDetectViews();
                }

                @Override
                public Class<?> getResponseClass() {
                    return MotionConfig.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }
            });
        }

        private void saveAreaDetectPoints() {
            List<Point> pointList = vgRectView.getRectData();
            // A null list means there is no area to save, and the user is asked to pick four
            // points. The command below reads indexes 0 to 3, so a non-null list must hold at
            // least four points.
            if (null == pointList) {
                Logger.warn(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
                ToastUtil.show(getString(R.string.please_select_four_point));
                return;
            }

            // Shown before sending; it is hidden only by a reply that arrives while the screen is
            // resumed, or by onStart.
            loadingView.setVisibility(View.VISIBLE);

            ((CommonDevice)iotDevice).setRegionCommand(pointList.get(0), pointList.get(1), pointList.get(2), pointList.get(3), new SettingCallback() {
                @Override
                public void onResponse(Response2<SettingResponse> setResult) {
                    if (!setResult.isSuccess()) {
                        Logger.warn(TAG, "saveAreaDetectPointsOnClick onResponse failed. response: " + setResult);
                    }

                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveAreaDetectPointsOnClick onResponse ignore, activit is not resume");
                        return;
                    }

                    // Hidden before the success check, so both an accepted and a rejected save end
                    // with the loading view gone.
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!setResult.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        return;
                    }

                    // The accepted region goes into detectInfo, which onStart redraws from.
                    if (detectInfo != null) {
                        detectInfo.setRegionX0(pointList.get(0).x);
                        detectInfo.setRegionY0(pointList.get(0).y);
                        detectInfo.setRegionX1(pointList.get(1).x);
                        detectInfo.setRegionY1(pointList.get(1).y);
                        detectInfo.setRegionX2(pointList.get(2).x);
                        detectInfo.setRegionY2(pointList.get(2).y);
                        detectInfo.setRegionX3(pointList.get(3).x);
                        detectInfo.setRegionY3(pointList.get(3).y);
                    }
                    ToastUtil.show(getString(R.string.setting_success));
                }

                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }
            });
        }
    }
}
