/*
 * Shows the camera video with a VGLineView overlay for drawing a line-crossing region. The same
 * screen holds a blink switch and entries to the scenario and trigger-mode screens. getData pops
 * the alarm settings from TimestampedCache and does not close the screen when they are missing, so
 * each method checks alarmInfo for null. Each onResume queues an idle-time refresh that copies
 * points, blink and scenario text from the config into the views. The save button writes the
 * overlay's four points into the config and sends it as JSON. The blink switch sends its change at
 * once and restores the old value on a false result.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.alarm.OnvifBaseVideoActivity;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.option.OptionTexts;

import foundation.data.app.alarm.util.RectCodec;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 加强型越界警戒视频设置页面
 */
public class OnvifVGLineVideoActivity extends OnvifBaseVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = OnvifVGLineVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 sceneModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    private VGLineView vgLineView = null;
    private LoadingView loadingView = null;
    private AlarmSettingInfo alarmInfo;

    /**
     * Reads the switch state when the switch is clicked and sends it: checked becomes 1 and
     * unchecked becomes 0. Example: the stored blink is 0 and the switch is now checked. The
     * config gets 1 and is sent. A false result puts 0 back in the config, unchecks the switch and
     * shows a toast.
     */
    private void saveBlink() {
        if (alarmInfo == null || alarmInfo.getVgLineDetectResp() == null) {
            ToastUtil.show(getString(R.string.param_invalid));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The previous value is saved so the failure callbacks can restore it.
        final int oldBlink = alarmInfo.getVgLineDetectResp().getBlink();
        final int blink = blinkSwitch.isChecked() ? 1 : 0;
        alarmInfo.getVgLineDetectResp().setBlink(blink);

        String JSON = ProtocolUtils.buildJson("SK_SETTING_SET_VGLINEDETECT", alarmInfo.getVgLineDetectResp());

        sendSetting(onvifDevice, JSON, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // If the screen is gone, the result is ignored and the loading view is left alone.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // On failure the config and the switch are both restored.
                if (!aBoolean) {
                    // recover alarmInfo blink value on failed
                    alarmInfo.getVgLineDetectResp().setBlink(oldBlink);
                    blinkSwitch.setChecked(oldBlink == 1);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                // recover alarmInfo blink value on failed
                alarmInfo.getVgLineDetectResp().setBlink(oldBlink);
                ToastUtil.show(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Copies the config into the views. updateVgLineViews reads points 0 to 3, so the config must
     * hold at least four points.
     */
    private void refreshDetectViews() {
        if (alarmInfo == null || alarmInfo.getVgLineDetectResp() == null) {
            Logger.error(TAG, "refreshDetectViews detectInfo: null");
            return;
        }
        VgLineDetectConfig detectInfo = alarmInfo.getVgLineDetectResp();
        updateVgLineViews(detectInfo);
        // Blink is treated as on only when its value is exactly 1.
        blinkSwitch.setChecked(detectInfo.getBlink() == 0x01);
        sceneModeView.setOptionText(OptionTexts.ScenarioModeText.getText(getBaseContext(), alarmInfo.getVgLineDetectResp().getScenarioMode()));
    }

    private void saveCrossBorderLine() {
        List<Point> pointList = vgLineView.getRectPointList();

        // With fewer than four points or none at all, four (0,0) points are sent instead.
        // updateVgLineViews then sees a zero first and second point and leaves the overlay empty.
        if (pointList == null || pointList.size() < 4) {
            String logHint = pointList != null ? "size: " + pointList.size() + " < 4" : "is null";

            Logger.debug(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList " + logHint);

            pointList = new ArrayList<Point>(4);
            for (int i = 0; i < 4; i++) {
                pointList.add(new Point(0, 0));
            }
        }

        // This null check runs after the placeholder list is built, so an invalid config is
        // reported before anything is stored or sent.
        if (alarmInfo == null || alarmInfo.getVgLineDetectResp() == null) {
            ToastUtil.show(getString(R.string.param_invalid));
            return;
        }

        alarmInfo.getVgLineDetectResp().setPoints(pointList);

        loadingView.setVisibility(View.VISIBLE);

        // Unlike the blink and mode screens, the new points are not rolled back if the send fails.
        String JSON = ProtocolUtils.buildJson("SK_SETTING_SET_VGLINEDETECT", alarmInfo.getVgLineDetectResp());

        sendSetting(onvifDevice, JSON, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (aBoolean) {
                    ToastUtil.show(getString(R.string.setting_success));
                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                ToastUtil.show(getString(R.string.setting_failed));
            }
        });
    }

    public static void launch(Context context, OnvifDevice device, AlarmSettingInfo alarmInfo) {
        Intent intent = new Intent(context, OnvifVGLineVideoActivity.class);
        String deviceKey = TimestampedCache.getInstance().put((device));
        intent.putExtra("extra_data_key", deviceKey);
        String alarmInfoKey = TimestampedCache.getInstance().put(alarmInfo);
        intent.putExtra("extra_data_key_2", alarmInfoKey);
        context.startActivity(intent);
    }

    /**
     * Maps a trigger index to its display text and shows it on the trigger-mode row.
     */
    private void updateTriggerModeText(int trigger) {
        triggerModeView.setOptionText(OptionTexts.TriggerModeText.getText(this, trigger));
    }

    /** 若vgline detectInfo 中x y 都为0则不填充 */
    private void updateVgLineViews(VgLineDetectConfig detectInfo) {
        // get(3) throws if the list has fewer than four points; saveCrossBorderLine always stores
        // four.
        List<Point> pointList = detectInfo.getPoints();
        Point point1 = pointList.get(0);
        Point point2 = pointList.get(1);
        Point point3 = pointList.get(2);
        Point point4 = pointList.get(3);

        Logger.debug(TAG, String.format("updateVGLineViews: p1:%s,p2:%s,p3:%s,p4:%s", point1.toString(), point2.toString(), point3.toString(), point4.toString()));

        // Only the first two points are checked. If both are (0,0), the overlay and the trigger
        // text are left unchanged.
        if (point1.x == 0 && point1.y == 0 && point2.x == 0 && point2.y == 0) {
            return;
        }
        // The index from RectCodec.orientation drives both the trigger text and the overlay. A
        // result of -1 becomes 0, so it shows the text for index 0.
        int idx = RectCodec.orientation(point1, point2, point3, point4);
        if (idx == -1) {
            idx = 0;
        }
        updateTriggerModeText(idx);
        vgLineView.setPoints(point1, point2, point3, point4, idx);
    }

    @Override
    public void onPlayerError(PlayerException e) {
        super.onPlayerError(e);
    }

    @Override
    public void initViews() {
        sceneModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_trigger_mode);

        blinkSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_blink);

        vgLineView = (VGLineView) findViewById(R.id.view_vgline);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent != null) {
            String cacheKey = getIntent().getStringExtra("extra_data_key_2");
            // Unlike the two mode screens, the object is not put back into the cache and a null
            // result does not close the screen.
            alarmInfo = (AlarmSettingInfo) TimestampedCache.getInstance().pop(cacheKey);

            initParams();
            initPresenter();
            loadData();
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initUI() {
        // The base class's initUI runs first, then the views of this screen are looked up.
        super.initUI();

        initViews();
        initListeners();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initListeners() {
        // Save and clean are wired by id; the remaining rows and the switch also use this activity
        // as listener.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);

        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);

        blinkSwitch.setOnClickListener(this);

        // hide scenario mode
        sceneModeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_clean:
                // Clears only the drawing. Nothing is sent until save is pressed.
                vgLineView.clear();
                break;
            case R.id.view_save:
                saveCrossBorderLine();
                break;
            case R.id.view_setting_scenario_mode:
                if (alarmInfo != null && alarmInfo.getVgLineDetectResp() != null) {
                    // The same settings object is passed on, and the child screen gets it from the
                    // cache. After returning, onResume refreshes from alarmInfo.
                    OnvifVGLineScenarioActivity.launch(this, onvifDevice, alarmInfo);
                } else {
                    ToastUtil.show(getString(R.string.illegal_state));
                }
                break;
            case R.id.view_setting_trigger_mode:
                if (alarmInfo != null && alarmInfo.getVgLineDetectResp() != null) {
                    OnvifVGLineTriggerModeActivity.launch(this, onvifDevice, alarmInfo);
                } else {
                    ToastUtil.show(getString(R.string.illegal_state));
                }
                break;
            case R.id.view_setting_blink:
                saveBlink();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_device_setting_vgline_detect_video);
        getData();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The overlay is shown and told that video is playing only after the first frame is drawn.
        vgLineView.setVisibility(View.VISIBLE);
        vgLineView.setVideoPlaying(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs refreshDetectViews once, when the main thread's message queue has no work left.
        // Returning false removes the handler, and every onResume adds a new one.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshDetectViews();

                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // INVISIBLE hides the loading view but keeps its space in the layout, unlike GONE.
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
    public void initPresenter() {

    }

    @Override
    public void onPlayerErrorDetail(PlayerException e, long errCode) {
        super.onPlayerErrorDetail(e, errCode);
    }
}
