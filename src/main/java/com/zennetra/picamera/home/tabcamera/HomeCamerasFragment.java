/*
 * Runs the home tab's device list: a pull-to-refresh vertical list with a banner header and an
 * empty-state prompt. loadDeviceList asks CameraInfoConverter for devices and renders the
 * session's home camera list. After a load it requests NVR channel info, share privileges, unread
 * counts and upgrade checks. The manager callbacks onFinish and onComplete post what codes to
 * handler, and handleMessage turns them into partial rebinds of the visible rows or a badge
 * update. Playback clicks use cached or freshly loaded cloud VIP info to choose cloud playback or
 * a PVR open action, which reports SD-card problems back as dialogs. bindContentView must run
 * before the other methods, because they all use its views and the list adapter it creates.
 */
package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.util.NetworkUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ad.AdBannerHelper;
import com.zennetra.picamera.ad.Banner2;
import com.zennetra.picamera.ad.BannerAction;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.ad.BannerResponse;
import com.zennetra.picamera.ad.RemoteBannerData;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.HomeGroupDeviceAdapter;
import com.zennetra.picamera.camera.action.PvrOpenAction;
import com.zennetra.picamera.camera.action.PvrOpenCallback;
import com.zennetra.picamera.camera.pvrimpl.AliIotPvrOpenAction;
import com.zennetra.picamera.camera.pvrimpl.JcpPvrOpenAction;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.home.CameraNavigator;
import com.zennetra.picamera.home.CameraListPlayActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.home.RecyItemTouchHelperCallback;
import com.zennetra.picamera.home.search.SearchDeviceActivity;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.DataFlowUtils;
import com.zennetra.picamera.utils.DeviceStore;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.Banner;
import com.zennetra.picamera.view.BannerAdapter;
import com.zennetra.picamera.view.InfiniteLoopLayoutManager;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives clicks through OnClickListener, queued work through MessageHandler.HandlerCallback, and
 * status results through the unread-message and upgrade callbacks that refreshDeviceStatus
 * registers.
 */
public class HomeCamerasFragment extends HomeBaseFragment
        implements View.OnClickListener,
        MessageHandler.HandlerCallback,
        MessageUnreadManager.MessageUnreadCallback,
        UpgradeManager.UpgradeCallback {

    private static final String TAG = HomeCamerasFragment.class.getSimpleName();

    ImageButton addDevicesButton = null;
    ImageButton searchDeviceButton = null;

    private RecyclerView verticalRecyclerView = null;

    SmartRefreshLayout refreshLayout;

    private RecyclerView horizontalRecyclerView = null;

    ImageView refreshLoadingIcon = null;

    TextView cloudText;
    ImageView cloudIcon;
    TextView addDeviceText = null;
    View backgroundView;
    View netInvalidHint;
    LoadingView loadingView = null;

    /**
     * The handler what codes. MSG_SETTING, MSG_MESSAGE and MSG_PROPERTY each make handleMessage
     * rebind the visible rows with a payload key of "setting", "message" or "property".
     * MSG_UNREAD_COUNT only updates the activity badge.
     */
    private static final int MSG_SETTING = 10000;
    private static final int MSG_MESSAGE = 10001;
    private static final int MSG_PROPERTY = 10002;
    private static final int MSG_UNREAD_COUNT = 10003;

    /**
     * Built during field initialisation with this fragment as its callback, so every message and
     * posted Runnable sent through it ends up in handleMessage or runs here.
     */
    MessageHandler handler = new MessageHandler(this);

    /**
     * Collects the banner and VIP-info subscriptions. onStop clears it, which cancels them, so
     * their results never reach a stopped fragment. The container stays usable for the next start.
     */
    private CompositeDisposable requestDisposables;
    private CameraBroadcastReceiver receiver;

    /**
     * Places the plus popup so its right edge sits one margin left of the button's right edge,
     * just below the button, in window coordinates. Example: button at x=900, width 100, menu
     * width 400, right margin 20 gives posX = 900+100-400-20 = 580. With the button top at y=150,
     * height 100 and top margin 10, posY = 260.
     */
    private int[] computePlusMenuLocation() {
        int[] location = new int[2];
        addDevicesButton.getLocationInWindow(location);
        int plusMenuWidth = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_width);
        int locateRightMargin = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_locate_mgright);
        int locateTopMargin = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_locate_mgtop);
        int posX = location[0] + addDevicesButton.getWidth() - plusMenuWidth - locateRightMargin;
        int posY = location[1] + addDevicesButton.getHeight() + locateTopMargin;

        Logger.info(TAG, "location[1]: " + location[1] + ", addDevicesView.getHeight: " + addDevicesButton.getHeight());
        return new int[] {posX, posY};
    }

    /**
     * Reacts to two local broadcasts. It is registered in onCreate and unregistered in onDestroy,
     * so it also fires while the fragment is hidden or stopped. It touches only the host activity,
     * never this fragment's views, and requireActivity throws if the fragment is no longer
     * attached.
     */
    private class CameraBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "onReceive action: " + intent.getAction());

            // Compares the action strings case-insensitively. The second branch copies the global
            // unread total into the tab badge.
            if ("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO"
                    .equalsIgnoreCase(intent.getAction())) {
                ((HomeActivity) requireActivity()).requestDevicePrivileges(false);

            } else if ("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT"
                    .equalsIgnoreCase(intent.getAction())) {
                ((HomeActivity)requireActivity()).setBadgeNumber(
                        MessageUnreadCounter.getInstance().getTotal()
                );
            }
        }
    }

    /**
     * Kept in a field so initHorizontalList can remove the previous spacing decoration before
     * adding a new one; otherwise repeated calls would stack the spacing.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestDisposables = new CompositeDisposable();

        // The receiver is created and registered here rather than in onStart, so it lives from
        // creation to destruction of the fragment.
        receiver = new CameraBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO");
        filter.addAction("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT");
        // Registers with the application-wide LocalBroadcastManager, so the matching unregister in
        // onDestroy must use the same App instance.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Nulling the field after unregistering keeps a second onDestroy from unregistering twice.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        Logger.info(TAG, "onHiddenChanged:" + isHidden);
        if (!isHidden) {
            refreshDeviceStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the adapter is still empty. NVR channel info and status checks are
        // started at once from the session's device list, before any load has finished.
        if (adapter.getDeviceList() == null || adapter.getDeviceList().isEmpty()) {
            Logger.debug(TAG, "onResume refreshDeviceListView");
            requestNvrChannelInfo();
            refreshDeviceStatus();
        }

        // Re-renders from the session holder on every resume, so changes made by other screens
        // show up without waiting for a load.
        refreshDeviceListView();

        // The extra defaults to true. An intent that sets it to false skips one reload, and the
        // else branch writes true back so only that single resume is skipped.
        final boolean needLoadCamera = getActivity().getIntent().getBooleanExtra("extra_need_load_camera", true);
        Logger.info(TAG, "onResume:" + needLoadCamera);
        if (needLoadCamera) {
            loadDeviceList(true);
        } else {
            getActivity().getIntent().putExtra("extra_need_load_camera", true);
        }

        ((HomeActivity) requireActivity()).requestDevicePrivileges(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A cancelled VIP request never calls onResult or onFailed, so the loading view is hidden
        // here; otherwise it could stay visible after returning.
        requestDisposables.clear();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        // Removing a pending MSG_SETTING before sending it collapses a burst of callbacks into one
        // refresh. The attached check stops messages being queued for a fragment that has left its
        // activity.
        if (isAdded() && !isDetached()) {
            handler.removeMessages(MSG_SETTING);
            handler.sendEmptyMessage(MSG_SETTING);
        }
    }

    /**
     * Passing true hides the hint and false shows it. showDeviceListView passes false when no
     * network is available.
     */
    public void setNetInvalidHintVisible(boolean invalid) {
        netInvalidHint.setVisibility(invalid? View.GONE : View.VISIBLE);
    }

    @Override
    public void onComplete() {
        if (isAdded() && !isDetached()) {
            // MSG_MESSAGE is de-duplicated like MSG_SETTING. MSG_UNREAD_COUNT is sent every time
            // and only updates the badge.
            handler.removeMessages(MSG_MESSAGE);
            handler.sendEmptyMessage(MSG_MESSAGE);
            handler.sendEmptyMessage(MSG_UNREAD_COUNT);
        }
    }

    @Override
    public void onClick(View v) {
        // Both add-device controls open the QR scan screen but are tracked as different events.
        // The list-play button opens only when the session has at least one device; otherwise it
        // shows a toast.
        switch (v.getId()) {
            case R.id.add_device_button:
                EventTracker.trackAddDeviceClick(getContext());
                ScanCamera2QRCodeActivity.start(requireContext());
                break;
            case R.id.view_add_device_button:
                EventTracker.trackAddDeviceViewClick(getContext());
                ScanCamera2QRCodeActivity.start(requireContext());
                break;
            case R.id.view_list_play_icon:
                List<CameraInfo> cameras = App.getInstance().getSessionHolder().getDevices();
                if (cameras == null || cameras.isEmpty()) {
                    ToastUtil.show(getString(R.string.no_bind_device));
                } else {
                    CameraListPlayActivity.start(getActivity());
                }
                break;
            case R.id.view_search_device:
                SearchDeviceActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug(TAG, "handleMessage:" + msg);

        // Delayed or posted messages can arrive after the fragment pauses, and they are dropped
        // here. The next onResume re-renders the list and schedules a fresh MSG_PROPERTY.
        if (!isResumed() || !isAdded() || isDetached()) {
            return;
        }

        // msgSource becomes the Bundle key that notifyAdapterRefresh hands to the adapter, telling
        // the bound rows which kind of data changed.
        String msgSource = null;
        if (msg.what == MSG_MESSAGE) {
            msgSource = "message";
        } else if (msg.what == MSG_SETTING) {
            msgSource = "setting";
        } else if (msg.what == MSG_PROPERTY) {
            msgSource = "property";
        } else if (msg.what == MSG_UNREAD_COUNT) {
            // The unread count changes only the badge, so this branch returns before any list
            // rebind.
            FragmentActivity activity = requireActivity();
            if (activity instanceof HomeActivity) {
                ((HomeActivity)activity)
                        .setBadgeNumber(
                                MessageUnreadCounter.getInstance().getTotal()
                );
            }
            return;
        } else {
            // Any other what code is ignored.
            return;
        }

        notifyAdapterRefresh(msgSource);
    }

    /**
     * Created in initVerticalList and shared by every render path. It also holds the banner header
     * set by initBanner.
     */
    private CameraListAdapter adapter;

    /**
     * Built at field initialisation, so it exists before initVerticalList passes it to the
     * adapter. Each callback receives the CameraInfo of the tapped row.
     */
    private CameraItemView.ItemClickListener itemListener = new CameraItemView.ItemClickListener() {

        @Override
        public void onMessageClick(CameraInfo camera) {
            // Refreshes the activity's messages first, then opens the message view for this
            // camera.
            HomeActivity activity = (HomeActivity) requireActivity();
            activity.refreshMessages();
            activity.showMessageForPush(camera);
        }

        @Override
        public void onDeviceClick(CameraInfo camera) {
            CameraNavigator.getInstance().navigateToCamera(getActivity(), camera);
        }

        @Override
        public void onPlaybackClick(CameraInfo camera) {
            // Multi-channel devices need the friend permission canViewRecords before playback
            // opens. Single-channel devices skip that check.
            FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(camera.getIotId());
            if (!camera.isSingleChannel() && !friendInfo.canViewRecords()) {
                return;
            }

            String iotId = camera.getIotId();
            // Cached VIP info decides the path at once. Only when nothing is cached does the code
            // fetch it with a loading indicator.
            VipInfo cloudVipExpireInfo = getCloudVipExpireInfo(iotId);
            Logger.debug(TAG, "cloudVipExpireInfo:" + cloudVipExpireInfo);
            if (cloudVipExpireInfo != null) {
                onCloudVipInfo(camera, cloudVipExpireInfo);
                return;
            }

            // The loading view stays up until onResult or onFailed, or until onStop hides it after
            // cancelling the request.
            loadingView.setVisibility(View.VISIBLE);
            DeviceInfoLoader.loadDeviceInfo(camera, new ResultCallback() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Adding the subscription lets onStop cancel a fetch still in flight.
                    requestDisposables.add(d);
                }

                @Override
                public void onResult(VipInfo obj) {
                    Logger.info(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + obj.toString());
                    loadingView.setVisibility(View.GONE);
                    // A result that arrives after pausing only hides the indicator. It is neither
                    // cached nor acted on.
                    if (!isResumed()) {
                        return;
                    }

                    saveCloudVipExpireInfo(camera.getIotId(), obj);
                    onCloudVipInfo(camera, obj);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    Logger.info(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
                    loadingView.setVisibility(View.GONE);
                    if (!isResumed()) {
                        return;
                    }

                    // When the VIP lookup fails, playback falls back to the PVR path instead of
                    // cloud playback.
                    startPvrOpen(camera);
                }
            });

        }
    };

    /**
     * Cloud playback opens only when VIP info exists, is not the non-VIP state, and the cloud
     * feature is enabled. Every other case opens the PVR path. A null camera does nothing.
     */
    private void onCloudVipInfo(CameraInfo camera, VipInfo info) {
        if (camera == null) {
            return;
        }

        if (info == null || info.isNotVip() || DeviceUtils.isCloudFeatureDisabled()) {
            startPvrOpen(camera);
        } else {
            DeviceUtils.openCloudPlayback(getContext(), camera);
        }
    }

    private void initRefreshLayout() {
        // A pull refresh starts the header spinner only if it is not already animating, then
        // reloads both the device list and the remote banner. The spinner stops in
        // stopRefreshAnimation once loadDeviceList reports success or failure.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                EventTracker.trackPullRefresh(getContext());

                if (refreshLoadingIcon.getAnimation() == null) {
                    Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    refreshLoadingIcon.startAnimation(rotateAnimation);
                }

                loadDeviceList(false);
                loadRemoteBanner();
            }
        });
    }

    /**
     * Sets up the device list, its idle-scroll refresh, and drag reordering that is saved when a
     * drop finishes.
     */
    private void initVerticalList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        verticalRecyclerView.setLayoutManager(layoutManager);

        adapter = new CameraListAdapter(itemListener);
        verticalRecyclerView.setAdapter(adapter);

        verticalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Logger.debug(TAG, "onScrollStateChanged， newState：" + newState);
                // When scrolling settles, MSG_PROPERTY rebinds only the rows now on screen,
                // instead of updating rows while they fly past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.sendEmptyMessage(MSG_PROPERTY);
                }
            }
        });

        RecyItemTouchHelperCallback touchCallback = new RecyItemTouchHelperCallback(adapter);
        touchCallback.setDragListener(new RecyItemTouchHelperCallback.ItemDragListener() {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder holder, int pos) {
                // Pull-to-refresh is turned off while an item is dragged, so the drag gesture
                // cannot start a refresh. onItemCleared turns it back on.
                refreshLayout.setEnableRefresh(false);
                // No vibration for position 0, which is the banner row whenever a banner view is
                // set.
                if (pos != 0) {
                    touchCallback.vibrate(holder.itemView.getContext());
                }
            }

            @Override
            public void onItemCleared(RecyclerView rv, RecyclerView.ViewHolder holder) {
                refreshLayout.setEnableRefresh(true);

                // Saves the adapter's list in its new order to DeviceStore after each drop.
                DeviceStore.getInstance().saveItems(((CameraListAdapter)rv.getAdapter()).getDeviceList());
            }
        });

        // Attaches drag handling to the vertical list through the callback configured above.
        new ItemTouchHelper(touchCallback).attachToRecyclerView(verticalRecyclerView);
    }

    private Banner banner;

    private void initBanner(View root) {
        // Inflated with the list as parent only to get its layout params. It is not attached
        // there; the adapter shows it as a header.
        banner = (Banner) getLayoutInflater().inflate(R.layout.fragment_home_banner, verticalRecyclerView, false);

        // request banner
        // parse banner
        // refresh banner
        BannerList bannerData = null;
        // The starting banner data comes from TimestampedCache, looked up by a token from the
        // intent extra and taken out with pop. With no matching entry, bannerData stays null and
        // the default images are used.
        if (getActivity().getIntent() != null) {

            final String cacheToken = getActivity().getIntent().getStringExtra("extra_banner_info");

            bannerData = (BannerList) TimestampedCache.getInstance().pop(cacheToken);
        }

        // Needs the adapter from initVerticalList, so initVerticalList must run first.
        adapter.setBannerView(banner);

        // Shows the cached or default banner at once, then loadRemoteBanner may replace it.
        refreshBannerData(bannerData);
        loadRemoteBanner();
    }

    private void loadRemoteBanner() {
        // Requests banners on an IO thread and handles the reply on the main thread. Errors are
        // only printed, so the current banner stays.
        AdBannerHelper.requestBanners()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BannerResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        requestDisposables.add(d);
                    }

                    @Override
                    public void onNext(BannerResponse response) {
                        // The reply is ignored if the fragment has left its activity or the
                        // activity is not in its started state.
                        if (!isAdded() || isDetached()) {
                            Logger.debug(TAG, "tryUpdateBannerWithRemote onSuccess. fragment is detach");
                            return;
                        }

                        if (getActivity() == null || !((BaseActivity) getActivity()).isStartedState()) {
                            Logger.debug(TAG, "tryUpdateBannerWithRemote onSuccess. activity is null. or activity is stop");
                            return;
                        }

                        final int retCode = response.getCode();

                        // Only a response code of 200 whose data, result and banner list are all
                        // non-null replaces the banner. Anything else keeps the current one.
                        if (200 == retCode) {
                            RemoteBannerData res = response.getData();

                            if (res != null) {
                                if (res.getResult() != null) {

                                    BannerList banners = res.getResult().getBannerList();

                                    if (banners != null) {
                                        refreshBannerData(banners);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the banner's image list and click handling, then decides whether it auto-scrolls.
     */
    private void refreshBannerData(BannerList bannerList) {
        // 如果Intent没有带数据，或者数据无效，则使用默认的数据。
        List<String> imageUrls = null;
        // Uses one image URL per banner, in list order, so a click position indexes the same entry
        // in bannerList.
        if (bannerList != null && bannerList.getBanners() != null && !bannerList.getBanners().isEmpty()) {

            final List<? extends Banner2> backendBannerList = bannerList.getBanners();
            imageUrls = new ArrayList<>();

            for (Banner2 data : backendBannerList) {
                Logger.verbose(TAG, "refreshBannerViewData: url:" + data.getImageUrl());
                imageUrls.add(data.getImageUrl());
            }

        } else {
            imageUrls = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.banner)));
        }

        final boolean cloudServiceEnabled = CloudServiceUtil.isCloudServiceEnabled();
        // With the cloud service disabled, the default resource images are shown even when remote
        // banners exist.
        if (!cloudServiceEnabled) {
            imageUrls = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.banner)));
        }

        // This local adapter shadows the list adapter field, so inside this method adapter means
        // the banner's own adapter.
        final BannerAdapter adapter = new BannerAdapter(imageUrls);
        adapter.setOnItemClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                final Context context = getContext();

                EventTracker.trackBannerClick(context);

                // Clicks are tracked, but an action runs only for remote banners with the cloud
                // service enabled. An empty banner list shows the defaults, and the isEmpty check
                // below stops clicks on them.
                if (bannerList == null || !cloudServiceEnabled) {
                    return;
                }

                List<? extends Banner2> data = bannerList.getBanners();

                if (data == null || data.isEmpty()) {
                    return;
                }

                BannerAction bannerAction = data.get(position);

                Logger.debug(TAG, "onClick: action type:" + bannerAction.getActionType());

                AdBannerHelper.handleAction(getActivity(), bannerAction);
            }
        });

        // Looping needs more than one image. For example, 3 URLs give an infinite loop with
        // auto-scroll every 5000 ms, while 1 URL shows a static banner and stop() halts any
        // earlier scrolling.
        boolean bannerLoop = imageUrls.size() > 1;

        banner.setLayoutManager(new InfiniteLoopLayoutManager(bannerLoop));
        banner.setAdapter(adapter);

        if (bannerLoop) {
            // 切换间隔
            banner.startAutoScroll(5000);
        } else {
            banner.stop();
        }
    }

    /**
     * Requests the device list and renders the result through three callbacks. View work is posted
     * through handler, so it runs on the handler's thread rather than the callback's.
     */
    private void loadDeviceList(boolean local) {
        CameraInfoConverter.getInstance().requestDeviceList(new CameraInfoConverter.DeviceListCallback() {
            @Override
            public void onFirstLoadLocalSuccess() {
                //初始时获取到本地数据显示在界面上
                Logger.debug(TAG, "onFirstLoadLocalSuccess:"
                        + (adapter.getDeviceList() == null
                        ? -1 : adapter.getDeviceList().size()));
                // Cached data is rendered only when the adapter is still empty. Otherwise the list
                // already shows data and this step is skipped.
                if (adapter.getDeviceList() == null || adapter.getDeviceList().isEmpty()) {
                    Logger.debug(TAG, "requestDeviceList onLoadLocalSuccess, refreshDeviceListView");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshDeviceListView();
                            requestNvrChannelInfo();
                            refreshDeviceStatus();
                        }
                    });
                }

            }

            @Override
            public void onLoadedSuccess() {
                Logger.debug(TAG, "onLoadedSuccess");
                // A callback arriving after the fragment left its activity does nothing.
                if (!isAdded() || isDetached()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 不论获取数据成功或者失败都必须刷新一次列表，否则UI上会有可能一直立即不了
                        refreshDeviceListView();
                        stopRefreshAnimation();
                        refreshTabLayout();
                    }
                });

                // These requests run directly in the callback, not through handler. Share
                // privileges are requested with true only after a successful load.
                requestNvrChannelInfo();
                refreshSharePrivilege();

                // 这里去检测设备升级、更新信息
                refreshDeviceStatus();
            }

            @Override
            public void onLoadedFailure() {
                Logger.warn(TAG, "onLoadedFailure");
                if (!isAdded() || isDetached()) {
                    Logger.debug(TAG, "onLoadedFailure, return");
                    return;
                }

                // Failure still re-renders, stops the spinner and shows the tabs, so the screen
                // never stays stuck in a loading state. It also requests NVR info but skips
                // privilege and status refreshes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceListView();
                        stopRefreshAnimation();
                        requestNvrChannelInfo();
                        refreshTabLayout();
                    }
                });
            }
        });
    }

    /**
     * Rebinds only the visible device rows, with a payload naming what changed.
     */
    private void notifyAdapterRefresh(String msgSource) {
        Logger.debug(TAG, "notifyAdapterRefresh:" + msgSource + ", getScrollState:" + verticalRecyclerView.getScrollState());
        RecyclerView.LayoutManager layoutManager = verticalRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;

            // Both calls return -1 when nothing is laid out, which the check below turns into an
            // early return.
            int first = linearManager.findFirstVisibleItemPosition();
            int last = linearManager.findLastVisibleItemPosition();

            Logger.debug(TAG, "first:" + first + ", last:" + last);

            // 如果存在banner, 则第一项一定是banner。需要先排除它
            int offset = adapter.getBannerView() == null? 0 : 1;

            // Skips the banner row. Example: with a banner and first=0, last=4, first becomes 1,
            // count becomes 4, and rows 1 to 4 are rebound.
            first = Math.max(offset, first);

            // last < first covers the case where only the banner is visible, e.g. first=0 and
            // last=0 become first=1, last=0.
            if (first == -1 || last == -1 || last < first) {
                // invalid. item is not visible now.
                Logger.debug(TAG, "invalid visible, after correct, first:" + first + ", last:" + last);
                return;
            }

            // The Bundle reaches the adapter's payload bind, letting a row update only the part
            // named by msgSource instead of rebinding fully.
            Bundle payload = new Bundle();
            payload.putBoolean(msgSource, true);

            int count = last - first + 1;

            adapter.notifyItemRangeChanged(first, count, payload);
        }
    }

    /**
     * Renders the session's home list, or the empty state when it has no entries.
     */
    private void refreshDeviceListView() {
        Logger.info(TAG, "refreshDeviceListView");
        // Both guards stop rendering into a detached fragment or a stopped activity. The next
        // onResume renders again.
        if (!isAdded() || isDetached()) {
            Logger.debug(TAG, "refreshDeviceListView onSuccess. fragment is detach");
            return;
        }

        if (getActivity() == null || !((BaseActivity) getActivity()).isStartedState()) {
            Logger.debug(TAG, "refreshDeviceListView onSuccess. activity is null. or activity is stop");
            return;
        }

        List<CameraInfo> cameras = App.getInstance().getSessionHolder().getHomeCameraList();   // the devices and the call rooms (TVs), in the home order
        // getHomeCameraList is used without a null check, so it must return a list. An empty one
        // clears the adapter, shows the add-device prompt, resets unread counts and sets the badge
        // to 0.
        if (cameras.isEmpty()) {
            adapter.setDeviceList(null);
            showAddDeviceView();
            MessageUnreadCounter.getInstance().clear();
            ((HomeActivity) requireActivity())
                    .setBadgeNumber(0);
        } else {
            showDeviceListView(cameras);
        }
    }

    /**
     * Checks each piece before stopping it, so calls after loads that no pull started leave the
     * header alone.
     */
    private void stopRefreshAnimation() {
        if (refreshLoadingIcon.getAnimation() != null) {
            refreshLoadingIcon.clearAnimation();
        }

        if (refreshLayout.getState() == RefreshState.Refreshing ) {
            refreshLayout.finishRefresh();
        }
    }

    private void refreshTabLayout() {
        // Only a HomeActivity host gets its tabs shown; any other host is just logged.
        FragmentActivity activity = getActivity();

        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.updateTabVisibility(View.VISIBLE);
        } else {
            Logger.warn(TAG, "activity not HomeActivity, do no refresh tab layout");
        }
    }

    /**
     * Asks online NVRs for channel info. Non-NVR devices and NVRs whose device map already has
     * entries are skipped.
     */
    private void requestNvrChannelInfo() {
        List<CameraInfo> all = App.getInstance().getSessionHolder().getDevices();
        if (all == null) {
            return;
        }

        for (CameraInfo d: all) {
            if (!d.isNvrType()) {
                continue;
            }

            if (d.getDeviceMap() != null && d.getDeviceMap().size() != 0) {
                Logger.debug(TAG, "channel info had obtained:" + d.getDeviceName());
                continue;
            }

            // Only online NVRs are queried. The result is only logged, and there is no observeOn,
            // so the consumer runs on the fixed executor. The subscription is not added to
            // requestDisposables, so onStop does not cancel it.
            if (d.isStatusOnline()) {
                // the nvr is online
                CapacityChecker.queryNvrChannelInfo(d)
                        .subscribeOn(Schedulers.from(App.getInstance().getFixedExecutor(), true))
                        .subscribe(new Consumer<RxResponse<SparseArray<CameraInfo>>>() {
                            @Override
                            public void accept(RxResponse<SparseArray<CameraInfo>> info) throws Exception {
                                // The loop variable d is effectively final, so each subscription
                                // logs the name of its own NVR.
                                Logger.info(TAG, "requestNvrChannelInfo, nvr:" + d.getDeviceName()
                                        + ", result：" + info.isSuccess() + ", msg:" + info.getMessage());
                            }
                        });

            } else {
                Logger.debug(TAG, "NVR is offline:" + d.getDeviceName() + ", cancel request channel info");
            }
        }
    }

    /**
     * Passes the whole session device list, possibly null, to both managers with this fragment as
     * callback. Their results come back through onComplete and onFinish.
     */
    private void refreshDeviceStatus() {
        final List<CameraInfo> all = App.getInstance().getSessionHolder().getDevices();
        MessageUnreadManager.getInstance().requestMessageUnread(all, this);
        UpgradeManager.getInstance().checkUpgrades(all, this);
    }

    private void refreshSharePrivilege() {
        FragmentActivity activity = getActivity();
        // The true argument is used only on this path, after a successful load.
        if (activity instanceof HomeActivity) {

            Logger.debug(TAG, "refreshSharePrivilege");

            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.requestDevicePrivileges(true);
        } else {
            Logger.warn(TAG, "activity not HomeActivity, do no refresh Share Privilege");
        }
    }

    /**
     * The empty-state prompt and its background are shown or hidden together, so they always
     * match.
     */
    private void showAddDeviceView() {
        Logger.info(TAG, "showAddDeviceView");
        addDeviceText.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
    }

    private void hideAddDeviceView() {
        addDeviceText.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Shows the given list in the adapter and schedules follow-up refreshes.
     */
    private void showDeviceListView(List<CameraInfo> cameras) {

        Logger.warn(TAG, "showDeviceListView: size:" + (cameras == null ? -1 : cameras.size()));
        // The prompt is hidden before the null check, so a null list leaves both the prompt and
        // the list contents as they were.
        hideAddDeviceView();

        if (cameras == null) {
            Logger.warn(TAG, "showDeviceListView: should not be null, check please.");
            return;
        }

        adapter.setDeviceList(cameras);

        // 不论第一次刷新还是后续刷新，都保证有一次刷新在1s左右进行。
        handler.removeMessages(MSG_PROPERTY);
        // Removing the pending message restarts the 1000 ms timer, so several renders in a row
        // produce one property refresh about a second after the last one.
        handler.sendEmptyMessageDelayed(MSG_PROPERTY, 1000);

        // The network check waits until the current thread's message queue is idle. Returning
        // false removes the idle handler after a single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // show the hint when the network is unavailable
                if (!NetworkUtils.isNetworkAvaiable(getContext())) {
                    setNetInvalidHintVisible(false);
                }

                return false;
            }
        });
    }

    /**
     * Shows the horizontal list together with its cloud label and icon; hideHorizontalListView
     * hides all three.
     */
    private void showHorizontalListView() {
        cloudText.setVisibility(View.VISIBLE);
        cloudIcon.setVisibility(View.VISIBLE);
        horizontalRecyclerView.setVisibility(View.VISIBLE);
    }

    private void hideHorizontalListView() {
        cloudText.setVisibility(View.GONE);
        cloudIcon.setVisibility(View.GONE);
        horizontalRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Lays out the horizontal device list. Its spacing and the split between first and second item
     * counts all come from the number of devices, so the session device list must be non-null.
     */
    private void initHorizontalList() {
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL,false);
        horizontalRecyclerView.setLayoutManager(horizontalLayoutManager);

        List<CameraInfo> cameras = App.getInstance().getSessionHolder().getDevices();

        horizontalRecyclerView.removeItemDecoration(itemDecoration);
        itemDecoration =
                new RecyclerViewSpacesItemDecoration(
                        "right_decoration",
                        HorizontalCameraItemView.getItemSpacing(cameras.size())
                );
        horizontalRecyclerView.addItemDecoration(itemDecoration);

        final int firstItemCount = HorizontalCameraItemView.getFirstItemCount(cameras.size());
        final int secondItemCount = HorizontalCameraItemView.getSecondItemCount(cameras.size());

        // Another local adapter that shadows the field. This one belongs to the horizontal list.
        HomeGroupDeviceAdapter adapter = new HomeGroupDeviceAdapter(
                firstItemCount,
                secondItemCount,
                cameras
        );
        horizontalRecyclerView.setAdapter(adapter);
    }

    /**
     * Shows the activity's tips overlay and hides the tabs. A tap hides the overlay, restores the
     * tabs and stores NEW_TIPS_VERSION in preferences. A host that is not a HomeActivity shows
     * nothing.
     */
    private void showQrOverlay() {
        Activity activity = requireActivity();
        if (!(activity instanceof HomeActivity)) {
            return;
        }

        HomeActivity homeActivity = (HomeActivity) activity;
        final ConstraintLayout clNewTips = homeActivity.getNewTipsLayout();
        clNewTips.setVisibility(View.VISIBLE);
        homeActivity.updateTabVisibility(View.GONE);
        clNewTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clNewTips.setVisibility(View.GONE);
                ((HomeActivity)activity).updateTabVisibility(View.VISIBLE);
                PreferenceHelper.setNewTipsVersion(getContext(), NEW_TIPS_VERSION);
            }
        });
    }

    /**
     * Opens the plus menu as a popup of fixed width whose height fits its content.
     */
    private void showPlusMenu() {
        final View popupView = LayoutInflater.from(getActivity())
                .inflate(R.layout.popup_window_home_plus_menu, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                getResources().getDimensionPixelSize(R.dimen.home_plus_menu_width),
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        // Outside touch, focus and the transparent background drawable together let a tap outside
        // the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        final int[] location = computePlusMenuLocation();

        // NO_GRAVITY makes the x and y from computePlusMenuLocation plain offsets inside the
        // activity's root layout window.
        popupWindow.showAtLocation(
                (View) getActivity().findViewById(R.id.layout_root_activity),
                Gravity.NO_GRAVITY,
                location[0],
                location[1]
        );

        // Both menu entries open the QR scan screen and then dismiss the popup.
        final View qrcodeScan = popupView.findViewById(R.id.view_qrcode_scan);
        qrcodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanCamera2QRCodeActivity.start(getActivity());
                popupWindow.dismiss();
            }
        });

        final View addDevice = popupView.findViewById(R.id.view_add_device);
        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanCamera2QRCodeActivity.start(requireContext());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The value showQrOverlay writes to preferences when the tips overlay is tapped.
     */
    private static final int NEW_TIPS_VERSION = 21402;

    /**
     * Opens recorded playback from the device's storage. The callback turns each storage problem
     * into a prompt: storage unavailable goes to checkSdcardAndOpen, unformatted storage to the
     * format dialog, and damaged storage to the damage dialog.
     */
    private void startPvrOpen(CameraInfo camera) {
        PvrOpenCallback callback = new PvrOpenCallback() {
            @Override
            public void onStorageUnavailable() {
                checkSdcardAndOpen(camera);
            }

            @Override
            public void onSdcardNotFormatted() {
                showFormatSdcardDialog(camera);
            }

            @Override
            public void onSdcardDamaged() {
                showSdcardDamageDialog();
            }
        };

        PvrOpenAction action;
        // Devices that IotDeviceFactory builds as CommonDevice use the Jcp action; all others use
        // the AliIot action. Both receive the same callback.
        if (IotDeviceFactory.createDevice(camera) instanceof CommonDevice) {
            Logger.info(TAG, "JCPOpenPvrOnClickAction");
            action = new JcpPvrOpenAction(requireActivity(), camera, callback);
        } else {
            Logger.info(TAG, "AliIotOpenPvrOnClickAction");
            action = new AliIotPvrOpenAction(requireActivity(), camera, callback);
        }

        action.execute();
    }

    private void checkSdcardAndOpen(CameraInfo camera) {
        // The cloud offer appears only when the cloud feature is enabled, the cloud service is on,
        // and data flow is off for this camera. For example, with flow already on, the user just
        // sees the no-SD-card toast.
        if (!DeviceUtils.isCloudFeatureDisabled() && CloudServiceUtil.isCloudServiceEnabled()
                && !DataFlowUtils.isFlowOn(camera)) {
            showNotPluginDialog(camera);
        } else {
            ToastUtil.show(getString(R.string.hint_not_insert_sdcard));
        }
    }

    public void showSdcardDamageDialog() {
        final SingleButtonDialog dialog = new SingleButtonDialog()
                .setTitle(getString(R.string.sdcard_status_reminder))
                .setHint(getString(R.string.sdcard_damage))
                .setButtonText(getString(R.string.know_it), true);
        // Not cancelable, so it closes only through its single acknowledge button.
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });

        // Shown through DialogUtils under a fixed tag.
        DialogUtils.show(requireActivity().getSupportFragmentManager(), dialog, "sdcard_damage_dialog");
    }

    public void showFormatSdcardDialog(CameraInfo camera) {
        final CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.sdcard_no_format))
                .setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.goto_format), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog rightDialog) {
                        // The right button dismisses the dialog, then opens the storage settings
                        // for this camera, where the card can be formatted.
                        rightDialog.dismiss();
                        SettingStorageActivity.start(requireContext(), camera);
                    }
                });

        DialogUtils.show(requireActivity().getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    private void showNotPluginDialog(CameraInfo camera) {
        final CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.tfcard_no_plugin))
                .setLeftText(getString(R.string.know_it), false)
                .setRightText(getString(R.string.goto_open_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog rightDialog) {
                        rightDialog.dismiss();

                        // Only single-channel devices can open the cloud market. Other devices get
                        // a toast instead.
                        if (camera.isSingleChannel()) {
                            CloudMarketActivity.start(requireContext(), camera);
                        } else {
                            ToastUtil.show(getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });

        DialogUtils.show(requireActivity().getSupportFragmentManager(), dialog, "not_plugin_not_cloud_storage_fragment");
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_cameras, container, false);
    }

    @Override
    protected String getUmengTag() {
        return "HomeCameraFragment";
    }

    /**
     * Binds the views and wires the click listeners. The search button gets the same handler
     * through a method reference.
     */
    @Override
    protected void bindContentView(View view) {
        addDevicesButton = (ImageButton) view.findViewById(R.id.add_device_button);
        addDevicesButton.setOnClickListener(this);

        searchDeviceButton = (ImageButton) view.findViewById(R.id.view_search_device);
        searchDeviceButton.setOnClickListener(this::onClick);

        View btnListPlay = view.findViewById(R.id.view_list_play_icon);
        btnListPlay.setOnClickListener(this);

        verticalRecyclerView = (RecyclerView) view.findViewById(R.id.layout_vertical_view);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.devicelist_refreshlayout);
        refreshLoadingIcon = (ImageView) view.findViewById(R.id.iv_home_camera_header_loading);

        addDeviceText = (TextView) view.findViewById(R.id.view_add_device_button);
        backgroundView = view.findViewById(R.id.view_background);
        netInvalidHint = view.findViewById(R.id.view_home_net_invalid_hint);

        loadingView = (LoadingView) view.findViewById(R.id.view_loading);

        addDeviceText.setOnClickListener(this);

        // Order matters here: initVerticalList creates the adapter that initBanner hands the
        // banner to, and refreshBannerData needs the banner field that initBanner sets.
        initRefreshLayout();

        initVerticalList();

        initBanner(view);
    }
}
