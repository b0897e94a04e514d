package com.zennetra.picamera.tvtelephonecall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.model.CallRoomInfo;

/**
 * The outgoing video call to a TV's call room: shows the room being called and hangs up on
 * request. Opened from the TV's row and from the OTT control panel.
 */
public class VideoCallingActivity extends AppCompatActivity {
    public static final String EXTRA_ROOM = "extra_room";
    public static final String EXTRA_CALL_ROOM = "extra_call_room";
    public static final String EXTRA_OUTGOING = "extra_outgoing";

    public static void start(Context context, String roomName) {
        Intent intent = new Intent(context, VideoCallingActivity.class);
        intent.putExtra(EXTRA_ROOM, roomName);
        intent.putExtra(EXTRA_OUTGOING, true);
        context.startActivity(intent);
    }

    public static void start(Context context, CallRoomInfo room, boolean outgoing) {
        Intent intent = new Intent(context, VideoCallingActivity.class);
        intent.putExtra(EXTRA_ROOM, room.getRoomId());
        intent.putExtra(EXTRA_OUTGOING, outgoing);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView state = new TextView(this);
        state.setText(getString(R.string.device_video_calling, getIntent().getStringExtra(EXTRA_ROOM)));
        Button hangUp = new Button(this);
        hangUp.setText(R.string.device_video_call_hang_up);
        hangUp.setOnClickListener(v -> finish());
        root.addView(state);
        root.addView(hangUp);
        setContentView(root);
    }
}
