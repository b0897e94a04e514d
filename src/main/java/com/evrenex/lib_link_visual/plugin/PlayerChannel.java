package com.evrenex.lib_link_visual.plugin;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;

/**
 * Binds each VideoHost call to its channel ("dev.flutter.pigeon.lib_link_visual.VideoHost.NAME"),
 * as IotHubChannel does for IotApi. A null host removes the handlers.
 */
public class PlayerChannel {
    public static final String PREFIX = AliIotHub.PREFIX + "VideoHost.";

    public static void setup(BinaryMessenger messenger, @Nullable PluginCalls.VideoHost host) {
        bind(messenger, "getTextureId", host, (a, r, reply) -> host.getTextureId(id(a), new TextureIdReply(r, reply)));
        bind(messenger, "initPlayer", host, (a, r, reply) -> host.initPlayer((PluginCalls.PlaybackConfig) a.get(0), new InitPlayerReply(r, reply)));
        bind(messenger, "startVideo", host, (a, r, reply) -> host.startVideo(id(a), new StartVideoReply(r, reply)));
        bind(messenger, "pauseVideo", host, (a, r, reply) -> host.pauseVideo(id(a), new PauseVideoReply(r, reply)));
        bind(messenger, "resumeVideo", host, (a, r, reply) -> host.resumeVideo(id(a), new ResumeVideoReply(r, reply)));
        bind(messenger, "stopVideo", host, (a, r, reply) -> host.stopVideo(id(a), new StopVideoReply(r, reply)));
        bind(messenger, "getPlayerState", host, (a, r, reply) -> host.getPlayerState(id(a), new PlayerStateReply(r, reply)));
        bind(messenger, "getDurationMs", host, (a, r, reply) -> host.getDurationMs(id(a), new DurationMsReply(r, reply)));
        bind(messenger, "getVideoWH", host, (a, r, reply) -> host.getVideoWH(id(a), new LongListReply(r, reply)));
        bind(messenger, "setVodSpeed", host, (a, r, reply) -> host.setVodSpeed(id(a), ((Number) a.get(1)).doubleValue(), new VodSpeedReply(r, reply)));
        bind(messenger, "seekTo2", host, (a, r, reply) -> host.seekTo2(id(a), ((Number) a.get(1)).longValue(), new SeekReply(r, reply)));
        bind(messenger, "getCurrentPosition", host, (a, r, reply) -> host.getCurrentPosition(id(a), new CurrentPositionReply(r, reply)));
        bind(messenger, "startRecord", host, (a, r, reply) -> host.startRecord(id(a), (String) a.get(1), new LongReplyW(r, reply)));
        bind(messenger, "stopRecord", host, (a, r, reply) -> host.stopRecord(id(a), (String) a.get(1), new LongReplyW(r, reply)));
        bind(messenger, "getCurrentRecordingContentDurationInMs", host, (a, r, reply) -> host.getCurrentRecordingContentDurationInMs(id(a), new LongReplyW(r, reply)));
        bind(messenger, "captureImage", host, (a, r, reply) -> host.captureImage(id(a), (String) a.get(1), new LongReplyW(r, reply)));
        bind(messenger, "disposePlayer", host, (a, r, reply) -> host.disposePlayer(id(a), new VoidReply(r, reply)));
    }

    private static String id(ArrayList<Object> args) {
        return (String) args.get(0);
    }

    private static void bind(BinaryMessenger messenger, String name, Object host, IotHubChannel.Call call) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger, PREFIX + name);
        if (host == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler((message, reply) -> {
            @SuppressWarnings("unchecked")
            ArrayList<Object> args = message == null ? new ArrayList<>() : (ArrayList<Object>) message;
            try {
                call.handle(args, new ArrayList<>(), reply);
            } catch (Throwable e) {
                reply.reply(PluginCalls.wrapError(e));
            }
        });
    }
}
