// Stand-in for Flutter's MethodChannel (io.flutter): invokeMethod sends a MethodCall over the
// stand-in messenger to the handler set on the channel name; the handler's answer reaches the
// Result, an unanswered name gives notImplemented.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply instanceof Envelope) {
                Envelope e = (Envelope) reply;
                if (e.notImplemented) callback.notImplemented();
                else if (e.errorCode != null) callback.error(e.errorCode, e.errorMessage, e.value);
                else callback.success(e.value);
            } else {
                callback.notImplemented();
            }
        });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override public void success(Object result) { reply.reply(new Envelope(result, null, null, false)); }
                    @Override public void error(String code, String msg, Object details) { reply.reply(new Envelope(details, code, msg, false)); }
                    @Override public void notImplemented() { reply.reply(new Envelope(null, null, null, true)); }
                }));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private static final class Envelope {
        final Object value;
        final String errorCode;
        final String errorMessage;
        final boolean notImplemented;

        Envelope(Object value, String errorCode, String errorMessage, boolean notImplemented) {
            this.value = value;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.notImplemented = notImplemented;
        }
    }
}
