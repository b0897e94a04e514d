package com.evrenex.lib_link_visual.plugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

/**
 * The player messages between Flutter and the host: VideoHost is what Dart calls on the host
 * (one player and texture per iotId), PropertyChannel what the host pushes to Dart while a
 * player runs. Replies have the layout of AliIotHub's.
 */
public class PluginCalls {

    @NonNull
    public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        return AliIotHub.wrapError(exception);
    }

    public interface ResultCallback<T> {
        void success(T result);

        void error(Throwable error);
    }

    /** What Dart asks a player for: the device, the texture size and the stream to play. */
    public static final class PlaybackConfig {
        private String iotId;
        private Long textureType;
        private Double width;
        private Double height;
        /** null, 0 or 3: live; anything else: playback. */
        private Long playerType;
        private Long streamType;
        private Long decoderStrategy;
        private Long scalingMode;
        /** 1: TF card, 2: cloud. */
        private Long playbackType;
        private String source;
        private String fileName;
        private Long startPosition;
        private List<Long> timeRange;

        public String getIotId() { return iotId; }
        public void setIotId(String iotId) { this.iotId = iotId; }
        public Long getTextureType() { return textureType; }
        public void setTextureType(Long textureType) { this.textureType = textureType; }
        public Double getWidth() { return width; }
        public void setWidth(Double width) { this.width = width; }
        public Double getHeight() { return height; }
        public void setHeight(Double height) { this.height = height; }
        public Long getPlayerType() { return playerType; }
        public void setPlayerType(Long playerType) { this.playerType = playerType; }
        public Long getStreamType() { return streamType; }
        public void setStreamType(Long streamType) { this.streamType = streamType; }
        public Long getDecoderStrategy() { return decoderStrategy; }
        public void setDecoderStrategy(Long decoderStrategy) { this.decoderStrategy = decoderStrategy; }
        public Long getScalingMode() { return scalingMode; }
        public void setScalingMode(Long scalingMode) { this.scalingMode = scalingMode; }
        public Long getPlaybackType() { return playbackType; }
        public void setPlaybackType(Long playbackType) { this.playbackType = playbackType; }
        public String getSource() { return source; }
        public void setSource(String source) { this.source = source; }
        public String getFileName() { return fileName; }
        public void setFileName(String fileName) { this.fileName = fileName; }
        public Long getStartPosition() { return startPosition; }
        public void setStartPosition(Long startPosition) { this.startPosition = startPosition; }
        public List<Long> getTimeRange() { return timeRange; }
        public void setTimeRange(List<Long> timeRange) { this.timeRange = timeRange; }
    }

    /** Calls from Dart, answered by the host (Player). */
    public interface VideoHost {
        void getTextureId(@NonNull String iotId, ResultCallback<Long> result);

        void initPlayer(@Nullable PlaybackConfig config, ResultCallback<Long> result);

        void startVideo(@NonNull String iotId, ResultCallback<Long> result);

        void pauseVideo(@NonNull String iotId, ResultCallback<Long> result);

        void resumeVideo(@NonNull String iotId, ResultCallback<Long> result);

        void stopVideo(@NonNull String iotId, ResultCallback<Long> result);

        void getPlayerState(@NonNull String iotId, ResultCallback<Long> result);

        void getDurationMs(@NonNull String iotId, ResultCallback<Long> result);

        void getVideoWH(@NonNull String iotId, ResultCallback<List<Long>> result);

        void setVodSpeed(@NonNull String iotId, @NonNull Double speed, ResultCallback<Long> result);

        void seekTo2(@NonNull String iotId, @NonNull Long ms, ResultCallback<Long> result);

        void getCurrentPosition(@NonNull String iotId, ResultCallback<Long> result);

        void startRecord(@NonNull String iotId, @NonNull String path, ResultCallback<Long> result);

        void stopRecord(@NonNull String iotId, @NonNull String path, ResultCallback<Long> result);

        void getCurrentRecordingContentDurationInMs(@NonNull String iotId, ResultCallback<Long> result);

        void captureImage(@NonNull String iotId, @NonNull String path, ResultCallback<Long> result);

        void disposePlayer(@NonNull String iotId, ResultCallback<Void> result);
    }

    /** Player events pushed to Dart, each with the device (or playback source) they belong to. */
    public static class PropertyChannel {
        static final String PREFIX = AliIotHub.PREFIX + "PropertyChannel.";
        private final BinaryMessenger binaryMessenger;

        public PropertyChannel(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }

        public interface Callback<T> {
            void reply(T reply);
        }

        public void onSeiInfoUpdate(String iotId, byte[] data, Long offset, Long pts, Callback<Void> callback) {
            emit("onSeiInfoUpdate", callback, iotId, data, offset, pts);
        }

        public void onRenderedFirstFrame(String iotId, Long elapsedMs, Callback<Void> callback) {
            emit("onRenderedFirstFrame", callback, iotId, elapsedMs);
        }

        public void onPlayerStateChange(String iotId, Long state, Callback<Void> callback) {
            emit("onPlayerStateChange", callback, iotId, state);
        }

        public void onError(String iotId, Long code, Long subCode, Callback<Void> callback) {
            emit("onError", callback, iotId, code, subCode);
        }

        public void onCompletion(String iotId, Callback<Void> callback) {
            emit("onCompletion", callback, iotId);
        }

        private void emit(String method, Callback<Void> callback, Object... args) {
            ArrayList<Object> list = new ArrayList<>(java.util.Arrays.asList(args));
            new BasicMessageChannel<Object>(binaryMessenger, PREFIX + method).send(list, reply -> callback.reply(null));
        }
    }
}
