/*
 * Base activity that signs the user out of the Aliyun IoT account and then the app's own server,
 * clears local session data and returns to the login screen. logout() shows the loading state and
 * calls the Aliyun SDK first. From its callbacks, startLogout() runs the server call built by
 * skyLogout() with retries and a timeout. When that call ends, whatever the outcome,
 * createClearDataAction() wipes cameras, unread counts, the token and the content cache. The
 * observer then hides loading, opens login and finishes. Subclasses supply setLoadingVisibility.
 */
package com.zennetra.picamera;

import android.view.View;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.LoginHelper;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public abstract class LogoutActivity extends BaseActivity {

    /**
     * Completion and error are handled identically, so a failed or timed-out server logout still
     * ends on the login screen; local data has already been cleared by the doFinally action.
     */
    private CompletableObserver createLogoutObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked in compositeDisposable alongside the activity's other subscriptions.
                compositeDisposable.add(d);
            }

            @Override
            public void onComplete() {
                Logger.verbose(TAG, "onComplete: ");
                setLoadingVisibility(View.GONE);
                LoginHelper.startLoginActivity(LogoutActivity.this);
                DeviceLogUtils.log(getString(R.string.log_logout));
                FriendManager.getInstance().clear();
                // Avoids calling finish again when the activity is already closing.
                if (!isFinishing()) finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                setLoadingVisibility(View.GONE);
                LoginHelper.startLoginActivity(LogoutActivity.this);
                DeviceLogUtils.log(getString(R.string.log_logout));
                FriendManager.getInstance().clear();
                if (!isFinishing()) finish();
            }
        };
    }
    public abstract void setLoadingVisibility(int visibility);


    /**
     * The HTTP call is synchronous inside subscribe, so the thread comes from the caller's
     * subscribeOn. It completes only when the HTTP status is successful, the body is present and
     * the body reports success. Any other response becomes an IOException carrying the response
     * text, and thrown exceptions are forwarded unless the subscriber has already disposed.
     */
    public Completable skyLogout() {
        Logger.verbose(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    Logger.verbose(TAG, "call logout:");
                    Response<BaseResponse> response = ApiClient.getInstance().logout().execute();
                    Logger.verbose(TAG, "response:" + response);
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        Logger.verbose(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()){
                        emitter.onError(e);
                    }
                }
            }
        });
    }
    /**
     * retry(3) resubscribes up to three times, so there are at most four server calls;
     * timeout(10s) sits after it and bounds all attempts together. The first observeOn puts the
     * doFinally cleanup on an io thread, and the second moves the observer callbacks to the main
     * thread for UI work.
     */
    private void startLogout() {
        skyLogout()
                .retry(3L)
                .timeout(10L, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .doFinally(createClearDataAction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createLogoutObserver());
    }
    /**
     * The cleanup deletes from the database, which is why startLogout runs it on an io thread; the
     * thread name is logged to show where it ran.
     */
    public Action createClearDataAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                Logger.info(TAG, "doFinally, clearUserData:" + Thread.currentThread().getName());
                App.getInstance().getSessionHolder().clearCameras();
                MessageUnreadCounter.getInstance().clear();
                LoginBusiness2.getInstance().clearToken();
                App.getInstance().getDaoSession().getContentCacheDao().deleteAll();
            }
        };
    }

    /**
     * The Aliyun logout is attempted first; the server logout and local cleanup start only from
     * its callbacks.
     */
    public void logout() {
        setLoadingVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutFailed(int code, String msg) {
                Logger.warn(TAG, "onLogoutFailed: code = " + code + " msg = " + msg);
                // Failure code 10011 still proceeds to the server logout; every other failure
                // stops here with a toast and leaves the user signed in.
                if (code ==10011)
                    startLogout();
                else {
                    setLoadingVisibility(View.GONE);
                    ToastUtil.show(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }

            @Override
            public void onLogoutSuccess() {
                Logger.verbose(TAG, "onLogoutSuccess: ");
                startLogout();
            }
        });
    }
}
