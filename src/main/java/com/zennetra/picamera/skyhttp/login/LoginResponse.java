/*
 * Extends BaseResponse with the token payload, which Gson reads from the JSON "data" field.
 */
package com.zennetra.picamera.skyhttp.login;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class LoginResponse extends BaseResponse
{

    @SerializedName("data")
    private TokenData payload;

    public TokenData getPayload()
    {
        return payload;
    }

    public void setPayload(TokenData payload)
    {
        this.payload = payload;
    }
}
