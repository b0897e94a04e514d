/*
 * Shows the signed-in user's account page and its actions. It reads nickname, creation time and
 * avatar from the local database, checks with the server whether a password is set and whether an
 * account of type "TAOBAO" is authorized, and handles password change, the operation log,
 * unbinding and account deletion. The profile loads once from onCreate, while both status checks
 * rerun on every onResume, so returning from the password or authorization screens refreshes them.
 * Two values carry state between methods: passwordSet, written by the password check and read by
 * onClick, and the right title of tmallItem, which serves as the authorized flag. Deletion sends a
 * server request, then unregisters, logs out, clears the local session and opens the login screen.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.login.PasswordUpdateActivity;
import com.zennetra.picamera.login.PasswordUpdateByOldActivity;
import com.zennetra.picamera.mine.cloud.TmallAuthorizeActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LoginHelper;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.api.tmall.AuthorizeRequest;
import com.zennetra.picamera.api.tmall.UnbindRequest;
import com.zennetra.picamera.api.account.DeleteAccountRequest;
import com.zennetra.picamera.account.AccountInfo;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import com.sky.clientcommon.Logger;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener,
        CenterDialog.ButtonListener {

    private ImageView userPhoto;
    private CommonSettingItemView3 nameItem;
    private CommonSettingItemView3 dateItem;
    private CommonSettingItemView2 passwordItem;
    private CommonSettingItemView3 tmallItem;
    private CenterDialog cancelAccountDialog;
    private LoadingView loadingView;

    private static final String TAG = "AccountManagerActivity";
    /**
     * Holds only the subscription of the deletion chain started in onLeftClick; the other requests
     * here are not kept, so onStop cancels nothing else.
     */
    private Disposable pendingDisposable;

    /**
     * Starts true, so until checkPasswordStatus answers, a tap on the password item opens the
     * old-password screen.
     */
    private boolean passwordSet = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPasswordStatus();
        checkTmallAuthorization();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops the chain's observer from opening the login screen. In RxJava 2,
        // doFinally also runs on dispose, so the local session is still cleared.
        if (null != pendingDisposable) {
            pendingDisposable.dispose();
        }
    }

    @Override
    protected void getData() {
        super.getData();
        loadUserInfo();
    }

    private void loadUserInfo() {

        Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {

                TbUserDao userDao = App.getInstance().getDaoSession().getTbUserDao();
                // The access token is the OpenId key for the local user table, both here and in
                // deleteLocalUser.
                String openId =  LoginBusiness2.getInstance().getAccessToken();
                List<UserEntity> userEntityList = userDao.queryBuilder()
                        .where(TbUserDao.Properties.OpenId.eq(openId))
                        .orderAsc(TbUserDao.Properties.OpenId)
                        .list();
                // When no row matches, onNext is never called and the labels keep their layout
                // text; when several match, only the first is shown.
                if(userEntityList.size() > 0){
                    emitter.onNext(userEntityList.get(0));
                }
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserEntity userEntity) {

                        if(userEntity != null) {
                            nameItem.setRightTitle(userEntity.getNickName());
                            // With the pattern yyyy-MM-dd HH:mm, the creation time shows as a
                            // four-digit year, month, day, then 24-hour hours and minutes.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                            dateItem.setRightTitle(sdf.format(userEntity.getCreateTime()));
                            // The placeholder stays in view until Glide finishes loading the
                            // avatar, or if no avatar can be loaded.
                            Glide.with(userPhoto).asDrawable().placeholder(R.drawable.my_account_pic).load(userEntity.getAvatar()).into(userPhoto);
                        }
                    }

                    // A failed database query is dropped silently and the page keeps its defaults.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_logout).setOnClickListener(this);
        findViewById(R.id.view_operation_log).setOnClickListener(this);
        userPhoto = findViewById(R.id.view_user_photo);
        nameItem = findViewById(R.id.view_setting_name);
        dateItem = findViewById(R.id.view_setting_phone);
        passwordItem = findViewById(R.id.view_change_password);
        loadingView = findViewById(R.id.view_loading);
        tmallItem = findViewById(R.id.view_tmall_authorize);
        tmallItem.setOnClickListener(this);

        passwordItem.setOnClickListener(this);
        // One dialog instance is reused for every tap. Its left button confirms deletion and
        // starts disabled, with a checkbox text shown. The listener sends the left button to
        // onLeftClick, which deletes, and the right button to onRightClick, which keeps the
        // account.
        cancelAccountDialog = new CenterDialog();
        cancelAccountDialog.setTitleText(getString(R.string.alert))
                .setHintText(getResources().getString(R.string.cancel_current_account_hint))
                .setLeftEnabled(false)
                .setLeftText(getString(R.string.confirm_cancel_account),false)
                .setRightText(getString(R.string.continues_use),true)
                .setCheckBoxText(getString(R.string.please_careful_reading));
        cancelAccountDialog.setListener(this);
        // The authorization row is hidden entirely when DeviceUtils reports that feature disabled.
        if (DeviceUtils.isTmallDisabled()) {
            tmallItem.setVisibility(View.GONE);
        }

        if (DeviceUtils.isTmallDisabled()){
            tmallItem.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // view_logout only opens the cancellation dialog; deletion starts only from that dialog's
        // left button.
        if (v.getId() == R.id.view_logout) {
            EventTracker.trackAccountCancel(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            cancelAccountDialog.show(fragmentManager, null);
        } else if (v.getId() == R.id.view_change_password) {
            // Uses the result of the last password check: with a password set, the screen that
            // asks for the old one opens; otherwise the set-password screen.
            if (passwordSet) {
                PasswordUpdateByOldActivity.start(this);
            } else {
                PasswordUpdateActivity.start(this);
            }
        } else if (v.getId() == R.id.view_operation_log) {
            OperationLogActivity.start(this);
        } else if (v.getId() == R.id.view_tmall_authorize) {
            // An empty right title means not authorized, including after a timeout or failed
            // check, so the tap starts authorization; any text means authorized, so the tap offers
            // unbinding.
            if (TextUtils.isEmpty(tmallItem.getRightTitle())) {
                TmallAuthorizeActivity.start(this);
            } else {
                showUnbindConfirm();
            }
        }
    }

    private void checkPasswordStatus() {
        // The overlay appears on every resume and is hidden by whichever consumer runs. If the
        // activity is already destroyed, the success path returns before hiding it.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setHint(getString(R.string.loading));
        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                // execute blocks, which is acceptable because the Single subscribes on
                // Schedulers.io(). A missing response or body becomes an empty BaseResponse, so
                // the consumer still runs and applies the same code check.
                Response<BaseResponse> responseSet = ApiClient.getService().checkPasswordNull().execute();
                if (null == responseSet || null == responseSet.body()) {
                    emitter.onSuccess(new BaseResponse());
                } else {
                    emitter.onSuccess(responseSet.body());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        Logger.debug(TAG, "passwordNullCheck:" + baseResponse);
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);

                        // Code 200 means a password exists. Any other code, including one from a
                        // substituted empty response, relabels the item as "set password" and
                        // clears passwordSet.
                        if (200 == baseResponse.getCode()) {
                            passwordItem.setMainTitle(getString(R.string.change_account_password));
                            passwordSet = true;
                        } else {
                            passwordItem.setMainTitle(getString(R.string.setting_account_password));
                            passwordSet = false;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an error, such as an IOException from execute, both the label and
                        // passwordSet keep their previous values.
                        Logger.debug(TAG, "throwable:" + throwable.toString());
                        loadingView.setVisibility(View.GONE);

                    }
                });
    }

    private void checkTmallAuthorization() {
        RequestBuilder2<AuthorizeRequest,AccountInfo> request = new RequestBuilder2<>();
        AuthorizeRequest authorizeRequest = new AuthorizeRequest();
        // The status check and unbindTmall both send account type "TAOBAO", so they refer to the
        // same binding.
        authorizeRequest.setAccountType("TAOBAO");
        request.setRequest(authorizeRequest);
        request.execute(new RequestCallback<AuthorizeRequest, AccountInfo>() {
            @Override
            public Class<AccountInfo> getResponseClass() {
                return AccountInfo.class;
            }

            @Override
            public boolean callbackOnMainThread() {
                // The callbacks write to views directly, so they ask to be delivered on the main
                // thread.
                return true;
            }

            @Override
            public void onTimeout(RequestTask<AuthorizeRequest> task) {
                // A timeout and a failure both clear the title, which onClick then treats as not
                // authorized.
                tmallItem.setRightTitle("");
            }

            @Override
            public void onFailed(RequestTask<AuthorizeRequest> task, Exception exception) {
                tmallItem.setRightTitle("");
            }

            @Override
            public void onSuccess(RequestTask<AuthorizeRequest> task, ApiResponse<AccountInfo> response) {
                // The item counts as authorized only when the code is 200, data is present and its
                // account id is non-empty.
                if (response.getCode() == 200 && response.getData() != null
                        && !TextUtils.isEmpty(response.getData().getAccountId())) {
                    tmallItem.setRightTitle(getString(R.string.already_authorized));
                } else {
                    tmallItem.setRightTitle("");
                }
            }
        });
    }

    private void showUnbindConfirm() {
        // A new dialog is built on each tap. Its right button dismisses the dialog first, then
        // starts the unbind request.
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getResources().getString(R.string.hint_confirm_to_unbind))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.unbind), true);
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                unbindTmall();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    private void showUnbindFailure(String code) {
        // For example, a server code of 500 shows the unbind_failure text followed by ":500".
        // Timeouts and failures pass null, which shows the text alone.
        String hint = TextUtils.isEmpty(code) ? getString(R.string.unbind_failure) :
                getString(R.string.unbind_failure) + ":" + code;
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setHint(hint)
                .setGravity(Gravity.CENTER)
                .setButtonText(getString(R.string.confirm), true);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    private void showUnbindSuccess() {
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setHint(getString(R.string.unbind_success))
                .setGravity(Gravity.CENTER)
                .setButtonText(getString(R.string.confirm), true);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    private void unbindTmall() {
        RequestBuilder2<UnbindRequest, Object> request = new RequestBuilder2<>();
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setAccountType("TAOBAO");
        request.setRequest(unbindRequest);
        request.execute(new RequestCallback<UnbindRequest, Object>() {
            @Override
            public Class<Object> getResponseClass() {
                return Object.class;
            }

            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<UnbindRequest> task) {
                showUnbindFailure(null);
            }

            @Override
            public void onFailed(RequestTask<UnbindRequest> task, Exception exception) {
                showUnbindFailure(null);
            }

            @Override
            public void onSuccess(RequestTask<UnbindRequest> task, ApiResponse<Object> response) {
                if (response.getCode() == 200) {
                    // Clearing the title returns the item to the unauthorized state, so the next
                    // tap starts authorization again.
                    tmallItem.setRightTitle("");
                    showUnbindSuccess();
                } else {
                    showUnbindFailure(String.valueOf(response.getCode()));
                }
            }
        });
    }

    @Override
    public void onLeftClick(CenterDialog dialog) {
        cancelAccountDialog.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setHint(getString(R.string.account_delete));
        new RequestBuilder2<DeleteAccountRequest,Object>()
                .setRequest(new DeleteAccountRequest())
                .execute(new RequestCallback<DeleteAccountRequest, Object>() {
                    @Override
                    public Class<Object> getResponseClass() {
                        return Object.class;
                    }

                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onTimeout(RequestTask<DeleteAccountRequest> task) {
                        // After a timeout the user stays on this page with the account untouched;
                        // only the overlay is removed.
                        ToastUtil.show(getString(R.string.request_timeout));
                        cancelAccountDialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(RequestTask<DeleteAccountRequest> task, Exception exception) {
                        Logger.error(TAG, "onFailed: " + exception.getMessage());
                        // The exception's localized message is shown to the user as a toast.
                        ToastUtil.show(exception.getLocalizedMessage());
                        cancelAccountDialog.dismiss();
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(RequestTask<DeleteAccountRequest> task, ApiResponse<Object> response) {
                        int code  = response.getCode();
                        // Only code 200 starts the chain. Unregister is resubscribed up to three
                        // more times on error, then logout runs. doFinally clears the local user
                        // and token whether the chain completes, errors or is disposed, and
                        // results arrive on the main thread. Any other code just hides the
                        // overlay, with no message.
                        if(code == 200){
                            // 删除成功后，注销，退出登录并清除本地会话
                            createUnregisterCompletable()
                                    .retry(3)
                                    .observeOn(Schedulers.io())
                                    // 退出登录
                                    .andThen(createLogoutCompletable())
                                    .observeOn(Schedulers.io())
                                    // 清除本地会话
                                    .doFinally(createClearSessionAction())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            // Stored so that onStop can dispose the chain if the
                                            // user leaves mid-deletion.
                                            pendingDisposable = d;
                                        }

                                        @Override
                                        public void onComplete() {
                                            Logger.debug(TAG, "onComplete: ");
                                            loadingView.setVisibility(View.GONE);
                                            // The device-log entry is written only on this success
                                            // path, before the login screen opens.
                                            DeviceLogUtils.log(getString(R.string.log_delete_account));
                                            LoginHelper.startLoginActivity(AccountManagerActivity.this);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Reached when unregister still fails after all
                                            // retries. The user still lands on the login screen,
                                            // and the session was already cleared by doFinally,
                                            // but no device-log entry is written.
                                            e.printStackTrace();
                                            loadingView.setVisibility(View.GONE);
                                            LoginHelper.startLoginActivity(AccountManagerActivity.this);
                                        }
                                    });

                        }else{
                            // 删除失败
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onRightClick(CenterDialog dialog) {
        // The right button ("continue using") only closes the dialog and sends no request.
        cancelAccountDialog.dismiss();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }

    // logout open account.
    public Completable createLogoutCompletable() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                // Both callbacks complete the emitter, so a failed logout never stops the chain;
                // its code and message are dropped.
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onLogoutFailed(int code, String message) {
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    public Completable createUnregisterCompletable() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    // This synchronous call runs on an io thread because the chain subscribes on
                    // Schedulers.io().
                    Response<BaseResponse> response =
                            ApiClient.getService().unregister().execute();
                    // Success needs HTTP 200, a non-null body and isSuccess. Anything else raises
                    // an IOException carrying the response text, which triggers the retry in
                    // onLeftClick.
                    if (response.code() == 200 && response.body() != null && response.body().isSuccess()) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (IOException ioException) {
                    // An IOException is passed on only while the emitter is live; after disposal
                    // it is just logged.
                    if (true != emitter.isDisposed()) {
                        emitter.onError(ioException);
                    } else {
                        Logger.debug(TAG, "subscribe: emitter no dispose");
                    }
                }
            }
        });
    }

    public Action createClearSessionAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                // deleteLocalUser finds the row by the current access token, so it must run before
                // clearToken removes it.
                deleteLocalUser();
                LoginBusiness2.getInstance().clearToken();
            }
        };
    }

    public void deleteLocalUser(){
        TbUserDao userDao = App.getInstance().getDaoSession().getTbUserDao();
        String openId =  LoginBusiness2.getInstance().getAccessToken();
        // Deletes every row whose OpenId equals the token. In greenDAO,
        // executeDeleteWithoutDetachingEntities leaves any already-loaded entity objects in the
        // session's identity scope.
        userDao
                .queryBuilder()
                .where(TbUserDao.Properties.OpenId.eq(openId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

}
