/*
 * Builds a JSON body with the phone brand, the push token, a tenant id and, when a user is logged
 * in, the user id, and returns the service's reportPhoneInfo Observable for it.
 */
package com.zennetra.picamera.skyhttp.device;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.api.SkyService;

import io.reactivex.Observable;

public class PushRegistration {
    public static Observable<BaseResponse> register(String dev_token) {
        SkyService skyService = ApiClient.getSkyService();

        JsonObject jObject = new JsonObject();
        String phone_brand = Build.BRAND;
        // The brand is upper-cased only when non-empty; an empty or null brand is added as it is.
        if(!TextUtils.isEmpty(phone_brand)){
            phone_brand = phone_brand.toUpperCase();
        }
        // Without user info, the userId property is left out of the body.
        if(App.getInstance().getUserInfo() != null) {
            jObject.addProperty("userId", App.getInstance().getUserInfo().getUserId());
        }
        jObject.addProperty("phoneBrand", phone_brand);
        jObject.addProperty("regIdOrToken", dev_token);
        jObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        return skyService.reportPhoneInfo(RequestBodies.create(jObject));
    }
}
