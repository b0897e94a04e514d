package com.zennetra.picamera.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.sky.clientcommon.Logger;

/**
 * The account's system messages (dialogs, image pop-ups, web pages, video calls: PushMessage JSON)
 * as the cloud pushes them on the app's message topic. A bound screen installs a PushCallback and
 * gets each message on the main thread; a message that comes while no callback is set is dropped.
 */
public class MqttService extends Service implements IMobileDownstreamListener {
    private static final String TAG = "MqttService";

    /** The downstream topic the cloud sends the account's system messages on. */
    public static final String TOPIC_SYSTEM_MESSAGE = "/app/down/system/message";

    /** Whoever shows the pushed messages; false when a message could not be read. */
    public interface PushCallback {
        boolean handlePushMessage(String msg);
    }

    public class LocalBinder extends Binder {
        public MqttService getService() {
            return MqttService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile PushCallback pushCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        MobileChannel.getInstance().registerDownstreamListener(true, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        pushCallback = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        MobileChannel.getInstance().unRegisterDownstreamListener(this);
        pushCallback = null;
        super.onDestroy();
    }

    /** The message channel is up. */
    public boolean isConnected() {
        return MobileChannel.getInstance().getMobileConnectState() == MobileConnectState.CONNECTED;
    }

    public void setPushCallback(PushCallback callback) {
        this.pushCallback = callback;
    }

    @Override
    public boolean shouldHandle(String topic) {
        return TOPIC_SYSTEM_MESSAGE.equals(topic);
    }

    @Override
    public void onCommand(String topic, final String data) {
        Logger.debug(TAG, "message arrived: " + data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PushCallback callback = pushCallback;
                if (callback == null) {
                    Logger.warn(TAG, "no push callback, message dropped");
                    return;
                }
                if (!callback.handlePushMessage(data)) {
                    Logger.warn(TAG, "message not handled: " + data);
                }
            }
        });
    }
}
