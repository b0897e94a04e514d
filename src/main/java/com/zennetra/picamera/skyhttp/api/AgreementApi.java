package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.skyhttp.model.AgreementResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The latest version of a policy (privacy policy, user agreement) by its type.
 */
public interface AgreementApi {

    @GET("/privacypolicy/api/getLastPolicy")
    Observable<AgreementResponse> fetchAgreement(@Query("policyType") String policyType);
}
