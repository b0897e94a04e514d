/*
 * Stamps every request with client identity headers: client type, Android SDK level, app identity,
 * version code, and the device and app info from HttpConstants. It also adds a language header
 * from the first locale of the app's configuration when one exists.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.skyhttp.HttpConstants;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private static final String TAG = "PiCameraHeaderInterceptor";

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names ends up with two values for it.
        Request request = chain.request()
                .newBuilder()
                .addHeader("clientType", "androidPhone")
                .addHeader("androidSdkLevel", String.valueOf(Build.VERSION.SDK_INT))
                .addHeader("appIdentity", "com.xpt.picamera")
                .addHeader("appVersion", String.valueOf(BuildConfig.VERSION_CODE))
                .addHeader("deviceInfo", HttpConstants.deviceInfo)
                .addHeader("preClientId", HttpConstants.getAppInfo())
                .build();
        LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(App.getInstance().getResources().getConfiguration());
        if (localeListCompat.size() > 0) { // 防止无法获取当前语言
            // getLanguage returns only the language code, such as zh, and leaves out the region.
            Locale locale = localeListCompat.get(0);
            request = request.newBuilder().addHeader("language", locale.getLanguage()).build();
        }
        return chain.proceed(request);
    }
}
