package com.zennetra.picamera.params.user;

/**
 * Asks for the signed-in account's profile (nick name and account).
 * Sent by RequestBuilder2 to /account/getuserinfo.
 */
public class UserInfoRequest {

    public static final String PATH = "/account/getuserinfo";
    public static final String API_VERSION = "1.0.6";
}
