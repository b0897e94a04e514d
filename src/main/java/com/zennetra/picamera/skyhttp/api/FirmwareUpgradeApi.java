/*
 * Declares Retrofit endpoints for firmware upgrade checks. The camera and NVR sub-device checks
 * send the same key and param query pair to fixed /otav2 paths, while getUpgradeByUrl queries an
 * address the caller supplies.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.model.UpgradeInfo;
import com.zennetra.picamera.skyhttp.model.UpgradeUrlInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FirmwareUpgradeApi {

    // 固件升级
    @GET("/otav2/checkupgrade")
    Observable<UpgradeInfo> checkUpgrade(@Query("key") String key,
                                         @Query("param") String param);

    // NVR子设备固件升级
    @GET("/otav2/checkupgradeNvrSubset")
    Single<UpgradeInfo> checkUpgradeNvrSubset(@Query("key") String key,
                                              @Query("param") String param);

    @GET
    Observable<UpgradeUrlInfo> getUpgradeByUrl(@Url String url,
                                               @Query("snNo") String snNo);
}
