/*
 * Decides at launch whether a saved session can be reused or the user must sign in again. stop()
 * runs on an io thread and requires a stored server access token plus logged-in states from both
 * the Aliyun SDK and the app server. It then makes sure the IoT credential is valid, refreshing it
 * or logging into Aliyun with the stored auth code, and verifies the server token with
 * checkTokenTime. The result reaches the LoginView on the main thread: success also starts loading
 * the device list, failure opens the login page, and an exception opens the home page. start()
 * instead logs out of Aliyun and clears the token before going to login.
 */
package com.zennetra.picamera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.config.RefreshToken;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.agreement.AgreementReporter;
import com.zennetra.picamera.home.tabcamera.CameraInfoConverter;
import com.zennetra.picamera.iotdevice.BlockingResult;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.PushUtils;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class SplashPresenter implements Lifecycle, LifecycleObserver {
    private static final String TAG = "SplashPresenter";

    private LoginView view;
    /**
     * Used by the toast helpers, since checkTokenTime runs on an io thread.
     */
    private Handler mainHandler; // 定义一个成员变量用于存储主线程的 Handler 对象

    public SplashPresenter(LoginView view) {
        this.view = view;
        mainHandler = new Handler(Looper.getMainLooper()); // 初始化 Handler 对象
    }
    @Override
    public void start() {
        // Both callbacks continue the same way, so an Aliyun logout failure never blocks the
        // reset.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutFailed(int code, String message) {
                Logger.debug(TAG, "onLogoutFailed: code = " + code + " msg = " + message);
                resetAndGotoLogin();
            }

            @Override
            public void onLogoutSuccess() {
                Logger.debug(TAG, "onLogoutSuccess: ");
                resetAndGotoLogin();
            }
        });
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "doLoginSkyworthBusiness");
        Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            Logger.debug(TAG, "doLoginSkyworthBusiness start");
            // isRunning serves as the token test here: true when a refresh token with a non-empty
            // access token is stored.
            boolean hasToken = isRunning();
            boolean aliIsLogin = LoginBusiness.isLogin();
            boolean serverIsLogin = LoginBusiness2.getInstance().isLoggedIn();

            // checkTokenTime is reached only when this holds, so getRefreshToken() is non-null
            // inside it.
            boolean needCheckTokenTime = hasToken && aliIsLogin && serverIsLogin;
            boolean aliTokenEnable = checkIoTCredential();
            Logger.debug(TAG, "hasToken:" + hasToken
                    + ", aliIsLogin：" + aliIsLogin
                    + ", skyIsLogin:" + serverIsLogin
                    + ", needCheckTokenTime:" + needCheckTokenTime
                    + ", aliTokenEnable:" + aliTokenEnable);
            boolean success = false;
            // A valid credential goes straight to the server token check. An invalid credential
            // first tries the Aliyun auth-code login and runs the check only if that login
            // succeeds. A missing token or login state leaves false, which opens the login page.
            if (needCheckTokenTime && aliTokenEnable) {
                success = checkTokenTime();
                Logger.debug(TAG, "check login finish");
            } else if (needCheckTokenTime && !aliTokenEnable) {
                boolean aliSuccess = loginAliAccount();
                Logger.debug(TAG, "aliLoginSuccess:" + aliSuccess);
                if (aliSuccess) {
                    success = checkTokenTime();
                    Logger.debug(TAG, "check login finish");
                }
            }
            // Exceptions thrown above, such as a network failure in checkTokenTime's call, skip
            // onSuccess and reach the error handler below instead.
            emitter.onSuccess(success);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // The view may have been destroyed while the io work ran, so nothing is shown
                    // in that case.
                    if (view.isDestroyed()) {
                        Logger.info(TAG, "accept: activity is destroyed");
                        return;
                    }
                    if (success) {
                        view.onLoginSuccess();
                        loadDeviceList();
                    } else {
                        view.gotoLoginPage();
                    }
                }, (Throwable error) -> {
                    Logger.debug(TAG, "check skyworth token failure:" + error.toString());
                    if (view.isDestroyed()) {
                        Logger.debug(TAG, "onError: activity is destroyed");
                        return;
                    }
                    // An exception is not treated as logged out: the user goes to the home page
                    // with false, and the toast appears only if no connected network is found.
                    showNoNetworkToast();
                    view.gotoHomePage(false);
                });

    }

    @Override
    public boolean isRunning() {
        RefreshToken token = LoginBusiness2.getInstance().getRefreshToken();
        return token != null && !TextUtils.isEmpty(token.getAccessToken());
    }

    private boolean checkIoTCredential() {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(App.getInstance());
        // Starts as true, so a missing credential manager or an unexpired refresh token counts as
        // valid without any refresh call.
        boolean result = true;
        if ((ioTCredentialManage != null)) {
            boolean isTokenExpired = ioTCredentialManage.isIoTRefreshTokenExpired();
            Logger.debug(TAG, "isIoTRefreshTokenExpired：" + isTokenExpired);
            if (isTokenExpired) {
                // The refresh is asynchronous; this thread reads refreshResult, which each
                // callback fills before signalling.
                BlockingResult<Boolean> refreshResult = new BlockingResult<>();
                ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                    @Override
                    public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                        Logger.debug(TAG, "onRefreshIoTCredentialFailed");
                        if (ioTCredentialManageError != null) {
                            Logger.debug(TAG, "onRefreshIoTCredentialFailed:" + ioTCredentialManageError.toString());
                        }
                        ConnectivityManager manager = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                        //网络正常时，才可判断是否失败，
                        if ((networkInfo != null) && networkInfo.isConnected()){
                            Logger.debug(TAG, "onRefreshIoTCredentialFailed: network is connected.");
                            refreshResult.setResult(false);
                        } else {
                            Logger.debug(TAG, "onRefreshIoTCredentialFailed: net is not connectivity.");
                            // Without a connection the failure is not counted against the
                            // credential, so the result is true and the launch proceeds; a failure
                            // while connected returns false and leads to the Aliyun login path.
                            refreshResult.setResult(true);
                        }
                        refreshResult.setDone(true);
                        refreshResult.signal();

                    }

                    @Override
                    public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                        Logger.debug(TAG, "onRefreshIoTCredentialSuccess");
                        refreshResult.setResult(true);
                        refreshResult.setDone(true);
                        refreshResult.signal();
                    }
                });
                // If a callback already ran synchronously, the result is set and the wait is
                // skipped.
                if (refreshResult.getResult() == null) {
                    refreshResult.await();
                }
                // Both callbacks set the result before signalling.
                result = refreshResult.getResult();
            }
        }
        return result;
    }

    private void resetAndGotoLogin() {
        // The token is cleared on an io thread; the view calls happen on the main thread
        // afterwards.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                Logger.info(TAG, "reset Refresh token start");
                //Reset login credentials
                LoginBusiness2.getInstance().clearToken();
                Logger.info(TAG, "reset Refresh token end");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {
                // The force-logout flag is reset only when the token was cleared; on error the
                // user still goes to login but the flag keeps its value.
                PreferenceHelper.setForceLogout(view.getContext(), false);
                view.gotoLoginPage();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                view.gotoLoginPage();
            }
        });
    }

    private boolean checkTokenTime() throws Exception {
        boolean success = false;
        // Blocking call on the caller's io thread; a thrown exception propagates out to stop's
        // error handler.
        Response<BaseResponse> response = ApiClient.getInstance().checkTokenTime().execute();
        String token = LoginBusiness2.getInstance().getRefreshToken().getAccessToken();
        // The local user record is keyed by the access token. When found, it becomes the app's
        // current user, and where push is supported the account is reported and bound for push.
        UserEntity userEntity = App.getInstance().getDaoSession().getTbUserDao().load(token);
        // The result code starts as the HTTP status and is replaced by the body's own code when a
        // body exists. Example: HTTP 500 with no body gives 500; HTTP 200 with a body whose code
        // is 13200 gives 13200.
        BaseResponse baseResponseInfo = new BaseResponse();
        Logger.debug(TAG, "checkTokenTime response:" + response);
        if (response != null) {
            Logger.debug(TAG, "response baseResponseInfo: " + response.body());
            baseResponseInfo.setCode(response.code());
            if (response.body() != null) {
                baseResponseInfo = response.body();
            }
        }
        if (userEntity != null) {
            App.getInstance().setUserInfo(new UserInfo2(userEntity));
            if (DeviceUtils.isPushSupported()) {
                AgreementReporter.report(userEntity.getAccount());
                PushUtils.bindAccount(userEntity.getAccount());
            }
        } else {
            Logger.debug(TAG, "should not be null here!!!check it please!!!!!");
        }

        // 200 is the only success. 13200 fails silently and 401 only logs a warning. Every other
        // code shows the mapped error message and clears the cached cameras; for example, 500
        // shows a toast and returns false.
        if (200 == baseResponseInfo.getCode()) {
            success = true;
        } else if (baseResponseInfo.getCode() != 13200) {
            Logger.info(TAG, "check skyworth token failure but not ensure expire or not.");
            if (baseResponseInfo.getCode() == 401) {
                Logger.warn(TAG, "check skyworth token failure but 401, should not happen here.");
            } else {
                showToast(ErrorMessages.getMessage(baseResponseInfo.getCode(), view.getContext().getString(R.string.check_token_not_pass, baseResponseInfo.getCode())));
                App.getInstance().getSessionHolder().clearCameras();
            }
        }
        return success;
    }

    /**
     * Runs after a successful check; the outcome only sets whether the view should skip to the
     * camera screen.
     */
    private void loadDeviceList() {
        CameraInfoConverter.getInstance().requestDeviceList(new CameraInfoConverter.DeviceListCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoadedSuccess() {
                Logger.info(TAG, "onLoadedSuccess");
                view.setSkipToCamera(true);
            }

            @Override
            public void onLoadedFailure() {
                Logger.warn(TAG, "onLoadedFailure");
                if (view.isDestroyed()) {
                    Logger.info(TAG, "loadDeviceList: activity is destroyed");
                    return;
                }
                view.setSkipToCamera(false);
            }
        });
    }

    /**
     * Posted to the main thread; the toast is shown only when no connected network is active, so
     * errors while online stay silent.
     */
    private void showNoNetworkToast() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if ((networkInfo == null) || !networkInfo.isConnected()) {
                    ToastUtil.show(view.getContext().getString(R.string.has_no_network));
                }
            }
        });
    }

    private void showToast(final String str) {
        // Posted through the main-looper handler because the caller, checkTokenTime, runs on an io
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(str);
            }
        });
    }

    /**
     * 通过授权码登录阿里账号
     * @return 是否登录成功，true 成功
     */
    public boolean loginAliAccount() {
        // Waits on the calling thread until the Aliyun auth-code login reports back, so it is
        // called from stop's io thread.
        UserInfo2 user = App.getInstance().getUserInfo();
        // No stored user means no auth code, so the login is reported as failed without contacting
        // Aliyun.
        if (user == null) {
            Logger.debug(TAG, "doLoginAliAccount user info is null");
            return false;
        }
        //Authorization code to log into the Ali account
        String authCode = user.getAuthCode();
        Logger.debug(TAG, "authorize2Ali authCode: " + (TextUtils.isEmpty(authCode) ? authCode : "***"));
        BlockingResult<Boolean> result = new BlockingResult<>();
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {

            @Override
            public void onLoginFailed(int code, String message) {
                Log.e(TAG, "authorize2Ali onLoginFailed code: " + code + ", failed: " + message);
                result.setResult(false);
                result.setDone(true);
                result.signal();
            }

            @Override
            public void onLoginSuccess() {
                Logger.debug(TAG, "ali login onLoginSuccess");
                result.setResult(true);
                result.setDone(true);
                result.signal();
            }
        });
        // Skips waiting when the callback already completed synchronously.
        if (result.getResult() == null) {
            result.await();
        }
        return result.getResult();
    }
}
