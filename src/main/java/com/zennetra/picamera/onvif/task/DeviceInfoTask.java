/*
 * Loads ONVIF details for one device on the calling thread and reports the outcome through a
 * Handler. fetchInformation first requests the device information, then the media profiles and one
 * RTSP URI per profile. It then asks for a lookback URL and the login mode through setting
 * requests, saves credentials when authentication is needed, and marks the device ready. If either
 * of the first two requests fails with an auth error, the task substitutes an account stored for
 * this device and the logged-in phone number and restarts fetchInformation once. Otherwise the
 * callback's error method is posted.
 */
package com.zennetra.picamera.onvif.task;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.response.LookbackConfig;
import com.zennetra.picamera.bean.response.PasswordConfig;
import com.zennetra.picamera.config.OnvifAccount;
import com.zennetra.picamera.greendao.database.TbOnvifAccountDao;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.LoginModeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.Profile;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.service.ServiceBootstrap;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.ProtocolUtils;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class DeviceInfoTask implements Runnable {

    private static final String TAG = "GetInformationThread";

    private OnvifDevice device;
    private Handler handler;
    private DeviceInfoCallback callback;
    /**
     * Budget for stored-account retries. It is set to 1 and restored to 1 after each success.
     */
    private int retryCount = 0;

    public DeviceInfoTask(OnvifDevice device, DeviceInfoCallback callback) {
        this.device = device;
        this.callback = callback;
        // Callbacks are posted to this handler, so they run on its thread rather than on the
        // thread that ran the task.
        this.handler = ServiceBootstrap.getInstance().getHandler();
        retryCount = 1;
    }

    /**
     * 获取设备信息
     */
    private void fetchInformation() {
        Logger.info(TAG, "device address:" + device.getAddress());
        Logger.info(TAG, "account:" + device.getAccount());
        //1.获取设备信息
        DeviceInformation information = OnvifUtils.getDeviceInformation(device);
        // A null result counts as a failure. The device stays not ready and no profile is
        // requested.
        if (information == null || !information.isSuccess()) {
            Logger.error(TAG, "request OnvifDeviceInformation error:" + device.getAddress());
            device.setInfoReady(false);
            notifyFailure(information);
            return;
        }

        Logger.info(TAG, "information:" + information);
        device.setInformation(information);

        //2.从串流中获取对应码流的RTSP地址
        OnvifProfiles profiles = OnvifUtils.getProfiles(device);
        if (profiles == null || !profiles.isSuccess()) {
            Logger.error(TAG, "request profiles error:" + device.getAddress());
            device.setInfoReady(false);
            notifyFailure(profiles);
            return;
        }

        Logger.info(TAG, "profiles:" + profiles);
        device.setProfileList(profiles.getProfileList());
        // A profile whose URI request fails is only logged; the device keeps the URLs from the
        // other profiles, keyed by profile name.
        if (profiles.getProfileList() != null) {
            for (Profile profile : profiles.getProfileList()) {
                GetStreamUriResponse rtspUrl = OnvifUtils.getStreamUri(device, "RTSP", profile.getToken());
                if (rtspUrl != null && rtspUrl.isSuccess()) {
                    device.addRtspUrl(profile.getName(), rtspUrl.getUrl());
                    Logger.info(TAG, "rtspUrl:" + rtspUrl);
                } else {
                    Logger.info(TAG, "rtspUrl is null:" + device.getAddress());
                }
            }
        }

        //3.通过sky扩展接口获取录像回看地址
        loadLookBackUrl();
        loadLoginMode();
        saveAccount();
        device.setInfoReady(true);
        retryCount = 1;
        notifySuccess();
    }

    /**
     * 获取APP登录方式
     */
    private void loadLoginMode() {
        // Only login mode "1" leads to a password request. A successful password request sets
        // needAuth, which makes saveAccount store the credentials. A null response parses to null,
        // and the method returns early.
        JsonElement request = ProtocolUtils.buildDefaultSettingRequest("SK_SETTING_GET_LOGINMODE");
        String response = OnvifUtils.callSkySystemData(device, request.toString());
        Gson gson = new Gson();
        try {
            LoginModeResponse loginModeResponse = gson.fromJson(response, LoginModeResponse.class);
            if (loginModeResponse == null || !loginModeResponse.isSuccess()) {
                return;
            }

            if (!TextUtils.equals("1", loginModeResponse.getLoginMode())) {
                return;
            }

            request = ProtocolUtils.buildDefaultSettingRequest("SK_SETTING_GET_PASSWORD");
            response = OnvifUtils.callSkySystemData(device, request.toString());
            PasswordConfig pwdResponse = gson.fromJson(response, PasswordConfig.class);
            if (pwdResponse == null || !pwdResponse.isSuccess()) {
                return;
            }
            String pwd = pwdResponse.getPassword();
            device.setDevicePassword(pwd);
            device.setNeedAuth(true);
        } catch (JsonSyntaxException jse) {
            Logger.info(TAG, "parse Login Mode error:" + jse);
        }
    }

    /**
     * 获取回看地址
     */
    private void loadLookBackUrl() {
        // A parse error or an unsuccessful reply leaves the lookback URL unset.
        String request = ProtocolUtils.buildDefaultSettingRequestText("SK_SETTING_GET_LOOKBACK_VIDEO_URL");
        String response = OnvifUtils.callSkySystemData(device, request);
        Gson gson = new Gson();
        try {
            LookbackConfig lookbackConfig = gson.fromJson(response, LookbackConfig.class);
            if (lookbackConfig == null || !lookbackConfig.isSuccess()) {
                Logger.error(TAG, "get look back url error:");
                return;
            }
            device.setLookBackUrl(lookbackConfig.getLookbackUrl());
        } catch (JsonSyntaxException jse) {
            Logger.info(TAG, "parse look back url error:" + jse);
        }
    }

    /**
     * The key combines the device UUID with the logged-in phone number, so stored credentials are
     * kept per device and per app user.
     */
    private String buildAccountUuid() {
        return device.getUuid() + "_" + PreferenceHelper.getLoginPhoneNumber(App.getInstance());
    }

    /**
     * Uses up one retry even when no row matches. It takes the first matching row and sets the
     * account, the password and needAuth. It returns false when the budget is spent or nothing is
     * stored.
     */
    private boolean tryLocalAccount() {
        Logger.info(TAG, "tryWithLocalAccount retry count:" + retryCount);
        if (retryCount <= 0) {
            return false;
        }
        retryCount--;
        String devUuid = buildAccountUuid();
        List<OnvifAccount> accounts = App.getInstance().getDaoSession().getTbOnvifAccountDao().queryBuilder().
                where(TbOnvifAccountDao.Properties.Uuid.eq(devUuid)).list();
        Logger.info(TAG, "query result:" + (accounts != null ? accounts.size() : -1));
        if (accounts != null && !accounts.isEmpty()) {
            OnvifAccount account = accounts.get(0);
            device.setAccount(account.getAccount());
            device.setPassword(account.getPassword());
            device.setNeedAuth(true);
            return true;
        }

        return false;
    }

    /**
     * Stores the device's current account under the same composite key that tryLocalAccount
     * queries.
     */
    private void saveAccount() {
        if (device.isNeedAuth()) {
            AbstractDao accountDao = App.getInstance().getDaoSession().getTbOnvifAccountDao();
            String devUuid = buildAccountUuid();
            accountDao.insertOrReplace(new OnvifAccount(devUuid, device.getAccount(), device.getPassword()));
        }
    }

    /**
     * The retry calls fetchInformation again on this thread. Because the budget is then 0, a
     * second auth failure falls through and posts the error.
     */
    private void notifyFailure(final OnvifResponse response) {
        if (response != null && response.isAuthError() && tryLocalAccount()) {
            fetchInformation();
            return;
        }

        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null response, meaning the request returned nothing, is reported as a
                    // non-auth error.
                    boolean isAuthError = response != null && response.isAuthError();
                    callback.onDeviceError(device, isAuthError);
                }
            });
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDeviceReady(device);
                }
            });
        }
    }

    @Override
    public void run() {
        fetchInformation();
    }

    public interface DeviceInfoCallback {
        void onDeviceReady(OnvifDevice device);

        void onDeviceError(OnvifDevice device, boolean authError);
    }
}
