package com.zennetra.picamera.utils;

import android.text.TextUtils;

/**
 * The account and device password rules: 8 to 64 characters of letters, digits and the printable
 * symbols; strength counts the kinds used (lower case, upper case, digits, symbols).
 */
public class PasswordChecker {
    public static final int MIN_LENGTH = 8;
    public static final int MAX_LENGTH = 64;

    public boolean isValid(String password) {
        if (TextUtils.isEmpty(password) || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c <= ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }

    /** 0 for empty; otherwise the number of kinds of characters used, 1 to 4. */
    public int getStrength(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }
        boolean lower = false, upper = false, digit = false, symbol = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                symbol = true;
            }
        }
        return (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0);
    }
}
