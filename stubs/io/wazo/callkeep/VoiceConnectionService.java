package io.wazo.callkeep;

import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

/**
 * Stand-in for react-native-callkeep's VoiceConnectionService (not served by any registry): the
 * Telecom connection service the app registers its phone account for. It keeps the account and
 * whether calls may be placed; it makes no connections.
 */
public class VoiceConnectionService extends ConnectionService {
    private static Boolean isAvailable = false;
    private static PhoneAccountHandle phoneAccountHandle;

    public static void setAvailable(Boolean value) {
        isAvailable = value;
    }

    public static boolean isAvailable() {
        return isAvailable;
    }

    public static void setPhoneAccountHandle(PhoneAccountHandle handle) {
        phoneAccountHandle = handle;
    }

    public static PhoneAccountHandle getPhoneAccountHandle() {
        return phoneAccountHandle;
    }
}
