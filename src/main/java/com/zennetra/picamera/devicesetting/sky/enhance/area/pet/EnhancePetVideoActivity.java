/*
 * Shows the pet-detection area over the live video, and lets the user drag a rectangle and save it
 * to the camera. At start, the saved area string is decoded into left, top, right and bottom
 * values. These seed both areaPoints and the MotionAreaView, and later drags overwrite areaPoints.
 * The save button passes through the activity's onClick to the presenter, which encodes areaPoints
 * and sends the updated pet config to the device. The overlay appears only after the player
 * reports the ready state, and onStop hides it again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import foundation.data.app.alarm.util.RectCodec;

import java.util.Map;

public class EnhancePetVideoActivity extends EnhanceBaseAlarmVideoActivity
        implements PlayerEventListener, View.OnClickListener {
    private final static String TAG = EnhancePetVideoActivity.class.getSimpleName();

    /**
     * Works on the outer activity's cameraInfo, areaPoints, motionAreaView and loadingView
     * directly; it keeps no area values of its own.
     */
    private class PetAreaPresenter implements ConfirmListener, View.OnClickListener {

        private EnhancePetVideoActivity activity = null;
        private CommonDeviceCapacity capability = null;

        public PetAreaPresenter(CommonDeviceCapacity capability) {
            this.capability = capability;
        }

        @Override
        public void onInit() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onClick(View v) {
            // Only the save button is handled; any other view id falls through the switch and does
            // nothing.
            int id = v.getId();
            switch (id) {
                case R.id.view_save: {
                    saveArea();
                    break;
                }
            }
        }

        private void applyArea() {
            restoreArea();
        }

        /**
         * Reads the pet config from the camera's cached state and decodes its area string into a
         * map keyed leftIndex, topIndex, rightIndex and bottomIndex. The values are copied into
         * areaPoints as well as the view, so a save with no drag sends the restored rectangle
         * rather than four zeros.
         */
        private void restoreArea() {
            PetDetectConfig petConfig = ((DeviceProperties)cameraInfo.getIpcState()).getPetDetect().getValue();
            Map<String, Integer> areaVertexes = RectCodec.decodeArea(petConfig.getArea());
            areaPoints[0] = areaVertexes.get("leftIndex");
            areaPoints[1] = areaVertexes.get("topIndex");
            areaPoints[2] = areaVertexes.get("rightIndex");
            areaPoints[3] = areaVertexes.get("bottomIndex");
            motionAreaView.setArea(areaVertexes.get("leftIndex"), areaVertexes.get("topIndex"),
                    areaVertexes.get("rightIndex"), areaVertexes.get("bottomIndex"));
        }

        /**
         * Encodes areaPoints in left, top, right, bottom order and writes the result into the
         * cached pet config before the request. The old string is kept so it can be put back when
         * the device answers with anything other than success plus code 200.
         */
        private void saveArea() {
            // The loading view stays up until onResponse hides it, whatever the outcome.
            loadingView.setVisibility(View.VISIBLE);
            String area = RectCodec.encodeArea(areaPoints[0], areaPoints[1], areaPoints[2], areaPoints[3]);
            PetDetectConfig petConfig = ((DeviceProperties)cameraInfo.getIpcState()).getPetDetect().getValue();
            String oldArea = petConfig.getArea();
            petConfig.setArea(area);
            ((IotDeviceControl)device).setPetDetectConfig(petConfig, new DeviceCallback() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.d(TAG, "savePetDetectAreaOnClick:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    // If the screen is no longer resumed, the cached area is rolled back only when
                    // the device did not accept it, and no toast is shown.
                    if (!isResumedState()) {
                        Logger.w(TAG, "savePetDetectAreaOnClick onResponse ignore, activity is not resume");
                        if (!(deviceResponse.isSuccess() && deviceResponse.getCode() == 200)) {
                            petConfig.setArea(oldArea);
                        }
                        return;
                    }

                    // Both conditions must hold, so a response that reports success with a code
                    // other than 200 still rolls the area back.
                    if (deviceResponse.isSuccess() && deviceResponse.getCode() == 200) {
                        ToastUtil.show(getString(R.string.setting_success));
                    } else {
                        petConfig.setArea(oldArea);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    private MotionAreaView motionAreaView = null;
    private LoadingView loadingView = null;
    /**
     * The current rectangle as left, top, right, bottom; restoreArea and drag updates write it,
     * and only saveArea reads it.
     */
    private int[] areaPoints = new int[4];
    private PetAreaPresenter presenter = null;

    private PetAreaPresenter createPresenter(CommonDeviceCapacity capability) {
        return new PetAreaPresenter(capability);
    }

    /**
     * Only the camera's IoT id goes into the intent, under extra_iot_id.
     */
    public static void start(Context context, CameraInfo device) {
       Intent intent = new Intent(context, EnhancePetVideoActivity.class);
       intent.putExtra("extra_iot_id", device.getIotId());
       context.startActivity(intent);
    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void initViews() {
        motionAreaView = findViewById(R.id.view_pet_area);
    }

    /**
     * Runs the load hooks in order and then creates the presenter with no capability. The
     * presenter therefore exists by the first onStart, so applyArea can restore the saved area.
     */
    @Override
    protected void getData() {
        super.getData();
        beforeLoadData();
        loadData();
        afterLoadData();
        presenter = createPresenter(null);
    }

    @Override
    public void afterLoadData() {

    }

    @Override
    protected void initUI() {
        super.initUI();
        // initViews must run before initListeners, because the drag listener is attached to the
        // motionAreaView that initViews looks up.
        initViews();
        initListeners();
    }

    @Override
    public void beforeLoadData() {

    }

    @Override
    public void initListeners() {
        View saveBtn = findViewById(R.id.view_save);
        saveBtn.setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        motionAreaView.setDragStateChangeListener(new MotionAreaView.DragStateChangeListener() {
            @Override
            public void onStart() {

            }

            // Each update replaces all four values, so areaPoints holds the last rectangle the
            // view reported; drag start and end are ignored.
            @Override
            public void onAreaChanged(int left, int top, int right, int bottom) {
                areaPoints[0] = left;
                areaPoints[1] = top;
                areaPoints[2] = right;
                areaPoints[3] = bottom;
            }

            @Override
            public void onDragEnded() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until getData has created the presenter.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_video);
        getData();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // Only the ready state turns the overlay on; other states leave it as it is, so it stays
        // hidden after onStop until playback is ready again.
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
        // Re-applies the saved area on every start, so an unsaved drag is discarded when the
        // screen returns; the loading view is also forced hidden.
        if (presenter != null) {
            presenter.applyArea();
        }
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops and hides the overlay; onPlayerStateChange shows it again once playback is ready.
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
    public void onPlayerErrorRetry(PlayerException e, long times) {
        super.onPlayerErrorRetry(e, times);
    }
}
