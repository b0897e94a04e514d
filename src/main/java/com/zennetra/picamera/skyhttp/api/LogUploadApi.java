/*
 * Declares Retrofit endpoints that POST a caller-built body to the monitor service. A log upload
 * also carries a sign query parameter, while feedback sends only the body; both return a Call.
 */
package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.uploadlog.bean.FeedbackResult;
import com.zennetra.picamera.uploadlog.bean.UploadLogResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LogUploadApi {

    // 日志上传到服务器
    @POST("/monitor/api/uploadLogManually")
    Call<UploadLogResult> uploadLog(
            @Query("sign") String sign,
            @Body RequestBody body);

    // 用户反馈上传服务器
    @POST("/monitor/api/uploadFeedback")
    Call<FeedbackResult> uploadFeedback(@Body RequestBody body);
}
