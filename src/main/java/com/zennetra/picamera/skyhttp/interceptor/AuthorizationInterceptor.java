/*
 * Sets a fixed Authorization header on every request, using a value passed to the constructor or,
 * by default, AppConstants.VENDOR_SIGN_SECRET.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.utils.AppConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthorizationInterceptor implements Interceptor {
    private static final String TAG = "SkyAuthorizationInterceptor";

    /**
     * Set once by a constructor and then read on every intercept.
     */
    private String authorization;

    public AuthorizationInterceptor() {
        this.authorization = AppConstants.VENDOR_SIGN_SECRET;
    }

    public AuthorizationInterceptor(String authorization) {
        this.authorization = authorization;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Logger.debug(TAG, "intercept");
        // Removing before adding leaves exactly one Authorization header, replacing any value the
        // caller had set.
        Request authorised = chain.request().newBuilder()
                .removeHeader("Authorization")
                .addHeader("Authorization", authorization)
                .build();
        return chain.proceed(authorised);
    }
}
