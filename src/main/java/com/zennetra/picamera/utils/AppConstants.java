package com.zennetra.picamera.utils;

import android.view.animation.LinearInterpolator;

/**
 * App-wide constants: the product code the ad and cloud services know the app by, the vendor
 * signature sent in the Authorization header, and the kinds of TV rooms.
 */
public class AppConstants {
    public static final String PRODUCT_CODE = "picamera";

    /** Placeholder: the real vendor secret is not part of this source. */
    public static final String VENDOR_SIGN_SECRET = "VENDOR_SIGN_SECRET_PLACEHOLDER";

    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /** The type of a TV room: a call room of the account, one shared by a friend, or a plain TV. */
    public enum CallChannelType {
        CALLROOM("callRoom"),
        CALLROOMFRIEND("callRoomFriend"),
        OTT("ott");

        private final String value;

        CallChannelType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
