package com.sky.clientcommon;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The process's shared OkHttp client. */
public final class HttpClients {
    private static final HttpClients INSTANCE = new HttpClients();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private HttpClients() {
    }

    public static HttpClients getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
