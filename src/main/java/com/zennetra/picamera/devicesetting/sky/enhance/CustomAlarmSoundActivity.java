package com.zennetra.picamera.devicesetting.sky.enhance;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.sky.clientcommon.FileHashUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.VoiceUploadResponse;
import com.zennetra.picamera.view.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Adds a custom alarm sound: the user records one with the microphone or picks an audio file,
 * names it, and it is uploaded to the cloud (uploadVoice, then saveVoice with the URL the cloud
 * gives). RESULT_OK tells the sound list to reload.
 */
public class CustomAlarmSoundActivity extends AppCompatActivity {
    private static final String TAG = CustomAlarmSoundActivity.class.getSimpleName();
    private static final int REQUEST_PICK_AUDIO = 1;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private String iotId;
    private EditText nameView;
    private TextView fileView;
    private Button recordButton;
    private MediaRecorder recorder;
    private File soundFile;

    public static void startForResult(Activity activity, CameraInfo device, int requestCode) {
        Intent intent = new Intent(activity, CustomAlarmSoundActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iotId = getIntent().getStringExtra("extra_iot_id");
        setTitle(R.string.custom_alarm_sound);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        nameView = new EditText(this);
        nameView.setHint(R.string.voice_name);
        root.addView(nameView);
        fileView = new TextView(this);
        root.addView(fileView);
        recordButton = new Button(this);
        recordButton.setText(R.string.set2_record);
        recordButton.setOnClickListener(v -> toggleRecording());
        root.addView(recordButton);
        Button pick = new Button(this);
        pick.setText(R.string.set2_pick_file);
        pick.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_PICK_AUDIO));
        root.addView(pick);
        Button upload = new Button(this);
        upload.setText(R.string.save);
        upload.setOnClickListener(v -> upload());
        root.addView(upload);
        setContentView(root);
    }

    private void toggleRecording() {
        if (recorder == null) {
            soundFile = new File(getCacheDir(), "custom_alarm_sound.aac");
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(soundFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                recordButton.setText(R.string.set2_stop_recording);
            } catch (Exception e) {
                Logger.error(TAG, "record failed", e);
                releaseRecorder();
                ToastUtil.show(R.string.record_failed);
            }
        } else {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.error(TAG, "stop recording failed", e);
            }
            releaseRecorder();
            recordButton.setText(R.string.set2_record);
            fileView.setText(soundFile.getName());
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            File copy = new File(getCacheDir(), "custom_alarm_sound_picked");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                soundFile = copy;
                fileView.setText(uri.getLastPathSegment());
            } catch (Exception e) {
                Logger.error(TAG, "read picked sound failed", e);
                ToastUtil.show(R.string.request_fail);
            }
        }
    }

    /** Uploads the sound file, then saves it under its name; finishes with RESULT_OK on success. */
    private void upload() {
        final String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(R.string.voice_name);
            return;
        }
        if (recorder != null || soundFile == null || !soundFile.isFile() || soundFile.length() == 0) {
            ToastUtil.show(R.string.set2_no_sound);
            return;
        }
        final File file = soundFile;
        disposables.add(Single.fromCallable(() -> {
            String md5 = FileHashUtils.getFileHash(file);
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/*"), file))
                    .build();
            Response<VoiceUploadResponse> uploaded = ApiClient.getApi().uploadVoice(name, md5, body).execute();
            VoiceUploadResponse answer = uploaded.body();
            if (!uploaded.isSuccessful() || answer == null || !answer.isSuccess() || answer.getData() == null) {
                return false;
            }
            JsonObject voice = new JsonObject();
            voice.addProperty("voiceName", name);
            voice.addProperty("voiceUrl", answer.getData().getFileUrl());
            voice.addProperty("md5", md5);
            voice.addProperty("iotId", iotId);
            BaseResponse saved = ApiClient.getApi().saveVoice(RequestBodies.create(voice)).blockingFirst();
            return saved != null && saved.isSuccess();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ok -> {
            if (ok) {
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.show(R.string.request_fail);
            }
        }, e -> {
            Logger.error(TAG, "upload failed", e);
            ToastUtil.show(R.string.network_error);
        }));
    }

    @Override
    protected void onDestroy() {
        releaseRecorder();
        disposables.clear();
        super.onDestroy();
    }
}
