package com.zennetra.picamera.tsl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.playback.PlaybackInfo;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;

/**
 * Reads a camera's thing model (IoT API /thing/tsl/get) and hands over what the live view needs of
 * it: the specs of the StreamVideoQuality property, the stream qualities the camera offers.
 */
public final class TslModelManager {

    private static final TslModelManager INSTANCE = new TslModelManager();

    public static TslModelManager getInstance() {
        return INSTANCE;
    }

    private TslModelManager() {
    }

    public void requestTslModel(CameraInfo camera, final Callback callback) {
        TslRequest request = new TslRequest();
        request.setIotId(camera.getIotId());
        new RequestBuilder2<TslRequest, JsonObject>().setRequest(request).execute(new RequestCallback<TslRequest, JsonObject>() {
            @Override
            public Class<JsonObject> getResponseClass() {
                return JsonObject.class;
            }

            @Override
            public void onResponse(RequestTask<TslRequest> task, ApiResponse<JsonObject> response) {
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    callback.onFailed(response == null ? -1 : response.getCode(), "no thing model");
                    return;
                }
                PlaybackInfo info = new PlaybackInfo();
                JsonElement properties = response.getData().get("properties");
                if (properties != null && properties.isJsonArray()) {
                    for (JsonElement p : properties.getAsJsonArray()) {
                        JsonObject property = p.getAsJsonObject();
                        if (property.has("identifier") && "StreamVideoQuality".equals(property.get("identifier").getAsString())
                                && property.has("dataType")) {
                            JsonElement specs = property.getAsJsonObject("dataType").get("specs");
                            info.setVideoQuality(specs == null ? null : specs.toString());
                        }
                    }
                }
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(RequestTask<TslRequest> task, Exception e) {
                callback.onFailed(-1, String.valueOf(e));
            }
        });
    }

    /** IoT API request for a device's thing model. */
    public static class TslRequest {
        public static final String PATH = "/thing/tsl/get";
        public static final String API_VERSION = "1.0.2";

        private String iotId;

        public String getIotId() {
            return iotId;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }
    }

    public interface Callback {
        void onSuccess(PlaybackInfo info);

        void onFailed(int code, String msg);
    }
}
