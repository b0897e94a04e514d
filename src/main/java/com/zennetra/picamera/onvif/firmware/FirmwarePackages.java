/*
 * Locates, fetches and checks firmware packages for the upgrade flow. checkFirmware looks up the
 * device's model by serial number. requestUpgradeInfo then sends the model and current firmware
 * version, as signed Base64 JSON, to the OTA check and reports the outcome to the callback on the
 * main thread. Packages live under the external cache's ota directory, named by their md5. That
 * lets isPackageValid check a file against its own name and downloadPackage write straight to that
 * path.
 */
package com.zennetra.picamera.onvif.firmware;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sky.clientcommon.FileHashUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.response.DeviceInfo2;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.model.DeviceCurrentInfo;
import com.zennetra.picamera.skyhttp.model.UpgradeDetail;
import com.zennetra.picamera.skyhttp.model.UpgradeInfo;
import com.zennetra.picamera.skyhttp.model.UpgradeUrlInfo;
import com.zennetra.picamera.utils.SignUtils;
import com.zennetra.picamera.utils.UpgradeRequestUtils;
import com.zennetra.picamera.uploadlog.util.LogFileWriter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class FirmwarePackages {
    private static final String TAG = FirmwarePackages.class.getSimpleName();
    private static final String OTA_DIR = "ota";

    // The package file is named after its hash, so a valid file's hash equals its name
    public static boolean isPackageValid(String packageName) {
        // An unusable name makes getPackagePath throw IllegalArgumentException before the disk is
        // touched.
        String fullPath = getPackagePath(packageName);
        File file = new File(fullPath);

        boolean exist = file.exists();
        boolean isFile = file.isFile();
        if (exist && isFile) {
            String hash = FileHashUtils.getFileHash(file);
            // Case is ignored, so an uppercase md5 from the server matches a lowercase hash of the
            // file; a directory at the path counts as invalid.
            return TextUtils.equals(hash.toLowerCase(), packageName.toLowerCase());
        }
        return false;
    }

    /**
     * Blocks on execute(), so it has to run off the main thread, as checkLocalPackage does on an
     * io thread. A non-2xx response or an IOException gives false; otherwise the result is
     * whatever writing the body to the package path returns.
     */
    public static boolean downloadPackage(String url, String packageName) {
        Logger.d(TAG, "downloadPackage.");
        try {
            Response<ResponseBody> response = ApiClient.getDownloadService().downloadStream(url).execute();
            if (!response.isSuccessful()) {
                Logger.w(TAG, "downloadPackage: ota package download failure.");
                return false;
            }
            return LogFileWriter.writeBody(response.body(), getPackagePath(packageName));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "downloadPackage: " + e.getMessage());
            return false;
        }
    }
    public static String getPackagePath(String packageName) {
        // Builds the external cache directory, then ota, then the checked name.
        return App.getInstance().getExternalCacheDir().getAbsolutePath() + File.separator + OTA_DIR
            + File.separator + checkPackageName(packageName);
    }

    // The package name must be a single file name inside the OTA directory
    private static String checkPackageName(String packageName) {
        // getName keeps only the last path part, so "a/b" or "../x" differ from it and are
        // rejected, as are null, empty, "." and "..". This keeps the path inside the ota
        // directory.
        if (packageName == null || packageName.isEmpty() || ".".equals(packageName)
            || "..".equals(packageName) || !new File(packageName).getName().equals(packageName)) {
            throw new IllegalArgumentException("Invalid package name: " + packageName);
        }
        return packageName;
    }

    /** The vendor's device service; the cloud address of picamera.cloud.url stands for it when set (runs and tests). */
    private static String vendorHost() {
        String cloud = System.getProperty(ApiClient.CLOUD_URL_PROPERTY);
        // The fixed base ends with a slash because checkFirmware appends a relative path to it
        // directly.
        return cloud == null || cloud.isEmpty() ? "https://api.vendor.example/" : ApiClient.baseUrl(null);
    }

    /**
     * The signature is computed over the Base64 text, not the raw JSON. Code 0 needs a detail with
     * a url, and any server version string that differs from the device's counts as new, whether
     * higher or lower. Code 1 means no update; every other code, and any error, is a failure.
     */
    private static void requestUpgradeInfo(@NonNull final DeviceInfo2 deviceInformation2, final UpgradeRequestUtils.UpgradeCallback callback) {
        String text = new Gson().toJson(deviceInformation2);
        String deviceInfo = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
        String signature = SignUtils.computeSign(deviceInfo, "YOUR_OTA_SIGN_KEY");
        ApiClient.getOtaService().checkUpgrade(signature, deviceInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<UpgradeInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(UpgradeInfo result) {
                    if (result.getCode() == 0) {
                        UpgradeDetail detail = result.getData();
                        if (detail == null || detail.getUrl() == null) {
                            Logger.w(TAG, "onNext: new ota version info get failure.");
                            callback.onFailure();
                            return;
                        }
                        boolean hasNew = !TextUtils
                            .equals(deviceInformation2.getVersion(),
                                detail.getVersion());
                        callback.onResult(hasNew, null, result, null);
                    } else if (result.getCode() == 1) {
                        callback.onResult(false, null, null, null);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    callback.onFailure();
                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * Fails synchronously, before any request, when the device has no stored information or serial
     * number. The vendor lookup supplies only the model. Version and serial come from the device's
     * own information, and the other fields are sent as empty strings or fixed values.
     */
    static void checkFirmware(OnvifDevice device, final UpgradeRequestUtils.UpgradeCallback callback) {
        if (device.getInformation() == null || TextUtils
            .isEmpty(device.getInformation().getSerialNumber())) {
            Logger.d(TAG, "querySkyOttCurrentInfo: miss device information.");
            callback.onFailure();
            return;
        }
        ApiClient.getOtaService()
            .getUpgradeByUrl(vendorHost() + "devicev2/publicInterface/findDeviceInfo",
                device.getInformation().getSerialNumber())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<UpgradeUrlInfo>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(UpgradeUrlInfo result) {
                    if (result.getCode() == 0) {
                        DeviceCurrentInfo deviceCurrentInfo = result.getData();
                        if (deviceCurrentInfo == null) {
                            Logger.w(TAG, "onNext: device current info get failure.");
                            callback.onFailure();
                            return;
                        }
                        DeviceInfo2 deviceInformation2 = new DeviceInfo2();
                        deviceInformation2.setMac("");
                        deviceInformation2.setIp("");
                        deviceInformation2.setUserId("");
                        deviceInformation2.setChannel("");
                        deviceInformation2.setModel(deviceCurrentInfo.getModel());
                        deviceInformation2.setVersion(device.getInformation()
                            .getFirmwareVersion());
                        deviceInformation2.setSnNumber(device.getInformation()
                            .getSerialNumber());
                        deviceInformation2.setDeviceType("1");
                        deviceInformation2.setUpgradeType("1");
                        requestUpgradeInfo(deviceInformation2, callback);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    callback.onFailure();
                }

                @Override
                public void onComplete() {
                }
            });
    }
}
