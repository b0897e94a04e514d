// Stand-in for Flutter's BinaryMessenger (io.flutter, not served by a registry): the engine
// stand-in's messenger passes each message object to the handler set on its channel name; no
// Dart side and no wire codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }
}
