/*
 * Shows the camera's live video with a line-crossing overlay so the user can draw a detection
 * line, and saves that line, the blink switch and sub-screen choices to the device. Clicks arrive
 * at the activity's onClick, which hands them to the inner VGLinePresenter; the presenter queries
 * or writes the device and redraws the views. Both share the cached detectInfo: the first onStart
 * fetches it from the device, and each successful save writes the new values back into it. Device
 * callbacks run on the main thread and are dropped when the activity is not resumed.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.alarm.DetectRegionConfig;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingResponse;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.option.OptionTexts;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import foundation.data.app.alarm.util.RectCodec;

import java.util.ArrayList;
import java.util.List;

public class JVGLineVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = JVGLineVideoActivity.class.getSimpleName();
    // 视图
    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;
    private VGLineView vgLineView = null;
    private LoadingView loadingView = null;
    // 数据
    private VGLinePresenter presenter = null;
    /**
     * Cached line-detection config. It stays null until the first successful query, and the
     * sub-screen buttons refuse to open while it is null.
     */
    private DetectRegionConfig detectInfo = null;

    /**
     * Only the iot id goes into the intent; this screen re-reads the line config from the device
     * itself.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, JVGLineVideoActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(starter);
    }

    /**
     * Holds all click handling and device traffic for the screen. It reads and writes the
     * activity's fields and views directly, so it must only run after findViews has filled them.
     */
    private class VGLinePresenter implements ConfirmListener, View.OnClickListener {
        final JVGLineVideoActivity owner = JVGLineVideoActivity.this;
        private JVGLineVideoActivity hostActivity = null;
        private CommonDeviceCapacity device = null;

        public VGLinePresenter(CommonDeviceCapacity device) {
            this.hostActivity = JVGLineVideoActivity.this;
            this.device = device;
        }

        @Override
        public void init() {


        }

        @Override
        public void refresh() {

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_setting_scenario_mode:
                    // The sub-screens are given the cached config, so they can open only once a
                    // query has succeeded; before that a toast reports an illegal state.
                    if (null != detectInfo) {
                        JVGLineScenarioActivity.start(hostActivity, deviceInfo, detectInfo);
                    } else {
                        ToastUtil.show(owner.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if (null != detectInfo) {
                        JVGLineTriggerModeActivity.start(hostActivity, deviceInfo, detectInfo);
                    } else {
                        ToastUtil.show(owner.getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_blink:
                    saveBlink();
                    break;
                // Clearing only resets the drawing in the view; the device is unchanged until the
                // user presses save.
                case R.id.view_clean:
                    vgLineView.clear();
                    break;
                case R.id.view_save:
                    saveDetectLine();
                    break;

                default:

            }
        }

        /**
         * Sends the points currently drawn in the overlay as the new detection line, and commits
         * them to detectInfo only when the device reports success.
         */
        private void saveDetectLine() {
            final DetectRegionConfig settings = new DetectRegionConfig();
            List<Point> pointList = vgLineView.getRectPointList();
            // The overlay may return null or fewer than four points, for example after a clear.
            // Four (0,0) points are then sent instead, e.g. a 2-point list becomes
            // [(0,0),(0,0),(0,0),(0,0)], which showPoints later treats as no line and leaves
            // undrawn.
            if (null == pointList || pointList.size() < 4) {
                Logger.info(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList "
                        + (null != pointList ? "size: " + pointList.size() + " < 4" : "is null"));
                pointList = new ArrayList<>(4);
                for (int i = 0; i < 4; i++) {
                    pointList.add(new Point(0, 0));
                }
            }
            settings.setPoints(pointList);
            // The loading view is hidden only inside the callback and only when the activity is
            // resumed; otherwise onStart hides it when the screen starts again.
            loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice) iotDevice).setLineDetectRegion(settings, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return DetectRegionConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    // The failure is logged before the resume check, so it is recorded even when
                    // the UI update is skipped.
                    if (!response.isSuccess()) {
                        Logger.warn(TAG, "saveCrossBorderDetectLineAndDirection onResponse failed. response: " + response);
                    }
                    if (!owner.isResumedState()) {
                        Logger.warn(TAG, "saveCrossBorderDetectLineAndDirection onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        ToastUtil.show(owner.getString(R.string.setting_failed));
                    } else {
                        // Copying the sent values into the cache means a later onStart redraws the
                        // saved line without querying the device again.
                        updateDetectInfo(settings);
                        ToastUtil.show(owner.getString(R.string.setting_success));
                    }
                }
            });
        }

        /**
         * Copies only the eight line and direction coordinates. Blink and indoor stay as they
         * were, and nothing happens if either object is null.
         */
        private void updateDetectInfo(DetectRegionConfig settings) {
            if (null != detectInfo && null != settings) {
                detectInfo.setX0(settings.getX0());
                detectInfo.setY0(settings.getY0());
                detectInfo.setX1(settings.getX1());
                detectInfo.setY1(settings.getY1());
                detectInfo.setDx0(settings.getDx0());
                detectInfo.setDy0(settings.getDy0());
                detectInfo.setDx1(settings.getDx1());
                detectInfo.setDy1(settings.getDy1());
            }
        }

        /**
         * Sends the switch's current state as 1 or 0 and keeps the cached blink value in step only
         * on success.
         */
        private void saveBlink() {
            loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice) iotDevice).setLineDetectBlink(blinkView.isChecked() ? 1 : 0, new SettingCallback() {
                @Override
                public Class<?> getResponseClass() {
                    return SettingResponse.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<SettingResponse> response) {
                    if (!response.isSuccess()) {
                        Logger.warn(TAG, "saveBlinkOnClick onResponse failed. response: " + response);
                    }
                    if (!owner.isResumedState()) {
                        Logger.warn(TAG, "saveBlinkOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!response.isSuccess()) {
                        // On failure the switch is inverted to undo the change that was sent, and
                        // the cached blink value is left alone.
                        blinkView.setChecked(!blinkView.isChecked());
                        ToastUtil.show(owner.getString(R.string.setting_failed));
                    } else if (null != detectInfo) {
                        detectInfo.setBlink(blinkView.isChecked() ? 1 : 0);
                    }
                }
            });
        }

        private void showDirection(int direction) {
            owner.triggerModeView.setOptionText(OptionTexts.TriggerModeText.getText(hostActivity, direction));
        }

        /**
         * Expects at least four points, laid out as the line's two ends followed by the direction
         * pair.
         */
        private void showPoints(DetectRegionConfig settings) {
            List<Point> pointList = settings.getPoints();
            Point point0 = pointList.get(0);
            Point point1 = pointList.get(1);
            Point point2 = pointList.get(2);
            Point point3 = pointList.get(3);
            // When both line ends are at the origin, for example the zero placeholder from
            // saveDetectLine, nothing is drawn and the trigger-mode text is not updated.
            if ((point0.x == 0 && point0.y == 0) && (point1.x == 0 && point1.y == 0)) {
                return;
            }
            // The direction index is worked out from the geometry of the four points and then
            // shown both as trigger-mode text and in the overlay.
            int direction = RectCodec.orientation(point0, point1, point2, point3);
            // Fall back to direction 0 when the points give no valid direction
            direction = -1 == direction ? 0 : direction;
            showDirection(direction);
            vgLineView.setPoints(point0, point1, point2, point3, direction);
        }

        /**
         * Called from every onStart: it redraws from the cache when it exists and otherwise
         * queries the device, which redraws once the answer arrives.
         */
        public void refreshViews() {
            if (null != detectInfo) {
                refreshDetectViews();
            } else {
                requestDetectInfo();
            }
        }

        private void requestDetectInfo() {
            ((CommonDevice) iotDevice).queryLineDetectRegion(new ResponseCallback<DetectRegionConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return DetectRegionConfig.class;
                }

                @Override
                public boolean runOnMainThread() {
                    return true;
                }

                @Override
                public void onResponse(Response2<DetectRegionConfig> response) {
                    if (!response.isSuccess()) {
                        // Failed or ignored responses leave detectInfo null, so the next onStart
                        // queries again.
                        Logger.info(TAG, "requestCrossBorderDetectInfo() onNext, response: " + response.isSuccess());
                    }
                    if (!owner.isResumedState()) {
                        Logger.info(TAG, "requestCrossBorderDetectInfo() onNext, ignore isResumedState: false");
                        return;
                    }
                    if (!response.isSuccess()) {
                        return;
                    }

                    detectInfo = response.getData();
                    // Defaults are filled in before the first draw, so a device with no saved line
                    // still shows a line to edit.
                    applyDefaultDetectInfo(detectInfo);
                    refreshDetectViews();
                }
            });

        }

        /**
         * Redraws the overlay, blink switch and scenario text from detectInfo.
         */
        private void refreshDetectViews() {
            if (null == detectInfo) {
                Logger.error(TAG, "refreshDetectViews detectInfo: " + null);
                return;
            }
            showPoints(detectInfo);
            // Only a stored value of 1 turns the switch on; any other value shows it off.
            blinkView.setChecked(detectInfo.getBlink() == 1);
            scenarioModeView.setOptionText(OptionTexts.ScenarioModeText.getText(owner.getBaseContext(), detectInfo.getIndoor()));
        }

        /**
         * Changes the config in place. The defaults are used only when all eight coordinates are
         * zero, giving a line from (520,300) to (1000,620) and a direction pair (900,250) to
         * (620,660); any single non-zero field keeps the device's values.
         */
        private void applyDefaultDetectInfo(DetectRegionConfig detectRegionConfig) {
            if (null == detectRegionConfig) {
                Logger.debug(TAG, "detectInfo is null");
                return;
            }
            // An all-zero line and direction means none was set on the device yet
            if (detectRegionConfig.getX0() == 0 && detectRegionConfig.getY0() == 0
                    && detectRegionConfig.getX1() == 0 && detectRegionConfig.getY1() == 0
                    && detectRegionConfig.getDx0() == 0 && detectRegionConfig.getDy0() == 0
                    && detectRegionConfig.getDx1() == 0 && detectRegionConfig.getDy1() == 0
            ) {
                Logger.info(TAG, "set default vg line");
                detectRegionConfig.setX0(520);
                detectRegionConfig.setY0(300);
                detectRegionConfig.setX1(1000);
                detectRegionConfig.setY1(620);

                detectRegionConfig.setDx0(900);
                detectRegionConfig.setDy0(250);
                detectRegionConfig.setDx1(620);
                detectRegionConfig.setDy1(660);
            }
        }
    }

    @Override
    public void requestData() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void afterRequestData() {

    }

    @Override
    protected void initUI() {
        // Views are looked up before listeners are set because setListeners uses the blinkView
        // field.
        super.initUI();
        findViews();
        setListeners();
    }

    @Override
    public void findViews() {
        scenarioModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_trigger_mode);
        blinkView = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_blink);
        vgLineView = (VGLineView) findViewById(R.id.view_vgline);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until getData has created the presenter.
        if (null != presenter) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_vgline_detect_video);
        // getData runs during onCreate, so the presenter exists before the first onStart.
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first start queries the device; later starts redraw from the cache.
        if (null != presenter) {
            presenter.refreshViews();
        }
        // Hides any loading indicator left visible by a callback that was dropped while the
        // activity was not resumed.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private VGLinePresenter createPresenter(CommonDeviceCapacity device) {
        return new VGLinePresenter(device);
    }

    @Override
    protected void getData() {
        // The base class loads its data first; the three hooks are empty here, and the presenter
        // is created last with no device object.
        super.getData();
        initParams();
        requestData();
        afterRequestData();
        presenter = createPresenter(null);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onPlayerStateChange(int newState) {
        super.onPlayerStateChange(newState);
        // The drawing overlay is shown and enabled only once the player reaches the ready state,
        // so the user draws over live video.
        if (LVPlayerState.STATE_READY.getValue() == newState) {
            vgLineView.setVisibility(View.VISIBLE);
            vgLineView.setVideoPlaying(true);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    @Override
    public void onPlayerError(PlayerException playerException) {
        super.onPlayerError(playerException);
    }

    @Override
    public void onPlayerErrorRetry(PlayerException playerException, long retryTimeMs) {
        super.onPlayerErrorRetry(playerException, retryTimeMs);
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

}
