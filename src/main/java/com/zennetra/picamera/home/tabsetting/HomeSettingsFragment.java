/*
 * Runs the settings tab of the home screen. It inflates the tab's layout, routes every tappable
 * row through one click handler that opens the matching screen, and keeps the profile header,
 * notice badge, update badge, cloud rows and poster banner current. Each refresh runs blocking
 * work (database query, HTTP call, banner load) on the io scheduler, hands the result to the main
 * thread, and registers its subscription through addDisposable. onStart loads the banner, and
 * onResume refreshes the profile, badges and cloud rows. onHiddenChanged repeats only the notice
 * badge and cloud refresh when the tab is shown again. The async callbacks write to view fields
 * that bindContentView assigns.
 */
package com.zennetra.picamera.home.tabsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.BuildActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.ad.AdBannerHelper;
import com.zennetra.picamera.ad.Banner2;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PageItem;
import com.zennetra.picamera.bean.ShareNoticeList;
import com.zennetra.picamera.bean.FriendItem;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.friend.FriendManagerActivity;
import com.zennetra.picamera.friend.data.FriendListResponse;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.group.GroupActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.iotdevice.UserInfo;
import com.zennetra.picamera.mine.AboutActivity;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.mine.PersonalProfileActivity;
import com.zennetra.picamera.mine.ShareManagerActivity;
import com.zennetra.picamera.mine.ToolsActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.OnvifActivityV2;
import com.zennetra.picamera.params.NoticeQuery;
import com.zennetra.picamera.params.user.UserInfoRequest;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.setting.GeneralSettingActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.upgrade.ApkInstaller;
import com.zennetra.picamera.upgrade.ApkVersionInfo;
import com.zennetra.picamera.upgrade.ApkVersionManager;
import com.zennetra.picamera.upgrade.ApkVersionResponse;
import com.zennetra.picamera.uploadlog.UploadLogActivity;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.ToastUtil;

import org.greenrobot.greendao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment itself is the click listener for every view registered in bindContentView, so
 * onClick tells them apart by view id.
 */
public class HomeSettingsFragment extends HomeBaseFragment implements View.OnClickListener {
    private final static String TAG = HomeSettingsFragment.class.getSimpleName();

    private ImageView userPhotoView;
    private TextView userNameView;
    private TextView userAccountView;
    private ImageView posterView;

    /**
     * These rows expose showBubble. Only noticeView (notice badge) and toolView are looked up in
     * bindContentView.
     */
    private EnterPhotoManagerView toolView;
    private EnterPhotoManagerView groupView;
    private EnterPhotoManagerView cloudView;
    private EnterPhotoManagerView shareView;
    private EnterPhotoManagerView noticeView;
    /**
     * Carries the update badge, driven by refreshApkUpdateState and requestApkVersion.
     */
    private CommonSettingItemView aboutView;

    /**
     * Set only by loadUserInfo on a 200 response, and it may be set to null if the response has no
     * data.
     */
    private UserInfo userInfo;
    /**
     * Set in updateProfile's onNext and kept between refreshes. If a later query finds no row, the
     * previous entity stays and is drawn again in onComplete.
     */
    private UserEntity currentUser;

    private BuildActivity.DebugTapCounter buildHelper;

    /**
     * First banner from the most recent load. It stays null until a load emits one, and a poster
     * tap does nothing while it is null.
     */
    private Banner2 banner;

    /**
     * Fetches user info through RequestBuilder2. Because callbackOnMainThread returns true,
     * onResponse can write the name and account TextViews directly. Timeout and failure only log
     * and leave the views unchanged.
     */
    private void loadUserInfo() {
        final UserInfoRequest request = new UserInfoRequest();
        RequestBuilder2 builder = new RequestBuilder2<>();
        builder.setRequest(request).execute(new RequestCallback<UserInfoRequest, UserInfo>() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<UserInfoRequest> task) {
                Logger.debug(TAG, "onTimeout: ");
            }

            @Override
            public void onFailed(RequestTask<UserInfoRequest> task, Exception e) {
                Logger.debug(TAG, "onFailed: ");
                e.printStackTrace();
            }

            @Override
            public void onResponse(RequestTask<UserInfoRequest> task, ApiResponse<UserInfo> respond) {
                Logger.debug(TAG, "onResponse:");
                // Any code other than 200 is only logged, so the previously shown name and account
                // remain.
                if (respond.getCode() == 200) {
                    userInfo = respond.getData();
                    if (userInfo != null) {
                        userNameView.setText(userInfo.getNickName());
                        userAccountView.setText(userInfo.getAccount());
                    }
                } else {
                    Logger.debug(TAG, "code:" + respond.getCode());
                }
            }

            @Override
            public Class<UserInfo> getDataClass() {
                return UserInfo.class;
            }
        });
    }

    /**
     * Cases that open their own screen return early. Only the album, system notice and group cases
     * break out of the switch to reach the shared startActivity call with the intent they built.
     * Unknown ids hit default and return, so intent is never null at that call.
     */
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = null;

        switch (v.getId()) {
            case R.id.view_poster:
                EventTracker.onPosterClick(getContext());
                // The poster stays inert until retrieveBanner has stored a banner.
                if (banner != null) {
                    AdBannerHelper.openBanner(getActivity(), banner);
                }
                return;
            case R.id.layout_photo_album:
                EventTracker.onPhotoAlbumClick(getContext());
                intent = new Intent(context, GalleryActivity.class);
                break;

            case R.id.layout_system_notice:
                EventTracker.onSystemNoticeClick(getContext());
                intent = new Intent(context, NoticeActivity.class);
                break;

            case R.id.layout_group_manager:
                intent = new Intent(context, GroupActivity.class);
                break;

            case R.id.layout_share_manager:
                EventTracker.onShareManagerClick(getContext());
                // Share management opens only when hasOnlineDevice finds a camera with status 1;
                // otherwise a toast explains there is no bound device.
                if (hasOnlineDevice()) {
                    ShareManagerActivity.startShareManager(context);
                }
                else {
                    ToastUtil.show(getString(R.string.no_bind_device));
                }
                return;

            case R.id.view_about:
                AboutActivity.start(context);
                return;

            case R.id.view_upload_log:
                UploadLogActivity.start(context);
                return;

            case R.id.layout_tool:
                ToolsActivity.startTools(context);
                return;

            case R.id.view_friend_manager:
                EventTracker.onFriendManagerClick(getContext());
                FriendManagerActivity.start(context);
                return;

            case R.id.view_cloud_service:
                EventTracker.onCloudServiceClick(getContext());
                CloudMarketActivity.start(context, (String) null);
                return;

            case R.id.view_cloud_4g:
                CloudMarketActivity.startCloud4g(context);
                return;

            // There is no break here, so a photo tap records its event and then falls through to
            // the account and name case. All three views open the personal profile screen.
            case R.id.view_user_photo:
                EventTracker.onUserPhotoClick(getContext());

            case R.id.view_user_account:;
            case R.id.view_user_name:
                startActivity(new Intent(context, PersonalProfileActivity.class));
                return;

            case R.id.view_soft_ap_device:
                ApDeviceActivity.start(context);
                return;

            case R.id.view_lan_onvif_device:
                OnvifActivityV2.start(context);
                return;

            case R.id.view_common_setting:
                EventTracker.onCommonSettingClick(getContext());
                GeneralSettingActivity.start(context);
                return;

            default:
                return;
        }

        // Reached only by the three cases that assigned intent above.
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The counter is given the host activity, so it is created here, once the activity exists.
        buildHelper = new BuildActivity.DebugTapCounter(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.info(TAG, "onHiddenChanged: hidden:" + hidden);
        // On re-show only the notice badge and cloud rows are refreshed. Profile and update badge
        // are left to onResume.
        if (!hidden) {
            updateBubble();
            updateCloudVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.info(TAG, "onResume");
        // The profile is read from the local database, the notice badge from two network checks,
        // and the update badge from cached version info or a new request.
        updateProfile();
        updateBubble();
        refreshApkUpdateState();
        if (!DeviceUtils.isLiteMode()) {
            refreshApkUpdateState();
        }
        updateCloudVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is loaded per onStart rather than per onResume. A resume without a stop keeps
        // the current poster.
        retrieveBanner();
    }

    @Override
    protected String getUmengTag() {
        return "HomeSettingsFragment";
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Passing false returns the inflated layout itself rather than the container, which is
        // what a content view must be.
        return inflater.inflate(R.layout.fragment_home_settings, container, false);
    }

    @Override
    protected void bindContentView(View contentView) {
        // These fields are written later by async callbacks, so they must be assigned before any
        // refresh reaches them.
        userPhotoView = contentView.findViewById(R.id.view_user_photo);
        userNameView = contentView.findViewById(R.id.view_user_name);
        userAccountView = contentView.findViewById(R.id.view_user_account);
        posterView = contentView.findViewById(R.id.view_poster);

        noticeView = contentView.findViewById(R.id.layout_system_notice);
        toolView = contentView.findViewById(R.id.layout_tool);
        aboutView = contentView.findViewById(R.id.view_about);
        contentView.findViewById(R.id.layout_photo_album).setOnClickListener(this);
        contentView.findViewById(R.id.layout_system_notice).setOnClickListener(this);
        contentView.findViewById(R.id.layout_group_manager).setOnClickListener(this);
        contentView.findViewById(R.id.layout_share_manager).setOnClickListener(this);
        aboutView.setOnClickListener(this);
        contentView.findViewById(R.id.view_upload_log).setOnClickListener(this);
        contentView.findViewById(R.id.view_cloud_service).setOnClickListener(this);
        contentView.findViewById(R.id.view_cloud_4g).setOnClickListener(this);
        contentView.findViewById(R.id.view_soft_ap_device).setOnClickListener(this);
        contentView.findViewById(R.id.view_lan_onvif_device).setOnClickListener(this);
        contentView.findViewById(R.id.view_friend_manager).setOnClickListener(this);
        contentView.findViewById(R.id.view_common_setting).setOnClickListener(this);

        posterView.setOnClickListener(this);
        userPhotoView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        userAccountView.setOnClickListener(this);
        toolView.setOnClickListener(this);

        // Lite mode hides five rows. updateCloudVisibility does nothing in lite mode, so the two
        // cloud rows stay hidden afterwards.
        if (DeviceUtils.isLiteMode()) {
            contentView.findViewById(R.id.view_cloud_service).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_cloud_4g).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_upload_log).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_soft_ap_device).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_lan_onvif_device).setVisibility(View.GONE);
        }
    }

    /**
     * Uses a blocking Retrofit execute, so it must run off the main thread; updateBubble calls it
     * on the io scheduler. An IOException propagates to that observer's onError. A null body or an
     * empty or null list yields false.
     */
    private boolean hasUnreadNotice() throws IOException {
        Call<FriendListResponse> call = ApiClient.getService().getFriendAddRequestList();
        Response<FriendListResponse> response = call.execute();
        FriendListResponse respond = response.body();
        if (respond == null) {
            return false;
        }

        List<FriendItem> subs = respond.getItems();
        if (subs == null || subs.isEmpty()) {
            return false;
        }

        // Each friend request is matched against the current user's openId taken from the app's
        // user info.
        String myOpenId = App.getInstance().getUserInfo().getOpenId();
        for (FriendItem item : subs) {
            // The id is turned into text before comparing. For example, an item with status -1 and
            // userId 42 matches when myOpenId is "42", which returns true at once.
            if (item.getStatus() == -1 && TextUtils.equals(myOpenId, item.getUserId() + ""))  return true;
        }

        return false;
    }

    /**
     * Second stage of the notice badge. It asks for page 1 with up to 200 BATCH notices and checks
     * only that page.
     */
    private void requestShareNotice() {
        RequestBuilder2 builder = new RequestBuilder2<>();
        NoticeQuery query = new NoticeQuery();
        query.setPage(1);
        query.setPageSize(200);
        query.setType("BATCH");
        builder.setRequest(query).execute(new RequestCallback<NoticeQuery, ShareNoticeList>() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<NoticeQuery> task) {
                Logger.debug(TAG, "hasNewShareNotice: Timeout");
            }

            @Override
            public void onFailed(RequestTask<NoticeQuery> task, Exception e) {
                Logger.debug(TAG, "hasNewShareNotice onFailed: " + e.getMessage());
                // A failure hides the bubble, while a timeout leaves whatever the bubble showed
                // before.
                noticeView.showBubble(false);
            }

            @Override
            public void onResponse(RequestTask<NoticeQuery> task, ApiResponse<ShareNoticeList> respond) {
                Logger.debug(TAG, "respond:" + respond);
                // A non-200 code changes nothing, so the bubble keeps its prior state.
                if (respond.getCode() == 200) {
                    final List<PageItem> records = respond.getData().getRecords();
                    if (records == null || records.isEmpty()) {
                        noticeView.showBubble(false);
                        return;
                    }

                    for (PageItem item : records) {
                        // One record with noticeType 1 and status -1 is enough to show the bubble
                        // and stop scanning. If no record matches, the bubble is hidden after the
                        // loop.
                        if (item.getNoticeType() == 1 && item.getStatus() == -1) {
                            noticeView.showBubble(true);
                            return;
                        }
                    }

                    noticeView.showBubble(false);
                }
            }

            @Override
            public Class<ShareNoticeList> getDataClass() {
                return ShareNoticeList.class;
            }
        });
    }

    /**
     * Reads the camera list held in the session. A null or empty list returns false; otherwise it
     * returns true on the first camera whose device status equals 1.
     */
    private boolean hasOnlineDevice() {
        List<CameraInfo> cameras = App.getInstance().getSessionHolder().getCameras();
        if (cameras == null || cameras.isEmpty()) return false;

        for (CameraInfo cameraInfo : cameras) {
            if (cameraInfo.getDeviceInfo().getStatus() == 1) return true;
        }

        return false;
    }

    /**
     * With no connection it hides the update badge and makes no request. Otherwise it queries
     * version info on the io scheduler and handles the reply on the main thread.
     */
    private void requestApkVersion() {
        if (!App.getInstance().getDeviceManager().isConnected()) {
            Logger.info(TAG, "requestApkVersionInfo network is not available.");
            aboutView.showBubble(false);
            return;
        }

        Observable.create(new ObservableOnSubscribe<Response<ApkVersionResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<ApkVersionResponse>> emitter) throws Exception {
                // execute blocks until the reply arrives, which is why this body is subscribed on
                // the io scheduler. A thrown IOException goes to onError, which does nothing.
                Response<ApkVersionResponse> response = ApiClient.getUpgradeApi().queryAppByPkgName("com.xpt.picamera").execute();
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ApkVersionResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<ApkVersionResponse> response) {
                        // The reply is dropped if the fragment has no activity or the activity is
                        // not in its started state, so views of a stopped screen are not touched.
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity == null) return;
                        if (!activity.isStartedState()) {
                            return;
                        }

                        // A non-200 code, a missing body or missing app details leaves the badge
                        // as it was.
                        if (HttpURLConnection.HTTP_OK != response.code() || response.body() == null || response.body().getAppDetails() == null) {
                            Logger.info(TAG, "requestApkVersionInfo request failed.");
                            return;
                        }

                        ApkVersionInfo appVersion = response.body().getAppDetails();
                        if (appVersion.getVersionName() == null) {
                            Logger.info(TAG, "requestApkVersionInfo request failed. appVersion: null");
                            return;
                        }

                        // Caching the info here lets later refreshApkUpdateState calls decide the
                        // badge without another request.
                        ApkVersionManager.getInstance().setApkVersionInfo(appVersion);
                        boolean hasUpdate = ApkInstaller.hasNewVersion(appVersion);
                        aboutView.showBubble(hasUpdate);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the banner list on the io scheduler and emits only its first entry. With no banners it
     * completes without emitting, so the field keeps its previous value.
     */
    private void retrieveBanner() {
        Observable.create(new ObservableOnSubscribe<Banner2>() {
            @Override
            public void subscribe(ObservableEmitter<Banner2> emitter) throws Exception {
                BannerList bannerList = AdBannerHelper.loadBannerList();
                if (bannerList != null && bannerList.getBanners() != null && !bannerList.getBanners().isEmpty()) {
                    emitter.onNext(bannerList.getBanners().get(0)); // only get first one
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Banner2>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Banner2 banner2) {
                Logger.info(TAG, "retrieveBanner onNext");

                banner = banner2;
            }

            @Override
            public void onError(Throwable e) {
                // After an error onComplete is not called, so the poster image is not reloaded.
                Logger.error(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Logger.info(TAG, "retrieveBanner onComplete");

                // Runs on the main thread. The poster image is loaded only when a banner with a
                // non-empty image URL is held, and a placeholder drawable shows while it loads.
                if (banner != null && !TextUtils.isEmpty(banner.getImageUrl())) {
                    Glide.with(posterView).load(banner.getImageUrl())
                            .placeholder(R.drawable.my_setting_banner).into(posterView);
                }
            }
        });
    }

    /**
     * When version info is already cached it sets the badge locally with hasNewVersion and skips
     * the network. Only when the cache is empty does it call requestApkVersion.
     */
    private void refreshApkUpdateState() {
        ApkVersionInfo apkVersionInfo = ApkVersionManager.getInstance().getApkVersionInfo();
        if (apkVersionInfo != null) {
            boolean hasUpdate = ApkInstaller.hasNewVersion(apkVersionInfo);
            aboutView.showBubble(hasUpdate);
            return;
        }
        requestApkVersion();
    }

    /**
     * Outside lite mode both cloud rows follow CloudServiceUtil.isCloudServiceEnabled each time
     * the tab resumes or is re-shown. rootView comes from the base fragment.
     */
    private void updateCloudVisibility() {
        if (!DeviceUtils.isLiteMode()) {
            if (!CloudServiceUtil.isCloudServiceEnabled()) {
                rootView.findViewById(R.id.view_cloud_service).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_cloud_4g).setVisibility(View.GONE);
            }
            else {
                rootView.findViewById(R.id.view_cloud_service).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_cloud_4g).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The notice badge is decided in two stages. If a pending friend request matches, the bubble
     * shows and the share-notice request is skipped. A false result or an error falls back to
     * requestShareNotice, so a failed friend check still lets share notices set the badge.
     */
    private void updateBubble() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(hasUnreadNotice());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Boolean unreadNotice) {
                if (unreadNotice) {
                    noticeView.showBubble(true);
                    return;
                }
                requestShareNotice();
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "updateBubble:" + e.toString());
                requestShareNotice();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Queries the local user table on the io scheduler for rows whose OpenId equals the value
     * returned by getAccessToken, ordered ascending by OpenId, and emits the first row. An empty
     * result emits nothing.
     */
    private void updateProfile() {
        Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                String openId = LoginBusiness2.getInstance().getAccessToken();

                DaoSession session = App.getInstance().getDaoSession();
                QueryBuilder<UserEntity> queryBuilder = session.getTbUserDao().queryBuilder();
                List<UserEntity> tempItems = queryBuilder.where(TbUserDao.Properties.OpenId.eq(openId))
                        .orderAsc(TbUserDao.Properties.OpenId).list();
                if (tempItems.size() > 0) {
                    emitter.onNext(tempItems.get(0));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(UserEntity entity) {
                currentUser = entity;
            }

            @Override
            public void onError(Throwable e) {
                // On error onComplete is not called, so the header keeps what it showed before.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Logger.info(TAG, "updateProfile onComplete");

                // Draws the avatar with a placeholder and sets name and account from the held
                // entity. This may be the one from an earlier refresh if this query emitted
                // nothing.
                if (currentUser != null) {
                    Glide.with(userPhotoView).asDrawable()
                            .placeholder(R.drawable.my_account_pic).load(currentUser.getAvatar()).into(userPhotoView);
                    userNameView.setText(currentUser.getNickName());
                    userAccountView.setText(currentUser.getAccount());
                }
            }
        });
    }
}
