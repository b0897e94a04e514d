/*
 * A video screen where the user draws a four-corner detection area over the live picture and edits
 * blink, trigger mode and scenario for the same DetectInfo. The presenter is built at once in
 * getData, with no capacity check. Each onStart schedules a one-shot idle task. That task reloads
 * DetectInfo from the camera's stored properties and redraws the corners, the blink switch and the
 * option texts. Clicks go through the presenter. Save sends the drawn points, the blink switch
 * sends its new state, and the trigger and scenario rows open child screens with the same
 * DetectInfo. The rectangle view is shown once the player reports ready.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.option.OptionTexts;

import java.util.List;

public class EnhanceVGRectVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceVGRectVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;
    private VGRectView vgRectView = null;
    private LoadingView loadingView = null;

    /**
     * Created in getData and never replaced, so it is available for every click and every onStart.
     */
    private VideoControlPresenter presenter = null;

    /**
     * Filled by loadDetectInfo on each refresh; until the first idle refresh runs it is null, and
     * the blink, save and mode rows only show an illegal-state toast.
     */
    private DetectInfo detectInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_video);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != presenter) {
            // Refreshing on every start reloads values after a child screen such as the trigger
            // mode screen returns.
            presenter.scheduleRefresh();
        }
        // Hides any loading indicator still showing from a request made before the screen stopped.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initUI() {
        super.initUI();

        findViews();
        setupListeners();
    }

    @Override
    public void findViews() {
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkView = findViewById(R.id.view_setting_blink);
        vgRectView = findViewById(R.id.view_vgrect);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        initParams();
        requestData();
        updateSupportViews();
        // The presenter is given a null capacity; its deviceSetting is not read anywhere in this
        // class.
        presenter = createPresenter(null);
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkView.setOnClickListener(this);

        // The scenario row is hidden, though its click listener is still registered.
        scenarioModeView.setVisibility(View.GONE);
    }

    @Override
    public void updateSupportViews() {
    }

    @Override
    public void initParams() {

    }

    @Override
    public void requestData() {

    }

    @Override
    public void onClick(View view) {
        if (null != presenter) {
            presenter.onClick(view);
        }
    }

    private VideoControlPresenter createPresenter(CommonDeviceCapacity deviceSetting) {
        return new VideoControlPresenter(deviceSetting);
    }

    private class VideoControlPresenter implements ConfirmListener, View.OnClickListener {
        final EnhanceVGRectVideoActivity activity = EnhanceVGRectVideoActivity.this;
        private EnhanceVGRectVideoActivity owner = null;
        private CommonDeviceCapacity deviceSetting = null;

        public VideoControlPresenter(CommonDeviceCapacity deviceSetting) {
            super();
            owner = EnhanceVGRectVideoActivity.this;
            this.deviceSetting = deviceSetting;
        }

        @Override
        public void prepare() {

        }

        @Override
        public void updateViews() {
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.view_setting_scenario_mode :
                    // Child screens get the current DetectInfo object, so they need a completed
                    // refresh first.
                    if (null != detectInfo) {
                        EnhanceVGRectScenarioActivity.start(owner, cameraInfo, detectInfo);
                    } else {
                        ToastUtil.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode :
                    if (null != detectInfo) {
                        EnhanceVGRectTriggerModeActivity.start(owner, cameraInfo, detectInfo);
                    } else {
                        ToastUtil.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_blink :
                    toggleBlink();
                    break;
                case R.id.view_save :
                    savePoints();
                    break;
                case R.id.view_clean :
                    // Clearing only resets the drawn shape; nothing is sent until save.
                    vgRectView.clear();
                    break;
                default:
                    break;
            }
        }

        private void toggleBlink() {
            if (null == detectInfo) {
                ToastUtil.show(getString(R.string.illegal_state));
                return;
            }
            loadingView.setVisibility(View.VISIBLE);

            final int oldBlinkValue = detectInfo.getBlink();
            // The switch's checked state at click time becomes the new value, 1 for checked and 0
            // otherwise, and is written before the request so it is sent.
            final int blinkValue = blinkView.isChecked() ? 1 : 0;
            detectInfo.setBlink(blinkValue);

            ((IotDeviceControl)device).setDetectInfo(detectInfo, new DeviceCallback() {
                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "blinkOnClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A late reply after leaving the resumed state reverts the local value only,
                    // and only when the device did not accept it.
                    if (!isResumedState()) {
                        Logger.warn(TAG, "blinkOnClick onResponse ignore, activity is not resume");
                        if (!response.isSuccess() || response.getCode() != 200) {
                            detectInfo.setBlink(oldBlinkValue);
                        }
                        return;
                    }

                    // On a rejected reply both the stored value and the switch go back to the old
                    // state, keeping view and data in step.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        detectInfo.setBlink(oldBlinkValue);
                        blinkView.setChecked(oldBlinkValue == 1);
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }
            });
        }

        private void scheduleRefresh() {
            // The idle handler runs once the main looper's queue has no pending work, after the
            // views for this start are laid out; returning false removes it after one run.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    loadDetectInfo();
                    if (detectInfo != null) {
                        refreshDetectViews();
                    }

                    //一次性
                    return false;
                }
            });
        }

        private void loadDetectInfo() {
            DeviceProperties deviceProperties = (DeviceProperties)cameraInfo.getIpcState();

            // Replaces detectInfo with the value held in the camera's properties, discarding any
            // in-memory edits not saved; a null value makes the refresh skip the views.
            detectInfo = deviceProperties.getVGRectDetect().getValue();
        }

        private void refreshDetectViews() {
            if (null == detectInfo) {
                Logger.error(TAG, "refreshDetectViews detectInfo: null");
                return;
            }

            // Corners keep their index order, so X0/Y0 becomes corner0 and so on, matching the
            // list order savePoints writes back.
            Point corner0 = new Point(detectInfo.getX0(), detectInfo.getY0());
            Point corner1 = new Point(detectInfo.getX1(), detectInfo.getY1());
            Point corner2 = new Point(detectInfo.getX2(), detectInfo.getY2());
            Point corner3 = new Point(detectInfo.getX3(), detectInfo.getY3());

            Logger.debug(TAG, "ip0: " + corner0 + ", p1: " + corner1 + ", p2: " + corner2 + ", p3: " + corner3);

            vgRectView.setPoints(corner0, corner1, corner2, corner3);
            blinkView.setChecked(detectInfo.getBlink() == 1);
            // Option texts are looked up from the scenario code and the direction code, so the
            // trigger row shows what the trigger mode screen set.
            scenarioModeView.setOptionText(OptionTexts.ScenarioModeText.getText(getBaseContext(), detectInfo.getScenario()));
            triggerModeView.setOptionText(OptionTexts.TriggerOptions.getText(getBaseContext(), detectInfo.getDirection()));

        }

        private void savePoints() {
            List<Point> pointList = vgRectView.getRectData();
            // A null list means the view has no complete shape, and the user is asked to pick four
            // points.
            if (null == pointList) {
                Logger.warn(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
                ToastUtil.show(activity.getString(R.string.please_select_four_point));
                return;
            }

            if (null == detectInfo) {
                ToastUtil.show(activity.getString(R.string.illegal_state));
                return;
            }

            loadingView.setVisibility(View.VISIBLE);

            // List entries 0 to 3 are written back to corners 0 to 3, in the order
            // refreshDetectViews reads them.
            detectInfo.setX0((int)(pointList.get(0).x));
            detectInfo.setY0((int)(pointList.get(0).y));
            detectInfo.setX1((int)(pointList.get(1).x));
            detectInfo.setY1((int)(pointList.get(1).y));
            detectInfo.setX2((int)(pointList.get(2).x));
            detectInfo.setY2((int)(pointList.get(2).y));
            detectInfo.setX3((int)(pointList.get(3).x));
            detectInfo.setY3((int)(pointList.get(3).y));

            ((IotDeviceControl)device).setDetectInfo(detectInfo, new DeviceCallback() {
                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "saveAreaDetectPointsOnClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Unlike blink, a late reply only hides the loader; the new corners stay in
                    // detectInfo whatever the outcome.
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveAreaDetectPointsOnClick onResponse ignore, activity is not resume");
                        return;
                    }

                    // Success needs both the flag and code 200; either result only shows a toast,
                    // and a failure leaves the new corners in detectInfo.
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(activity.getString(R.string.setting_success));
                    } else {
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isCallbackOnMainThread() {
                    return true;
                }
            });
        }
    }

    /**
     * Only the iot id goes in the intent; the DetectInfo is read later from the camera's
     * properties.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceVGRectVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        
        context.startActivity(intent);
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void onPlayerErrorRetry(PlayerException e, long retryTimeMs) {
        super.onPlayerErrorRetry(e, retryTimeMs);
    }

    @Override
    public void onPlayerStateChange(int playerState) {
        super.onPlayerStateChange(playerState);
        // Only the ready state makes the drawing view visible and marks video as playing; other
        // states leave it unchanged.
        if (LVPlayerState.STATE_READY.getValue() == playerState) {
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
}
