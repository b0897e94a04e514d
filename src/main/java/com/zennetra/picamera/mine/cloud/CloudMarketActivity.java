package com.zennetra.picamera.mine.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zennetra.picamera.AppConfig;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * The cloud service mall (an H5 page): cloud-storage VIP plans, 4G data plans, SIM cards and
 * unattended call packages, for one device or none. Purchases happen in the page; what a device
 * has bought is read from the cloud (the stand-in answers unpaid).
 */
public class CloudMarketActivity extends TitleH5Activity {

    static final String PAGE_CLOUD_STORAGE = "cloudStorage";
    static final String PAGE_FLOW = "flowCharge";
    static final String PAGE_SIM = "simBuy";
    static final String PAGE_UNATTENDED = "unattended";
    static final String PAGE_SERVICE_INTRO = "serviceIntro";
    static final String PAGE_SERVICE_LIST = "serviceList";

    /** The mall page for a device (iotId and deviceName may be null: no device chosen). */
    static String marketUrl(String page, String iotId, String deviceName, String iccid) {
        Uri.Builder builder = Uri.parse(AppConfig.webAppUrl + "/webapp/#/" + page).buildUpon();
        if (iotId != null) {
            builder.appendQueryParameter("iotId", iotId);
        }
        if (deviceName != null) {
            builder.appendQueryParameter("deviceName", deviceName);
        }
        if (iccid != null) {
            builder.appendQueryParameter("iccid", iccid);
        }
        return builder.build().toString();
    }

    private static void open(Context context, String page, String iotId, String deviceName, String iccid) {
        Intent intent = new Intent(context, CloudMarketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_url", marketUrl(page, iotId, deviceName, iccid));
        intent.putExtra("extra_has_native_title", true);
        context.startActivity(intent);
    }

    private static String iotId(CameraInfo camera) {
        return camera == null ? null : camera.getIotId();
    }

    private static String deviceName(CameraInfo camera) {
        return camera == null ? null : camera.getDeviceName();
    }

    // cloud storage of a device

    public static void start(Context context, String deviceName) {
        open(context, PAGE_CLOUD_STORAGE, null, deviceName, null);
    }

    public static void start(Context context, CameraInfo camera) {
        open(context, PAGE_CLOUD_STORAGE, iotId(camera), deviceName(camera), null);
    }

    public static void start(Context context, String iotId, String deviceName) {
        open(context, PAGE_CLOUD_STORAGE, iotId, deviceName, null);
    }

    public static void startDefault(Context context) {
        open(context, PAGE_CLOUD_STORAGE, null, null, null);
    }

    public static void openCloudMarket(Context context, CameraInfo camera) {
        start(context, camera);
    }

    public static void startCloudService(Context context, CameraInfo camera) {
        start(context, camera);
    }

    public static void startForCamera(Context context, CameraInfo camera) {
        start(context, camera);
    }

    public static void startForDevice(Context context, CameraInfo camera) {
        start(context, camera);
    }

    public static void openWithIds(Context context, String iotId, String deviceName) {
        open(context, PAGE_CLOUD_STORAGE, iotId, deviceName, null);
    }

    public static void startForDevice(Context context, String deviceName, String iotId) {
        open(context, PAGE_CLOUD_STORAGE, iotId, deviceName, null);
    }

    public static void startWithDeviceName(Context context, String deviceName, String iotId) {
        open(context, PAGE_CLOUD_STORAGE, iotId, deviceName, null);
    }

    public static void startForNvr(Context context, String deviceName, String iotId) {
        open(context, PAGE_CLOUD_STORAGE, iotId, deviceName, null);
    }

    // 4G data plans and SIM cards

    public static void startCloud4g(Context context) {
        open(context, PAGE_FLOW, null, null, null);
    }

    public static void startFlowCharge(Context context, String iotId, String deviceName) {
        open(context, PAGE_FLOW, iotId, deviceName, null);
    }

    public static void startFlowMarket(Context context, String iotId, String deviceName) {
        open(context, PAGE_FLOW, iotId, deviceName, null);
    }

    public static void openBuyFlow(Context context, String iotId, String deviceName) {
        open(context, PAGE_FLOW, iotId, deviceName, null);
    }

    public static void openSimBuyFlow(Context context, String iotId, String deviceName, String iccid) {
        open(context, PAGE_SIM, iotId, deviceName, iccid);
    }

    // unattended call packages, service pages

    public static void startUnattended(Context context, String deviceName) {
        open(context, PAGE_UNATTENDED, null, deviceName, null);
    }

    public static void startServiceIntro(Context context) {
        open(context, PAGE_SERVICE_INTRO, null, null, null);
    }

    public static void startServiceList(Context context) {
        open(context, PAGE_SERVICE_LIST, null, null, null);
    }
}
