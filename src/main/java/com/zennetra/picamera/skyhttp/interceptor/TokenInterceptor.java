/*
 * Attaches the stored access token to each outgoing request as the Blade-Auth header, passing it
 * through LogFormatter.format first. When no token is stored, the request goes on unchanged.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.skyhttp.LogFormatter;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description ：Token拦截器
 */
public class TokenInterceptor implements Interceptor {
    private static final String TAG = "SkyTokenInterceptor";

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Logger.debug(TAG, "intercept");
        Request request;
        // The token is read from LoginBusiness2 on every request rather than cached in a field, so
        // a token replaced by a refresh is used from the next request on.
        RefreshToken refreshToken = LoginBusiness2.getInstance().getRefreshToken();
        if (refreshToken == null) { // 没有refresh_token的情况，透传请求
            Log.i(TAG, "intercept refreshToken: null");
            request = chain.request();
        } else {
            String newToken = LogFormatter.format(refreshToken.getAccessToken());
            // Removing first keeps a single Blade-Auth header; the value is the stored token after
            // LogFormatter.format.
            request = chain.request().newBuilder().removeHeader("Blade-Auth").addHeader("Blade-Auth", newToken).build();
        }
        return chain.proceed(request);
    }
}
