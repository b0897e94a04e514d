package com.evrenex.lib_link_visual.plugin;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;

/**
 * Binds each IotApi call to its channel ("dev.flutter.pigeon.lib_link_visual.IotApi.NAME"). The
 * message from Dart is the argument list; the answer goes back through the reply classes. A null
 * api removes the handlers.
 */
public class IotHubChannel {
    public static final String PREFIX = AliIotHub.PREFIX + "IotApi.";

    interface Call {
        void handle(ArrayList<Object> args, ArrayList<Object> results, BasicMessageChannel.Reply<Object> reply);
    }

    public static void setup(BinaryMessenger messenger, @Nullable AliIotHub.IotApi api) {
        bind(messenger, "getSdkVersion", api, (a, r, reply) -> api.getSdkVersion(new IotSdkVersionReply(r, reply)));
        bind(messenger, "getAppVersion", api, (a, r, reply) -> api.getAppVersion(new IotAppVersionReply(r, reply)));
        bind(messenger, "getStatus", api, (a, r, reply) -> api.getStatus((String) a.get(0), new IotStatusReply(r, reply)));
        bind(messenger, "getDeviceProperty", api, (a, r, reply) -> api.getDeviceProperty((String) a.get(0), new IotDevicePropertyReply(r, reply)));
        bind(messenger, "getDeviceList", api, (a, r, reply) -> api.getDeviceList(new IotDeviceListReply(r, reply)));
        bind(messenger, "ioTApiProxy", api, (a, r, reply) -> api.ioTApiProxy((String) a.get(0), (String) a.get(1),
                (String) a.get(2), (Boolean) a.get(3), new IotApiProxyReply(r, reply)));
        bind(messenger, "invokeService", api, (a, r, reply) -> api.invokeService((String) a.get(0), (String) a.get(1), new IotInvokeServiceReply(r, reply)));
        bind(messenger, "setDeviceProperty", api, (a, r, reply) -> api.setDeviceProperty((String) a.get(0), (String) a.get(1), new IotSetDevicePropertyReply(r, reply)));
        bind(messenger, "copyFile", api, (a, r, reply) -> api.copyFile((String) a.get(0), (String) a.get(1), new IotLongReply(r, reply)));
        bind(messenger, "jumpToOrigin", api, (a, r, reply) -> api.jumpToOrigin((String) a.get(0), (String) a.get(1),
                (String) a.get(2), new IotJumpToOriginReply(r, reply)));
    }

    @SuppressWarnings("unchecked")
    static void bind(BinaryMessenger messenger, String name, Object api, Call call) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger, PREFIX + name);
        if (api == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler((message, reply) -> {
            ArrayList<Object> args = message == null ? new ArrayList<>() : (ArrayList<Object>) message;
            try {
                call.handle(args, new ArrayList<>(), reply);
            } catch (Throwable e) {
                reply.reply(AliIotHub.wrapError(e));
            }
        });
    }
}
