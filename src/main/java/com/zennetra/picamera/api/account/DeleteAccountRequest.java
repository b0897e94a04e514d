package com.zennetra.picamera.api.account;

/**
 * Deletes the signed-in account from the IoT platform (the first step of deleting an account).
 * Sent by RequestBuilder2 to PATH.
 */
public class DeleteAccountRequest {

    public static final String PATH = "/account/unregister";
    public static final String API_VERSION = "1.0.0";
}
