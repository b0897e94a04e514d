package com.zennetra.picamera.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One running request started by RequestBuilder2: it posts the bean to the cloud and hands the
 * outcome to the callback; callbacks get the task back with their result.
 */
public class RequestTask<Req> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private final Req request;
    private final long timeout;
    private volatile Call call;
    private volatile boolean cancelled;
    private volatile boolean finished;

    RequestTask(Req request) {
        this(request, 10000L);
    }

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

    public boolean isFinished() {
        return finished;
    }

    /** Marks the task done; returns false when it already was (a late reply after a timeout). */
    synchronized boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }

    /** Stops the request if its callback allows it; onCancelled follows. */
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

    private <Resp> void run(final RequestCallback<Req, Resp> cb) {
        if (cb == null) {
            try {
                send(null);
            } catch (IOException | RuntimeException ignored) {
                // nobody listens
            }
            return;
        }
        deliver(cb, () -> {
            cb.onStart(this);
            cb.onRequestStart(this);
        });
        int tries = cb.shouldRetry() ? 2 : 1;
        for (int i = 1; ; i++) {
            try {
                final JsonObject reply = send(cb);
                deliver(cb, () -> response(cb, reply));
                return;
            } catch (InterruptedIOException e) {
                if (cancelled && cb.isCancelable()) {
                    deliver(cb, () -> cb.onCancelled(this));
                    return;
                }
                // A timeout is not retried.
                deliver(cb, () -> cb.onTimeout(this));
                return;
            } catch (IOException | RuntimeException e) {
                if (cancelled && cb.isCancelable()) {
                    deliver(cb, () -> cb.onCancelled(this));
                    return;
                }
                if (i >= tries) {
                    deliver(cb, () -> failure(cb, e));
                    return;
                }
            }
        }
    }

    private <Resp> void response(RequestCallback<Req, Resp> cb, JsonObject reply) {
        Class<Resp> dataClass = dataClass(cb);
        cb.onResponse(this, read(reply, new ApiResponse<Resp>(), dataClass));
        cb.onSuccess(this, read(reply, new ApiResponse<Resp>(), dataClass));
        cb.onRequestSuccess(this, read(reply, new ApiResponse<Resp>(), dataClass));
        cb.onResponse(this, read(reply, new TaskResponse<Resp>(), dataClass));
        cb.onResponse(this, read(reply, new RequestResponse<Resp>(), dataClass));
        cb.onSuccess(this, read(reply, new RequestResult<Resp>(), dataClass));
        cb.onSuccess(this, read(reply, new RequestResponse<Resp>(), dataClass));
        cb.onSuccess(this, read(reply, new HttpResponse<Resp>(), dataClass));
    }

    private void failure(RequestCallback<Req, ?> cb, Exception e) {
        cb.onFailed(this, e);
        cb.onFailure(this, e);
        cb.onFailure(this);
        cb.onFailure2(this, e);
        cb.onError(this, e);
        cb.onException(this, e);
        cb.onRequestFailed(this, e);
        if (e instanceof IOException) {
            cb.onConnectFailed(this);
            cb.onNetworkError(this);
        }
    }

    private static <Resp> Class<Resp> dataClass(RequestCallback<?, Resp> cb) {
        Class<Resp> c = cb.getResponseClass();
        if (c == null) c = cb.getDataClass();
        if (c == null) c = cb.getResponseType();
        if (c == null) c = cb.getResultType();
        return c;
    }

    /** Fills one reply object (a fresh one for each hook, so hooks can't change each other's). */
    @SuppressWarnings("unchecked")
    private static <Resp, R extends ApiResponse<Resp>> R read(JsonObject reply, R into, Class<Resp> dataClass) {
        JsonElement code = reply.get("code");
        into.setCode(code != null && code.isJsonPrimitive() ? code.getAsInt() : 0);
        JsonElement msg = reply.get("msg");
        into.setMessage(msg != null && msg.isJsonPrimitive() ? msg.getAsString() : null);
        JsonElement localized = reply.get("localizedMsg");
        into.setLocalizedMsg(localized != null && localized.isJsonPrimitive() ? localized.getAsString() : into.getMessage());
        JsonElement id = reply.get("id");
        into.setId(id != null && id.isJsonPrimitive() ? id.getAsString() : null);
        into.setRawData(reply.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonElement data = reply.get("data");
        if (data != null && !data.isJsonNull()) {
            try {
                into.setData(dataClass != null ? GSON.fromJson(data, dataClass) : (Resp) GSON.fromJson(data, Object.class));
            } catch (JsonParseException e) {
                // data of another shape (e.g. an error text) is left unset
            }
        }
        return into;
    }

    private JsonObject send(RequestCallback<Req, ?> cb) throws IOException {
        String path = staticField(request, "PATH");
        if (path == null) {
            throw new IllegalArgumentException("request has no PATH: " + request);
        }
        String apiVersion = staticField(request, "API_VERSION");
        Request.Builder http = new Request.Builder()
                .url(ApiClient.baseUrl(null) + (path.startsWith("/") ? path.substring(1) : path))
                .post(RequestBodies.create(request));
        if (apiVersion != null) {
            http.header("apiVer", apiVersion);
        }
        OkHttpClient.Builder client = ApiClient.httpClient().newBuilder();
        if (cb == null || cb.isTimeoutEnabled()) {
            client.callTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        call = client.build().newCall(http.build());
        if (cancelled) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            if (response.code() != 200 || response.body() == null) {
                // the server answered, so this is a failure but not a network error
                throw new IllegalStateException("HTTP " + response.code() + " for " + path);
            }
            JsonElement reply = JsonParser.parseString(response.body().string());
            if (!reply.isJsonObject()) {
                throw new IllegalStateException("unreadable reply for " + path);
            }
            return reply.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new IllegalStateException("unreadable reply for " + path, e);
        } finally {
            finish();
        }
    }

    private static String staticField(Object bean, String name) {
        if (bean == null) {
            return null;
        }
        try {
            Field f = bean.getClass().getField(name);
            Object v = f.get(null);
            return v == null ? null : v.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void deliver(RequestCallback<?, ?> cb, Runnable action) {
        if (cb.callbackOnMainThread() && cb.runOnMainThread() && cb.isMainThread()
                && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(action);
        } else {
            action.run();
        }
    }
}
