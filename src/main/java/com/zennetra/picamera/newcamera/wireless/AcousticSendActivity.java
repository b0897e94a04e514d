package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sound-wave setup: the phone plays the Wi-Fi name and password as tones the camera hears
 * (AcousticSendFragment), then waits with the countdown (CountDownFragment) while the camera is
 * found on the LAN and bound.
 */
public class AcousticSendActivity extends FinalNodeActivity {
    private static final String TAG = "AcousticSendActivity";
    private static final int TIMEOUT_MS2 = 120000;

    static final int SAMPLE_RATE = 16000;
    /** Start and end marks, then one tone per half byte: 1000 Hz + 100 Hz x value. */
    static final int START_HZ = 3000;
    static final int END_HZ = 3200;
    static final int BASE_HZ = 1000;
    static final int STEP_HZ = 100;
    static final int MARK_MS = 200;
    static final int TONE_MS = 50;
    static final int GAP_MS = 10;

    private AcousticSendFragment sendFragment;
    private volatile AudioTrack audioTrack;

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, AcousticSendActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.activity_wifi_info_qr_code);
    }

    @Override
    protected void getData() {
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initUI() {
        sendFragment = AcousticSendFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, sendFragment).commit();
    }

    public SetupInfo getSetupInfo() {
        return setupInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startDiscovery();
        startCountdown(TIMEOUT_MS2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDiscovery();
        AudioTrack track = audioTrack;
        if (track != null) {
            track.stop();
        }
    }

    /**
     * The same text the QR code carries: \u0001 name \u0002 password.
     */
    static byte[] payload(SetupInfo setupInfo) {
        String ssid = setupInfo.getSsid() == null ? "" : setupInfo.getSsid();
        String password = setupInfo.getPassword() == null ? "" : setupInfo.getPassword();
        return ("\u0001" + ssid + "\u0002" + password).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 16-bit mono PCM at SAMPLE_RATE: the start mark, each byte as its high then its low half in
     * tones separated by short silences, and the end mark.
     */
    static short[] encode(byte[] payload) {
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        int gapSamples = SAMPLE_RATE * GAP_MS / 1000;
        int markSamples = SAMPLE_RATE * MARK_MS / 1000;
        short[] pcm = new short[2 * markSamples + payload.length * 2 * (toneSamples + gapSamples)];
        int pos = tone(pcm, 0, START_HZ, markSamples);
        for (byte b : payload) {
            for (int nibble : new int[]{(b >> 4) & 0xF, b & 0xF}) {
                pos = tone(pcm, pos, BASE_HZ + STEP_HZ * nibble, toneSamples);
                pos += gapSamples;
            }
        }
        tone(pcm, pos, END_HZ, markSamples);
        return pcm;
    }

    private static int tone(short[] pcm, int start, int hz, int samples) {
        for (int i = 0; i < samples; i++) {
            pcm[start + i] = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 12000);
        }
        return start + samples;
    }

    /**
     * Plays the tones off the main thread; the fragment shows "sent" when they have played.
     */
    public void sendAcoustic() {
        final short[] pcm = encode(payload(setupInfo));
        addDisposable(Completable.fromAction(() -> play(pcm))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (sendFragment != null && sendFragment.isAdded()) {
                        sendFragment.showSendComplete();
                    }
                }, e -> Logger.warn(TAG, "sendAcoustic: " + e)));
    }

    private void play(short[] pcm) {
        // The track takes the 16-bit samples as bytes, in the platform's byte order.
        ByteBuffer bytes = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.nativeOrder());
        bytes.asShortBuffer().put(pcm);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setBufferSizeInBytes(pcm.length * 2)
                .setTransferMode(AudioTrack.MODE_STATIC)
                .build();
        audioTrack = track;
        try {
            track.write(bytes.array(), 0, bytes.capacity());
            track.play();
            Thread.sleep(pcm.length * 1000L / SAMPLE_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            track.release();
            audioTrack = null;
        }
    }

    /**
     * The camera has heard the tones: wait for it with the countdown.
     */
    public void goNextStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.full_slide_in_right, R.anim.full_slide_out_left);
        transaction.replace(R.id.container, CountDownFragment.newInstance()).commit();
    }

    @Override
    protected void onMatchingDeviceFound(DeviceInfo deviceInfo) {
        Logger.info(TAG, "onDeviceFound2: " + deviceInfo);
        if (!TextUtils.equals(SetupInfo.SETUP_NETWORK, setupInfo.getTask())) {
            bindDevice(deviceInfo);
        }
    }

    @Override
    protected void onBindSuccess(@NonNull String deviceId) {
        super.onBindSuccess(deviceId);
        if (!isFinishing()) {
            NamedDeviceActivity.launch(this, deviceId);
            finish();
        }
    }

    @Override
    protected void onBindError(int errorCode, String errorMessage) {
        super.onBindError(errorCode, errorMessage);
        BindFailedActivity.startWithSetup(this, setupInfo, errorCode, errorMessage);
        finish();
    }

    @Override
    protected void onBindTimeout(int errorCode, String errorMessage) {
        super.onBindTimeout(errorCode, errorMessage);
        TimeoutFailedActivity.startWithSetup(this, setupInfo, errorCode, errorMessage);
        finish();
    }
}
