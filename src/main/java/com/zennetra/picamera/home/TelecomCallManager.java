/*
 * Registers the app as a call provider with Android's telecom service through the CallKeep
 * VoiceConnectionService, so incoming calls can be reported to the system. enableCallService must
 * run first, because it builds the account handle and fetches TelecomManager. Until then
 * isPhoneAccountEnabled returns false and reportIncomingCall does nothing. Below Android 6.0 the
 * public methods do no telecom work. openPhoneAccountSettings lets the user enable the account,
 * which that check requires.
 */
package com.zennetra.picamera.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zennetra.picamera.R;

import io.wazo.callkeep.VoiceConnectionService;

public class TelecomCallManager {

    private static TelecomCallManager instance;

    private Context context;

    private TelecomManager telecomManager = null;

    private TelephonyManager telephonyManager = null;

    private PhoneAccountHandle phoneAccountHandle = null;

    private TelecomCallManager(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the instance; later arguments are ignored.
     */
    public static TelecomCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new TelecomCallManager(context);
        }
        return instance;
    }

    /**
     * Telecom phone accounts need API 23 (M), so the calls below return early on older versions.
     */
    private boolean isSupportedVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return true;
    }

    private void registerPhoneAccount(Context context) {
        if (!isSupportedVersion()) {
            return;
        }

        context = context.getApplicationContext();

        ComponentName cName = new ComponentName(context, VoiceConnectionService.class);
        String appName = context.getString(R.string.app_name);
        // The app name serves as both the handle id and the account label.
        this.phoneAccountHandle = new PhoneAccountHandle(cName, appName);
        PhoneAccount account = new PhoneAccount.Builder(this.phoneAccountHandle, appName)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER)
                .build();
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

        // Registering doesn't enable the account; the user turns it on in system settings, and
        // isPhoneAccountEnabled checks that state.
        this.telecomManager.registerPhoneAccount(account);
    }

    public void reportIncomingCall(String call_uuid, String handle, String callerName) {
        if (!isSupportedVersion())
            return;
        if (!isPhoneAccountEnabled())
            return;

        Bundle extras = new Bundle();
        // The handle becomes a tel: URI for the incoming address, and the caller name and call
        // UUID travel as extra strings.
        Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, handle, null);
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, uri);
        extras.putString("EXTRA_CALLER_NAME", callerName);
        extras.putString("EXTRA_CALL_UUID", call_uuid);
        TelecomManager manager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Telecom then binds to the registered connection service to create the incoming
        // connection.
        manager.addNewIncomingCall(phoneAccountHandle, extras);
    }

    public boolean isPhoneAccountEnabled() {
        if (!isSupportedVersion()) {
            return false;
        }

        boolean res = false;
        // telecomManager stays null until enableCallService has run, so before that this returns
        // false.
        if (isSupportedVersion() && this.telecomManager != null && this.telecomManager.getPhoneAccount(this.phoneAccountHandle) != null) {
            res = this.telecomManager.getPhoneAccount(this.phoneAccountHandle).isEnabled();
        }

        return res;
    }

    public void openPhoneAccountSettings() {
        if (!isSupportedVersion()) {
            return;
        }

        Intent intent;
        // Samsung builds get an explicit component for the telecom account-enable screen, while
        // others use the standard change-accounts action. NEW_TASK is needed because the activity
        // is started from the application context.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setComponent(new ComponentName("com.android.server.telecom",
                    "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        this.context.startActivity(intent);
    }

    public void enableCallService() {
        // The service is marked unavailable first so it stays off on unsupported versions; it is
        // switched on only after registration and handle setup.
        VoiceConnectionService.setAvailable(false);

        if (!isSupportedVersion()) {
            return;
        }

        registerPhoneAccount(this.context);
        VoiceConnectionService.setPhoneAccountHandle(this.phoneAccountHandle);
        VoiceConnectionService.setAvailable(true);
    }
}
