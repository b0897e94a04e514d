/*
 * Builds and sends two kinds of report, ad events and app starts, and supplies the request IDs,
 * MD5-based signatures, device identifier and local IPv4 address they need. reportAd and
 * reportAppStart collect the app version, login state and device identifier into a data object,
 * then pass it to sendAdReport or sendAppStartReport. Those methods build the request body on the
 * calling thread, then run the network call synchronously on the app's fixed executor. They sign
 * each call with the first eight hex characters of the MD5 of the report's dataId. Failures are
 * only logged.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.ads.AdReportData;
import com.zennetra.picamera.ads.AppStartReportData;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.UUID;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ReportUtils {

    private static final String TAG = "e1";

    public static final String APP_NAME = "SkyworthSmartApp";
    /**
     * Ad type codes, passed to reportAd as adType.
     */
    public static final int ADVERTISING_TYPE_BOOT = 1;
    public static final int ADVERTISING_TYPE_TEXT = 2;

    /**
     * Action codes, passed to reportAd as action.
     */
    public static final int AD_SHOW_SUCCESS = 1;
    public static final int AD_SHOW_FAIL = 2;
    public static final int AD_CLICK_GOTO_WEB = 3;
    public static final int AD_CLICK_GOTO_CALL = 4;
    public static final int AD_CLOSE = 5;


    public static String generateRequestId() {
        // A millisecond count (currently 13 digits) followed by a 36-character random UUID, which
        // currently gives 49 characters.
        return String.valueOf(System.currentTimeMillis()) + UUID.randomUUID().toString();
    }

    /**
     * 生成上报的签名
     */
    public static String generateReportSign() {
        // Built like generateRequestId, but the ID is hashed and then discarded, so the signature
        // is not tied to any report.
        String dataId = String.valueOf(System.currentTimeMillis()) + UUID.randomUUID().toString();
        // md5 produces 32 hex characters, and only the first 8 are kept.
        String signature = md5(dataId).substring(0, 8);
        Logger.debug(TAG, "report, sign : " + signature);
        return signature;
    }


    public static String computeReportSign(String dataId) {
        // Deterministic: the same dataId always gives the same 8-character signature.
        String signature = md5(dataId).substring(0, 8);
        Logger.debug(TAG, "report, sign : " + signature);
        return signature;
    }


    /**
     * 获取本机的ip
     */
    public static String getLocalIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();

                for (Enumeration<InetAddress> enumerationIpAddr = networkInterface.getInetAddresses(); enumerationIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumerationIpAddr.nextElement();
                    byte[] bytes = inetAddress.getAddress();
                    // Skips loopback and keeps only 4-byte (IPv4) addresses. The first match
                    // across all interfaces is returned.
                    if (!inetAddress.isLoopbackAddress() && bytes.length ==4) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when no such address exists or the enumeration throws.
        return ip;
    }

    public static String getDeviceOaid(Context context) {
        String oaid = "";

        // Order of preference: the stored ID supplier's OAID, then the stored client ID, then a
        // new random UUID.
        IdSupplierImpl idSupplier = PreferenceHelper.getIdSupplier(context);
        if (idSupplier != null && !TextUtils.isEmpty(idSupplier.getOAID())) {
            oaid = idSupplier.getOAID();
        } else {
            if (!TextUtils.isEmpty(PreferenceHelper.getClientId(context))) {
                oaid = PreferenceHelper.getClientId(context);
            } else {
                oaid = UUID.randomUUID().toString();
                // Storing the generated UUID makes later calls return the same value instead of a
                // fresh one.
                PreferenceHelper.setClientId(context, oaid);
            }
        }

        return oaid;
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset.
            byte[] bytes = digest.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0-255 and padded to two digits, so -1 becomes "ff" and 5
                // becomes "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

    /**
     * 上报广告数据
     */
    public static void reportAd(Context context, int action,
                                String adPositionType, int adType, String advertiserType,
                                String adSize) {
        String versionName = "";
        try {
            // versionName stays empty if the package lookup fails, and the report is still sent.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AdReportData adReportData = new AdReportData();
        adReportData.setAction(action);
        adReportData.setAdPositionType(adPositionType);
        adReportData.setAdSize(adSize);
        adReportData.setAdType(adType);
        adReportData.setAdverId("");
        adReportData.setAdvertiserType(advertiserType);
        adReportData.setAppName(APP_NAME);
        adReportData.setClientId(getDeviceOaid(context));
        adReportData.setClientType("androidPhone");
        adReportData.setClientVersion(versionName);
        adReportData.setCreateTime(System.currentTimeMillis());
        // sendAdReport hashes this dataId into the request signature.
        adReportData.setDataId(generateRequestId());
        adReportData.setDevTenantId("YOUR_DEV_TENANT_ID");
        adReportData.setShowCoordinate("");
        adReportData.setShowPositionId("");

        // The user ID is set to the access token only when logged in. Otherwise it is left unset.
        if (LoginBusiness2.getInstance().isLoggedIn()) {
            adReportData.setUserId(LoginBusiness2.getInstance().getAccessToken());
        }

        sendAdReport(adReportData);
    }

    /**
     * 启动APP后上报的数据
     */
    public static void reportAppStart(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppStartReportData appStartReportData = new AppStartReportData(APP_NAME, "androidPhone", versionName,
                generateRequestId(), "YOUR_DEV_TENANT_ID");
        if (LoginBusiness2.getInstance().isLoggedIn()) {
            appStartReportData.setUserId(LoginBusiness2.getInstance().getAccessToken());
        }
        appStartReportData.setCreateTime(System.currentTimeMillis());
        // Calling this can generate and store a client ID on first use (see getDeviceOaid).
        appStartReportData.setClientId(getDeviceOaid(context));

        sendAppStartReport(appStartReportData);
    }

    public static void sendAdReport(AdReportData adReportData) {
        Logger.debug(TAG, "reportByAD, adReportData : " + adReportData.toString());
        // The body is built before the executor task is queued.
        RequestBody requestBody = RequestBodies.create(adReportData, AdReportData.class);

        App.getInstance().getFixedExecutor().execute(() -> {

            // The signature is computed from the data object's dataId when the task runs.
            Call<BaseResponse> call = ApiClient.getUserAccountApi().reportAd(requestBody, ReportUtils.computeReportSign(adReportData.getDataId()));

            try {
                // execute blocks the executor thread until the response arrives. A non-2xx
                // response returns normally with a null body, which is logged as null.
                Response<BaseResponse> response = call.execute();
                if (response != null && response.body() != null) {
                    Logger.debug(TAG, "reportByAD, response, response.body() : " + response.body());
                } else {
                    Logger.debug(TAG, "reportByAD, response, null");
                }
            } catch (IOException ex) {
                // Only IOException is caught, and the report is not retried.
                Logger.error(TAG, "Network or server exceptions, reportByAD reporting failed");
            }
        });
    }

    public static void sendAppStartReport(AppStartReportData appStartReportData) {
        RequestBody requestBody = RequestBodies.create(appStartReportData,
                AppStartReportData.class);
        Logger.debug(TAG, "reportByApp, appStartReportData : " + appStartReportData.toString());

        App.getInstance().getFixedExecutor().execute(() -> {

            // Same flow as sendAdReport, but the call goes through reportSign instead of reportAd.
            Call<BaseResponse> call = ApiClient.getUserAccountApi().reportSign(requestBody, ReportUtils.computeReportSign(appStartReportData.getDataId()));

            try {
                Response<BaseResponse> response = call.execute();
                if (response != null && response.body() != null) {
                    Logger.debug(TAG, "reportByApp, response, response.body() : " + response.body());
                } else {
                    Logger.debug(TAG, "reportByApp, response, null");
                }
            } catch (IOException ex) {
                Logger.error(TAG, "Network or server exceptions, reportByApp reporting failed");
            }
        });
    }

}
