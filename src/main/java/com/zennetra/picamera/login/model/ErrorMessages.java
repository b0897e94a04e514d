package com.zennetra.picamera.login.model;

import android.util.SparseIntArray;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

/**
 * The texts for the cloud's error codes; a code it doesn't know gets the caller's text.
 */
public class ErrorMessages {

    private static final SparseIntArray MESSAGES = new SparseIntArray();

    static {
        MESSAGES.put(400, R.string.acct_err_request_refused);
        MESSAGES.put(401, R.string.acct_err_token_expired);
        MESSAGES.put(11106, R.string.phone_number_not_register);
        MESSAGES.put(11144, R.string.acct_err_too_frequent);
        MESSAGES.put(11145, R.string.acct_err_wrong_captcha);
        MESSAGES.put(13200, R.string.acct_err_token_invalid);
        MESSAGES.put(13302, R.string.acct_err_already_friends);
    }

    public static String getMessage(int code, String defaultMessage) {
        int res = MESSAGES.get(code, 0);
        return res == 0 ? defaultMessage : App.getInstance().getString(res);
    }
}
