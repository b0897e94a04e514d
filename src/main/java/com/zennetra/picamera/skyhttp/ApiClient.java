package com.zennetra.picamera.skyhttp;

import com.zennetra.picamera.AppConfig;
import com.zennetra.picamera.ota.OtaService;
import com.zennetra.picamera.skyhttp.api.AgreementApi;
import com.zennetra.picamera.skyhttp.api.AppStoreApi;
import com.zennetra.picamera.skyhttp.api.CallRoomApi;
import com.zennetra.picamera.skyhttp.api.CloudStorageVipApi;
import com.zennetra.picamera.skyhttp.api.DeviceBindingApi;
import com.zennetra.picamera.skyhttp.api.FirmwareUpgradeApi;
import com.zennetra.picamera.skyhttp.api.LogUploadApi;
import com.zennetra.picamera.skyhttp.api.ResourceDownloadApi;
import com.zennetra.picamera.skyhttp.api.SkyService;
import com.zennetra.picamera.skyhttp.api.UserAccountApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the cloud API interfaces: Retrofit over one OkHttp client that carries the interceptors
 * of skyhttp/interceptor (headers, signature, refresh on 401, Blade-Auth token).
 * <p>
 * Base URLs come from AppConfig; the system property {@code picamera.cloud.url}, when set, points
 * every one of them at that address instead (runs and tests use the cloud stand-in there).
 */
public class ApiClient {

    public static final String CLOUD_URL_PROPERTY = "picamera.cloud.url";

    /**
     * Interceptor classes in the order they run. RefreshTokenInterceptor resends the same request
     * after a refresh, so the token interceptor comes after it and sets the new token on the retry.
     * They are looked up by name, so that this client builds while a class they need is still out
     * of the build.
     */
    private static final String[] INTERCEPTORS = {
            "com.zennetra.picamera.skyhttp.interceptor.HeaderInterceptor",
            "com.zennetra.picamera.skyhttp.interceptor.AuthorizationInterceptor",
            "com.zennetra.picamera.skyhttp.interceptor.RefreshTokenInterceptor",
            "com.zennetra.picamera.skyhttp.interceptor.TokenInterceptor",
    };

    private static volatile OkHttpClient okHttpClient;
    private static final Map<String, Object> services = new ConcurrentHashMap<>();

    /** The OkHttp client all cloud calls share (with the interceptors). */
    public static OkHttpClient httpClient() {
        return client();
    }

    private static OkHttpClient client() {
        if (okHttpClient == null) {
            synchronized (ApiClient.class) {
                if (okHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS);
                    for (String name : INTERCEPTORS) {
                        try {
                            builder.addInterceptor((Interceptor) Class.forName(name).getDeclaredConstructor().newInstance());
                        } catch (ReflectiveOperationException | LinkageError e) {
                            android.util.Log.w("ApiClient", "interceptor not available: " + name);
                        }
                    }
                    okHttpClient = builder.build();
                }
            }
        }
        return okHttpClient;
    }

    /** The base URL for an interface (null: the app host), or the stand-in's when picamera.cloud.url is set. */
    public static String baseUrl(Class<?> api) {
        String override = System.getProperty(CLOUD_URL_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return override.endsWith("/") ? override : override + "/";
        }
        String url;
        if (api == null) {
            url = AppConfig.appUrl;
        } else if (api == FirmwareUpgradeApi.class) {
            url = AppConfig.otaUrl;
        } else if (api == OtaService.class || api == AppStoreApi.class || api == AgreementApi.class) {
            url = AppConfig.ottUrl;
        } else if (api == CallRoomApi.class) {
            url = AppConfig.videoCallUrl;
        } else {
            url = AppConfig.appUrl;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** The API interface {@code api}, built once per base URL. */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> api) {
        String base = baseUrl(api);
        String key = api.getName() + "@" + base;
        Object service = services.get(key);
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(client())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(api);
            services.put(key, service);
        }
        return (T) service;
    }

    public static SkyService getInstance() {
        return create(SkyService.class);
    }

    public static SkyService getService() {
        return create(SkyService.class);
    }

    public static SkyService getSkyService() {
        return create(SkyService.class);
    }

    public static SkyService getApi() {
        return create(SkyService.class);
    }

    public static SkyService getCameraApi() {
        return create(SkyService.class);
    }

    public static UserAccountApi getUserAccountApi() {
        return create(UserAccountApi.class);
    }

    public static UserAccountApi getUserApi() {
        return create(UserAccountApi.class);
    }

    public static UserAccountApi getAccountApi() {
        return create(UserAccountApi.class);
    }

    public static AppStoreApi getUpgradeApi() {
        return create(AppStoreApi.class);
    }

    public static FirmwareUpgradeApi getOtaService() {
        return create(FirmwareUpgradeApi.class);
    }

    public static FirmwareUpgradeApi getOtaApi() {
        return create(FirmwareUpgradeApi.class);
    }

    public static DeviceBindingApi getDeviceService() {
        return create(DeviceBindingApi.class);
    }

    public static CallRoomApi getShareService() {
        return create(CallRoomApi.class);
    }

    public static CloudStorageVipApi getCloudStorageVipApi() {
        return create(CloudStorageVipApi.class);
    }

    public static AgreementApi getAgreementApi() {
        return create(AgreementApi.class);
    }

    public static ResourceDownloadApi getDownloadApi() {
        return create(ResourceDownloadApi.class);
    }

    public static ResourceDownloadApi getDownloadService() {
        return create(ResourceDownloadApi.class);
    }

    public static LogUploadApi getLogUploadApi() {
        return create(LogUploadApi.class);
    }
}
