/*
 * Shows the incoming-call screen for a camera device. It finds out which device is calling from
 * the launch extras or push payloads, then looks up the matching camera. It rings and vibrates
 * until the user hangs up, answers by voice or answers by video. While it rings, a handler message
 * reschedules itself and asks the device for its call status every two seconds on an io thread;
 * the result goes back on the main thread to a callback that updates or closes the screen.
 * onCreate runs readDeviceFromIntent, loadCameraInfo and initUI in that order, because each one
 * reads state set by the one before; onDestroy cancels pending messages, queries and ringing.
 */
package com.zennetra.picamera.camera.videocall;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.bean.CallStatus;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.ToastUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class VideoCallUIActivity extends BaseActivity implements MessageHandler.HandlerCallback, NetworkStateListener
{
    /**
     * Message codes for the handler. handleMessage dispatches on them, and onDestroy removes all
     * four.
     */
    public static final int MSG_HANGUP_CHECK = 2;
    private static final int MSG_FINISH_ACTIVITY = 4;
    private static final int MSG_REQUEST_CALL_STATE = 3;
    private static final int MSG_RESTART_PLAYER = 1;

    private static final String TAG = VideoCallUIActivity.class.getSimpleName();
    private CameraInfo cameraInfo;
    private String deviceName;
    /**
     * Created in onCreate only when a camera is found. While it is null, each status query returns
     * the default status -1.
     */
    private BaseIOTDevice iotDevice = null;
    private MessageHandler handler = new MessageHandler(this);
    private boolean active = true;
    /**
     * When true, a MSG_HANGUP_CHECK message returns at once and does not requeue itself.
     */
    private boolean ignoreHangup = false;
    /**
     * Starts as true, but readDeviceFromIntent overwrites it from a launch extra that defaults to
     * false, so a launch without that extra rings.
     */
    private boolean answered = true;
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Set when the payload's callEndTime has already passed. initUI then skips ringing and shows
     * the caller-hung-up state.
     */
    private boolean callExpired = false;
    /**
     * Collects every status-query subscription so that onDestroy can cancel the ones still
     * running.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable statusDisposable = null;
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;

    private ImageView hangupButton;
    private ImageView answerButton;
    private ImageView videoAnswerButton;
    private TextView answerTextView;
    private TextView inviteHintView;
    private TextView nicknameView;

    /**
     * A callback that ignores the status. The hangup check uses it, so that check polls but does
     * not act on the result.
     */
    public class NoOpStatusHandler implements StatusCallback
    {
        @Override
        public void onCallStatus(CallStatus callStatus)
        {
        }
    }

    /**
     * Runs on the main thread and maps the device's call status to the screen. Status 1 closes the
     * screen, and status 2 changes the labels and queues MSG_FINISH_ACTIVITY for 10000 ms later.
     * -1, which is the default from queryCallStatus, and any other value change nothing.
     */
    public class CallStatusHandler implements StatusCallback
    {
        @Override
        public void onCallStatus(CallStatus callStatus)
        {
            if (callStatus == null) return;
            // end call
            if (callStatus.getStatus() == 1)
            {
                VideoCallUIActivity.this.finish();
            }
            else
            // caller hung up: show the hint and close the screen later
            if (callStatus.getStatus() == 2)
            {
                VideoCallUIActivity.this.answerTextView.setText(R.string.replay);
                VideoCallUIActivity.this.inviteHintView.setText(R.string.caller_hangup);
                // Polling keeps going after status 2, so each later poll that still sees 2 queues
                // another finish. The one queued first closes the screen 10000 ms after status 2
                // was first seen.
                handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 10000L);
            }
        }
    }

    /**
     * Receives a status on the main thread after a query completes.
     */
    public interface StatusCallback
    {
        void onCallStatus(CallStatus callStatus);
    }

    /**
     * Reads device properties on an io thread and delivers the result on the main thread, so
     * callbacks may touch views. On success the callback gets a non-null status: -1 when there is no
     * device or the device reports no call status. Every subscription goes into disposables, so
     * onDestroy cancels the ones still pending.
     */
    private void queryCallStatus(StatusCallback statusCallback)
    {
        // Each call replaces statusDisposable, but earlier subscriptions remain tracked in
        // disposables.
        statusDisposable = Single.create(new SingleOnSubscribe<CallStatus>(){

            @Override
            public void subscribe(SingleEmitter<CallStatus> emitter)
                    throws Exception
            {
                CallStatus status = null;
                if (iotDevice != null)
                {
                    // A blocking read. It runs on the io scheduler set below, so the main thread
                    // is not held.
                    DeviceProperty properties = iotDevice.getPropertiesSync();
                    // Only a DeviceProperties result carries the voice call status; any other
                    // property type leaves status null.
                    if (properties instanceof DeviceProperties)
                    {
                        Logger.debug(TAG, "VoiceCallStatus" + ((DeviceProperties) properties).getVoiceCallStatus());
                        if (((DeviceProperties) properties).getVoiceCallStatus() != null)
                        {
                            status = (CallStatus) ((DeviceProperties) properties).getVoiceCallStatus().getValue();
                        }
                    }
                }

                if (status == null)
                {
                    Logger.warn(TAG, "use default voiceCallStatus");
                    status = new CallStatus();
                    status.setStatus(-1);
                }
                emitter.onSuccess(status);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CallStatus>()
                {
                    @Override
                    public void accept(CallStatus status) throws Exception
                    {
                        statusCallback.onCallStatus(status);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // A failed read is only logged and the callback is not called. The next
                        // poll, already queued by handleMessage, tries again.
                        Logger.error(TAG, "query call status failed: " + throwable);
                    }
                });

        disposables.add(statusDisposable);
    }

    /**
     * Works out deviceName and the expiry flag. A name passed through start() wins. Otherwise the
     * payload extras are tried in a fixed order, and the first one whose JSON has a non-empty
     * deviceKey is used. If none has one, the plain deviceKey and callEndTime extras are scanned.
     */
    private void readDeviceFromIntent()
    {
        Intent intent = this.getIntent();
        ignoreHangup = intent.getBooleanExtra("extra_data_key", false);
        answered = intent.getBooleanExtra("extra_data_key_2", false);
        deviceName = intent.getStringExtra("extra_device_name");

        // When start() supplied a name, payload parsing is skipped and callExpired stays false.
        if (!TextUtils.isEmpty(deviceName)) return;

        Gson gson = new Gson();
        // device key from a Huawei push payload
        String huaweiMsgJsonString = parseHuaweiMessage(intent);
        if (!TextUtils.isEmpty(huaweiMsgJsonString))
        {
            CallInfo callInfo = gson.fromJson(huaweiMsgJsonString, CallInfo.class);
            if (callInfo != null && !TextUtils.isEmpty(callInfo.getDeviceKey()))
            {
                deviceName = callInfo.getDeviceKey();
                // callEndTime is read as epoch milliseconds. For example, if it parses to 1000 and
                // the clock is past that, callExpired becomes true and the screen will not ring.
                Long callEndTime = Long.valueOf(callInfo.getCallEndTime());
                if(System.currentTimeMillis() > callEndTime){
                    callExpired = true;
                }
                return;
            }
        }

        // device key from a Xiaomi push payload
        String xiaomiMsgJsonString = parseXiaomiMessage(intent);
        if (!TextUtils.isEmpty(xiaomiMsgJsonString))
        {
            CallInfo callInfo = gson.fromJson(xiaomiMsgJsonString, CallInfo.class);
            if (callInfo != null && !TextUtils.isEmpty(callInfo.getDeviceKey()))
            {
                deviceName = callInfo.getDeviceKey();
                Long callEndTime = Long.valueOf(callInfo.getCallEndTime());
                if(System.currentTimeMillis() > callEndTime){
                    callExpired = true;
                }
                return;
            }
        }

        // device key from an OPPO push payload
        String oppoMsgJsonString = parseOppoMessage(intent);
        if (!TextUtils.isEmpty(oppoMsgJsonString))
        {
            CallInfo callInfo = gson.fromJson(oppoMsgJsonString, CallInfo.class);
            if (callInfo != null && !TextUtils.isEmpty(callInfo.getDeviceKey()))
            {
                deviceName = callInfo.getDeviceKey();
                Long callEndTime = Long.valueOf(callInfo.getCallEndTime());
                if(System.currentTimeMillis() > callEndTime){
                    callExpired = true;
                }
                return;
            }
        }

        // device key from a vivo push payload
        String vivoMsgJsonString = parseVivoMessage(intent);
        if (!TextUtils.isEmpty(vivoMsgJsonString))
        {
            CallInfo callInfo = gson.fromJson(vivoMsgJsonString, CallInfo.class);
            if (callInfo != null && !TextUtils.isEmpty(callInfo.getDeviceKey()))
            {
                deviceName = callInfo.getDeviceKey();
                Long callEndTime = Long.valueOf(callInfo.getCallEndTime());
                if(System.currentTimeMillis() > callEndTime){
                    callExpired = true;
                }
                return;
            }
        }

        // plain intent extras
        Bundle bundle = intent.getExtras();
        // Fallback used when no payload gave a device key. Both keys are checked on every extra,
        // so the order in which keys are iterated does not matter. Values that are not strings are
        // skipped.
        if (bundle != null){
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if(TextUtils.equals(key, "deviceKey") && (value instanceof String)){
                    deviceName = (String) value;
                }

                if(TextUtils.equals(key, "callEndTime") && (value instanceof String)){
                    Long callEndTime = Long.valueOf((String) value);
                    if(System.currentTimeMillis() > callEndTime){
                        callExpired = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the camera in the session list whose device name equals deviceName. It returns null
     * and shows a toast when no camera matches, and returns null without a toast when the name is
     * empty.
     */
    private CameraInfo loadCameraInfo(String deviceName)
    {
        Logger.info(TAG, "loadCameraInfoBySN, deviceName : " + deviceName);

        if(TextUtils.isEmpty(deviceName))
        {
            Logger.error(TAG, "loadCameraInfoBySN, deviceName is null ");
            return null;
        }

        List<CameraInfo> cameraInfoList = App.getInstance().getSessionHolder().getCameras();
        if (cameraInfoList == null || cameraInfoList.isEmpty())
        {
            App.getInstance().getSessionHolder().fillCamerasFromDb();
        }

        for (CameraInfo info : cameraInfoList)
        {
            if (TextUtils.equals(info.getDeviceName(), deviceName))
            {
                return info;
            }
        }
        Logger.info(TAG, "loadCameraInfoBySN, not found device");
        ToastUtil.show(R.string.load_device_failure);
        return null;

    }

    /**
     * Starts the screen in a new task, so a context that is not an activity can launch it.
     * readDeviceFromIntent reads the extra keys written here before anything else.
     */
    public static void start(Context context, String deviceName, boolean ignoreHangup, boolean
            answered)
    {
        Intent starter = new Intent(context, VideoCallUIActivity.class);
        starter.putExtra("extra_device_name", deviceName);
        starter.putExtra("extra_data_key", ignoreHangup);
        starter.putExtra("extra_data_key_2", answered);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * Loops the bundled ringtone and repeats a vibration pattern until stopRinging is called. Only
     * initUI calls it, and only for a call that is neither answered nor expired.
     */
    private void startRinging()
    {
        // MediaPlayer.create returns a player that is already prepared, so start can be called
        // straight away.
        ringtonePlayer = MediaPlayer.create(this, R.raw.video_call);
        ringtonePlayer.start();
        ringtonePlayer.setLooping(true);
        ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Logger.debug(TAG, "play ringing onCompletion:");
            }
        });

        ringtonePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Logger.debug(TAG, "play ringing error:" + what + ", extra:" + extra);
                return false;
            }
        });

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // Durations in milliseconds: no delay, 1000 ms on, then 2000 ms off, so the phone buzzes
        // once every three seconds.
        long[] pattern = {
                0,   // start immediately
                1000,  // vibrate length
                2000  // sleep length
        };
        // repeat the pattern from index 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Because it repeats, vibration continues until stopRinging calls cancel().
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        }
        else
        {
            vibrator.vibrate(pattern, 0);
        }

    }

    /**
     * Skips any field that is still null, so it can run when ringing never started, as in initUI's
     * else branch and in onDestroy.
     */
    private void stopRinging(){
        if(ringtonePlayer != null)
        {
            ringtonePlayer.release();
        }

        if(vibrator != null)
        {
            vibrator.cancel();
        }
    }

    @Override
    public void addDisposable(Disposable disposable)
    {
        if (disposable != null) disposables.add(disposable);
    }

    /**
     * Handles handler messages on the main thread. Each polling message removes any pending copy
     * of itself and requeues itself 2000 ms ahead before it queries. So at most one of each kind
     * is queued, and polling goes on until a click or onDestroy removes it.
     */
    @Override
    public void handleMessage(Message msg)
    {
        Logger.debug(TAG, "handleMessage:" + msg);
        StatusCallback callback = null;

        if (MSG_RESTART_PLAYER == msg.what)
        {
            Logger.info(TAG, "MSG_RESTART_PLAYER");
            return;
        } else if (MSG_HANGUP_CHECK == msg.what)
        {
            // ignore
            if (ignoreHangup)
            {
                Logger.debug(TAG, "ignore hangup status");
                return;
            }

            handler.removeMessages(MSG_HANGUP_CHECK);
            handler.sendEmptyMessageDelayed(MSG_HANGUP_CHECK, 2000L);
            callback = new NoOpStatusHandler();

        } else if(MSG_REQUEST_CALL_STATE == msg.what)
        {
            handler.removeMessages(MSG_REQUEST_CALL_STATE);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000L);
            callback = new CallStatusHandler();
        }
        else if(MSG_FINISH_ACTIVITY == msg.what){
            VideoCallUIActivity.this.finish();
            return;
        }
        else
        {
            return;
        }

        // Only the two polling messages reach this point, each with its own callback.
        queryCallStatus(callback);
    }

    public MessageHandler getHandler()
    {
        return handler;
    }

    @Override
    protected void initUI()
    {
        hangupButton = findViewById(R.id.view_hangup);
        answerButton = findViewById(R.id.view_answer);
        videoAnswerButton = findViewById(R.id.view_video_answer);

        answerTextView = findViewById(R.id.view_text_answer);

        inviteHintView = findViewById(R.id.view_invite_hint);

        nicknameView = findViewById(R.id.view_nickname);
        if(cameraInfo != null && !TextUtils.isEmpty(cameraInfo.getDisplayName())){
            nicknameView.setText(cameraInfo.getDisplayName());
        }

        // Ringing and polling start only for a call that is unanswered and unexpired. The first
        // status query runs 2000 ms after the views are set up.
        if(!answered && !callExpired)
        {
            // play ringing
            startRinging();
            handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000L);
            Logger.debug(TAG, "handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000) 111;");
            hangupButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    // Removes the queued poll so that no further status queries start.
                    handler.removeMessages(MSG_REQUEST_CALL_STATE);
                    stopRinging();
                    VideoCallUIActivity.this.finish();
                }
            });

            answerButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    handler.removeMessages(MSG_REQUEST_CALL_STATE);
                    // Also removes any delayed close queued by a status-2 result before it hands
                    // off to the voice call screen.
                    handler.removeMessages(MSG_FINISH_ACTIVITY);
                    answered = true;
                    stopRinging();
                    if (cameraInfo != null)
                    {
                        // Opens the voice call screen for this camera's iotId. If there is no
                        // camera, the screen just closes.
                        PhoneCallActivity.start(VideoCallUIActivity.this, cameraInfo.getIotId(), true, true);
                    }
                    VideoCallUIActivity.this.finish();
                }
            });

            videoAnswerButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    stopRinging();
                    if (cameraInfo != null)
                    {
                        // The video path passes the whole CameraInfo. Pending messages are left
                        // for onDestroy to remove.
                        VideoCallActivity.start(VideoCallUIActivity.this, cameraInfo);
                    }
                    VideoCallUIActivity.this.finish();
                }
            });

        }else{
            // Shows an expired call as if the device had reported status 2: the caller-hung-up
            // labels appear, and the screen closes after 10000 ms.
            if(callExpired){
                CallStatus callStatus = new CallStatus();
                callStatus.setStatus(2);
                new CallStatusHandler().onCallStatus(callStatus);
            }
            stopRinging();
        }

    }

    @Override
    public boolean isResumedState()
    {
        // Returns the flag kept by onResume and onPause. isStartedState does the same for onStart
        // and onStop.
        return resumed;
    }

    @Override
    public boolean isStartedState()
    {
        return started;
    }

    @Override
    public void onNoConnectivity()
    {
    }

    public BaseIOTDevice getIotDevice()
    {
        return iotDevice;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Returns the raw JSON string from the payload extra, or null when the intent is null, the
     * extra is missing, or reading it throws.
     */
    public String parseHuaweiMessage(Intent intent)
    {
        String jsonString = null;
        if(intent == null)
        {
            Logger.info(TAG, "parseMsgFromHuaWei, intent is null");
        }
        else
        {
            try
            {
                jsonString = intent.getStringExtra("extras");
            }catch (Throwable e)
            {
                Logger.error(TAG, "parseMsgFromHuaWei, parse error");
            }
        }

        Logger.info(TAG, "parseMsgFromHuaWei, msg : " + jsonString);
        return jsonString;
    }

    /**
     * Works like parseHuaweiMessage but reads a different extra key.
     */
    public String parseOppoMessage(Intent intent)
    {
        String jsonString = null;
        if(intent == null)
        {
            Logger.info(TAG, "parseMsgFromOPPO, intent is null");
        }
        else
        {
            try
            {
                jsonString = intent.getStringExtra("oppo_payload");
            }catch (Throwable e)
            {
                Logger.error(TAG, "parseMsgFromOPPO, parse error");
            }
        }

        Logger.info(TAG, "parseMsgFromOPPO, msg : " + jsonString);

        return jsonString;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before loadCameraInfo, which needs deviceName, and before initUI, which reads
        // answered and callExpired.
        readDeviceFromIntent();
        // Inflates the layout before initUI looks up its views.
        setContentView(R.layout.activity_video_call_ui);
        cameraInfo = loadCameraInfo(deviceName);
        if (cameraInfo != null)
        {
            // Created only for a known camera. Status queries then read this device's properties.
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        }

        initUI();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");

        // Removes every kind of message so that no poll or delayed close runs after destroy, then
        // disposes the queries still in flight. Once disposed, the CompositeDisposable disposes
        // anything added to it later.
        stopRinging();
        handler.removeMessages(MSG_REQUEST_CALL_STATE);
        handler.removeMessages(MSG_HANGUP_CHECK);
        handler.removeMessages(MSG_FINISH_ACTIVITY);
        handler.removeMessages(MSG_RESTART_PLAYER);
        if(!disposables.isDisposed()){
            disposables.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
        Logger.info(TAG, "onPause");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        Logger.info(TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logger.info(TAG, "onStart()");
        started = true;
        // keep screen on when you are in this activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Logger.info(TAG, "onStop");
        started = false;
        // let the screen turn off again when you are not in this activity
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Works like parseHuaweiMessage but reads another payload extra key.
     */
    public String parseVivoMessage(Intent intent)
    {
        String jsonString = null;
        if(intent == null)
        {
            Logger.info(TAG, "parseMsgFromVIVO, intent is null");
        }
        else
        {
            try
            {
                jsonString = intent.getStringExtra("vivo_payload");
            }catch (Throwable e)
            {
                Logger.error(TAG, "parseMsgFromVIVO, parse error");
            }
        }

        Logger.info(TAG, "parseMsgFromVIVO, msg : " + jsonString);

        return jsonString;
    }

    /**
     * Reads the push SDK message object from the key_message extra and returns its content. A null
     * intent, a missing extra or a value of another type throws inside the try, and the method
     * then returns null.
     */
    public String parseXiaomiMessage(Intent intent)
    {
        String jsonString = null;
        try
        {
            MiPushMessage command = (MiPushMessage) intent.getSerializableExtra("key_message");
            jsonString = command.getContent();
        }
        catch (Exception e)
        {
            //do nothing
        }
        Logger.info(TAG, "parseMsgFromXiaomi, msg : " + jsonString);
        return jsonString;
    }

    /**
     * Sets the flag that isActive returns.
     */
    public void setActive(boolean active)
    {
        this.active = active;
    }

}
