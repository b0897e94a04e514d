/*
 * Shows a camera's live video with a virtual-line editor on top, and reads and writes the VG-line
 * area detection config: the drawn line, the alarm blink flag and the derived trigger-mode text.
 * onCreate inflates the layout and builds the inner presenter. Each onStart then queues an
 * idle-time reload of the config from the camera's cached ipc state, which fills the blink switch,
 * the line and the trigger text. Clicks are forwarded to the presenter, which writes through the
 * device control and, on main-thread callbacks, either applies the change or rolls it back in the
 * shared detectInfo field.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgline;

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
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.option.OptionTexts;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.util.ArrayList;
import java.util.List;

import foundation.data.app.alarm.util.RectCodec;

/**
 * 区域越界界面
 */
public class EnhanceVGLineVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener{
    private static final String TAG = EnhanceVGLineVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;
    private VGLineView  vgLineView = null;
    private LoadingView loadingView = null;

    /**
     * Built in getData with a null capacity during onCreate; onClick and onStart only use it when
     * it is non-null.
     */
    private VGLineDetectPresenter presenter = null;

    /**
     * Reassigned from ipc state on each idle refresh and null until the first one; the blink,
     * scenario and trigger actions refuse to act while it is null.
     */
    private AreaDetectConfig detectInfo = null;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context,EnhanceVGLineVideoActivity.class);
        // Only the camera's iot id goes into the intent under extra_iot_id; no other camera data
        // is put in the extras.
        intent.putExtra("extra_iot_id",cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void initViews() {
        scenarioModeView =  findViewById(R.id.view_setting_scenario_mode);
        triggerModeView =  findViewById(R.id.view_setting_trigger_mode);
        blinkView = findViewById(R.id.view_setting_blink);
        vgLineView = findViewById(R.id.view_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        beforeLoadData();
        loadData();
        afterLoadData();
        // The capacity passed here is stored by the presenter but never read by it.
        presenter = createPresenter(null);
    }

    @Override
    public void afterLoadData() {

    }

    @Override
    protected void initUI() {
        super.initUI();
        initViews();
        initListeners();
    }

    @Override
    public void beforeLoadData() {

    }

    @Override
    public void initListeners() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkView.setOnClickListener(this);
        // The scenario item is hidden, although the click listener registered for it above stays
        // in place.
        scenarioModeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_vgline_detect_video);
        getData();
    }

    @Override
    public void onPlayerStateChange(int lvPlayerState) {
        super.onPlayerStateChange(lvPlayerState);
        // The line editor is made visible and told video is playing only when the player reports
        // the ready state, not on other state changes.
        if(LVPlayerState.STATE_READY.getValue() == lvPlayerState){
            vgLineView.setVisibility(View.VISIBLE);
            vgLineView.setVideoPlaying(true);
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
        if(presenter!= null) {
            // The reload runs on the next idle of the current looper rather than inline, so it
            // happens after the start work already queued; it repeats on every start, such as when
            // returning from the trigger-mode or scenario screen.
            presenter.refreshOnIdle();
        }
        // Hidden on every start; a write still in flight hides it again from its own callback.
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
    public void loadData() {

    }

    @Override
    public void onPlayerErrorRetry(PlayerException e, long reconnectDelayMillis) {
        super.onPlayerErrorRetry(e, reconnectDelayMillis);
    }

    private VGLineDetectPresenter createPresenter(CommonDeviceCapacity capacity) {
        return new VGLineDetectPresenter(capacity);
    }

    /**
     * Holds the click handling and device writes, reading and changing the outer activity's views
     * and its detectInfo field directly.
     */
    private class VGLineDetectPresenter implements ConfirmListener, View.OnClickListener {
        private EnhanceVGLineVideoActivity activity = EnhanceVGLineVideoActivity.this;
        private CommonDeviceCapacity capacity = null;

        public VGLineDetectPresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        @Override
        public void start() {

        }

        @Override
        public void update() {

        }

        private void blinkOnClick() {
            if (detectInfo == null) {
                ToastUtil.show(activity.getString(R.string.illegal_state));
                return;
            }

            // Shown before the write; the callback hides it first on every path, whether resumed
            // or not and whether the write succeeded or failed.
            loadingView.setVisibility(View.VISIBLE);

            // The old value is kept for rollback, and the new one is stored in detectInfo before
            // the call so the config sent to the device already carries it; the switch's checked
            // state maps to 1 and unchecked to 0.
            final int defenceValue = detectInfo.getBlink();
            boolean newBlinkState = blinkView.isChecked();
            int newBlinkInt = newBlinkState?1:0;
            detectInfo.setBlink(newBlinkInt);
            // The device reference comes from the base activity and is assumed to be an
            // IotDeviceControl here.
            IotDeviceControl deviceControl = (IotDeviceControl)device;
            deviceControl.setAreaDetectConfig(detectInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.debug(TAG, "blinkOnClick:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A response that arrives while not resumed rolls the flag back unless the
                    // device accepted it. The next refreshOnIdle reloads it from ipc state.
                    if (!isResumedState()) {
                        Logger.warn(TAG, "blinkOnClick onResponse ignore, activity is not resume");
                        if (!(deviceResponse.isSuccess() &&
                                deviceResponse.getCode() == 200)) {
                            detectInfo.setBlink(defenceValue); // restore value
                        }
                        return;
                    }
                    // Only a success flag together with code 200 counts. Anything else restores
                    // both the stored value and the switch, e.g. old value 0 with the switch
                    // turned on: detectInfo goes back to 0 and the switch is unchecked.
                    if (!(deviceResponse.isSuccess() &&
                            deviceResponse.getCode() == 200)){
                        detectInfo.setBlink(defenceValue); // restore value
                        blinkView.setChecked(defenceValue == 1);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }

        private void refreshOnIdle() {
            // Uses the calling thread's message queue; onStart calls this on the main thread, so
            // the handler runs there too.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    loadDetectInfo();
                    // loadDetectInfo can leave detectInfo null, in which case the views keep
                    // whatever they showed before.
                    if (detectInfo != null) {
                        refreshViews();
                    }
                    return false; // remove this idle handler from the array
                }
            });
        }

        private void refreshViews() {
            if(detectInfo == null) {
                Logger.error(TAG, "refreshDetectViews detectInfo: null");
                return;
            }
            updateVGLineViews(detectInfo);

            // Only the value 1 checks the switch; any other value leaves it unchecked.
            blinkView.setChecked(detectInfo.getBlink() == 1);

            scenarioModeView.setOptionText(
                    OptionTexts.ScenarioModeText.getText(
                            activity.getBaseContext(),
                            detectInfo.getScenarioMode()));
        }

        private void loadDetectInfo() {
            // The ipc state is assumed to be a DeviceProperties; whatever value its VG-line holder
            // holds, including null, becomes detectInfo.
            DeviceProperties ipcState = (DeviceProperties) activity.cameraInfo.getIpcState();
            detectInfo = ipcState.getVGLineDetect().getValue();
        }


        private void saveDetectLine() {
            // This local reads the config afresh from ipc state and shadows the detectInfo field,
            // so the points are set on whatever object that holder currently returns.
            final AreaDetectConfig detectInfo = ((DeviceProperties) activity.cameraInfo.getIpcState()).getVGLineDetect().getValue();
            List<Point> pointList = vgLineView.getRectPointList();
            // A missing list, or one with fewer than four points, is replaced by four points at
            // (0,0). updateVGLineViews treats a zero first and second point as no line, so saving
            // after a clear sends an empty line.
            if (pointList == null || pointList.size() < 4) { // 越界如果发现只有3点啊
                Logger.info(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList " + (pointList != null? "size: " + pointList.size() + " < 4": "is null"));
                pointList = new ArrayList<>(4);
                for (int i = 0; i < 4; i++) {
                    pointList.add(new Point(0, 0));
                }
            }

            detectInfo.setPointList(pointList);

            loadingView.setVisibility(View.VISIBLE);
            final IotDeviceControl deviceControl = (IotDeviceControl) device;
            deviceControl.setAreaDetectConfig(detectInfo, new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse deviceResponse) {
                    Logger.debug(TAG, "saveCrossBorderDetectLineAndDirection:" + deviceResponse);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveCrossBorderDetectLineAndDirection onResponse ignore, activity is not resume");
                        return;
                    }
                    // On success the saved points are copied into the field and redrawn; on
                    // failure the editor keeps the user's line and only a toast is shown.
                    if (deviceResponse.isSuccess() &&
                            deviceResponse.getCode() == 200) {
                        applyDetectInfo(detectInfo);
                        ToastUtil.show(activity.getString(R.string.setting_success));

                    } else {
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Copies the eight point coordinates from the given config into the activity's detectInfo;
         * it does nothing if no config has been loaded yet or the argument is null.
         */
        private void applyDetectInfo(AreaDetectConfig detectInfo) {
            if(this.activity.detectInfo == null) {
                return;
            }
            if (detectInfo != null) {
                this.activity.detectInfo.setPoint1Y(detectInfo.getPoint1Y());

                this.activity.detectInfo.setPoint3Y(detectInfo.getPoint3Y());
                this.activity.detectInfo.setPoint2Y(detectInfo.getPoint2Y());
                this.activity.detectInfo.setPoint4Y(detectInfo.getPoint4Y());
                this.activity.detectInfo.setPoint1X(detectInfo.getPoint1X());

                this.activity.detectInfo.setPoint3X(detectInfo.getPoint3X());
                this.activity.detectInfo.setPoint2X(detectInfo.getPoint2X());
                this.activity.detectInfo.setPoint4X(detectInfo.getPoint4X());

                updateVGLineViews(this.activity.detectInfo);
            }
        }

        private void updateTriggerModeText(int triggerMode) {
            this.activity.triggerModeView.setOptionText(
                    OptionTexts.TriggerModeText.getText(activity, triggerMode));
        }

        /**
         * Expects at least four points, read in order as left, top, right and bottom.
         */
        private void updateVGLineViews(AreaDetectConfig detectInfo) {
            List<Point> pointList = detectInfo.getPointList();

            Point leftPoint = pointList.get(0);
            Point topPoint = pointList.get(1);
            Point rightPoint = pointList.get(2);
            Point bottomPoint = pointList.get(3);

            Logger.info(TAG, String.format("updateVGLineViews: p1:%s,p2:%s,p3:%s,p4:%s",
                    leftPoint.toString(), topPoint.toString(), rightPoint.toString(), bottomPoint.toString()));

            // A zero first and second point mean no line is set, so the editor and the trigger
            // text keep their current state.
            if (leftPoint.x == 0 && leftPoint.y == 0 && topPoint.x == 0 && topPoint.y == 0) return;

            // The trigger mode is derived from the four points; a result of -1 falls back to 0,
            // and the same value drives both the option text and the editor.
            int triggerMode = RectCodec.orientation(leftPoint, topPoint, rightPoint,bottomPoint);
            if (triggerMode == -1) {
                triggerMode = 0;
            }
            updateTriggerModeText(triggerMode);
            this.activity.vgLineView.setPoints(leftPoint, topPoint, rightPoint, bottomPoint, triggerMode);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_save:
                    saveDetectLine();
                    break;
                case R.id.view_clean:
                    // Clearing only resets the editor locally; nothing is sent until save is
                    // pressed.
                    vgLineView.clear();
                    break;
                case R.id.view_setting_blink:
                    blinkOnClick();
                    break;
                case R.id.view_setting_scenario_mode:
                    if(detectInfo != null) {
                        // The sub-screen receives the current detectInfo object; when the user
                        // returns, onStart reloads it from ipc state.
                        EnhanceVGLineScenarioActivity.start(activity, activity.cameraInfo,detectInfo);
                    }else {
                        ToastUtil.show(activity.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if(detectInfo != null) {
                        EnhanceVGLineTriggerModeActivity.start(activity, activity.cameraInfo,detectInfo);
                    }else {
                        ToastUtil.show(activity.getString(R.string.illegal_state));
                    }
                    break;
            }
        }
    }
}
