/*
 * Declares the Retrofit endpoints for device records, binding and transfer, cloud voice clips,
 * account and password changes, friends and their device privileges, device contacts, file and
 * image upload, unattended-call settings, licenses, SIM cards, banners and device group order.
 * Each path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path that base carries. Methods that return Call run only when the caller executes or
 * enqueues them; methods that return Observable run when subscribed. Bodies are caller-built
 * RequestBody objects, so the caller decides their content and media type.
 */
package com.zennetra.picamera.skyhttp.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.ads.AdConfigResponse;
import com.zennetra.picamera.banner.BannerConfigResponse;
import com.zennetra.picamera.bean.DeviceLicense;
import com.zennetra.picamera.bean.DeviceTransferInfo;
import com.zennetra.picamera.bean.XP2PConfig;
import com.zennetra.picamera.bean.response.UploadResponse;
import com.zennetra.picamera.bean.user.UserRelationInfo;
import com.zennetra.picamera.contactperson.ContactPersonFile;
import com.zennetra.picamera.contactperson.ContactPersonInfo;
import com.zennetra.picamera.device.model.DeviceBaseForAliyunResponse;
import com.zennetra.picamera.device.model.DeviceBaseResponse;
import com.zennetra.picamera.friend.data.FriendListResponse;
import com.zennetra.picamera.friend.model.FriendPrivilegeResponse;
import com.zennetra.picamera.friend.model.UserFriendListResponse;
import com.zennetra.picamera.friend.response.PrivilegeResponse;
import com.zennetra.picamera.iotdevice.ability.AbilityResponseInfo;
import com.zennetra.picamera.mine.model.WeChatConfigResponse;
import com.zennetra.picamera.newcamera.binding.DeviceOwnerResponse;
import com.zennetra.picamera.newcamera.model.DeviceInfoResponse;
import com.zennetra.picamera.newcamera.model.DeviceMetadataResponse;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.model.AlarmSchedule;
import com.zennetra.picamera.skyhttp.model.AlarmSoundListResp;
import com.zennetra.picamera.skyhttp.model.AlarmSoundResp;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.skyhttp.model.CallPackageInfo;
import com.zennetra.picamera.skyhttp.model.CardDetail;
import com.zennetra.picamera.skyhttp.model.DeviceGroupSort;
import com.zennetra.picamera.skyhttp.model.DeviceInfoAll;
import com.zennetra.picamera.skyhttp.model.DeviceToDeviceInfo;
import com.zennetra.picamera.skyhttp.model.MessageList;
import com.zennetra.picamera.skyhttp.model.SimInfoResponse;
import com.zennetra.picamera.skyhttp.model.TemplateInfo;
import com.zennetra.picamera.skyhttp.model.VoiceUploadResponse;
import com.zennetra.picamera.skyhttp.model.WrittenWordsResponse;
import com.zennetra.picamera.videorecord.model.DirectoryPermissionResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface SkyService {
    /**
     * Looks up a device by deviceKey; getDeviceBaseForSn further down returns the same response
     * type but is keyed by serial number.
     */
    @GET("/skyworthDevice/devices/v1/getDeviceBase")
    Call<DeviceBaseResponse> getDeviceBase(@Query("deviceKey") String deviceKey);

    /**
     * Keyed by deviceId rather than deviceKey, and the result arrives wrapped in ApiResponse
     * through an Observable instead of a Call.
     */
    @GET("/skyworthDevice/devices/v1/getDeviceinfoAll")
    Observable<ApiResponse<DeviceInfoAll>> getDeviceInfoAll(@Query("deviceId") String deviceId);

    @GET("/skyworthNorthbound/aliyun/getDeviceBindingUser")
    Call<DeviceOwnerResponse> getDeviceBindingUser(@Query("deviceKey") @NonNull String deviceKey);

    /**
     * 设备转移
     */
    @POST("/skyworthDevice/deviceUser/v1/deviceTransfer")
    Call<BaseResponse> transferDevice(@Body RequestBody body);

    /**
     * 获取转移记录
     */
    @GET("/skyworthDevice/deviceTransferLog/v1/list")
    Observable<ApiResponse<List<DeviceTransferInfo>>> getDeviceTransferLogList();

    @Deprecated
    @GET("/skyworthDevice/devices/v1/getDeviceInfo")
    Call<DeviceInfoResponse> getDeviceInfo(@Query("deviceKey") String deviceKey);

    /**
     * Looks up metadata by productKey alone, while getDeviceMetadata below asks for the same
     * response type narrowed by insideModelCode as well.
     */
    @GET("/skyworthDevice/v1/deviceMataData/get")
    Call<DeviceMetadataResponse> getDeviceMetaDataByProduct(@Query("productKey") String productKey);

    @GET("/skyworthDevice/v1/deviceMataData/getDeviceMetadata")
    Call<DeviceMetadataResponse> getDeviceMetadata(@Query("productKey") String productKey, @Query("insideModelCode") String insideModelCode);

    /**
     * firmwareVersion is nullable: when it is null Retrofit omits that parameter, so the request
     * then carries only deviceType and insideModelCode.
     */
    @GET("/skyworthDevice/deviceAbilityManage/v1/getDeviceAbility")
    Call<AbilityResponseInfo> getDeviceAbility(@Query("deviceType") @NonNull String deviceType,
                                               @Query("insideModelCode") @NonNull String insideModelCode,
                                               @Nullable @Query("firmwareVersion") String firmwareVersion);

    /**
     * bindUserToDevice, unbindUserFromDevice and renameDevice each post a caller-built body and
     * emit one BaseResponse once subscribed.
     */
    @POST("/skyworthDevice/consumerUserToDevice/v1/bindUserToDevice")
    Observable<BaseResponse> bindUserToDevice(@Body RequestBody body);

    @POST("/skyworthDevice/consumerUserToDevice/v1/unbindUserToDevice")
    Observable<BaseResponse> unbindUserFromDevice(@Body RequestBody body);

    @POST("/skyworthDevice/consumerUserToDevice/v1/renameDevice")
    Observable<BaseResponse> renameDevice(@Body RequestBody body);

    /**
     * Although it only fetches device data, this call is a POST, so its inputs travel in the body
     * and not in the query string.
     */
    @POST("/skyworthDevice/v1/deviceToDevice/getDeviceInfo")
    Call<DeviceToDeviceInfo> getDeviceInfoToDevice(@Body RequestBody body);

    // ----------------------------------------------------- 微信绑定相关 ---------------------------------------------------- //
    @GET("/skyworthNorthbound/v1/weChatConfig/get")
    Call<WeChatConfigResponse> getWeChatConfig(@Query("appKey") @NonNull String appKey);

    // ----------------------------------------------------- 语音上传相关 ---------------------------------------------------- //
    @POST("/skyworthDevice/v1/voiceCloudStorage/uploadVoice")
    Call<VoiceUploadResponse> uploadVoice(@Query("voiceName") String voiceName, @Query("md5") String md5, @Body RequestBody body);

    /**
     * uploadVoice above sends voiceName and md5 as query values next to its body; saveVoice is a
     * separate request that takes only a body.
     */
    @POST("/skyworthDevice/v1/voiceCloudStorage/saveVoice")
    Observable<BaseResponse> saveVoice(@Body RequestBody body);

    /**
     * Every id to delete travels in the single voiceIds query value; Retrofit sends the string as
     * given and does not split it.
     */
    @DELETE("/skyworthDevice/v1/voiceCloudStorage/delete")
    Observable<BaseResponse> deleteVoice(@Query("voiceIds") String voiceIds);

    @POST("/skyworthDevice/v1/voiceCloudStorage/writtenWordsToVoice")
    Observable<WrittenWordsResponse> writtenWordsToVoice(@Body RequestBody body);

    @GET("/skyworthDevice/v1/voiceCloudStorage/selectVoice")
    Observable<AlarmSoundListResp> selectVoice();

    /**
     * Needs both voiceId and iotId, and unlike the other voice calls its path sits under
     * skyworthUser.
     */
    @GET("/skyworthUser/v1/voiceCloudStorage/selectVoiceById")
    Observable<AlarmSoundResp> selectVoiceById(@Query("voiceId") String voiceId, @Query("iotId") String iotId);

    @PUT("/skyworthDevice/v1/voiceCloudStorage/update")
    Observable<BaseResponse> updateVoice(@Body RequestBody body);

    // ----------------------------------------------------- 用户基础信息 ---------------------------------------------------- //
    @PUT("/skyworthNorthbound/v1/user/newPhoneUpdate")
    Call<BaseResponse> updateNewPhone(@Query("captcha") String captcha, @Query("newcaptcha") String newcaptcha, @Query("phone") String phone, @Query("newphone") String newphone);

    /**
     * checkPasswordNull, setUpPassword and updateUserPassword are plain Calls, so each caller
     * chooses between a blocking execute and an enqueued callback.
     */
    @GET("/skyworthUser/consumerUser/v1/passwordNullCheck")
    Call<BaseResponse> checkPasswordNull();

    @PUT("/skyworthUser/consumerUser/v1/setUpPassword")
    Call<BaseResponse> setUpPassword(@Body RequestBody body);

    @PUT("/skyworthUser/consumerUser/v1/userUpdatePassword")
    Call<BaseResponse> updateUserPassword(@Body RequestBody body);

    @POST("/skyworthNorthbound/v1/user/unregister")
    Call<BaseResponse> unregister();

    /**
     * Returns the same UserRelationInfo type as getUserRelationInfo, but from a skyworthNorthbound
     * path.
     */
    @GET("/skyworthNorthbound/v1/user/consumerUserDetailId")
    Call<UserRelationInfo> getConsumerUserDetailId();

    @POST("/skyworthUser/v1/consumerUserContract")
    Observable<BaseResponse> consumerUserContract(@Body RequestBody body);

    /**
     * Both values go in the query string, where Retrofit URL-encodes them, so this PUT sends no
     * body.
     */
    @PUT("/skyworthUser/v1/friend/updateFriendAlias")
    Observable<BaseResponse> updateFriendAlias(@Query("friendPhone") String friendPhone, @Query("userFriendAlias") String userFriendAlias);

    // ----------------------------------------------------- 重置密码相关 ---------------------------------------------------- //
    @POST("/skyworthUser/resetPassword/reset")
    Observable<BaseResponse> resetPassword(@Body RequestBody body);

    // ----------------------------------------------------- 好友相关 ---------------------------------------------------- //
    @GET("/skyworthUser/v1/friend/getUserFriendList")
    Call<UserFriendListResponse> getUserFriendList();

    @POST("/skyworthUser/v1/friend/addFriend")
    Call<BaseResponse> addFriend(@Body RequestBody body);

    /**
     * friendUserId is sent as a long and status as an int; this interface does not define what
     * each status value means.
     */
    @PUT("/skyworthUser/v1/friend/addFriendConfirm")
    Call<BaseResponse> confirmAddFriend(@Query("friendUserId") long friendUserId, @Query("status") int status);

    @GET("/skyworthUser/v1/friend/getFriendAddRequestList")
    Call<FriendListResponse> getFriendAddRequestList();

    /**
     * Deletion uses DELETE with the friend id as a query value, not in a body.
     */
    @DELETE("/skyworthUser/v1/friend/deleteFriend")
    Call<BaseResponse> deleteFriend(@Query("friendUserId") long friendUserId);

    @POST("/skyworthUser/v1/friend/automaticAddFriend")
    Call<BaseResponse> addFriendAutomatically(@Body RequestBody body);

    /**
     * Lists friends with their privileges for the one device named by iotId; the response type is
     * the same one getUserFriendList returns.
     */
    @GET("/skyworthUser/v1/friend/getUserFriendPrivilegeList")
    Call<UserFriendListResponse> getUserFriendPrivilegeList(@Query("iotId") String iotId);

    /**
     * Unlike the other privilege calls, this one returns FriendPrivilegeResponse and not
     * BaseResponse.
     */
    @PUT("/skyworthUser/v1/friend/setFriendPrivilege")
    Call<FriendPrivilegeResponse> setFriendPrivilege(@Body RequestBody body);

    /**
     * Picks one friend on one device through query values, while disableDevicePrivileges below
     * takes its selection in a body.
     */
    @PUT("/skyworthUser/v1/friend/disablePrivileges")
    Call<BaseResponse> disablePrivileges(@Query("friendUserId") long friendUserId, @Query("iotId") String iotId);

    @PUT("/skyworthUser/v1/friend/disableDevicePrivileges")
    Call<BaseResponse> disableDevicePrivileges(@Body RequestBody body);

    @GET("/skyworthUser/v1/friend/getUserPrivileges")
    Call<PrivilegeResponse> getUserPrivileges();

    // ----------------------------------------------------- 好友的绑定 ---------------------------------------------------- //
    @POST("/skyworthUser/v1/userRelation/v1/userAcceptDevice")
    Observable<BaseResponse> acceptDevice(@Body RequestBody body);

    @GET("/skyworthUser/v1/userRelation/getInfo")
    Call<UserRelationInfo> getUserRelationInfo();

    // ----------------------------------------------------- 联系人 ---------------------------------------------------- //
    @POST("/skyworthUser/deviceContacts/v1/save")
    Observable<BaseResponse> saveDeviceContact(@Body RequestBody body);

    /**
     * Takes productKey, deviceKey and iotId together; any of them that is null is dropped from the
     * query.
     */
    @GET("/skyworthUser/deviceContacts/v1/app/list")
    Observable<ApiResponse<List<ContactPersonInfo>>> getDeviceContactList(@Query("productKey") String productKey, @Query("deviceKey") String deviceKey, @Query("iotId") String iotId);

    /**
     * The contact id is an int query value, unlike the long ids the friend calls use.
     */
    @DELETE("/skyworthUser/deviceContacts/v1/remove")
    Observable<BaseResponse> removeDeviceContact(@Query("id") int id);

    /**
     * Multipart upload of a single part; the caller builds the MultipartBody.Part, including its
     * form name and file name, and the reply comes wrapped in ApiResponse holding a
     * ContactPersonFile.
     */
    @Multipart
    @POST("/skyworthNorthbound/uploadFile")
    Call<ApiResponse<ContactPersonFile>> uploadFile(@Part MultipartBody.Part body);

    @POST("/skyworthUser/deviceContacts/v1/update")
    Observable<BaseResponse> updateDeviceContacts(@Body RequestBody body);

    // ----------------------------------------------------- 常规 ---------------------------------------------------- //
    @PUT("/skyworthNorthbound/v1/user/logout")
    Call<BaseResponse> logout();

    @GET("/skyworthNorthbound/v1/checkToken/checkTokenTime")
    Call<BaseResponse> checkTokenTime();

    @PUT("/skyworthNorthbound/v1/user/appUserUpdate")
    Call<BaseResponse> updateAppUser(@Body RequestBody body);

    /**
     * Posts a caller-built body and is exposed as an Observable, so nothing is sent until it is
     * subscribed.
     */
    @POST("/skyworthThirdpartyVideoCall/deviceLicense/v1/appUsedReport")
    Observable<BaseResponse> reportAppUsed(@Body RequestBody body);


    // ----------------------------------------------------- 上传图片 ---------------------------------------------------- //
    @Multipart
    @POST("/skyworthUser/v1/fileUpload/uploadImg")
    Call<UploadResponse> uploadImage(@Part MultipartBody.Part img);

    // ----------------------------------------------------- 未接来电 ---------------------------------------------------- //
    @GET("/skyworthUnattended/unattendedDevice/v1/detail")
    Observable<ApiResponse<CallPackageInfo>> getUnattendedDeviceDetail(@Query("deviceKey") String deviceKey);

    /**
     * Combines a caller-built body with a captchaCode query value in the same POST.
     */
    @POST("/skyworthUnattended/unattendedDevice/v1/update")
    Call<BaseResponse> updateUnattendedDevice(@Body RequestBody body, @Query("captchaCode") String captchaCode);

    /**
     * The Java names page and pageSize map to the query names current and size; for example page 2
     * with pageSize 20 sends current=2&size=20 along with deviceKey.
     */
    @GET("/skyworthUnattended/unattendedCallLog/page")
    Observable<ApiResponse<MessageList>> getUnattendedCallLogPage(@Query("deviceKey") String deviceKey, @Query("current") int page, @Query("size") int pageSize);

    @GET("/skyworthUnattended/officialTelephone/v1/list")
    Observable<ApiResponse<List<TemplateInfo>>> getOfficialTelephoneList();

    /**
     * alarmType is a String that is forwarded as given, so it is not checked against any fixed set
     * here.
     */
    @GET("/skyworthUnattended/unattendedRemindTime/selectUnattendedRemindTime")
    Observable<ApiResponse<AlarmSchedule>> getUnattendedRemindTime(@Query("deviceKey") String deviceKey, @Query("alarmType") String alarmType);

    @POST("/skyworthUnattended/unattendedRemindTime/saveUnattendedRemindTime")
    Call<BaseResponse> saveRemindTime(@Body RequestBody body);

    // ----------------------------------------------------- 消息 ---------------------------------------------------- //
    @POST("/skyworthSystemMessagePush/phoneReportInfo/reportInfo")
    Observable<BaseResponse> reportPhoneInfo(@Body RequestBody body);

    // ----------------------------------------------------- 视频留言相关 ---------------------------------------------------- //
    @POST("/skyworthCallRoom/v1/videoMessage/sendVideoMessage")
    Call<BaseResponse> sendVideoMessage(@Body RequestBody body);

    @GET("/skyworthCloudStorage/cloudStorage/credentials/getDirectoryReadWritePermission")
    Observable<ApiResponse<DirectoryPermissionResponse>> getDirectoryReadWritePermission(@Query("userId") String userId);

    @GET("/skyworthOperation/advertiser/v1/getAdvertiserConf")
    Observable<AdConfigResponse> getAdvertiserConfig();

    /**
     * getAppLicense and getLicenseProperty take the same productKey and deviceKey pair but return
     * different payloads, DeviceLicense and XP2PConfig.
     */
    @GET("/skyworthThirdpartyVideoCall/deviceLicense/v1/appGetLiense")
    Observable<ApiResponse<DeviceLicense>> getAppLicense(@Query("productKey") String productKey, @Query("deviceKey") String deviceKey);

    @GET("/skyworthThirdpartyVideoCall/license/v1/getProperty")
    Observable<ApiResponse<XP2PConfig>> getLicenseProperty(@Query("productKey") String productKey, @Query("deviceKey") String deviceKey);

    /**
     * Returns CardDetail directly rather than wrapped in ApiResponse, with the device identified
     * by its serial number.
     */
    @GET("/skyworthDevice/iotcard/v1/cardDetail")
    Observable<CardDetail> getCardDetail(@Query("deviceSnNo") String deviceSnNo);

    /**
     * Takes the same deviceSnNo input as getCardDetail but yields a SimInfoResponse.
     */
    @GET("/skyworthDevice/iotcard/v1/cardListForDevice")
    Observable<SimInfoResponse> getCardListForDevice(@Query("deviceSnNo") String deviceSnNo);

    /**
     * A plain Call keyed by productCode, whereas getBannerConfig below is an Observable keyed by
     * device and banner type.
     */
    @GET("/skyworthOperation/v1/appOperation/allBannerConfig")
    Call<BannerConfigResponse> getAllBannerConfig(@Query("productCode") String productCode);

    /**
     * packageSource goes out as an int query value, and bannerType as a free string.
     */
    @GET("/skyworthOperation/v1/appOperation/bannerConfig")
    Observable<ApiResponse<BannerList>> getBannerConfig(@Query("deviceKey") String deviceKey, @Query("bannerType") String bannerType, @Query("packageSource") int packageSource);

    // ----------------------------------------------------- 设备分组相关接口 ---------------------------------------------------- //
    @GET("/skyworthDevice/v1/consumerDeviceGroupToDevice/default/getListSort")
    Observable<ApiResponse<DeviceGroupSort>> getDeviceGroupSortList();

    /**
     * Pairs with getDeviceGroupSortList: that method reads the default group order, and this one
     * posts a new order in a caller-built body.
     */
    @POST("/skyworthDevice/v1/consumerDeviceGroupToDevice/default/saveUpdateSort")
    Observable<BaseResponse> saveUpdateDeviceSort(@Body RequestBody body);

    // ----------------------------------------------------- 更新SIM卡相关接口 ---------------------------------------------------- //
    @GET("/skyworthDevice/iotcard/v1/refreshFlowReport")
    Observable<BaseResponse> refreshFlowReport(@Query("deviceSnNo") String deviceSnNo);

    /**
     * getPlayBanner and getPlayBannerConfig send the same GET with the same deviceKey parameter
     * and return the same type, so a caller can use either one.
     */
    @GET("/skyworthOperation/v1/appOperation/playBannerConfig")
    Observable<ApiResponse<BannerList>> getPlayBanner(@Query("deviceKey") String deviceKey);

    @GET("/skyworthOperation/v1/appOperation/playBannerConfig")
    Observable<ApiResponse<BannerList>> getPlayBannerConfig(@Query("deviceKey") String deviceKey);

    /**
     * 根据设备序列号获取设备详情
     */
    @GET("/skyworthDevice/devices/v1/getDeviceBaseForSn")
    Call<DeviceBaseResponse> getDeviceBaseForSn(@Query("deviceSerialNumber") String deviceSerialNumber);

    /**
     * 获取阿里云设备详情
     */
    @POST("/skyworthDevice/devices/v1/getDeviceBaseForAliyunDevice")
    Call<DeviceBaseForAliyunResponse> getDeviceBaseForAliyunDevice(@Body RequestBody body);

    // ----------------------------------------------------- 设备卡相关 ---------------------------------------------------- //
    @POST("/skyworthDevice/iotcard/v1/cardSwitch")
    Observable<BaseResponse> switchCardStatus(@Body RequestBody body);
}
