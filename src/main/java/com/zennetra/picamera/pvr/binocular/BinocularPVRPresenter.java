/*
 * Runs one playback channel of a multi-channel screen for recorded video. It owns a
 * PvrPlayerHelper, binds it to a PVRPlayerView, and loads per-day lists of recorded time segments
 * and event messages, which it draws on time rulers. Segment requests go through requestManager,
 * which holds one current strategy at a time. Each async callback acts only if its strategy is
 * still current, then recycles it; failures are retried through delayed handler messages until a
 * counting wrapper reaches three. Message-list requests follow the same pattern with
 * curMessageListStrategy and RetryMessageListStrategy. bindPlayerView must run before any method
 * that touches playerView, and most outward notifications reach callback only while this channel
 * holds the activity's focus index.
 */
package com.zennetra.picamera.pvr.binocular;

import android.net.ConnectivityManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthTimeData;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.binocular.DisplayStyle;
import com.zennetra.picamera.cloudvideo.CloudRecordFileItem;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotrequest.message.MessageListRequest;
import com.zennetra.picamera.iotrequest.message.IotMessage;
import com.zennetra.picamera.iotresponse.message.MessageListResponse;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.listener.PlayerControlListener;
import com.zennetra.picamera.nvr.listener.ViewClickListener;
import com.zennetra.picamera.base.Disposable2;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.base.PvrListView;
import com.zennetra.picamera.base.PvrPlayer;
import com.zennetra.picamera.pvr.DayMessageList;
import com.zennetra.picamera.pvr.PlaybackLocator;
import com.zennetra.picamera.pvr.PvrPlaylist;
import com.zennetra.picamera.pvr.PvrPlayerHelper;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.pvr.binocular.view.PVRPlayerView;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;

import com.zennetra.picamera.utils.DataFlowUtils;
import com.zennetra.picamera.utils.DateUtils2;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BinocularPVRPresenter implements PlayerControlListener, ZoomableTextureView.OnZoomListener, MessageHandler.HandlerCallback {
    private static final String TAG = "g";
    /**
     * What-codes for handler messages, routed by handleMessage. Each new request removes any
     * pending retry of its kind, and each retry is scheduled with removeMessages first, so at most
     * one retry of each kind is pending.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    public static final int MSG_RETRY_TIME_ITEM_LIST = 2;
    public static final int MSG_RETRY_MESSAGE_LIST = 3;
    private static final int MSG_PERIODIC_REFRESH = 4;
    private BinocularPVRActivity activity;
    /**
     * 显示的通道的序号
     */
    private int position;
    /**
     * Stays null until bindPlayerView runs, so every method that draws on the view depends on that
     * call having been made first.
     */
    private PVRPlayerView playerView;
    /**
     * Set only by setCameraInfo. getRecordType treats a null value the same as an unsupported
     * model.
     */
    private CameraInfo cameraInfo = null;
    private ViewClickListener gestureListener;
    private PlayerControlListener callback;
    /**
     * Taken from the application's device manager. Every list request checks isConnected first,
     * and while disconnected the request is dropped; only the current strategy is kept for later.
     */
    private NetworkMonitor2 networkMonitor = null;
    /**
     * Set by stopPlay to the playing position, or -1 if nothing was playing.
     * startPlayerOrRequestList resumes from it only when it is greater than 0, so both -1 and the
     * initial 0 fall back to the current or first record.
     */
    private long seekTimeMillis = 0;
    private PvrPlayerHelper player;
    /**
     * Converts the cached message records of a day into TimeItems so they can be marked on the
     * ruler beside the video segments.
     */
    private PvrPlaylist messageListManager = null;
    /**
     * Five worker threads, handed to the time-item request helpers through getExecutor. release
     * shuts the pool down, so the presenter cannot be reused after release.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Per-date message cache. requestMessageList creates the entry for a date before sending, and
     * onResponse looks that entry up by the request's date to store tokens and messages.
     */
    private DayMessageList messageListCache = new DayMessageList();
    /**
     * Selects cloud or device record queries, the callback class used in requestTimeItemListAsync,
     * and the record type reported by getRecordType.
     */
    private boolean cloudMode = false;
    /**
     * 视频列表请求帮助类.
     */
    private CloudResponseStrategyHelper requestManager = null;
    /**
     * Delivers delayed retry and refresh messages back to handleMessage on this presenter.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * When the connection returns on Wi-Fi while the player is playing, the view's
     * onRefreshComplete is called. notifyPlayerRenderedFirstFrame makes the same view call when on
     * a mobile network.
     */
    private NetworkStateListener networkListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChange(int networkType, boolean isConnected) {
            if (isConnected && networkType == ConnectivityManager.TYPE_WIFI) {
                if (player != null && player.isPlaying()) {
                    playerView.onRefreshComplete();
                }
            }
        }
        @Override
        public void onNoConnectivity() {
        }
    };

    /**
     * Player errors are split on the current camera's online flag. An online camera reports a
     * fatal error, while an offline one is shown in the offline state.
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {
        @Override
        public void onPlayerError(PlayerException exception) {
            Logger.debug(TAG, "onFatalError：" + exception.toString());
            if (player.getCurrentItem().isOnline()) {
                notifyPlayerOnFatalError();
            } else {
                notifyOffline();
            }
        }

        @Override
        public void onPlaybackStopped() {
        }

        @Override
        public void onPlayerErrorRetry(PlayerException exception, long delayTimeMillSec) {
            // The restart is posted on the view after a fixed 1000 ms, and delayTimeMillSec is
            // only logged. The loading state is shown first, so the view stays in loading until
            // restartPlayerTask runs.
            Logger.info(TAG, "tryRestartPlayer：" + exception.toString() + ", delayTimeMillSec:" + delayTimeMillSec);
            if (player.getCurrentItem().isOnline()) {
                playerView.onEditEnd();
                playerView.postDelayed(restartPlayerTask, 1000);
                notifyPlayerRestarting();
            } else {
                notifyOffline();
            }
        }
    };
    /**
     * Checks player for null because the task runs later on the view's queue.
     */
    private Runnable restartPlayerTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.restart();
            }
        }
    };

    /**
     * Each time the player is prepared, mute is set again from the startup config flag. This
     * replaces any value set earlier through setAudioEnabled.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            player.setMute(App.getInstance().getStartupConfig().isEnabled());
        }
    };

    /**
     * Only READY and BUFFERING are handled: READY goes to notifyVideoReady, BUFFERING shows
     * loading, and every other state is ignored.
     */
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if (state == LVPlayerState.STATE_READY.getValue()) {
                notifyVideoReady();
            } else if (state == LVPlayerState.STATE_BUFFERING.getValue()) {
                showPlayerLoading();
            }
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onFirstPicShow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
            notifyPlayerRenderedFirstFrame();
        }
    };

    /**
     * When a record finishes, playback continues at the next recorded moment. The search starts
     * one second after the finished record's end; for a record ending at 10:00:00.000 it looks
     * from 10:00:01. If the item found there starts later, say at 10:05:00, playback jumps to that
     * start. If no item is found, the empty state is shown.
     */
    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            // Any stream recording is stopped before the source switches to the next position.
            if (player.isStreamRecording()) {
                player.stopRecord();
            }
            Logger.debug(TAG, "onCompletionListener onCompletion");
            long currentPosition = player.getCurrentRecord().getEndTime() + 1000;
            List<TimeItem> timeItems = player.getItems();
            PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
            timeRulerView.getLeftTime();
            long rightTime = timeRulerView.getRightTime();
            TimeItem itemTo = TimeItem.findAtOrAfter(timeItems, currentPosition);
            if (itemTo == null) {
                playerView.onConfirm();
            } else {
                if (!itemTo.contains(currentPosition)) {
                    currentPosition = itemTo.getStartTime();
                }
                Logger.info(TAG, "onCompletionListener onCompletion:startTime" + currentPosition + ", viewRightTime:" + rightTime + ", is (startTime < viewRightTime):" + (currentPosition < rightTime));
                // The source date is recomputed from the new position, and the ruler is reattached
                // before startPlayAt, as playCurrentPosition also does.
                player.setSource(player.formatDayTime(currentPosition));
                timeRulerView.setCurrentTimeMillSec(currentPosition);
                player.setTimeRulerView(timeRulerView);
                startPlayAt(currentPosition);
                showPlayerLoading();
            }
        }
    };
    private MessageListResponseStrategy curMessageListStrategy = null;

    /**
     * Decides where to play for a selected message. The listener gives the locator the player and
     * the activity's ruler, and tells it what to do when no video covers the event.
     */
    private PlaybackLocator playbackLocator = new PlaybackLocator(new PlaybackLocator.PlaybackLocatorListener() {
        @Override
        public void updateLoadingState() {
            // Both branches make the same loading-state view call, whether or not the video image
            // has loaded.
            if (player.isVideoImageLoaded()) {
                playerView.onEditEnd();
            } else {
                playerView.onEditEnd();
            }
        }

        @Override
        public PvrPlayer getPlayer() {
            return player;
        }

        @Override
        public void notifyNoVideo(MessageRecord record) {
            // Chooses how to look for video when the locator finds none. With no cached items, it
            // requests the segment list for the event's day. If the event is later than the last
            // cached item's end, for example an event at 14:30 after a last item ending at 14:00,
            // a fresh file list is requested. Otherwise it shows the message or the empty state.
            long timeCreated;
            List<TimeItem> items = player.getItems();
            if (items == null || items.isEmpty()) {
                timeCreated = record.getGmtCreate();
                requestTimeItemAtTime(record, timeCreated);
            } else {
                TimeItem tailItem = items.get(items.size() - 1);
                timeCreated = record.getGmtCreate();
                if (timeCreated > tailItem.getEndTime()) {
                    Logger.info(TAG, "notifyNoVideo request pvr record file list. gmtCreate: " + timeCreated + ", lastTimeItem.endTime: " + tailItem.getEndTime());
                    requestFileListAtTime(record, timeCreated);
                } else {
                    showPlaybackOrEmpty(player.getCurrentItem(), record);
                }
            }
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return activity.getTimeRulerView();
        }
    });


    /**
     * The player is created before bindPlayerCallbacks so the listeners attach to a live player.
     * The network listener added here is removed in release. Only one of the two request-helper
     * set-ups runs, chosen by isCloudPlayback.
     */
    public BinocularPVRPresenter(BinocularPVRActivity activity, boolean isCloudPlayback, PlayerControlListener callback) {
        this.activity = activity;
        this.callback = callback;
        player = new PvrPlayerHelper(LVDecoderStrategy.LV_DECODER_STRATEGY_FORCE_SOFT, isCloudPlayback, 100 * 1000);
        player.createPlayer();
        this.cloudMode = isCloudPlayback;
        bindPlayerCallbacks();
        networkMonitor = App.getInstance().getDeviceManager();
        networkMonitor.addListener(networkListener);
        messageListManager = new PvrPlaylist();
        if (isCloudPlayback) {
            // In cloud mode, segments are cloud record files queried by day. saveTimeItems puts
            // non-null results into the player's time-item store, and a null player gives an empty
            // ApiResponse instead of a query.
            VideoTimeItemRequestHelper<CloudRecordFileItem> timeItemHelper = new VideoTimeItemRequestHelper<CloudRecordFileItem>(new VideoTimeItemRequestHelper.TimeItemDataSource<CloudRecordFileItem>() {
                @Override
                public ApiResponse<List<CloudRecordFileItem>> loadTimeItems(String dateText, int refreshMode) {
                    if (player != null) {
                        return player.queryCloudRecordsByDay(dateText, refreshMode);
                    } else {
                        Logger.error(TAG, "queryTimeItemListSync, player is null");
                        return new ApiResponse<>();
                    }
                }

                @Override
                public void saveTimeItems(String dateText, List<CloudRecordFileItem> items) {
                    Logger.info(TAG, "updateVideoDataManager:");
                    if (items != null) {
                        cacheTimeItems(dateText, items);
                    }
                }

                @Override
                public ExecutorService getExecutor() {
                    return executor;
                }
            });
            requestManager = new CloudResponseStrategyHelper<CloudRecordFileItem>(this, timeItemHelper);
        } else {
            // In device mode, segments are TimeItems queried by day from the device. The caching
            // and the null-player fallback match the cloud branch.
            VideoTimeItemRequestHelper<TimeItem> timeItemHelper = new VideoTimeItemRequestHelper<TimeItem>(new VideoTimeItemRequestHelper.TimeItemDataSource<TimeItem>() {
                @Override
                public ApiResponse<List<TimeItem>> loadTimeItems(String dateText, int refreshMode) {
                    if (player != null) {
                        return player.queryTimeItemsByDay(dateText, refreshMode);
                    } else {
                        Logger.error(TAG, "queryTimeItemListSync, player is null");
                        return new ApiResponse<>();
                    }
                }

                @Override
                public void saveTimeItems(String dateText, List<TimeItem> items) {
                    if (items != null) {
                        cacheTimeItems(dateText, items);
                    }
                }

                @Override
                public ExecutorService getExecutor() {
                    return executor;
                }
            });
            requestManager = new CloudResponseStrategyHelper<TimeItem>(this, timeItemHelper);
        }
    }

    private void setCurMessageListStrategy(MessageListResponseStrategy strategy) {
        curMessageListStrategy = strategy;
    }

    /**
     * Writes to the player view's own ruler, which is a different object from
     * activity.getTimeRulerView().
     */
    private void setTimeRulerItemList(List<? extends TimeItem> items) {
        playerView.getTimeRulerView().setVideoItemList(items);
    }

    /**
     * The strategy becomes current before the network check. A request dropped while disconnected
     * can therefore still be reissued by retryCurrentMessageList, or by a retry handler that
     * compares against this strategy.
     */
    private void requestMessageList(String dateText, int nextToken, MessageListResponseStrategy strategy) {
        Logger.debug(TAG, "dateText: " + dateText + ", nextToken: " + nextToken + ", strategy: " + strategy);
        setCurMessageListStrategy(strategy);
        handler.removeMessages(MSG_RETRY_MESSAGE_LIST);
        if (!networkMonitor.isConnected()) {
            Log.w(TAG, "requestMessageListV2 network connected: false. dateText: " + dateText + ", nextToken: " + nextToken + ", strategy: " + strategy + " ignore this request and restore when network is connected");
            return;
        }
        // Creating the empty entry before sending ensures onResponse finds a DayMessageInfo when
        // it stores the next token and appends messages.
        if (messageListCache.get(dateText) == null) {
            DayMessageList.DayMessageInfo messageInfo = new DayMessageList.DayMessageInfo(dateText);
            messageListCache.put(dateText, messageInfo);
        }

        // Both bounds are in milliseconds: the window runs from the parsed day start to start +
        // 86,400,000, one full day. At most 100 notices are requested per page, and the page is
        // selected by nextToken.
        long todayStartSec = player.parseDayMillis(dateText);
        long todayEndSec = todayStartSec + 24 * 60 * 60 * 1000;
        // Needs the current camera from setCameraInfo, because the device name is read through
        // player.getCurrentItem().
        String deviceName = player.getCurrentItem().getDeviceInfo().getDeviceName();
        RequestBuilder2 requestBuilder = new RequestBuilder2<>();
        MessageListRequest iotRequest = new MessageListRequest();
        iotRequest.setDateText(dateText);
        iotRequest.setStartTime(todayStartSec);
        iotRequest.setEndTime(todayEndSec);
        iotRequest.setDeviceName(deviceName);
        iotRequest.setNextToken(nextToken);
        iotRequest.setMaxResults(100);
        iotRequest.setQueryType(MessageListRequest.DEFAULT_QUERY_TYPE);
        iotRequest.setMessageType("NOTICE");
        iotRequest.setTargetType("device");

        requestBuilder.setRequest(iotRequest).execute(new MessageListResponseCallback(strategy));
    }

    /**
     * Compares this channel's position with the activity's focus index. With no activity it
     * reports true, so notifications are forwarded by default.
     */
    private boolean isFocusChannel() {
        boolean isFocusChannel = true;
        if (activity != null) {
            int focusIndex = activity.getViewState().getFocusIndex();
            Logger.info(TAG, "isFocusChannel:" + position + ", current focus index:" + focusIndex);
            isFocusChannel = position == focusIndex;
        }
        return isFocusChannel;
    }

    /**
     * Does nothing unless the activity is started. When disconnected it switches the view to
     * loading, and it still tries a restart whenever the player reports it can start.
     */
    private void handleRestartPlayer(Message msg) {
        if (!activity.isStartedState()) {
            return;
        }

        if (!networkMonitor.isConnected()) {
            playerView.onLoadStart();
        }

        if (player.canStartPlayback()) {
            Logger.debug(TAG, "player.restart()");
            player.restart();
        }
    }

    /**
     * Used when the cached camera state says offline. The fresh status is written into the
     * camera's device info. A failure makes the same view call as notifyFailed. An offline answer
     * makes the same view call as notifyOffline, and an online answer starts playback if nothing
     * is playing. Both paths return early once the activity has stopped.
     */
    private void requestDeviceStatusAndPlay() {
        final CameraInfo deviceItem = player.getCurrentItem();
        IotDeviceFactory.createDevice(deviceItem).queryDeviceStatus(new CameraSettings.ExtendedSettingsCallback() {
            @Override
            public void onFailed() {
                if (!activity.isStartedState()) {
                    return;
                }
                playerView.onDeleteStart();
            }

            @Override
            public void onSuccess(int state) {
                if (!activity.isStartedState()) {
                    return;
                }
                deviceItem.getDeviceInfo().setStatus(state);
                if (!deviceItem.isOnline()) {
                    playerView.onShowMenu();
                } else if (!player.isPlaying()) {
                    playCurrentPosition();
                }
            }
        });
    }

    /**
     * Checks run in order: activity started, message object is a retry wrapper, network connected,
     * wrapper still current, and wrapper's date still the activity's date. Only when all pass is
     * the request reissued; a later request that replaced curMessageListStrategy therefore cancels
     * a pending retry.
     */
    private void handleRetryMessageList(Message msg) {
        if (!activity.isStartedState()) {
            return;
        }
        if (!(msg.obj instanceof RetryMessageListStrategy)) {
            Log.e(TAG, "handleRetryRequestMessageList error. strategy is not an instance of RetryOnFailedRequestMessageListResponseStrategy.");
            return;
        }
        if (!networkMonitor.isConnected()) {
            playerView.onLoadStart();
            return;
        }
        RetryMessageListStrategy retryRequestMessageListResponseStrategy = (RetryMessageListStrategy) msg.obj;
        if (retryRequestMessageListResponseStrategy != curMessageListStrategy) {
            Log.i(TAG, "handleRetryRequestMessageList not need to retry. strategy != curMessageListResponseStrategy");
            return;
        }
        if (!TextUtils.equals(activity.getCurrentDate(), retryRequestMessageListResponseStrategy.getDateText())) {
            Log.i(TAG, "handleRetryRequestMessageList not need to retry. messageDateText: " + activity.getCurrentDate() + ", strategy.getDateText: " + retryRequestMessageListResponseStrategy.getDateText());
            return;
        }
        retryMessageList(retryRequestMessageListResponseStrategy);
    }

    /**
     * Same gate as the message-list retry, but the staleness check is against requestManager's
     * current strategy. The latch carried in the param is passed on, so the waiter is released by
     * the retried request's callback.
     */
    private void handleRetryTimeItemList(Message msg) {
        if (!activity.isStartedState()) {
            return;
        }
        if (!(msg.obj instanceof TimeItemRequestParam)) {
            Log.e(TAG, "handleRetryRequestPVRTimeItemList error. strategy is not an instance of PVRTimeItemRequestParam");
            return;
        }
        if (!networkMonitor.isConnected()) {
            playerView.onLoadStart();
            return;
        }
        TimeItemRequestParam param = (TimeItemRequestParam) msg.obj;
        // The cast holds for params built by scheduleRetry, which always stores a
        // CountingStrategy, either the strategy itself or a new wrapper around it.
        ResponseStrategyHelper.CountingStrategy retryResponseStrategy = (ResponseStrategyHelper.CountingStrategy) param.getStrategy();
        if (retryResponseStrategy != requestManager.getCurrentStrategy()) {
            Log.i(TAG, "handleRetryRequestPVRTimeItemList not need to retry. strategy != curPVRTimeItemListResponseStrategy");
            return;
        }
        retryTimeItemRequest(retryResponseStrategy, param.getLatch());
    }

    /**
     * Skips the update until the video image has loaded and a current record exists. A position of
     * -1 means unknown and is ignored. The position is saved as the restore point, and the ruler
     * follows it unless the user is dragging it in touch-seek mode.
     */
    private void updateCurrentPosition() {
        if (!player.isVideoImageLoaded()) {
            Logger.info(TAG, "updateCurrentPosition player isVideoImageLoadComplete: false");
            return;
        }
        if (player.getCurrentRecord() == null) {
            Logger.info(TAG, "updateCurrentPosition player current timeItem: null");
            return;
        }

        long currentTimeMillSec = player.getCurrentPosition();
        if (-1 == currentTimeMillSec) {
            return;
        }
        player.setRestorePosition(currentTimeMillSec);
        if (!playerView.getTimeRulerView().isTouchSeekMode()) {
            playerView.getTimeRulerView().setCurrentTimeMillSec(currentTimeMillSec);
        } else {
            Logger.info(TAG, "playerView timeRulerView is touch seekMode: true. currentTimeSec: " + currentTimeMillSec);
        }
    }

    /**
     * Message marks always go on this channel's own ruler. In LIST style they also go on the
     * activity ruler as overlays keyed by position; otherwise only the focused channel writes the
     * activity ruler and passes nextToken to setPresenterMode.
     */
    private void showMessageList(DayMessageList.DayMessageInfo messageInfo, int nextToken) {
        List<TimeItem> messageItemList = messageListManager.toTimeItems(messageInfo.getMessages());
        getTimeRulerView().setMessageItemList(messageItemList);
        boolean fullScreen = activity.getViewState().getStyle() == DisplayStyle.Style.LIST;
        if (fullScreen) {
            activity.getTimeRulerView().setOverlayItems(messageItemList, position);
        } else if (isFocusChannel()) {
            activity.getTimeRulerView().setMessageItemList(messageItemList);
            activity.setPresenterMode(messageInfo, nextToken);
        }
    }

    private void updatePlayerPosition() {
        // The player's bit rate, or 0 when not playing, is sent through notifyPlayTimeChanged,
        // which shows it in the view's network-speed display.
        int second = player.isPlaying() ? player.getBitRate() : 0;
        notifyPlayTimeChanged(second);
    }

    /**
     * A duration of -1 means the helper can no longer measure the stream recording. In that case
     * the view's recording state ends and the recording is stopped, instead of the duration text
     * being shown.
     */
    private void updateRecordingDuration() {
        if (player.isStreamRecording() && player.isPlaying()) {
            long streamRecordingDuration = player.getStreamRecordingDuration();
            if (-1 != streamRecordingDuration) {
                playerView.onRecordSaved(streamRecordingDuration, player.getStreamRecordingDurationText());
            } else {
                Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                playerView.onStopRecord();
                player.stopRecord();
            }
        }
    }

    /**
     * Called once from the constructor after createPlayer; all five listeners are fields of this
     * presenter.
     */
    private void bindPlayerCallbacks() {
        player.setRenderedFirstFrameListener(firstFrameListener);
        player.setPreparedListener(preparedListener);
        player.setCameraListener(playerErrorListener);
        player.setPlayerStateListener(playerStateListener);
        player.setCompletionListener(completionListener);
    }

    /**
     * 播放对应时间段视频
     */
    private void playCurrentPosition() {
        // Returns early if already playing. An offline camera is asked for its status first. For
        // an online camera the ruler time picks the day, and the segment list is requested when
        // needed: for type code "03", when the month is not cached, and for any type when the day
        // is not cached. Parsed, the condition is (type "03" and no month) or (no day). With a
        // cached day, an empty list shows the empty state and returns without notifyPreparing.
        if (player.isPlaying()) {
            return;
        }
        if (!player.getCurrentItem().isOnline()) {
            // 如果是离线设备，则先向设备请求状态
            requestDeviceStatusAndPlay();
        } else {
            long timeMillSec = activity.getTimeRulerView().getCurrentTimeMillSec();
            String dateText = player.formatDayTime(timeMillSec);
            activity.getTimeRulerView().setCurrentTimeMillSec(timeMillSec);
            player.setSource(dateText);
            player.setTimeRulerView(activity.getTimeRulerView());
            if ("03".equals(player.getCurrentItem().getProductInfo().getTypeCode()) && !hasDateTimeItems(DateUtils2.getMonthText(dateText))
                    || !hasTimeItems(dateText)) {
                requestTimeItemOnSeek(timeMillSec, null);
            } else {
                List<TimeItem> videoItemList = getTimeItemList(dateText);
                if (videoItemList.isEmpty()) {
                    showEmptyState();
                    return;
                }
                startPlayAt(timeMillSec);
            }
        }
        notifyPreparing();
    }

    /**
     * Opens the day of the given message: that day becomes the activity's current date, and its
     * first page is requested with token 0.
     */
    private void requestMessageListOfDay(MessageRecord record) {
        String dateText = player.formatDayTime(record.getGmtCreate());
        activity.setCurrentDate(dateText);

        FirstPageResponseStrategy strategy = new FirstPageResponseStrategy();
        strategy.setParams(dateText, 0);
        requestMessageList(dateText, 0, strategy);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Today's date, taken from the system clock, becomes the current date, and its first page is
     * requested.
     */
    public void requestCurrentDayList() {
        String todayText = player.formatDayTime(System.currentTimeMillis());
        activity.setCurrentDate(todayText);

        PagedResponseStrategy strategy = new PagedResponseStrategy();
        strategy.setParams(todayText, 0);
        requestMessageList(todayText, 0, strategy);
    }

    /**
     * Returns null for a date that has not been requested yet, because entries are created only by
     * requestMessageList.
     */
    public DayMessageList.DayMessageInfo getCurrentMessageListCache() {
        return messageListCache.get(activity.getCurrentDate());
    }

    /**
     * The count goes up before the request is reissued. With the limit in isRetryable, a failing
     * day is tried once, wrapped at count 0, then retried at counts 1, 2 and 3. The failure at
     * count 3 calls onFailedStrategy, so there are four attempts in all.
     */
    public void retryMessageList(RetryMessageListStrategy strategy) {
        Logger.debug(TAG, "dateText: " + strategy.getDateText() + ", nextToken: " + strategy.getNextToken() + ", retryTimes: " + strategy.getRetryTimes());
        strategy.increaseRetryTimes();
        requestMessageList(strategy.getDateText(), strategy.getNextToken(), strategy);
    }

    public DayMessageList getMessageListCacheManager() {
        return messageListCache;
    }

    public long[] getRecordDayRange() {
        return player.getTimeItemStore().getAllTimes(TimeZone.getDefault());
    }

    /**
     * When the month is already in the store, only the presenter text (for the focused channel)
     * and the calendar scheme are refreshed. Otherwise the month is queried with a main-thread
     * callback. A 200 response is cached and shown only while the activity is started. On any
     * other code, the presenter text is still set when the player's source falls in the requested
     * month.
     */
    public void requestMonthDate(final String dateText) {
        if (hasDateTimeItems(dateText)) {
            Logger.info(TAG, "requestMonthDate， has month date, ignore request:" + dateText);
            if (isFocusChannel()) {
                activity.setPresenterText(dateText);
            }
            // 已经有缓存, 不用查
            setPlayerData(player);
            return;
        }
        IotDeviceFactory.createDevice(player.getCurrentItem()).queryMonthRecord(cloudMode, dateText, new ResponseCallback<MonthTimeData>() {
            @Override
            public Class<?> getResponseClass() {
                return long[].class;
            }

            @Override
            public boolean isMainThread() {
                return true;
            }

            @Override
            public void onResponse(Response2<MonthTimeData> response) {
                Logger.debug(TAG, "requestMonthDate month: " + dateText + ", code: " + response.getCode() + ", getParseMessage: " + response.getParseMessage());
                if (200 == response.getCode()) {
                    List<Long> dateList = new ArrayList<>();
                    long[] datesSec = response.getData().getDates(TimeZone.getDefault());
                    for (long date : datesSec) {
                        dateList.add(date);
                    }
                    Logger.debug(TAG, "requestMonthDate month: " + dateText + ", flags: " + response.getData().getFlags() + ", dateList size: " + dateList.size());
                    if (activity.isStartedState()) {
                        cacheMonthDate(dateText, response.getData());

                        if (isFocusChannel()) {
                            activity.setPresenterText(dateText);
                        }
                        setPlayerData(player);
                    }
                } else if (activity.isStartedState() && !TextUtils.isEmpty(player.getSource())
                        && TextUtils.equals(DateUtils2.getMonthText(player.getSource()), dateText)) {
                    activity.setPresenterText(dateText);
                }
            }
        });
    }

    /**
     * Reads only from the player's time-item store; no request is made.
     */
    public List<TimeItem> getTimeItemList(String dateText) {
        return player.getTimeItemStore().getItemsForDate(dateText);
    }

    public void requestTimeItemList(String dateText, PvrListView responseStrategy) {
        requestTimeItemListAsync(dateText, responseStrategy, null);
    }

    public PvrPlayerHelper getPlayer() {
        return player;
    }

    /**
     * 异步请求TimeItemList.
     *
     * @param dateText         日期
     * @param responseStrategy 响应策略
     * @param latch            请求前初始化好的CountDownLatch.
     */
    public void requestTimeItemListAsync(String dateText,
                                         PvrListView responseStrategy,
                                         CountDownLatch latch) {
        // The new strategy replaces the current one and any pending segment retry is removed, both
        // before the network check. When disconnected, the method returns without counting down
        // the latch.
        Logger.debug(TAG, "dateText: " + dateText + ", responseStrategy: " + responseStrategy.getClass().getSimpleName());
        handler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);
        requestManager.setCurrentStrategy(responseStrategy);
        if (!networkMonitor.isConnected()) {
            Log.w("TAG", "requestPVRTimeItemList, network connected: false, ignore request and restore when network is connected. dateText: " + dateText + ", responseStrategy: " + responseStrategy);
            return;
        }
        VideoTimeItemRequestHelper.TimeItemCallback requestCallback;
        // The callback class must match the item type the helper returns: cloud record files in
        // cloud mode, TimeItems otherwise.
        if (cloudMode) {
            requestCallback = new CloudTimeItemRequestCallback(responseStrategy, latch);
        } else {
            requestCallback = new TimeItemRequestCallback(responseStrategy, latch);
        }
        requestManager.queryTimeItems(dateText, requestCallback);
    }

    public PVRPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Returns true after counting down the latch when the day is already cached, so the caller can
     * play directly. Otherwise it moves the ruler, stops playback, takes a ReplayStrategy from the
     * pool and requests the day. It then returns false, and the request callback counts down the
     * latch.
     */
    public boolean seekToRecordTime(String dateText, long timeMillSec, CountDownLatch latch) {
        if (hasTimeItems(dateText)) {
            latch.countDown();
            return true;
        } else {
            activity.getTimeRulerView().setCurrentTimeMillSec(timeMillSec);
            activity.bindTimeRuler(activity.getTimeRulerView());
            notifyPreparing();
            PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
            if (player.isPlaying()) {
                stopPlay();
            }
            player.setSource(dateText);
            activity.bindTimeRuler(timeRulerView);
            ResponseStrategyHelper.ReplayStrategy requestRecord = requestManager.replayStrategyPool.acquire();
            requestRecord.setDateText(dateText);
            // The previous current strategy is recycled before being replaced, so the pooled
            // object is not lost when the new strategy is installed.
            requestManager.recycle(requestManager.getCurrentStrategy());
            requestManager.setCurrentStrategy(requestRecord);

            requestTimeItemListAsync(dateText, requestRecord, latch);
            return false;
        }

    }

    public int getPosition() {
        return position;
    }

    /**
     * Starts from the system clock: the ruler is set to now, any playback stops, and today's
     * segment list is requested with a text strategy. The latch is counted down by that request's
     * callback.
     */
    public void playAtCurrentTime(CountDownLatch latch) {
        long todayMillSec = System.currentTimeMillis();
        String dateText = player.formatDayTime(todayMillSec);

        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        timeRulerView.setCurrentTimeMillSec(todayMillSec);
        if (player.isPlaying()) {
            stopPlay();
        }
        player.setSource(dateText);
        activity.bindTimeRuler(timeRulerView);
        ResponseStrategyHelper.TextStrategy strategy = requestManager.createTextStrategy();
        strategy.setText(dateText);

        requestManager.recycle(requestManager.getCurrentStrategy());
        requestManager.setCurrentStrategy(strategy);
        requestTimeItemListAsync(dateText, strategy, latch);
        notifyPreparing();
    }

    public PVRTimeRulerView getTimeRulerView() {
        return playerView.getTimeRulerView();
    }

    /**
     * The count rises before the request. The current strategy is replaced only when neither this
     * counting strategy nor the one it wraps is current. After scheduleRetry the wrapper is
     * already current, so usually nothing is recycled here.
     */
    public void retryTimeItemRequest(ResponseStrategyHelper.CountingStrategy strategy, CountDownLatch latch) {
        Logger.debug(TAG, "dateText: " + strategy.getCurrentDate() + ", retryTimes: " + strategy.getCount());
        strategy.increment();
        if (strategy != requestManager.getCurrentStrategy() && strategy.getStrategy() != requestManager.getCurrentStrategy()) {
            requestManager.recycle(requestManager.getCurrentStrategy());
            requestManager.setCurrentStrategy(strategy);
        }
        requestTimeItemListAsync(strategy.getCurrentDate(), strategy, latch);
    }

    public List<TimeItem> getTimeItemListAll() {
        return player.getTimeItemStore().getAllItems();
    }

    //查询时间段列表
    public void requestTimeItemAtTime(MessageRecord messageItem, long timeMillSec) {
        String dateText = player.formatDayTime(timeMillSec);
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        if (player.isPlaying()) {
            stopPlay();
        }
        timeRulerView.setCurrentTimeMillSec(timeMillSec);
        player.setSource(dateText);
        player.setTimeRulerView(timeRulerView);
        activity.bindTimeRuler(timeRulerView);
        ResponseStrategyHelper.ListStrategy requestVideoList = requestManager.listStrategyPool.acquire();
        requestVideoList.setArguments(dateText, messageItem, timeMillSec);

        requestManager.recycle(requestManager.getCurrentStrategy());
        requestManager.setCurrentStrategy(requestVideoList);
        requestTimeItemList(dateText, requestVideoList);
        notifyPreparing();

    }

    @Override
    public void notifyPreparing() {
        playerView.onEditEnd();
    }

    //查询时间段列表
    public void requestFileListAtTime(MessageRecord messageItem, long itemTimeMillSec) {
        String dateText = player.formatDayTime(itemTimeMillSec);

        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        if (player.isPlaying()) {
            stopPlay();
        }
        timeRulerView.setCurrentTimeMillSec(itemTimeMillSec);
        player.setSource(dateText);
        player.setTimeRulerView(timeRulerView);
        activity.bindTimeRuler(timeRulerView);
        // 查询指定时间的视频
        ResponseStrategyHelper.PlaybackStrategy requestPVRVideoListResponseStrategy = requestManager.createPlayback();
        requestPVRVideoListResponseStrategy.setArguments(dateText, messageItem, itemTimeMillSec);

        requestManager.recycle(requestManager.getCurrentStrategy());
        requestManager.setCurrentStrategy(requestPVRVideoListResponseStrategy);
        requestTimeItemList(dateText, requestPVRVideoListResponseStrategy);
        notifyPreparing();
    }

    /**
     * Cloud mode reports 99. In device mode it reports 2 when there is no camera or the camera's
     * model is unsupported, and 99 otherwise.
     */
    public int getRecordType() {
        int recordType;
        if (cloudMode) {
            recordType = 99;
        } else if (cameraInfo == null || !DeviceModelChecker.isSupported(IotDeviceFactory.createDevice(cameraInfo))) {
            recordType = 2;
        } else {
            recordType = 99;
        }
        return recordType;
    }

    /**
     * Unlike the other request starters, it leaves current playback running. It only resets the
     * source and ruler binding, then requests the day with a SeekStrategy.
     */
    public void requestTimeItemOnSeek(long timeMillSec, CountDownLatch latch) {
        String dateText = player.formatDayTime(timeMillSec);
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        player.setSource(dateText);
        activity.bindTimeRuler(timeRulerView);
        Logger.info(TAG, "requestPVRTimeItemListOnSeekToTime:" + timeMillSec);
        ResponseStrategyHelper.SeekStrategy requestSeekVideoList = requestManager.seekStrategyPool.acquire();
        requestSeekVideoList.setArguments(dateText, timeMillSec);
        requestManager.recycle(requestManager.getCurrentStrategy());
        requestManager.setCurrentStrategy(requestSeekVideoList);
        requestTimeItemListAsync(dateText, requestSeekVideoList, latch);
        playerView.onEditEnd();

    }

    /**
     * With no items, the ruler moves to the event time and the message or empty state is shown.
     * Otherwise both rulers get every cached item and the locator chooses the play position inside
     * the returned list.
     */
    public void handleTimeItemListResult(String dateText, List<? extends TimeItem> itemList2, MessageRecord messageItem, long timeMillSec) {
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        if(itemList2 == null || itemList2.isEmpty()){
            timeRulerView.setCurrentTimeMillSec(messageItem.getGmtCreate());
            showPlaybackOrEmpty(player.getCurrentItem(), messageItem);
        }else {
            timeRulerView.setTrackItems(getTimeItemListAll(), position);
            setTimeRulerItemList(getTimeItemListAll());
            playbackLocator.locate(itemList2, messageItem, timeMillSec);
        }
    }


    public void stopRecordingPlayer() {
        player.pausePlayback();
    }

    /**
     * A message handed in by the activity takes priority and opens that message's day. Otherwise
     * today is requested only when nothing is cached under the player's current source date.
     */
    public void requestInitialList() {
        if (activity.getMessageInfo() != null) {
            requestMessageListOfDay(activity.getMessageInfo());
        } else if (messageListCache.get(player.getSource()) == null) {
            requestCurrentDayList();
        }
    }

    @Override
    public void notifyPlayerPaused() {
        if (isFocusChannel()) {
            if (callback != null) {
                callback.notifyPlayerPaused();
            }
        }
    }

    /**
     * The view always shows the failure state; the outer callback hears about it only from the
     * focused channel.
     */
    @Override
    public void notifyFailed() {
        Logger.debug(TAG, "notifyFailed position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        playerView.onDeleteStart();
        if (isFocusChannel()) {
            if (callback != null) {
                callback.notifyFailed();
            }
        }
    }

    @Override
    public void notifyOffline() {
        playerView.onShowMenu();
        if (isFocusChannel()) {
            if (callback != null) {
                callback.notifyOffline();
            }
        }
    }

    public void setSelectedState(boolean selected) {
        playerView.setSelected(selected);
    }

    public void setSeekTimeHelper(List<TouchSeekTimeHelper.SeekPresenter> presenters) {
        playerView.setSeekTimeHelperCallback(presenters);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 用于播放定位.
     */
    public boolean startPlayerOrRequestList() {
        // Returns whether playback has a source to show. If the image is loaded it signals ready
        // and returns false. If the player is playing, or playback has not finished, it returns
        // true. With no items it shows the empty state. Otherwise it tries the remembered seek
        // time if positive, then the current record's start, then the first item's start; with
        // seekTimeMillis at -1, the current record is used.
        Logger.debug(TAG, "startPlayerOrRequestPVRNodeList");
        boolean selectedHasSource = false;
        if (player.isVideoImageLoaded()) {
            notifyVideoReady();
        } else if (player.isPlaying()) {
            notifyVideoReady();
            selectedHasSource = true;
        } else {
            if (!player.isPlaybackFinished()) {
                playerView.onEditEnd();
                selectedHasSource = true;
            } else if (player.getItems().isEmpty()) {
                playerView.onConfirm();
            } else {
                if (seekTimeMillis > 0) {
                    selectedHasSource = startPlayAt(seekTimeMillis);
                }
                if (!selectedHasSource) {
                    TimeItem timeItem = player.getCurrentRecord();
                    if (timeItem == null) {
                        timeItem = player.getItems().get(0);
                    }
                    selectedHasSource = startPlayAt(timeItem.getStartTime());
                }
                notifyPreparing();
            }
        }
        return selectedHasSource;
    }

    /**
     * With no current strategy, it starts only when no source is set. Otherwise it takes the date
     * of the paused request. If that day is cached and the current record still contains the ruler
     * time, play resumes there; in every other case the day is requested again with the same
     * strategy.
     */
    public void resumePlayback() {
        boolean findCurrentInVideoForResume;
        if (requestManager.getCurrentStrategy() == null) {
            if (TextUtils.isEmpty(player.getSource())) {
                startPlayerOrRequestList();
            }
            return;
        }

        TimeRulerView timeRulerView = activity.getTimeRulerView();
        String pauseDateText = requestManager.getCurrentStrategy().getCurrentDate();
        if (!hasTimeItems(pauseDateText)) {
            findCurrentInVideoForResume = false;
        } else {
            // 暂停前所在的日期已经有datatimeseglist
            TimeItem timeItem = player.getCurrentRecord();
            // 当前时间需处于当前视频的开始时间与结束时间内
            findCurrentInVideoForResume = timeItem != null && timeItem.contains(timeRulerView.getCurrentTimeMillSec());
        }

        if (!findCurrentInVideoForResume) {
            // 获取时间段列表
            requestTimeItemList(pauseDateText, requestManager.getCurrentStrategy());
        } else {
            startPlayAt(timeRulerView.getCurrentTimeMillSec());
        }
        notifyPreparing();
    }

    /**
     * Reissues the current message request only if its date is still the activity's date, after
     * removing any scheduled retry so the request is not sent twice.
     */
    public void retryCurrentMessageList() {
        MessageListResponseStrategy messageListResponseStrategy = curMessageListStrategy;
        if (messageListResponseStrategy == null) {
            return;
        }
        if (!TextUtils.equals(activity.getCurrentDate(), messageListResponseStrategy.getDateText())) {
            return;
        }
        handler.removeMessages(MSG_RETRY_MESSAGE_LIST);
        requestMessageList(messageListResponseStrategy.getDateText(), messageListResponseStrategy.getNextToken(), messageListResponseStrategy);
    }

    public boolean hasDateTimeItems(String dateText) {
        return player.getTimeItemStore().hasMonth(dateText);
    }

    /**
     * Shows loading before seeking, and the seek result is returned unchanged.
     */
    public boolean seekPlayback(long timeMillSec) {
        Logger.info(TAG, "call seekTo, position:" + position + " ,seek time:" + timeMillSec);
        showPlayerLoading();
        return player.seekTo(timeMillSec);
    }

    public boolean hasTimeItems(String dateText) {
        return player.getTimeItemStore().hasDate(dateText);
    }

    /**
     * The ruler moves first so the chosen day is visible. For type "03" with an uncached month,
     * the month is requested and the code then also falls through to the day request. A cached day
     * plays or shows the empty state and returns. An uncached day shows loading and is requested.
     */
    public void onPlayTimeSelected(MessageRecord messageItem, long timeMillSec) {
        String dateText = player.formatDayTime(timeMillSec);
        String month = DateUtils2.getMonthText(dateText);

        // 让选中的日期在time ruler view 显示
        playerView.getTimeRulerView().setCurrentTimeMillSec(timeMillSec);

        if (("03".equals(player.getCurrentItem().getProductInfo().getTypeCode()) && !hasDateTimeItems(month))) {
            playerView.onEditEnd();
            requestMonthDate(month);
        } else if (hasTimeItems(dateText)) {
            List<TimeItem> timeItemList1 = getTimeItemList(dateText);
            if (timeItemList1.size() > 0) {
                playbackLocator.locate(timeItemList1, messageItem, timeMillSec);
            } else {
                showPlaybackOrEmpty(player.getCurrentItem(), messageItem);
            }
            return;
        } else {
            playerView.onEditEnd();
        }
        requestTimeItemAtTime(messageItem, timeMillSec);
    }

    public boolean startPlayAt(long timeMillSec) {
        Logger.info(TAG, "call startPlay, timeMillSec:" + timeMillSec + ", position:" + position);
        return player.start(timeMillSec);
    }

    public void showEmptyState() {
        playerView.onConfirm();
    }

    @Override
    public void notifyPlayerOnFatalError() {
        Logger.debug(TAG, "notifyPlayerOnFatalError position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        playerView.onDeleteStart();
        if (isFocusChannel()) {
            if (callback != null) {
                callback.notifyPlayerOnFatalError();
            }
        }
    }

    @Override
    public void notifyVideoReady() {
        // The ready view state is shown only after the first image has loaded; a READY state
        // before that changes nothing on the view.
        Logger.debug(TAG, "notifyVideoReady, position:" + position + ", isVideoImageLoadComplete:" + player.isVideoImageLoaded());
        if (player.isVideoImageLoaded()) {
            playerView.onSwipe();
        }
    }

    @Override
    public void notifyPlayerReleased() {
    }

    /**
     * Saves the resume position before stopping (-1 when not playing). It also recycles and clears
     * the current segment strategy and stops the ruler helper. stopPlayback, by contrast, keeps
     * the strategy, so resumePlayback can still use it.
     */
    public void stopPlay() {
        Logger.info(TAG, "call stopPlay, position:" + position);
        seekTimeMillis = player.isPlaying() ? player.getCurrentPosition() : -1;
        playerView.hidePlayControlView();

        player.stop();
        requestManager.recycle(requestManager.getCurrentStrategy());
        requestManager.setCurrentStrategy(null);
        cancelPendingRequests();
    }

    /**
     * Like handleTimeItemListResult, but an event later than the last returned item's end is
     * treated as having no video: the ruler moves to the event and the message or empty state is
     * shown.
     */
    public void handleTimeItemListResultWithTail(String dateText, List<? extends TimeItem> itemList, MessageRecord messageItem, long timeMillSec) {
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        if(itemList == null || itemList.isEmpty()){
            timeRulerView.setCurrentTimeMillSec(messageItem.getGmtCreate());
            showPlaybackOrEmpty(player.getCurrentItem(), messageItem);
        }else {
            TimeItem lastTimeItem = itemList.get(itemList.size() - 1);
            if(messageItem.getGmtCreate() > lastTimeItem.getEndTime()){
                timeRulerView.setCurrentTimeMillSec(messageItem.getGmtCreate());
                showPlaybackOrEmpty(player.getCurrentItem(), messageItem);
            }else {
                timeRulerView.setTrackItems(getTimeItemListAll(), position);
                setTimeRulerItemList(getTimeItemListAll());
                playbackLocator.locate(itemList, messageItem, timeMillSec);
            }
        }

    }

    public boolean isDateLoaded(String dateText) {
        return player.getTimeItemStore().hasDataOn(dateText);
    }

    /**
     * The message is shown only when it belongs to the same device (matching iotId) as the
     * channel's camera; otherwise the empty state is shown.
     */
    public void showPlaybackOrEmpty(CameraInfo item, MessageRecord messageItem) {
        if (TextUtils.equals(messageItem.getIotId(), item.getIotId())) {
            playerView.onItemSelect(item, messageItem);
        } else {
            showEmptyState();
        }
    }

    public void showPlayerLoading() {
        playerView.onEditEnd();
    }

    /**
     * Samples days at offsets -50, -30, -10, +10 and +30 from now, five samples 20 days apart. The
     * sorted set removes duplicate months, so each month in that range is requested once.
     */
    public void requestMonthlyData() {
        long nowMillSec = Calendar.getInstance().getTime().getTime();
        long startMillSec = nowMillSec - 50L * 24L * 60L * 60L * 1000L;
        Set<String> monthSet = new TreeSet<String>();
        for (int i = 0; i < 90; i = i + 20) {
            String dateText = player.formatDayTime(startMillSec + i * 24L * 60L * 60L * 1000L);
            String monthText = DateUtils2.getMonthText(dateText);
            monthSet.add(monthText);
        }
        for (String monthText : monthSet) {
            requestMonthDate(monthText);
        }
    }

    /**
     * Unlike the other notifications, this one reaches callback whether or not the channel has
     * focus.
     */
    @Override
    public void notifyPlayerRenderedFirstFrame() {
        playerView.onSwipe();
        Logger.debug(TAG, "notifyPlayerRenderedFirstFrame position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
        if (callback != null) {
            callback.notifyPlayerRenderedFirstFrame();
        }
        Logger.debug(TAG, "mobileNetwork: " + networkMonitor.isMobileNetwork());
        if (networkMonitor.isMobileNetwork()) {
            playerView.onRefreshComplete();
        }
    }

    /**
     * Requires a bound view. Zoom is turned off for every camera, including null; player
     * initialisation and the channel label are set only for a non-null camera.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        playerView.setCameraInfo(this.cameraInfo);
        playerView.getTextureView().setZoomEnabled(false);
        if (this.cameraInfo != null) {
            player.initWithCamera(cameraInfo);
            playerView.setChannel(String.valueOf(cameraInfo.getChannelIndex()));
        }
        Logger.info(TAG, "position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getDeviceInfo().getDeviceName() : "null"));
    }

    public void onFocusChanged(int index) {
    }

    /**
     * Nothing happens unless the player is playing. Each call then refreshes the rate display, the
     * ruler position and the recording duration, in that order.
     */
    public void updatePlaybackState() {
        if (player != null && player.isPlaying()) {
            updatePlayerPosition();
            updateCurrentPosition();
            updateRecordingDuration();
        }
    }

    public void stopPlayback() {
        playerView.hidePlayControlView();
        player.stop();
    }

    /**
     * 更新.
     */
    public void updateTimeRulerPositions() {
        // Asks the ruler helper to refresh the days under the ruler's current time, left edge and
        // right edge. When all three fall on one day, the same date is requested three times.
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();

        requestManager.getTimeRulerHelper().requestUpdate(player.formatDayTime(timeRulerView.getCurrentTimeMillSec()));
        requestManager.getTimeRulerHelper().requestUpdate(player.formatDayTime(timeRulerView.getLeftTime()));
        requestManager.getTimeRulerHelper().requestUpdate(player.formatDayTime(timeRulerView.getRightTime()));
    }

    public void cacheMonthDate(String dateText, MonthTimeData monthTimeData) {
        player.getTimeItemStore().putMonth(dateText, monthTimeData);
    }

    public void cacheTimeItems(String dateText, List<? extends TimeItem> itemList) {
        player.getTimeItemStore().putItems(dateText, itemList);
    }

    public void setPlayerData(PvrPlayerHelper player) {
        playerView.updateCalendarScheme(player);
    }

    /**
     * With no current date, message marks are cleared from the activity ruler. Otherwise the same
     * LIST-overlay or focused-channel rule as showMessageList applies, but this channel's own
     * ruler is not touched.
     */
    public void refreshMessageList() {
        if (TextUtils.isEmpty(activity.getCurrentDate())) {
            activity.getTimeRulerView().setMessageItemList(null);
        } else {
            List<TimeItem> messageItemList = messageListManager.getTimeItems();
            boolean fullScreen = activity.getViewState().getStyle() == DisplayStyle.Style.LIST;
            if (fullScreen) {
                activity.getTimeRulerView().setOverlayItems(messageItemList, position);
            } else if (isFocusChannel()) {
                Logger.info(TAG, "refreshMessageList:" + (messageItemList != null ? messageItemList.size() : -1));
                activity.getTimeRulerView().setMessageItemList(messageItemList);
            }
        }
    }

    /**
     * Stops the player, frees the message cache, detaches from network updates and shuts the
     * executor down; a later request using the executor would be rejected.
     */
    public void release() {
        player.release();
        messageListCache.release();
        networkMonitor.removeListener(networkListener);
        executor.shutdown();
    }

    public void clearTimeItemRequest() {
        requestManager.recycle(requestManager.getCurrentStrategy());
        requestManager.setCurrentStrategy(null);
    }

    /**
     * Requests the first page of the given day with ZeroTokenResponseStrategy, which always shows
     * the list with token 0.
     */
    public void requestPlayOnDate(String todayText) {
        activity.setCurrentDate(todayText);
        ZeroTokenResponseStrategy strategy = new ZeroTokenResponseStrategy();
        strategy.setParams(todayText, 0);
        requestMessageList(todayText, 0, strategy);
    }

    /**
     * Shows the empty state for no items. Otherwise both rulers get all cached items, and in async
     * mode nothing more happens. The target is the day's start. If no item is found at or after
     * it, the first item's start is used; if the found item does not contain it, that item's start
     * is used. For example, with a day starting at 00:00 and an item from 01:30, play starts at
     * 01:30.
     */
    public void handleDayTimeItems(String dateText, List<? extends TimeItem> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            playerView.onConfirm();
            return;
        }
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        timeRulerView.setTrackItems(getTimeItemListAll(), position);
        setTimeRulerItemList(getTimeItemListAll());
        if (activity.asyncEnabled) {
            return;
        }
        long timeMillSec = player.parseDayMillis(dateText);
        TimeItem timeItem = TimeItem.findAtOrAfter(itemList, timeMillSec);
        if (timeItem == null) {
            timeMillSec = itemList.get(0).getStartTime();
        } else if (!timeItem.contains(timeMillSec)) {
            timeMillSec = timeItem.getStartTime();
        }
        timeRulerView.setCurrentTimeMillSec(timeMillSec);
        activity.bindTimeRuler(timeRulerView);

        // A seek is used only when the player is playing and its current record already contains
        // the target; any other case restarts at the target.
        if (!(player.getCurrentRecord() != null && player.getCurrentRecord().contains(timeMillSec)) || !player.isPlaying()) {
            startPlayAt(timeMillSec);
            notifyPreparing();
        } else {
            seekPlayback(timeMillSec);
        }
        if (player.getCurrentRecord() != null) {
            timeRulerView.setCurrentTimeItem(player.getCurrentRecord());
        }
    }


    /**
     * Needs an item that contains the requested time exactly. Without one, playback stops and the
     * empty state is shown, rather than moving to a nearby item.
     */
    public void handleTimeItemsAtTime(String dateText, List<? extends TimeItem> itemList, long timeMillSec) {
        if (itemList == null || itemList.isEmpty()) {
            playerView.onConfirm();
            return;
        }

        Logger.info(TAG, "itemList type:" + itemList.get(0).getClass());
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        timeRulerView.invalidate();

        timeRulerView.setTrackItems(getTimeItemListAll(), position);
        setTimeRulerItemList(getTimeItemListAll());
        timeRulerView.setCurrentTimeMillSec(timeMillSec);
        activity.bindTimeRuler(timeRulerView);
        TimeItem item = TimeItem.findContaining(itemList, timeMillSec);
        if (item == null) {
            stopPlay();
            playerView.onConfirm();
        } else {
            if (!(player.getCurrentRecord() != null && player.getCurrentRecord().contains(timeMillSec)) || !player.isPlaying()) {
                startPlayAt(timeMillSec);
                notifyPreparing();
            } else {
                seekPlayback(timeMillSec);
            }
            if (player.getCurrentRecord() != null) {
                timeRulerView.setCurrentTimeItem(player.getCurrentRecord());
            }
        }
    }

    /**
     * Aims two hours before now: 1*60*60*1000*2 = 7,200,000 ms. The search point is the later of
     * the day start and that moment, so for today at 15:00 it is 13:00. If no item is found there,
     * the first item is used with the day start. If the chosen item does not contain the time, its
     * start is used.
     */
    public void handleRecentTimeItems(String dateText, List<? extends TimeItem> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            playerView.onConfirm();
            return;
        }
        PVRTimeRulerView timeRulerView = activity.getTimeRulerView();
        timeRulerView.setTrackItems(getTimeItemListAll(), position);
        setTimeRulerItemList(getTimeItemListAll());
        if (activity.asyncEnabled) {
            return;
        }
        long dayMillSec = player.parseDayMillis(dateText);
        long shiftMillToNow = System.currentTimeMillis() - 1 * 60 * 60 * 1000 * 2;

        // 取该日期的开始播放时间与当前时间两小时前中较大的
        long maxMillSec = Math.max(dayMillSec, shiftMillToNow);
        long timeMillSec = dayMillSec;
        TimeItem timeItem = TimeItem.findAtOrAfter(itemList, maxMillSec);
        if (timeItem == null) {
            timeItem = itemList.get(0);
        } else {
            timeMillSec = maxMillSec;
        }
        if (!timeItem.contains(timeMillSec)) {
            timeMillSec = timeItem.getStartTime();
        }
        timeRulerView.setCurrentTimeMillSec(timeMillSec);
        activity.bindTimeRuler(timeRulerView);
        startPlayAt(timeMillSec);
        if (player.getCurrentRecord() != null) {
            timeRulerView.setCurrentTimeItem(player.getCurrentRecord());
        }
    }

    /**
     * Requests the day when nothing is cached, or when the cache is empty but not marked as ended.
     * A day that is empty and ended, or that has messages, is shown from the cache with token 0.
     */
    public void requestMessageListForDate(String dateText) {
        activity.setCurrentDate(dateText);
        DayMessageList.DayMessageInfo messageInfo = messageListCache.get(dateText);
        if (messageInfo == null || (messageInfo.getMessages().size() <= 0 && !messageInfo.isEnd())) {
            PagedResponseStrategy strategy = new PagedResponseStrategy();
            strategy.setParams(dateText, 0);
            requestMessageList(dateText, 0, strategy);
        } else {
            showMessageList(messageInfo, 0);
        }
    }

    public BinocularPVRActivity getActivity() {
        return activity;
    }

    public void requestMessageListWithToken(String dateText, int nextToken) {

        // Loads a later page of the day, starting at the given token.
        TokenResponseStrategy strategy = new TokenResponseStrategy();
        strategy.setParams(dateText, nextToken);
        requestMessageList(dateText, nextToken, strategy);
    }

    @Override
    public void onScaleChanged(ZoomableTextureView view, float factor) {

    }

    /**
     * The value received here is shown through the view's network-speed display.
     */
    @Override
    public void notifyPlayTimeChanged(int seekPosition) {
        playerView.setNetworkSpeed(seekPosition);
    }

    @Override
    public void onTouchDown(ZoomableTextureView view, MotionEvent event) {

    }

    @Override
    public void notifyTimeMillSecChanged(long timeMillSec) {
        if (isFocusChannel()) {
            if (callback != null) {
                callback.notifyTimeMillSecChanged(timeMillSec);
            }
        }
    }

    /**
     * A single tap reports the texture view's parent and this channel's position to the listener.
     * Returning false lets the tap go on when no listener is set.
     */
    @Override
    public boolean onSingleTap(ZoomableTextureView zoomableTextureView, MotionEvent event) {
        if (gestureListener != null) {
            View parent = (View) zoomableTextureView.getParent();
            gestureListener.onViewClick(parent, position);
            return true;
        }
        return false;
    }

    @Override
    public void notifyPlayerRestarting() {
        playerView.onEditEnd();
        if (isFocusChannel()) {
            if (callback != null) {
                callback.notifyPlayerRestarting();
            }
        }
    }

    public void setAudioEnabled(boolean enabled) {
        player.setMute(!enabled);
    }

    /**
     * A double tap is reported as a long click on the player view.
     */
    @Override
    public boolean onDoubleTap(ZoomableTextureView zoomableTextureView, MotionEvent event) {
        if (gestureListener != null) {
            gestureListener.onViewLongClick(playerView, position);
            return true;
        }
        return false;
    }

    @Override
    public void notifyPlayerCompleted() {
        if (isFocusChannel()) {
            if (callback != null) {
                callback.notifyPlayerCompleted();
            }
        }
    }

    public void setGestureListener(ViewClickListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setOnMonthChangeListener(CalendarView.OnMonthChangeListener listener) {
        playerView.setOnMonthChangeListener(listener);
    }

    /**
     * Bundles a segment strategy with its latch as the message object of a delayed retry, so the
     * retry can release the same waiter.
     */
    public class TimeItemRequestParam {
        private PvrListView strategy;
        private CountDownLatch latch;

        public TimeItemRequestParam(PvrListView strategy, CountDownLatch latch) {
            this.strategy = strategy;
            this.latch = latch;
        }

        public CountDownLatch getLatch() {
            return latch;
        }

        public PvrListView getStrategy() {
            return strategy;
        }

        public void setLatch(CountDownLatch latch) {
            this.latch = latch;
        }

        public void setStrategy(PvrListView strategy) {
            this.strategy = strategy;
        }
    }

    public void cancelDataRequest() {
        requestManager.getTimeRulerHelper().startThread(player.getCurrentItem().getIotId());
    }

    public boolean isCurrentDate(String dateText) {
        MessageListResponseStrategy messageListResponseStrategy = curMessageListStrategy;
        if (messageListResponseStrategy == null) {
            return false;
        }
        return TextUtils.equals(dateText, messageListResponseStrategy.getDateText());
    }

    /**
     * Must run before any method that draws on the view. A click on the failure view replays the
     * ruler's position. A click on the title switches to single view, with focus and pager index
     * set to this channel.
     */
    public void bindPlayerView(PVRPlayerView playerView) {
        this.playerView = playerView;
        player.setTextureView(playerView.getTextureView());
        playerView.setPlayer(player);
        playerView.getTextureView().setOnZoomableTextureListener(this);
        playerView.setonFailedClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCurrentPosition();
            }
        });
        playerView.setOnCalendarSelectListener(activity.getCalendarSelectListener());
        playerView.setOrientationChangeListener(activity);
        playerView.setTitleOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setViewMode(DisplayStyle.Style.SINGLE);
                activity.getViewState().setFocusIndex(position);
                activity.getViewState().setViewPagerIndex(position);
                activity.refreshPortraitPresenter();
            }
        });
    }

    public void cancelPendingRequests() {
        requestManager.getTimeRulerHelper().stop();
    }

    /**
     * True only when the current message request has the same date and next token.
     */
    public boolean isCurrentToken(String dateText, int nextToken) {
        MessageListResponseStrategy messageListResponseStrategy = curMessageListStrategy;
        if (messageListResponseStrategy == null) {
            return false;
        }
        if (!TextUtils.equals(dateText, messageListResponseStrategy.getDateText())) {
            return false;
        }
        return nextToken == curMessageListStrategy.getNextToken();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPlayerStreaming() {
        return player != null && player.isPlaying();
    }


    public boolean isRecording() {
        return player != null && player.isStreamRecording();
    }

    /**
     * The periodic refresh message reposts itself every 300,000 ms (5 * 60 * 1000), refreshing
     * data-flow figures for the current camera each time.
     */
    @Override
    public void handleMessage(Message msg) {
        int msgWhat = msg.what;
        if (MSG_RESTART_PLAYER == msgWhat) {
            Logger.debug(TAG, "MSG_RESTART_PLAYER");
            handleRestartPlayer(msg);
        } else if (MSG_RETRY_TIME_ITEM_LIST == msgWhat) {
            Logger.debug(TAG, "MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY");
            handleRetryTimeItemList(msg);
        } else if (MSG_RETRY_MESSAGE_LIST == msgWhat) {
            Logger.debug(TAG, "MSG_RETRY_REQUEST_MESSAGE_LIST_STRATEGY");
            handleRetryMessageList(msg);
        } else if (MSG_PERIODIC_REFRESH == msgWhat) {
            DataFlowUtils.refreshFlow(player.getCurrentItem());
            handler.sendEmptyMessageDelayed(MSG_PERIODIC_REFRESH, 5 * 60 * 1000);
        } else {
            Log.w(TAG, "handleMessage. unhandle message what: " + msg.what);
        }
    }

    /**
     * Handles one device-mode segment request on the main thread. The strategy field is set to
     * null after it is recycled, so a callback instance finishes its work once.
     */
    public class TimeItemRequestCallback implements VideoTimeItemRequestHelper.TimeItemCallback<TimeItem> {
        private PvrListView strategy;
        private CountDownLatch latch;

        public TimeItemRequestCallback(PvrListView strategy) {
            this.strategy = strategy;
        }

        public TimeItemRequestCallback(PvrListView strategy, CountDownLatch latch) {
            this.strategy = strategy;
            this.latch = latch;
        }

        /**
         * Null-safe. The remaining count is logged, or -1 when no latch was given.
         */
        private void notifyLatchCountDown() {
            if (this.latch != null) {
                this.latch.countDown();
            }
            Logger.info(TAG, "countDown:" + (latch != null ? latch.getCount() : -1));
        }

        @Override
        public boolean isPostToMainThread() {
            return true;
        }

        /**
         * Only counting strategies have a limit; a first failure is always retryable, and a
         * counting strategy stops at a count of 3.
         */
        private boolean isRetryable(PvrListView strategy) {
            boolean retryable = true;
            if (strategy instanceof ResponseStrategyHelper.CountingStrategy && ((ResponseStrategyHelper.CountingStrategy) strategy).getCount() >= 3) {
                retryable = false;
            }
            return retryable;
        }

        /**
         * While disconnected, no message is sent and the strategy is only kept current, to be used
         * again when a request is made later. When connected, a plain strategy is wrapped in a
         * counting strategy, and the retry fires after 2000 ms.
         */
        private void scheduleRetry(PvrListView strategy, CountDownLatch latch) {
            Message msg = handler.obtainMessage(MSG_RETRY_TIME_ITEM_LIST);
            if (!networkMonitor.isConnected()) {
                requestManager.setCurrentStrategy(strategy);
            } else {
                if (strategy instanceof ResponseStrategyHelper.CountingStrategy) {
                    msg.obj = new BinocularPVRPresenter.TimeItemRequestParam(strategy, latch);
                    requestManager.setCurrentStrategy(strategy);
                } else {
                    ResponseStrategyHelper.CountingStrategy retryRequestVideoListResponseStrategy = requestManager.createCountingStrategy();
                    retryRequestVideoListResponseStrategy.setStrategy(strategy);
                    msg.obj = new BinocularPVRPresenter.TimeItemRequestParam(retryRequestVideoListResponseStrategy, latch);
                    requestManager.setCurrentStrategy(retryRequestVideoListResponseStrategy);
                }
                handler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);
                handler.sendMessageDelayed(msg, 2 * 1000);
            }
        }

        @Override
        public void onSuccess(String dateText, int code2, List<TimeItem> itemList) {
            // When the strategy is a Disposable2 whose isValid reports true, the callback only
            // releases the latch and returns, with no recycling or state change.
            if (strategy instanceof Disposable2 && ((Disposable2) strategy).isValid()) {
                Log.i(TAG, "onSuccess strategy already recycled. We should be return now.");
                notifyLatchCountDown();
                return;
            }
            try {
                if (!activity.isStartedState()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onSuccess isStartedState: false. , dateText: " + dateText + ", type: " + code2);
                    return;
                }
                // A stale response, where a newer request has replaced the current strategy, is
                // dropped. The finally block still recycles this callback's strategy and releases
                // the latch.
                if (strategy != requestManager.getCurrentStrategy()) {
                    //当前异步请求结束不是上一个请求,返回
                    return;
                }
                strategy.setItems(dateText, itemList);
            } finally {
                // The current pointer is cleared before recycling so requestManager never holds a
                // pooled object as current.
                if (strategy == requestManager.getCurrentStrategy()) {
                    requestManager.setCurrentStrategy(null);
                }
                requestManager.recycle(strategy);
                strategy = null;
                notifyLatchCountDown();
            }
        }

        @Override
        public void onFailure(String dateText, int code, int code2, String
                msg) {
            if (strategy instanceof Disposable2 && ((Disposable2) strategy).isValid()) {
                Log.i(TAG, "onFailed strategy already recycled. We should be return now.");
                notifyLatchCountDown();
                return;
            }

            // When a retry is scheduled the strategy stays alive, because it or its wrapper is the
            // current strategy, and the latch is not released here. The retried request's callback
            // releases it later.
            boolean retryScheduled = false;
            try {
                if (!activity.isStartedState()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onFailed isStartedState: false. , dateText: " + dateText + ", type: " + code);
                    notifyLatchCountDown();
                    return;
                }
                if (strategy != requestManager.getCurrentStrategy()) {
                    //当前异步请求结束不是上一个请求,返回
                    notifyLatchCountDown();
                    return;
                }
                Logger.info(TAG, "onFailed() dateText: " + dateText + ", type: " + code + ", errorCode: " + code2 + ", errorMsg: " + msg);
                // A message containing "timeout", lower-cased with Locale.ENGLISH, ends without
                // retry: online cameras get the empty state and offline ones the offline state.
                if (msg != null && msg.toLowerCase(Locale.ENGLISH).contains("timeout")) {
                    // 连接超时的情况
                    if (player.getCurrentItem().isOnline()) {
                        playerView.onConfirm();
                    } else {
                        playerView.onShowMenu();
                    }
                    notifyLatchCountDown();
                } else {
                    if (isRetryable(strategy)) {
                        scheduleRetry(strategy, latch);
                        retryScheduled = true;
                    } else {
                        playerView.onDeleteStart();
                        notifyLatchCountDown();
                    }
                }
            } finally {
                if (!retryScheduled) {
                    if (strategy == requestManager.getCurrentStrategy()) {
                        requestManager.setCurrentStrategy(null);
                    }
                    requestManager.recycle(strategy);
                    strategy = null;
                }
            }
        }
    }

    /**
     * Cloud-mode counterpart of TimeItemRequestCallback with the same recycling, latch and retry
     * rules. Its failure handling has no timeout-message branch, so every failure is retried until
     * the count limit.
     */
    public class CloudTimeItemRequestCallback implements VideoTimeItemRequestHelper.TimeItemCallback<CloudRecordFileItem> {
        private PvrListView strategy;
        private CountDownLatch latch;

        public CloudTimeItemRequestCallback(PvrListView strategy) {
            this.strategy = strategy;
        }

        public CloudTimeItemRequestCallback(PvrListView strategy, CountDownLatch latch) {
            this.strategy = strategy;
            this.latch = latch;
        }

        private void notifyLatchCountDown() {
            if (this.latch != null) {
                this.latch.countDown();
            }
            Logger.info(TAG, "countDown:" + (latch != null ? latch.getCount() : -1));
        }

        @Override
        public boolean isPostToMainThread() {
            return true;
        }

        private boolean isRetryable(PvrListView currentStrategy) {
            // Same limit as the device callback: anything that is not a counting strategy is
            // retryable, and a counting strategy is retryable below 3.
            return !(currentStrategy instanceof ResponseStrategyHelper.CountingStrategy) || ((ResponseStrategyHelper.CountingStrategy) currentStrategy).getCount() < 3;
        }

        private void scheduleRetry(PvrListView strategy, CountDownLatch latch) {
            Message msg = handler.obtainMessage(MSG_RETRY_TIME_ITEM_LIST);
            if (!networkMonitor.isConnected()) {
                requestManager.setCurrentStrategy(strategy);
            } else {
                if (strategy instanceof ResponseStrategyHelper.CountingStrategy) {
                    msg.obj = new BinocularPVRPresenter.TimeItemRequestParam(strategy, latch);
                    requestManager.setCurrentStrategy(strategy);
                } else {
                    ResponseStrategyHelper.CountingStrategy retryRequestVideoListResponseStrategy = requestManager.createCountingStrategy();
                    retryRequestVideoListResponseStrategy.setStrategy(strategy);
                    msg.obj = new BinocularPVRPresenter.TimeItemRequestParam(retryRequestVideoListResponseStrategy, latch);
                    requestManager.setCurrentStrategy(retryRequestVideoListResponseStrategy);
                }
                handler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);
                handler.sendMessageDelayed(msg, 2 * 1000);
            }
        }

        @Override
        public void onSuccess(String dateText, int code, List<CloudRecordFileItem> cloudItemList) {
            if (strategy instanceof Disposable2) {
                if (((Disposable2) strategy).isValid()) {
                    Log.i(TAG, "onSuccess strategy already recycled. We should be return now.");
                    notifyLatchCountDown();
                    return;
                }
            }
            try {
                if (!activity.isStartedState()) {
                    Log.i(TAG, "CloudRecordFileTimeItemRequestResponseCallback::onSuccess isStartedState: false. , dateText: " + dateText + ", type: " + code);
                    return;
                }
                if (strategy != requestManager.getCurrentStrategy()) {
                    //当前异步请求结束不是上一个请求,返回
                    return;
                }
                strategy.setItems(dateText, cloudItemList);
            } finally {
                if (strategy == requestManager.getCurrentStrategy()) {
                    requestManager.setCurrentStrategy(null);
                }
                requestManager.recycle(strategy);
                strategy = null;
                notifyLatchCountDown();
            }
        }

        @Override
        public void onFailure(String dateText, int code, int code2, String
                msg) {
            if (strategy instanceof Disposable2) {
                if (((Disposable2) strategy).isValid()) {
                    Log.i(TAG, "onFailed strategy already recycled. We should be return now.");
                    notifyLatchCountDown();
                    return;
                }
            }

            boolean retryScheduled = false;
            try {
                if (!activity.isStartedState()) {
                    Log.i(TAG, "CloudRecordFileTimeItemRequestResponseCallback::onFailed isStartedState: false. , dateText: " + dateText + ", type: " + code);
                    notifyLatchCountDown();
                    return;
                }
                if (strategy != requestManager.getCurrentStrategy()) {
                    //当前异步请求结束不是上一个请求,返回
                    notifyLatchCountDown();
                    return;
                }
                if (isRetryable(strategy)) {
                    scheduleRetry(strategy, latch);
                    retryScheduled = true;
                } else {
                    playerView.onDeleteStart();
                    notifyLatchCountDown();
                }
            } finally {
                if (!retryScheduled) {
                    if (strategy == requestManager.getCurrentStrategy()) {
                        requestManager.setCurrentStrategy(null);
                    }
                    requestManager.recycle(strategy);
                    strategy = null;
                }
            }
        }
    }

    /**
     * A message-list request keyed by date and token. onSuccessStrategy receives the cached day
     * and the message count before the latest append; onFailedStrategy runs once retries are used
     * up.
     */
    interface MessageListResponseStrategy {

        String getDateText();

        int getNextToken();

        void onSuccessStrategy(@NonNull DayMessageList.DayMessageInfo messageInfo, int count);

        void onFailedStrategy();

        void reset();
    }

    /**
     * Always shows the day with token 0, whatever count the response reports. On failure it hands
     * the date and token back to the activity.
     */
    private class ZeroTokenResponseStrategy implements MessageListResponseStrategy {

        private String dateText;
        private int nextToken;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onSuccessStrategy(DayMessageList.DayMessageInfo messageInfo, int count) {
            showMessageList(messageInfo, 0);
        }

        @Override
        public void onFailedStrategy() {
            activity.setPresenterDate(dateText, nextToken);
        }

        public void setParams(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public void reset() {
            this.dateText = null;
            this.nextToken = 0;
        }
    }

    /**
     * Passes the pre-append count to showMessageList as the token, which reaches setPresenterMode
     * on the focused channel.
     */
    private class PagedResponseStrategy implements MessageListResponseStrategy {

        private String dateText;
        private int nextToken;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onSuccessStrategy(@NonNull DayMessageList.DayMessageInfo messageInfo, int count) {
            showMessageList(messageInfo, count);
        }

        @Override
        public void onFailedStrategy() {
            activity.setPresenterDate(dateText, nextToken);
        }

        public void setParams(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public void reset() {
            this.dateText = null;
            this.nextToken = 0;
        }
    }

    /**
     * Behaves the same as PagedResponseStrategy within this class; requestMessageListOfDay uses it
     * for a selected message's day.
     */
    private class FirstPageResponseStrategy implements MessageListResponseStrategy {

        private String dateText;
        private int nextToken;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onSuccessStrategy(@NonNull DayMessageList.DayMessageInfo messageInfo, int count) {
            showMessageList(messageInfo, count);
        }

        @Override
        public void onFailedStrategy() {
            activity.setPresenterDate(dateText, nextToken);
        }

        public void setParams(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public void reset() {
            this.dateText = null;
            this.nextToken = 0;
        }

    }

    /**
     * Behaves the same as PagedResponseStrategy within this class; requestMessageListWithToken
     * uses it for later pages.
     */
    private class TokenResponseStrategy implements MessageListResponseStrategy {

        private String dateText;
        private int nextToken;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onSuccessStrategy(@NonNull DayMessageList.DayMessageInfo messageInfo, int count) {
            showMessageList(messageInfo, count);
        }

        @Override
        public void onFailedStrategy() {
            activity.setPresenterDate(dateText, nextToken);
        }

        public void setParams(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public void reset() {
            this.dateText = null;
            this.nextToken = 0;
        }

    }

    /**
     * Wraps another strategy and forwards date, token and results to it. setStrategy resets the
     * count so each wrapped request starts fresh; the identity of the wrapper itself is what
     * handlers compare with curMessageListStrategy.
     */
    private class RetryMessageListStrategy implements MessageListResponseStrategy {

        private MessageListResponseStrategy strategy = null;
        private int retryCount = 0;

        @Override
        public String getDateText() {
            return strategy.getDateText();
        }

        @Override
        public int getNextToken() {
            return strategy.getNextToken();
        }

        @Override
        public void onSuccessStrategy(@NonNull DayMessageList.DayMessageInfo messageInfo, int count) {
            strategy.onSuccessStrategy(messageInfo, count);
        }

        @Override
        public void onFailedStrategy() {
            strategy.onFailedStrategy();
        }


        public MessageListResponseStrategy getStrategy() {
            return strategy;
        }

        public int getRetryTimes() {
            return retryCount;
        }

        public void setStrategy(MessageListResponseStrategy strategy) {
            this.strategy = strategy;
            this.retryCount = 0;
        }

        public void increaseRetryTimes() {
            this.retryCount++;
        }

        @Override
        public void reset() {
            this.strategy = null;
            this.retryCount = 0;
        }
    }

    /**
     * One instance per message request. Its strategy is compared by identity with
     * curMessageListStrategy, so only the latest request changes the view or the retry state.
     */
    private class MessageListResponseCallback implements
            RequestCallback<MessageListRequest, MessageListResponse> {

        private MessageListResponseStrategy strategy = null;

        public MessageListResponseCallback(MessageListResponseStrategy strategy) {
            this.strategy = strategy;
        }

        @Override
        public boolean callbackOnMainThread() {
            return true;
        }

        @Override
        public Class<MessageListResponse> getResponseClass() {
            return MessageListResponse.class;
        }

        private boolean isRetryable(MessageListResponseStrategy strategy) {
            // Only retry wrappers have a limit; a wrapper is retryable while its count is below 3.
            return !(strategy instanceof RetryMessageListStrategy) || ((RetryMessageListStrategy) strategy).getRetryTimes() < 3;
        }

        /**
         * While disconnected, the strategy is only kept current. When connected, a plain strategy
         * is wrapped, and the retry is delivered after 3500 ms.
         */
        private void scheduleRetry(MessageListResponseStrategy strategy) {
            if (!networkMonitor.isConnected()) {
                setCurMessageListStrategy(strategy);
            } else {
                Message msg = handler.obtainMessage(MSG_RETRY_MESSAGE_LIST);
                if (strategy instanceof RetryMessageListStrategy) {
                    msg.obj = strategy;
                    setCurMessageListStrategy(strategy);
                } else {
                    RetryMessageListStrategy retryStrategy = new RetryMessageListStrategy();
                    retryStrategy.setStrategy(strategy);
                    msg.obj = retryStrategy;
                    setCurMessageListStrategy(retryStrategy);
                }
                handler.removeMessages(MSG_RETRY_MESSAGE_LIST);
                handler.sendMessageDelayed(msg, 3500);
            }
        }

        @Override
        public void onTimeout(RequestTask<MessageListRequest> iRequest) {
            Logger.info(TAG, "requestMessageList time out");
            // The finally block clears the current strategy when it is this request's and no retry
            // was scheduled, including on the early returns. A mismatch with the current strategy
            // is only logged, and the later identity test then skips all handling.
            boolean retryScheduled = false;
            try {
                if (!activity.isStartedState()) {
                    return;
                }

                if (strategy != curMessageListStrategy) {
                    Log.i(TAG, "onTimeout curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }

                if (!TextUtils.equals(activity.getCurrentDate(), strategy.getDateText())) {
                    Log.i(TAG, "onTimeout not need to process curMessageListResponseStrategy onFailedStrategy() because messageDataText not equals strategy dateText. strategy dateText: " + strategy.getDateText() + ", messageDateText: " + activity.getCurrentDate());
                    return;
                }
                if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                    if (isRetryable(strategy)) {
                        scheduleRetry(strategy);
                        retryScheduled = true;
                    } else {
                        curMessageListStrategy.onFailedStrategy();
                    }
                }
            } finally {
                if (!retryScheduled && strategy == curMessageListStrategy) {
                    setCurMessageListStrategy(null);
                }
            }
        }

        @Override
        public void onFailed(RequestTask<MessageListRequest> iRequest, Exception e) {
            Logger.debug(TAG, "requestMessageList onFailed:" + e);
            boolean retryScheduled = false;
            try {
                if (!activity.isStartedState()) {
                    return;
                }
                if (strategy != curMessageListStrategy) {
                    Log.i(TAG, "onFailed curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }

                if (!TextUtils.equals(activity.getCurrentDate(), strategy.getDateText())) {
                    Log.i(TAG, "onFailed not need to process curMessageListResponseStrategy onFailedStrategy() because messageDataText not equals strategy dateText. strategy dateText: " + strategy.getDateText() + ", messageDateText: " + activity.getCurrentDate());
                    return;
                }

                if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                    if (isRetryable(strategy)) {
                        scheduleRetry(strategy);
                        retryScheduled = true;
                    } else {
                        curMessageListStrategy.onFailedStrategy();
                    }
                }
            } finally {
                if (!retryScheduled && strategy == curMessageListStrategy) {
                    setCurMessageListStrategy(null);
                }
            }
        }

        /**
         * A successful page with no messages still reports the cached day, with its current
         * message count, to the current strategy, so the view updates even though nothing was
         * appended.
         */
        private void processEmptyMessageList(RequestTask<MessageListRequest> iRequest,
                                             ApiResponse<MessageListResponse> response) {
            int requestNextToken = iRequest.getRequest().getNextToken();
            MessageListResponse responseData = response.getData();

            if (!TextUtils.equals(activity.getCurrentDate(), strategy.getDateText())) {
                Log.i(TAG, "processEmptyMessageList. not need to process curMessageListResponseStrategy onSuccessStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                        + strategy.getDateText() + ", request nextToken: " + requestNextToken + ", messageDateText: " + activity.getCurrentDate());
                return;
            }
            DayMessageList.DayMessageInfo messageInfo = messageListCache.get(strategy.getDateText());
            int recordListBeforeCount = messageInfo.getMessages().size();

            if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                curMessageListStrategy.onSuccessStrategy(messageInfo, recordListBeforeCount);
            }
        }

        @Override
        public void onResponse(RequestTask<MessageListRequest> iRequest,
                      ApiResponse<MessageListResponse> response) {
            // Non-200 codes go through the same retry path as failures. On 200, the day's next
            // token is stored first, and a token of 0 marks the day as having no more pages,
            // before any date or strategy check. The cache is therefore kept up to date even for
            // responses the view ignores.
            boolean retryScheduled = false;
            try {
                if (!activity.isStartedState()) {
                    return;
                }
                if (strategy != curMessageListStrategy) {
                    Log.i(TAG, "onResponse curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }

                MessageListRequest iRequest2 = iRequest.getRequest();
                if (200 != response.getCode()) {
                    Logger.warn(TAG, "requestMessageList failed. dateText: " + iRequest2.getDateText() + ", code: " + response.getCode()
                            + ", nextToken: " + iRequest2.getNextToken() + ", maxResults: " + iRequest2.getMaxResults() + ", response --> " + BaseIOTDevice.toDebugString(response));
                    if (!TextUtils.equals(activity.getCurrentDate(), strategy.getDateText())) {
                        Log.i(TAG, "onResponse. failed of response code: " + response.getCode() + ", not need to process curMessageListResponseStrategy onFailedStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                                + strategy.getDateText() + ", messageDateText: " + activity.getCurrentDate());
                        return;
                    }

                    if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                        if (isRetryable(strategy)) {
                            scheduleRetry(strategy);
                            retryScheduled = true;
                        } else {
                            curMessageListStrategy.onFailedStrategy();
                        }
                    }
                    return;
                }
                DayMessageList.DayMessageInfo messageInfo = messageListCache.get(iRequest2.getDateText());
                MessageListResponse message = response.getData();
                messageInfo.setNextToken(message.getNextToken());
                if (message.getNextToken().intValue() == 0) {
                    messageInfo.setNoMore();
                }
                // SUCCESS.
                if (message.getMessageList() == null || message.getMessageList().isEmpty()) {
                    Logger.warn(TAG, "processEmptyMessageList. request message success but message list is empty. dateText: " + iRequest2.getDateText()
                            + ", request nextToken: " + iRequest2.getNextToken() + ", maxResults: " + iRequest2.getMaxResults()
                            + ". record list is empty. response --> " + BaseIOTDevice.toDebugString(response));
                    processEmptyMessageList(iRequest, response);
                } else {
                    List<IotMessage> iotMessageList = message.getMessageList();
                    List<MessageRecord> messageRecordList = new ArrayList<>();
                    // Each message's date text comes from its event time, formatted as yyyy-MM-dd
                    // in the default locale and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    for (IotMessage iotMessage : iotMessageList) {
                        MessageRecord messageRecord = new MessageRecord(iotMessage);
                        messageRecord.setDateText(sdf.format(iotMessage.getEventTime()));
                        messageRecordList.add(messageRecord);
                    }

                    // The count is taken before appending and passed on. With 100 cached and 37
                    // new messages, the strategy receives 100 while the cache holds 137.
                    int recordListBeforeCount = messageInfo.getMessages().size();
                    messageInfo.getMessages().isEmpty();
                    messageInfo.addMessages(messageRecordList);

                    // The messages are appended before this check, so a page for a day the user
                    // has left is cached but not shown.
                    if (!TextUtils.equals(activity.getCurrentDate(), strategy.getDateText())) {
                        Log.i(TAG, "onResponse. request success but not need to process curMessageListResponseStrategy onSuccessStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                                + strategy.getDateText() + ", messageDateText: " + activity.getCurrentDate());
                        return;
                    }

                    if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                        curMessageListStrategy.onSuccessStrategy(messageInfo, recordListBeforeCount);
                    }
                }
            } finally {
                if (!retryScheduled && strategy == curMessageListStrategy) {
                    setCurMessageListStrategy(null);
                }
            }
        }
    }
}
