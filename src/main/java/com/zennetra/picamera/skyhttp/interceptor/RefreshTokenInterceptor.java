/*
 * Checks each response that came back with HTTP 200 and reads the business code from its JSON body
 * through ResponseUtils. If the body code is 13200, it tells LoginBusiness2 that the token is
 * invalid and returns the response as it is. If the body code is 401, it refreshes the token
 * synchronously and, when that succeeds and a token is stored, retries the same request once.
 * Every other case returns the first response.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.util.Log;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * description ：刷新令牌拦截器
 */
public class RefreshTokenInterceptor implements Interceptor {
    private final static String TAG = "SkyRefreshTokenInterceptor";

    /**
     * 判断服务器返回的响应体是否需要刷新access_token
     */
    private boolean isNeedRefreshToken(Integer code) {
        if (code == null) {
            Log.d(TAG, "isNeedRefreshToken code: null");
            return false;
        }
        Logger.debug(TAG, "code: " + code);
        return (401 == code);
    }

    /**
     * 解析服务器返回的响应体中的code值
     *
     * @param content
     * @return 响应体中的code值，内容为空或解析失败则返回null
     */
    private Integer getResponseCode(String content) {
        // A blank body also covers the empty string that readResponseBody returns on a read
        // failure, so such a failure never triggers a refresh.
        if (content == null || content.trim().isEmpty()) { // http请求出错
            Log.w(TAG, "isNeedRefreshToken content empty");
            return null;
        }
        return ResponseUtils.parseResponseCode(content);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Logger.debug(TAG, "intercept");
        Response response = chain.proceed(chain.request());
        //判断是都响应是否正常
        if (!response.isSuccessful()) {
            return response;
        }
        // isSuccessful accepts any 2xx status, so this narrows the check to exactly 200; a 204,
        // for example, is returned without its body being read.
        if (200 != response.code()) {
            return response;
        }
        // 获取服务返回响应体中的错误码
        String content = ResponseUtils.readResponseBody(response);
        Integer code = getResponseCode(content);
        //判断是否是令牌失效
        if (code != null && code == 13200) { // token直接失效的情况
            Log.i(TAG, "intercept, refresh_token is invalid, code: ." + code);
            LoginBusiness2.getInstance().notifyTokenInvalid(); //通知外面刷新token
            return response;
        }
        if (!isNeedRefreshToken(code)) { // 不需要刷新token直接返回
            Log.i(TAG, "intercept, isNeedRefreshToken(): false");
            return response;
        }

        /// 如果是需要刷新令牌，则进行刷新
        /// 更新access_token后，使用新的access_token进行请求

        // 同步请求方式，获取最新的Token
        Log.i(TAG, "intercept() access_token is invalid. try to refresh token");
        boolean success = LoginBusiness2.getInstance().updateRefreshToken();
        if (!success) { // 刷新token失败
            Log.w(TAG, "intercept, refresh token failed.");
            return response;
        }
        Log.i(TAG, "intercept() refresh token success.");
        RefreshToken newRefreshToken = LoginBusiness2.getInstance().getRefreshToken();
        if (newRefreshToken == null) { // 获取token信息失败
            Log.w(TAG, "intercept() getRefreshToken failed. newRefreshToken: null");
            return response;
        }
        // 重新发起请求
        Log.i(TAG, "intercept() try request again.");
        // Closing the first response frees its body and connection before a second response is
        // requested. The retry reuses the same request and there is no loop, so a call is retried
        // at most once.
        response.close();
        return chain.proceed(chain.request());
    }
}
