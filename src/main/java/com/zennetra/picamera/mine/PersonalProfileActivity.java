/*
 * Shows the signed-in user's avatar, nickname, phone and email, and opens a separate screen for
 * result to edit each one. On every resume, loadUser queries the local user table on an IO thread
 * for the row whose OpenId equals the current access token. It then fills the views on the main
 * thread and keeps that row in user. Each edit takes a fresh code from genRequestCode and stores
 * it in its own field, which lets onActivityResult tell which screen returned. That method writes
 * the new value into user, persists it with saveUser and updates the matching row on screen.
 */
package com.zennetra.picamera.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.LogoutActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.InterceptEventManager;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PersonalProfileActivity extends LogoutActivity implements View.OnClickListener {

    private static final String TAG = PersonalProfileActivity.class.getSimpleName();

    /**
     * Stays -1 until the matching edit screen is first launched, and is reassigned on every launch
     * so that only the latest launch's code matches in onActivityResult.
     */
    private int photoRequestCode = -1;
    private int nameRequestCode = -1;
    private int phoneRequestCode = -1;
    private int emailRequestCode = -1;
    private ImageView userPhoto;
    private CommonSettingItemView nameItem;
    private CommonSettingItemView phoneItem;
    private CommonSettingItemView emailItem;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No views are looked up here; initUI binds them.
        setContentView(R.layout.activity_personal_profile);
    }

    private void loadUser() {
        // The subscription goes into compositeDisposable so it can be disposed together with the
        // activity's other subscriptions.
        Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                String openId = LoginBusiness2.getInstance().getAccessToken();
                List<UserEntity> userList = App.getInstance().getDaoSession().getTbUserDao().queryBuilder().where(TbUserDao.Properties.OpenId.eq(openId))
                        .orderAsc(TbUserDao.Properties.OpenId).list();
                // When several rows match, the first one returned is used. When none match,
                // nothing is emitted and onComplete renders whatever user already held; on a first
                // load that is null and the views stay unchanged.
                if(userList.size() > 0) {
                    emitter.onNext(userList.get(0));
                }
                else {
                    Logger.warn(TAG, "updateProfile: have no user info");
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(UserEntity userInfo) {
                user = userInfo;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // Rendering is done in onComplete rather than onNext, so the views are filled only
                // after the query has finished.
                if (user != null) {
                    Logger.debug(TAG, "onComplete: avatar" + user.getAvatar());
                    Glide.with(userPhoto).asDrawable().placeholder(R.drawable.my_account_pic).load(user.getAvatar())
                            .into(userPhoto);

                    // Only the displayed text is shortened; user keeps the full nickname, and
                    // editName passes that full value to the edit screen.
                    nameItem.setValueText(ellipsizeName(user.getNickName()));
                    phoneItem.setValueText(user.getMobile());
                    emailItem.setValueText(user.getUserEmail());
                }
            }
        });
    }

    /**
     * A name longer than 16 characters is cut to its first 16 plus "...", so a 20-character name
     * becomes 19 characters. Names of 16 or fewer characters, and null or empty names, are
     * returned unchanged.
     */
    private String ellipsizeName(String name) {
        if (!TextUtils.isEmpty(name) && name.length() > 16) {
            return name.substring(0,16) + "...";
        }
        return name;
    }

    private UserEntity user;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows values that were saved while this screen was in the
        // background.
        loadUser();
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    private void editName() {
        // The old value comes from user, so the tap is ignored until loadUser has produced a row.
        // By contrast, editPhone and editEmail take the old value from the text shown on the row.
        if (user == null) {
            return;
        }
        CommonSettingItemView itemView = findViewById(R.id.view_setting_name);
        Intent intent = new Intent(this, ChangeInfoActivity.class);
        nameRequestCode = genRequestCode();
        intent.putExtra("extra_old_value", user.getNickName());
        intent.putExtra("extra_value_type", "nickname");
        intent.putExtra("extra_title", itemView.getMainTitle());
        startActivityForResult(intent, nameRequestCode);
    }

    private void editPhone() {
        CommonSettingItemView itemView = findViewById(R.id.view_setting_phone);
        Intent intent = new Intent(this, ChangePhoneNumberActivity.class);
        phoneRequestCode = genRequestCode();
        intent.putExtra("extra_old_value", itemView.getRightTitle());
        intent.putExtra("extra_title", itemView.getMainTitle());
        startActivityForResult(intent, phoneRequestCode);
    }

    private void editEmail() {
        CommonSettingItemView itemView = findViewById(R.id.view_setting_email);
        Intent intent = new Intent(this, ChangeInfoActivity.class);
        emailRequestCode = genRequestCode();
        // returns the new value as result instead of a plain finish
        InterceptEventManager.EventCallback interceptCallback = new InterceptEventManager.EventCallback() {
            @Override
            public void onIntercept(Activity activity, String newValue) {
                Intent intent = new Intent();
                intent.putExtra("extra_new_value", newValue);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        };
        InterceptEventManager.getInstance().register("333", interceptCallback);
        intent.putExtra("extra_intercept_finish_event_key", "333");
        intent.putExtra("extra_old_value", itemView.getRightTitle());
        intent.putExtra("extra_value_type", "email");
        intent.putExtra("extra_title", itemView.getMainTitle());

        startActivityForResult(intent, emailRequestCode);
    }

    @Override
    protected void initUI() {
        userPhoto = findViewById(R.id.view_user_photo);
        nameItem = findViewById(R.id.view_setting_name);
        phoneItem = findViewById(R.id.view_setting_phone);
        emailItem = findViewById(R.id.view_setting_email);
        loadingView = findViewById(R.id.view_loading);

        findViewById(R.id.view_logout).setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        findViewById(R.id.view_setting_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.view_logout: {
                // The logout is tracked before logout() runs.
                EventTracker.trackLogout(this);
                logout();
                break;
            }
            case R.id.view_user_photo:
            case R.id.view_setting_photo:
                photoRequestCode = genRequestCode();
                intent = new Intent(this, SettingUserPhotoActivity.class);
                startActivityForResult(intent, photoRequestCode);
                break;
            case R.id.view_setting_name:
                EventTracker.trackEditName(this);
                editName();
                break;
            case R.id.view_setting_phone:
                editPhone();
                break;
            case R.id.view_setting_email:
                editEmail();
                break;
            default:
                // For ids without a case, the resource field name is logged instead of the raw
                // number.
                Logger.debug(TAG, "onClick unhandle view: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
        }
    }

    private void saveUser() {
        // Writes the whole entity back by its key, so user must be a row that loadUser read from
        // this DAO.
        App.getInstance().getDaoSession().getTbUserDao().update(user);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // A result that carries no Intent is ignored for every request code, including the handled
        // ones.
        if (data == null) {
            return;
        }

        // The new value is read once for the email, phone and name branches; the photo branch
        // reads the avatar extra instead.
        String newValue = data.getStringExtra("extra_new_value");
        if (requestCode == photoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // update photo
                String uri = data.getStringExtra("avatar");
                Logger.debug(TAG, String.format("onActivityResult: uri:%s", uri));
                if (!TextUtils.isEmpty(uri)) {
                    // Memory and disk caching are skipped so that a cached copy of an earlier
                    // image is not shown in place of the new avatar.
                    Glide.with(userPhoto).asDrawable().placeholder(R.drawable.my_account_pic).load(uri).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(userPhoto);
                }
            }
        } else if (requestCode == emailRequestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            CommonSettingItemView itemView = findViewById(R.id.view_setting_email);
            // If no user row is loaded, the row still shows the new value, but nothing is saved to
            // the local table.
            if (user != null) {
                user.setUserEmail(newValue);
                saveUser();
            }
            itemView.setValueText(newValue);
        } else if (requestCode == phoneRequestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            CommonSettingItemView itemView = findViewById(R.id.view_setting_phone);
            if (user != null) {
                user.setMobile(newValue);
                saveUser();
            }
            itemView.setValueText(newValue);
        } else if (requestCode == nameRequestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            CommonSettingItemView itemView = findViewById(R.id.view_setting_name);
            user.setNickName(newValue);
            saveUser();
            // The full name is saved, and only the displayed text is shortened.
            newValue = ellipsizeName(newValue);
            itemView.setValueText(newValue);
        } else {
            Logger.debug(TAG, "onResult not handle requestCode: " + requestCode);
        }
    }
}
