/*
 * Runs speaking and phone-call sessions with a camera over one LVLiveIntercom. init creates the
 * intercom and must come before any start or stop; release drops it. state says what is active,
 * mode keeps the last started mode, and speakPrepared turns true when the SDK reports onTalkReady.
 * A stop asked for before that is retried every 300 ms through main-looper messages until the talk
 * is ready or the state is idle. Phone calls also send voice-call start and stop commands to the
 * device through CameraSettings.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;

import java.util.Map;

public class SpeakerHelper {
    private static final String LOG_TAG = "AliSpeakerHelper";
    /**
     * Message ids for deferred stops; removeMessages before each resend keeps at most one of each
     * pending.
     */
    private static final int MSG_STOP_SPEAKING = 10000;
    private static final int MSG_STOP_PHONE_CALL = MSG_STOP_SPEAKING + 1;

    private static final int RETRY_DELAY_MS = 300;
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEAKING = 1;
    public static final int STATE_PHONE_CALL = 2;

    private CameraInfo device = null;
    private CameraLivePlayerHelper recorder = null;
    private LVLiveIntercom intercom = null;
    private String deviceId = "";
    private boolean speakPrepared = false;
    private int state = STATE_IDLE;
    /**
     * Last started mode, kept after state returns to idle; it starts at STATE_IDLE, so an error or
     * denied permission before any start reports 0.
     */
    private int mode = 0;
    private SpeakerCallback speakerCallback = null;
    private CameraSettings deviceControl;

    private int volume = 0;

    /**
     * Counter callers advance with incrementTalkTime, so its unit is their tick; zeroed on errors,
     * phone-call stops and phone-call record end.
     */
    private long talkTime = 0;
    /**
     * Delayed stop messages land here on the main thread and call the stop methods again, which
     * either finish or reschedule.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_STOP_SPEAKING:
                    stopSpeaking();
                    break;
                case MSG_STOP_PHONE_CALL:
                    stopPhoneCall();
                    break;
            }
        }
    };
    private Map<Integer, Integer> errorMessages = new ArrayMap<>();
    private ILVLiveIntercomListener intercomListener = new ILVLiveIntercomListener() {
        @Override
        public void onTalkReady() {
            Logger.info(LOG_TAG, "onTalkReady1:" + speakPrepared);
            Logger.info(LOG_TAG, "onTalkReady, state:" + state);
            if(state == STATE_PHONE_CALL){
                startDeviceTalk();
            }
            speakPrepared = true;
            if(speakerCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        speakerCallback.onReady(state);
                    }
                });
            }
        }

        @Override
        public void onError(final LVLiveIntercomError error) {
            Logger.error(LOG_TAG, "LiveIntercomV2Listener onError:" + error.toString() + ", code:" + error.getCode());
            error.printStackTrace();

            handleIntercomError(error);
        }

        @Override
        public void onRecorderVolume(int db) {
            if(volumeCallback != null){
                volumeCallback.onVolumeChanged(db);
            }
        }

        @Override
        public void onRecorderStart() {
            Logger.info(LOG_TAG, "onRecordStart");
        }

        @Override
        public void onRecorderEnd() {
            Logger.info(LOG_TAG, "onRecordEnd:" + state);
            if(mode == STATE_PHONE_CALL) {
                resetTalkTime();
                if (recorder != null) {
                    recorder.endUnmuteTemporarily();
                }
                state = STATE_IDLE;
                speakPrepared = false;
                if (speakerCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (speakerCallback != null) {
                                speakerCallback.onStop(STATE_PHONE_CALL);
                            }
                        }
                    });
                }
            }
        }

    };
    private VolumeCallback volumeCallback = null;

    /**
     * Returns 10·log10(sum of squared samples / count), or 0 when count is 0. Samples 3 and 4 with
     * count 2: sum 25, 25 / 2 = 12.5, about 10.97 dB. All-zero samples give log10(0), negative
     * infinity.
     */
    private double calculateDb(byte[] data, int offset, int count) {
        if (count == 0) {
            return 0;
        }
        int sum = 0;
        for (int i = offset; i < count; i++) {
            sum += data[i] * data[i];
        }
        return 10.0 * Math.log10((double) sum / (double) count);
    }

    /**
     * Stops the intercom and lifts the speaking mute, then posts notifyError with the string
     * mapped from the error code, request-failed when unmapped, and -1 as msg. Device talk is
     * stopped only if a phone call had reached onTalkReady, where it was started. Ends idle and
     * not prepared.
     */
    private void handleIntercomError(final LVLiveIntercomError error) {
        Logger.debug(LOG_TAG, "handleLiveIntercomError, state:" + state + "，tmpState：" + mode + ",isSpeakPrepared:" + speakPrepared);
        resetTalkTime();

        Logger.info(LOG_TAG, "invoke liveIntercom.stop()");
        intercom.stop();
        if (state == STATE_SPEAKING && recorder != null) {
            recorder.endMuteTemporarily();
        }

        if (speakerCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Integer message = errorMessages.get(error.getCode());
                    speakerCallback.notifyError(mode, -1, message != null ? message : R.string.live_intercom_request_failed);
                }
            });
        }
        if(speakPrepared && mode == STATE_PHONE_CALL){
            stopDeviceTalk();
        }

        speakPrepared = false;
        state = STATE_IDLE;
    }

    /**
     * Maps intercom error codes to string resource ids for notifyError.
     */
    private void initErrorMessages(){
        this.errorMessages.put(2, R.string.live_intercom_request_failed);
        this.errorMessages.put(3, R.string.connection_stream_failed);
        this.errorMessages.put(5, R.string.send_stream_data_failed);
        this.errorMessages.put(6, R.string.receiver_stream_data_failed);
        this.errorMessages.put(7, R.string.init_record_failed);
        this.errorMessages.put(8, R.string.start_record_failed);
        this.errorMessages.put(9, R.string.read_record_buffer_failed);
        this.errorMessages.put(10, R.string.init_audio_player_failed);
    }

    /**
     * deviceId stays empty when the device has no info or no IoT id.
     */
    public SpeakerHelper(CameraInfo device) {
        this.device = device;
        if(device.getDeviceInfo() != null && device.getDeviceInfo().getIotId() != null){
            deviceId = device.getDeviceInfo().getIotId();
        }
    }

    public void setVolumeCallback(VolumeCallback callback){
        this.volumeCallback = callback;
    }

    public void setSpeakerCallback(SpeakerCallback speakerCallback){
        this.speakerCallback = speakerCallback;
    }

    public void setVolume(int volume){
        this.volume = volume;
    }

    /**
     * Starts without checking the current state and posts onStart to the main thread; clearing
     * speakPrepared makes stops wait for onTalkReady.
     */
    public void startPhoneCall(){
        Logger.info(LOG_TAG, "startPhoneCall, state:" + state + ",prepare:" + speakPrepared);
        intercom.start(deviceId);
        intercom.mute(false);
        state = STATE_PHONE_CALL;
        mode = STATE_PHONE_CALL;
        speakPrepared = false;
        if(speakerCallback != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    speakerCallback.onStart(STATE_PHONE_CALL);
                }
            });
        }
    }

    /**
     * Ignored unless idle. Needs init with a non-null recorder, since muteTemporarily is called on
     * it; onStart runs on the caller's thread.
     */
    public void startSpeaking() {
        Logger.info(LOG_TAG, "startSpeaking, state:" + state + ",prepare:" + speakPrepared);
        if(state != STATE_IDLE){
            return;
        }

        intercom.start(deviceId);
        intercom.mute(true);
        recorder.muteTemporarily();
        speakPrepared = false;
        state = STATE_SPEAKING;
        mode = STATE_SPEAKING;
        if(speakerCallback != null){
            speakerCallback.onStart(STATE_SPEAKING);
        }
    }

    /**
     * Anything but speaking, idle included, goes to stopPhoneCall; from idle that still stops the
     * intercom and posts onStop(STATE_PHONE_CALL).
     */
    public void stop(){
        Logger.debug(LOG_TAG, "stop:" + state);

        if(state == STATE_SPEAKING) {
            stopSpeaking();
        }else{
            stopPhoneCall();
        }
    }

    public void stopPhoneCall() {
        Logger.info(LOG_TAG, "stopPhoneCall, state:" + state + ",prepare:" + speakPrepared);
        // An active call not yet ready is not torn down now; the stop is retried in 300 ms, again
        // and again until onTalkReady, an error or record end.
        if (state != STATE_IDLE && !speakPrepared) {
            this.handler.removeMessages(MSG_STOP_PHONE_CALL);
            this.handler.sendEmptyMessageDelayed(MSG_STOP_PHONE_CALL, RETRY_DELAY_MS);
        }else {
            intercom.stop();
            // Reaching here in PHONE_CALL means speakPrepared is true, so onTalkReady already
            // started device talk.
            if (state == STATE_PHONE_CALL) {
                stopDeviceTalk();
            }

            resetTalkTime();
            if (recorder != null) {
                recorder.endUnmuteTemporarily();
            }
            state = STATE_IDLE;
            speakPrepared = false;
            if (speakerCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (speakerCallback != null) {
                            speakerCallback.onStop(STATE_PHONE_CALL);
                        }
                    }
                });
            }
        }
    }

    public void stopSpeaking() {
        Logger.info(LOG_TAG, "stopSpeaking, state:" + state + ",prepare:" + speakPrepared);

        // Same deferral as stopPhoneCall; the final onStop is called directly, on the main thread
        // when it comes from the handler.
        if(state != STATE_IDLE && !speakPrepared){
            this.handler.removeMessages(MSG_STOP_SPEAKING);
            this.handler.sendEmptyMessageDelayed(MSG_STOP_SPEAKING, RETRY_DELAY_MS);
        }else {
            this.intercom.stop();
            recorder.endMuteTemporarily();
            state = STATE_IDLE;
            speakPrepared = false;
            if (speakerCallback != null) {
                speakerCallback.onStop(STATE_SPEAKING);
            }
        }
    }

    /**
     * The microphone permission was refused (requestCode is the request's result): the talk does
     * not start, and the callback hears of it as an error of the mode asked for.
     */
    public void onPermissionDenied(int requestCode) {
        Logger.info(LOG_TAG, "onPermissionDenied, requestCode:" + requestCode);
        if (speakerCallback != null) {
            speakerCallback.notifyError(mode, requestCode, R.string.permission_description_record_audio);
        }
    }

    /**
     * Pending deferred stops are removed first because they would use intercom after it is nulled;
     * any start or stop after release throws NullPointerException.
     */
    public void release(){
        this.handler.removeMessages(MSG_STOP_SPEAKING);
        this.handler.removeMessages(MSG_STOP_PHONE_CALL);
        intercom.release();
        intercom = null;
        recorder = null;
    }

    /**
     * State arguments are the STATE_ constants; notifyError gets the mode, a request code or -1,
     * and a string resource id.
     */
    public interface SpeakerCallback{
        void onStart(int state);
        void onReady(int state);
        // Implementers take the error under either name; notifyError is what the helper calls.
        default void notifyError(int state, int msg, int error) {
            onError(state, msg, error);
        }

        default void onError(int state, int msg, int error) {
        }
        void onStop(int state);
    }

    public interface VolumeCallback{
        void onVolumeChanged(double volume);
    }

    public long getTalkTime() {
        return talkTime;
    }

    public void resetTalkTime() {
        this.talkTime = 0;
    }

    public void incrementTalkTime(){
        talkTime++;
    }

    public int getVolume() {
        return volume;
    }

    public int getState(){
        return state;
    }

    /**
     * Chooses 8 kHz G711A only for models that are 8k and not 16k, 16 kHz otherwise, logging only
     * the neither-model case. Then sets DoubleTalkWithLive mode, gain level 5, this helper's
     * listener and the error map.
     */
    public void init(CameraLivePlayerHelper recorder){
        this.recorder = recorder;

        Context context = App.getInstance().getApplicationContext();
        BaseIOTDevice iotdevice = IotDeviceFactory.createDevice(device);
        if(!DeviceModelChecker.isAudio16kModel(iotdevice)) {
            if (!DeviceModelChecker.isAudio8kModel(iotdevice)) {
                this.intercom = new LVLiveIntercom(context, AudioParams.AUDIOPARAM_MONO_16K_G711A);
                DeviceLogger.log(LOG_TAG, iotdevice, "AliSpeakerHelper init");
            } else {
                this.intercom = new LVLiveIntercom(context, AudioParams.AUDIOPARAM_MONO_8K_G711A);
            }
        }else{
            this.intercom = new LVLiveIntercom(context, AudioParams.AUDIOPARAM_MONO_16K_G711A);
        }

        this.intercom.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);
        this.intercom.setGainLevel(5);
        this.intercom.setLiveIntercomListener(this.intercomListener);
        initErrorMessages();
    }

    /**
     * Creates CameraSettings on first use and sends the device's voice-call start; the callback is
     * never cancelled and its response is ignored.
     */
    public void startDeviceTalk(){
        if(deviceControl == null){
            deviceControl = new CameraSettings(device.getProductKey(), deviceId);
        }
        deviceControl.startIpcVoiceCall(new DeviceCallback() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {

            }
        });
    }

    public void stopDeviceTalk(){
        if(deviceControl == null){
            deviceControl = new CameraSettings(device.getProductKey(), deviceId);
        }
        deviceControl.stopIpcVoiceCall(new DeviceCallback() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onResponse(@NonNull DeviceResponse response) {

            }
        });
    }

    /**
     * True between startPhoneCall and onTalkReady.
     */
    public boolean isCallConnecting() {
        return this.isInPhoneCall() && !this.speakPrepared;
    }

    public boolean isInPhoneCall() {
        return state == STATE_PHONE_CALL;
    }

    public boolean isSpeakPrepared() {
        return speakPrepared;
    }

    public boolean isActive() {
        return state == STATE_PHONE_CALL || state == STATE_SPEAKING;
    }
}
