/*
 * Drives the portrait playback screen for recorded video, binding the player area, control
 * entries, speed list, time ruler, date widgets and the day's message list to a PVRActivity and a
 * PvrPlayerHelper. initViews must run first, because every other method reads views it looks up
 * under the root layout. Lifecycle calls and page attach/detach flip the started and resumed
 * flags, and onResume pulls state from the playback controller into the widgets. Date choices from
 * the calendar, date strip and arrow picker all go through showToast, which switches the playback
 * source, loads or requests the day's video and messages, and starts playback. Player callbacks
 * from the controller map onto player-layout states and enable or disable the control entries.
 */
package com.zennetra.picamera.pvr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.base.PlayerControlView;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraRecommendView;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.iotrequest.message.IotMessageBuilder;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.view.DateArrowPicker;
import com.zennetra.picamera.pvr.view.PVRHorizontalDateView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.report.PVRReporter;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestResult;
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
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.DeviceRecordCache;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.HorizontalListView;
import com.zennetra.picamera.view.LoadingView;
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
import java.util.Random;

/**
 * Implements PlayerControlView so the controller and activity can push player state, progress,
 * message pages and date changes into these widgets; the same object also handles clicks and
 * touches for them.
 */
public class PVRPortraitPresenter implements PlayerControlView, View.OnClickListener, View.OnTouchListener {
    private final static String TAG = "PVRPortraitPresenter";

    private NVRPortraitTitleLayout titleLayout = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView muteIcon = null;
    private ImageView fullscreenIcon = null;
    private TextView networkSpeedView = null;

    private ImageView recordTimeIcon = null;
    private TextView recordTimeView = null;
    private View recordClockView = null;

    private EntryView phoneRecordEntry = null;
    private EntryView cloudVideoEntry = null;
    private EntryView playerStartEntry = null;

    private EntryView openPvrEntry = null;
    private EntryView snapPictureEntry = null;
    private HorizontalListView speedListView = null;
    private PVRTimeRulerView timeRulerView = null;
    private PvrPlaylist timeRulerHelper = null;
    /**
     * Used only by the ruler's time-change listener, which sets the controller's time zone on it
     * before each format, so the zone it is built with does not matter.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private TextView timeView = null;
    private TextureView snapPictureView = null;
    private LoadingView loadingView;

    private SkyCalendarLayout calendarLayout = null;
    private DateArrowPicker datePicker = null;
    /**
     * Date-strip scroll state saved in onStop and restored by updateDateView when the strip still
     * shows the same day; it stays null until the first stop.
     */
    private Parcelable listState = null;
    private PVRHorizontalDateView dateListView = null;
    private SmartRefreshLayout refreshLayout;
    private ImageView refreshLoadingView = null;

    private PopupDisplayConfig bannerInfo;
    private RecyclerView messageListView = null;
    /**
     * Holds the selected day's DayMessageInfo; its day, message list and hasMore drive paging, the
     * refresh rules and which messages are marked on the ruler.
     */
    private PVRMessageAdapter messageAdapter = new PVRMessageAdapter();
    /**
     * Filled by initSpeedOptions; updateSpeedSelection matches the controller's speed against the
     * scales in this list.
     */
    private List<TextIconItem> speedOptions = new ArrayList<>();

    private PVRActivity activity = null;
    /**
     * Guard flags that make onStop and onPause do their work once per start or resume; resumed
     * also gates ruler time updates and cloud VIP results, and is what isFullscreen reports.
     */
    private boolean started = false;
    private boolean resumed = false;
    private View rootView = null;

    /**
     * The latest capture task; it is kept after capture so a tap on the thumbnail can open the
     * saved picture, and onPause cancels it.
     */
    private PictureCaptureTask screenshotTask = null;
    /**
     * The capture task pulls its frame through this provider, which returns the activity's
     * snapshot bitmap.
     */
    private PictureCaptureTask.BitmapProvider bitmapProvider = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.getSnapshotBitmap();
        }
    };

    private PvrPlayerHelper playbackController = null;

    /**
     * Stores collaborators and the network monitor only; no view is touched here, so initViews has
     * to run before any lifecycle method.
     */
    public PVRPortraitPresenter(PVRActivity activity, PvrPlayerHelper playbackController) {
        this.activity = activity;
        this.playbackController = playbackController;

        // The device manager serves as the network monitor that networkListener is added to while
        // the page is resumed.
        networkMonitor = App.getInstance().getDeviceManager();
    }

    /**
     * The capture animation view gets this object as its touch listener so onSnapTouch can open
     * the saved picture; loadingView covers the cloud VIP lookup in openCloudVideo.
     */
    private void initSnapPictureViews() {
        snapPictureView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapPictureView.setOnTouchListener(this);

        loadingView = rootView.findViewById(R.id.view_loading);
    }

    /**
     * Sets up a vertical list of the day's messages plus pull-to-refresh and load-more on the
     * surrounding SmartRefreshLayout, then applies the initial enable rules.
     */
    private void initMessageList() {
        refreshLayout = rootView.findViewById(R.id.view_message_refresh);
        refreshLoadingView = rootView.findViewById(R.id.iv_home_camera_header_loading);

        messageListView = rootView.findViewById(R.id.view_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        messageListView.setLayoutManager(layoutManager);

        messageListView.setAdapter(messageAdapter);
        messageAdapter.setItemClickListener(new ItemClickListener() {
            // A tap marks the message read three ways: a local broadcast, a silent NOTICE request
            // to the server, and the in-memory record with its row redrawn. After seeking to the
            // message time, a running stream recording is stopped and its UI reset through
            // recordListener.
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                PVRReporter.reportMessageClick(activity);
                MessageRecord record = messageAdapter.getMessageAt(position);

                sendReadBroadcast(record);

                sendNoticeRead(record, position);
                record.setReadStatus(1);
                messageAdapter.notifyItemChanged(position);

                Logger.debug(TAG, "initMessageListUI position: " + position + ", record.getGmtCreate(): " + record.getGmtCreate());
                // The message's gmtCreate is the target time; seekToPosition decides between
                // requesting the month or day list, locating within loaded items, or playing the
                // message directly.
                seekToPosition(record, record.getGmtCreate());

                if (playbackController.isStreamRecording()) {
                    playbackController.stopRecord();
                    recordListener.onStopRecord();
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            // Asks the activity for the next page with the day and cursor held by the adapter's
            // DayMessageInfo. With no info, or info already at its end, the spinner is closed
            // here; otherwise it stays open until playItem or showMessageWithCode, which both call
            // finishLoadMore.
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Logger.debug(TAG, "onLoadMore");

                DayMessageList.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
                if (null == dayMessageInfo) {
                    refreshLayout.finishLoadMore();
                    return;
                }

                if (dayMessageInfo.isEnd()) {
                    Logger.info(TAG, "onLoadMore, DayMessageInfo if in the end. Not need to request more again.");
                    refreshLayout.finishLoadMore();
                    return;
                }

                activity.loadMoreMessages(dayMessageInfo.getDay(), dayMessageInfo.getCursor());
            }

            // Refresh always reloads today's messages, which matches updateRefreshState allowing
            // pull-to-refresh only while today is the selected day.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Logger.debug(TAG, "onRefresh");

                // The rotating header animation is started only when none is attached, so repeated
                // pulls do not restart it.
                if (null == refreshLoadingView.getAnimation()) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading);
                    animation.setInterpolator(new LinearInterpolator());
                    refreshLoadingView.startAnimation(animation);
                }

                String dayAlt = playbackController.formatDayTimeAlt(System.currentTimeMillis());
                activity.refreshMessages(dayAlt);
            }
        });

        // Applies the load-more and refresh enable rules once the listener is attached.
        updateRefreshState();
    }

    /**
     * Returns the window to normal portrait display: clears the fullscreen and no-limits flags,
     * shows the system UI and action bar, and turns off render scaling. Called on create and on
     * every page attach, before the title height and player size are recomputed.
     */
    private void setupFullscreenWindow() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        activity.getVideoRender().setScaled(false);
    }

    /**
     * Builds eight speed choices from 1/8X to 16X, each with its scale and icon, clearing first so
     * a second call does not duplicate them.
     */
    private void initSpeedOptions() {
        speedOptions.clear();

        speedOptions.add(new TextIconItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedOptions.add(new TextIconItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedOptions.add(new TextIconItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedOptions.add(new TextIconItem("1X", 1f, R.drawable.camera_multiple_icon_x1_selector));
        speedOptions.add(new TextIconItem("2X", 2f, R.drawable.camera_multiple_icon_x2_selector));
        speedOptions.add(new TextIconItem("4X", 4f, R.drawable.camera_multiple_icon_x4_selector));
        speedOptions.add(new TextIconItem("8X", 8f, R.drawable.camera_multiple_icon_x8_selector));
        speedOptions.add(new TextIconItem("16X", 16f, R.drawable.camera_multiple_icon_x16_selector));

        speedListView = rootView.findViewById(R.id.view_video_speed_options);
        speedListView.setSpeedInfoList(speedOptions);
        speedListView.setOnSelectedChangeListener(new HorizontalListView.SpeedSelectListener() {

            // Any selection closes the list and deselects the speed entry. The speed is applied
            // only once the video image has loaded, and the entry icon changes only when setSpeed
            // reports success; before the image loads a toast reports that switching failed.
            @Override
            public void onSelectedChanged(int which, Object speed) {
                openPvrEntry.setSelected(false);
                speedListView.setVisibility(View.INVISIBLE);

                if (playbackController.isVideoImageLoaded()) {
                    TextIconItem item = (TextIconItem) speed;
                    if (playbackController.setSpeed(item.getScale())) {
                        openPvrEntry.setIcon(item.getIconRes());
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.hint_multiple_switch_failed));
                }
            }
        });
    }

    /**
     * Sizes the record-time label, then binds the player layout to the current camera and wires
     * the mute, fullscreen, retry, offline-help and start-up actions.
     */
    private void initPlayerLayout() {
        // Runs first and looks the label up by id itself, since recordTimeView is only assigned
        // below.
        setupRecordTimeView();

        playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeView = rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockView = rootView.findViewById(R.id.layout_record_clock);
        muteIcon = rootView.findViewById(R.id.view_sound_mute);
        fullscreenIcon = rootView.findViewById(R.id.view_open_fullscreen);

        CameraRecommendView recommendView = rootView.findViewById(R.id.view_camera_recommend);
        recommendView.onBannerVisibilityChange(playbackController.getCurrentItem(), true);
        playerLayout.setCameraInfo(playbackController.getCurrentItem());

        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playerLayout.onEditEnd();

        // Mute and fullscreen act on touch release through onTouch, while the failed view is a
        // click that leads to retryPlayback.
        muteIcon.setOnTouchListener(this);
        fullscreenIcon.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);

        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onOfflineLookHelpClick(CameraDeviceStatusView view) {
                CameraOfflineHelpActivity.start(activity, playbackController.getCurrentItem());
            }
        });

        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            // Powering on needs a CameraSettings device from the factory, and without one the
            // start-up fails at once. Items that are not single-channel also need control
            // permission in their friend record before the power request is sent.
            @Override
            public void onStartUpClick(CameraDeviceStatusView view) {
                CameraSettings settings = (CameraSettings) IotDeviceFactory.createDevice(playbackController.getCurrentItem());
                if (settings == null) {
                    ToastUtil.show(activity.getString(R.string.startup_failed));
                    return;
                }
                FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(playbackController.getCurrentItem().getIotId());
                if (!playbackController.getCurrentItem().isSingleChannel() && !friendInfo.hasControlPermission()) {
                    ToastUtil.show(activity.getString(R.string.no_operation_permission));
                    return;
                }

                // The callback asks for its result on the main thread, where the toast and layout
                // update below are made.
                settings.setPowerControl(1, 0, new DeviceCallback() {
                    @Override
                    public boolean runOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResult(@NonNull DeviceResponse response) {
                        // On success the layout gets onLoadEnd and a device-on entry with the
                        // camera's display name is written to the device log.
                        if (response.isSuccess()) {
                            ToastUtil.show(activity.getString(R.string.startup_success));
                            playerLayout.onLoadEnd();
                            DeviceLogUtils.log(String.format(activity.getString(R.string.log_device_on), playbackController.getCurrentItem().getDisplayName()));
                        } else {
                            ToastUtil.show(activity.getString(R.string.startup_failed));
                        }
                    }
                });
            }
        });

        recordClockView.setOnClickListener(this);

        networkSpeedView = rootView.findViewById(R.id.view_network_speed);
    }

    /**
     * Snapshot, speed, record and cloud entries use click handling, while the play entry uses
     * touch so onPlayTouch can act on release.
     */
    private void initEntries() {
        snapPictureEntry = rootView.findViewById(R.id.view_control_snap_picture);
        openPvrEntry = rootView.findViewById(R.id.view_control_open_pvr);
        phoneRecordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = rootView.findViewById(R.id.view_control_open_cloud_video);
        playerStartEntry = rootView.findViewById(R.id.view_control_player_start);

        cloudVideoEntry.setOnClickListener(this);

        playerStartEntry.setOnTouchListener(this);
        phoneRecordEntry.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);

        // Starts disabled; updateCloudVideoEntry decides its state on resume and on onDataReady.
        cloudVideoEntry.setEnabled(false);
    }

    /**
     * Creates the PvrPlaylist over the ruler, limits the ruler to the value the controller parses
     * from today's date, applies the controller's time zone and points the ruler at the current
     * time.
     */
    private void initTimeRuler() {
        timeRulerView = rootView.findViewById(R.id.view_time_ruler);
        timeView = rootView.findViewById(R.id.view_time);

        timeRulerHelper = new PvrPlaylist(timeRulerView);

        long startTime = System.currentTimeMillis();
        String currentDay = DeviceUtils.getTodayDate();
        timeRulerView.setLimitMaxTime(playbackController.parseDayMillisAlt(currentDay));
        timeRulerView.setTimeZone(playbackController.getTimeZone());
        timeRulerView.setCurrentTimeMillSec(startTime);
        timeRulerView.setOnTimeChangeListener(timeChangeListener);

        // One TouchSeekTimeHelper over the activity's seek controller receives zoom, tick-level
        // and touch-seek events, so all three share its state.
        TouchSeekTimeHelper seekTimeHelper = new TouchSeekTimeHelper(activity.getSeekController());
        timeRulerView.setOnTouchZoomListener(seekTimeHelper);
        timeRulerView.setOnTickMarkLevelChangeListener(seekTimeHelper);
        timeRulerView.setOnTouchSeekTimeListener(seekTimeHelper);
    }

    /**
     * Hides the setting and share icons and titles the page; the down arrow and a title
     * double-click toggle the activity's modules container, and the arrow is hidden when modules
     * are disabled.
     */
    private void initTitleLayout() {
        titleLayout = rootView.findViewById(R.id.layout_title);
        View settingIcon = titleLayout.findViewById(R.id.view_title_layout_setting_icon);
        settingIcon.setVisibility(View.INVISIBLE);

        View shareIcon = titleLayout.findViewById(R.id.view_title_layout_share_icon);
        shareIcon.setVisibility(View.INVISIBLE);

        playbackController.getCurrentItem();
        titleLayout.setTitle(activity.getString(R.string.pvr_video_playback));

        if (!activity.isModulesEnabled()) {
            titleLayout.setDownArrowViewVisible(View.GONE);
        }

        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener() {

            @Override
            public void onSettingsClick() {

            }
            // Hiding sets visibility directly, but showing goes through the activity's
            // showModulesContainer rather than a plain visibility change.
            @Override
            public void onDownArrowClick() {
                View modulesContainer = activity.getModulesContainer();
                if (modulesContainer.getVisibility() == View.VISIBLE) {
                    modulesContainer.setVisibility(View.GONE);
                } else {
                    activity.showModulesContainer();
                }
            }

            // Double-click flips visibility directly and does nothing while modules are disabled.
            @Override
            public void onTitleDoubleClick() {
                if (activity.isModulesEnabled()) {
                    View modulesContainer = activity.getModulesContainer();
                    modulesContainer.setVisibility(modulesContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onBackClick() {

            }
        });
    }

    /**
     * True only when the device capacity is known, lacks cloud recording and has a cell
     * capability. Then the cloud entry becomes a top-up entry, the banner is requested with
     * payment type 2, and openCloudVideo opens flow charging.
     */
    private boolean isCloudChargeRequired() {
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) playbackController.getCurrentItem().getIotDevice();

        return null != capacity && !capacity.hasCloudRecording() && capacity.hasCell();
    }

    /**
     * Sends a silent request that marks one NOTICE message read (status 1) by its id; a null
     * record sends nothing and request errors are ignored.
     */
    private void sendNoticeRead(MessageRecord record, final int position) {
        if (null == record) {
            return;
        }

        RequestBuilder2 builder = new RequestBuilder2<>();

        IotMessageBuilder messageBuilder = new IotMessageBuilder();
        messageBuilder.setMessageId(record.getMessageId());
        messageBuilder.setType("NOTICE");
        messageBuilder.setReadStatus(1);
        IotMessage dataEntity = new IotMessage();
        dataEntity.setData(messageBuilder);
        builder.setRequest(dataEntity).execute(new RequestCallback<IotMessage, Object>() {
            @Override
            public boolean isSilent() {
                return true;
            }

            @Override
            public void onStart(RequestTask<IotMessage> task) {

            }

            @Override
            public void onError(RequestTask<IotMessage> task, Exception e) {

            }

            @Override
            public void onSuccess(RequestTask<IotMessage> task, RequestResult<Object> result) {
                isFullscreen();
            }

            @Override
            public Class<Object> getResultType() {
                return Object.class;
            }
        });
    }

    /**
     * Listeners are added in onResume and removed in onPause, so network callbacks arrive only
     * while the page is resumed.
     */
    NetworkMonitor2 networkMonitor = null;
    /**
     * Only new connections matter: when Wi-Fi comes up during playback the layout gets
     * onEditStart, the same call onFirstFrameRendered makes on Wi-Fi. Loss of connectivity is
     * ignored.
     */
    NetworkStateListener networkListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int type, boolean state) {
            if (!state) {
                return;
            }

            if (type == ConnectivityManager.TYPE_WIFI && playbackController.isPlaying()) {
                playerLayout.onEditStart();
            }
        }

        @Override
        public void onNoConnectivity() {

        }
    };

    private void registerNetworkListener() {
        networkMonitor.addListener(networkListener);
    }

    private void unregisterNetworkListener() {
        networkMonitor.removeListener(networkListener);
    }

    /**
     * Resolves the root first because every init step looks up views under it; it must precede
     * onCreate and onResume, which use the fields assigned here.
     */
    @Override
    public void initViews() {
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);

        initTitleLayout();
        initPlayerLayout();
        initEntries();
        initSpeedOptions();
        initTimeRuler();
        initCalendarAndDate();
        initMessageList();
        initSnapPictureViews();
    }

    /**
     * Restores windowed display and shows the root, then sizes the title before the player, since
     * relayoutPlayerView uses the title height as the video's top margin.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setupFullscreenWindow();
        rootView.setVisibility(View.VISIBLE);

        adjustTitleHeight();
        relayoutPlayerView();
    }

    @Override
    public void onStart() {
        started = true;
    }

    /**
     * Registers for network changes and re-syncs the widgets from the controller and activity:
     * record clock, player state, control enable state, dates, ruler, refresh rules, speed,
     * messages and the cloud entry.
     */
    @Override
    public void onResume() {
        resumed = true;

        registerNetworkListener();

        updateRecordState();
        refreshPlayerLayoutUIState();
        updatePlayControls();

        updateDateView();
        updateTimeRuler();
        updateRefreshState();
        updateSpeedSelection();
        updateMessageList();
        updateCloudVideoEntry();
    }

    /**
     * Works once per resume: a pending capture is cancelled and its view hidden, then the network
     * listener is dropped.
     */
    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }

        resumed = false;

        if (screenshotTask != null) {
            screenshotTask.cancel();
            snapPictureView.setVisibility(View.INVISIBLE);
        }

        unregisterNetworkListener();
    }

    /**
     * Saves the date strip's scroll position for updateDateView to restore on the next resume.
     */
    @Override
    public void onStop() {
        if (!started) {
            return;
        }

        started = false;

        if (dateListView.getLayoutManager() != null) {
            listState = dateListView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Repeats onCreate's layout steps and then drives onStart and onResume by hand; onPageDetached
     * undoes this through onPause and onStop, whose flags keep a repeated call from doing the work
     * twice.
     */
    @Override
    public void onPageAttached() {
        Logger.debug(TAG, "onConfigurationChangedForInit()");

        setupFullscreenWindow();
        rootView.setVisibility(View.VISIBLE);

        adjustTitleHeight();
        relayoutPlayerView();

        onStart();
        onResume();
    }

    @Override
    public void onPageDetached() {
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOverlay() {

    }

    /**
     * Reloads the ruler's video items from the controller's time item store.
     */
    @Override
    public void hideOverlay() {
        timeRulerView.setVideoItemList(playbackController.getTimeItemStore().getAllItems());
    }

    /**
     * Refreshes the cloud entry before loadBanner, because loadBanner returns early while that
     * entry is disabled.
     */
    @Override
    public void onDataReady() {
        updateCloudVideoEntry();
        loadBanner();
    }

    @Override
    public void onPlayerReset() {

    }

    @Override
    public void onSeekRequest(long targetPositionSec) {

    }

    @Override
    public void showPlayer() {
        playerLayout.onEditEnd();
    }

    @Override
    public void showPlayerError() {
        setControlsEnabled(false);
        playerLayout.onDeleteStart();
    }

    @Override
    public void showPlayerLoading() {
        playerLayout.onShowMenu();
        setControlsEnabled(false);
    }

    @Override
    public void showDeviceOffline() {
        playerLayout.onRefresh();
    }

    @Override
    public void hidePlayer() {
        playerLayout.onLoadStart();
        setControlsEnabled(false);
    }

    @Override
    public void showPlayerStopped() {
        playerLayout.onLoadEnd();
    }

    @Override
    public void showPlayerFailed() {
        playerLayout.onDeleteStart();
        setControlsEnabled(false);
    }

    @Override
    public void onPlayerPrepared() {
        Logger.debug(TAG, "notifyPlayerPrepared");
    }

    @Override
    public void onPlayerStarting() {

    }

    /**
     * Enables the controls, turns the play entry into a pause entry and shows the controller's
     * speed; refreshPlayerLayoutUIState also calls this for a player that is already playing.
     */
    @Override
    public void onFirstFrameRendered() {
        Logger.debug(TAG, "notifyPlayerRenderedFirstFrame");

        setControlsEnabled(true);
        playerLayout.onSwipe();

        playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playerStartEntry.setTitle(R.string.pause);

        updateSpeedSelection();

        if (networkMonitor.isWifiConnected()) {
            playerLayout.onEditStart();
        }
    }

    @Override
    public void onPlayComplete() {
        Logger.debug(TAG, "notifySeekComplete");
        playerLayout.onSwipe();
    }

    @Override
    public void onPlaybackEnded() {
    }

    /**
     * Handles a chosen day: keeps the other date widgets in step, stops any recording, switches
     * the source, shows or requests the day's messages, then either requests the day's video list
     * or starts playback at a matching item.
     */
    @Override
    public void showToast(String day, int dayInfoFrom) {
        // The Alt value positions the calendar and picker, while the other parse is where the
        // ruler is placed and the start-item search begins.
        long timeInMills = playbackController.parseDayMillisAlt(day);
        long seekToMills = playbackController.parseDayMillis(day);
        String currentMonth = DateUtils2.getMonthText(day);

        Logger.debug(TAG, "dateText: " + day + ", monthText: " + currentMonth + ", from: " + dayInfoFrom);

        // 1: calendar, 2: horizontal date list, 3: date picker
        if (1 != dayInfoFrom) {
            // Each widget other than the origin is moved to the day; a calendar pick instead hides
            // the calendar overlay.
            calendarLayout.setSelectedCalendarTime(timeInMills);
        } else {
            calendarLayout.setVisibility(View.INVISIBLE);
        }

        if (3 != dayInfoFrom) {
            datePicker.setDate(timeInMills);
        }
        if (2 != dayInfoFrom) {
            dateListView.scrollToDate(day);
        }
        // Choosing the day that is already the source stops here, after the widgets have been
        // synced.
        if (TextUtils.equals(day, playbackController.getSource())) {
            Log.w(TAG, "onCalendarSelect has already select current date");
            return;
        }

        // An active recording is stopped and its UI reset before the source changes.
        if (playbackController.isStreamRecording()) {
            playbackController.stopRecord();
            recordListener.onStopRecord();
        }

        playbackController.setSource(day);
        playbackController.stop();

        timeRulerView.setVideoItemList(playbackController.getTimeItemStore().getAllItems());

        // Messages switch only when the activity's selected day changes; cached day info is shown
        // at once, otherwise a request for that day is sent.
        if (!TextUtils.equals(activity.getSelectedDay(), day)) {
            activity.setSelectedDay(day);
            DayMessageList.DayMessageInfo dayMessageInfo = activity.getDayMessageCache().get(day);
            if (null != dayMessageInfo) {
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
                timeRulerHelper.setMessages(dayMessageInfo.getMessages());
                updateRefreshState();
            } else {
                activity.requestDayMessages(day);
            }
        }

        // Product type "03" also needs the month's video list; when that month is not loaded the
        // ruler is positioned and the month requested, and the day check below still runs.
        if ("03".equals(playbackController.getCurrentItem().getProductInfo().getType())) {
            if (!activity.isMonthLoaded(currentMonth)) {
                timeRulerView.setCurrentTimeMillSec(seekToMills);
                playbackController.setTimeRulerView(timeRulerView);
                activity.requestMonthVideoList(currentMonth);
            }
        }

        // Without the day's list the ruler is parked at the chosen time, the list is requested and
        // playback is deferred, with showPlayer called while waiting.
        if (!activity.isDayLoaded(day)) {
            timeRulerView.setCurrentTimeMillSec(seekToMills);
            playbackController.setTimeRulerView(timeRulerView);

            activity.requestDayVideoList(day);

            showPlayer();

            return;
        }

        List<TimeItem> timeItemList = activity.getTimeItems(day);
        if (timeItemList.size() > 0) {
            // findStartTime returns -1 when no item matches seekToMills, and the day's first
            // item's start time is used instead; for items starting at a and b with no match,
            // playback starts at a.
            long timestampSec = TimeItem.findStartTime(timeItemList, seekToMills);
            if (-1 == timestampSec) {
                timestampSec = timeItemList.get(0).getStartTime();
            }

            timeRulerView.setCurrentTimeMillSec(timestampSec);
            playbackController.setTimeRulerView(timeRulerView);

            playbackController.start(timestampSec);

            playerLayout.onDismiss();

            // Any current record is added to the ruler so it appears with the day's items.
            if (playbackController.getCurrentRecord() != null) {
                timeRulerView.addItem(playbackController.getCurrentRecord());
            }
        } else {
            // A loaded day with no items shows the no-video state through resumePlayback.
            timeRulerView.setCurrentTimeMillSec(seekToMills);
            playbackController.setTimeRulerView(timeRulerView);

            resumePlayback();
        }
    }

    @Override
    public void enablePlayButton() {
        playerStartEntry.setEnabled(true);
    }

    @Override
    public void updateProgress(long currentMs, long totalMs) {

    }

    /**
     * Moves the picker and date strip to a day without touching playback.
     */
    @Override
    public void showTitle(String day) {
        long dayInMill = playbackController.parseDayMillisAlt(day);
        playbackController.parseDayMillis(day);
        datePicker.setDate(dayInMill);

        dateListView.scrollToDate(day);
    }

    /**
     * Feeds the time through the ruler's change listener, so the time label, seek time and
     * selected day follow as if the ruler had moved, then marks the day on the date strip.
     */
    @Override
    public void setProgress(long timeMillis) {
        timeChangeListener.onTimeChanged(timeMillis);
        dateListView.setCurrentDate(playbackController.formatDayTime(timeMillis));
    }

    @Override
    public void onPlayerEnded() {
        playerLayout.onDismiss();
        playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
        playerStartEntry.setTitle(R.string.play);
        setControlsEnabled(false);
    }

    /**
     * Stops playback if it is running, shows the no-video state, hides the network speed and
     * disables the controls.
     */
    @Override
    public void resumePlayback() {
        if (playbackController.isPlaying()) {
            playbackController.stop();
        }

        playerLayout.notifyPvrNoVideo(playbackController);
        networkSpeedView.setVisibility(View.INVISIBLE);

        setControlsEnabled(false);
    }

    @Override
    public void stopPlayback() {
        playerLayout.onDismiss();
    }

    /**
     * Positions from the player are dropped while the user drags the ruler, so the drag is not
     * pulled back to the playing time.
     */
    @Override
    public void onPlayingPosition(long currentTimeSec) {
        if (!timeRulerView.isTouchSeekMode()) {
            timeRulerView.setCurrentTimeMillSec(currentTimeSec);
        } else {
            Logger.info(TAG, "notifyPlayingPosition timeRulerView is touch seekMode: true. currentTimeSec: " + currentTimeSec);
        }
    }

    /**
     * A speed of zero or less hides the label; otherwise it shows the text from
     * formatNetworkSpeed.
     */
    @Override
    public void updateNetworkSpeed(int speed) {
        if (speed <= 0) {
            networkSpeedView.setVisibility(View.INVISIBLE);
        } else {
            networkSpeedView.setVisibility(View.VISIBLE);
            networkSpeedView.setText(DeviceUtils.formatNetworkSpeed(speed));
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(String msg) {

    }

    /**
     * Stops both spinners. An adapter without day info takes the activity's info, or an empty one
     * for the given day. An adapter already on that day is left unchanged; otherwise it switches,
     * caching a new empty info under the day when the activity has none.
     */
    @Override
    public void showMessageWithCode(String dayWhenResultDontContainsData, int code) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        try {
            if (null == messageAdapter.getDayMessageInfo()) {
                DayMessageList.DayMessageInfo dayMessageInfo = activity.getDayMessageInfo();
                if (null == dayMessageInfo) {
                    dayMessageInfo = new DayMessageList.DayMessageInfo(dayWhenResultDontContainsData);
                }

                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
            } else {
                if (TextUtils.equals(dayWhenResultDontContainsData, messageAdapter.getDayMessageInfo().getDay())) {
                    return;
                }

                DayMessageList.DayMessageInfo dayMessageInfo = activity.getDayMessageInfo();
                if (null == dayMessageInfo) {
                    dayMessageInfo = new DayMessageList.DayMessageInfo(dayWhenResultDontContainsData);
                    activity.getDayMessageCache().put(dayWhenResultDontContainsData, dayMessageInfo);
                }

                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
            }
        } finally {
            // Being in finally, this runs even on the early return for a day that is already
            // shown.
            updateRefreshState();
        }
    }

    /**
     * Reports the resumed flag; the ruler's time-change listener uses it to ignore changes while
     * the page is not resumed.
     */
    @Override
    public boolean isFullscreen() {
        return resumed;
    }

    /**
     * For a device that isStatusOnline and is not ready to play, ipcStatus 1, 2 and 3 each select
     * a player state. Any other value is logged and handled like 1.
     */
    private void refreshPlayerLayoutUIState() {
        playerLayout.setCameraInfo(activity.getPlayerHelper().getCurrentItem());
        playerLayout.hideControllers();
        // Off Wi-Fi the layout gets onScrollEnd before the playing-state branches run.
        if (!networkMonitor.isWifiConnected()) {
            playerLayout.onScrollEnd();
        }

        // Playing, ready or playable items take this branch; only playing enables controls, and
        // with queued items the entry shows play while disableControls limits the rest.
        if (playbackController.isPlaying() || playbackController.isReady() || playbackController.isCurrentItemPlayable()) {
            if (playbackController.isPlaying()) {
                onFirstFrameRendered();

                if (playbackController.hasPlayQueueItems()) {
                    disableControls();

                    playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playerStartEntry.setTitle(R.string.play);
                } else {
                    setControlsEnabled(true);

                    playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playerStartEntry.setTitle(R.string.pause);
                }
            } else if (playbackController.isCurrentItemPlayable()) {
                showPlayer();
            } else {
                onPlayComplete();
            }
        } else {
            playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
            playerStartEntry.setTitle(R.string.play);

            if (playbackController.getCurrentItem().isStatusOnline()) {
                int deviceStatus = playbackController.getCurrentItem().getIpcStatus();
                if (1 == deviceStatus) {
                    if (activity.getPlayRequest() == null) {
                        playerLayout.notifyPvrNoVideo(playbackController);
                    } else {
                        playerLayout.onEditEnd();
                    }
                } else if (2 == deviceStatus) {
                    playerLayout.onRefresh();
                } else if (3 == deviceStatus) {
                    playerLayout.onLoadEnd();
                } else {
                    Logger.warn(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
                    if (activity.getPlayRequest() == null) {
                        playerLayout.notifyPvrNoVideo(playbackController);
                    } else {
                        playerLayout.onEditEnd();
                    }
                }
            } else {
                playerLayout.onShowMenu();
            }
        }

        // The mute icon ends up mirroring the stored mute setting on every path.
        muteIcon.setSelected(activity.getMuteSettings().isMuted());
    }

    /**
     * Same enable rules as the playing branch of refreshPlayerLayoutUIState, but the play entry is
     * then set only by whether the controller has items, overriding what the earlier calls chose.
     */
    private void updatePlayControls() {
        if (playbackController.isPlaying()) {
            if (playbackController.hasPlayQueueItems()) {
                disableControls();
            } else {
                setControlsEnabled(true);
            }
        } else {
            setControlsEnabled(false);
        }

        playerStartEntry.setEnabled(playbackController.getItems().size() > 0);
    }

    /**
     * Load-more follows the adapter's hasMore. Pull-to-refresh is allowed only when the selected
     * day equals today in the controller's alternate day format.
     */
    private void updateRefreshState() {
        if (messageAdapter.hasMore()) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }

        String dayAlt = playbackController.formatDayTimeAlt(System.currentTimeMillis());
        if (TextUtils.equals(dayAlt, activity.getSelectedDay())) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * The failed view is matched by identity before the id switch, so a retry click returns before
     * reaching the switch.
     */
    @Override
    public void onClick(View v) {
        if (v == playerLayout.getFailedView()) {
            retryPlayback();
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.view_date:
            case R.id.view_open_calendar:
                PVRReporter.reportOpenCalendar(activity);
                calendarLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.view_control_open_cloud_video:
                PVRReporter.reportCloudVideo(activity);
                openCloudVideo();
                break;

            // The speed entry toggles the speed list and its own selected state; closing is
            // reported, opening is not.
            case R.id.view_control_open_pvr:
                View speedOptions = speedListView;
                if (speedOptions.getVisibility() == View.VISIBLE) {
                    PVRReporter.reportSpeedClose(activity);
                    speedOptions.setVisibility(View.INVISIBLE);
                    openPvrEntry.setSelected(false);
                } else {
                    speedOptions.setVisibility(View.VISIBLE);
                    openPvrEntry.setSelected(true);
                }
                break;

            // Tapping the record clock ends recording the same way the record entry does while
            // recording.
            case R.id.layout_record_clock:
                stopRecordAndNotify();
                break;

            case R.id.view_control_phone_video_record:
                toggleRecord();
                break;

            case R.id.view_control_snap_picture:
                PVRReporter.reportSnapshot(activity);
                takeSnapshot();
                break;

            default:
                // Unknown ids are logged with the field name that findFieldNameByValue finds in
                // R.id.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, id));
                break;
        }
    }

    /**
     * Hidden views decline the touch. Each visible touched view is first passed to
     * playerLayout.onViewClick with the resolution id, then the handler for the matching view
     * decides; those handlers return true for the gesture so its ACTION_UP reaches them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onViewClick(v, R.id.view_resolution);

        if (v == muteIcon) {
            return onMuteTouch(event);
        }

        if (v == playerStartEntry) {
            return onPlayTouch(event);
        }

        if (v == snapPictureView) {
            return onSnapTouch(event);
        }

        if (v == fullscreenIcon) {
            return onFullscreenTouch(event);
        }

        return false;
    }

    /**
     * Acts on release: flips the icon's selected state, stores it in the activity's mute settings
     * and applies it to the player.
     */
    private boolean onMuteTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean isMute = !muteIcon.isSelected();
            muteIcon.setSelected(isMute);
            activity.getMuteSettings().setMuted(activity, isMute);
            playbackController.setMute(isMute);
        }

        return true;
    }

    private boolean onFullscreenTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            PVRReporter.reportFullscreen(activity);

            activity.enterFullscreen();
        }

        return true;
    }

    /**
     * Ignored until initViews has found the title layout.
     */
    public void setTitleText(String text) {
        if (titleLayout != null) {
            titleLayout.setTitle(text);
        }
    }

    /**
     * On release: playing with nothing queued pauses, ending any recording first. Otherwise a
     * restore position above zero resumes from there; with none, resumePlayback shows the no-video
     * state and the play entry is disabled. Only the first two paths report the tap.
     */
    private boolean onPlayTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (playbackController.isPlaying() && playbackController.hasPlayQueueItems() == false) {
                if (playbackController.isStreamRecording()) {
                    playbackController.stopRecord();
                    // onError resets the record UI the same way stopping does.
                    recordListener.onError();
                }

                playbackController.pausePlayback();

                disableControls();
                playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                playerStartEntry.setTitle(R.string.play);
            } else {
                if (playbackController.getRestorePlayPosition() > 0) {
                    playbackController.restore();

                    updateControlsEnabled();
                    playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
                    playerStartEntry.setTitle(R.string.pause);
                } else {
                    resumePlayback();

                    playerStartEntry.setIcon(R.drawable.pvr_portrait_play_selector);
                    playerStartEntry.setTitle(R.string.play);
                    playerStartEntry.setEnabled(false);

                    return true;
                }
            }

            PVRReporter.reportPlayPause(activity);
        }

        return true;
    }

    /**
     * Without a capture task the touch is declined. On ACTION_DOWN the gesture is accepted only
     * inside the task's thumbnail area, and ACTION_UP opens the saved picture.
     */
    private boolean onSnapTouch(MotionEvent event) {
        Logger.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (screenshotTask == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return screenshotTask.containsPoint(event.getX(), event.getY());
        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
            String fileName = screenshotTask.getSavedPath();
            if (!TextUtils.isEmpty(fileName)) {
                // The file is put into TimestampedCache and the value put returns is what
                // GalleryActivity receives; nothing opens when no path was saved.
                GalleryActivity.start(activity, "photo.detail.directly", TimestampedCache.getInstance().put(new File(fileName)));
            }
            return true;
        }

        return false;
    }

    /**
     * Tells in-process receivers a message was read, carrying its id and date through
     * LocalBroadcastManager.
     */
    public void sendReadBroadcast(MessageRecord msgEntity) {
        Intent intent = new Intent("com.zennetra.picamera.action.READ_CHANGE");
        intent.putExtra("extra_message_id", msgEntity.getMessageId());
        intent.putExtra("EXTRA_MESSAGE_DATE", msgEntity.getMessageDate());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void onNoOp() {
    }

    /**
     * Without write permission it returns with no capture. A running capture is cancelled and
     * replaced; the animation shrinks from the full player to a third, e.g. 1080x607 to 360x202, a
     * shutter sound plays, and the capture runs on its own thread.
     */
    private void takeSnapshot() {
        if (PermissionUtils.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        playerLayout.hideControllers();

        if (screenshotTask != null && screenshotTask.isCapturing()) {
            screenshotTask.cancel();
        }

        screenshotTask = new PictureCaptureTask(snapPictureView);

        screenshotTask.setCallback(bitmapProvider);
        screenshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        screenshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapPictureView.setVisibility(View.VISIBLE);

        SoundPlayer.getInstance().play(R.raw.screenshot);

        Thread thread = new Thread(screenshotTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    /**
     * The play entry follows isStatusOnline rather than the playing state.
     */
    private void updateControlsEnabled() {
        boolean isPlaying = playbackController.isPlaying();

        phoneRecordEntry.setEnabled(isPlaying);
        snapPictureEntry.setEnabled(isPlaying);

        playerStartEntry.setEnabled(playbackController.getCurrentItem().isStatusOnline());
        openPvrEntry.setEnabled(isPlaying);
    }

    /**
     * Works like setControlsEnabled(false), except the play entry stays enabled when the device
     * isStatusOnline.
     */
    private void disableControls() {
        openPvrEntry.setEnabled(false);
        phoneRecordEntry.setEnabled(false);
        snapPictureEntry.setEnabled(false);

        playerStartEntry.setEnabled(playbackController.getCurrentItem().isStatusOnline());
    }

    /**
     * Start selects the record entry and shows the clock with the current duration. Pause, resume,
     * stop and error all deselect it, hide the clock and call onRecordStop with no file and false,
     * while onFileSaved passes the saved file and true.
     */
    private RecordCallback recordListener = new RecordCallback() {
        @Override
        public void onRecordStart() {
            phoneRecordEntry.setSelected(true);
            phoneRecordEntry.setTitle(R.string.video_stop_record);
            recordTimeView.setText(playbackController.getStreamRecordingDurationText());

            showRecordClock();
        }

        @Override
        public void onPauseRecord() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);

            hideRecordClock();

            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }

        @Override
        public void onResumeRecord() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);

            hideRecordClock();

            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }

        // Only refreshes the clock label with the given duration text.
        @Override
        public void onRecordSaved(long time, String durationText) {
            recordTimeView.setText(durationText);
        }

        @Override
        public void onFileSaved(File file) {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);

            hideRecordClock();

            playerLayout.onRecordStop(playbackController.getCurrentItem(), file, true);
        }

        @Override
        public void onStopRecord() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);

            hideRecordClock();

            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }

        @Override
        public void onError() {
            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);

            hideRecordClock();

            playerLayout.onRecordStop(playbackController.getCurrentItem(), null, false);
        }
    };

    private void hideRecordClock() {
        recordClockView.setVisibility(View.INVISIBLE);
    }

    private void showRecordClock() {
        recordClockView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the stream recording and reports the returned file through onFileSaved, which resets
     * the record UI.
     */
    private void stopRecordAndNotify() {
        File videoFile = playbackController.stopRecord();
        recordListener.onFileSaved(videoFile);
    }

    private void toggleRecord() {
        if (playbackController.isStreamRecording()) {
            stopRecordAndNotify();
        } else {
            startRecord();
        }
    }

    /**
     * The tap is reported before permission is checked. Without write permission the request
     * result is passed to setChannelIndex and recording does not start; a false from startRecord
     * shows a failure toast.
     */
    private void startRecord() {
        PVRReporter.reportRecord(activity);

        int requestCode = PermissionUtils.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (requestCode != PackageManager.PERMISSION_GRANTED) {
            playbackController.setChannelIndex(requestCode);
            return;
        }

        if (playbackController.startRecord(activity)) {
            recordListener.onRecordStart();
        } else {
            ToastUtil.show(activity.getString(R.string.record_failed));
        }
    }

    private boolean onIgnoredTouch(MotionEvent event) {
        event.getAction();

        return true;
    }

    /**
     * Fixes the label's width to the measured width of "00:00:00" at its text size plus a padding
     * dimension, and its height to the font's top-to-bottom span, so the width does not track the
     * changing digits.
     */
    private void setupRecordTimeView() {
        View textView = rootView.findViewById(R.id.view_phone_video_record_time_text);

        Paint paint = new Paint();
        paint.setTextSize(((TextView) textView).getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        ViewGroup.LayoutParams params = textView.getLayoutParams();

        Rect rect = new Rect();
        paint.getTextBounds("00:00:00", 0, 8, rect);
        params.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        textView.setLayoutParams(params);
    }

    /**
     * Sets the speed, record, snapshot and play entries together. The cloud entry is only turned
     * off here, when cloud features are disabled; enabling it is left to updateCloudVideoEntry.
     */
    private void setControlsEnabled(boolean enabled) {
        openPvrEntry.setEnabled(enabled);
        phoneRecordEntry.setEnabled(enabled);
        snapPictureEntry.setEnabled(enabled);
        playerStartEntry.setEnabled(enabled);
        if (DeviceUtils.isCloudFeatureDisabled()) {
            cloudVideoEntry.setEnabled(false);
        }
    }

    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRulerView;
    }

    /**
     * Selections not flagged as clicks are ignored; clicked dates are formatted as yyyyMMdd and
     * passed to showToast with origin 1.
     */
    private CalendarView.OnCalendarSelectListener calendarSelectListener = new CalendarView.OnCalendarSelectListener() {
        // Reused across selections; the formatter uses the default time zone rather than the
        // controller's.
        private Date date = new Date();
        private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        @Override
        public void onCalendarOutOfRange(Calendar calendar) {
        }

        @Override
        public void onCalendarSelect(Calendar calendar, boolean isClick) {
            if (!isClick) {
                return;
            }
            date.setTime(calendar.getTimeInMillis());
            String dateText = format.format(date);
            showToast(dateText, 1);
        }
    };

    @Override
    public void toggleFullscreen() {
        activity.enterFullscreen();
    }

    /**
     * Consumes back only to close an open calendar, leaving other presses to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Positions the ruler at the message time first. With the day's list loaded, items go to the
     * message play helper's locate and an empty list calls onItemSelect, both returning. Otherwise
     * onDismiss runs, type "03" also requests an unloaded month, and playMessage plays the
     * message.
     */
    private void seekToPosition(MessageRecord messageEntity, long timeInMillis) {
        String day = playbackController.formatDayTime(timeInMillis);
        String currentMonth = DateUtils2.getMonthText(day);
        timeRulerView.setCurrentTimeMillSec(timeInMillis);
        playbackController.setTimeRulerView(timeRulerView);

        if ("03".equals(playbackController.getCurrentItem().getProductInfo().getType())) {
            if (!activity.isMonthLoaded(currentMonth)) {
                playerLayout.onDismiss();
                activity.requestMonthVideoList(currentMonth);
            } else if (activity.isDayLoaded(day)) {
                List<TimeItem> timeItemList = activity.getTimeItems(day);
                if (timeItemList.size() > 0) {
                    activity.getMessagePlayHelper().locate(timeItemList, messageEntity, timeInMillis);

                    return;
                } else {
                    playerLayout.onItemSelect(playbackController.getCurrentItem(), messageEntity);

                    return;
                }
            } else {
                playerLayout.onDismiss();
            }
        } else {
            if (!activity.isDayLoaded(day)) {
                playerLayout.onDismiss();
            } else {
                List<TimeItem> timeItemList = activity.getTimeItems(day);
                if (timeItemList.size() > 0) {
                    activity.getMessagePlayHelper().locate(timeItemList, messageEntity, timeInMillis);

                    return;
                } else {
                    playerLayout.onItemSelect(playbackController.getCurrentItem(), messageEntity);

                    return;
                }
            }
        }

        activity.playMessage(messageEntity, timeInMillis);
    }

    /**
     * Fills the ruler with random items: a default TimeItem, then ten items from 8 hours before
     * now, each starting up to 2 hours after the cursor and lasting 1 ms to 2 hours, with the
     * cursor moved 20 minutes past each end.
     */
    private void addMockVideoItems() {
        List<TimeItem> videoItems = new ArrayList<>();
        videoItems.add(new TimeItem());

        long currentTime = System.currentTimeMillis() - 8L * 3600L * 1000;
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());

        for (int i = 0; i < 10; i++) {
            TimeItem videoItem = new TimeItem();
            videoItem.setStartTime(currentTime + random.nextInt(1000 * 3600 * 2));
            videoItem.setEndTime(videoItem.getStartTime() + 1 + random.nextInt(1000 * 3600 * 2));

            videoItems.add(videoItem);
            currentTime = videoItem.getEndTime() + 20L * 60 * 1000;
        }

        timeRulerView.setVideoItemList(videoItems);
    }

    /**
     * Without device capacity the entry is disabled. With modules enabled it is the cloud playback
     * entry. Otherwise no cloud recording and no cell disables it, no cloud recording with cell
     * makes it a top-up entry whose default icon is set only if no banner has loaded, and cloud
     * recording enables it. With capacity known, a disabled cloud service then disables and hides
     * it.
     */
    private void updateCloudVideoEntry() {
        CommonDeviceCapacity capacity = (CommonDeviceCapacity) playbackController.getCurrentItem().getIotDevice();
        if (capacity != null) {
            if (activity.isModulesEnabled()) {
                cloudVideoEntry.setEnabled(true);
                cloudVideoEntry.setIcon(R.drawable.portrait_cloud_video_selector);
                cloudVideoEntry.setTitle(activity.getString(R.string.cloud_video_playback));
            } else {
                if (!capacity.hasCloudRecording()) {
                    if (!capacity.hasCell()) {
                        cloudVideoEntry.setEnabled(false);
                    } else {
                        cloudVideoEntry.setEnabled(true);
                        cloudVideoEntry.setTitle(activity.getString(R.string.charge_flow));
                        if (null == bannerInfo) {
                            cloudVideoEntry.setIcon(R.drawable.portrait_topup_selector);
                        }

                        cloudVideoEntry.setEnabled(true);
                    }
                } else {
                    cloudVideoEntry.setEnabled(true);
                }
            }

            if (!CloudServiceUtil.isCloudServiceEnabled()) {
                cloudVideoEntry.setEnabled(false);
                cloudVideoEntry.setVisibility(View.GONE);
            }
        } else {
            cloudVideoEntry.setEnabled(false);
        }
    }

    /**
     * Fetched once per presenter and only while the cloud entry is enabled, with payment type 2
     * when cloud charging is required, else 1. The request runs on the io scheduler and reports on
     * the main thread, its disposable handed to the activity; onNext keeps the first banner of a
     * successful non-empty response, and onComplete loads its image into the entry icon with
     * Glide.
     */
    private void loadBanner() {
        if (null != bannerInfo) {
            Logger.debug(TAG, "retrieveBanner, bannerInfo is not null");
            return;
        }

        if (!cloudVideoEntry.isEnabled()) {
            Logger.debug(TAG, "retrieveBanner, openCloudVideoView enable state is false");
            return;
        }

        String deviceId = playbackController.getCurrentItem().getDeviceName();
        int paymentType = isCloudChargeRequired() ? 2 : 1;
        ApiClient.getInstance().getBannerConfig(deviceId, "playbackPagePayIcon", paymentType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<BannerList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        activity.addDisposable(d);
                    }

                    @Override
                    public void onNext(ApiResponse<BannerList> response) {
                        Logger.info(TAG, "retrieveBanner onNext");
                        if (null == response || !response.isSuccess()) {
                            return;
                        }

                        BannerList bannerList = response.getData();
                        if (null == bannerList || null == bannerList.getBanners() || bannerList.getBanners().isEmpty()) {
                            return;
                        }

                        bannerInfo = (PopupDisplayConfig) bannerList.getBanners().get(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.info(TAG, "retrieveBanner onComplete");
                        if (null != bannerInfo && !TextUtils.isEmpty(bannerInfo.getImageUrl())) {
                            Glide.with(activity).load(bannerInfo.getImageUrl()).into(cloudVideoEntry.getIconView());
                        }
                    }
                });
    }

    /**
     * Finds the option whose scale equals the controller speed within 0.0001, e.g. 0.25 picks
     * 1/4X, and sets the entry icon and list selection; a speed not in the list leaves both
     * unchanged.
     */
    private void updateSpeedSelection() {
        float playbackSpeed = playbackController.getSpeed();

        for (TextIconItem item : speedOptions) {
            if (Math.abs(item.getScale() - playbackSpeed) < 0.0001) {
                openPvrEntry.setIcon(item.getIconRes());
                speedListView.setSelectItem(item.getText());

                break;
            }
        }
    }

    /**
     * No selected day clears the ruler markers only. A missing or empty day info clears the
     * adapter and requests the day unless already requested. Otherwise markers are set, and the
     * adapter is rebound when empty, on another day, or holding a different info object for the
     * same day.
     */
    private void updateMessageList() {
        if (TextUtils.isEmpty(activity.getSelectedDay())) {
            timeRulerHelper.setMessages(null);
            return;
        }

        DayMessageList.DayMessageInfo dayMessageInfo = activity.getDayMessageInfo();
        if (null == dayMessageInfo || dayMessageInfo.getMessages().isEmpty()) {
            messageAdapter.setDayMessageInfo(null);
            messageAdapter.notifyDataSetChanged();

            if (!activity.isDayMessagesRequested(activity.getSelectedDay())) {
                activity.requestDayMessages(activity.getSelectedDay());
            }

            return;
        }

        timeRulerHelper.setMessages(dayMessageInfo.getMessages());

        if (messageAdapter.getDayMessageInfo() == null) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();

            return;
        }

        if (!TextUtils.equals(activity.getSelectedDay(), messageAdapter.getDayMessageInfo().getDay())) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } else {
            if (messageAdapter.getDayMessageInfo() != dayMessageInfo) {
                messageAdapter.setDayMessageInfo(dayMessageInfo);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The day comes from the controller's yyyyMMdd source parsed in its time zone, or from now
     * when there is no source; a parse failure gives time 0. The picker and calendar follow it,
     * the strip restores its saved scroll if still on that day or scrolls to it, and calendar
     * marks are refreshed.
     */
    private void updateDateView() {
        String source = playbackController.getSource();
        long time;
        if (!TextUtils.isEmpty(source)) {
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(playbackController.getTimeZone());
            try {
                time = format.parse(source).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                time = 0L;
            }
        } else {
            time = System.currentTimeMillis();
        }

        datePicker.setDate(time);
        calendarLayout.setSelectedCalendarTime(time);

        String day = playbackController.formatDayTimeAlt(time);
        if (TextUtils.equals(day, dateListView.getCurrentDateText()) && dateListView.getLayoutManager() != null && listState != null) {
            dateListView.getLayoutManager().onRestoreInstanceState(listState);
        } else {
            dateListView.scrollToDate(day);
        }

        updateCalendarScheme();
    }

    /**
     * Reloads ruler items, then positions the ruler and picker by the first available of: live
     * position when playing with an image, seek position, restore position, selected message time,
     * and the controller's default time. Positions of zero count as absent.
     */
    private void updateTimeRuler() {
        timeRulerView.setTimeZone(playbackController.getTimeZone());
        timeRulerView.setVideoItemList(playbackController.getTimeItemStore().getAllItems());

        if (playbackController.isPlaying() && playbackController.isVideoImageLoaded()) {
            timeRulerView.setCurrentTimeMillSec(playbackController.getCurrentPosition());
            datePicker.setDate(playbackController.getCurrentPosition());
        } else if (playbackController.getSeekPosition() > 0L) {
            timeRulerView.setCurrentTimeMillSec(playbackController.getSeekPosition());
            datePicker.setDate(playbackController.getSeekPosition());
        } else if (playbackController.getRestorePosition() > 0L) {
            timeRulerView.setCurrentTimeMillSec(playbackController.getRestorePosition());
            datePicker.setDate(playbackController.getRestorePosition());
        } else if (activity.getSelectedMessage() != null) {
            MessageRecord record = activity.getSelectedMessage();
            timeRulerView.setCurrentTimeMillSec(record.getGmtCreate());
            datePicker.setDate(record.getGmtCreate());
        } else {
            timeRulerView.setCurrentTimeMillSec(playbackController.getDefaultTime());
            datePicker.setDate(playbackController.getDefaultTime());
        }
    }

    /**
     * Tablets use lazydimen_100 for the title height, other devices lazydimen_144;
     * relayoutPlayerView reads this height afterwards.
     */
    private void adjustTitleHeight() {
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        params.height = ViewUtils.isTablet(activity) ? activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_100)
                : activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_144);
        titleLayout.setLayoutParams(params);
    }

    /**
     * Reads the player's ConstraintLayout ratio, which must look like "H,w:h" with non-zero parts,
     * and sizes the render from the screen width. 16:9 fills the width; any other ratio keeps a
     * 16:9 render at the player's height with equal side margins, e.g. width 1080 and "H,4:3" give
     * height 810, render width 1440 and margins of -180. The render sits below the title and the
     * layout then aligns to it.
     */
    private void relayoutPlayerView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        String dimensionRatio = layoutParams.dimensionRatio;

        if (TextUtils.isEmpty(dimensionRatio) || !dimensionRatio.contains("H,")) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        String[] tokens = dimensionRatio.replace("H,", "").trim().split(":");
        if (null == tokens || 2 != tokens.length) {
            Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        // Non-numeric parts make parseInt throw NumberFormatException, which is not caught here.
        int ratioWidth = Integer.parseInt(tokens[0]);
        int ratioHeight = Integer.parseInt(tokens[1]);
        if (0 == ratioWidth || 0 == ratioHeight) {
            Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        int playerLayoutWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer math truncates: width 1080 with 16:9 gives 1080 * 9 / 16 = 607.
        int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;

        TextureView videoRender = activity.getVideoRender();
        ViewGroup.MarginLayoutParams videoRenderParams = (ViewGroup.MarginLayoutParams) videoRender.getLayoutParams();
        videoRenderParams.topMargin = titleLayout.getLayoutParams().height;

        if (16 == ratioWidth && 9 == ratioHeight) {
            videoRenderParams.width = playerLayoutWidth;
            videoRenderParams.height = playerLayoutHeight;
            videoRenderParams.leftMargin = 0;
            videoRenderParams.rightMargin = 0;
        } else {
            videoRenderParams.height = playerLayoutHeight;
            videoRenderParams.width = videoRenderParams.height * 16 / 9;
            videoRenderParams.leftMargin = (playerLayoutWidth - videoRenderParams.width) / 2;
            videoRenderParams.rightMargin = videoRenderParams.leftMargin;
        }

        Logger.debug(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight + ", playerLayoutWidth: " + playerLayoutWidth
                + ", playerLayoutHeight: " + playerLayoutHeight + ", params.width: " + videoRenderParams.width + ", params.height: " + videoRenderParams.height);

        videoRender.setLayoutParams(videoRenderParams);
        playerLayout.alignMargins(videoRender);
    }

    /**
     * Retries from the failed view and does nothing while playing. A device that is not
     * isStatusOnline first has its status queried, and a successful query may call back into this
     * method. Otherwise playback restarts at the ruler's time, requesting the month or day list
     * when it is not loaded.
     */
    private void retryPlayback() {
        if (playbackController.isPlaying()) {
            return;
        }

        if (!playbackController.getCurrentItem().isStatusOnline()) {
            requestDevicePlayback();
            return;
        }

        long currentTimeMillSec = timeRulerView.getCurrentTimeMillSec();
        String newDay = playbackController.formatDayTime(currentTimeMillSec);
        timeRulerView.setCurrentTimeMillSec(currentTimeMillSec);
        playbackController.setSource(newDay);
        playbackController.setTimeRulerView(timeRulerView);

        if ("03".equals(playbackController.getCurrentItem().getProductInfo().getType())) {
            if (!activity.isMonthLoaded(DateUtils2.getMonthText(newDay))) {
                activity.requestVideoList(currentTimeMillSec);
                playerStartEntry.setEnabled(true);
                showPlayer();
                return;
            }
        }

        if (!activity.isDayLoaded(newDay)) {
            activity.requestVideoList(currentTimeMillSec);
            playerStartEntry.setEnabled(true);
            showPlayer();
            return;
        }

        List<TimeItem> timeItems = activity.getTimeItems(newDay);
        if (timeItems.isEmpty()) {
            playerStartEntry.setEnabled(false);
            resumePlayback();
            return;
        }

        playbackController.start(currentTimeMillSec);
        playerStartEntry.setIcon(R.drawable.pvr_portrait_pause_selector);
        playerStartEntry.setTitle(R.string.pause);

        showPlayer();
    }

    /**
     * Asks the device for its status; results arriving after onStop are dropped by the started
     * check. A missing device or failed query shows the error layout. Success stores the status
     * and, if the device is online and idle, calls retryPlayback, which then passes its online
     * check; still offline gets onShowMenu with controls disabled.
     */
    private void requestDevicePlayback() {
        final CameraInfo cameraInfo = playbackController.getCurrentItem();
        final BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            playerLayout.onDeleteStart();
            return;
        }
        device.queryDeviceStatus(new CameraSettings.ExtendedSettingsCallback() {

            @Override
            public void onFailed() {
                if (!started) {
                    return;
                }

                playerLayout.onDeleteStart();
            }

            @Override
            public void onSuccess(int value) {
                if (!started) {
                    return;
                }

                cameraInfo.getDeviceInfo().setStatus(value);

                if (cameraInfo.isStatusOnline()) {
                    if (!playbackController.isPlaying()) {
                        retryPlayback();
                    }
                } else {
                    playerLayout.onShowMenu();
                    setControlsEnabled(false);
                }
            }
        });
    }

    /**
     * Wires the three date sources: the strip reports with origin 2, the arrow picker converts its
     * time with formatDayTimeAlt and reports 3, and the calendar listener reports 1. The calendar
     * icon and picker both open the calendar through onClick, and the picker's maximum is the
     * current time.
     */
    private void initCalendarAndDate() {
        View calendarIcon = rootView.findViewById(R.id.view_open_calendar);
        calendarIcon.setOnClickListener(this);
        dateListView = rootView.findViewById(R.id.view_horizontal_date_list);
        dateListView.scrollToDate(playbackController.formatDayTimeAlt(System.currentTimeMillis()));
        dateListView.setOnDateChangedListener(new PVRHorizontalDateView.DateChangedListener() {
            @Override
            public void onDateChanged(String day) {
                PVRReporter.reportDateChange(activity);
                showToast(day, 2);
            }
        });

        datePicker = rootView.findViewById(R.id.view_date);
        datePicker.setOnClickListener(this);
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setOnDateChangedListener(new DateArrowPicker.DateChangeListener() {
            @Override
            public void onDateChanged(long oldValue, long newValue) {
                String day = playbackController.formatDayTimeAlt(newValue);
                showToast(day, 3);
            }
        });

        calendarLayout = rootView.findViewById(R.id.layout_calendar);
        calendarLayout.setOnMonthChangeListener(activity.getMonthChangeListener());
        calendarLayout.setOnCalendarSelectListener(calendarSelectListener);
        // Taps on dates without a record mark show a no-data toast.
        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                if(!calendar.hasScheme()){
                    ToastUtil.show(activity.getString(R.string.the_day_no_found_data));
                }
            }
        });
    }

    /**
     * Marks each record date from the activity on the calendar, keyed by the Calendar's toString,
     * replacing earlier marks; dates with equal strings share one entry, and month is only logged.
     */
    private void updateCalendarScheme() {
        String month = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        long[] dates = activity.getRecordDates();
        Logger.debug(TAG, "month: " + month + ", dataList size: " + dates.length);

        Map<String, Calendar> map = new ArrayMap<>();
        for (long time : dates) {
            Calendar calendar = new Calendar(time, time + "");
            map.put(calendar.toString(), calendar);
        }
        calendarLayout.setSchemeCalender(map);
    }

    /**
     * Ruler moves are ignored while the page is not resumed or the ruler is zooming. Otherwise the
     * hide timer restarts, the time label shows HH:mm:ss in the controller's zone, and the
     * activity's seek time is updated in place.
     */
    private TimeRulerView.OnTimeChangeListener timeChangeListener = new TimeRulerView.OnTimeChangeListener() {
        @Override
        public void onTimeChanged(long timeMillSec) {
            if(!isFullscreen()){
                return;
            }

            if (timeRulerView.isZooming()) {
                return;
            }

            activity.resetHideTimer();

            // Integer division by 86,400,000 counts whole days since the epoch in UTC, e.g.
            // 172,800,000 ms gives day 2; the strip is changed only when that differs from its
            // current value.
            if (null != dateListView && dateListView.getCurrentTime() != timeMillSec / (24 * 60 * 60 * 1000L)) {
                dateListView.setCurrentDate(playbackController.formatDayTime(timeMillSec));
            }

            Date seekTime = activity.getSeekTime().getDate();
            seekTime.setTime(timeMillSec);
            timeFormat.setTimeZone(playbackController.getTimeZone());
            timeView.setText(timeFormat.format(seekTime));

            activity.getSeekTime().setDate(seekTime);

            // Entering another day requests its messages before making it the selected day.
            String dayText = playbackController.formatDayTime(timeMillSec);
            if (!TextUtils.equals(activity.getSelectedDay(), dayText)) {
                activity.requestDayMessages(dayText);
                activity.setSelectedDay(dayText);
            }
        }
    };

    /**
     * Logs the reported month against the calendar's displayed month and re-applies the record
     * marks.
     */
    @Override
    public void showWarning(String day) {
        Logger.debug(TAG, "notifyUpdateMonthDate month: " + day + ", curMonth: " + String.format("%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth()));

        updateCalendarScheme();
    }

    /**
     * Linear search of the adapter's messages by id, returning -1 for a null id, no day info or no
     * match; playItem scrolls only for positions above 0.
     */
    private int findMessagePosition(Long msgId) {
        int position = -1;
        Logger.debug(TAG, "initMessageId:" + msgId);
        if (msgId == null) {
            return position;
        }
        DayMessageList.DayMessageInfo dayMessageInfo = messageAdapter.getDayMessageInfo();
        if (dayMessageInfo == null) {
            return position;
        }
        List<MessageRecord> list = dayMessageInfo.getMessages();

        for (int i = 0; i < list.size(); i++) {
            if (msgId.longValue() == messageAdapter.getMessageAt(i).getMessageId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Rebuilds the clock and record entry from the controller's recording state, matching what
     * onRecordStart and onStopRecord set.
     */
    private void updateRecordState() {
        if (playbackController.isStreamRecording()) {
            showRecordClock();

            phoneRecordEntry.setSelected(true);
            phoneRecordEntry.setTitle(R.string.video_stop_record);
            recordTimeView.setText(playbackController.getStreamRecordingDurationText());
        } else {
            hideRecordClock();

            phoneRecordEntry.setSelected(false);
            phoneRecordEntry.setTitle(R.string.video_record);
        }
    }

    /**
     * Sub-devices read the cache under their parent's and their own device names, giving null
     * without a parent; other devices use the activity's copy. saveCloudVipInfo writes to the same
     * places.
     */
    private VipInfo getCloudVipInfo(CameraInfo cameraInfo) {
        VipInfo vipInfo = null;
        if (cameraInfo.isSubDevice()) {
            CameraInfo nvr = cameraInfo.getParent();
            if (nvr != null) {
                vipInfo = DeviceRecordCache.getInstance().getRecord(nvr.getDeviceName(), cameraInfo.getDeviceName());
            }
        } else {
            vipInfo = activity.getCloudVipInfo();
        }
        return vipInfo;
    }

    private void saveCloudVipInfo(CameraInfo cameraInfo, VipInfo info) {
        if (cameraInfo.isSubDevice()) {
            if (cameraInfo.getParent() != null) {
                DeviceRecordCache.getInstance().putRecord(cameraInfo.getParent().getDeviceName(), cameraInfo.getDeviceName(), info);
            }
        } else {
            activity.setCloudVipInfo(info);
        }
    }

    /**
     * The right button opens the cloud market only for single-channel items, for the parent NVR
     * when the item is a sub-device and for the camera otherwise; other items get a toast.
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
                if (playbackController.getCurrentItem().isSingleChannel()) {
                    if (playbackController.getCurrentItem().isSubDevice()) {
                        CameraInfo nvr = playbackController.getCurrentItem().getParent();
                        if (nvr != null) {
                            CloudMarketActivity.startForNvr(activity, nvr.getDeviceName(), nvr.getIotId());
                        } else {
                            Logger.warn(TAG, "onRightButtonClick: nvr info is null.");
                        }

                    } else {
                        CloudMarketActivity.startForCamera(activity, playbackController.getCurrentItem());
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }

            }
        });
    }

    /**
     * Routes like showOpenCloudDialog, with the expiry date filled into the hint and a renew
     * button.
     */
    private void showCloudExpireDialog(String expireDate) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(String.format(activity.getString(R.string.tip_cloud_video_expire), expireDate))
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
                if (playbackController.getCurrentItem().isSingleChannel()) {
                    if (playbackController.getCurrentItem().isSubDevice()) {
                        CameraInfo nvr = playbackController.getCurrentItem().getParent();
                        if (nvr != null) {
                            CloudMarketActivity.startForNvr(activity, nvr.getDeviceName(), nvr.getIotId());
                        } else {
                            Logger.warn(TAG, "onRightButtonClick: nvr info is null.");
                        }
                    } else {

                        CloudMarketActivity.startForCamera(activity, playbackController.getCurrentItem());
                    }
                } else {
                    ToastUtil.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    /**
     * Charge-required devices go to flow charging. Others use cached VIP info when present;
     * otherwise the loading view shows while DeviceInfoLoader fetches it. A result is cached and
     * processed only if the page is still resumed, and a failure opens cloud video directly.
     */
    private void openCloudVideo() {
        if (isCloudChargeRequired()) {
            CloudMarketActivity.startFlowCharge(activity, playbackController.getCurrentItem().getIotId(), playbackController.getCurrentItem().getDeviceName());
        } else {
            final CameraInfo cameraInfo = playbackController.getCurrentItem();
            VipInfo vipInfo = getCloudVipInfo(cameraInfo);
            if (vipInfo != null) {
                processCloudVipInfo(vipInfo);
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
            DeviceInfoLoader.loadDeviceInfo(cameraInfo, new ResultCallback() {
                @Override
                public void onSubscribe(Disposable d) {
                    SubscriptionHelper.track(this, d);
                }

                @Override
                public void onResult(final VipInfo info) {
                    Logger.debug(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + info.toString());
                    saveCloudVipInfo(cameraInfo, info);

                    loadingView.setVisibility(View.GONE);
                    if (!resumed) {
                        return;
                    }
                    processCloudVipInfo(info);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    loadingView.setVisibility(View.GONE);
                    CloudVideoActivity.start(activity, playbackController.getCurrentItem());
                    Logger.debug(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
                }
            });
        }
    }

    /**
     * Unexpired VIP opens cloud video and finishes this activity. Expired VIP asks whether records
     * exist in the last two months: if so cloud video opens without finishing, otherwise the renew
     * dialog shows the expiry date as yyyy-MM-dd.
     */
    private void processCloudVipInfo(VipInfo vipInfo) {
        Logger.debug(TAG, "processOpenCloudVideoActivity, CloudVipExpireInfo:" + vipInfo.toString());
        final VipInfo info = vipInfo;
        if (!vipInfo.isExpired()) {
            CloudVideoActivity.start(activity, playbackController.getCurrentItem());
            activity.finish();
        } else {
            if (vipInfo.isExpired())
            {
                activity.getCloudRecordManager().queryLast2MonthRecordFlag(playbackController.getCurrentItem().getIotId(), new CloudVideoRecordManager.RecordFlagListener() {
                    @Override
                    public void onResult(boolean lastRecordFlag) {
                        Logger.info(TAG, "queryLast2MonthRecordFlag finish:" + lastRecordFlag);
                        if (lastRecordFlag) {
                            CloudVideoActivity.start(activity, playbackController.getCurrentItem());
                        } else {
                            String dateStr = DateFormatUtils.format(info.getExpireDate(), "yyyy-MM-dd");
                            showCloudExpireDialog(dateStr);
                        }
                    }
                });
            } else {
                showOpenCloudDialog();
            }
        }
    }

    /**
     * Stops both spinners. A different info object or day, an old size of 0 or an empty list
     * rebinds the adapter; otherwise only new rows are inserted, e.g. lastSize 20 with 35 messages
     * inserts 15 rows at 20. The selected message is scrolled to when found past the first row,
     * then refresh rules and ruler markers are updated.
     */
    @Override
    public void playItem(DayMessageList.DayMessageInfo dayMessageInfo, int lastSize) {
        Logger.debug(TAG, "dayMessageInfo: " + dayMessageInfo + ", oldListSize: " + lastSize);

        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if (null == messageAdapter.getDayMessageInfo()
                || messageAdapter.getDayMessageInfo() != dayMessageInfo
                || !TextUtils.equals(dayMessageInfo.getDay(), messageAdapter.getDayMessageInfo().getDay())
                || 0 == lastSize
                || dayMessageInfo.getMessages().isEmpty()) {
            messageAdapter.setDayMessageInfo(dayMessageInfo);
            messageAdapter.notifyDataSetChanged();
        } else {
            if (dayMessageInfo.getMessages().size() > lastSize) {
                int increaseCount = dayMessageInfo.getMessages().size() - lastSize;

                messageAdapter.notifyItemRangeInserted(lastSize, increaseCount);
            }
        }

        MessageRecord messageEntity = activity.getSelectedMessage();
        if (null != messageEntity
                && !messageAdapter.getDayMessageInfo().getMessages().isEmpty()) {
            int position = findMessagePosition(messageEntity.getMessageId());
            if (position > 0) {
                messageListView.scrollToPosition(position);
            }
        }

        updateRefreshState();

        timeRulerHelper.setMessages(dayMessageInfo.getMessages());
    }

    /**
     * Exposes recordListener so other code can drive the same record UI updates used here.
     */
    @Override
    public RecordCallback getRecordListener() {
        return recordListener;
    }

    @Override
    public PvrPlaylist getPlaylist() {
        return timeRulerHelper;
    }

    @Override
    public CameraPortraitPlayerLayout getPlayerLayout() {
        return playerLayout;
    }
}
