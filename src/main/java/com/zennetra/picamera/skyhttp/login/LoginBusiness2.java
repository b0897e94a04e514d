/*
 * Keeps the logged-in user's refresh token in a process-wide singleton, loading it lazily from a
 * greenDAO table by the phone number stored in preferences. tokenLoaded, refreshToken and
 * mainHandler are shared state, guarded by the instance lock in the loading, saving, clearing and
 * refreshing paths. The plain getters return "" until some call has triggered loadRefreshToken or
 * saveRefreshToken. updateRefreshToken exchanges the token over the network and stores the new
 * one. logout runs a LogoutTask on its own thread; it signs out remotely, wipes local token and
 * device data, and posts the outcome to the main thread through mainHandler.
 */
package com.zennetra.picamera.skyhttp.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evrenex.lib_link_visual.CastManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.greendao.database.TbRefreshTokenDao;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.LogFormatter;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.api.SkyService;
import com.zennetra.picamera.skyhttp.api.UserAccountApi;
import com.zennetra.picamera.utils.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Response;

public class LoginBusiness2
{
    private static final String TAG = "NimbusLoginBusiness";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LoginBusiness2 instance = new LoginBusiness2();

    /**
     * The day format names the daily log file, and the time format stamps each line, in writeLog.
     */
    private DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * volatile so that the unlocked first check in loadRefreshToken sees a value written by
     * another thread under the lock.
     */
    private volatile boolean tokenLoaded = false;

    /**
     * Null before the first load, when no phone is saved, when no row matches, and after
     * clearToken.
     */
    private RefreshToken refreshToken = null;

    /**
     * Created on first need by loadRefreshToken or ensureHandler; every post goes to the main
     * looper.
     */
    private Handler mainHandler = null;

    /**
     * Reads the token for the saved phone number once. Later calls return early until clearToken
     * resets tokenLoaded. An empty phone leaves refreshToken null.
     */
    private void loadRefreshToken() {
        if(tokenLoaded) {
            return;
        }
        synchronized (this)
        {
            if(tokenLoaded) {
                return;
            }
            mainHandler = new Handler(Looper.getMainLooper());
            String accountPhone = PreferenceHelper.getLoginPhoneNumber(App.getInstance());
            if (TextUtils.isEmpty(accountPhone))
            {
                tokenLoaded = true;
                return;
            }
            // queryByPhone may return null, which leaves the user logged out while tokenLoaded
            // still becomes true.
            refreshToken = queryByPhone(accountPhone);
            tokenLoaded = true;
        }
    }

    /**
     * Called before each post, so notifyTokenInvalid and the logout callbacks work even if no
     * token load has run.
     */
    private void ensureHandler() {
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Codes 10 and 11 report transport failures, and 20 and 21 report a missing or rejected body;
     * both methods run on the main thread.
     */
    public static interface LogoutCallback {
        int CODE_HTTP_FAILED = 10;
        int CODE_IO_ERROR = 11;
        int CODE_NO_BODY = 20;
        int CODE_BAD_RESPONSE = 21;

        //post to UI thread
        void onFailed(int code, String msg);

        //post to UI thread
        void onSuccess();
    }

    public static LoginBusiness2 getInstance() {
        return instance;
    }

    public static interface StateListener {

    }


    public static interface TokenListener {


    }

    public void addListener(TokenListener listener) {

    }

    public void removeListener(StateListener listener) {

    }




    /**
     * Does not trigger a load: returns "" until the token has been loaded or saved, and also when
     * no token exists.
     */
    public synchronized String getAccessToken() {
        if(tokenLoaded) {
            if(refreshToken != null) {
                return refreshToken.getAccessToken();
            }
        }
        return "";
    }

    /**
     * Returns the token's phone value, with the same "" rules as getAccessToken.
     */
    public synchronized String getIdToken() {
        if(tokenLoaded) {
            if(refreshToken != null) {
                return refreshToken.getPhone();
            }
        }
        return "";
    }


    /**
     * loadRefreshToken locks the same instance; Java monitors are reentrant, so its synchronized
     * block does not block here.
     */
    public synchronized RefreshToken getRefreshToken() {
        loadRefreshToken();
        return refreshToken;
    }

    /**
     * True only when a token row exists and its bad-login flag is unset. The flag is set in memory
     * by a 13200 reply in updateRefreshToken and cleared by queryByPhone on the next load.
     */
    public boolean isLoggedIn() {
            loadRefreshToken();
            if (refreshToken == null) {
                return false;
            }
            return !refreshToken.isBadLoginState();
    }


    /**
     * Several rows for one phone can match; the last one in query order is used, and its bad-login
     * flag is reset on the entity before it is returned.
     */
    private RefreshToken queryByPhone(final String accountPhone) {
        List<RefreshToken>tokens=App.getInstance().
                getDaoSession().getTbRefreshTokenDao()
                .queryBuilder().where(TbRefreshTokenDao.Properties.Phone.eq(accountPhone))
                .list();
        if (tokens != null&&tokens.size()>0)
        {
            RefreshToken refreshToken=tokens.get(tokens.size()-1);
            refreshToken.setBadLoginState(false);
            return refreshToken;
        }else
        {
            return null;
        }
    }

    /**
     * Each call starts a new thread, so the network and database work of LogoutTask never runs on
     * the caller's thread.
     */
    public void logout(@NonNull LogoutCallback callback) {
        Thread logoutThread = new Thread(new LogoutTask(callback));
        logoutThread.setName("NimbusLogoutTask");
        logoutThread.start();
    }

    /**
     * Posts to the main thread, where the current top activity, if there is one, handles the
     * invalid token; with no activity, nothing happens.
     */
    public void notifyTokenInvalid() {
        //post to UI thread
        ensureHandler();
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                BaseActivity baseActivity = App.getInstance().getCapacityStore().getTopActivity();
                if (baseActivity != null)
                {
                    baseActivity.onSkyRefreshTokenInvalid();
                }
            }
        });
    }

    /**
     * Loads the token first if needed, so the delete can target its user id. Every row for that
     * user is removed. Resetting tokenLoaded makes the next access reload from the database.
     */
    public void clearToken() {
        synchronized (this) {
            if(refreshToken == null) {
                String accountPhone = PreferenceHelper.getLoginPhoneNumber(App.getInstance());
                if(!TextUtils.isEmpty(accountPhone)) {
                    refreshToken = queryByPhone(accountPhone);
                }
            }
           // Rows are deleted by user id, not by phone, so tokens saved under other phones for the
           // same user are removed too.
           if(refreshToken != null) {
               App.getInstance()
                       .getDaoSession()
                       .getTbRefreshTokenDao()
                       .queryBuilder()
                       .where(TbRefreshTokenDao.Properties.UserId.eq(refreshToken.getUserId()))
                       .buildDelete()
                       .executeDeleteWithoutDetachingEntities();
           }
            refreshToken = null;
            tokenLoaded = false;
        }
    }

    /**
     * Blocks on a network call while holding the instance lock, so other synchronized getters wait
     * for it, and it must not run on the main thread. Returns true only for HTTP 200 with body
     * code 200 and a non-null payload; the new token is then saved and its formatted access token
     * is passed to CastManager.
     */
    public synchronized boolean updateRefreshToken() {

        loadRefreshToken();

        RefreshToken curRefreshToken = refreshToken;

        if(curRefreshToken == null) {
            Logger.error("NimbusLoginBusiness","updateRefreshToken. curRefreshToken: null");
            return false;
        }

        if(curRefreshToken.isBadLoginState()) {
            Logger.error("NimbusLoginBusiness","updateRefreshToken. curRefreshToken.isBadLoginState: true");
            return false;
        }
        curRefreshToken.setBadLoginState(false);//update it to default state
        UserAccountApi userAccountApi=ApiClient.getUserAccountApi();
        Logger.debug(TAG, "testRefreshToken blade --> ***");
        Logger.debug(TAG, "testRefreshToken refresh_token --> ***");
        Call<LoginResponse> call =userAccountApi.refreshToken(curRefreshToken.getRefreshToken(), RequestBodies.empty() );
        Response<LoginResponse> response = null;
        try
        {
            response = call.execute();
            Logger.debug(TAG,"response code: "+response.code() + ", body: "+response.body());
            if(HttpURLConnection.HTTP_OK == response.code()){
                LoginResponse loginResponse = response.body();
                if (200 == loginResponse.getCode())
                {
                    if (loginResponse.getPayload() != null)
                    {
                        RefreshToken refreshInfo = new RefreshToken(loginResponse.getPayload());
                        saveRefreshToken(refreshInfo);
                        String blade = LogFormatter.format(refreshInfo.getAccessToken());
                        CastManager.getInstance().setBlade(blade);
                        return true;
                    }
                    else
                    {
                        Logger.warn(TAG, "updateRefreshTokenInfo failed. query refreshToken failed. refreshTokenInfo: null");
                    }
                }
                // Code 13200 marks the cached token bad and tells the top activity. isLoggedIn,
                // later refreshes and LogoutTask's check then treat the token as unusable until a
                // reload clears the flag. A 200 reply without a payload falls through to here and
                // returns false.
                if(13200 == loginResponse.getCode()){
                    curRefreshToken.setBadLoginState(true);
                    notifyTokenInvalid();
                    return false;
                }
            }
        }
        catch (IOException e)
        {
            // An IOException leaves the cached token and its flag untouched and returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends one line, made of tip, timestamp, " --> " and the data as JSON with nulls kept, to a
     * per-day file named token plus the yyyyMMdd day in the nimbustoken folder of the external
     * cache. If the folder cannot be created, the call returns without writing.
     */
    public void writeLog( String tip,Object data, Class<?> clazz){
        Gson gson=new GsonBuilder().serializeNulls().create();
        String fileName="token"+dayFormat.format(Calendar.getInstance().getTime())+".log";
        File file = new File(App.getInstance().getExternalCacheDir(), "nimbustoken");
        if(!file.exists()){
            file.mkdirs();
        }
        if(!file.exists()){
            return;
        }
        File dest = new File(file, fileName);
        try
        {
            if (!dest.exists())
            {
                dest.createNewFile();
            }
            Logger.debug(TAG,"file path: "+dest.getAbsolutePath());
            String line=tip+timeFormat.format(Calendar.getInstance().getTime())
                    +" --> "+gson.toJson(data,clazz)+"\n";
            FileUtils.writeStringToFile(dest,line, Charset.forName("utf-8"),true);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Saves the phone so loadRefreshToken can find this token later. Old rows for the same user id
     * are deleted first, leaving one row per user. Setting tokenLoaded keeps a later load from
     * replacing this token.
     */
    public void saveRefreshToken(RefreshToken refreshInfo) {
        synchronized (this) {
            PreferenceHelper.setLoginPhoneNumber(App.getInstance(), refreshInfo.getPhone());
            AbstractDao abstractDao=App.getInstance()
                .getDaoSession()
                    .getTbRefreshTokenDao();
            List<RefreshToken>list=abstractDao.queryBuilder().where(TbRefreshTokenDao.Properties.UserId.eq(refreshInfo.getUserId())).list();
            if(list!=null&&list.size()>0){
                Logger.info(TAG, "writeRefreshTokenInfo: has old token, will removed.");
                abstractDao.queryBuilder().where(TbRefreshTokenDao.Properties.UserId.eq(refreshInfo.getUserId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
            abstractDao.insert(refreshInfo);
            tokenLoaded = true;
            refreshToken = refreshInfo;
        }
    }


    /**
     * An inner class, so it uses the outer instance's lock, token state and mainHandler.
     */
    private class LogoutTask implements Runnable {

        private LogoutCallback callback = null;

        public LogoutTask(LogoutCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run()
        {
            //check refreshToken
            boolean refreshTokenOK = checkRefreshToken();
            boolean logoutOK = false;
            // A usable token requires a successful remote logout first; on failure logoutRemote
            // has already posted onFailed, so the task stops and leaves local data intact. Without
            // a usable token the remote call is skipped, and local data is cleared anyway.
            if(refreshTokenOK) {
                logoutOK = logoutRemote();
                if (!logoutOK) {
                    Logger.info(TAG, "LogoutTask finish. logoutNimbusAccount: false");
                    return;
                }
            } else {
                Logger.info(TAG,"LogoutTask not need to logout. checkRefreshTokenState: false");
            }

            //clear token info and data
            clearToken();
            App.getInstance().getSessionHolder().clearCameras();

            cleanup();

            //reset the device cache
            App.getInstance().getDaoSession().getTbTvDeviceDao().deleteAll();

            Logger.info(TAG, "LogoutTask finish. getTbTvDeviceDao: deleteAll");
            postSuccess(callback);

        }

        private void cleanup() {
        }

        /**
         * getRefreshToken loads the token from the database if it has not been loaded yet.
         */
        private boolean checkRefreshToken() {
            RefreshToken refreshToken = getRefreshToken();
            if(refreshToken == null) {
                Logger.info(TAG,"checkRefreshTokenState refreshToken: null");
                return false;
            }
            if(refreshToken.isBadLoginState()) {
                Logger.info(TAG,"checkRefreshTokenState refreshToken is bad login state.");
                return false;
            }
            return true;

        }

        /**
         * Maps each failure to one posted onFailed: an HTTP status other than 200 gives 10, a
         * missing body 20, a body code other than 200 or 13200 gives 21, and an IOException 11.
         * Body code 13200 counts as a completed logout, so the local cleanup still runs.
         */
        private boolean logoutRemote() {
            // 调用网络接口
            try
            {
                SkyService skyService = ApiClient.getSkyService();
                Call<BaseResponse> call = skyService.logout();

                Response<BaseResponse> responseInfo = call.execute();
                if(HttpURLConnection.HTTP_OK != responseInfo.code()) {
                    postFailure(LogoutCallback.CODE_HTTP_FAILED, "logoutNimbusAccount failed. http request failed. http response  code: "
                            + responseInfo.code(), callback);
                    return false;
                }
                if(responseInfo.body() == null) {
                    postFailure(LogoutCallback.CODE_NO_BODY,"logoutNimbusAccount failed. http request failed. responseInfo: null", callback);
                    return false;
                }
                BaseResponse baseResponse = responseInfo.body();
                if(200 == baseResponse.getCode()) {//success
                    return true;
                }
                if(13200 == baseResponse.getCode()) {//success
                    return true;
                }
                else {
                    postFailure(LogoutCallback.CODE_BAD_RESPONSE,"logoutNimbusAccount failed. http request failed. responseInfo  code: "
                            + baseResponse.getCode() + ", msg: " + baseResponse.getMessage(), callback);
                    return false;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                postFailure(LogoutCallback.CODE_IO_ERROR, "logoutNimbusAccount failed. http request IOException. exception: "
                        + e.getClass().getName() + ", exception message: " + e.getMessage(), callback);
            }
            return false;
        }

        /**
         * The callback parameter shadows the field; the callers pass the field itself.
         */
        private void postFailure(final int code, final String msg, final LogoutCallback callback) {
            //post to UI thread
            ensureHandler();
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onFailed(code, msg);
                }
            });
        }

        private void postSuccess(final LogoutCallback callback) {
            //post to UI thread
            ensureHandler();
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onSuccess();
                }
            });
        }
    }
}
