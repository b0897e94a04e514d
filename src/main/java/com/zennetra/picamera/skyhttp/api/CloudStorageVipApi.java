package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.model.VipCardInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 云存储VIP相关接口
 *
 */
public interface CloudStorageVipApi {

    /**
     * 获取多个设备的VIP过期信息
     *
     * @param deviceIds 设备ID，多个用逗号分隔
     */
    @GET("/skyworthPay/v2/vip/vipExpireInfo4Ali")
    Call<ApiResponse<List<VipInfo>>> getVipExpireInfoList(@Query("iotIds") String deviceIds);

    /**
     * 获取单个设备的VIP过期信息
     *
     * @param deviceId 设备ID
     */
    @GET("/skyworthPay/v1/vip/vipExpireInfo4Ali")
    Call<ApiResponse<VipInfo>> getVipExpireInfo(@Query("iotId") String deviceId);

    /**
     * 获取免费云存储信息
     *
     * @param productCode 设备productCode
     * @param iotId       设备iotId
     * @param deviceId    设备ID
     */
    @GET("/skyworthPay/v1/aliFreeCloudStorage/detail")
    Call<BaseResponse> getFreeCloudStorageDetail(@Query("productCode") String productCode,
                                                 @Query("iotId") String iotId,
                                                 @Query("deviceId") String deviceId);

    /**
     * 申请免费云存储
     *
     * @param productCode 设备productCode
     * @param iotId       设备iotId
     * @param deviceId    设备ID
     * @param enableDefaultPlan 是否启用默认套餐
     */
    @POST("/skyworthPay/v1/aliFreeCloudStorage/consume")
    Call<BaseResponse> consumeFreeCloudStorage(@Query("productCode") String productCode,
                                               @Query("iotId") String iotId,
                                               @Query("deviceId") String deviceId,
                                               @Query("enableDefaultPlan") boolean enableDefaultPlan);

    /**
     * 获取插卡VIP信息
     *
     * @param productCode 设备deviceKey
     * @param iccid       设备iccid
     * @deprecated 已弃用
     */
    @GET("/skyworthPay/v1/cardVip/getCardInfo")
    @Deprecated
    Observable<VipCardInfo> getCardVipInfo(@Query("deviceKey") String productCode,
                                           @Query("iccid") String iccid);
}
