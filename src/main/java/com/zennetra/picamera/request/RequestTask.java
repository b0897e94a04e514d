package com.zennetra.picamera.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request sent by RequestBuilder2: it posts the bean to the cloud and hands the reply to the
 * callback.
 */
public class RequestTask<Req> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private final Req request;
    private final long timeout;
    private volatile Call call;
    private volatile boolean cancelled;

    RequestTask(Req request, long timeout) {
        this.request = request;
        this.timeout = timeout;
    }

    public Req getRequest() {
        return request;
    }

    public Req getBody() {
        return request;
    }

    /** Stops the request if its callback allows it. */
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    <Resp> void start(final RequestCallback<Req, Resp> callback) {
        EXECUTOR.execute(() -> run(callback));
    }

    private <Resp> void run(final RequestCallback<Req, Resp> callback) {
        deliver(callback, () -> callback.onStart(this));
        int tries = callback != null && callback.shouldRetry() ? 2 : 1;
        for (int i = 1; ; i++) {
            try {
                ApiResponse<Resp> response = send(callback == null ? null : callback.getResponseClass());
                deliver(callback, () -> callback.onResponse(this, response));
                return;
            } catch (InterruptedIOException e) {
                if (cancelled && callback != null && callback.isCancelable()) {
                    deliver(callback, () -> callback.onCancelled(this));
                    return;
                }
                if (i >= tries) {
                    deliver(callback, () -> callback.onTimeout(this));
                    return;
                }
            } catch (IOException e) {
                if (cancelled && callback != null && callback.isCancelable()) {
                    deliver(callback, () -> callback.onCancelled(this));
                    return;
                }
                if (i >= tries) {
                    deliver(callback, () -> callback.onFailed(this, e));
                    return;
                }
            } catch (RuntimeException e) {
                deliver(callback, () -> callback.onFailed(this, e));
                return;
            }
        }
    }

    private <Resp> ApiResponse<Resp> send(Class<Resp> dataClass) throws IOException {
        if (!(request instanceof CloudRequest)) {
            throw new IllegalArgumentException("not a CloudRequest: " + request);
        }
        String path = ((CloudRequest) request).getPath();
        String base = ApiClient.baseUrl(null);
        Request httpRequest = new Request.Builder()
                .url(base + (path.startsWith("/") ? path.substring(1) : path))
                .post(RequestBodies.create(request))
                .build();
        OkHttpClient client = ApiClient.httpClient().newBuilder()
                .callTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        call = client.newCall(httpRequest);
        try (Response response = call.execute()) {
            if (response.code() != 200 || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            JsonElement data = json.remove("data");
            @SuppressWarnings("unchecked")
            ApiResponse<Resp> result = GSON.fromJson(json, ApiResponse.class);
            if (data != null && !data.isJsonNull()) {
                result.setData(dataClass != null ? GSON.fromJson(data, dataClass)
                        : (Resp) GSON.fromJson(data, Object.class));
            }
            return result;
        } catch (IllegalStateException | com.google.gson.JsonParseException e) {
            throw new IOException("bad reply for " + path, e);
        }
    }

    private void deliver(RequestCallback<?, ?> callback, Runnable action) {
        if (callback == null) {
            return;
        }
        if (callback.callbackOnMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(action);
        } else {
            action.run();
        }
    }
}
