package com.zennetra.picamera.ota;

import com.zennetra.picamera.skyhttp.ApiClient;

/**
 * Gives the OTA information service (built by ApiClient, so it follows its base URL setting).
 */
public class OtaServiceFactory {

    public static OtaService create() {
        return ApiClient.create(OtaService.class);
    }
}
