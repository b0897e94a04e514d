package com.zennetra.picamera.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import com.sky.clientcommon.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays an alarm sound preview: raw PCM files (".pcm": 16-bit mono at 8 kHz, the cameras' voice
 * format) through an AudioTrack, any other file through a MediaPlayer. One sound at a time; a new
 * play stops the previous one. The listener, if given, hears the end.
 */
public final class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int PCM_RATE = 8000;
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    public interface OnCompletionListener {
        void onCompletion(String path);
    }

    private MediaPlayer mediaPlayer;
    private AudioTrack audioTrack;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void play(String path, OnCompletionListener listener) {
        stop();
        try {
            if (path.endsWith(".pcm")) {
                byte[] data = readAll(new File(path));
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, PCM_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(data.length, 2), AudioTrack.MODE_STATIC);
                audioTrack.write(data, 0, data.length);
                int frames = data.length / 2;
                if (listener != null && frames > 0) {
                    audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                        @Override
                        public void onMarkerReached(AudioTrack track) {
                            listener.onCompletion(path);
                        }

                        @Override
                        public void onPeriodicNotification(AudioTrack track) {
                        }
                    });
                    audioTrack.setNotificationMarkerPosition(frames);
                }
                audioTrack.play();
                if (listener != null && frames == 0) {
                    listener.onCompletion(path);
                }
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.setOnCompletionListener(mp -> {
                    if (listener != null) {
                        listener.onCompletion(path);
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "play failed: " + path, e);
            stop();
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return data;
        }
    }
}
