/*
 * Shows live video with a HumanView grid so the user can draw the motion-detection area, load it
 * from the device and save it back. Clicks go from the activity to an inner handler. On each start
 * the handler queries the motion config and decodes its area into the grid; saving encodes the
 * grid and sends it with a setting callback. No config is cached, because the grid itself holds
 * the current area. Responses received while the activity is not resumed are dropped, and the
 * overlay is hidden on stop and shown again when the player reports ready.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.motion;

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
import com.zennetra.picamera.alarm.MotionDetectConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import foundation.data.app.alarm.util.RectCodec;

/**
 * The activity is its own click listener and passes every click to handler, which switches on the
 * view id.
 */
public class JMotionVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = JMotionVideoActivity.class.getSimpleName();

    private LoadingView loadingView = null;
    private HumanView humanView = null;

    /**
     * Created in getData; the null checks in onClick and onStart skip events that come before it
     * exists.
     */
    private MotionVideoHandler handler = null;

    private MotionVideoHandler createHandler(CommonDeviceCapacity device) {
        return new MotionVideoHandler(device);
    }

    /**
     * Only the IoT id is put in the intent, under the extra_iot_id key.
     */
    public static void startMotionVideo(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JMotionVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void getData() {
        super.getData();
        initParams();
        initViewModel();
        initObservers();
        handler = createHandler(null);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initObservers() {

    }

    @Override
    protected void initUI() {
        super.initUI();
        initViews();
        initListeners();
    }

    @Override
    public void initListeners() {
        // loadingView and humanView are bound here rather than in initViews. So initListeners must
        // run before onStart, onStop or any player callback touches them.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
        humanView = (HumanView) findViewById(R.id.view_human);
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
        setContentView(R.layout.activity_jco_camera_setting_detect_motion_video);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start queries the device again, so the grid is set from the device's stored area
        // once the response arrives, even if it was edited before the screen was left.
        if (handler != null) handler.startDetect();
        // Also hides a spinner left showing by a save response that was dropped while the activity
        // was not resumed.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping marks the overlay as not playing and hides it; onPlayerStateChange brings it
        // back when the player is ready again.
        humanView.setVideoPlaying(false);
        humanView.setVisibility(View.INVISIBLE);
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
        // The ready state is the only place in this class that shows the overlay after onStop hid
        // it.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            humanView.setVideoPlaying(true);
            humanView.setVisibility(View.VISIBLE);
        }
    }

    private class MotionVideoHandler implements ConfirmListener, View.OnClickListener {
        private JMotionVideoActivity activity = null;
        private CommonDeviceCapacity device = null;

        public MotionVideoHandler(CommonDeviceCapacity device) {
            this.device = device;
        }

        private void startDetect() {
            requestMotionInfo();
        }

        /**
         * Asks the device for its motion config and loads only its area into humanView.
         */
        private void requestMotionInfo() {
            ResponseCallback<MotionDetectConfig> callback = new ResponseCallback<MotionDetectConfig>() {

                @Override
                public Class<?> getResponseClass() {
                    return MotionDetectConfig.class;
                }

                @Override
                public boolean callbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<MotionDetectConfig> response) {
                    if (!response.isSuccess()) {
                        Logger.d(TAG, "requestMotionDetectInfo() onNext, response: " + false);
                    }

                    if (!isResumedState()) {
                        Logger.d(TAG, "requestMotionDetectInfo() onNext, ignore isResumedState: " + false);
                        return;
                    }

                    // On failure the grid keeps whatever area it already holds.
                    if (!response.isSuccess()) {
                        return;
                    }

                    // The area string is decoded straight into the grid; no other field of the
                    // config is used or stored.
                    String encodedArea = response.getResult().getMbDesc();
                    char[][] mbdesc = RectCodec.decode(encodedArea);
                    humanView.setRectData(mbdesc);
                }
            };
            ((CommonDevice) iotDevice).queryMotionDetectConfig(callback);
        }

        private void saveMotionArea() {
            char[][] mbdesc = humanView.getRectData();
            // With no grid there is nothing to send, so it returns before the spinner is shown.
            if (mbdesc == null) {
                Logger.warn(JMotionVideoActivity.TAG, "saveCarDetectAreaOnClick() get desc array from humanView is null.");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            SettingCallback callback = new SettingCallback() {

                @Override
                public boolean callbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!response.isSuccess()) {
                        Logger.warn(JMotionVideoActivity.TAG, "saveMotionDetectAreaOnClick onResponse failed. response: " + response);
                    }

                    // Returning here leaves the spinner visible; the next onStart hides it.
                    if (!isResumedState()) {
                        Logger.warn(JMotionVideoActivity.TAG, "saveMotionDetectAreaOnClick onResponse ignore, activit is not resume");
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);

                    // Success only shows a toast and the config is not queried again, because the
                    // grid already holds what was sent.
                    if (!response.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                }
            };
            // RectCodec.encode produces the string form that requestMotionInfo decodes with
            // RectCodec.decode.
            String desc = RectCodec.encode(mbdesc);
            ((CommonDevice) iotDevice).setMotionDetectDesc(desc, callback);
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
                saveMotionArea();

            } else if (vId == R.id.view_clean) {
                // Clearing only affects the grid on screen until view_save sends it to the device.
                humanView.clearAll();

            }
        }
    }
}
