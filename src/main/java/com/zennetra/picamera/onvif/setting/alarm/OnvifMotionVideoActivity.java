/*
 * Lets the user mark motion-detection areas on a grid laid over an ONVIF camera's live video and
 * saves them to the camera. The launch method stores the device and its alarm settings in
 * TimestampedCache and passes only their keys in the intent, and getData reads the alarm settings
 * back by key. Each onResume decodes the stored mbdesc string into a character grid for HumanView.
 * Saving encodes the grid back, writes it into the same response object and sends it as
 * SK_SETTING_SET_MOTIONDETECT, restoring the previous string if the device rejects it or the call
 * fails.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import foundation.data.app.alarm.util.RectCodec;

/**
 * 录像移动侦测区域设置
 */
public class OnvifMotionVideoActivity extends OnvifBaseVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = OnvifMotionVideoActivity.class.getSimpleName();

    private HumanView humanView = null;
    private LoadingView loadingView = null;

    /**
     * Read from the cache in getData and checked for null before each use; its motion-detect
     * response is the one object both read to draw the grid and changed in place on save.
     */
    private AlarmSettingInfo alarmSettingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_camera_setting_detect_motion_video);
        getData();
    }

    @Override
    public void initView() {
        humanView = findViewById(R.id.view_human);
        loadingView = findViewById(R.id.view_loading);

        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initUI() {
        super.initUI();
        initView();
        initListener();
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String key = getIntent().getStringExtra("extra_data_key_2");
            // The key must be the one launch stored under extra_data_key_2, or the cast gets the
            // wrong object or null.
            alarmSettingInfo = (AlarmSettingInfo) TimestampedCache.getInstance().pop(key);
            initData();
            refreshView();
            loadData();
        }
    }

    /**
     * Called from onResume, so coming back to the screen redraws the grid from whatever mbdesc now
     * holds, which after a failed save is the restored old value.
     */
    private void refreshDetectViews() {
        if (alarmSettingInfo == null || alarmSettingInfo.getMotionDetectResp() == null) {
            Logger.d(TAG, "refreshDetectViews, param is null:" + alarmSettingInfo);
            return;
        }

        String motionDesc = alarmSettingInfo.getMotionDetectResp().getMbdesc();
        char[][] rect = RectCodec.decode(motionDesc);
        humanView.setRectData(rect);
    }

    @Override
    public void refreshView() {

    }

    /**
     * 保存录像移动侦测区域
     */
    private void saveMotionDetectArea() {
        if (alarmSettingInfo == null || alarmSettingInfo.getMotionDetectResp() == null) {
            ToastUtil.show(getString(R.string.param_invalid));
            return;
        }

        // A null grid stops the save quietly, before the loading view is shown, so nothing needs
        // to be hidden again.
        char[][] areaArray = humanView.getRectData();
        if (areaArray == null) {
            Logger.w(TAG, "saveCarDetectAreaOnClick() get desc array from humanView is null.");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        String strDescArray = RectCodec.encode(areaArray);
        MotionDetectResponse response = alarmSettingInfo.getMotionDetectResp();
        // The response is shared with alarmSettingInfo and is changed before sending, so the old
        // string is kept here for both failure paths to put back; this keeps the grid drawn on the
        // next resume in step with what the device holds.
        final String oldDescValue = response.getMbdesc();
        response.setMbdesc(strDescArray);
        String jsonParam = ProtocolUtils.toProtocolJson("SK_SETTING_SET_MOTIONDETECT", response);
        sendSetting(onvifDevice, jsonParam, success -> {
            // The callback may run after the activity is gone, and returning here avoids touching
            // its views.
            if (isDestroyed()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (success) {
                ToastUtil.show(getString(R.string.setting_success));
            } else {
                response.setMbdesc(oldDescValue);
                ToastUtil.show(getString(R.string.setting_failed));
            }
        }, error -> {
            error.printStackTrace();
            loadingView.setVisibility(View.GONE);
            response.setMbdesc(oldDescValue);
            ToastUtil.show(getString(R.string.setting_failed));
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing only empties the grid on screen; the device is unchanged until save is pressed.
        if (id == R.id.view_clean) {
            humanView.clearAll();
        } else if (id == R.id.view_save) {
            saveMotionDetectArea();
        }
    }

    @Override
    public void onPlayerError(PlayerException exception) {
        super.onPlayerError(exception);
    }

    @Override
    public void onPlayerErrorAt(final PlayerException exception, long position) {
        super.onPlayerErrorAt(exception, position);
    }

    @Override
    public void onFinishPlay() {
        super.onFinishPlay();
    }

    /**
     * 相机设置界面入口（键值入口）
     *
     * @param context
     */
    public static void launch(Context context, OnvifDevice device, AlarmSettingInfo alarmSettingInfo) {
        // Both objects travel as cache keys rather than as intent data: the device under
        // extra_data_key, the alarm settings under extra_data_key_2.
        Intent intent = new Intent(context, OnvifMotionVideoActivity.class);
        String dataCache = TimestampedCache.getInstance().put(device);
        intent.putExtra("extra_data_key", dataCache);
        String alarmSettingCache = TimestampedCache.getInstance().put(alarmSettingInfo);
        intent.putExtra("extra_data_key_2", alarmSettingCache);
        context.startActivity(intent);
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The overlay is shown only once video has rendered, so areas are drawn over a visible
        // picture.
        humanView.setVideoPlaying(true);
        humanView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDetectViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the loading view on each start, so a spinner left visible when the screen was
        // left does not stay up on return.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the overlay while stopped; the next first rendered frame shows it again.
        humanView.setVideoPlaying(false);
        humanView.setVisibility(View.INVISIBLE);
    }
}
