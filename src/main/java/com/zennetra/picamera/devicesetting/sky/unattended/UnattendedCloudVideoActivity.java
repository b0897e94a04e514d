/*
 * Shows the cloud recording and the call details for one unattended-alert call record, which
 * arrives through a cache key in the launching intent. onCreate reads the record and looks up the
 * camera by IoT id. It then builds the player and asks videoLoader for that day's cloud clips,
 * running on the activity's executor. The query callback starts the first clip that begins at or
 * after the event time, or hands off to UnattendedPVRVideoActivity when the day has no clips.
 * onStart reattaches the player listeners, onStop stops playback, and handleMessage restarts cloud
 * playback on MSG_RESTART_PLAYER.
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
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.cloudvideo.CloudRecordFileItem;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnattendedCloudVideoActivity extends BaseActivity implements MessageHandler.HandlerCallback {

    private PlayerView playerView = null;
    private AliHlsPlayerHelper player = null;
    private List<TimeItem> videoList;
    private CallRecord messageInfo;
    private BooleanSetting audioSetting = null;
    private CameraInfo device;
    /**
     * Three worker threads used by videoLoader through getExecutor; shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private CameraConnectingView connectingView = null;
    private TextView deviceNameView;
    private TextView eventTypeView;
    private TextView eventTimeView;
    private TextView callPhoneView;
    private TextView beCalledPhoneView;
    private TextView callTimeView;
    private TextView snView;
    private TextView copyButton;
    private TextView gotoVideoButton;
    /**
     * isPostToMainThread returns true, so onSuccess and onFailure run where they can update the
     * connecting view and start the player.
     */
    private VideoTimeItemRequestHelper.TimeItemCallback videoQueryCallback = new VideoTimeItemRequestHelper.TimeItemCallback<TimeItem>() {
        @Override
        public boolean isPostToMainThread() {
            return true;
        }

        @Override
        public void onSuccess(String requestId, int dataSeq, List<TimeItem> result) {
            if(result != null && result.size() > 0) {
                videoList = result;
                // 找到要立刻播放的片头
                for(TimeItem item : videoList) {
                    // Picks the first clip whose start is at or after the event time. With clips
                    // starting at 10:00 and 10:05 and an event at 10:03, the 10:05 clip plays. If
                    // every clip starts earlier, nothing is started and the loading animation
                    // keeps running. The mute flag is taken directly from
                    // audioSetting.isEnabled(), so true mutes.
                    if(item.getStartTime() >= messageInfo.getGmtCreateTime()) {
                        player.setMuted(audioSetting.isEnabled());
                        player.startRecordItem(item);
                        break;
                    }
                }
            } else {
                // 直接退出到传统的pvr
                connectingView.stopIconAnimation();
                connectingView.setLoadingTips(getString(R.string.str_no_videotape));
                UnattendedPVRVideoActivity.launch(UnattendedCloudVideoActivity.this, device, messageInfo);
                UnattendedCloudVideoActivity.this.finish();
            }
        }

        @Override
        public void onFailure(String requestId, int dataSeq, int what, String errorMsg) {
            // A failed query only shows the no-video tip; unlike an empty result, it does not fall
            // back to the PVR page.
            Logger.d(TAG, "errorMsg =" + errorMsg);
            connectingView.stopIconAnimation();
            connectingView.setLoadingTips(getString(R.string.str_no_videotape));
        }
    };
    /**
     * Loads the day's cloud clips through the player and converts them to TimeItem. The helper
     * gets the activity's executor from getExecutor.
     */
    private VideoTimeItemRequestHelper<TimeItem> videoLoader = new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.TimeItemDataSource<TimeItem>() {
        @Override
        public ApiResponse<List<TimeItem>> loadTimeItems(String requestId, int dataSeq) {
            // The field is copied to a local because onDestroy sets player to null; once the
            // player is gone, an empty response is returned instead of querying.
            final AliHlsPlayerHelper currentPlayer = player;
            if(currentPlayer == null) {
                return new ApiResponse<>();
            }
            ApiResponse<List<CloudRecordFileItem>> apiResponse = currentPlayer.queryCloudVideos(requestId, dataSeq);
            // 转换为TimeItem
            List<TimeItem> timeItems = new ArrayList<>();
            // Each cloud file keeps its start and end time and file name. The code and message are
            // copied from the original response, so the caller sees the original status.
            for(CloudRecordFileItem item: apiResponse.getData()) {
                TimeItem timeItem = new TimeItem(item.getStartTime(), item.getEndTime());
                timeItem.setFileName(item.getValue().getFileName());
                timeItems.add(timeItem);
            }

            final ApiResponse<List<TimeItem>> wrapperResponse = new ApiResponse<>();
            wrapperResponse.setData(timeItems);
            wrapperResponse.setCode(apiResponse.getCode());
            wrapperResponse.setMessage(apiResponse.getMessage());

            return wrapperResponse;
        }

        @Override
        public void saveTimeItems(String requestId, List<TimeItem> result) {
            // Marks this requestId as queried in the player's state holder, but only while the
            // player exists and a result came back.
            if(player != null && result != null) {
                player.getStateHolder().markQueried(requestId);
            }
        }

        @Override
        public ExecutorService getExecutor() {
            return executor;
        }
    });

    private MessageHandler messageHandler = new MessageHandler(this);

    private void loadVideosForDay(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The player formats the day string. That string serves as the player source and as the
        // request id, and 99 is passed as the data sequence.
        String day = player.formatDayMillisAlt(time);
        player.setSource(day);
        videoLoader.requestTimeItemList(day, 99, videoQueryCallback);
    }

    private void restartPlayer(Message msg) {
        // Restart requests that arrive while the activity is not started are dropped. Otherwise
        // cloud playback resumes only when the player reports its restart state.
        if (!isStartedState()) {
            // when activity is not running, ignore resume event
            return;
        }
        if (player.isOnRestartState()) {
            player.startCloudPlayback();
        }
    }

    /**
     * Runs on every onStart: clears the view, swaps in fresh listeners and shows the connecting
     * animation, which the first rendered frame hides again.
     */
    private void resetPlayerState() {
        playerView.reset();

        clearPlayerListeners();
        setPlayerListeners();

        connectingView.startIconAnimation();
        connectingView.setVisibility(View.VISIBLE);
    }


    private void clearPlayerListeners() {
        if (player == null) {
            return;
        }
        // The first-frame and prepared listeners are set to null, while the error and state
        // listeners are replaced by empty implementations rather than null.
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);
        player.setPlayerErrorListener(new PlayerCallback() {

            @Override
            public void onPlayerErrorRetry(PlayerException error, long position) {

            }

            @Override
            public void onPlayerError(PlayerException error) {

            }

            @Override
            public void onPlaybackStopped() {

            }
        });
        player.setStateListener(new OnPlayerStateChangedListener() {

            @Override
            public void onPlayerStateChange(int state) {

            }
        });
    }

    private void setPlayerListeners() {
        if (player == null) {
            return;
        }

        player.setFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                // stop animation
                connectingView.stopIconAnimation();
                connectingView.setVisibility(View.GONE);
            }
        });

        player.setCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger.d(TAG, " onCompletion !!");
            }
        });

        // When the clip list is already loaded, for example when returning after onStop stopped
        // playback, playback restarts from the same clip the query callback chose. While the query
        // is still pending, videoList is null and the callback starts playback instead.
        if(videoList != null) {
            // 找到要立刻播放的片头
            for(TimeItem item : videoList) {
                if(item.getStartTime() >= messageInfo.getGmtCreateTime()) {
                    player.setMuted(audioSetting.isEnabled());
                    player.startRecordItem(item);
                    break;
                }
            }
        }
    }


    /**
     * Only a cache key travels in the intent; the call record itself is stored in
     * TimestampedCache, and getData pops it back by that key.
     */
    public static void launch(@NonNull Context context, @NonNull CameraInfo device, @NonNull CallRecord msgInfo) {
        Intent intent = new Intent(context, UnattendedCloudVideoActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        String key = TimestampedCache.getInstance().put(msgInfo);
        intent.putExtra("extra_message_info", key);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart()");
        // we don't want screen tuns off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        resetPlayerState();
    }

    private void stopPlayback() {
        if (player == null) {
            return;
        }

        // Mutes a playing stream before stopping it. The completion listener is dropped first, so
        // stopping does not report a completion.
        if (player.isPlaying()) {
            player.setMuted(true);
        }

        player.setCompletionListener(null);
        player.stop();
        player.onHostDestroy();
    }

    // base class methods
    @Override
    protected void getData() {
        Intent intent = getIntent();
        String msgInfoKey = intent.getStringExtra("extra_message_info");
        // Called from onCreate before any view is filled, because most of the labels read
        // messageInfo.
        messageInfo = (CallRecord) TimestampedCache.getInstance().pop(msgInfoKey);
    }

    @Override
    protected void initUI() {
        playerView = findViewById(R.id.view_player);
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
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unattended_video);
        // get data from intent
        getData();
        // The startup config's enabled flag is what each playback start passes to setMuted.
        audioSetting = App.getInstance().getStartupConfig();
        // get camera info
        Intent intent = this.getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        device = App.getInstance().getSessionHolder().getCameraById(iotId);
        // player
        player = new AliHlsPlayerHelper(this, device);
        player.createPlayer();
        player.setTextureView(playerView);

        // query and play immediately
        loadVideosForDay(messageInfo.getGmtCreateTime());

        deviceNameView.setText(device.getDisplayName());
        eventTypeView.setText(messageInfo.getAlarmName());
        eventTimeView.setText(messageInfo.getCreateTime());
        // The official telephone number is shown with a leading "0" after the label.
        callPhoneView.setText(getResources().getString(R.string.call_phone) + "0" + messageInfo.getOfficialTelephone());
        beCalledPhoneView.setText(getResources().getString(R.string.be_called_phone) + messageInfo.getPhone());
        String callTime = "";
        // State 1 shows the call duration as minutes:seconds, so 125 seconds gives "02:05" and a
        // negative duration gives "00:00". State 2 shows hung up and state 4 shows busy. State 3
        // and any other value show not answered.
        switch (messageInfo.getCallState()) {
            case 1:
                int duration = (messageInfo.getDuration() <= 0 ? 0 : messageInfo.getDuration());
                callTime = String.format("%02d:%02d", duration / 60, duration % 60);
                break;
            case 2:
                callTime = getResources().getString(R.string.hungup);
                break;
            case 3:
                callTime = getResources().getString(R.string.not_get_call);
                break;
            case 4:
                callTime = getResources().getString(R.string.busy_call);
                break;
            default:
                callTime = getResources().getString(R.string.not_get_call);
                break;
        }
        callTimeView.setText(getResources().getString(R.string.call_time) + callTime);
        // The serial line shows the device name, the same value the copy button puts on the
        // clipboard.
        snView.setText(getResources().getString(R.string.onvif_sn) + device.getDeviceName());

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, device.getDeviceName());
                // 将ClipData内容放到系统剪贴板里。
                clipboardManager.setPrimaryClip(mClipData);
                ToastUtil.show(String.format(getResources().getString(R.string.copy_success), getResources().getString(R.string.device_sn)));
            }
        });

        gotoVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 新开pvr页面
                MessageRecord messageRecord = new MessageRecord(new IotMessage());
                messageRecord.setTime(messageInfo.getGmtCreateTime());
                DeviceUtils.openPvrPage(UnattendedCloudVideoActivity.this, device, messageRecord);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the loader's data source sees a null player and returns empty responses.
        // Shutting down the executor stops it from accepting new tasks.
        player.releasePlayer();
        player = null;
        executor.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");

        // Clears the base class's subscriptions and only mutes; the player is fully stopped later
        // in onStop.
        compositeDisposable.clear();
        player.setMuted(true);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // we don't want screen tuns off
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        stopPlayback();
    }

    @Override
    public void handleMessage(Message message) {
        // Only the restart message is handled; any other what value is logged and ignored.
        if(MSG_RESTART_PLAYER == message.what) {
            Logger.d(TAG, "MSG_RESTART_PLAYER");
            restartPlayer(message);
            return;
        } else {
            Log.w(TAG, "handleMessage. unhandle message what: " + message.what);
        }
    }

    private static final int MSG_RESTART_PLAYER = 1;
}
