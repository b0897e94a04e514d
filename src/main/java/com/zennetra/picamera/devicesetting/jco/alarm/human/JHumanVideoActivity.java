/*
 * Shows live camera video with a HumanView grid on top, so the user can draw the human-detection
 * area and edit the related device settings. The activity forwards clicks to an inner handler. The
 * handler queries the device config, caches it in detectInfo and copies its values into the views.
 * Saving the area or the screen switch sends a setting and, on success, queries the config again
 * so the cache matches the device. Responses that arrive while the activity is not resumed are
 * dropped. Sensitivity and scenario are edited in separate activities, which open only once
 * detectInfo has been loaded.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.alarm.HumanDetectConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.option.OptionTexts;
import foundation.data.app.alarm.util.RectCodec;

/**
 * The activity is its own click listener and passes every click to handler, so all registered
 * views are dispatched in one place by view id.
 */
public class JHumanVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = JHumanVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 sensitivityItem = null;
    private TurnOnOffSettingItemView2 glintSwitch = null;
    private CommonSettingItemView2 scenarioItem = null;
    private HumanView humanView = null;
    private LoadingView loadingView = null;

    /**
     * Created at the end of getData; onClick and onStart check it for null, so events before that
     * point are ignored.
     */
    private HumanVideoHandler handler = null;
    /**
     * The last config fetched from the device. It is null until the first successful query and is
     * never reset in this class, so later onStart calls reuse it instead of asking again.
     */
    private HumanDetectConfig detectInfo = null;

    /**
     * Only the device's IoT id travels in the intent, under the extra_iot_id key.
     */
    public static void startHumanVideo(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JHumanVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    private HumanVideoHandler createHandler(CommonDeviceCapacity device) {
        return new HumanVideoHandler(device);
    }

    @Override
    public void initViews() {
        humanView = (HumanView) findViewById(R.id.view_human);
        glintSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_glint);
        sensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_setting_sensitivity);
        scenarioItem = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        // The area data starts as null; applyDetectInfo later replaces it with the decoded area
        // from the device.
        humanView.setRectData(null);
    }

    @Override
    protected void getData() {
        super.getData();
        initParams();
        initViewModel();
        initObservers();
        // The handler is given null; every device call it makes goes through iotDevice cast to
        // CommonDevice.
        handler = createHandler(null);
    }

    @Override
    protected void initUI() {
        super.initUI();
        initViews();
        initListeners();
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initObservers() {

    }

    @Override
    public void initListeners() {
        // The same listener covers the save and clean buttons, the switch and both option rows;
        // HumanVideoHandler.onClick tells them apart by id.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        glintSwitch.setOnClickListener(this);
        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
    }

    @Override
    public void initViewModel() {

    }

    @Override
    public void onClick(View view) {
        if (handler != null) handler.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_video);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once a config is cached, it is simply reapplied to the views without a device round
        // trip. Only while detectInfo is still null does a start query the device.
        if (handler != null) handler.refreshSettings();
        // Hides any spinner left showing when a save response was dropped because the activity was
        // not resumed at the time. This needs loadingView to be bound already by initViews.
        loadingView.setVisibility(View.INVISIBLE);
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
    public void onPlaybackStopped() {
        super.onPlaybackStopped();

    }

    @Override
    public void onPlayerErrorRetry(PlayerException e, long elapseTime) {
        super.onPlayerErrorRetry(e, elapseTime);
    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // On the ready state the area overlay is made visible and told the video is playing.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            humanView.setVisibility(View.VISIBLE);
            humanView.setVideoPlaying(true);
        }
    }

    private class HumanVideoHandler implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity device = null;

        public HumanVideoHandler(CommonDeviceCapacity device) {
            this.device = device;
        }

        /**
         * Sends the switch's current checked state to the device as 1 for checked and 0 for
         * unchecked. It shows the spinner until the response is handled.
         */
        private void saveGlintEnabled() {
            loadingView.setVisibility(View.VISIBLE);
            SettingCallback callback = new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!response.isSuccess()) {
                        Logger.warn(TAG, "saveHumanDetectScreenEnable onResponse failed. response: " + response);
                    }

                    // A response that arrives after the activity has left the resumed state
                    // returns before touching any view, so the spinner stays up until the next
                    // onStart hides it.
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveHumanDetectScreenEnable onResponse ignore, activit is not resume");
                        return;
                    }

                    loadingView.setVisibility(View.GONE);

                    if (!response.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        // revert the switch to the state before the click
                        glintSwitch.setChecked(!glintSwitch.isChecked());
                    } else {
                        // Refetching keeps detectInfo in step with the screen-enable value just
                        // saved.
                        requestDetectInfo();
                    }
                }
            };
            ((CommonDevice) iotDevice).setHumanDetectScreenEnable(glintSwitch.isChecked() ? 1 : 0, callback);
        }

        private void refreshSettings() {
            if (detectInfo == null) requestDetectInfo();
            else applyDetectInfo();
        }

        /**
         * Copies the cached fields into the views. The encoded area string is decoded into a char
         * grid for humanView. level and outdoor are turned into display text by OptionTexts.
         * screenEnable equal to 1 checks the switch, and any other value unchecks it.
         */
        private void applyDetectInfo() {
            if (detectInfo == null) return;
            char[][] mbdesc = RectCodec.decode(detectInfo.getMbDesc());
            humanView.setRectData(mbdesc);
            sensitivityItem.setOptionText(OptionTexts.Sensitivity.getText(getBaseContext(), detectInfo.getLevel()));
            glintSwitch.setChecked(1 == detectInfo.getScreenEnable());
            String text = OptionTexts.Scenario.getText(getBaseContext(), detectInfo.getOutdoor());
            scenarioItem.setOptionText(text);
        }

        /**
         * On failure, or when the screen is not resumed, detectInfo is left as it was, so with
         * none cached the next onStart asks the device again.
         */
        private void requestDetectInfo() {
            ResponseCallback<HumanDetectConfig> callback = new ResponseCallback<HumanDetectConfig>() {

                @Override
                public Class<?> getResponseClass() {
                    return HumanDetectConfig.class;
                }

                @Override
                public boolean callbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<HumanDetectConfig> response) {
                    if (!response.isSuccess()) {
                        Logger.d(TAG, "requestHumanDetectInfo() onNext, response: " + false);
                    }

                    if (!isResumedState()) {
                        Logger.d(TAG, "requestHumanDetectInfo() onNext, ignore isResumedState: " + false);
                        return;
                    }

                    // Failures stop here, so a previously cached detectInfo and the views built
                    // from it stay as they were.
                    if (!response.isSuccess()) {
                        return;
                    }

                    // The cache is replaced before applyDetectInfo reads it, so the views show the
                    // new response.
                    detectInfo = response.getResult();
                    applyDetectInfo();
                }
            };
            ((CommonDevice) iotDevice).queryHumanDetectConfig(callback);
        }

        /**
         * Encodes the grid drawn in humanView and sends it as the human-detection area.
         */
        private void saveDetectArea() {
            CommonDevice cd = (CommonDevice) iotDevice;
            char[][] mbdesc = humanView.getRectData();
            // With no grid there is nothing to encode, so no request is sent and the spinner is
            // never shown.
            if (mbdesc == null) {
                Logger.warn(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            SettingCallback callback = new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!response.isSuccess()) {
                        Logger.warn(TAG, "saveHumanDetectMbdesc onResponse failed. response: " + response);
                    }

                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activit is not resume");
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        ToastUtil.show(getString(R.string.setting_success));
                        // After a successful save the config is queried again, so detectInfo and
                        // the grid reflect what the device stored.
                        requestDetectInfo();
                    }
                }
            };
            // RectCodec.encode turns the char grid into the string form that applyDetectInfo later
            // decodes with RectCodec.decode.
            cd.setHumanDetectDesc(RectCodec.encode(mbdesc), callback);
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onClick(View view) {
            int vId = view.getId();
            if (vId == R.id.view_save) {
                saveDetectArea();

            } else if (vId == R.id.view_clean) {
                // Clearing only changes the grid on screen; the device keeps its area until
                // view_save is pressed.
                humanView.clearAll();

            } else if (vId == R.id.view_setting_glint) {
                saveGlintEnabled();

            } else if (vId == R.id.view_setting_sensitivity) {
                // The sensitivity and scenario screens receive the cached config, so they need a
                // successful query first; otherwise a toast reports the illegal state and nothing
                // opens.
                if (detectInfo != null) JHumanSensitiveActivity.start(JHumanVideoActivity.this, deviceInfo, detectInfo);
                else ToastUtil.show(getString(R.string.illegal_state));

            } else if (vId == R.id.view_setting_scenario_mode) {
                if (detectInfo != null) JHumanScenarioModeActivity.start(JHumanVideoActivity.this, deviceInfo, detectInfo);
                else ToastUtil.show(getString(R.string.illegal_state));
            }
        }
    }
}
