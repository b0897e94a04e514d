/*
 * Lets the user drag a rectangular detection area over the camera's live video and save it as the
 * motion detection region. Playback is driven by the base class. When the player reports the ready
 * state the area overlay is shown, and onStop hides it again. detectArea holds the current left,
 * top, right and bottom indices. It is written by the overlay's drag callback and by the fetch
 * that onStart triggers, and read by the save path, which encodes it with RectCodec. A
 * VideoController created in getData does the device query and update through the activity's
 * iotDevice.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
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

import java.util.Map;

public class JPetVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String LOG_TAG = JPetVideoActivity.class.getSimpleName();

    /**
     * Overlay drawn above the video; it is made visible only once the player reports the ready
     * state, and hidden again on stop.
     */
    private MotionAreaView motionArea = null;
    private LoadingView loadingView = null;
    /**
     * Indices in the order left, top, right, bottom; all zero until the overlay reports a change
     * or a fetch fills them.
     */
    private int[] detectArea = new int[4];
    private VideoController controller = null;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JPetVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_video);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (controller != null) {
            controller.refreshMotionArea();
        }
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The overlay is hidden on stop and shown again only when the player next reports the
        // ready state.
        motionArea.setVideoPlaying(false);
        motionArea.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initUI() {
        super.initUI();
        findViews();
        setListeners();
    }

    @Override
    protected void getData() {
        super.getData();
        initParams();
        initState();
        loadData();
        // Created last with no capacity; onStart and onClick both null-check it.
        controller = createController(null);
    }

    private VideoController createController(CommonDeviceCapacity cap) {
        return new VideoController(cap);
    }


    @Override
    public void initParams() {

    }

    @Override
    public void findViews() {
        motionArea = (MotionAreaView) findViewById(R.id.view_motion_area);
    }



    @Override
    public void initState() {

    }

    @Override
    public void setListeners() {
        findViewById(R.id.view_save).setOnClickListener(this);
        // loadingView is looked up here rather than in findViews, and onStart uses it without a
        // null check.
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        motionArea.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDragEnded() {

            }

            // Each change from the overlay overwrites detectArea, so a save sends the last
            // rectangle shown.
            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                detectArea[0] = left;
                detectArea[1] = top;
                detectArea[2] = right;
                detectArea[3] = bottom;
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    @Override
    public void onPlayerStateChange(int playerState) {
        super.onPlayerStateChange(playerState);
        // Compared by numeric value because the callback receives the player state as an int.
        if (LVPlayerState.STATE_READY.getValue() == playerState) {
            motionArea.setVideoPlaying(true);
            motionArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerErrorRetry(PlayerException e, long reConnectIntervalMS) {
        super.onPlayerErrorRetry(e, reConnectIntervalMS);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    /**
     * Delegates to the controller; the save button is the only view this activity registers itself
     * on.
     */
    @Override
    public void onClick(View view) {
        if (controller != null) {
            controller.onClick(view);
        }
    }


    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

    /**
     * Holds the fetch and save logic. Both calls go through the activity's iotDevice cast to
     * CommonDevice, not through the capacity stored here.
     */
    private class VideoController implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity device = null;
        private JPetVideoActivity activity = null;

        public VideoController(CommonDeviceCapacity device) {
            this.device = device;
        }

        @Override
        public void bindClickListeners() {

        }

        @Override
        public void requestData() {

        }

        private void refreshMotionArea() {
            fetchMotionArea();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_save:
                    saveMotionArea();
                    break;
            }
        }

        private void fetchMotionArea() {
            ((CommonDevice) iotDevice).queryMotionDetectConfig(new ResponseCallback<MotionDetectConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return MotionDetectConfig.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<MotionDetectConfig> resp) {
                    // The failure is logged before the lifecycle check, but the code returns only
                    // after that check, so a reply that arrives while the screen is not resumed is
                    // ignored either way.
                    if (!resp.isSuccess()) {
                        Logger.debug(LOG_TAG, "requestMotionDetectInfo() onNext, response: false");
                    }
                    if (!isResumedState()) {
                        Logger.debug(LOG_TAG, "requestMotionDetectInfo() onNext, ignore isResumedState: false");
                        return;
                    }
                    if (!resp.isSuccess()) {
                        return;
                    }
                    // decodeArea turns the config's mbDesc into a map. The four index keys are
                    // unboxed to int, so each one must be present.
                    final Map<String, Integer> resultMap = RectCodec.decodeArea(resp.getData().getMbDesc());
                    // Copied into detectArea as well as into the overlay, so saving without
                    // dragging sends the fetched area back unchanged.
                    detectArea[0] = resultMap.get("leftIndex");
                    detectArea[1] = resultMap.get("topIndex");
                    detectArea[2] = resultMap.get("rightIndex");
                    detectArea[3] = resultMap.get("bottomIndex");
                    motionArea.setArea(resultMap.get("leftIndex"),
                            resultMap.get("topIndex"),
                            resultMap.get("rightIndex"),
                            resultMap.get("bottomIndex"));
                }
            });
        }

        private void saveMotionArea() {
            loadingView.setVisibility(View.VISIBLE);
            // Inside this method, the local string shadows the motionArea view field.
            String motionArea = RectCodec.encodeArea(detectArea[0], detectArea[1], detectArea[2], detectArea[3]);
            ((CommonDevice) iotDevice).updateMotionDetectDesc(motionArea, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> resp) {
                    if (!resp.isSuccess()) {
                        Logger.warn(LOG_TAG, "saveMotionDetectAreaOnClick onResponse failed. response: " + resp);
                    }
                    // A reply that arrives while the screen is not resumed returns before hiding
                    // the spinner; onStart hides it when the screen starts again.
                    if (!isResumedState()) {
                        Logger.warn(LOG_TAG, "saveMotionDetectAreaOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    // The toast reports the outcome, and no refetch follows a save.
                    if (!resp.isSuccess()) {
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                }
            });
        }
    }
}
