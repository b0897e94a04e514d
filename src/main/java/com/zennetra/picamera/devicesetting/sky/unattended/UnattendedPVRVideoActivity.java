/*
 * Detail screen for one call record: it shows the device, alarm, phone numbers, call outcome and
 * serial number, and plays the recorded video from the record's creation time. launch passes the
 * device id and a TimestampedCache key; onCreate pops the record, looks up the camera, builds the
 * player and fills the text views. Playback follows the visible lifecycle: onStart starts it and
 * keeps the screen on, onPause mutes, onStop stops it and clears the flag, and onDestroy releases
 * the player.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnattendedPVRVideoActivity extends BaseActivity implements MessageHandler.HandlerCallback {

    /**
     * The Message.what value that handleMessage treats as a restart request.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    private PlayerView playerView = null;
    private PvrPlayerHelper player = null;
    private BooleanSetting settings = null;
    private CameraConnectingView connectingView = null;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private MessageHandler handler = new MessageHandler(this);

    //UI
    private TextView deviceNameView;
    private TextView eventTypeView;
    private TextView eventTimeView;
    private TextView callPhoneView;
    private TextView beCalledPhoneView;
    private TextView callTimeView;
    private TextView snView;

    private TextView copyButton;
    private TextView gotoVideoButton;
    private CallRecord messageInfo;

    //处理播放出错
    private void restartPlayer(Message msg) {
        if (!isStartedState()) {
            return;
        }
        if (player.checkPlayable()) {
            player.restartAtPosition();
        }
    }

    /**
     * The view is prepared and listeners bound before start; the connecting animation runs until
     * the first-frame callback hides it.
     */
    private void startPlayback() {
        //准备并发起播放
        playerView.prepare();
        bindPlayerListeners();
        startPlayer();
        //加载动画显示
        connectingView.startIconAnimation();
        connectingView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the first-frame and prepared listeners to null and installs error and state callbacks
     * that only log; startPlayer, called next, installs the real first-frame listener.
     */
    private void bindPlayerListeners() {
        if (player == null) {
            return;
        }
        //渲染第一帧回调
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);

        //播放异常回调
        player.setErrorCallback(new PlayerCallback() {
            @Override
            public void onPlayerError(PlayerException e) {
                Logger.log(TAG, "onFatalError=" + e.getMessage());
            }

            @Override
            public void onPlayerErrorRetry(PlayerException e, long delay) {
                Logger.log(TAG, "tryRestartPlayer=" + e.getMessage());
            }

            @Override
            public void onPlaybackStopped() { }
        });
        //播放状态回调
        player.setPlayerStateListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int state) { }
        });
    }



    private void startPlayer() {
        if (player == null) {
            return;
        }
        //渲染第一帧回调
        player.setFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                connectingView.stopIconAnimation();
                connectingView.setVisibility(View.GONE);
            }
        });

        //播放完毕回调
        player.setCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger.log(TAG, " onCompletion !!");
            }
        });

        // Mute follows the startup setting, and playback starts at the record's gmtCreateTime.
        player.setMute(settings.isEnabled());
        player.start(messageInfo.getGmtCreateTime());
    }
    /**
     * The record itself goes into TimestampedCache; only its key and the device's iot id travel as
     * intent extras, and getData and onCreate read them back.
     */
    public static void launch(@NonNull Context context, @NonNull CameraInfo info, @NonNull CallRecord message) {
        Intent intent = new Intent( context, UnattendedPVRVideoActivity.class);
        intent.putExtra("extra_iot_id", info.getIotId());
        intent.putExtra("extra_message_info", TimestampedCache.getInstance().put(message));
        context.startActivity(intent);
    }


    /**
     * Mutes first if still playing, drops the completion listener, then stops and clears the
     * player's state; the null check makes calls after onDestroy do nothing.
     */
    private void stopPlayback() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.setMute(true);
        }
        player.setCompletionListener(null);
        player.stop();
        player.clearState();
    }



    @Override
    protected void getData() {
        String key = getIntent().getStringExtra("extra_message_info");
        messageInfo = (CallRecord) TimestampedCache.getInstance().pop(key);
        Log.v(TAG,"unattendedMessage="+messageInfo.getGmtCreateTime() + " getCreateTime= " + messageInfo.getCreateTime());
    }

    @Override
    public void handleMessage(Message msg) {
        if (MSG_RESTART_PLAYER == msg.what) {
            Logger.log(TAG,"MSG_RESTART_PLAYER");
            restartPlayer(msg);
            return;
        }
        Log.w(TAG,"handleMessage. unhandle message what: " + msg.what);
    }

    @Override
    protected void initUI() {
        playerView =findViewById(R.id.view_player);

        deviceNameView = findViewById(R.id.device_name);
        eventTypeView = findViewById(R.id.event_type);
        eventTimeView = findViewById(R.id.event_time);
        callPhoneView = findViewById(R.id.call_phone);
        beCalledPhoneView = findViewById(R.id.be_called_phone);
        callTimeView = findViewById(R.id.call_time);
        snView = findViewById(R.id.sn);
        copyButton = findViewById(R.id.copy);
        gotoVideoButton = findViewById(R.id.goto_video_page);



        connectingView = findViewById(R.id.view_connecting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unattended_video);

        // getData pops the record out of the cache and must run before anything reads messageInfo;
        // the camera is then found by the iot id that launch put in the intent.
        getData();
        settings = App.getInstance().getStartupConfig();
        String cameraId = getIntent().getStringExtra("extra_iot_id");
        final CameraInfo cameraInfo = App.getInstance().getSessionHolder().getCameraById(cameraId);


        // The player is built and attached to the view here, but playback only begins in onStart.
        player = new PvrPlayerHelper(cameraInfo);
        player.createPlayer();
        player.setTextureView(playerView);
        deviceNameView.setText(cameraInfo.getDisplayName());
        eventTypeView.setText(messageInfo.getAlarmName());
        eventTimeView.setText(messageInfo.getCreateTime());
        // The official number is shown with a "0" put in front of it.
        callPhoneView.setText(getResources().getString(R.string.call_phone) + "0"+messageInfo.getOfficialTelephone());
        beCalledPhoneView.setText(getResources().getString(R.string.be_called_phone) + messageInfo.getPhone());

        String callTime;
        //呼叫状态 0：未接听 1：已接听 2：已挂断 3：未接通 4: 设备忙
        switch (messageInfo.getCallState()){
            case 0:
            case 3:
                callTime = getResources().getString(R.string.not_get_call);
                break;
            case 1:
                // Duration is in seconds. Negative values are clamped to 0 before formatting.
                final int length = messageInfo.getDuration() > 0 ? messageInfo.getDuration() : 0 ;
                // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as "02:05";
                // minutes are not capped, so 3600 seconds shows "60:00".
                callTime =  String.format("%02d:%02d", length / 60, length % 60);
                break;
            case 2:
                callTime = getResources().getString(R.string.hungup);
                break;
            case 4:
                callTime = getResources().getString(R.string.busy_call);
                break;
            default:
                callTime = getResources().getString(R.string.not_get_call);

        }
        callTimeView.setText(getResources().getString(R.string.call_time) + callTime);
        snView.setText(getResources().getString(R.string.onvif_sn) + cameraInfo.getDeviceName());

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the device name, the same value shown after the serial number label, as
                // unlabeled plain text.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, cameraInfo.getDeviceName()));
                ToastUtil.show(String.format(getResources().getString(R.string.copy_success),getResources().getString(R.string.device_sn)));
            }
        });


        gotoVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recorded-video page for this device with a new message record that
                // carries only this call's gmtCreateTime.
                MessageRecord record = new MessageRecord(new IotMessage());
                record.setGmtCreateTime(messageInfo.getGmtCreateTime());
                DeviceUtils.openPvrPage(UnattendedPVRVideoActivity.this,cameraInfo,record);
            }
        });


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after release makes bindPlayerListeners, startPlayer and stopPlayback
        // return early if they run later.
        player.release();
        player = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause");
        compositeDisposable.clear();
        // Pausing only mutes; the player keeps running until onStop stops it.
        player.setMute(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart()");
        // The screen stays on from onStart until onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startPlayback();
    }


    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopPlayback();
    }
}
