/*
 * Drives the portrait layout of a two-channel camera screen. onInit looks up the views once under
 * a root layout, wires clicks back to this class and builds a list of ToggleBase state objects,
 * which later calls enable, mute, focus or mark as owner. relayout places the players either as
 * one 16:9 view pager or as two stacked player views in a list container, then positions the
 * control panels below them. onResume refreshes recording, playing, storage, friend-privilege and
 * capability state; onPause unregisters the network listener and cancels pending VIP lookups. The
 * cloud-video and missing-storage flows read VIP info cached on the activity, or load and cache
 * it, before choosing a dialog or launching the cloud video screen. Talk callbacks switch the call
 * and speaking views and drive a one-second timer that refreshes the call duration.
 */
package com.zennetra.picamera.camera.binocular;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.base.NetworkStateListener;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.report.CallStateHelper;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.SpeakerHelper;
import com.zennetra.picamera.camera.callback.PlayOperationCallback;
import com.zennetra.picamera.camera.action.PvrOpenAction;
import com.zennetra.picamera.camera.action.PvrOpenCallback;
import com.zennetra.picamera.camera.pvrimpl.AliIotPvrOpenAction;
import com.zennetra.picamera.camera.state.CloudVideoPresenter;
import com.zennetra.picamera.camera.state.IntercomPresenter;
import com.zennetra.picamera.camera.state.PlaybackPresenter;
import com.zennetra.picamera.camera.state.PlayerStartedViewState;
import com.zennetra.picamera.camera.state.RecordEntryState;
import com.zennetra.picamera.camera.state.TitleShareState;
import com.zennetra.picamera.camera.view.ControlPlayerView;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.camera.view.SkyCameraControlLayoutV2;
import com.zennetra.picamera.devicesetting.sky.SettingSoundActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.check.DeviceModelChecker;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.BannerList;
import com.zennetra.picamera.skyhttp.model.PopupDisplayConfig;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.utils.CloudServiceUtil;
import com.zennetra.picamera.utils.CloudVideoRecordManager;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.pvr.binocular.BinocularCloudVideoActivity;
import com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.SoundCloseHintView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Serves four callback roles: lifecycle events forwarded by the activity, clicks on its own
 * entries, portrait presenter events from the NVR player view, and swap requests from player
 * views.
 */
public class BinocularPortraitPresenter
		implements ActivityLifecycleListener, View.OnClickListener, BaseNVRPlayerView.PortraitPresenterListener,
		ControlPlayerView.SwapCallback {
	private static final String TAG = BinocularPortraitPresenter.class.getSimpleName();

	//root view
	private ViewGroup rootView = null;
	/**
	 * Looked up in bindViews alongside the other root views.
	 */
	private TextView messageView;

	//title view
	private NVRPortraitTitleLayout titleLayout = null;

	//list player
	private FrameLayout listPlayerContainer = null;

	/**
	 * Clicks on this hint open the sound settings screen for the camera.
	 */
	private SoundCloseHintView soundHintView = null;
	//bottom control panel
    private SpreadLayout controlPanel;
	/**
	 * The record entry; its recording flag lives in phoneRecordDelegate and is toggled in onClick
	 * and onRecordStopped.
	 */
	private EntryView phoneRecordEntry = null;
	private EntryView cloudVideoEntry = null;
	/**
	 * Holds both phoneCallView and speakingView, which bindControlEntries takes from it.
	 */
	private PortraitPhoneTalkLayout phoneTalkLayout = null;
	private PortraitPhoneCallView phoneCallView;
	private PortraitSpeakingView speakingView;
	/**
	 * Clicking this entry runs the PvrOpenAction, whose storage failures come back through
	 * talkCallback.
	 */
	private EntryView pvrEntry = null;

	/**
	 * Wrapped by playerStartedState, so it is active only while the activity reports playing.
	 */
	private EntryView snapEntry = null;
	private TextureView textureView = null;

	//control layout
	private SkyCameraControlLayoutV2 cameraControlLayout = null;

	//guide
	private ConstraintLayout guideLayout = null;
	/**
	 * The guide views stay null unless initGuide inflates the swap guide.
	 */
	private TextView guideCompleteView = null;
	private TextView swapDescView = null;
	private LottieAnimationView guideAnimationView;

	//list of controllable views
	private List<ToggleBase> delegates = new ArrayList<>();

	private TitleShareState titleShareDelegate = null;
	//createPresenters
	private CloudVideoPresenter cloudVideoDelegate = null;
	private PlaybackPresenter pvrDelegate = null;
	private IntercomPresenter intercomDelegate = null;
	private RecordEntryState phoneRecordDelegate = null;
	private PlayerStartedViewState playerStartedState = null;
	/**
	 * Set by onStart and cleared by onStop, which returns early when it is already false.
	 */
	private boolean started = false;
	/**
	 * True between onResume and onPause; it lets onPause run only once, and asynchronous VIP
	 * results check it so they show nothing on a paused screen.
	 */
	private boolean resumed = false;
	private BinocularCameraActivity activity = null;
	/**
	 * Holds the VIP lookups started here; onPause clears it, which disposes any lookup still
	 * running.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Obtained from the App's device manager; networkListener is added to it in onResume and
	 * removed in onPause.
	 */
	private NetworkMonitor2 connectionMonitor = null;
	private CameraInfo cameraInfo;
	/**
	 * First banner returned by loadBanner; once it is set, later loadBanner calls return early
	 * without a request.
	 */
	private PopupDisplayConfig bannerInfo;

	/**
	 * Compared by reference in onChannelChange, so rebinding happens only when the current
	 * controller holds a different CameraInfo object.
	 */
	private CameraInfo lastCameraInfo;

	/**
	 * Created on first use by startTalkController and reused for every later click.
	 */
	private PvrOpenAction talkController = null;
	/**
	 * Storage problems reported by the talk action: missing storage goes through handleNoSdcard,
	 * while unformatted or damaged cards show the activity's dialogs.
	 */
	private PvrOpenCallback talkCallback = new PvrOpenCallback() {
		@Override
		public void onStorageUnavailable() {
			handleNoSdcard();
		}

		@Override
		public void onSdcardNotFormatted() {
			activity.showNotFormatDialog();
		}

		@Override
		public void onSdcardDamaged() {
			activity.showSdcardDamageDialog();
		}
	};

	// player order per device name
	private Map<String, Boolean> orderMap;

	/**
	 * Mode 1 drives speakingView and the full-screen orientation; mode 2 drives phoneCallView and
	 * talkTimer. onStart sets phoneCallView to state 1 for either mode, but only mode 2 reaches
	 * state 2 and starts the timer.
	 */
	private SpeakerHelper.SpeakerCallback talkStateListener = new SpeakerHelper.SpeakerCallback() {
		@Override
		public void onStop(int what) {
			if (1 == what) {
				activity.exitFullScreenOrientation();
				speakingView.setState(0);
			} else if (2 == what) {
				phoneCallView.setState(0);
				// Stops the duration updates started in onReady.
				talkTimer.cancel();
			}
		}

		@Override
		public void onStart(int what) {
			if (1 == what) {
				activity.enterFullScreenOrientation();
			}
			if (1 == what || 2 == what) {
				phoneCallView.setState(1);
			}
		}

		@Override
		public void onReady(int what) {
			if (2 == what) {
				phoneCallView.setState(2);
				// Started with Integer.MAX_VALUE; for mode 2 it is stopped by cancel in onStop or
				// onError, or in onDestroy.
				talkTimer.start(Integer.MAX_VALUE);
			}
		}

		@Override
		public void onError(int mode, int errorDefineId, int errorStringId) {
			Logger.debug(TAG, "onError:" + mode + ", what:" + errorDefineId + ",extra:" + errorStringId);
			// -1 means no message resource, so nothing is shown; startPhoneCalling passes -1 to
			// reset the views without a toast.
			if (errorStringId != -1) {
				ToastUtil.show(activity.getResources().getString(errorStringId));
			}
			// Any mode other than 1 resets the call view and stops the timer.
			if (1 == mode) {
				activity.exitFullScreenOrientation();
				speakingView.setState(0);
			} else {
				phoneCallView.setState(0);
				talkTimer.cancel();
			}
		}
	};

	/**
	 * Ticks every 1000 ms. Each tick rereads the duration from DeviceUtils for the current
	 * channel, so the text shown comes from there and not from the timer's remaining count.
	 */
	private CountdownTimer talkTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
		@Override
		public void onStart(CountdownTimer timer) {
		}

		@Override
		public void onTick(CountdownTimer timer, long left) {
			phoneCallView.setDuration(DeviceUtils.formatDuration(activity.getCurrentChannelId()));
		}
	});

	private NetworkStateListener networkListener = new NetworkStateListener() {
		@Override
		public void onNetworkStateChange(int status, boolean iscMobile) {
		}

		@Override
		public void onNoConnectivity() {
		}
	};

	/**
	 * Only stores references and reads the persisted player order; no view is touched until
	 * onInit.
	 */
	public BinocularPortraitPresenter(BinocularCameraActivity activity, CameraInfo camera, CameraLivePlayerHelper controller) {
		this.activity = activity;
		this.connectionMonitor = App.getInstance().getDeviceManager();
		this.cameraInfo = camera;
		orderMap = PreferenceHelper.getBinocularOrder(activity);
	}

	/**
	 * Stops here if RECORD_AUDIO is not granted. The same button toggles: if some channel is
	 * already speaking (index 0 or more) that channel is stopped, otherwise a call is started.
	 */
	private void startPhoneCalling() {
		if (PermissionUtils.requestPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		int index = activity.getSpeakingChannelIndex();
		Logger.debug(TAG, "phoneCalling index:" + index);
		if (index >= 0) {
			activity.stopPhoneCalling(index);
		} else {
			int result = activity.startPhoneCalling();
			Logger.debug(TAG, "startPhoneCalling:" + result);
			// A negative start result goes to onError with mode 0, which resets phoneCallView and
			// cancels talkTimer; with -1 ids no toast appears.
			if (result < 0) {
				talkStateListener.onError(0, -1, -1);
			}
		}
	}

	/**
	 * Uses the VIP info cached on the activity when present. Otherwise it loads the info, caches
	 * it on the activity and then continues through processOpenCloudVideo.
	 */
	private void checkCloudVipExpire() {
		final CameraInfo singleCamera = cameraInfo;
		VipInfo vipInfo = activity.getVipExpireInfo();
		if (vipInfo != null) {
			processOpenCloudVideo(vipInfo);
		} else {
			DeviceInfoLoader.loadDeviceInfo(singleCamera, new ResultCallback() {
				@Override
				public void onResult(VipInfo vipExpireInfo) {
					Logger.info(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + vipExpireInfo.toString());
					activity.setVipExpireInfo(vipExpireInfo);

					// The result is cached even when the presenter has been paused, but no screen
					// or dialog is opened while paused.
					if (!resumed) {
						return;
					}

					processOpenCloudVideo(vipExpireInfo);
				}

				@Override
				public void onFailed(int errCode, String msg) {
					Logger.info(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
					// On a failed lookup the cloud video screen is opened anyway, without a VIP
					// check.
					BinocularCloudVideoActivity.launch(activity, cameraInfo);
				}

				@Override
				public void onSubscribe(Disposable disposable) {
					// Registered so that onPause can cancel the lookup.
					disposables.add(disposable);
				}
			});
		}
	}

	/**
	 * Standalone cameras (see isStandaloneCamera) go straight to the cloud market, identified by
	 * iot id and device name; all others go through the VIP check first.
	 */
	private void openCloudVideo() {
		if (isStandaloneCamera()) {
			CloudMarketActivity.openWithIds(activity, cameraInfo.getIotId(), cameraInfo.getDeviceName());
		} else {
			checkCloudVipExpire();
		}
	}

	/**
	 * The action is built once with talkCallback and then executed again on each call.
	 */
	private void startTalkController() {
		if (talkController == null) {
			talkController = new AliIotPvrOpenAction(activity, cameraInfo, talkCallback);
		}
		talkController.execute();
	}

	private void startTalkPanel() {
		startTalkController();
	}

	/**
	 * Three outcomes: a VIP goes straight to cloud video. A non-VIP whose VIP has expired goes to
	 * cloud video only if recordings exist in the last two months, otherwise sees the expiry
	 * dialog with the date formatted as yyyy-MM-dd. Any other case sees the open-cloud dialog.
	 */
	private void processOpenCloudVideo(VipInfo vipExpireInfo) {
		Logger.info(TAG, "processOpenCloudVideoActivity, CloudVipExpireInfo:" + vipExpireInfo.toString());
		if (!vipExpireInfo.isNotVip()) {
			BinocularCloudVideoActivity.launch(activity, cameraInfo);
		} else if (vipExpireInfo.isExpired()) {
			activity.getScreenHelper().queryLast2MonthRecordFlag(cameraInfo.getIotId(), new CloudVideoRecordManager.RecordFlagListener() {
				@Override
				public void onResult(boolean isExist) {
					Logger.debug(TAG, "queryLast2MonthRecordFlag finish:" + isExist);
					if (isExist) {
						BinocularCloudVideoActivity.launch(activity, cameraInfo);
					} else {
						showCloudExpireDialog(DateFormatUtils.format(vipExpireInfo.getExpireDate(), "yyyy-MM-dd"));
					}
				}
			});
		} else {
			showOpenCloudDialog();
		}
	}

	/**
	 * Stores the opposite of the activity's current reading: if the order for device "camA" reads
	 * as reversed, false is stored for "camA". The map is then persisted. This only records the
	 * order; it doesn't move any view.
	 */
	private void togglePlayerOrder() {
		boolean state = !activity.isOrderReversed(orderMap, cameraInfo.getDeviceName());
		orderMap.put(cameraInfo.getDeviceName(), state);
		PreferenceHelper.setBinocularOrder(activity, orderMap);
	}

	/**
	 * The dialog flow runs only when the SD card is not ready and cloud service is enabled.
	 * Standalone cameras get a toast instead. Every other case falls through to the same toast at
	 * the end.
	 */
	private void handleNoSdcard() {
		if (!DeviceUtils.isSdCardReady() && CloudServiceUtil.isCloudServiceEnabled()) {
			if (isStandaloneCamera()) {
				ToastUtil.show(activity.getString(R.string.hint_not_insert_sdcard));
				return;
			}
			// VIP info comes from the activity cache or a load, just as in checkCloudVipExpire,
			// but here it leads to checkCloudVip's dialogs.
			final CameraInfo singleCamera = cameraInfo;
			VipInfo vipInfo = activity.getVipExpireInfo();
			if (vipInfo != null) {
				checkCloudVip(vipInfo);
				return;
			}
			DeviceInfoLoader.loadDeviceInfo(singleCamera, new ResultCallback() {
				@Override
				public void onResult(VipInfo vipExpireInfo) {
					Logger.info(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + vipExpireInfo.toString());
					activity.setVipExpireInfo(vipExpireInfo);

					if (!resumed) {
						return;
					}

					checkCloudVip(vipExpireInfo);
				}

				@Override
				public void onFailed(int errCode, String msg) {
					// A failed lookup falls back to the plain missing-card toast.
					ToastUtil.show(activity.getString(R.string.hint_not_insert_sdcard));
					Logger.info(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
				}

				@Override
				public void onSubscribe(Disposable disposable) {
					disposables.add(disposable);
				}
			});
			return;
		}
		ToastUtil.show(activity.getString(R.string.hint_not_insert_sdcard));
	}

	/**
	 * A sub-device shows its parent's display name, which replaces the first title set here.
	 */
	private void updateTitle() {
		CameraInfo camera = cameraInfo;
		if (camera != null) {
			titleLayout.setTitle(camera.getDisplayName());
			if (camera.isSubDevice()) {
				titleLayout.setTitle(camera.getParent().getDisplayName());
			}
		} else {
			Logger.error(TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
		}
	}

	/**
	 * Marks the record entry as recording if any channel on the activity is recording.
	 */
	private void updateRecordDelegates() {
		boolean recording = activity.isAnyRecording();
		phoneRecordDelegate.setRecording(recording);
	}

	private void syncRecordState() {
		cameraInfo.isStatusOnline();
	}

	/**
	 * Intercom, record and snap entries follow the activity's playing state.
	 */
	private void updatePlayingState() {
		boolean playing = activity.isPlaying();

		intercomDelegate.setActive(playing);
		phoneRecordDelegate.setActive(playing);
		playerStartedState.setActive(playing);
	}

	/**
	 * Unsupported models are logged and skipped. The PVR entry's storage state is updated only
	 * when the storage status value is 1, and then it takes the camera's online flag; any other
	 * value leaves the previous state as it is.
	 */
	private void refreshStorageStatus() {
		BaseIOTDevice device = IotDeviceFactory.createDevice(cameraInfo);

		if (!DeviceModelChecker.isSupportedModel(device)) {
			DeviceLogger.logDeviceError(TAG, device, "refreshStorageStatus()");
			return;
		}

		DeviceProperties ipcState = (DeviceProperties) cameraInfo.getIpcState();
		if (ipcState != null && ipcState.getStorageStatus() != null && ipcState.getStorageStatus().getValue() == 1) {
			pvrDelegate.setStorageReady(cameraInfo.isStatusOnline());
		}
	}

	private void registerNetworkListener() {
		connectionMonitor.addListener(networkListener);
	}

	private void unregisterNetworkListener() {
		connectionMonitor.removeListener(networkListener);
	}

    /**
     * Both player views get the full screen width and a 16:9 height. With width 1080: each player
     * is 1080 * 9 / 16 = 607 px. The list height with the fallback ratio is 1080 * 181 / 160 =
     * 1221 px, so the second player is offset by 1221 - 607 = 614 px, to the bottom of the list
     * area.
     */
    private void layoutListStyle() {
		// The list container replaces the view pager, which is hidden so that only the stacked
		// players show.
		activity.changeView(listPlayerContainer);

		listPlayerContainer.setVisibility(View.VISIBLE);
		activity.getViewPager().setVisibility(View.GONE);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int realPlayerHeight = width * 9 / 16;
		int height = computeListPlayerHeight(width);

		//first
		ControlPlayerView firstView = activity.getPlayerViews()[0];
		layoutPlayer(firstView, width, realPlayerHeight);
		// Swap requests from either player view come back to onSwapRequested, which toggles the
		// stored order.
		firstView.setSwapInterface(this::onSwapRequested);

		//second
		ControlPlayerView secondView = activity.getPlayerViews()[1];
		layoutPlayer(secondView, width, realPlayerHeight);
		secondView.setSwapInterface(this::onSwapRequested);

		firstView.startTranslateAnim(0, 0, 0);
		secondView.startTranslateAnim(0, height - realPlayerHeight, 0);

		//layout control panel
		ViewGroup.MarginLayoutParams phoneControlLayoutParams = (ViewGroup.MarginLayoutParams) controlPanel.getLayoutParams();
		// The control panel starts right below the title plus the whole list area, not just one
		// player.
		phoneControlLayoutParams.topMargin = titleLayout.getLayoutParams().height + height;
		controlPanel.setLayoutParams(phoneControlLayoutParams);

		//layout camera control panel
		ViewGroup.MarginLayoutParams cameraControlLayoutParams = (ViewGroup.MarginLayoutParams) cameraControlLayout.getLayoutParams();
		// The camera control layout sits a fixed dimension below the control panel, in both list
		// and single styles.
		cameraControlLayoutParams.topMargin = phoneControlLayoutParams.topMargin
                + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_239);
		cameraControlLayout.setLayoutParams(cameraControlLayoutParams);
		cameraControlLayout.setVisibility(View.VISIBLE);

		titleLayout.setDownArrowViewVisible(View.GONE);
		activity.setPlayersOverlayEnabled(true);

		if (cameraControlLayout != null) {
			cameraControlLayout.setPlatformVisible(true);
		}
	}

	/**
	 * The control panel goes below the title plus the view pager's height. bringToFront keeps both
	 * panels drawn above the player views that share the parent.
	 */
	private void layoutSingleStyle() {
		//layout control panel
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) controlPanel.getLayoutParams();
		layoutParams.topMargin = titleLayout.getLayoutParams().height + activity.getViewPager().getLayoutParams().height;
		controlPanel.setLayoutParams(layoutParams);
		controlPanel.bringToFront();

		//layout camera control panel
		ViewGroup.MarginLayoutParams singleControlLayoutParams = (ViewGroup.MarginLayoutParams) cameraControlLayout.getLayoutParams();
		singleControlLayoutParams.topMargin = layoutParams.topMargin
                + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_239);
		cameraControlLayout.setLayoutParams(singleControlLayoutParams);
		cameraControlLayout.bringToFront();
		cameraControlLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Points the control layout and PTZ delegate at the selected controller; the delegates are
	 * enabled only while that controller's player is playing.
	 */
	private void bindChannel(BinocularPlayerController controller) {
		cameraControlLayout.bindCameraInfo(controller.getCameraInfo(), activity.getDisplayStyle());
		cameraControlLayout.setPtzControlDelegate(controller.getPtzController());
		ControllerListUtils.setDelegatesEnabled(delegates, controller.isPlayerPlaying());
	}

	/**
	 * Returns early when a banner is already stored or the cloud video entry is disabled. userType
	 * is 2 for standalone cameras and 1 otherwise.
	 */
	private void loadBanner() {
		if (bannerInfo != null) {
			Logger.info(TAG, "retrieveBanner, bannerInfo is not null");
			return;
		}

		if (!cloudVideoEntry.isEnabled()) {
			Logger.info(TAG, "retrieveBanner, openCloudVideoView enable state is false");
			return;
		}

		String deviceName = cameraInfo.getDeviceName();
		int userType = isStandaloneCamera() ? 2 : 1;
		ApiClient.getInstance().getBannerConfig(deviceName, "detailPagePayIcon", userType)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ApiResponse<BannerList>>() {
					@Override
					public void onSubscribe(Disposable d) {
						// The subscription is handed to the activity, not to this class's
						// disposables, so onPause doesn't cancel it.
						activity.addDisposable(d);
					}

					@Override
					public void onNext(ApiResponse<BannerList> response) {
						Logger.debug(TAG, "retrieveBanner onNext");
						if (response != null && response.isSuccess()) {
							BannerList data = response.getData();
							if (data != null && data.getBanners() != null && !data.getBanners().isEmpty()) {
								// Only the first banner is kept, cast to PopupDisplayConfig.
								bannerInfo = (PopupDisplayConfig) data.getBanners().get(0);
							}
						}
					}

					@Override
					public void onComplete() {
						// RxJava calls onComplete only after a stream that did not fail, so after
						// an error the icon keeps its default image.
						Logger.debug(TAG, "retrieveBanner onComplete");
						//显示banner
						if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getImageUrl())) {
							Glide.with(activity)
									.load(bannerInfo.getImageUrl())
									.into(cloudVideoEntry.getIconView());
						}
					}

					@Override
					public void onError(Throwable e) {
						Logger.error(TAG, "onError: " + e.getMessage());
					}
				});
	}

	/**
	 * Both buttons dismiss; renewing is offered only to the owner (getOwned() == 1), and a shared
	 * user gets a toast.
	 */
	private void showCloudExpireDialog(String expireDate) {
		CenterDialog dialog = new CenterDialog();
		dialog.setHintText(String.format(activity.getString(R.string.tip_cloud_video_expire), expireDate))
				.setLeftText(activity.getString(R.string.later), false)
				.setRightText(activity.getString(R.string.renew), true)
				.setListener(new CenterDialog.ButtonListener() {

					@Override
					public void onLeftClick(CenterDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onRightClick(CenterDialog dialog) {
						dialog.dismiss();
						if (cameraInfo.getDeviceInfo().getOwned() == 1) {
							CloudMarketActivity.openCloudMarket(activity, cameraInfo);
						} else {
							ToastUtil.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
						}
					}
				});

		DialogUtils.show(activity.getSupportFragmentManager(), dialog, "cloud_storage_expire_fragment");
	}


	/**
	 * Checked in order: both volumes at zero, then the mic alone, then the speaker alone. Each
	 * case colours the text after the full-width comma. If none match, the hint keeps its previous
	 * text and visibility.
	 */
	private void updateSoundHint() {
		DeviceProperty deviceProperty = cameraInfo.getIpcState();
		if (deviceProperty == null) {
			return;
		}

		// Properties that are not of camera type are logged and skipped.
		if (!DeviceTypeChecker.isCameraType(deviceProperty)) {
			DeviceLogger.logDeviceWarning(TAG, deviceProperty, "checkCameraSoundSetting");
			return;
		}

		DeviceProperties cameraState = (DeviceProperties) deviceProperty;

		IntProperty mic = cameraState.getMicVolume();
		IntProperty speaker = cameraState.getSpeakerVolume();

		if (mic != null && speaker != null && mic.getValue() == 0 && speaker.getValue() == 0) {
			String text = activity.getString(R.string.camera_mic_and_speak_close_hint);
			soundHintView.setText(highlightHint(text));
			soundHintView.setVisibility(View.VISIBLE);
		} else if (mic != null && mic.getValue() == 0) {
			String text = activity.getString(R.string.camera_mic_close_hint);
			soundHintView.setText(highlightHint(text));
			soundHintView.setVisibility(View.VISIBLE);
		} else if (speaker != null && speaker.getValue() == 0) {
			String text = activity.getString(R.string.camera_speak_close_hint);
			soundHintView.setText(highlightHint(text));
			soundHintView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same owner rule as the expiry dialog: only the owner reaches the cloud market.
	 */
	private void showOpenCloudDialog() {
		CenterDialog dialog = new CenterDialog();

		dialog.setHintText(activity.getString(R.string.tip_open_cloud_video))
				.setLeftText(activity.getString(R.string.later), false)
				.setRightText(activity.getString(R.string.goto_open_cloud_video), true)
				.setListener(new CenterDialog.ButtonListener() {

					@Override
					public void onLeftClick(CenterDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onRightClick(CenterDialog dialog) {
						dialog.dismiss();
						if (cameraInfo.getDeviceInfo().getOwned() == 1) {
							CloudMarketActivity.openCloudMarket(activity, cameraInfo);
						} else {
							ToastUtil.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
						}
					}
				});

		DialogUtils.show(activity.getSupportFragmentManager(), dialog, "no_cloud_storage_fragment");
	}

	/**
	 * A VIP is pointed to existing cloud video; anyone else gets the no-plugin dialog that leads
	 * to the cloud market.
	 */
	private void checkCloudVip(VipInfo vipExpireInfo) {
		if (!vipExpireInfo.isNotVip()) {
			showCloudVipValidDialog();
		} else {
			showNoPluginDialog();
		}
	}

	/**
	 * Shown for a missing SD card when the user is not a VIP.
	 */
	private void showNoPluginDialog() {
		CenterDialog dialog = new CenterDialog();

		dialog.setHintText(activity.getString(R.string.tfcard_no_plugin))
				.setLeftText(activity.getString(R.string.know_it), false)
				.setRightText(activity.getString(R.string.goto_open_cloud_video), true)
				.setListener(new CenterDialog.ButtonListener() {
					@Override
					public void onLeftClick(CenterDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onRightClick(CenterDialog dialog) {
						dialog.dismiss();
						if (cameraInfo.getDeviceInfo().getOwned() == 1) {
							CloudMarketActivity.openCloudMarket(activity, cameraInfo);
						} else {
							ToastUtil.show(activity.getString(R.string.share_user_can_not_by_cloud_storage));
						}
					}
				});

		DialogUtils.show(activity.getSupportFragmentManager(), dialog, "not_plugin_not_cloud_storage_fragment");
	}

	/**
	 * Shown for a missing SD card when the user is a VIP; its right button opens cloud video
	 * directly.
	 */
	private void showCloudVipValidDialog() {
		CenterDialog dialog = new CenterDialog();

		dialog.setHintText(activity.getString(R.string.tfcard_no_plugin_cloud_vip_valid))
				.setLeftText(activity.getString(R.string.know_it), false)
				.setRightText(activity.getString(R.string.goto_cloud_video), true)
				.setListener(new CenterDialog.ButtonListener() {
					@Override
					public void onLeftClick(CenterDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onRightClick(CenterDialog dialog) {
						dialog.dismiss();
						BinocularCloudVideoActivity.launch(activity, cameraInfo);
					}
				});

		DialogUtils.show(activity.getSupportFragmentManager(), dialog, "not_plugin_fragment");
	}

	/**
	 * Runs once: a non-null rootView means the views are already bound.
	 */
	@Override
	public void onInit() {
		if (rootView != null) {
			return;
		}

		rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
		rootView.setVisibility(View.VISIBLE);

		if (cameraControlLayout != null) {
			cameraControlLayout.setNavigationViewVisibility(View.VISIBLE);
		}

		// Order matters: the title and entries must exist before initPresenters wraps them, the
		// control layout adds its delegations to the list first, and the owner updates need the
		// full delegates list.
		initTitle();
		bindControlEntries();
		bindViews();
		initControlLayout();
		initGuide();
		initPresenters();
		refreshPermissions();
		updateSharedState();
	}

	/**
	 * Lets the arrow be hidden while P2P is enabled, then rebinds controls and capabilities only
	 * when the current controller's CameraInfo has changed.
	 */
	public void onChannelChange() {
		Logger.debug(TAG, "isFloat:" + activity.isP2pEnabled());
		if (activity.isP2pEnabled()) {
			titleLayout.setDownArrowViewVisible(View.GONE);
		}
		BinocularPlayerController current = activity.getCurrentPlayerPresenter();
		if (lastCameraInfo == current.getCameraInfo()) {
			Logger.debug(TAG, "camera are same:" + (lastCameraInfo == null ? "" : lastCameraInfo.toDebugString()));
			return;
		}
		lastCameraInfo = current.getCameraInfo();

		Logger.debug(TAG, "onChannelChange:" + current.isPlayerPlaying());
		bindChannel(current);
		CommonDeviceCapacity deviceInfo = (CommonDeviceCapacity) lastCameraInfo.getIotDevice();
		updateCapacityUi(deviceInfo);
	}

	/**
	 * The sub-device arrow shows only while P2P is disabled.
	 */
	public void updateTitleArrow() {
		titleLayout.setDownArrowViewVisible(activity.isP2pEnabled() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Because onInit returns early once bound, a return to portrait only re-shows the root, lays
	 * out again and replays start and resume.
	 */
	@Override
	public void onConfigurationChangedForInit() {
		Logger.info(TAG, "onConfigurationChangedForInit()");
		exitFullscreen();
		onInit();

		rootView.setVisibility(View.VISIBLE);
		if (cameraControlLayout != null) {
			cameraControlLayout.setNavigationViewVisibility(View.VISIBLE);
		}
		relayout();
		onStart();
		onResume();
	}

	/**
	 * Rereads the current channel's capabilities and then tries the banner, which needs the cloud
	 * video entry enabled.
	 */
	public void refreshCapacity() {
		BinocularPlayerController current = activity.getCurrentPlayerPresenter();
		CommonDeviceCapacity deviceInfo = (CommonDeviceCapacity) current.getCameraInfo().getIotDevice();
		updateCapacityUi(deviceInfo);
		loadBanner();
	}

	/**
	 * Clears the record state only when no channel is still recording, so stopping one of two
	 * recordings leaves the entry marked.
	 */
	@Override
	public void onRecordStopped(CameraInfo camera, File file, boolean success) {
		if (!activity.isAnyRecording()) {
			phoneRecordDelegate.setRecording(false);
		}
	}

	/**
	 * Single style binds controls to the current player presenter; list style binds them to the
	 * sub player presenter.
	 */
	public void relayout() {
		DisplayStyle displayStyle = activity.getDisplayStyle();
		Logger.debug(TAG, "relayout, displayStyle:" + displayStyle);
		if (displayStyle.getStyle() == DisplayStyle.Style.SINGLE) {
			layoutSingleTop();
			layoutSingleStyle();

			CommonDeviceCapacity deviceInfo = (CommonDeviceCapacity) activity.getCurrentPlayerPresenter().getCameraInfo().getIotDevice();
			cameraControlLayout.bindCameraInfo(activity.getCurrentPlayerPresenter().getCameraInfo(), displayStyle);
			updateCapacityUi(deviceInfo);
		} else {
			layoutListStyle();

			CommonDeviceCapacity deviceInfo = (CommonDeviceCapacity) activity.getSubPlayerPresenter().getCameraInfo().getIotDevice();
			cameraControlLayout.bindCameraInfo(activity.getSubPlayerPresenter().getCameraInfo(), displayStyle);
			updateCapacityUi(deviceInfo);

			if (cameraControlLayout != null) {
				cameraControlLayout.setPlatformVisible(true);
			}
		}
	}

	/**
	 * Places the view pager under the title at full width and 16:9 height. If it is already
	 * visible, the activity rearranges the display style's views; otherwise it is shown and the
	 * activity switches back to it.
	 */
	public void layoutSingleTop() {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = width * 9 / 16;

		ViewGroup viewPager = activity.getViewPager();
		ViewGroup.MarginLayoutParams playerLayoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
		playerLayoutParams.topMargin = titleLayout.getLayoutParams().height;
		playerLayoutParams.width = width;
		playerLayoutParams.height = height;
		playerLayoutParams.rightMargin = 0;
		playerLayoutParams.leftMargin = 0;
		viewPager.setLayoutParams(playerLayoutParams);

		DisplayStyle displayStyle = activity.getDisplayStyle();
		if (viewPager.getVisibility() == View.VISIBLE) {
			activity.changeLayout(null, displayStyle.getFirstView(), displayStyle.getSecondView(), displayStyle.isFloat());
		} else {
			viewPager.setVisibility(View.VISIBLE);
			activity.changeToViewPager();
		}
		// Hidden after the pager is set up, so the stacked list players no longer show.
		listPlayerContainer.setVisibility(View.GONE);

		if (cameraControlLayout != null) {
			cameraControlLayout.setPlatformVisible(false);
		}

		updateTitleArrow();
	}

	public void enableDelegates() {
		ControllerListUtils.setDelegatesEnabled(delegates, true);
	}

	public SpeakerHelper.SpeakerCallback getTalkListener() {
		return talkStateListener;
	}

	/**
	 * Click dispatch for every entry registered in bindControlEntries and bindViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_sound_setting_hint:
				SettingSoundActivity.launch(activity, cameraInfo);
				break;
			case R.id.view_control_phone_video_record:
				Logger.debug(TAG, "isRecordState:" + phoneRecordDelegate.isRecording());
				// If recording, the activity stops and the flag is cleared. If not, the flag is
				// set to recording only when activity.isLoading() returns true.
				if (phoneRecordDelegate.isRecording()) {
					activity.stopRecord();
					phoneRecordDelegate.setRecording(false);
				} else {
					if (!activity.isLoading()) {
						break;
					}
					phoneRecordDelegate.setRecording(true);
				}
				break;
			case R.id.view_control_snap_picture:
				activity.capturePicture();
				break;
			case R.id.view_control_open_cloud_video:
				openCloudVideo();
				break;
			case R.id.view_phone_call:
				startPhoneCalling();
				break;
			case R.id.view_control_open_pvr:
				CallStateHelper.onPvrOpen(activity);
				startTalkPanel();
				break;
			default:
				// Unhandled ids, such as the talk layout's own click, are logged by their R.id
				// field name.
				Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clears full-screen flags before laying out, so the portrait layout is measured with
		// system bars shown.
		exitFullscreen();
		relayout();
	}

	@Override
	public void onDestroy() {
		if (cameraControlLayout != null) {
			cameraControlLayout.onDestroy();
		}
		// Cancels only when still running, so a finished timer is left untouched.
		if (!talkTimer.isFinished()) {
			talkTimer.cancel();
		}
	}

	@Override
	public void onPause() {
		Logger.debug(TAG, "onPause");

		// Repeated pauses, such as onHide after an earlier onPause, do nothing.
		if (!resumed) {
			return;
		}

		resumed = false;

		unregisterNetworkListener();
		// Disposes any VIP lookup still in flight, so its callbacks never fire after the pause.
		disposables.clear();

		if (cameraControlLayout != null) {
			cameraControlLayout.onPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Marks the presenter resumed first, so VIP results arriving during the refreshes below are
	 * acted on.
	 */
	@Override
	public void onResume() {
		resumed = true;
		registerNetworkListener();

		updateRecordDelegates();
		syncRecordState();
		updatePlayingState();
		updateTitle();
		refreshStorageStatus();
		refreshFriendState();

		CommonDeviceCapacity deviceInfo = null;
		// Mirrors relayout: list style binds to the sub player presenter, any other style to the
		// current player presenter.
		if (activity.getDisplayStyle().getStyle() == DisplayStyle.Style.LIST) {
			deviceInfo = (CommonDeviceCapacity) activity.getSubPlayerPresenter().getCameraInfo().getIotDevice();
			cameraControlLayout.bindCameraInfo(activity.getSubPlayerPresenter().getCameraInfo(), activity.getDisplayStyle());
		} else {
			deviceInfo = (CommonDeviceCapacity) activity.getCurrentPlayerPresenter().getCameraInfo().getIotDevice();
			cameraControlLayout.bindCameraInfo(activity.getCurrentPlayerPresenter().getCameraInfo(), activity.getDisplayStyle());
		}
		updateCapacityUi(deviceInfo);

		updateSharedState();

		if (cameraControlLayout != null) {
			cameraControlLayout.onResume();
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
	}

	/**
	 * Records the swapped order only; the control layout's swap button also moves both views
	 * before recording it.
	 */
	@Override
	public void onSwapRequested() {
		togglePlayerOrder();
	}

	@Override
	public void onSwapDone() {

	}

	/**
	 * Clears the translation before applying size so an old animation offset doesn't add to the
	 * new position; the view leaves float mode and fills the given width and height at the top of
	 * its parent.
	 */
	public void layoutPlayer(ControlPlayerView playerView, int width, int height) {
		playerView.resetTranslation();

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
		layoutParams.topMargin = 0;
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.rightMargin = 0;
		layoutParams.leftMargin = 0;
		playerView.setLayoutParams(layoutParams);
		playerView.setVisibility(View.VISIBLE);
		playerView.setFloatMode(false);
	}

	@Override
	public void onHide() {
		// Pause before stop, so the network listener is removed and lookups are cancelled before
		// the root is hidden.
		onPause();
		onStop();

		rootView.setVisibility(View.GONE);
		if (cameraControlLayout != null) {
			cameraControlLayout.setNavigationViewVisibility(View.GONE);
		}
	}

	/** Height of the list player taken from the container's "H,w:h" dimension ratio, with a fallback. */
	private int computeListPlayerHeight(int width) {
		// Fallback ratio of 181:160. For dimensionRatio "H,160:181" the prefix is removed, the
		// split gives x=160 and y=181, and a width of 1080 yields 1080 * 181 / 160 = 1221.
		int height = width * 181 / 160;

		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) listPlayerContainer.getLayoutParams();
		String ratio = params.dimensionRatio;
		if (TextUtils.isEmpty(ratio) || !ratio.contains("H,")) {
			Log.e(TAG, "getListPlayerHeight invalid dimensionRatio: [" + ratio + "]");
			return height;
		}

		String[] dims = ratio.replace("H,", "").trim().split(":");
		if (dims == null || 2 != dims.length) {
			Log.e(TAG, "getListPlayerHeight split dimensionRatio failed. dimensionRatio: [" + ratio + "]");
			return height;
		}

		// Integer.parseInt throws NumberFormatException if either part is not a plain integer.
		int x = Integer.parseInt(dims[0]);
		int y = Integer.parseInt(dims[1]);
		// Rejecting a zero x avoids a division by zero; a zero y would give a zero height, so it
		// is rejected too.
		if (0 == x || 0 == y) {
			Log.e(TAG, "getListPlayerHeight parse ratio failed. dimensionRatio: [" + ratio + "]");
			return height;
		}

		height = width * y / x;
		return height;
	}

	private SpannableStringBuilder highlightHint(String text) {
		// When there is no full-width comma, indexOf returns -1, so the span starts at 0 and
		// colours the whole text.
		int index = text.indexOf("，");
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary)),
				index + 1,
				text.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	/**
	 * Both branches mute the cloud video and PVR delegates. Only a non-null capability sets the
	 * cloud entry's visibility from the cloud service switch, passes hasIntercom to the intercom
	 * delegate and refreshes the control layout.
	 */
	private void updateCapacityUi(CommonDeviceCapacity capacityInterface) {
		if (capacityInterface == null) {
			Logger.warn(TAG, "initCapacityUI, capacityInterface is null");
			cloudVideoDelegate.setMuted(true);
			pvrDelegate.setMuted(true);
			return;
		}

		Logger.info(TAG, "capacityInterface.isIntercom(): " + capacityInterface.hasIntercom());
		cloudVideoEntry.setVisibility(CloudServiceUtil.isCloudServiceEnabled() ? View.VISIBLE : View.GONE);
		cloudVideoDelegate.setMuted(true);
		pvrDelegate.setMuted(true);
		intercomDelegate.setMuted(capacityInterface.hasIntercom());
		if (cameraControlLayout != null) {
			cameraControlLayout.initCapacityUI();
		}
	}

	private void initControlLayout() {
		// The found view is used directly as the control layout.
		cameraControlLayout = rootView.findViewById(R.id.view_stub_sky_camera_control_v2);
		CameraDelegate ptzControlDelegate = activity.getPtzDelegate();
		if (null != ptzControlDelegate) {
			cameraControlLayout.setPtzControlDelegate(ptzControlDelegate);
		}
		cameraControlLayout.setUpdateRockViewListener(new SkyCameraControlLayoutV2.RockerViewListener() {
			@Override
			public void bindRockerView(RockerView rockerView) {
				// The PTZ delegate is fetched again on each callback, so whatever delegate the
				// activity holds at that moment is used.
				CameraDelegate ptzControlDelegate = activity.getPtzDelegate();
				if (null != ptzControlDelegate) {
					ptzControlDelegate.bindRockerView(rockerView);
				}
			}
		});
		cameraControlLayout.setPlayOperationCallBack(new PlayOperationCallback() {
			@Override
			public int getVoiceMode() {
				return 0;
			}

			@Override
			public Bitmap getSnapshot() {
				// Snapshots always come from the sub player presenter's player.
				return activity.getSubPlayerPresenter().getPlayer().snapshot();
			}
		});
		cameraControlLayout.setRefreshViewStatusListener(new SkyCameraControlLayoutV2.RefreshStatusListener() {
			@Override
			public void onRefreshStatus(boolean isFlip) {
				CameraDelegate ptzControlDelegate = activity.getPtzDelegate();
				if (null != ptzControlDelegate && ptzControlDelegate instanceof PtzControlDelegate) {
					((PtzControlDelegate) ptzControlDelegate).setChecked(isFlip);
				}
			}
		});
		cameraControlLayout.setPositionSwapClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both player views change halves on screen before the new order is persisted.
				activity.getPlayerViews()[0].moveToOppositeHalf();
				activity.getPlayerViews()[1].moveToOppositeHalf();
				togglePlayerOrder();
			}
		});
		// Appends the control layout's delegations ahead of the presenters built in
		// initPresenters.
		delegates.addAll(cameraControlLayout.getDelegationList());
	}

	/**
	 * Sets the sound hint's click to onClick, which opens sound settings.
	 */
	private void bindViews() {
		soundHintView = rootView.findViewById(R.id.view_sound_setting_hint);
		soundHintView.setOnClickListener(this);
		messageView = rootView.findViewById(R.id.view_message);
		listPlayerContainer = rootView.findViewById(R.id.container_list_player);
	}

	private void initGuide() {
		// Once the guide has been completed, the stub is never inflated and the guide fields stay
		// null.
		if (PreferenceHelper.isShowSwapGuide(activity)) {
			return;
		}

		View layoutWrapper = ((ViewStub) rootView.findViewById(R.id.view_stub_guide)).inflate();

		guideLayout = layoutWrapper.findViewById(R.id.layout_guide);
		guideCompleteView = layoutWrapper.findViewById(R.id.view_complete);
		swapDescView = layoutWrapper.findViewById(R.id.view_swap_desc);
		swapDescView.setText(Html.fromHtml(activity.getString(R.string.swap_description)));
		// Completing the guide stops the animation, hides it and stores the flag, so later inits
		// skip it.
		guideCompleteView.setOnClickListener(v -> {
			guideAnimationView.cancelAnimation();
			guideLayout.setVisibility(View.GONE);
			PreferenceHelper.setShowSwapGuide(activity, true);
		});

		guideAnimationView = layoutWrapper.findViewById(R.id.lottie_view);
		guideAnimationView.playAnimation();
	}

	/**
	 * Clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, shows the system UI and the action bar,
	 * undoing a full-screen landscape state.
	 */
	private void exitFullscreen() {
		Window window = activity.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		window.setAttributes(attrs);
		window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
		}
	}

	/**
	 * Each presenter wraps one entry view. All delegates, including the control layout's, start
	 * disabled until bindChannel or enableDelegates turns them on.
	 */
	private void initPresenters() {
		titleShareDelegate = new TitleShareState(titleLayout);
		delegates.add(titleShareDelegate);
		//createPresenters
		cloudVideoDelegate = new CloudVideoPresenter(cloudVideoEntry);
		pvrDelegate = new PlaybackPresenter(pvrEntry);
		intercomDelegate = new IntercomPresenter(phoneTalkLayout);
		phoneRecordDelegate = new RecordEntryState(phoneRecordEntry);
		playerStartedState = new PlayerStartedViewState(snapEntry);

		delegates.add(cloudVideoDelegate);
		delegates.add(pvrDelegate);
		delegates.add(intercomDelegate);

		delegates.add(phoneRecordDelegate);

		delegates.add(playerStartedState);
		ControllerListUtils.setDelegatesEnabled(delegates, false);
	}

	private void updateSharedState() {
		boolean online = cameraInfo.isStatusOnline();
		// Passes the inverse of the online flag to every delegate's owner setting.
		ControllerListUtils.setOwner(delegates, !online);
	}

	/**
	 * Owner means getOwned() == 1 on the device info.
	 */
	private void refreshPermissions() {
		boolean isOwner = cameraInfo.getDeviceInfo().getOwned() == 1;
		ControllerListUtils.setOwner(delegates, isOwner);
	}

	/**
	 * Friend privileges for this iot id: the file permission focuses the cloud and PVR entries,
	 * the intercom permission focuses the talk entry, and the control layout applies its own
	 * privileges for the same id.
	 */
	private void refreshFriendState() {
		String deviceIotId = cameraInfo.getIotId();
		FriendInfo friendInfo = FriendManager.getInstance().getFriendInfo(deviceIotId);
		boolean file = friendInfo.isEnabled();
		cloudVideoDelegate.setFocused(file);
		pvrDelegate.setFocused(file);

		boolean call = friendInfo.hasIntercomPrivilege();
		intercomDelegate.setFocused(call);

		if (cameraControlLayout != null) {
			cameraControlLayout.applyPrivilege(cameraInfo.getIotId());
		}
	}

	/**
	 * Every entry and the call view report clicks to this class. The three entries are shown up
	 * front, and the sound player is initialised with the activity.
	 */
	private void bindControlEntries() {
		controlPanel = rootView.findViewById(R.id.layout_control_panel);

		snapEntry = rootView.findViewById(R.id.view_control_snap_picture);
		pvrEntry = rootView.findViewById(R.id.view_control_open_pvr);
		phoneRecordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
		cloudVideoEntry = rootView.findViewById(R.id.view_control_open_cloud_video);

		phoneTalkLayout = rootView.findViewById(R.id.view_open_speak_panel);
		phoneCallView = phoneTalkLayout.getPhoneCallView();
		speakingView = phoneTalkLayout.getSpeakingView();

		cloudVideoEntry.setOnClickListener(this);
		phoneTalkLayout.setOnClickListener(this);
		phoneRecordEntry.setOnClickListener(this);
		snapEntry.setOnClickListener(this);
		pvrEntry.setOnClickListener(this);
		phoneCallView.setOnClickListener(this);

		cloudVideoEntry.setVisibility(View.VISIBLE);
		pvrEntry.setVisibility(View.VISIBLE);
		phoneTalkLayout.setVisibility(View.VISIBLE);

		SoundPlayer.getInstance().init(activity);
	}

	/**
	 * Share checks the call state before opening the share screen. A title click closes an open
	 * sub-device layout, or else goes back. The arrow toggles that layout and syncs its selection
	 * when opening.
	 */
	private void initTitle() {
		titleLayout = rootView.findViewById(R.id.layout_title);

		updateTitle();

		CameraInfo camera = cameraInfo;

		titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleClickListener() {
			@Override
			public void onShareClick() {
				Logger.info(TAG, "onShareClickListener: ");
				CallStateHelper.check(activity);
				FriendShareActivity.start(activity, cameraInfo);
			}

			@Override
			public void onTitleClick() {
				View subDeviceLayout = activity.getSubDeviceLayout();
				if (subDeviceLayout.getVisibility() == View.VISIBLE) {
					subDeviceLayout.setVisibility(View.GONE);
				} else {
					activity.onBackClick();
				}
			}

			@Override
			public void onDetailClick() {
				CameraSettingsActivity.start(activity, camera);
			}

			@Override
			public void onArrowClick() {
				View subDeviceLayout = activity.getSubDeviceLayout();

				if (subDeviceLayout.getVisibility() == View.VISIBLE) {
					subDeviceLayout.setVisibility(View.GONE);
				} else {
					subDeviceLayout.setVisibility(View.VISIBLE);
					activity.syncSubDeviceSelection();
					subDeviceLayout.bringToFront();
				}
			}
		});
		// The arrow starts hidden; updateTitleArrow later shows it when P2P is disabled.
		titleLayout.setDownArrowViewVisible(View.GONE);
	}

	/**
	 * True only when the device capability is known, the camera is not OTT and the capability has
	 * cell support.
	 */
	private boolean isStandaloneCamera() {
		CommonDeviceCapacity deviceCapacity = (CommonDeviceCapacity) this.cameraInfo.getIotDevice();

		if (deviceCapacity != null && !this.cameraInfo.isOtt() && deviceCapacity.hasCell()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Re-applies friend privileges to the entries and the control layout.
	 */
	public void onPermissionRefresh() {
		refreshFriendState();
	}

	/** The screen leaves portrait: hidden as by onHide. */
	@Override
	public void onRestart() {
		onHide();
	}

	/** The screen comes back to portrait. */
	@Override
	public void onForeground() {
		onConfigurationChangedForInit();
	}

	@Override
	public void onBackground() {
		// Going to background hides the presenter exactly like onHide.
		onHide();
	}

	@Override
	public void release() {
	}
}
