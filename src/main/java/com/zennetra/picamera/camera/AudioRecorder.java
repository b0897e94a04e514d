/*
 * Captures mono 16-bit PCM from the voice-communication source on whichever thread calls run. Each
 * chunk and a loudness figure for it go to an AudioRecordCallback, and all captured bytes are
 * delivered once capture ends. stop only clears a flag, so the loop sees it after its current
 * blocking read returns; the loop then releases the recorder and calls onRecordFinished. Because
 * run leaves running false on exit, an instance records once: a second run skips the loop and
 * reports an empty array.
 */
package com.zennetra.picamera.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.sky.clientcommon.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AudioRecorder implements Runnable {
    private static final String TAG = AudioRecorder.class.getSimpleName();

    private volatile boolean running = true;
    private Object lock = new Object();
    private AudioRecordCallback callback = null;

    public AudioRecorder(AudioRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * 计算音量
     * @param buffer
     * @param readSize
     */
    private double calculateVolume(byte[] buffer, int readSize) {
        // Treats each signed byte as its own value, averages the squares over readSize and returns
        // 10·log10 of that mean; for example, every byte 10 gives a mean of 100 and so 20. A
        // zero-length read returns 0, and an all-zero buffer gives negative infinity from log10.
        if (readSize == 0) return 0;
        int sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i];
        }
        return 10 * Math.log10((double) sum / readSize);
    }

    public void stop() {
        synchronized (lock) {
            running = false;
        }
    }

    @Override
    public void run() {
        AudioRecord audioRecord = null;
        int sampleRate = 0;
        int bufferSize = 0;
        // Picks the first of these rates, lowest first, whose minimum buffer size is positive, and
        // uses that size both as the record buffer and as the read length.
        int[] rates = new int[] {16000, 44100, 48000};
        for (int rate : rates) {
            sampleRate = rate;
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize > 0) {
                break;
            }
        }
        Logger.debug(TAG, "init audio record: rate: " + sampleRate + ", size: " + bufferSize);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        int readSize = 0;
        ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream();
        audioRecord.startRecording();
        boolean isRunning;
        synchronized (lock) {
            isRunning = running;
        }
        while (isRunning) {
            readSize = audioRecord.read(buffer, 0, bufferSize);
            if (readSize > 0) {
                audioBuffer.write(buffer, 0, readSize);
                // The same buffer is refilled by the next read, so a callback that keeps the data
                // must copy the first len bytes; audioBuffer already holds its own copy.
                callback.onAudioData(this, buffer, 0, readSize, sampleRate, 16, 1);
            } else if(readSize < 0) {
                Logger.debug(TAG, "error. error code: " + readSize);
                break;
            }
            Logger.debug(TAG, "len: " + readSize);
            // Also runs after a zero-length read, which reports 0; a negative read has already
            // left the loop.
            callback.onVolumeChanged(this, calculateVolume(buffer, readSize));
            synchronized (lock) {
                isRunning = running;
            }
        }
        // Reached after stop or a negative read result; the recorder is released before the
        // finished callback, which gets every byte read since startRecording.
        audioRecord.stop();
        audioRecord.release();
        synchronized (lock) {
            running = false;
        }
        callback.onRecordFinished(this, audioBuffer.toByteArray());
        try {
            audioBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface AudioRecordCallback {
        /**
         * 每次读取到音频后，会回调此接口
         * @param recorder
         * @param data 音频数据
         * @param off 数据偏移位置
         * @param len 数据的有效长度
         * @param audioRate 采样率
         * @param audioSampleSize 采样精度。单位bit
         * @param audioChannels 声道数
         */
        void onAudioData(AudioRecorder recorder, byte[] data, int off, int len, int audioRate, int audioSampleSize, int audioChannels);

        /**
         * 实时上报当前音量，单位dB。
         * @param recorder
         * @param dbValue 实际dB值
         */
        void onVolumeChanged(AudioRecorder recorder, double dbValue);

        /**
         * 录音结束。
         * @param recorder
         * @param pcmData
         */
        void onRecordFinished(AudioRecorder recorder, byte[] pcmData);
    }

}
