/*
 * Base for password screens: fixed length bounds of 8 and 64, a test for the characters <, >, &
 * and backslash, and validity and strength checks delegated to one PasswordChecker per instance.
 */
package com.zennetra.picamera.login;

import android.text.TextUtils;

import com.zennetra.picamera.LogoutActivity;
import com.zennetra.picamera.utils.PasswordChecker;

public abstract class PasswordActivity extends LogoutActivity {
    public static final int MIN_PASSWORD_LENGTH = 8;
    public static final int MAX_PASSWORD_LENGTH = 64;
    private PasswordChecker passwordChecker = new PasswordChecker();

    /**
     * Null or empty input returns false.
     */
    protected boolean hasIllegalCharacters(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        if (password.contains("<") || password.contains(">") || password.contains("&") || password.contains("\\")) {
            return true;
        }
        return false;
    }

    protected boolean isPasswordValid(String password) {
        return passwordChecker.isValid(password);
    }

    protected int getPasswordStrength(String password) {
        return passwordChecker.getStrength(password);
    }
}
