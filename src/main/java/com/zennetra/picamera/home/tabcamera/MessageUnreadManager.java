package com.zennetra.picamera.home.tabcamera;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the cloud how many alarm messages of the listed devices are unread, stores the counts in
 * MessageUnreadCounter and tells the caller when the answer (or its failure) is in.
 */
public class MessageUnreadManager {
    private static final String TAG = "MessageUnreadManager";
    private static final MessageUnreadManager INSTANCE = new MessageUnreadManager();

    public interface MessageUnreadCallback {
        void onComplete();
    }

    /**
     * The unread counts of some devices; the reply's data maps iotId to its count.
     */
    public static class UnreadCountRequest {
        public static final String PATH = "/message/center/unread/count";
        public static final String API_VERSION = "1.0.0";

        private final List<String> iotIds;

        UnreadCountRequest(List<String> iotIds) {
            this.iotIds = iotIds;
        }

        public List<String> getIotIds() {
            return iotIds;
        }
    }

    public static MessageUnreadManager getInstance() {
        return INSTANCE;
    }

    public void requestMessageUnread(List<CameraInfo> cameras, final MessageUnreadCallback callback) {
        List<String> iotIds = new ArrayList<>();
        if (cameras != null) {
            for (CameraInfo camera : cameras) {
                iotIds.add(camera.getIotId());
            }
        }
        if (iotIds.isEmpty()) {
            MessageUnreadCounter.getInstance().clear();
            callback.onComplete();
            return;
        }
        new RequestBuilder2<UnreadCountRequest, Map>()
                .setRequest(new UnreadCountRequest(iotIds))
                .execute(new RequestCallback<UnreadCountRequest, Map>() {
                    @Override
                    public Class<Map> getResponseClass() {
                        return Map.class;
                    }

                    @Override
                    public void onTimeout(RequestTask<UnreadCountRequest> task) {
                        callback.onComplete();
                    }

                    @Override
                    public void onFailed(RequestTask<UnreadCountRequest> task, Exception e) {
                        Logger.warn(TAG, "requestMessageUnread: " + e);
                        callback.onComplete();
                    }

                    @Override
                    public void onResponse(RequestTask<UnreadCountRequest> task, ApiResponse<Map> response) {
                        Map<?, ?> data = response.getData();
                        if (response.getCode() == 200 && data != null) {
                            for (Map.Entry<?, ?> entry : data.entrySet()) {
                                if (entry.getValue() instanceof Number) {
                                    MessageUnreadCounter.getInstance().setCount(String.valueOf(entry.getKey()),
                                            ((Number) entry.getValue()).intValue());
                                }
                            }
                        }
                        callback.onComplete();
                    }
                });
    }
}
