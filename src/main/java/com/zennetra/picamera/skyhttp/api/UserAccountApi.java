/*
 * Declares Retrofit endpoints for the account lifecycle: registration by phone or email, password
 * recovery, captcha and image security codes, several login variants, token checks and refresh,
 * and signed app and ad reports. Some methods return a Call, which must be executed or enqueued,
 * and others an RxJava Observable, which sends the request on subscribe. Every body is a prebuilt
 * RequestBody, so the caller chooses its content and encoding.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.model.SecurityCodeBean;
import com.zennetra.picamera.skyhttp.login.LoginResponse;
import com.zennetra.picamera.login.bean.WeChatLoginResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserAccountApi {

    // Auth
        //邮箱注册
    @POST("/skyworthUser/consumerUser/v1/consumerEmailUserRegister")
    Observable<BaseResponse>  registerEmailUser(@Body RequestBody body);

    //邮箱修改密码
    @POST("/skyworthUser/consumerUser/v1/emailPasswordFound")
    Observable<BaseResponse>  resetEmailPassword(@Body RequestBody body);

    /**
     * Phone and captcha checks under skyworthNorthbound pass their values as query parameters.
     */
    @GET("/skyworthNorthbound/v1/user/phone/check")
    Call<BaseResponse> checkPhoneRegistered(@Query("phone") String phone);

    /**
     * Returns a raw ApiResponse with no type argument, so the caller reads its data untyped.
     */
    @GET("/skyworthNorthbound/v1/user/captcha/check")
    Call<ApiResponse> checkCaptcha(@Query("captcha") String captcha, @Query("phone") String phone);

    //邮箱登录
    @POST("/skyworthNorthbound/v1/user/emailLogin")
    Observable<LoginResponse> loginWithEmail(@Body RequestBody body);

    /**
     * Phone captcha request; unlike the email variant below, it returns a Call rather than an
     * Observable.
     */
    @POST("/skyworthNorthbound/v1/user/captcha")
    Call<ApiResponse> sendCaptcha(@Body RequestBody body);

    /**
     * The token is passed per call in the Blade-Auth header, so any given token can be checked.
     */
    @GET("/skyworthNorthbound/v1/checkToken/checkTokenTime")
    Call<BaseResponse> checkTokenTime(@Header("Blade-Auth") String bladeAuth);

    //邮箱获取验证码
    @POST("/skyworthNorthbound/v1/user/email/captcha")
    Observable<ApiResponse> sendEmailCaptcha(@Body RequestBody body);

    //邮箱校验验证码
    @GET("/skyworthNorthbound/v1/user/email/captcha/check")
    Observable<ApiResponse> checkEmailCaptcha(@Query("captcha") String captcha, @Query("email") String email);

    /**
     * scope and grant_type are fixed in the path; Retrofit appends refresh_token after them as a
     * further query parameter.
     */
    @POST("/skyworthNorthbound/v1/user/refreshToken?scope=all&grant_type=refresh_token")
    Call<LoginResponse> refreshToken(@Query("refresh_token") String refreshToken,
                                      @Body RequestBody body);

    /**
     * WeChat login returns its own WeChatLoginResult type instead of LoginResponse.
     */
    @POST("/skyworthNorthbound/v1/weChat/login")
    Call<WeChatLoginResult> weChatLogin(@Body RequestBody body);

    /**
     * Registration and password recovery under skyworthUser take the whole form as a body.
     */
    @POST("/skyworthUser/consumerUser/consumerUserRegister")
    Call<BaseResponse> registerConsumerUser(@Body RequestBody body);

    //账号登录
    @POST("/skyworthNorthbound/v1/user/account/userLogin")
    Observable<LoginResponse> loginWithUserAccount(@Body RequestBody body);

    @POST("/skyworthUser/consumerUser/passwordFound")
    Call<BaseResponse> foundPassword(@Body RequestBody body);

    // checks
    @GET("/skyworthUser/consumerUser/consumerUserRegMobileCheck")
    Call<BaseResponse> checkMobileRegistered(@Query("mobile") String mobile);

    //邮箱检查
    @GET("/skyworthUser/consumerUser/consumerUserRegEmailCheck")
    Observable<BaseResponse> checkEmailRegistered(@Query("userEmail") String userEmail);

    // Login with account
    @POST("/skyworthNorthbound/v1/user/account/login")
    Call<LoginResponse> loginWithAccount(@Body RequestBody body);

    /**
     * Deprecated v2 account login, still declared alongside the account login endpoint above.
     */
    @Deprecated
    @POST("/skyworthNorthbound/v1/user/v2/account/login")
    Observable<LoginResponse> loginWithAccountV2(@Body RequestBody body);

    // Login with user
    @POST("/skyworthNorthbound/v1/user/login")
    Call<LoginResponse> loginWithUser(@Body RequestBody body);

    // Security code
    @GET("/skyworthNorthbound/imgVerify/v1/getSecurityCode")
    Observable<ApiResponse<SecurityCodeBean>> getSecurityCode();

    /**
     * The signature travels in a sign header next to the report body.
     */
    @POST("/skyworthOperation/v1/app/report")
    Call<BaseResponse> reportSign(@Body RequestBody body, @Header("sign") String sign); // 上报

    /**
     * Ad reports use the same body-plus-sign-header shape as app reports.
     */
    @POST("/skyworthOperation/v1/ad/report")
    Call<BaseResponse> reportAd(@Body RequestBody body, @Header("sign") String sign); // 广告上报
}
