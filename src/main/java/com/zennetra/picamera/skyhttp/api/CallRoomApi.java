package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.model.CallRoomResp;
import com.zennetra.picamera.skyhttp.model.DeductTimeResult;
import com.zennetra.picamera.tvtelephonecall.RoomValidationResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All paths share the consumerCallRoom prefix. acceptCall, hangUp and refuseBusyCall each need
 * both the room ID and the receiver ID. The friend methods send the friend's device ID under the
 * plain name "deviceId". isSender is declared as an int, so it goes out as a number such as 1
 * rather than true. checkRemainingTime sends no parameters, unlike the deduct call, which names
 * the room and user explicitly.
 */
public interface CallRoomApi {

    /**
     * 创建通话房间
     *
     * @param requestBody 包含设备信息的 JSON 请求体
     * @return 包含房间信息的响应
     */
    @POST("/skyworthCallRoom/v1/consumerCallRoom/createRoom")
    Call<CallRoomResp> createRoom(@Body RequestBody requestBody);

    /**
     * 接受通话呼叫
     *
     * @param roomId     通话房间ID
     * @param receiverId 接收者用户ID
     * @return 接口调用结果
     */
    @POST("/skyworthCallRoom/v1/consumerCallRoom/acceptCall")
    Call<BaseResponse> acceptCall(@Query("roomId") String roomId, @Query("receiverId") String receiverId);

    /**
     * 挂断通话
     *
     * @param roomId     通话房间ID
     * @param receiverId 接收者用户ID
     * @return 接口调用结果
     */
    @POST("/skyworthCallRoom/v1/consumerCallRoom/hangUp")
    Call<BaseResponse> hangUp(@Query("roomId") String roomId, @Query("receiverId") String receiverId);

    /**
     * 通话忙时拒绝
     *
     * @param roomId     通话房间ID
     * @param receiverId 接收者用户ID
     * @return 接口调用结果
     */
    @POST("/skyworthCallRoom/v1/consumerCallRoom/busyRefuse")
    Call<BaseResponse> refuseBusyCall(@Query("roomId") String roomId, @Query("receiverId") String receiverId);

    /**
     * 验证通话房间是否有效
     *
     * @param roomId 通话房间ID
     * @return 包含房间验证结果的响应
     */
    @GET("/skyworthCallRoom/v1/consumerCallRoom/validateRoom")
    Call<RoomValidationResult> validateRoom(@Query("roomId") String roomId);

    /**
     * 删除设备好友关系
     *
     * @param friendDeviceId 好友设备ID
     * @return 接口调用结果
     */
    @POST("/skyworthCallRoom/v1/consumerCallRoom/removeFriend")
    Call<BaseResponse> removeFriend(@Query("deviceId") String friendDeviceId);

    /**
     * 检查用户剩余通话时长
     *
     * @return 包含用户剩余时长的响应
     */
    @GET("/skyworthCallRoom/v1/consumerCallRoom/checkUserRemainingTime")
    Call<BaseResponse> checkRemainingTime();

    /**
     * 添加设备好友
     *
     * @param friendDeviceId 好友设备ID
     * @return 接口调用结果
     */
    @POST("/skyworthCallRoom/v1/consumerCallRoom/addFriend")
    Call<BaseResponse> addFriend(@Query("deviceId") String friendDeviceId);

    /**
     * 扣除用户剩余通话时长
     *
     * @param roomId   通话房间ID
     * @param userId   用户ID
     * @param isSender 是否为发起方
     * @return 扣除结果
     */
    @POST("/skyworthCallRoom/v1/consumerCallRoom/deductRemainingTime")
    Call<DeductTimeResult> deductRemainingTime(@Query("roomId") String roomId, @Query("userId") String userId, @Query("isSender") int isSender);
}
