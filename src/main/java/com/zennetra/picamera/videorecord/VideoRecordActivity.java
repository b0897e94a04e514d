package com.zennetra.picamera.videorecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zennetra.picamera.R;

/**
 * Records a video message for a TV's call room (opened from the TV's row on the devices tab): it
 * shows which device and room the message goes to. Recording needs the phone camera, which the
 * host here does not have.
 */
public class VideoRecordActivity extends AppCompatActivity {
    public static final String EXTRA_IOT_ID = "extra_iot_id";
    public static final String EXTRA_MESSAGE_ID = "extra_message_id";

    public static void start(Context context, String iotId, String messageId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra(EXTRA_IOT_ID, iotId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getString(R.string.device_video_message_to, getIntent().getStringExtra(EXTRA_IOT_ID),
                getIntent().getStringExtra(EXTRA_MESSAGE_ID)));
        setContentView(view);
    }
}
