package com.zennetra.picamera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.config.DeviceProductInfo;
import com.zennetra.picamera.message.model.MessageRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What this build and this phone offer: the build-variant flags (read from BuildConfig's flavor,
 * build type and country), the phone's network and storage, and the text forms of durations, speeds
 * and sizes the screens show.
 */
public class DeviceUtils {
    private static final String FLAVOR = BuildConfig.FLAVOR;

    // ---- build variant ----

    /** Development-channel builds run on the makers' own test phones: no crash reports, agreement always reported. */
    public static boolean isPrivileged() {
        return "aliDevelopChannel".equals(FLAVOR);
    }

    /** Internal builds skip the user agreement. */
    public static boolean isInternalBuild() {
        return "quickDevelopment".equals(FLAVOR);
    }

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG || "debug".equals(BuildConfig.BUILD_TYPE);
    }

    /** Builds for outside mainland China (oversea channels or a country other than CHINA). */
    public static boolean isOverseas() {
        return FLAVOR.startsWith("aliOversea") || !"CHINA".equals(BuildConfig.BUILD_COUNTRY);
    }

    /** Customer (white-label) channel builds: no app update check, no paid-service rows. */
    public static boolean isRestrictedBuild() {
        return "aliCustomerChannel".equals(FLAVOR);
    }

    public static boolean isRestrictedMode() {
        return isRestrictedBuild();
    }

    /** Lite builds have no app update. */
    public static boolean isLiteMode() {
        return isRestrictedBuild();
    }

    /** Local (LAN-only) builds have no cloud market. */
    public static boolean isLocalBuild() {
        return false;
    }

    /** Local mode: the splash goes straight to the in-house ad. */
    public static boolean isLocalMode() {
        return isLocalBuild();
    }

    public static boolean isGdVersion() {
        return FLAVOR.toLowerCase(Locale.ROOT).contains("gd");
    }

    public static boolean isVersionApp() {
        return FLAVOR.toLowerCase(Locale.ROOT).contains("version");
    }

    public static boolean isPushSupported() {
        return !isOverseas();
    }

    public static boolean isTmallDisabled() {
        return isOverseas() || isRestrictedBuild();
    }

    public static boolean shouldHideHotline() {
        return isOverseas() || isRestrictedBuild();
    }

    /** Debug builds send no crash reports or page tracking. */
    public static boolean isTrackingDisabled() {
        return isDebugMode();
    }

    public static boolean isReportDisabled() {
        return isDebugMode();
    }

    /** Cloud storage is not sold in restricted or local builds. */
    public static boolean isCloudFeatureDisabled() {
        return isRestrictedBuild() || isLocalBuild();
    }

    /** Overseas cameras get the phone's time zone after binding. */
    public static boolean shouldSyncTimeZone() {
        return isOverseas();
    }

    public static boolean isOtaCheckSkipped() {
        return isRestrictedBuild();
    }

    public static boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    // ---- the phone ----

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardReady() {
        return isSdCardMounted();
    }

    public static boolean isUsbMounted() {
        return false;
    }

    /** The app's own directory on the shared storage, or its private files directory. */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static File getSnapshotSaveDir(Context context) {
        return new File(getStorageDir(context), "snapshot");
    }

    public static File getVideoSaveDir(Context context) {
        return new File(getStorageDir(context), "video");
    }

    /** Writes a size x size QR code of content to out as a PNG (the device-sharing code). */
    public static boolean writeQrCode(String content, int size, java.io.OutputStream out) {
        if (content == null || size <= 0 || out == null) {
            return false;
        }
        try {
            java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.EncodeHintType.class);
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(com.google.zxing.EncodeHintType.MARGIN, 1);
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(content, com.google.zxing.BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
                }
            }
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(pixels, size, size, android.graphics.Bitmap.Config.ARGB_8888);
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (com.google.zxing.WriterException e) {
            return false;
        }
    }

    // ---- text forms ----

    /** Seconds as mm:ss, or HH:mm:ss from one hour on. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** KB/s as "x KB/s", or "x.x MB/s" from 1024 KB/s on. */
    public static String formatNetworkSpeed(long kilobytesPerSecond) {
        if (kilobytesPerSecond >= 1024) {
            return String.format(Locale.US, "%.1f MB/s", kilobytesPerSecond / 1024f);
        }
        return kilobytesPerSecond + " KB/s";
    }

    /** Bytes as B, KB, MB, GB or TB with up to two decimals. */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.2f", value);
        text = text.replaceAll("\\.?0+$", "");
        return text + units[unit];
    }

    /** Today as yyyyMMdd, in the phone's zone. */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Midnight of the day holding timeMillis, in the given zone. */
    public static long getStartOfDay(TimeZone timeZone, long timeMillis) {
        Calendar c = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        c.setTimeInMillis(timeMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Product keys of the thing-model cameras that IotDeviceFactory builds as SpecialIotDeviceControl. */
    private static final java.util.Set<String> SPECIAL_PRODUCT_KEYS = new java.util.HashSet<>();

    public static boolean isSpecialProductKey(String productKey) {
        return SPECIAL_PRODUCT_KEYS.contains(productKey);
    }

    /** Product keys of the first-generation Sky cameras, whose live page has the older control panel. */
    private static final java.util.Set<String> SKY_V1_PRODUCT_KEYS = new java.util.HashSet<>();

    public static boolean isSkyV1Product(String productKey) {
        return SKY_V1_PRODUCT_KEYS.contains(productKey);
    }

    /** Product keys of the cameras with a zoom lens, whose control panel always shows the zoom keys. */
    private static final java.util.Set<String> ZOOM_PRODUCT_KEYS = new java.util.HashSet<>();

    public static boolean isZoomDevice(String productKey) {
        return ZOOM_PRODUCT_KEYS.contains(productKey);
    }

    /** Product keys of the cameras made by the brand itself, whose basic alarm screen has the high/mid/low sensitivity. */
    private static final java.util.Set<String> SKYWORTH_PRODUCT_KEYS = new java.util.HashSet<>(java.util.Arrays.asList("a1SkyBasic1"));

    public static boolean isSkyworthProduct(String productKey) {
        return SKYWORTH_PRODUCT_KEYS.contains(productKey);
    }

    /** Product keys of the Sky cameras whose alarm settings are the basic screen rather than the enhanced one. */
    private static final java.util.Set<String> BASIC_ALARM_PRODUCT_KEYS = new java.util.HashSet<>(java.util.Arrays.asList("a1SkyBasic1"));

    public static boolean usesBasicAlarmSetting(String productKey) {
        return BASIC_ALARM_PRODUCT_KEYS.contains(productKey);
    }

    /** Product keys whose advanced settings hide the MTU row. */
    private static final java.util.Set<String> MTU_EXCLUDED_PRODUCT_KEYS = new java.util.HashSet<>();

    public static boolean isExcludedProduct(String productKey) {
        return MTU_EXCLUDED_PRODUCT_KEYS.contains(productKey);
    }

    // ---- products ----

    /** A TV (video-call device): product type "7". */
    public static boolean isTvDevice(DeviceProductInfo info) {
        return info != null && "7".equals(info.getProductType());
    }

    public static boolean isNvr(DeviceProductInfo info) {
        return info != null && "NVR".equals(info.getDeviceType());
    }

    /** Made by the JCP maker (code "22"), spoken to over JCP. */
    public static boolean isJcpDevice(DeviceProductInfo info) {
        return info != null && "22".equals(info.getManufacturerCode());
    }

    /** The X series, whose models are named X...: reset differs for them. */
    public static boolean isXSeries(DeviceProductInfo info) {
        return info != null && info.getModel() != null && info.getModel().toUpperCase(Locale.ROOT).startsWith("X");
    }

    /**
     * Opens the settings of an NVR (its settings hub, on the first of its channels). The camera
     * goes through TimestampedCache and the hub is started by name, so that this class does not
     * reach the camera and settings classes.
     */
    /**
     * A screen found its camera gone from the session (the process was restarted under it): the app
     * starts again from its splash, in a fresh task.
     */
    public static void restartFromCrash(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.zennetra.picamera.SplashActivity");
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    // ---- playback pages (started by name, as openCameraSettings is) ----

    private static final String CLOUD_VIDEO_ACTIVITY = "com.zennetra.picamera.cloudvideo.CloudVideoActivity";
    private static final String PVR_ACTIVITY = "com.zennetra.picamera.pvr.PVRActivity";

    /** The camera's cloud recordings (for a camera with a cloud-storage plan). */
    public static void openCloudPlayback(Context context, CameraInfo camera) {
        openPlayback(context, CLOUD_VIDEO_ACTIVITY, camera, null);
    }

    /** An alarm message played from the cloud recordings, for a camera with a cloud-storage plan. */
    public static void openFullPlayback(Context context, CameraInfo camera, MessageRecord record) {
        openPlayback(context, CLOUD_VIDEO_ACTIVITY, camera, record);
    }

    /** An alarm message played from the camera's SD card, for a camera without a cloud-storage plan. */
    public static void openRestrictedPlayback(Context context, CameraInfo camera, MessageRecord record) {
        openPvrPage(context, camera, record);
    }

    /** The camera's SD-card playback, at the message when one is given. */
    public static void openPvrPage(Context context, CameraInfo camera, MessageRecord record) {
        openPlayback(context, PVR_ACTIVITY, camera, record);
    }

    /**
     * The page gets the camera's iot id ("extra_iot_id") and the message through TimestampedCache
     * ("extra_message_info").
     */
    private static void openPlayback(Context context, String activity, CameraInfo camera, MessageRecord record) {
        if (context == null || camera == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(context, activity);
        intent.putExtra("extra_iot_id", camera.getIotId());
        if (record != null) {
            intent.putExtra("extra_message_info", TimestampedCache.getInstance().put(record));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a camera's settings hub. The hub is started by name and looks the camera up by its iot
     * id, so that this class does not reach the settings classes.
     */
    public static void openDeviceSetting(android.app.Activity activity, String iotId) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity");
        intent.putExtra("extra_iot_id", iotId);
        activity.startActivity(intent);
    }

    public static void openCameraSettings(android.app.Activity activity, Object camera, Object channels) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(activity, "com.zennetra.picamera.nvrsetting.NvrSettingsActivity");
        intent.putExtra("extra_camera_key", TimestampedCache.getInstance().put(camera));
        intent.putExtra("extra_nvr_selected_channel", 0);
        activity.startActivity(intent);
    }
}
