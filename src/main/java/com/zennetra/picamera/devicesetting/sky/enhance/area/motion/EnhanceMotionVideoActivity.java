/*
 * Lets the user drag a motion-detection rectangle over the camera's live video and save it to the
 * device. On each start, the stored area string in the camera's motion-detect config is decoded
 * into the four-slot area array and into the overlay. Drags then overwrite the array through the
 * overlay's listener. The save button reaches the inner presenter through the activity's click
 * handler; the presenter encodes the array, writes it into the cached config and sends the config
 * to the device, restoring the old string if the device does not accept it. The overlay is shown
 * once the player reports the ready state and is hidden again on stop.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.motion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import foundation.data.app.alarm.util.RectCodec;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.Map;

public class EnhanceMotionVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener,
        View.OnClickListener {

    private static final String TAG = EnhanceMotionVideoActivity.class.getSimpleName();
    /**
     * Overlay that draws the draggable rectangle; it stays invisible until playback is ready and
     * is hidden again in onStop.
     */
    private MotionAreaView motionAreaView = null;
    /**
     * Looked up in setListeners rather than in findViews, and onStart dereferences it, so
     * setListeners has to have run before the first onStart.
     */
    private LoadingView loadingView = null;
    // left, top, right, bottom
    private int[] area = new int[4];
    /**
     * Created at the end of getData; until then onClick drops taps on the save button and onStart
     * skips the area sync.
     */
    private MotionAreaPresenter presenter = null;

    /**
     * Reads the area from the cached config and saves it back, working directly on the enclosing
     * activity's cameraInfo, device, area array and views.
     */
    private class MotionAreaPresenter implements ConfirmListener, View.OnClickListener {
        private EnhanceMotionVideoActivity activity = null;
        private CommonDeviceCapacity capacity = null;

        public MotionAreaPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        private void onActivityStart() {
            syncAreaFromConfig();
        }

        private void syncAreaFromConfig() {
            // Each of the four keys must be present in the decoded map, because the Integer values
            // are unboxed into int slots. Example: a string decoding to left 2, top 1, right 8,
            // bottom 6 makes the array {2, 1, 8, 6} and draws the same rectangle.
            String areaStr = ((DeviceProperties) cameraInfo.getIpcState()).getMotionDetect()
                    .getValue().getDetectArea();
            Map<String, Integer> areaMap = RectCodec.decodeArea(areaStr);
            // left, top, right, bottom
            area[0] = areaMap.get("leftIndex");
            area[1] = areaMap.get("topIndex");
            area[2] = areaMap.get("rightIndex");
            area[3] = areaMap.get("bottomIndex");
            // The array and the overlay get the same four indices, so saving without dragging
            // sends back the stored rectangle.
            motionAreaView.setArea(areaMap.get("leftIndex"), areaMap.get("topIndex"),
                    areaMap.get("rightIndex"),
                    areaMap.get("bottomIndex"));
        }

        private void saveArea() {
            // Stays visible until the device answers; both response branches hide it again.
            loadingView.setVisibility(View.VISIBLE);
            final String areaStr = RectCodec.encodeArea(area[0], area[1], area[2], area[3]);
            final DetectMotionConfig motionDetect = ((DeviceProperties) cameraInfo.getIpcState())
                    .getMotionDetect().getValue();
            // The old string is kept for rollback. The new one is written into the cached config
            // before the request, so the config already holds it while the request is pending.
            String oldValue = motionDetect.getDetectArea();
            motionDetect.setDetectArea(areaStr);
            ((IotDeviceControl) device).setMotionDetectConfig(motionDetect, new DeviceCallback() {
                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "saveMotionDetectAreaOnClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A response that arrives after the screen is no longer resumed is not shown
                    // to the user. The cached value is put back unless the device accepted the
                    // change.
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveMotionDetectAreaOnClick onResponse ignore, activity is not resume");
                        // 还原回来
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            motionDetect.setDetectArea(oldValue);
                        }
                        return;
                    }
                    // Only a response that reports success and also carries code 200 counts as
                    // accepted; anything else restores the previous area string and shows the
                    // failure toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    } else {
                        motionDetect.setDetectArea(oldValue);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void attach() {

        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onClick(View v) {
            // Only the save button starts a request; any other view passed in is ignored.
            if (v.getId() == R.id.view_save) {
                saveArea();
            }
        }
    }

    private MotionAreaPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new MotionAreaPresenter(capacity);
    }

    /**
     * Only the device id goes into the intent, under extra_iot_id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceMotionVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void onPlayerError(PlayerException error) {
        super.onPlayerError(error);
    }

    @Override
    public void findViews() {
        motionAreaView = findViewById(R.id.view_motion_area);
    }

    @Override
    protected void getData() {
        super.getData();
        // The hooks run first, and the presenter is created last with no capacity, so clicks only
        // take effect after this method returns.
        initParams();
        loadData();
        updateViews();
        presenter = createPresenter(null);

    }

    @Override
    public void updateViews() {

    }

    @Override
    protected void initUI() {
        super.initUI();
        findViews();
        setListeners();
    }

    @Override
    public void initParams() {
    }

    @Override
    public void setListeners() {
        findViewById(R.id.view_save).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        // Each report overwrites the whole array, so saving sends whatever rectangle was last
        // reported; onDragEnded and onStart do nothing.
        motionAreaView.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onDragEnded() {

            }

            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                area[0] = left;
                area[1] = top;
                area[2] = right;
                area[3] = bottom;
            }

            @Override
            public void onStart() {

            }
        });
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
        setContentView(R.layout.activity_jco_camera_setting_detect_motion_video);
        getData();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // Only the ready state enables and shows the overlay; other states leave it as it is.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            motionAreaView.setVideoPlaying(true);
            motionAreaView.setVisibility(View.VISIBLE);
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
        // The area is re-read from the cached config on every start, so a rectangle dragged but
        // not saved before leaving is replaced by the stored one on return.
        if (presenter != null) {
            presenter.onActivityStart();
        }
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping disables and hides the overlay, and it stays hidden until the player reports
        // ready again.
        motionAreaView.setVideoPlaying(false);
        motionAreaView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onPlayerErrorRetry(PlayerException error, long failures) {
        super.onPlayerErrorRetry(error, failures);
    }
}
