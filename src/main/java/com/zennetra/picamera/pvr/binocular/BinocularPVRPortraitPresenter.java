/*
 * Drives the portrait layout of the two-camera playback screen. It finds the title bar, control
 * entries, speed picker, time ruler, date strip, calendar popup and message list under the
 * portrait root view, and forwards user actions to the owning BinocularPVRActivity. The activity
 * calls back through PlayerControlView and the portrait listener to report player state, such as
 * first frame, pause, error or reset, which turns the control entries on or off, and to push day
 * message lists and playback positions. initViews must run before most other methods, because
 * every view field is null until then. setPlaybackController must supply the PvrPlayerHelper
 * before onResume. The resumed flag gates the ruler listener and late async results, and started
 * with onStop keeps the date strip's scroll state for initDateView to restore.
 */
package com.zennetra.picamera.pvr.binocular;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.PlayerControlView;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.binocular.DisplayStyle;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.iotrequest.message.IotMessageBuilder;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.DayMessageList.DayMessageInfo;
import com.zennetra.picamera.pvr.PVRMessageAdapter;
import com.zennetra.picamera.pvr.PVRSeekTimeHelper;
import com.zennetra.picamera.pvr.PvrPlayerHelper;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.TextIconItem;
import com.zennetra.picamera.pvr.binocular.view.PVRPlayerView;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.report.PVRReporter;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestResponse;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.skyhttp.model.PopupDisplayConfig;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.skyhttp.device.SubscriptionHelper;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.CloudVideoRecordManager;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.DeviceRecordCache;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.HorizontalListView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no player itself: every playback action goes through the activity, and this class only
 * mirrors player state onto views and turns view events into activity calls.
 */
public class BinocularPVRPortraitPresenter implements PlayerControlView, View.OnClickListener,
        BaseNVRPlayerView.PortraitPresenterListener {
    private static final String TAG = "BinoPVRPortraitPresenter";
    private View rootView = null;
    private NVRPortraitTitleLayout titleLayout = null;
    private EntryView recordEntry = null;
    private EntryView cloudVideoEntry = null;
    private EntryView playerStartEntry = null;
    private EntryView openPvrEntry = null;
    private EntryView snapPictureEntry = null;
    private HorizontalListView speedList = null;
    private PVRTimeRulerView timeRulerView = null;
    /**
     * Formats in the player's time zone and is used from the ruler listener on the UI thread.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeText = null;
    private SkyCalendarLayout calendarLayout = null;
    /**
     * Scroll state of the date strip, saved by onStop and restored by initDateView only when the
     * strip still shows the same day.
     */
    private Parcelable listState = null;
    private PVRHorizontalDateView dateView = null;
    private SmartRefreshLayout refreshLayout;
    private ImageView loadingImage = null;
    private RecyclerView messageList = null;
    private BinocularPVRActivity activity = null;
    private View openCalendarView;
    private SpreadLayout controlPanel;
    /**
     * Set by onStart and cleared by onStop, so the scroll state is saved at most once per start,
     * even when hideView and the lifecycle both stop.
     */
    private boolean started = false;
    /**
     * True between onResume and onPause; isFullscreen returns it, and both the ruler listener and
     * the VIP load callback check it before acting.
     */
    private boolean resumed = false;
    /**
     * Holds the DayMessageInfo currently listed. Several methods compare its held object and day
     * with fresh data to choose between a full redraw, an appended range and no change.
     */
    private PVRMessageAdapter messageAdapter = new PVRMessageAdapter();
    private PopupWindow calendarPopup;
    /**
     * Speed options in ascending order. updateSpeedIcon matches the player's current speed against
     * these scales, so a speed not listed here never gets an icon.
     */
    private List<TextIconItem> speedInfoList = new ArrayList<>();
    private CameraInfo deviceInfo;
    /**
     * Null until setPlaybackController. updateRefreshState checks for null, but onResume, the
     * ruler listener and the date parsing methods dereference it directly.
     */
    private PvrPlayerHelper pvrPlayerHelper = null;
    private NetworkMonitor2 appSettings = null;
    private LoadingView loadingView;
    /**
     * First banner from the server. Once set, retrieveBanner makes no further request, and
     * updateCloudButton keeps the banner image in place of the top-up icon.
     */
    private PopupDisplayConfig bannerInfo;

    /**
     * Stores references only. No view is looked up until initViews, so all view fields stay null
     * until that call.
     */
    public BinocularPVRPortraitPresenter(BinocularPVRActivity activity, CameraInfo deviceInfo) {
        this.activity = activity;
        appSettings = App.getInstance().getDeviceManager();
        this.deviceInfo = deviceInfo;
    }

    /**
     * 设备未开通云录且支持蜂窝流量时返回 true
     */
    private boolean isCloudFlowAvailable() {
        // The device object is cast to CommonDeviceCapacity. A null device gives false, as does a
        // device with cloud recording or without cellular.
        CommonDeviceCapacity iotDevice = (CommonDeviceCapacity) this.deviceInfo.getIotDevice();
        if (iotDevice != null && !iotDevice.hasCloudRecording() && iotDevice.hasCell()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a NOTICE message with the record's id and flags set to 1 through RequestBuilder2. A
     * null record sends nothing, and onError is empty, so a failed notice shows nothing to the
     * user.
     */
    private void sendReadNotice(MessageRecord record, int position) {
        if (record == null) return;

        RequestBuilder2<IotMessage, Object> builder = new RequestBuilder2<>();
        IotMessageBuilder messageBuilder = new IotMessageBuilder();
        messageBuilder.setMessageId(record.getMessageId());
        messageBuilder.setMessageType("NOTICE");
        messageBuilder.setFlags(1);
        IotMessage message = new IotMessage();
        message.setData(messageBuilder);
        RequestCallback<IotMessage, Object> callback = new RequestCallback<IotMessage, Object>() {
            @Override
            public void onStart(RequestTask<IotMessage> requestTask) {

            }

            @Override
            public boolean shouldNotify() {
                return true;
            }

            @Override
            public Class<Object> getResponseType() {
                return Object.class;
            }

            @Override
            public void onError(RequestTask<IotMessage> requestTask, Exception e) {

            }

            @Override
            public void onSuccess(RequestTask<IotMessage> requestTask, RequestResponse<Object> apiResponse) {
                isFullscreen();
            }
        };
        builder.setRequest(message).execute(callback);
    }

    /**
     * The playback-dependent entries go off, and the play button stays usable only for online
     * devices.
     */
    private void disableControls() {
        openPvrEntry.setEnabled(false);
        recordEntry.setEnabled(false);
        snapPictureEntry.setEnabled(false);
        boolean enable = deviceInfo.isStatusOnline();
        playerStartEntry.setEnabled(enable);
    }

    /**
     * Recording, snapshot and speed entries follow the playing state. The play entry follows the
     * online status instead, so a paused, online device can still be started from here.
     */
    private void updatePlayControls() {
        boolean isPlaying = pvrPlayerHelper.isPlaying();
        recordEntry.setEnabled(isPlaying);
        snapPictureEntry.setEnabled(isPlaying);
        playerStartEntry.setEnabled(deviceInfo.isStatusOnline());
        openPvrEntry.setEnabled(isPlaying);
    }


    /**
     * 支持SDCard的点击事件
     */
    private void onOpenPvrClick() {
        // The device state must be present and a PVR-capable DeviceProperties, otherwise the click
        // only logs and returns.
        DeviceProperty propertyValue = deviceInfo.getIpcState();
        if (propertyValue == null) {
            Logger.debug(TAG, "onOpenPVRClick propertyValue: null");
            return;
        }

        if (!DeviceTypeChecker.isSupportedPvr(propertyValue)) {
            DeviceLogger.logWarning(TAG, propertyValue, "onOpenPVRClick");
            return;
        }
        DeviceProperties properties = (DeviceProperties) propertyValue;
        // A storage status of 0 shows the no-card toast. Any other value relaunches
        // BinocularPVRActivity for this device and finishes the current one. A missing storage
        // status does nothing at all.
        if (properties.getStorageStatus() != null) {
            if (properties.getStorageStatus().getIntValue() == 0) {
                ToastUtil.show(activity.getString(R.string.tfcard_no_plugin_2));
            } else {
                BinocularPVRActivity.launch(activity, deviceInfo);
                activity.finish();
            }
        }
    }

    /**
     * A cellular device without cloud recording goes straight to the data top-up market. Otherwise
     * cached VIP info decides at once. When nothing is cached, a loading overlay is shown while
     * DeviceInfoLoader fetches it, and the result is cached through saveVipInfo before it is acted
     * on.
     */
    private void openCloudVideo() {
        // Final local copy so the anonymous callback below reads the device this call started
        // with.
        final CameraInfo deviceInfo = this.deviceInfo;
        if (isCloudFlowAvailable()) {
            CloudMarketActivity.startFlowCharge(activity, deviceInfo.getIotId(), deviceInfo.getDeviceName());
            return;
        }
        VipInfo vipInfo = getVipExpireInfo(deviceInfo);
        if (vipInfo != null) {
            processOpenCloudVideo(vipInfo);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            DeviceInfoLoader.loadDeviceInfo(deviceInfo, new ResultCallback() {
                @Override
                public void onResult(VipInfo vipExpireInfo) {
                    Logger.info(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + vipExpireInfo.toString());
                    saveVipInfo(deviceInfo, vipExpireInfo);
                    loadingView.setVisibility(View.GONE);
                    // A result that arrives after onPause is still cached, but it opens no screen
                    // or dialog over whatever page is now in front.
                    if (!resumed) return;
                    processOpenCloudVideo(vipExpireInfo);
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    SubscriptionHelper.track(this, disposable);
                }

                @Override
                public void onFailed(int code, String error) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtil.show(activity.getString(R.string.request_fail));
                    Logger.info(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + error);
                    // On failure the cloud playback screen opens anyway, but unlike the non-VIP
                    // path this screen is not finished.
                    BinocularCloudVideoActivity.launch(activity, deviceInfo);
                }
            });
        }

    }

    /**
     * Three outcomes. A non-VIP opens cloud playback and finishes this screen. A super VIP first
     * has the activity's work helper query record flags for the last two months: a finished query
     * opens cloud playback, otherwise the renewal dialog shows the expiry date as yyyy-MM-dd. Any
     * other VIP state gets the open-cloud-service dialog.
     */
    private void processOpenCloudVideo(VipInfo vipInfo) {
        Logger.info(TAG, "processOpenCloudVideoActivity, CloudVipExpireInfo:" + vipInfo.toString());
        if (vipInfo.isNotVip()) {
            BinocularCloudVideoActivity.launch(activity, deviceInfo);
            activity.finish();
        } else if (vipInfo.isSuperVip()) {
            activity.getWorkHelper().queryLast2MonthRecordFlag(deviceInfo.getIotId(), new CloudVideoRecordManager.RecordFlagListener() {
                @Override
                public void onResult(boolean isFinished) {
                    Logger.debug(TAG, "queryLast2MonthRecordFlag finish:" + isFinished);
                    if (isFinished) {
                        BinocularCloudVideoActivity.launch(activity, deviceInfo);
                    } else {
                        String endTime = DateFormatUtils.format(vipInfo.getExpireDate(), "yyyy-MM-dd");
                        showRenewDialog(endTime);
                    }
                }
            });
        } else {
            showOpenCloudDialog();
        }
    }

    /**
     * Marks each timestamp from the activity's current player times on the calendar. Each becomes
     * a Calendar keyed by its own toString, so two entries with equal strings keep only the later.
     * The month string, four-digit year then two-digit month, is only logged, and Locale.UK keeps
     * its digits ASCII whatever the device locale.
     */
    private void refreshCalendarScheme() {
        String month = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] dataList = activity.getCurrentPlayerTimes();
        Logger.info(TAG, "month: " + month + ", dataList size: " + dataList.length);
        Map<String, Calendar> schemeData = new ArrayMap<>();
        for (Long item : dataList) {
            Calendar calendar = new Calendar(item, item.toString());
            schemeData.put(calendar.toString(), calendar);
        }
        calendarLayout.setSchemeCalender(schemeData);
    }

    /**
     * Picks the day to show: the helper's source string parsed as yyyyMMdd in the player's time
     * zone, or the current time when the source is empty. A parse failure leaves the time at 0. If
     * the strip already shows that day and a saved scroll state exists, the state is restored
     * instead of calling setDate, so coming back from onStop keeps the strip where the user left
     * it.
     */
    private void initDateView() {
        long currentTimeMillis = 0;
        String currentTimeString = pvrPlayerHelper.getSource();
        if (!TextUtils.isEmpty(currentTimeString)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.setTimeZone(pvrPlayerHelper.getTimeZone());
            try {
                currentTimeMillis = dateFormat.parse(currentTimeString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            currentTimeMillis = System.currentTimeMillis();
        }
        calendarLayout.setSelectedCalendarTime(currentTimeMillis);
        long finalCurrentTimeMillis = currentTimeMillis;
        String dateString = pvrPlayerHelper.formatDayTimeAlt(finalCurrentTimeMillis);
        if (TextUtils.equals(dateString, dateView.getCurrentDateText()) && dateView.getLayoutManager() != null && listState != null) {
            dateView.getLayoutManager().onRestoreInstanceState(listState);
        } else {
            dateView.setDate(dateString);
        }
        refreshCalendarScheme();
    }

    /**
     * 刷新当前日期的视频回放
     */
    private void refreshMessageList() {
        activity.resetPresenters();
        DayMessageInfo dayMessageInfo = activity.getCurrentPlayerMode();

        // Missing or empty data clears the adapter. If the adapter already holds the activity's
        // current date, it swaps and redraws only when the object differs, then returns early to
        // skip the full redraw at the end.
        if (dayMessageInfo == null || dayMessageInfo.getMessages().isEmpty()) {
            messageAdapter.setDayMessageInfo(null);
        } else {
            if (messageAdapter.getDayMessageInfo() != null && TextUtils.equals(activity.getCurrentDate(), messageAdapter.getDayMessageInfo().getDay())) {
                if (messageAdapter.getDayMessageInfo() != dayMessageInfo) {
                    messageAdapter.setDayMessageInfo(dayMessageInfo);
                    messageAdapter.notifyDataSetChanged();
                }
                return;
            }
            messageAdapter.setDayMessageInfo(dayMessageInfo);
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * When already playing, onFirstFrameRendered is reused to enable the entries, show pause and
     * sync the speed icon.
     */
    private void updatePlayButton() {
        if (activity.isPlaying()) {
            onFirstFrameRendered();
        } else {
            playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playerStartEntry.setTitle(R.string.play);
        }
    }

    /**
     * Matches the current speed with a tolerance of 0.0001, because float scales may not compare
     * exactly. For example, a speed of 0.5 matches the 1/2X option, sets its icon and list
     * selection, and returns. Only when no option matches does it go on to reset the controls:
     * disabled with a play button when the activity is not resumed, and enabled by playing state
     * with a pause button otherwise.
     */
    private void updateSpeedIcon() {
        float scale = activity.getCurrentPvrManager().getSpeed();
        for (TextIconItem info : speedInfoList) {
            if (Math.abs(info.getScale() - scale) < 0.0001) {
                openPvrEntry.setIcon(info.getIconRes());
                speedList.setSelectItem(info.getText());
                return;
            }
        }
        if (!activity.isResumedState()) {
            disableControls();
            playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playerStartEntry.setTitle(R.string.play);
        } else {
            updatePlayControls();
            playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
            playerStartEntry.setTitle(R.string.pause);
        }
    }

    /**
     * All four playback entries follow the playing state here, including the play entry, unlike
     * updatePlayControls.
     */
    private void updatePlayingControls() {
        setControlsEnabled(activity.isPlaying());
    }

    /**
     * Load-more follows the adapter's hasMore(). Pull-to-refresh is allowed only when the shown
     * date is today, and it is left unchanged while no playback helper is set.
     */
    private void updateRefreshState() {
        if (messageAdapter.hasMore()) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }

        if (pvrPlayerHelper != null) {
            String currentTimeString = pvrPlayerHelper.formatDayTimeAlt(System.currentTimeMillis());
            String pvrDate = activity.getCurrentDate();
            if (TextUtils.equals(currentTimeString, pvrDate)) {
                refreshLayout.setEnableRefresh(true);
            } else {
                refreshLayout.setEnableRefresh(false);
            }
        }
    }

    /**
     * Nothing changes in list style. Otherwise the ruler gets all time items of the selected
     * channel with dual-device display off. The message list switches to that channel's cached day
     * for its current source string, which is null when that day is not cached.
     */
    private void updateChannelList(BinocularPVRPresenter presenter) {
        DisplayStyle style = activity.getViewState();
        if (style.getStyle() == DisplayStyle.Style.LIST) {
            return;
        }
        timeRulerView.setSupportDualDevice(false);
        timeRulerView.setVideoItemList(presenter.getPlayer().getTimeItemStore().getAllItems());
        String dateText = presenter.getPlayer().getSource();
        DayMessageInfo dayMessageInfo = presenter.getMessageListCacheManager().get(dateText);
        Logger.debug(TAG, "dateText:" + dateText);
        messageAdapter.setDayMessageInfo(dayMessageInfo);
        messageAdapter.notifyDataSetChanged();
        activity.resetPresenters();
    }


    /**
     * Places the ruler in priority order. The live position is used when playing with an image
     * loaded. Next come a pending seek position, then a restore position (each only when greater
     * than 0), then the creation time of the message the screen was opened with, and finally the
     * helper's stored position.
     */
    private void updateTimeRuler() {
        timeRulerView.setTimeZone(pvrPlayerHelper.getTimeZone());
        activity.bindTimeRuler(timeRulerView);
        long playPosition = 0;
        if (pvrPlayerHelper.isPlaying() && pvrPlayerHelper.isVideoImageLoaded()) {
            playPosition = pvrPlayerHelper.getCurrentPosition();
            timeRulerView.setCurrentTimeMillSec(playPosition);
        } else {
            if (pvrPlayerHelper.getSeekPosition() > 0) {
                playPosition = pvrPlayerHelper.getSeekPosition();
                timeRulerView.setCurrentTimeMillSec(playPosition);
            } else if (pvrPlayerHelper.getRestorePosition() > 0) {
                timeRulerView.setCurrentTimeMillSec(pvrPlayerHelper.getRestorePosition());
            } else {
                if (activity.getMessageInfo() != null) {
                    MessageRecord messageRecord = activity.getMessageInfo();
                    timeRulerView.setCurrentTimeMillSec(messageRecord.getGmtCreate());
                } else {
                    timeRulerView.setCurrentTimeMillSec(pvrPlayerHelper.getPosition());
                }
            }
        }
    }

    /**
     * Stacks both player views full width at 16:9 below the title bar, with a lazydimen_3 gap
     * between them, hides the pager, and puts the control panel right under the second view. For a
     * 1080 px wide screen, 1080 * 9 / 16 = 607.5, which integer division truncates to 607, so each
     * view is 1080 x 607.
     */
    private void layoutDualPlayers() {
        // The views are attached to the root layout first, because the casts to MarginLayoutParams
        // below need layout params from that parent.
        activity.attachPlayerViews(activity.getRootLayout());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = width * 9 / 16;
        PVRPlayerView playerView1 = activity.getPlayerViews()[0];
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView1.getLayoutParams();
        // Top margins are taken from the title's layout height, so updateTitleHeight must run
        // before this, as onCreate and onConfigurationChanged do.
        params.topMargin = titleLayout.getLayoutParams().height;
        params.width = width;
        params.height = height;
        params.rightMargin = 0;
        params.leftMargin = 0;
        playerView1.setLayoutParams(params);
        activity.getViewPager().setVisibility(View.GONE);
        playerView1.setFloatMode(false);
        playerView1.setVisibility(View.VISIBLE);

        PVRPlayerView playerView2 = activity.getPlayerViews()[1];
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) playerView2.getLayoutParams();
        params2.topMargin = params.topMargin + params.height + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_3);
        params2.width = width;
        params2.height = height;
        params2.rightMargin = 0;
        params2.leftMargin = 0;
        playerView2.setLayoutParams(params2);
        playerView2.setFloatMode(false);
        playerView2.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) controlPanel.getLayoutParams();
        params3.topMargin = params2.topMargin + params2.height;
        controlPanel.setLayoutParams(params3);
        controlPanel.bringToFront();
        titleLayout.setDownArrowViewVisible(View.GONE);

        activity.setPipAndChannelVisible(false, true);
    }


    /**
     * Puts the control panel under the title and the pager. It reads the pager's height, so
     * layoutSingleTopPlayer must size the pager first, which relayout does.
     */
    private void layoutSinglePlayer() {
        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) controlPanel.getLayoutParams();
        params3.topMargin = titleLayout.getLayoutParams().height + activity.getViewPager().getLayoutParams().height;
        controlPanel.setLayoutParams(params3);
        controlPanel.bringToFront();
    }

    /**
     * Tablets get the lazydimen_100 height and phones lazydimen_144. The layout methods read this
     * height for their top margins.
     */
    private void updateTitleHeight() {
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        if (ViewUtils.isTablet(activity)) {
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
        } else {
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        }
        titleLayout.setLayoutParams(params);
    }

    /**
     * Asked for at most once per presenter. It is skipped in cloud mode, once a banner is held, or
     * while the cloud entry is disabled, so updateCloudButton must run first, as onDeviceCapacityUpdated does.
     * Status 2 marks the cellular top-up case, and 1 everything else.
     */
    private void retrieveBanner() {
        if (activity.isCloudMode()) {
            Logger.info(TAG, "retrieveBanner, is cloud video");
            return;
        }
        if (bannerInfo != null) {
            Logger.info(TAG, "retrieveBanner, bannerInfo is not null");
            return;
        }
        if (!cloudVideoEntry.isEnabled()) {
            Logger.info(TAG, "retrieveBanner, openCloudVideoView enable state is false");
            return;
        }
        String deviceName = deviceInfo.getDeviceName();
        int status = 1;
        if (isCloudFlowAvailable()) {
            status = 2;
        }
        // The request runs on the io scheduler and delivers on the main thread. The subscription
        // is registered with the activity through addDisposable.
        ApiClient.getInstance().getBannerConfig(deviceName, "playbackPagePayIcon", status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<BannerList>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        activity.addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull ApiResponse<BannerList> response) {
                        Logger.debug(TAG, "retrieveBanner onNext");
                        if (response != null && response.isSuccess()) {
                            BannerList info = response.getData();
                            if (info != null && info.getBanners() != null && !info.getBanners().isEmpty()) {
                                // Only the first banner is kept, cast to PopupDisplayConfig.
                                bannerInfo = (PopupDisplayConfig) info.getBanners().get(0);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.error(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug(TAG, "retrieveBanner onComplete");
                        // The image is loaded only on completion and only for a non-empty URL, so
                        // an error or an empty list leaves the entry's own icon.
                        if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getImageUrl())) {
                            Glide.with(activity).load(bannerInfo.getImageUrl()).into(cloudVideoEntry.getIconView());
                        }
                    }
                });
    }

    /**
     * Sub-devices cache VIP info under the parent and child names in DeviceRecordCache, and
     * nothing is stored when there is no parent. Standalone devices store it on the activity.
     * getVipExpireInfo reads from the same two places.
     */
    private void saveVipInfo(CameraInfo deviceInfo, VipInfo expire) {
        if (deviceInfo.isSubDevice()) {
            if (deviceInfo.getParent() != null) {
                DeviceRecordCache.getInstance().putRecord(deviceInfo.getParent().getDeviceName(),
                        deviceInfo.getDeviceName(), expire);
            }
        } else {
            activity.setSelectedDeviceProperty(expire);
        }
    }

    /**
     * The ruler is moved to the target first, then bound to the players, and then every player
     * seeks to the same record and position.
     */
    private void seekToRecord(MessageRecord record, long seekPosition) {
        timeRulerView.setCurrentTimeMillSec(seekPosition);
        activity.bindPlayersToRuler(timeRulerView);
        activity.seekAllPlayers(record, seekPosition);
    }

    /**
     * Sets all four playback entries to one state. The cloud entry is only forced off when cloud
     * features are disabled and is never turned on here.
     */
    private void setControlsEnabled(boolean enabled) {
        openPvrEntry.setEnabled(enabled);
        recordEntry.setEnabled(enabled);
        snapPictureEntry.setEnabled(enabled);
        playerStartEntry.setEnabled(enabled);

        if (DeviceUtils.isCloudFeatureDisabled()) {
            cloudVideoEntry.setEnabled(false);
        }
    }

    /**
     * Anchored at Gravity.START with no offset; the popup is match-parent in both directions, so
     * it covers the window.
     */
    private void showCalendarPopup() {
        calendarPopup.showAtLocation(openCalendarView, Gravity.START, 0, 0);
    }

    /**
     * The right button routes by device. A single-channel binocular or NVR device opens the cloud
     * market by name and IoT id. Any other single-channel device opens it by device object. A
     * device that is not single-channel only gets the toast saying shared users cannot buy cloud
     * storage.
     */
    private void showRenewDialog(String date) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(String.format(activity.getString(R.string.tip_cloud_video_expire), date))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.renew), true)
                .show(activity.getSupportFragmentManager(), "");
        centerDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                if (deviceInfo.isSingleChannel()) {
                    if (deviceInfo.isBinocular() || deviceInfo.isNvrType()) {
                        CloudMarketActivity.startWithDeviceName(activity, deviceInfo.getDeviceName(), deviceInfo.getIotId());
                    } else {
                        CloudMarketActivity.startForDevice(activity, deviceInfo);
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    /**
     * Linear search for the message id over indices 0 to size-1 of the day's messages, reading
     * rows through messageAdapter.getMessageAt. It returns -1 for a null id, no day or no match.
     */
    private int findMessagePosition(Long messageId) {
        Logger.info(TAG, "initMessageId:" + messageId);
        if (messageId == null) {
            return -1;
        }
        int position = -1;
        DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
        if (dayMessageInfo == null) {
            return position;
        }
        List<MessageRecord> records = dayMessageInfo.getMessages();
        for (int i = 0; i < records.size(); i++) {
            MessageRecord tmp = messageAdapter.getMessageAt(i);
            if (messageId.longValue() == tmp.getMessageId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Same market routing as showRenewDialog, but the prompt offers to open the cloud service
     * instead of renewing it.
     */
    private void showOpenCloudDialog() {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(activity.getString(R.string.tip_open_cloud_video))
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.goto_open_cloud_video), true)
                .show(activity.getSupportFragmentManager(), "");
        centerDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                if (deviceInfo.isSingleChannel()) {
                    if (deviceInfo.isBinocular() || deviceInfo.isNvrType()) { //双目
                        CloudMarketActivity.startWithDeviceName(activity, deviceInfo.getDeviceName(), deviceInfo.getIotId());
                    } else {
                        CloudMarketActivity.startForDevice(activity, deviceInfo);
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    /**
     * Returns null for a sub-device without a parent, or when nothing was cached; openCloudVideo
     * then loads the info from the server.
     */
    private VipInfo getVipExpireInfo(CameraInfo deviceInfo) {
        VipInfo vipInfo = null;
        if (deviceInfo.isSubDevice()) {
            if (deviceInfo.getParent() != null) {
                vipInfo = DeviceRecordCache.getInstance().getRecord(deviceInfo.getParent().getDeviceName(), deviceInfo.getDeviceName());
            }
        } else {
            vipInfo = activity.getSelectedDeviceProperty();
        }
        return vipInfo;
    }

    /**
     * The button flips at once, without waiting for player callbacks. Starting enables entries by
     * playing state, and pausing disables them with play still offered to an online device. Later
     * callbacks such as onFirstFrameRendered or onPlayerPaused may overwrite this.
     */
    private void togglePlayPause() {
        if (!activity.isPlaying()) {
            activity.startPlayback();
            updatePlayControls();
            playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
            playerStartEntry.setTitle(R.string.pause);
        } else {
            activity.pause();
            disableControls();
            playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playerStartEntry.setTitle(R.string.play);
        }
    }

    /**
     * The popup is focusable and fills the window, with clipping off so it may draw past the
     * screen bounds. Lifting a finger from the calendar or touching outside it dismisses it. Month
     * changes and day picks go to the activity's listeners, and tapping a day with no marks shows
     * the no-data toast.
     */
    private void initCalendarPopup() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_pvr_portrait_calendar_filter, null);
        calendarPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        calendarPopup.setClippingEnabled(false);
        calendarPopup.setAnimationStyle(R.style.PopupWindowFadeAnimationStyle);
        calendarLayout = contentView.findViewById(R.id.layout_calendar);
        SkyCalendarLayout.CalendarTouchCallback touchCallback = new SkyCalendarLayout.CalendarTouchCallback() {
            @Override
            public void onTouchChange(boolean isTouching) {
                if (!isTouching) {
                    calendarPopup.dismiss();
                }
            }

            @Override
            public void onTouchOutside(View view) {
                calendarPopup.dismiss();
            }
        };
        CalendarView.OnNonSchemeInterceptListener nonSchemeInterceptListener = new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                if (!calendar.hasScheme()) {
                    ToastUtil.show(activity.getString(R.string.the_day_no_found_data));
                }
            }
        };
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setSkyCalendarLayoutTouchCallback(touchCallback);
        calendarLayout.setOnCalendarSelectListener(activity.getCalendarSelectListener());
        calendarLayout.setOnNonSchemeInterceptListener(nonSchemeInterceptListener);
    }

    /**
     * Capacity is read from the currently selected player's camera, not from deviceInfo. Cloud
     * recording enables the entry, and no recording without cellular disables it. Cellular without
     * recording turns it into a data top-up entry and keeps a loaded banner image. The global
     * cloud-service switch can still disable and hide it, and a missing capacity object disables
     * it.
     */
    private void updateCloudButton() {
        CommonDeviceCapacity multiSensorState = (CommonDeviceCapacity)
                activity.getCurrentPlayer().getCameraInfo().getIotDevice();
        if (multiSensorState != null) {
            if (multiSensorState.hasCloudRecording()) {
                cloudVideoEntry.setEnabled(true);
            } else if (!multiSensorState.hasCell()) {
                cloudVideoEntry.setEnabled(false);
            } else {
                cloudVideoEntry.setEnabled(true);
                cloudVideoEntry.setTitle(activity.getString(R.string.charge_flow));
                if (bannerInfo == null) {
                    cloudVideoEntry.setIcon(R.drawable.portrait_topup_selector);
                }
                cloudVideoEntry.setEnabled(true);
            }
            if (!CloudServiceUtil.isCloudServiceEnabled()) {
                cloudVideoEntry.setEnabled(false);
                cloudVideoEntry.setVisibility(View.GONE);
            }
        } else {
            cloudVideoEntry.setEnabled(false);
        }
    }

    private void initCalendarView() {
        openCalendarView = rootView.findViewById(R.id.view_open_calendar);
        openCalendarView.setOnClickListener(this);

        dateView = rootView.findViewById(R.id.view_horizontal_date_list);
        // The strip reports its changes with mode 2, the mode for which onDateSelected leaves the
        // strip itself alone.
        dateView.setOnDateChangedListener(new PVRHorizontalDateView.DateChangedListener() {
            @Override
            public void onDateChanged(String newDate) {
                PVRReporter.reportDateChanged(activity);
                activity.onCalendarDateSelected(newDate, 2);
            }
        });
        initCalendarPopup();
    }

    /**
     * In cloud mode the entry leads back to device playback, otherwise to cloud playback; onClick
     * routes the same click the same way.
     */
    private void initCloudEntryUi() {
        loadingView = (LoadingView) rootView.findViewById(R.id.view_loading);
        if (activity.isCloudMode()) {
            titleLayout.setTitle(activity.getString(R.string.cloud_video_playback));
            cloudVideoEntry.setTitle(activity.getString(R.string.pvr_video_playback));
            cloudVideoEntry.setIcon(R.drawable.portrait_open_pvr_selector);
        } else {
            titleLayout.setTitle(activity.getString(R.string.pvr_video_playback));
            cloudVideoEntry.setTitle(activity.getString(R.string.cloud_video_playback));
            cloudVideoEntry.setIcon(R.drawable.portrait_cloud_video_selector);
        }
    }

    /**
     * The vertical list is backed by messageAdapter; the refresh layout around it handles
     * pull-to-refresh and load-more.
     */
    private void initMessageListUI() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.view_message_refresh);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_home_camera_header_loading);
        messageList = (RecyclerView) rootView.findViewById(R.id.view_message_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext(),
                LinearLayoutManager.VERTICAL, false);

        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View viewItem, int position) {
                PVRReporter.reportMessageClick(activity);

                // Marks the message read three ways: a local broadcast, a server notice and the
                // record's own status, redraws only that row, seeks all players to the record's
                // creation time, and stops any recording.
                MessageRecord record = messageAdapter.getMessageAt(position);
                sendReadBroadcast(record);
                sendReadNotice(record, position);
                record.setReadStatus(1);
                messageAdapter.notifyItemChanged(position);
                Logger.info(TAG, "initMessageListUI" + " position: " + position + ", record.getGmtCreate(): " + record.getGmtCreate());
                seekToRecord(record, record.getGmtCreate());
                activity.stopRecord();
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Logger.info(TAG, "onLoadMore");
                // Asks the activity for the next page of the shown day from its stored cursor.
                // With no day or on the last page it only ends the spinner.
                DayMessageInfo messageInfo = messageAdapter.getDayMessageInfo();
                if (messageInfo == null) {
                    refreshLayout.finishLoadMore();
                } else if (messageInfo.isEnd()) {
                    Logger.debug(TAG, "onLoadMore, DayMessageInfo if in the end. Not need to request more again.");
                    refreshLayout.finishLoadMore();
                } else {
                    activity.setPlayerDate(messageInfo.getDay(), messageInfo.getCursor());
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Logger.info(TAG, "onRefresh");
                // The spin animation is started only if none is attached, so repeated pulls do not
                // stack animations. Today is then reloaded, since updateRefreshState allows
                // refresh only for today.
                if (loadingImage.getAnimation() == null) {
                    Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    loadingImage.startAnimation(operatingAnim);
                }
                String date = pvrPlayerHelper.formatDayTimeAlt(System.currentTimeMillis());
                activity.setPlayerResource(date);
            }
        });
        updateRefreshState();
    }

    /**
     * Returns the window to a normal portrait state. The fullscreen and no-limits flags are
     * cleared, system UI visibility goes back to 0 so the system bars show, and the action bar is
     * shown if present.
     */
    private void setFullscreenWindow() {

        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The AND with the inverted flag clears only the fullscreen bit and keeps every other
        // window flag.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
        }
    }

    /**
     * Clearing first stops repeated calls from adding the eight speeds twice. The scales must
     * equal what the player's getSpeed reports, or updateSpeedIcon finds no match.
     */
    private void initSpeedOptions() {
        speedInfoList.clear();
        speedInfoList.add(new TextIconItem("1/8X", .125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedInfoList.add(new TextIconItem("1/4X", .25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedInfoList.add(new TextIconItem("1/2X", .5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedInfoList.add(new TextIconItem("1X", 1f, R.drawable.camera_multiple_icon_x1_selector));
        speedInfoList.add(new TextIconItem("2X", 2f, R.drawable.camera_multiple_icon_x2_selector));
        speedInfoList.add(new TextIconItem("4X", 4f, R.drawable.camera_multiple_icon_x4_selector));
        speedInfoList.add(new TextIconItem("8X", 8f, R.drawable.camera_multiple_icon_x8_selector));
        speedInfoList.add(new TextIconItem("16X", 16f, R.drawable.camera_multiple_icon_x16_selector));

        speedList = rootView.findViewById(R.id.view_video_speed_options);
        speedList.setSpeedInfoList(speedInfoList);
        speedList.setOnSelectedChangeListener(new HorizontalListView.SpeedSelectListener() {
            @Override
            public void onSelectedChanged(int position, Object itemInfo) {
                // Picking a speed applies it through the activity, swaps the entry icon and hides
                // the list again.
                openPvrEntry.setSelected(false);
                speedList.setVisibility(View.INVISIBLE);
                TextIconItem item = (TextIconItem) itemInfo;
                activity.setSpeed(item.getScale());
                openPvrEntry.setIcon(item.getIconRes());
            }
        });
    }

    /**
     * The cloud entry starts disabled until updateCloudButton decides from device capacity.
     */
    private void initControlPanel() {
        controlPanel = rootView.findViewById(R.id.layout_control_panel);
        snapPictureEntry = rootView.findViewById(R.id.view_control_snap_picture);
        openPvrEntry = rootView.findViewById(R.id.view_control_open_pvr);
        recordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = rootView.findViewById(R.id.view_control_open_cloud_video);
        playerStartEntry = rootView.findViewById(R.id.view_control_player_start);
        cloudVideoEntry.setOnClickListener(this);
        playerStartEntry.setOnClickListener(this);
        recordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
        cloudVideoEntry.setEnabled(false);
    }

    /**
     * The ruler starts at the current time until onResume places it with updateTimeRuler.
     */
    private void initTimeRuler() {
        timeRulerView = rootView.findViewById(R.id.view_time_ruler);
        timeText = rootView.findViewById(R.id.view_time);
        long currentTimeSec = System.currentTimeMillis();
        timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        timeRulerView.setOnTimeChangeListener(timeChangeListener);
    }


    private void initTitleLayout() {
        titleLayout = rootView.findViewById(R.id.layout_title);
        // INVISIBLE hides the setting and share icons but keeps their space in the title layout.
        titleLayout.findViewById(R.id.view_title_layout_setting_icon).setVisibility(View.INVISIBLE);
        titleLayout.findViewById(R.id.view_title_layout_share_icon).setVisibility(View.INVISIBLE);
        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onBackClick() {

            }

            @Override
            public void onArrowClick() {
                // The arrow only toggles the sub-device layout. The menu also refreshes the
                // selection and brings the layout to the front when it opens it.
                View subDeviceLayout = activity.getSubDeviceLayout();
                if (subDeviceLayout.getVisibility() == View.VISIBLE) {
                    subDeviceLayout.setVisibility(View.GONE);
                } else {
                    subDeviceLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSettingClick() {
            }

            @Override
            public void onMenuClick() {
                View subDeviceLayout = activity.getSubDeviceLayout();
                if (subDeviceLayout.getVisibility() == View.VISIBLE) {
                    subDeviceLayout.setVisibility(View.GONE);
                } else {
                    subDeviceLayout.setVisibility(View.VISIBLE);
                    activity.refreshSubDeviceSelection();
                    subDeviceLayout.bringToFront();
                }
            }
        });
        titleLayout.setDownArrowViewVisible(View.GONE);
    }

    public void onChannelChange() {
        BinocularPVRPresenter presenter = activity.getCurrentPlayer();
        Logger.debug(TAG, "onChannelChange:" + presenter.isPlaying());
        updateChannelList(presenter);
    }

    /**
     * Order matters. initControlPanel must come before initSpeedOptions and initCloudEntryUi,
     * which use its entries. initCalendarView creates calendarLayout, which is needed by the
     * calendar calls. initMessageListUI runs updateRefreshState, which skips the date check while
     * no helper is set.
     */
    @Override
    public void initViews() {
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitleLayout();
        initControlPanel();
        initSpeedOptions();
        initTimeRuler();
        initCalendarView();
        initMessageListUI();
        initCloudEntryUi();
    }

    /**
     * Mode 1 only dismisses the popup; every other mode moves the calendar selection to the date.
     * Every mode except 2 writes the date into the strip. So mode 1 updates just the strip, mode 2
     * just the calendar, and any other mode both.
     */
    public void onDateSelected(String date, int mode) {
        if (1 != mode) {
            long timeSec = pvrPlayerHelper.parseDayMillisAlt(date);
            calendarLayout.setSelectedCalendarTime(timeSec);
        } else {
            calendarPopup.dismiss();
        }

        if (2 != mode) {
            dateView.setDate(date);
        }
    }

    @Override
    public void onEditEnd() {

    }

    @Override
    public void onSeekRequest(long position) {

    }

    /**
     * Rebuilds the portrait state: the window is restored and the popup dismissed, the title is
     * resized before relayout reads its height, and then onStart and onResume run again to refresh
     * every control.
     */
    @Override
    public void onConfigurationChanged() {
        Logger.info(TAG, "onConfigurationChangedForInit()");
        setFullscreenWindow();
        if (calendarPopup != null) {
            calendarPopup.dismiss();
        }
        rootView.setVisibility(View.VISIBLE);
        updateTitleHeight();
        relayout();
        onStart();
        onResume();
    }

    public void updateDownArrow() {
        if (activity.isLandscape()) {
            titleLayout.setDownArrowViewVisible(View.GONE);
        } else {
            titleLayout.setDownArrowViewVisible(View.VISIBLE);
        }
    }

    @Override
    public void onDeviceCapacityUpdated() {
        updateCloudButton();
        retrieveBanner();
    }

    @Override
    public void onDeleteStart() {
        setControlsEnabled(false);
    }

    @Override
    public void onPlayerPaused() {
        setControlsEnabled(false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRecordStopped(CameraInfo deviceInfo, File video, boolean success) {
        // The entry stays selected while any player is still recording.
        if (!activity.anyPlayerRecording()) {
            recordEntry.setSelected(false);
        }

    }

    @Override
    public void onLoadStart() {
        setControlsEnabled(false);
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onError() {
        setControlsEnabled(false);
    }

    /**
     * Single style sizes the pager and then puts the panel below it. Any other style stacks both
     * players and binds the ruler to them.
     */
    public void relayout() {
        DisplayStyle displayStyle = activity.getViewState();
        Logger.debug(TAG, "relayout, displayStyle:" + displayStyle);
        if (displayStyle.getStyle() == DisplayStyle.Style.SINGLE) {
            layoutSingleTopPlayer();
            layoutSinglePlayer();
        } else {
            layoutDualPlayers();
            activity.bindTimeRuler(timeRulerView);
        }
    }

    @Override
    public void onPrepared() {
        Logger.info(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void onSeekFinished() {

    }

    /**
     * Sizes the pager full width at 16:9 under the title. A visible pager only has its float
     * window laid out again by display style; a hidden one is shown and the activity switches back
     * to pager mode.
     */
    public void layoutSingleTopPlayer() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = width * 9 / 16;

        ViewGroup viewPager = activity.getViewPager();
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        params1.topMargin = titleLayout.getLayoutParams().height;
        params1.width = width;
        params1.height = height;
        params1.rightMargin = 0;
        params1.leftMargin = 0;
        viewPager.setLayoutParams(params1);
        DisplayStyle displayStyle = activity.getViewState();
        if (viewPager.getVisibility() == View.VISIBLE) {
            activity.layoutFloatWindow(null, displayStyle.getFirstView(), displayStyle.getSecondView(), displayStyle.isFloat());
        } else {
            viewPager.setVisibility(View.VISIBLE);
            activity.changeToViewPager();
        }
        updateDownArrow();
    }

    /**
     * Enables every entry, shows pause and syncs the speed icon; updatePlayButton reuses this when
     * playback is already running.
     */
    @Override
    public void onFirstFrameRendered() { //收到视频渲染首帧
        Logger.info(TAG, "notifyPlayerRenderedFirstFrame");
        setControlsEnabled(true);
        playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playerStartEntry.setTitle(R.string.pause);
        updateSpeedIcon();
    }

    @Override
    public void onPlaybackStateChanged() {

    }

    public void setTitleText(String title) {
        if (titleLayout != null) {
            titleLayout.setTitle(title);
        }
    }

    @Override
    public void stopPlayback() {

    }

    @Override
    public void onNetworkSpeedChanged(int netSpeed) {

    }

    @Override
    public void resumePlayback() {
        setControlsEnabled(false);
    }


    /**
     * Position updates are dropped while the ruler is in touch-seek mode, so playback does not
     * pull the ruler away from the user's finger.
     */
    @Override
    public void notifyPlayingPosition(long currentTimeSec) {
        if (!timeRulerView.isTouchSeekMode()) {
            timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        } else {
            Logger.debug(TAG, "notifyPlayingPosition timeRulerView is touch seekMode: true. currentTimeSec: " + currentTimeSec);
        }
    }


    @Override
    public void showTitle(String title) {
        // The title is a day string; it moves both the date strip and the calendar selection.
        long timeSec = pvrPlayerHelper.parseDayMillisAlt(title);
        dateView.setDate(title);
        calendarLayout.setSelectedCalendarTime(timeSec);
    }


    @Override
    public void onPlayerReset() {
        playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playerStartEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    @Override
    public boolean isFullscreen() {
        return resumed;
    }

    @Override
    public void onStateIdle() {

    }


    /**
     * The local broadcast carries the message id and date so receivers elsewhere in the app can
     * mark it read.
     */
    public void sendReadBroadcast(MessageRecord record) {
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", record.getMessageId());
        intent.putExtra("EXTRA_MESSAGE_DATE", record.getMessageDate());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }


    /**
     * Ignores changes while the presenter is not resumed or the ruler is being dragged. Otherwise
     * it refreshes the players and scrolls the strip when the day index differs. It shows HH:mm:ss
     * in the player zone and tells the activity when the formatted day changes.
     */
    private TimeRulerView.OnTimeChangeListener timeChangeListener = new TimeRulerView.OnTimeChangeListener() {
        @Override
        public void onTimeChanged(long currentTimeSec) {
            if (!isFullscreen()) {
                return;
            }
            if (timeRulerView.isDragging()) { //手指滑动不做处理
                return;
            }
            activity.refreshAllPlayers();
            // The day index is whole days since the epoch: 90000000 / 86400000 gives day 1.
            if (dateView != null && dateView.getCurrentTime() != (currentTimeSec / 86400000L)) {
                dateView.scrollToDate(pvrPlayerHelper.formatDayTime(currentTimeSec));
            }
            // The Date comes from the activity's pool and is recycled right after formatting, so
            // each obtain is paired with a recycle.
            Date time = activity.getMessageQueue().obtain();
            time.setTime(currentTimeSec);
            timeFormat.setTimeZone(pvrPlayerHelper.getTimeZone());
            timeText.setText(timeFormat.format(time));
            activity.getMessageQueue().recycle(time);
            String dateText = pvrPlayerHelper.formatDayTime(currentTimeSec);
            if (!TextUtils.equals(activity.getCurrentDate(), dateText)) {
                activity.notifyDateChanged(dateText);
                activity.setCurrentDate(dateText);
            }
        }
    };

    @Override
    public void setProgress(long currentTimeSec) {
        // The listener's resumed and dragging checks still apply to its part. The strip scroll
        // after it runs in every case.
        timeChangeListener.onTimeChanged(currentTimeSec);
        dateView.scrollToDate(pvrPlayerHelper.formatDayTime(currentTimeSec));
    }

    public void setMessageListVisibility(int visible) {
        messageList.setVisibility(visible);
    }


    /**
     * Null checks let this run before initViews. The ruler's maximum is the time the helper parses
     * from today's date string, and the strip is set to today.
     */
    public void setPlaybackController(PvrPlayerHelper playbackController) {
        this.pvrPlayerHelper = playbackController;
        if (timeRulerView != null) {
            timeRulerView.setLimitMaxTime(playbackController.parseDayMillisAlt(DeviceUtils.getTodayDate()));
            timeRulerView.setTimeZone(playbackController.getTimeZone());
        }
        if (dateView != null) {
            dateView.setDate(playbackController.formatDayTimeAlt(System.currentTimeMillis()));
        }
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showMessageWithCode(String date, int code) {
        // Both spinners stop first, whatever the outcome. With no day held, the adapter gets the
        // activity's current day or an empty day for this date. A different day replaces it, and
        // the same day returns early; the finally block still runs updateRefreshState then.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        try {
            if (messageAdapter.getDayMessageInfo() == null) {
                DayMessageInfo tmp = activity.getCurrentPlayerMode();
                if (tmp == null) {
                    tmp = new DayMessageInfo(date);
                }
                messageAdapter.setDayMessageInfo(tmp);
                messageAdapter.notifyDataSetChanged();
            } else if (TextUtils.equals(date, messageAdapter.getDayMessageInfo().getDay())) {
                return;
            } else {
                messageAdapter.setDayMessageInfo(activity.getCurrentPlayerMode());
                messageAdapter.notifyDataSetChanged();
            }

        } finally {
            updateRefreshState();
        }
    }


    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRulerView;
    }


    @Override
    public void toggleFullscreen() {

    }

    @Override
    public void updateProgress(long currentPosition, long totalDuration) {

    }

    @Override
    public RecordCallback getRecordCallback() {
        return null;
    }

    @Override
    public void onPlayComplete() {
        Logger.info(TAG, "notifySeekComplete");
    }

    @Override
    public void playItem(DayMessageInfo dayMessageInfo, int oldListSize) {
        Logger.info(TAG, "dayMessageInfo: " + dayMessageInfo + ", oldListSize: " + oldListSize);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        // A full reset and redraw happens when the day object or date changed, the old list was
        // empty, or the new one is empty. Otherwise growth is treated as a page appended after the
        // old rows.
        if (messageAdapter.getDayMessageInfo() == null || messageAdapter.getDayMessageInfo() != dayMessageInfo
                || !TextUtils.equals(dayMessageInfo.getDay(), messageAdapter.getDayMessageInfo().getDay())
                || oldListSize == 0
                || dayMessageInfo.getMessages().isEmpty()) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } else if (dayMessageInfo.getMessages().size() > oldListSize) {
            // For example, 20 old rows and 35 now gives notifyItemRangeInserted(20, 15). If the
            // list did not grow, nothing is notified.
            int count = dayMessageInfo.getMessages().size() - oldListSize;
            messageAdapter.notifyItemRangeInserted(oldListSize, count);
        }
        MessageRecord messageRecord = activity.getMessageInfo();
        // Then it scrolls to the message the screen was opened with. A position of 0 and a
        // not-found result of -1 cause no scroll.
        if (messageRecord != null && !messageAdapter.getDayMessageInfo().getMessages().isEmpty()) {
            int position = findMessagePosition(messageRecord.getMessageId());
            if (position > 0) {
                messageList.scrollToPosition(position);
            }
        }
        updateRefreshState();

    }


    @Override
    public void enablePlayerStart() {
        playerStartEntry.setEnabled(true);
    }

    @Override
    public PvrPlaylist getPlaylist() {
        return null;
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return null;
    }

    /**
     * Only logs the month with the displayed one and refreshes the calendar marks.
     */
    @Override
    public void showWarning(String month) {
        Logger.info(TAG, "notifyUpdateMonthDate month: " + month + ", curMonth: "
                + String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));
        refreshCalendarScheme();
    }

    @Override
    public void showToast(String msg, int time) {

    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to close an open calendar popup.
        if (calendarPopup.isShowing()) {
            calendarPopup.dismiss();
            return true;
        }
        return false;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_date:
            case R.id.view_open_calendar:
                showCalendarPopup();
                break;
            case R.id.view_control_player_start:
                togglePlayPause();
                break;
            case R.id.view_control_snap_picture:
                activity.prepare();
                break;
            case R.id.view_control_open_cloud_video:
                if (activity.isCloudMode()) {
                    onOpenPvrClick();
                } else {
                    openCloudVideo();
                }
                break;
            case R.id.view_control_open_pvr:
                // The speed entry toggles the speed list, and its selected state mirrors whether
                // the list is shown.
                if (speedList.getVisibility() == View.VISIBLE) {
                    PVRReporter.reportOpenPvr(activity);
                    speedList.setVisibility(View.INVISIBLE);
                    openPvrEntry.setSelected(false);
                } else {
                    speedList.setVisibility(View.VISIBLE);
                    openPvrEntry.setSelected(true);
                }
                break;
            case R.id.view_control_phone_video_record:
                Logger.debug(TAG, "isRecordState:"+recordEntry.isSelected());
                // Starting marks the entry selected only when activity.isLoading() returns true.
                // Stopping calls stopRecord and clears it, and onRecordStopped also clears it once
                // no player is recording.
                if (!recordEntry.isSelected()) {
                    if (activity.isLoading()) {
                        recordEntry.setSelected(true);
                    }
                } else {
                    activity.stopRecord();
                    recordEntry.setSelected(false);
                }
                break;
            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, id));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as onConfigurationChanged, without the popup dismissal or the lifecycle
        // replay: the title height is set before relayout reads it.
        setFullscreenWindow();
        rootView.setVisibility(View.VISIBLE);
        updateTitleHeight();
        relayout();
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onPause() {
        // A repeated pause returns early, so calling it from hideView and again from the lifecycle
        // is harmless.
        if (!resumed) {
            return;
        }
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        // resumed is set first, so anything these steps trigger, such as the ruler listener,
        // already sees isFullscreen as true.
        resumed = true;
        updatePlayButton();
        updatePlayingControls();
        initDateView();
        updateTimeRuler();
        updateRefreshState();
        updateSpeedIcon();
        refreshMessageList();
        updateCloudButton();
        // The seek helper is attached only on the first resume, built from the activity's node
        // list at that moment, and serves as zoom, tick-level and touch-seek listener.
        if (timeRulerView.getOnTouchSeekTimeListener() == null) {
            PVRSeekTimeHelper seekTimeHelper = new PVRSeekTimeHelper(activity.getPvrNodeList());
            timeRulerView.setOnTouchZoomListener(seekTimeHelper);
            timeRulerView.setOnTickMarkLevelChangeListener(seekTimeHelper);
            timeRulerView.setOnTouchSeekTimeListener(seekTimeHelper);
        }
    }

    @Override
    public void onStart() {

        started = true;
    }

    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
        // Saves the strip's scroll state so the next initDateView can restore it.
        if (dateView.getLayoutManager() != null) {
            listState = dateView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void hideOverlay() {

    }

    @Override
    public void hideView() {
        // Runs the pause and stop steps directly, so a later onConfigurationChanged, which calls
        // onStart and onResume again, brings the presenter back.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

}
