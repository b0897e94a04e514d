/*
 * Retrofit declaration of one GET that looks up an app record by its package name and returns an
 * ApkVersionResponse as a Call.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.upgrade.ApkVersionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppStoreApi {

    /**
     * 根据包名查询APP信息
     */
    @GET("/appstore/api/queryAppByPkgName")
    Call<ApkVersionResponse> queryAppByPkgName(
            @Query("packageName") String packageName
    );
}
