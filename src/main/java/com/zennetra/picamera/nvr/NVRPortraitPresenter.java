/*
 * Drives the portrait controls of the NVR player screen. It finds the views under the portrait
 * root and wraps the entry views in ToggleBase state objects. Player, connection and device
 * callbacks then enable, activate or set ownership on all of them at once through the delegations
 * list. The activity calls onBackground first to build views and presenters; onCreate and
 * onForeground then show the root and size the player, onRestart hides it, and channel switches
 * arrive through onModeChanged. Intercom and phone-call actions go through the activity's current
 * PlaybackSession, whose listener and the one-second phoneCallTimer keep the call view's state and
 * duration in step.
 */
package com.zennetra.picamera.nvr;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.evrenex.lib_link_visual.flutter.FlutterChannelHelper;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.callback.PlayOperationCallback;
import com.zennetra.picamera.camera.state.IntercomPresenter;
import com.zennetra.picamera.camera.state.PlaybackPresenter;
import com.zennetra.picamera.camera.state.PlayerStartedViewState;
import com.zennetra.picamera.camera.state.RecordEntryState;
import com.zennetra.picamera.camera.state.TitleShareState;
import com.zennetra.picamera.camera.view.JCOCameraControlLayout;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.nvr.listener.ModeListener;
import com.zennetra.picamera.nvr.listener.OwnerListener;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.skyhttp.device.SubscriptionHelper;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.DeviceRecordCache;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.flutter.embedding.android.FlutterFragment;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
对应 {@link NVRPortraitView} 是竖屏播放器呈现器
*/
public class NVRPortraitPresenter implements NVRPortraitView, ModeListener, View.OnClickListener, OwnerListener {
    /**
     * Log tag shared by every Logger call in this class.
     */
    private static final String TAG = NVRPortraitPresenter.class.getSimpleName();

    /**
     * Fragment tag under which showFlutterFragment places the Flutter fragment inside
     * flutter_container.
     */
    private static final String FLUTTER_FRAGMENT = "flutter_fragment";

    private NVRActivity activity;
    /**
     * The activity's handler, used here only for the one-second delayed re-checks in refreshViews
     * and registerSessionListener.
     */
    private MessageHandler handler;
    /**
     * Set in onBackground; every view lookup goes through it, so onBackground must run before
     * onCreate, onForeground or onRestart use it.
     */
    private ViewGroup portraitRoot = null;

    /**
    标题
    */
    private NVRPortraitTitleLayout titleLayout = null;

    private EntryView multiChannelEntry;
    private EntryView phoneVideoEntry = null;
    private EntryView snapPictureEntry = null;
    private EntryView pvrEntry;

    /**
    语音对讲
    */
    private PortraitPhoneTalkLayout speakPanel = null;

    /**
    语音对讲的视图
    */
    private PortraitSpeakingView speakingView = null;
    private PortraitPhoneCallView phoneCallView = null;

    /**
     * State objects switched together by ControllerListUtils. initControlPanel adds the control
     * panel's own list, and initPresenters adds the title presenter and four entry presenters.
     */
    private List<ToggleBase> delegations = new ArrayList<>();

    private TitleShareState titlePresenter = null;
    private PlaybackPresenter playbackPresenter = null;
    private IntercomPresenter voiceIntercomPresenter = null;
    private PlayerStartedViewState snapPresenter = null;
    private RecordEntryState recordPresenter = null;

    private JCOCameraControlLayout controlLayout = null;

    private LoadingView loadingView;
    /**
     * Camera this screen was opened with. Its iotId is the first cache key in checkVipExpire and
     * its online flag drives updateRecordingState; per-channel code reads the current camera from
     * the channel manager or player presenter instead.
     */
    private CameraInfo cameraInfo;

    private FrameLayout flutterContainer = null;

    /**
     * Holds the fragment from the latest showFlutterFragment call; each call overwrites it.
     */
    FlutterFragment flutterFragment= null;

    /**
     * Only stores references; no views are touched until onBackground.
     */
    public NVRPortraitPresenter(NVRActivity activity, CameraInfo camera) {
        this.activity = activity;
        this.handler = activity.getHandler();
        this.cameraInfo = camera;
    }

    /**
     * With immediate true, enables the delegations now if the player is playing. Otherwise it
     * disables them at once and repeats the check after 1000 ms, giving a just-switched channel
     * time to start before controls come back.
     */
    private void refreshViews(boolean immediate) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                NVRCameraPlayerPresenter p = activity.getPlayerPresenter();
                if (p != null) {
                    ControllerListUtils.setEnabled(delegations, p.isPlayerPlaying());
                } else {
                    Logger.error(TAG, "refreshViewDelegation, playerPresenter is null");
                }
            }
        };
        if (immediate) {
            runnable.run();
        } else {
            ControllerListUtils.setEnabled(delegations, false);
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Attaches speakListener to the current playback session, but only in portrait; in landscape
     * it returns without attaching. The non-immediate path waits 1000 ms so the session of a newly
     * selected channel exists first.
     */
    private void registerSessionListener(boolean immediate) {
        if (isLandscape()) {
            Logger.info(TAG, "isScreenOrientationLandscape:" + true);
            return ;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PlaybackSession speaker = getSpeaker();
                Logger.info(TAG, "registerSessionListener:" + speaker);
                if (speaker != null) {
                    speaker.registerListener(speakListener);
                } else {
                    Logger.debug(TAG, "registerSessionListener, speakerHelper is null");
                }
            }
        };
        if (immediate) {
            runnable.run();
        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Empty; onBackground calls it between the control panel and loading-view setup.
     */
    private void initPlaceholders() {
    }

    /**
     * Places the player below the title bar at full screen width with a 16:9 height. For example,
     * a 1080 px wide screen gives 1080 * 9 / 16 = 607 px (integer division drops the .5).
     * titleLayout must already be set by onBackground.
     */
    private void adjustPlayerLayout() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ViewGroup playerView = activity.getPlayerContainer();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        lp.topMargin = titleLayout.getLayoutParams().height;
        lp.width = dm.widthPixels;
        lp.height = lp.width * 9 / 16;
        playerView.setLayoutParams(lp);
    }

    private boolean isLandscape() {
        Logger.info(TAG, "orientation:" + activity.getResources().getConfiguration().orientation);
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Always mutes the playback presenter first. It then passes the device's intercom support to
     * the intercom presenter and lets the control panel build its capability UI. Without a current
     * camera or capacity object, it disables every control instead.
     */
    private void updateCapacityUi() {
        if (null != playbackPresenter) {
            playbackPresenter.setMuted(true);
        }

        CameraInfo cameraInfo = activity.getChannelManager().getCurrentCamera();
	CommonDeviceCapacity device = null;
	if (cameraInfo != null) {
	    device = (CommonDeviceCapacity)cameraInfo.getIotDevice();
	}

        // device is non-null only when the camera's IoT device was present and cast, so this test
        // covers both lookups.
        if (cameraInfo != null && cameraInfo.getIotDevice() != null && device != null ) {
            if (voiceIntercomPresenter != null) {
                Logger.info(TAG, "isSupportVoiceIntercom:" + device.hasIntercom());
                voiceIntercomPresenter.setMuted(device.hasIntercom());
            }

            controlLayout.initCapacityUI();
        } else {
            Logger.error(TAG, "initCapacityUI, camera:" + cameraInfo + " ,capacityInterface:" + device);
            voiceIntercomPresenter.setMuted(false);
            controlLayout.disableAllControls();
        }
    }

    /**
     * Points the panel at the current device and the player's PTZ delegate before asking it to
     * refresh settings and presets, so both refreshes read the newly selected channel.
     */
    private void bindControlPanelDevice() {
        NVRCameraPlayerPresenter presenter = activity.getPlayerPresenter();
        controlLayout.setDevice(activity.getChannelManager().getCurrentDevice());
        controlLayout.setPtzControlDelegate(presenter.getPtzControlDelegate());
        controlLayout.refreshCommonSettingState();
        controlLayout.refreshPresetLocation();
    }

    private void findLoadingViews() {
        loadingView = portraitRoot.findViewById(R.id.view_loading);
        flutterContainer = portraitRoot.findViewById(R.id.flutter_container);
    }

    /**
     * Wires the control panel's snapshot and voice-mode callbacks. getSnapshot returns null when
     * there is no player; getVoiceMode returns the result of changeIntercomMode.
     */
    private void initControlPanel() {
        controlLayout = portraitRoot.findViewById(R.id.view_jco_control_panel);
        controlLayout.setPlayOperationCallBack(new PlayOperationCallback() {
            @Override
            public Bitmap getSnapshot() {
                NVRCameraPlayerPresenter presenter = activity.getPlayerPresenter();
                CameraLivePlayerHelper player = presenter.getPlayer();
                if (player != null) {
                    return player.snapshot();
                }
                return null;
            }

            @Override
            public int getVoiceMode() {
                return changeIntercomMode();
            }
        });
        // The panel's own toggles join the same list, so connection and player events switch them
        // along with this class's entries.
        delegations.addAll(controlLayout.getDelegationList());
    }


    /**
     * Looks up the entry views and routes their clicks to onClick. The speaking view uses a touch
     * listener instead, because push-to-talk must react to both press and release.
     */
    private void initViews() {
        multiChannelEntry = portraitRoot.findViewById(R.id.view_multi_channel);
	pvrEntry = portraitRoot.findViewById(R.id.view_control_open_pvr);

        speakPanel = portraitRoot.findViewById(R.id.view_open_speak_panel);
        phoneCallView = speakPanel.getPhoneCallView();
        speakingView = speakPanel.getSpeakingView();

        phoneVideoEntry = portraitRoot.findViewById(R.id.view_control_phone_video_record);
        snapPictureEntry = portraitRoot.findViewById(R.id.view_control_snap_picture);

        multiChannelEntry.setOnClickListener(this);
	speakPanel.setOnClickListener(this);
        phoneVideoEntry.setOnClickListener(this);
	snapPictureEntry.setOnClickListener(this);
        pvrEntry.setOnClickListener(this);
        phoneCallView.setOnClickListener(this);
        speakingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSpeakTouch(event);
            }
        });

        // Prepares the shared sound player with this activity.
        SoundPlayer.getInstance().init(activity);
    }

    /**
     * Shows the camera's display name when one was supplied and hooks up the title bar buttons.
     */
    private void initTitleLayout() {
        titleLayout = portraitRoot.findViewById(R.id.layout_title);
        if (cameraInfo != null) {
            titleLayout.setTitle(cameraInfo.getDisplayName());
        } else {
            Logger.error(TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
        }
        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button only hides the drawer directly; showing it goes through the
                // activity's showDrawer.
                View drawerView = activity.getDrawerView();
                if (drawerView.getVisibility() == View.VISIBLE) {
                    drawerView.setVisibility(View.GONE);
                } else {
                    NVRPortraitPresenter.this.activity.showDrawer();
                }
            }

            @Override
            public void onShareClick() {
                FriendShareActivity.start(activity, activity.getShareInfo());
            }

            @Override
            public void onSettingsClick() {
                DeviceUtils.openCameraSettings(activity, cameraInfo, activity.getChannelManager().getChannels());
            }

            // Unlike the menu button, toggle flips the drawer's visibility directly in both
            // directions.
            @Override
            public void onToggleClick() {
                View drawerView = activity.getDrawerView();
                int visibility = drawerView.getVisibility();
                drawerView.setVisibility((visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Each presenter wraps one view; all start disabled until a player callback enables them.
     */
    private void initPresenters() {
        titlePresenter = new TitleShareState(titleLayout);
        delegations.add(titlePresenter);

        // for 多路录像回放
        playbackPresenter = new PlaybackPresenter(pvrEntry);

        // for 语音通话
        voiceIntercomPresenter = new IntercomPresenter(speakPanel);

        snapPresenter = new PlayerStartedViewState(snapPictureEntry);
        recordPresenter = new RecordEntryState(phoneVideoEntry);

        delegations.add(playbackPresenter);
        delegations.add(voiceIntercomPresenter);
        delegations.add(snapPresenter);
        delegations.add(recordPresenter);

        // 禁用全部操作
        ControllerListUtils.setEnabled(delegations, false);
    }

    /**
     * In multi-window mode the entry offers the single-window icon and title, otherwise the
     * four-window ones, so it always shows the mode a click switches to.
     */
    private void updateMultiChannelIcon() {
        EntryView entryView = multiChannelEntry;
        if (activity.getChannelManager().isMultiWindow()) {
            entryView.setIcon(R.drawable.nvr_icon_one_window_selector);
            entryView.setTitle(R.string.single_window);
        } else {
            entryView.setIcon(R.drawable.nvr_icon_four_window_selector);
            entryView.setTitle(R.string.more_window);
        }
    }

    /**
     * Sets the record entry's recording flag from whether a player presenter exists and reports
     * its player as ready; the do/while(false) is only a breakable block.
     */
    private void updatePhoneVideoState() {
        NVRCameraPlayerPresenter p = activity.getPlayerPresenter();
        do {
            if (p == null || !p.isPlayerReady()) {
                recordPresenter.setRecording(false);
                break;
            }

            recordPresenter.setRecording(true);
        } while (false);
    }

    /**
     * Brings the call view in line with the current stream; with no presenter or no playing stream
     * it resets to state 0 and stops the duration timer.
     */
    private void updatePhoneCallState() {
        NVRCameraPlayerPresenter p = activity.getPlayerPresenter();
        do {
            if (p == null || !p.isStreamPlaying()) {
                phoneCallView.setState(0);
                phoneCallTimer.cancel();
                break;
            }

            // When the stream is playing: ready gives state 2 and starts the timer; not ready
            // gives state 1 and leaves the timer alone.
            if (p.isStreamReady()) {
                phoneCallView.setState(2);
                phoneCallTimer.start(Integer.MAX_VALUE);
            } else {
                phoneCallView.setState(1);
            }
        } while (false);
    }

    /**
     * Marks every delegation active only when the opening camera exists and reports online.
     */
    private void updateRecordingState() {
        boolean online = cameraInfo != null && cameraInfo.isOnline();
        ControllerListUtils.setActive(delegations, online);
    }

    /**
     * Swaps the control panel for a Flutter screen on route "/pai". When a player presenter
     * exists, the route receives the current camera's iotId under the key "iotId"; otherwise the
     * map is empty.
     */
    private void showFlutterFragment() {
	    prepareFlutter();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        NVRCameraPlayerPresenter p = activity.getPlayerPresenter();
        Map<String, String> iotIdMap = new HashMap<>();

        if (null != p) {
            iotIdMap.put("iotId", p.getCameraInfo().getIotId());
            Logger.debug(TAG, "iotId：" + iotIdMap.get("iotId"));
        }


        flutterFragment = FlutterChannelHelper.createFusionFragment("/pai", iotIdMap);
        flutterContainer.setVisibility(View.VISIBLE);
        // Hides the control panel so the Flutter container takes its place; replace() puts the new
        // fragment in place of any earlier one in the same container.
        controlLayout.setVisibility(View.GONE);
        fragmentManager
                .beginTransaction()
                .replace(R.id.flutter_container, flutterFragment, FLUTTER_FRAGMENT)
                .commit();
    }

    /**
     * Empty; showFlutterFragment calls it first.
     */
    private void prepareFlutter() {
    }

    /**
     * Returns the current channel's playback session, or null when the activity has no player
     * presenter; callers null-check it.
     */
    private PlaybackSession getSpeaker() {
        NVRCameraPlayerPresenter p = activity.getPlayerPresenter();
        if (p != null) {
            return p.getPlaybackSession();
        }
        return null;
    }

    // type: 1 为对讲，2 为通话
    private PlaybackSession.SessionListener speakListener
        = new PlaybackSession.SessionListener() {
        // Only a phone call (type 2) reacts to starting: the view moves to state 2 and the
        // duration timer starts.
        @Override
        public void onStarted(int type) {
            if (2 == type) {
                phoneCallView.setState(2);
                phoneCallTimer.start(Integer.MAX_VALUE);
            }
        }

        // Resets only the view that matches the stopped type; for a call it also stops the
        // duration timer.
        @Override
        public void onStopped(int type) {
            if (1 == type) {
                speakingView.setState(0);
            } else if (2 == type) {
                phoneCallView.setState(0);
                phoneCallTimer.cancel();
            }
        }

        @Override
        public void onStart(int type) {
        }

        @Override
        public void onError(int type, int what, int extra) {
            Logger.debug(TAG, "onError:" + type + ", what:" + what + ",extra:" + extra);
            // extra is used as a string resource id for the toast text.
            ToastUtil.show(NVRPortraitPresenter.this.activity.getResources().getString(extra));
            // Any type other than 1 is treated as a phone call error.
            if (1 == type) {
                speakingView.setState(0);
            } else {
                phoneCallView.setState(0);
                phoneCallTimer.cancel();
            }
        }
    };
    /**
     * Ticks every 1000 ms while a call is shown in state 2. Each tick asks the session to update
     * its duration and shows the formatted value; ticks without a session only log a warning.
     */
    private CountdownTimer phoneCallTimer =
    new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        public void onStart(CountdownTimer time) {
        }

        @Override
        public void onTick(CountdownTimer time, long timeRemain) {
            PlaybackSession speaker = getSpeaker();
            if (null != speaker) {
                speaker.updateDuration();
                phoneCallView.setDuration(DeviceUtils.formatDuration(speaker.getDuration()));
            } else {
                Logger.warn(TAG, "phoneCallDurationTimeTask, speaker is null");
            }
        }
    });

    /**
     * Toggles the speak panel between push-to-talk and phone-call mode and returns the limit
     * reported to the control panel. It returns 0 only after switching to push-to-talk and 1 in
     * every other case, including no session or a call in progress, where nothing changes.
     */
    private int changeIntercomMode() {
        int speechLimit = 1;
        PlaybackSession speaker = getSpeaker();

        if (null == speaker) {
            speechLimit = 1;
            Logger.warn(TAG, "changeIntercomMode, speaker is null");
        } else if (speaker.isSpeaking()) {
            // 通话中，不允许切换模式
            speechLimit = 1;
            Logger.debug(TAG, "speaking, not allow change voice mode");
        } else if (speakPanel.isPhoneCallMode()) {
            speakPanel.switchToSpeak();
            speechLimit = 0;
            ToastUtil.show(activity.getString(R.string.had_switch_to_speak));
        } else {
            speakPanel.switchToPhoneCall();
            speechLimit = 1;
            ToastUtil.show(activity.getString(R.string.had_switch_to_phone_call));
        }

        return speechLimit;
    }

    /**
     * Clears the fullscreen and no-limits window flags, resets the system UI visibility to 0 and
     * shows the action bar if there is one.
     */
    private void enterFullScreen() {
        final Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        win.setAttributes(winParams);
        win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(0);


        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.show();
        }
    }

    /**
     * Looks up the friend record for the given id and sets focus on the playback and intercom
     * presenters from its playback and intercom privileges, then tells the panel the current
     * friend.
     */
    private void updatePrivileges(String parentId) {
        FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(parentId);
        boolean privilege = friendInfo.hasPlaybackPrivilege();
        Logger.info(TAG, "hasPlaybackVideoPrivilege:" + privilege);
        playbackPresenter.setFocused(privilege);

        privilege = friendInfo.hasIntercomPrivilege();
        voiceIntercomPresenter.setFocused(privilege);

        controlLayout.setCurrentFriend(cameraInfo.getIotId());
    }

    /**
     * Opens playback for the current channel: PVRActivity when the device is not VIP,
     * CloudVideoActivity otherwise. A cached VipInfo decides at once; without one, the info is
     * loaded while the loading view shows.
     */
    private void checkVipExpire() {
        NVRCameraPlayerPresenter presenter = activity.getPlayerPresenter();

	if (presenter == null || presenter.getCameraInfo() == null) {
	    Logger.error(TAG, "checkVipExpire, camera info is null");
	    return;
	}

	CameraInfo info = presenter.getCameraInfo();
        // The cache key pairs the opening camera's iotId with the current channel's iotId, so each
        // channel of this NVR gets its own entry.
        VipInfo di = DeviceRecordCache.getInstance().getRecord(cameraInfo.getIotId(), info.getIotId());
        if (di != null) {
            if (di.isNotVip()) {
                PVRActivity.start(activity, info);
            } else {
                CloudVideoActivity.start(activity, info);
            }
            return;
        }

	loadingView.setVisibility(View.VISIBLE);
        DeviceInfoLoader.loadDeviceInfo(info, new ResultCallback() {
            @Override
            public void onResult(VipInfo diMax) {
                String msg = ("refreshCloudVipExpireInfo, queryVipExpire(), info : " + diMax.toString());
                Logger.info(TAG, msg);
                // The result is cached before the destroyed check, so a later click can reuse it
                // even if this screen has already closed.
                DeviceRecordCache.getInstance().putRecord(cameraInfo.getIotId(), info.getIotId(), diMax);
                // Skips UI work and navigation when the activity has gone away while the request
                // was in flight.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (diMax.isNotVip()) {
                    PVRActivity.start(activity, info);
                } else {
                    CloudVideoActivity.start(activity, info);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // On a failed lookup it falls back to PVRActivity, and nothing is cached, so the
                // next click queries again.
                loadingView.setVisibility(View.GONE);
                PVRActivity.start(activity, info);
                Logger.info(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
            }

            // Registers the request's Disposable with SubscriptionHelper under this callback.
            @Override
            public void onSubscribe(Disposable d) {
                SubscriptionHelper.track(this, d);
            }
        });
    }

    /**
     * Push-to-talk: press starts speaking and release or cancel stops it. It returns true for
     * every event so the view keeps receiving the rest of the gesture after ACTION_DOWN.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            Logger.debug(TAG, "speakView selected: " + speakingView.isSelected() + ", press: " + speakingView.isPressed());
            // Without the audio permission the press is consumed but nothing starts.
            int status = PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (status != PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            speakingView.setState(1);
            PlaybackSession speaker = getSpeaker();
            if (null != speaker) {
                speaker.startSpeaking();
                speakingView.setState(1);
            } else {
                Logger.error(TAG, "speaker is null");
            }

            return true;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Clears the pressed look and state before stopping, so the view resets even when no
            // session exists.
            speakingView.setPressed(false);
            speakingView.setState(0);

            PlaybackSession speaker = getSpeaker();
            if (null != speaker) {
                speaker.stopSpeaking();
                speakingView.setState(0);
            } else {
                Logger.error(TAG, "speaker is null");
            }
            break;
            default:
            break;
        }

        return true;
    }

    /**
     * Builds the whole portrait UI. Views must be found before presenters wrap them, and the title
     * layout before the presenters, since TitleShareState takes it. The final step applies the
     * opening camera's online state to every delegation.
     */
    @Override
    public void onBackground() {
        Logger.info(TAG, "initUI");
        portraitRoot = activity.findViewById(R.id.layout_portrait_presenter_root);
        // controlLayout is still null on the first call, so this only affects a rebuild.
        if (controlLayout != null) {
            controlLayout.setNavigationViewVisibility(View.VISIBLE);
        }

        initTitleLayout();
        initViews();
        initControlPanel();
        initPlaceholders();
        findLoadingViews();
        initPresenters();

        updateRecordingState();
    }

    /**
     * Shows the portrait root again, sizes the player, runs onStart and onResume, and shows the
     * panel's navigation view.
     */
    @Override
    public void onForeground() {
        enterFullScreen();
        portraitRoot.setVisibility(View.VISIBLE);
        adjustPlayerLayout();
        onStart();
        onResume();
        if (controlLayout != null) {
            controlLayout.setNavigationViewVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs onPause and onStop, then hides the portrait root and the panel's navigation view.
     */
    @Override
    public void onRestart() {
        onPause();
        onStop();

        portraitRoot.setVisibility(View.GONE);
        if (controlLayout != null) {
            controlLayout.setNavigationViewVisibility(View.GONE);
        }
    }

    /**
     * Connection, failure and fatal-error events only disable the controls; activity is left as it
     * was.
     */
    @Override
    public void onConnecting() {
        Logger.debug(TAG, "notifyConnecting");
        ControllerListUtils.setEnabled(delegations, false);
    }

    @Override
    public void onDeviceCapacityUpdated() {
        Logger.debug(TAG, "notifyDeviceCapacityInfoUpdate");
        updateCapacityUi();
    }

    @Override
    public void onPlayerFailed() {
        Logger.debug(TAG, "notifyFailed");
        ControllerListUtils.setEnabled(delegations, false);
    }

    /**
     * Going offline changes the active flag instead of the enabled flag.
     */
    @Override
    public void onDeviceOffline() {
        Logger.debug(TAG, "notifyDeviceOffline");
        ControllerListUtils.setActive(delegations, false);
    }

    @Override
    public void onPlayerFatalError() {
        Logger.debug(TAG, "notifyPlayerOnFatalError");
        ControllerListUtils.setEnabled(delegations, false);
    }

    /**
     * Being prepared or rendering the first frame both make every control active and enabled.
     */
    @Override
    public void onPlayerPrepared() {
        Logger.debug(TAG, "notifyPlayerPrepared");

        ControllerListUtils.setActive(delegations, true);
        ControllerListUtils.setEnabled(delegations, true);
    }

    @Override
    public void onFirstFrameRendered() {
        Logger.debug(TAG, "notifyPlayerRenderedFirstFrame");

        ControllerListUtils.setActive(delegations, true);
        ControllerListUtils.setEnabled(delegations, true);
    }

    @Override
    public void onPropertyValueUpdate() {
        Logger.debug(TAG, "notifyDevicePropertyValueUpdate");
    }

    /**
     * A restart attempt marks controls active without enabling them.
     */
    @Override
    public void onPlayerTryRestart() {
        Logger.debug(TAG, "notifyPlayerOnTryRestart");
        ControllerListUtils.setActive(delegations, true);
    }

    /**
     * Passes the owner flag to every delegation.
     */
    @Override
    public void setDeviceOwner(boolean isOwner) {
        ControllerListUtils.setOwner(delegations, isOwner);
    }

    /**
     * The new name is passed on as the id that updatePrivileges looks up in FriendManager.
     */
    @Override
    public void onDeviceNameChanged(String newName) {
        updatePrivileges(newName);
    }

    /**
     * Reacts to a channel switch: updates the title, the window icon and capability UI, and
     * re-checks controls and the session listener after a delay. It then resyncs the record and
     * call views and rebinds the control panel.
     */
    @Override
    public void onModeChanged(int newMode) {
        Logger.debug(TAG, "onChannelChange:" + newMode);
        // getChannelTitle receives newMode + 1, so mode 0 gives channel 1.
        titleLayout.setTitle(activity.getChannelTitle(newMode + 1));

        updateMultiChannelIcon();
        updateCapacityUi();
        refreshViews(false);
        registerSessionListener(false);
        updatePhoneVideoState();
        updatePhoneCallState();
        bindControlPanelDevice();
    }

    @Override
    public void onPlayerStateChanged(int newState) {
    }

    @Override
    public void onPlayerTimeUpdate(long currentTime) {
    }

    @Override
    public void onPlayerStopped() {
    }

    @Override
    public void release() {
    }

    /**
     * Needs portraitRoot and titleLayout, so onBackground must have run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullScreen();
        adjustPlayerLayout();

        portraitRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the session listener at once and syncs the record and call views with the current
     * player.
     */
    @Override
    public void onStart() {
        registerSessionListener(true);
        updatePhoneVideoState();
        updatePhoneCallState();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Delegates the snapshot to the current player view; without a presenter it only logs.
     */
    private void onSnapPictureClick() {
        NVRCameraPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        if (playerPresenter != null) {
            playerPresenter.getPlayerView().snapPicture();
        } else {
            Logger.warn(TAG, "onSnapPictureClick, playerPresenter is null");
        }
    }

    /**
     * Syncs the record entry with the player's recording state rather than starting or stopping
     * recording here.
     */
    private void onPhoneRecordClick() {
        Logger.info(TAG, "onPhoneRecordClick");

        NVRCameraPlayerPresenter p = activity.getPlayerPresenter();
	if (p == null) {
	    Logger.error(TAG, "onPhoneRecordClick, player presenter is null");
	    return;
	}

	BaseNVRPlayerView playerView = p.getPlayerView();
	Logger.debug(TAG, "playerView:" + playerView);

	if (playerView != null) {
	    // Installs a listener on the player view so the entry resets to not recording when
	    // recording stops.
	    playerView.setStopRecordListener(new BaseNVRPlayerView.PortraitPresenterListener() {
		    @Override
		    public void onRecordStopped(CameraInfo camera, File file, boolean fromUser) {
			recordPresenter.setRecording(false);
		    }
		});
	}

	CameraLivePlayerHelper player = p.getPlayer();
	if (player != null && player.isStreamRecording()) {
	    recordPresenter.setRecording(true);
        } else {
            recordPresenter.setRecording(false);
        }
    }

    /**
     * Toggles the phone call through the current session. An active, prepared call is stopped;
     * otherwise, with audio permission and no talk in progress, a call starts. The view moves to
     * state 1 until the listener's onStarted(2) moves it to state 2.
     */
    private void onPhoneCallClick() {
        PlaybackSession speaker = getSpeaker();
        if (null == speaker) {
            Logger.error(TAG, "onPhoneCallClick speaker is null");
            return;
        }

        Logger.debug(TAG, "isSpeaking:" + speaker.isSpeaking() + ",isSpeakPrepared:" + speaker.isSpeakPrepared());
        do {
            // Both flags must hold to hang up; speaking without being prepared falls to the else
            // branch, which then does nothing.
            if (speaker.isSpeaking() && speaker.isSpeakPrepared()) {
                speaker.stopPhoneCall();
                phoneCallView.setState(0);
                phoneCallTimer.cancel();
            } else {
                int status = PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                if (status == PackageManager.PERMISSION_GRANTED) {
                    if (!speaker.isSpeaking()) {
                        phoneCallView.setState(1);
                        speaker.startPhoneCall();
                    } else {
                        Logger.warn(TAG, "onPhoneCallClick, do nothing");
                    }
                } else {
                    // A denied permission is passed to the session's handlePermissionError.
                    speaker.handlePermissionError(status);
                }
             }
        } while (false);
    }

    /**
     * Switches the window mode for all channels, then updates the entry to offer the opposite
     * mode.
     */
    private void onMultiChannelClick() {
        activity.switchWindowMode(activity.getChannelManager().getChannels());
        updateMultiChannelIcon();
    }

    /**
     * Sends clicks from the registered entry views to their handlers by view id; an id with no
     * case here is ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.view_multi_channel:
            onMultiChannelClick();
            break;
        case R.id.view_phone_call:
            onPhoneCallClick();
            break;
        case R.id.view_control_phone_video_record:
            onPhoneRecordClick();
            break;
        case R.id.view_control_snap_picture:
            onSnapPictureClick();
            break;
        case R.id.view_control_open_pvr:
            checkVipExpire();
            break;
        }
    }

}
