package com.zennetra.picamera.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;

import com.sky.clientcommon.Logger;

/**
 * Plays the app's short sounds (the shutter, the voice prompts of device setup) from res/raw. Each
 * play gets an id that stop takes; stopAll ends every sound still playing.
 */
public class SoundPlayer {
    private static final String TAG = "SoundPlayer";
    private static final SoundPlayer INSTANCE = new SoundPlayer();
    private final SparseArray<MediaPlayer> players = new SparseArray<>();
    private Context context;
    private int nextId = 1;

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private Context context() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return context;
    }

    /** Starts the sound; returns its id, or 0 when it can't play. */
    public synchronized int play(int rawResId) {
        Context c = context();
        MediaPlayer player = c == null ? null : MediaPlayer.create(c, rawResId);
        if (player == null) {
            Logger.w(TAG, "can't play " + rawResId);
            return 0;
        }
        final int id = nextId++;
        players.put(id, player);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop(id);
            }
        });
        player.start();
        return id;
    }

    public synchronized void stop(int id) {
        MediaPlayer player = players.get(id);
        if (player != null) {
            players.remove(id);
            player.release();
        }
    }

    public synchronized void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).release();
        }
        players.clear();
    }
}
