package com.zennetra.picamera.camera.phonecall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.SpeakerHelper;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DeviceUtils;

import java.util.concurrent.TimeUnit;

/**
 * The two-way voice call with one camera (answering a call from the camera, or a phone-call
 * message): the call runs through the talk helper while the screen is shown, its duration counts
 * up every second, and hanging up ends it.
 */
public class PhoneCallActivity extends BaseActivity {
    private static final String EXTRA_IOT_ID = "extra_iot_id";
    private static final String EXTRA_ANSWERED = "extra_answered";
    private static final String EXTRA_START_CALL = "extra_start_call";

    private CameraInfo cameraInfo = null;
    private CameraLivePlayerHelper player = null;
    private SpeakerHelper speakerHelper = null;
    private TextView timeView = null;

    private final CountdownTimer callTimer = new CountdownTimer(1, TimeUnit.SECONDS,
            new CountdownTimer.CountdownCallback() {
                @Override
                public void onTick(CountdownTimer timer, long millisUntilFinished) {
                    speakerHelper.incrementTalkTime();
                    timeView.setText(DeviceUtils.formatDuration(speakerHelper.getTalkTime()));
                }

                @Override
                public void onFinish(CountdownTimer timer) {
                }
            });

    /**
     * answered: the call was already picked up (the ringing screen is skipped); startCall: the
     * call starts as soon as the screen shows.
     */
    public static void start(Context context, String iotId, boolean answered, boolean startCall) {
        Intent intent = new Intent(context, PhoneCallActivity.class);
        intent.putExtra(EXTRA_IOT_ID, iotId);
        intent.putExtra(EXTRA_ANSWERED, answered);
        intent.putExtra(EXTRA_START_CALL, startCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraInfo = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra(EXTRA_IOT_ID));
        if (null == cameraInfo) {
            finish();
            return;
        }
        player = new CameraLivePlayerHelper(cameraInfo);
        speakerHelper = new SpeakerHelper(cameraInfo);
        speakerHelper.init(player);
        // The helper marks the talk ready, and so lets hang-up stop it, only for a host that listens.
        speakerHelper.setSpeakerCallback(new SpeakerHelper.SpeakerCallback() {
            @Override
            public void onStart(int state) {
            }

            @Override
            public void onReady(int state) {
            }

            @Override
            public void onStop(int state) {
            }
        });
        setContentView(R.layout.activity_live_phone_call);
    }

    @Override
    protected void initUI() {
        timeView = findViewById(R.id.live_phone_call_time);
        TextView nameView = findViewById(R.id.live_phone_call_name);
        nameView.setText(cameraInfo.getDeviceName());
        findViewById(R.id.live_phone_call_hangup).setOnClickListener(v -> hangup());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != speakerHelper && getIntent().getBooleanExtra(EXTRA_START_CALL, true)
                && !speakerHelper.isInPhoneCall()) {
            speakerHelper.resetTalkTime();
            speakerHelper.startPhoneCall();
            callTimer.start(Long.MAX_VALUE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A call does not go on behind another screen.
        if (null != speakerHelper && speakerHelper.isInPhoneCall()) {
            hangup();
        }
    }

    private void hangup() {
        callTimer.cancel();
        speakerHelper.stopPhoneCall();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callTimer.cancel();
        if (null != speakerHelper) {
            speakerHelper.release();
        }
        if (null != player) {
            player.release();
        }
    }
}
