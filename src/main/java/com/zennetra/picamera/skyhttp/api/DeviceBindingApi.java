/*
 * Declares Retrofit endpoints for device binding: unbinding, renaming, and a scan-code login check
 * plus login. Each method is one independent request with no shared state. All but renameDevice
 * return a Call, which the caller must execute or enqueue; renameDevice returns an RxJava
 * Observable.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DeviceBindingApi {

    // 取消绑定
    @POST("/skyworthNorthbound/v1/paiMovie/unbindUserToDevice")
    Call<BaseResponse> unbindDevice(@Query("deviceId") String deviceId);

    /**
     * The device ID and new name travel as query parameters even though this is a POST. The
     * Observable makes the request when subscribed and emits the BaseResponse.
     */
    @POST("/skyworthNorthbound/v1/paiMovie/renameDevice")
    Observable<BaseResponse> renameDevice(@Query("deviceId") String deviceId,
                                          @Query("newDeviceName") String name);

    // 扫码登录校验
    @GET("/skyworthNorthbound/v1/paiMovie/scanningCodeLoginCheck")
    Call<BaseResponse> checkScanLogin(@Query("requestCode") String requestCode);

    // 扫码登录
    @POST("/skyworthNorthbound/v1/paiMovie/scanningCodeLogin")
    Call<BaseResponse> scanLogin(@Body RequestBody requestBody);
}
