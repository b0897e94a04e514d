/*
 * Retrofit endpoints for upgrade queries, each returning an RxJava Observable.
 */
package com.zennetra.picamera.ota;

import com.zennetra.picamera.ota.model.ApiResponse;
import com.zennetra.picamera.ota.model.SupportDownloadInfo;
import com.zennetra.picamera.ota.model.UpgradeInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface OtaService {
    /**
     * The leading slash resolves the path from the host root, dropping any path in the base URL;
     * each map entry becomes a query parameter.
     */
    @GET("/otaUpgradeService/queryOtaInfo")
    Observable<ApiResponse<UpgradeInfo>> queryOtaInfo(@QueryMap Map<String, String> params);

    /**
     * The body is parsed straight into SupportDownloadInfo rather than ApiResponse, and a null
     * argument omits the from parameter.
     */
    @GET("/otaUpgradeService/querySupportDownload")
    Observable<SupportDownloadInfo> querySupportDownload(@Query("from") String loginChannel);
}
