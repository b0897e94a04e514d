/*
 * Shows the camera's live video under a drawable overlay where the user marks the area that
 * vehicle detection watches, and saves that area to the device. Playback and its callbacks come
 * from JBaseAlarmVideoActivity. The HumanView overlay appears once the player reports the ready
 * state and is hidden again on stop. An AreaController created in getData loads the stored area on
 * every start by decoding the config description into a character grid for the overlay. On Save it
 * encodes the overlay's grid and writes it with setObjectDetectDesc; Clean only empties the
 * overlay locally.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.car;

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
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.alarm.AlarmConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import foundation.data.app.alarm.util.RectCodec;

/**
 * 车辆检测区域
 */
public class JCarVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = JCarVideoActivity.class.getSimpleName();

    /**
     * Drawing overlay: it receives the decoded area on load and supplies the grid on save.
     */
    private HumanView humanView = null;
    private LoadingView loadingView = null;

    /**
     * Created in getData with a null device. onStart and onClick skip it while it is null.
     */
    private AreaController areaController = null;

    /**
     * 警报视频(智能警报)
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        // Only the iot id is passed; this screen takes no alarm type.
        Intent intent = new Intent(context, JCarVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_video_v2);

        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen reloads the stored area from the
        // device.
        if (areaController != null) {
            areaController.onStartRefresh();
        }
        // Also hides a loader left showing by a save whose reply arrived while the activity was
        // not resumed.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The overlay is hidden and marked not playing. onPlayerStateChange brings it back when
        // the player is ready again.
        humanView.setVideoPlaying(false);
        humanView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);

        // Drawing is enabled only once the player reaches STATE_READY, so the overlay never sits
        // over a video that has not started.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            humanView.setVisibility(View.VISIBLE);
            humanView.setVideoPlaying(true);
        }
    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void onPlayerErrorRetry(PlayerException e, long curRetries) {
        super.onPlayerErrorRetry(e, curRetries);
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
    public void findViews() {
        humanView = (HumanView) findViewById(R.id.view_human);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Save and Clean both go to the activity's onClick, which forwards them to areaController.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);

    }

    @Override
    public void initParams() {

    }

    @Override
    public void requestData() {
    }

    @Override
    protected void getData() {
        super.getData();

        initData();
        initParams();
        requestData();
        // getData runs from onCreate, so the controller already exists when onStart first runs.
        areaController = createController(null);
    }

    @Override
    protected void initUI() {
        super.initUI();
        findViews();
        initListeners();
    }

    private AreaController createController(CommonDeviceCapacity controller) {
        return new AreaController(controller);
    }

    @Override
    public void onClick(View v) {
        if (areaController != null) {
            areaController.onClick(v);
        }
    }

    /**
     * Loads and saves the drawn detection area through the device handle, using the overlay's char
     * grid as the exchange format.
     */
    private class AreaController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity device;
        private JCarVideoActivity activity = null;

        public AreaController(CommonDeviceCapacity controller) {
            this.device = controller;
        }

        @Override
        public void attachListeners() {
        }

        @Override
        public void startRefresh() {

        }

        private void onStartRefresh() {
            requestMotionArea();
        }

        /**
         * 请求智能标识区域
         */
        private void requestMotionArea() {
            ((CommonDevice) iotDevice).queryObjectDetectConfig(new ResponseCallback<AlarmConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return AlarmConfig.class;
                }

                @Override
                public boolean deliverOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<AlarmConfig> response) {
                    // The failure is logged before the resumed check, so it is kept even when the
                    // reply is dropped.
                    if (!response.isSuccess()) {
                        Logger.debug(TAG, "requestMotionDetectInfo() onNext, response: false");
                    }
                    // A reply arriving while the activity is not resumed is dropped, and the next
                    // onStart asks again.
                    if (!isResumedState()) {
                        Logger.debug(TAG, "requestMotionDetectInfo() onNext, ignore isResumedState: false");
                        return;
                    }

                    if (!response.isSuccess()) {
                        return;
                    }
                    // Once isSuccess holds, the description is decoded straight into the grid the
                    // overlay draws.
                    char[][] desc = RectCodec.decode(response.getData().getDescription());
                    humanView.setRectData(desc);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Save sends the drawn area. Clean empties the overlay without contacting the device.
            switch (v.getId()) {
                case R.id.view_save:
                    saveMotionArea();
                    break;

                case R.id.view_clean:
                    humanView.clearAll();
                    break;

                default:
                    break;
            }
        }

        /**
         * 保存智能区域
         */
        private void saveMotionArea() {

            char[][] rectData = humanView.getRectData();
            // With no grid from the overlay, nothing is sent and the loader is never shown.
            if (rectData == null) {
                Logger.warn(TAG, "saveCarDetectAreaOnClick() get desc array from humanView is null.");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            // The grid is encoded into the description string that requestMotionArea decodes on
            // load.
            String desc = RectCodec.encode(rectData);
            ((CommonDevice) iotDevice).setObjectDetectDesc(desc, new SettingCallback() {
                @Override
                public Class<?> getDataClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean deliverOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!response.isSuccess()) {
                        Logger.warn(TAG, "saveMotionDetectAreaOnClick onResponse failed. response: " + response);
                    }
                    // If the activity is not resumed, the reply is dropped without hiding the
                    // loader or showing a toast; onStart hides the loader later.
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveMotionDetectAreaOnClick onResponse ignore, activit is not resume");
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    // Failure and success each get a toast once the loader is hidden.
                    if (!response.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                        return;
                    }

                    ToastUtil.show(getString(R.string.setting_success));

                }
            });

        }
    }




}
