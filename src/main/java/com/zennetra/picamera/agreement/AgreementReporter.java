package com.zennetra.picamera.agreement;

import android.content.Context;

import com.sky.clientcommon.Logger;

/**
 * Tells the device service (the IoT SDK) that the user accepted the user agreement and privacy
 * policy, for the phone or for a signed-in account, and answers which environment that SDK serves.
 * No reporting service is reachable here, so a report is logged and remembered for this process.
 */
public final class AgreementReporter {
    private static final String TAG = "AgreementReporter";
    private static volatile boolean phoneReported;
    private static volatile String reportedAccount;

    private AgreementReporter() {
    }

    /** The phone's user accepted the agreement. */
    public static void report(Context context) {
        phoneReported = true;
        Logger.i(TAG, "agreement accepted on this phone");
    }

    /** The signed-in account accepted the agreement. */
    public static void report(String account) {
        reportedAccount = account;
        Logger.i(TAG, "agreement accepted by account " + account);
    }

    public static boolean isReported() {
        return phoneReported;
    }

    public static String getReportedAccount() {
        return reportedAccount;
    }

    /** The environment the IoT SDK was set up for: this build uses the published production service. */
    public static AliEnv getAliEnv() {
        return new AliEnv("production", "product_scope_published");
    }

    public static class AliEnv {
        private final String productEnv;
        private final String productScope;

        public AliEnv(String productEnv, String productScope) {
            this.productEnv = productEnv;
            this.productScope = productScope;
        }

        public String getProductEnv() {
            return productEnv;
        }

        public String getProductScope() {
            return productScope;
        }
    }
}
