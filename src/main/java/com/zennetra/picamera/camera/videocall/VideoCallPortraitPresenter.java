/*
 * Drives the portrait layout of a video call screen: it binds the call controls (microphone,
 * speaker, camera switch, hang-up, resolution picker, play/pause and fullscreen), passes their
 * clicks and touches to the activity and the live player helper, and repaints the player overlay
 * as playback events arrive. Most methods push enabled, playing or reset flags into the toggle
 * controllers held in stateListeners, usually derived from whether the camera is online. initView
 * must run before the other callbacks, because it resolves rootView and the view fields they use;
 * onResume then syncs the resolution, player and permission UI. The resumed and started flags gate
 * asynchronous results so they are applied only while the screen is active.
 */
package com.zennetra.picamera.camera.videocall;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerBase;
import com.zennetra.picamera.base.PlayerSurface;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.state.PlayStartController;
import com.zennetra.picamera.camera.state.PlayerLayoutForceHideState;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.feature.FeatureFlags;
import com.zennetra.picamera.devicesetting.CameraSettingsDevice;
import com.zennetra.picamera.report.CallStateHelper;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DeviceTypeChecker;
import com.zennetra.picamera.monitor.NetworkMonitor2;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as player callback, rocker direction callback, click listener and touch
 * listener, so the same instance is registered on several views in bindViews.
 */
public class VideoCallPortraitPresenter implements PlayerBase, RockerView.DirectionCallback, View.OnClickListener,
								    View.OnTouchListener {

	/**
	 * The network monitor is fetched once from the application's device manager and reused for
	 * every mobile-network check below.
	 */
	public VideoCallPortraitPresenter(VideoCallActivity activity, CameraLivePlayerHelper cameraSession) {
		this.activity = activity;
		this.cameraSession = cameraSession;
		
		this.networkMonitor = App.getInstance().getDeviceManager();
	}
	
	/**
	 * Undoes fullscreen window state when returning to portrait: removes FLAG_FULLSCREEN and
	 * FLAG_LAYOUT_NO_LIMITS, shows the system bars and the action bar, then asks the player view
	 * to reset its layout so it no longer draws under the bars.
	 */
	private void restoreSystemUi() {
		Window window = this.activity.getWindow();

    	WindowManager.LayoutParams attributes = window.getAttributes();
        // FLAG_FULLSCREEN is cleared on a copy of the attributes and only takes effect once they
        // are written back with setAttributes.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		ActionBar supportActionBar = this.activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
        }

		this.activity.getPlayerView().resetLayout();
	}

	/**
	 * Enables every toggle controller only while the camera is online; an offline camera disables
	 * them all.
	 */
	private void refreshPrimaryControls() {
		boolean enabled = this.cameraSession.getCameraInfo().isOnline();
		ControllerListUtils.setEnabled(this.stateListeners , enabled);
	}

	/**
	 * Applies the same online-driven enable rule to the whole controller list.
	 */
	private void refreshSecondaryControls() {
		boolean visible = this.cameraSession.getCameraInfo().isOnline();
		ControllerListUtils.setEnabled(this.stateListeners, visible);
	}
	
	/**
	 * Resolves views from rootView, so initView must have set rootView first; the four call
	 * buttons report to onClick, and the play-start and fullscreen buttons report to onTouch.
	 */
	private void bindViews() {
		this.playerLayout = rootView.findViewById(R.id.layout_portrait_player);

		this.rockerView = rootView.findViewById(R.id.view_rocker);
		// The rocker is handed to the activity's PTZ delegate, which handles its direction events.
		this.activity.getPtzDelegate().bindRockerView(this.rockerView);
		this.edgeEffectView = rootView.findViewById(R.id.view_edge_effect);
		this.resolutionView = rootView.findViewById(R.id.view_resolution);
		this.microphoneView = rootView.findViewById(R.id.view_microphone);
		this.speakerView = rootView.findViewById(R.id.view_speaker);
		this.cameraSwitchView = rootView.findViewById(R.id.view_camera_switch);
		this.hangupView = rootView.findViewById(R.id.view_hangup);
		this.microphoneView.setOnClickListener(this);
		this.speakerView.setOnClickListener(this);
		this.cameraSwitchView.setOnClickListener(this);
		this.hangupView.setOnClickListener(this);
		this.networkSpeedView = rootView.findViewById(R.id.view_network_speed);
		this.playStartView = rootView.findViewById(R.id.view_player_start);
		this.fullscreenView = rootView.findViewById(R.id.view_open_fullscreen);

		// The picker receives the session's own resolution list object, so refreshResolutionUi can
		// later refill that list in place and the picker sees the new entries.
		this.resolutionView.setResolutions(this.cameraSession.getResolutions());
		this.resolutionView.setSelectedPosition(this.cameraSession.getResolutionIndex());
		this.resolutionView.notifyChanged();
		
		this.playStartView.setOnTouchListener(this);
		this.fullscreenView.setOnTouchListener(this);

		this.resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
			@Override
			public void onResolutionClick(Resolution entity) {
				// While a stream is being recorded the change is refused and the picker is reset
				// to the session's current index, so the visible selection always matches the
				// active stream.
				if (cameraSession.isStreamRecording()) {
		    		ToastUtil.show(VideoCallPortraitPresenter.this.activity.getString(R.string.deny_change_resolution_when_stream_recording));
		    		VideoCallPortraitPresenter.this.resolutionView.setSelectedPosition(VideoCallPortraitPresenter.this.cameraSession.getResolutionIndex());
		    		return;
				}
		    	
		    	cameraSession.changeResolution(entity);

				CallStateHelper.onResolutionChanged(activity);
			}
		});
	}

	/**
	 * Sets up the overlay shown after the user pauses playback, together with its resume button.
	 */
	private void initPauseState() {
		this.pauseStateLayout = rootView.findViewById(R.id.layout_player_pause_state);

		this.pauseStateView = rootView.findViewById(R.id.view_player_pause_state);
		// Consuming every touch keeps taps on the paused overlay from reaching the player controls
		// beneath it.
		this.pauseStateLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Resuming mirrors the not-playing branch of onPlayStartTouch: start the session, mark the
		// play-start toggle active, report the state and hide the overlay.
		this.pauseStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraSession.start();
				playStartController.setActive(true);
				CallStateHelper.onPlayStateChanged(activity, true);
				pauseStateLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Focuses the player layout controller only when the friend record for this device id grants
	 * control permission, and forces it hidden for sub-devices; playerLayoutController is null
	 * until initPresenters runs, so this must come after it.
	 */
	private void refreshRecordingState() {
		String deviceId = this.cameraSession.getCameraInfo().getIotId();
		boolean hasPrivilege = FriendManager.getInstance().getFriendInfo(deviceId).hasControlPermission();
		this.playerLayoutController.setFocused(hasPrivilege);

		boolean forcely = this.cameraSession.getCameraInfo().isSubDevice();
		this.playerLayoutController.setForceHide(forcely);
	}

	private void bindTitleView() {
		this.titleView = rootView.findViewById(R.id.view_title);
	}

	/**
	 * Builds the two toggle controllers, registers both in stateListeners, and marks them as not
	 * playing until the player reports a rendered frame or preparation.
	 */
	private void initPresenters() {
		this.playerLayoutController = new PlayerLayoutForceHideState(this.playerLayout, this.resolutionView);
		this.stateListeners.add(this.playerLayoutController);
		
		this.playStartController = new PlayStartController(this.playStartView);
		this.stateListeners.add(this.playStartController);

		ControllerListUtils.setPlaying(this.stateListeners, false);
	}

	private final String logTag = VideoCallPortraitPresenter.class.getSimpleName();
	private final VideoCallActivity activity;

	private final CameraLivePlayerHelper cameraSession;
	private final NetworkMonitor2 networkMonitor;

	private View rootView;

	private CameraPortraitPlayerLayout playerLayout;
	private RockerView rockerView;
	private EdgeEffectView edgeEffectView;
	private ImageView microphoneView;
	private ImageView speakerView;
    private ImageView cameraSwitchView;
    private ImageView hangupView;
    
    /**
     * Local mirror of the microphone and speaker states; both start enabled and are changed only
     * through setMicrophoneState and setSpeakerState, which also swap the icons.
     */
    private boolean microphoneEnabled = true;
    private boolean speakerEnabled = true;

	private PlayerLayoutForceHideState playerLayoutController = null;
	/**
	 * The shared controller list; every bulk enable, playing or reset call in this class goes
	 * through it.
	 */
	private List<ToggleBase> stateListeners = new ArrayList<>();

	private CommonTitleView titleView = null;

	private TextView networkSpeedView = null;

	/**
	 * The failed view is checked first because it has no case in the id switch; the four button
	 * ids are the views given this listener in bindViews.
	 */
	@Override
	public void onClick(View v) {
		Logger.debug(this.logTag, "onClick, v : " + v.getId());
		if(v == this.playerLayout.getFailedView()) {
			retryConnect();
			return;
		}

		switch (v.getId()) {
			case R.id.view_microphone:
				this.toggleMicrophone();
				break;
			case R.id.view_speaker:
				this.toggleSpeaker();
				break;
			case R.id.view_camera_switch:
				this.activity.switchCamera();
				break;
			case R.id.view_hangup:
				this.hangUp();
				break;
			default:
				break;
	    }
	}

	@Override
	public void onDirection(int direction) {
		Logger.debug(this.logTag, "onArrivedEdge: " + direction);
		if (null == this.edgeEffectView) {
			return;
		}

		switch (direction) {
			case 0:
				this.edgeEffectView.showLeftEdge();
				break;
			case 1:
				this.edgeEffectView.showTopEdge();
				break;
			case 2:
				this.edgeEffectView.showRightEdge();
				break;
			case 3:
				this.edgeEffectView.showBottomEdge();
				break;
			default:
				break;
		}
	}

	public void hangUp() {
		this.activity.hangup();
	}

	@Override
	public void onConfigurationChangedForInit() {
		Logger.debug(this.logTag, "onConfigurationChangedForInit()");
		restoreSystemUi();
		this.rootView.setVisibility(View.VISIBLE);
		relayoutPlayerView();
		onStart();
		onResume();
		if (FeatureFlags.isActive()) {
			applyCameraFeatureState();
		}
	}

	@Override
	public void release() {
	}

	@Override
	public void onPause() {
	    // The flag guard makes repeated pause calls harmless; clearing resumed makes a pending
	    // capacity callback drop its result.
	    if (!this.resumed) {
    		return;
    	}

    	this.resumed = false;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void initView() {
		this.rootView = this.activity.findViewById(R.id.layout_video_call_portrait);
		this.rootView.setVisibility(View.VISIBLE);

		bindTitleView();
		bindViews();
		initPauseState();
		
		initPresenters();

		refreshSecondaryControls();

		refreshRecordingState();

		refreshPrimaryControls();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public PlayerSurface getPlayerSurface() {
		return null;
	}

	@Override
	public void showPlayerPreparing() {
		this.playerLayout.onRefresh();
	}

	@Override
	public void showAllControls() {
		ControllerListUtils.setEnabled(this.stateListeners, true);
	}

	@Override
	public void showPlayerStopped() {
		this.playerLayout.onEditEnd();
	}

	@Override
	public void onResume() {
		this.resumed = true;

		refreshResolutionUi();

		refreshPlayerUi();
		
		refreshRecordingState();

		refreshPrimaryControls();
	}

	@Override
	public void showPlayFailed() {
		this.playerLayout.onDeleteStart();
		boolean enabled = this.cameraSession.getCameraInfo().isOnline();
		ControllerListUtils.setEnabled(this.stateListeners, enabled);
		ControllerListUtils.reset(this.stateListeners);
	}

	@Override
	public void hidePlayerLayout() {
		ControllerListUtils.setEnabled(this.stateListeners, false);
		this.playerLayout.onShowMenu();
	}

	@Override
	public void onStart() {
		this.started = true;
	}

	@Override
	public void onDeviceReady() {
		this.playerLayout.onSwipe();
		ControllerListUtils.reset(this.stateListeners);
		
		applyCameraFeatureState();
	}

	@Override
	public void showLoadEnd() {
		this.playerLayout.onLoadEnd();
	}

	@Override
	public void onPlayerIdle() {
	}

	@Override
	public void onStop() {
		if (!this.started) {
    		return;
    	}

    	this.started = false;
	}

	@Override
	public void onPlayerRecovered() {
		this.playerLayout.onDeleteStart();
		boolean enabled = this.cameraSession.getCameraInfo().isOnline();
		ControllerListUtils.setEnabled(this.stateListeners, enabled);
		ControllerListUtils.reset(this.stateListeners);
	}

	@Override
	public void notifyPlayerPrepared() {
		Logger.debug(this.logTag, "notifyPlayerPrepared");
		this.playerLayout.onSwipe();
		ControllerListUtils.setEnabled(this.stateListeners, true);
		ControllerListUtils.setPlaying(this.stateListeners, true);
		
		Logger.debug(this.logTag, "mobileNetwork: " + this.networkMonitor.isMobileNetwork());
		if (this.networkMonitor.isMobileNetwork()) {
			this.playerLayout.onEditStart();
		}
	}

	@Override
	public void onPlayerStopped() {
		this.cameraSession.stop();
		ControllerListUtils.setPlaying(this.stateListeners, false);

		this.playerLayout.notifyFailedAlternate();
	}

	@Override
	public void notifyPlayerRenderedFirstFrame() {
		Logger.debug(this.logTag, "notifyPlayerRenderedFirstFrame");
		
		this.playerLayout.onSwipe();
		
		refreshResolutionUi();

		ControllerListUtils.setEnabled(this.stateListeners, true);
		ControllerListUtils.setPlaying(this.stateListeners, true);

		// The device setting's enabled value is treated as muted, so the speaker icon shows its
		// inverse: enabled true gives the speaker-off icon.
		setSpeakerState(!this.activity.getDeviceInfo().isEnabled());
		
		Logger.debug(this.logTag, "mobileNetwork: " + this.networkMonitor.isMobileNetwork());
		if (this.networkMonitor.isMobileNetwork()) {
			this.playerLayout.onEditStart();
		}

		// The activity's control flag is one-shot: controllers are shown once and the flag is
		// cleared so later frames do not reopen them.
		if (this.activity.isControlEnabled()) {
			this.playerLayout.showControllers(this.playStartView.getId());
			this.activity.setControlEnabled(false);
		}
	}

	@Override
	public void notifyDevicePropertyValueUpdate() {
		Logger.debug(this.logTag, "notifyDevicePropertyValueUpdate");

		refreshResolutionUi();
	}

	@Override
	public void updateNetworkSpeed(int speed) {
		if (null != this.networkSpeedView) {
			if (speed > 0) {
				this.networkSpeedView.setVisibility(View.VISIBLE);
				this.networkSpeedView.setText(DeviceUtils.formatNetworkSpeed(speed));
			} else {
				this.networkSpeedView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPlayTimeUpdate(long playTimeInMillis) {
	}

	@Override
	public void pausePlayback() {
		this.playerLayout.notifyFailedAlternate();
		
		this.playStartController.setActive(true);
		ControllerListUtils.setPlaying(this.stateListeners, false);
	}

	@Override
	public void onAudioMuteChanged() {
		BooleanSetting booleanSetting = this.activity.getDeviceInfo();
		Logger.debug(this.logTag, "mute: " + booleanSetting.isEnabled());
		setSpeakerState(!booleanSetting.isEnabled());
	}

    public void refreshCameraState() {
    	refreshRecordingState();
	}

    /**
     * Enables or disables every controller purely from the feature flag, ignoring the online
     * state, and checks the PTZ control only when the delegate is a PtzControlDelegate.
     */
    public void applyCameraFeatureState() {
		boolean enabled = FeatureFlags.isActive();
		ControllerListUtils.setEnabled(this.stateListeners, enabled);

		CameraDelegate cameraDelegate = this.activity.getPtzDelegate();
		if (cameraDelegate instanceof PtzControlDelegate) {
			((PtzControlDelegate)cameraDelegate).setChecked(enabled);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}

		this.playerLayout.onViewClick(v, R.id.view_resolution);

		if (v == this.playStartView) {
			return onPlayStartTouch(event);
		} else if (v == this.fullscreenView) {
			return onFullscreenTouch(event);
		}

		return false;
	}

	private boolean resumed = false;
	private boolean started = false;

	/**
	 * Acts only on ACTION_UP, so a single tap fires the fullscreen report and switch once.
	 */
	private boolean onFullscreenTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				CallStateHelper.onFullscreenClicked(this.activity);
				this.activity.enterFullScreen();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Toggles on ACTION_UP: if playing, stop the session, show the pause overlay and hide the
	 * controllers; otherwise start it and hide the overlay.
	 */
	private boolean onPlayStartTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if(this.cameraSession.isPlaying()) {
					this.cameraSession.stop();
					ControllerListUtils.setPlaying(this.stateListeners, false);
					CallStateHelper.onPlayStateChanged(this.activity, false);

					this.pauseStateLayout.setVisibility(View.VISIBLE);

					this.playerLayout.hideControllers();
				} else {
					this.cameraSession.start();
					this.playStartController.setActive(true);
					
					CallStateHelper.onPlayStateChanged(this.activity, true);

					this.pauseStateLayout.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private CameraResolutionView resolutionView = null;

	private View pauseStateLayout = null;
	private View pauseStateView = null;
	
	private PlayStartController playStartController = null;
	private ImageView playStartView = null;
	private ImageView fullscreenView = null;

	/**
	 * Repaints the overlay from the session state: it hides the controllers, then for an online
	 * camera maps IPC status 1 to no change, 2 to onRefresh and 3 to onLoadEnd, and logs any other
	 * value.
	 */
	private void refreshPlayerUi() {
		this.playerLayout.hideControllers();
		
		if (!this.networkMonitor.isMobileNetwork()) {
			this.playerLayout.onScrollEnd();
		}
		
		if (this.cameraSession.getCameraInfo().isOnline()) {
			int deviceStatus = this.cameraSession.getCameraInfo().getIpcStatus();
			if(1 == deviceStatus) {
				// normal
			} else if(2 == deviceStatus) {
				this.playerLayout.onRefresh();
			} else if(3 == deviceStatus) {
				this.playerLayout.onLoadEnd();
			} else {
				Logger.warn(this.logTag, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
			}
			
			// Buffering counts as playing for the controllers, but only actual playback replays
			// the first-frame handling; buffering shows the stopped state instead.
			if (this.cameraSession.isPlaying() || this.cameraSession.isBuffering()) {
				this.playStartController.setActive(true);
				
				if (this.cameraSession.isPlaying()) {
					notifyPlayerRenderedFirstFrame();
				} else {
					showPlayerStopped();
				}
				
				this.pauseStateLayout.setVisibility(View.INVISIBLE);
				ControllerListUtils.setPlaying(this.stateListeners, true);
			} else {
				ControllerListUtils.setPlaying(this.stateListeners, false);

				// When nothing is playing, the pause overlay appears only if the session was never
				// started, so a pending start does not show it.
				if (!this.cameraSession.isStarted()) {
					this.pauseStateLayout.setVisibility(View.VISIBLE);
				} else {
					this.pauseStateLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// Offline camera: the play-start toggle is made inactive, the player layout is hidden
			// with every controller disabled, and the pause overlay is kept out of view.
			this.playStartController.setActive(false);
			ControllerListUtils.setPlaying(this.stateListeners, false);
			
			if (!this.cameraSession.getCameraInfo().isOnline()) {
				hidePlayerLayout();
			}
			this.pauseStateLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Works in three stages: with no items it requests the device capacity and returns, and the
	 * callback calls this method again; an empty picker is filled from the items with position 0
	 * selected; finally, a camera-settings state selects the position matching its stream video
	 * quality.
	 */
	private void refreshResolutionUi() {
		CameraInfo cameraInfo = this.cameraSession.getCameraInfo();
		
		if (cameraInfo.getItems() == null) {
			requestDeviceCapacity(cameraInfo);
			return;
		}

		if (null == this.resolutionView.getResolutions() ||
			this.resolutionView.getResolutions().isEmpty()) {
			List<Resolution> resolutons = cameraInfo.getItems();
			
			// The list is refilled in place because the picker holds the same list object as the
			// session.
			this.cameraSession.getResolutions().clear();
			this.cameraSession.getResolutions().addAll(resolutons);
			
			this.resolutionView.setResolutions(this.cameraSession.getResolutions());
			this.resolutionView.setSelectedPosition(0);
		}

		// Any other non-null IPC state type is logged and leaves the selection unchanged.
		if (!DeviceTypeChecker.isCameraSettingsDevice(cameraInfo.getIpcState())) {
			if (null != cameraInfo.getIpcState()) {
				DeviceLogger.logUnexpectedType(this.logTag, cameraInfo.getIpcState(), "refreshResolutionUIState()");
			}
			return;
		}

		CameraSettingsDevice cameraState = (CameraSettingsDevice) cameraInfo.getIpcState();
		if (null != cameraState.getStreamVideoQuality()) {
			int resolutionValue = cameraState.getStreamVideoQuality().getIntValue();
			Logger.debug(this.logTag, "resolutionValue: " + resolutionValue);
			
			this.cameraSession.selectResolution(resolutionValue);
			this.resolutionView.setSelectedPosition(this.cameraSession.getResolutionIndex());
		}
	}
	
	/**
	 * Sets the preview surface to a fixed pixel size, whatever the screen width.
	 */
	public void resizeVideoView() {
		View videoView = this.activity.getPreviewSurface();
    	ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
    	layoutParams.width = 450;
    	layoutParams.height = 600;
    	videoView.setLayoutParams(layoutParams);
	}

	/**
	 * Parses a dimensionRatio of the form H,w:h from the player layout and sizes the texture view
	 * across the full screen width; a ratio without H, or without exactly two parts, or with a
	 * zero part is logged and ignored, and both parts must be integers or parseInt throws.
	 */
	private void relayoutPlayerView() {
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)this.playerLayout.getLayoutParams();
		
		String ratio = layoutParams.dimensionRatio;
		if (TextUtils.isEmpty(ratio) || (!ratio.contains("H,"))) {
			Log.e(this.logTag, "relayoutPlayerView invalid dimensionRatio: [" + ratio + "]");
			return;
		}
		
		String ratioStr = ratio.replace("H,", "").trim();
		String[] ratioArray = ratioStr.split(":");
		if (null == ratioArray || 2 != ratioArray.length) {
			Log.e(this.logTag, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + ratio + "]");
			return;
		}
		
		int ratioWidth = Integer.parseInt(ratioArray[0]);
    	int ratioHeight = Integer.parseInt(ratioArray[1]);
    	if (0 == ratioWidth || 0 == ratioHeight) {
			Log.e(this.logTag, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + ratio + "]");
			return;
		}
    	
    	DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
    	int playerLayoutWidth = displayMetrics.widthPixels;
    	// Example: H,16:9 on a screen 1080 px wide gives 1080*9/16 = 607 px tall after integer
    	// division, so the video fills 1080 by 607 with no side margins.
    	int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;
    	
    	TextureView videoView = this.activity.getPlayerView();
    	ConstraintLayout.MarginLayoutParams params = (ConstraintLayout.MarginLayoutParams)videoView.getLayoutParams();
    	
    	if (16 == ratioWidth && 9 == ratioHeight) {
    		params.width = playerLayoutWidth;
        	params.height = playerLayoutHeight;
    		
    		params.leftMargin = params.rightMargin = 0;
    	} else {
    		// not 16:9 ratio, video view should fill the height, then set width by 16:9 assuming it is equally cropped
    		params.height = playerLayoutHeight;
    		// Example: H,4:3 at 1080 px gives a height of 810, a width of 16*810/9 = 1440 and
    		// margins of (1080-1440)/2 = -180 each, so the video overflows both sides equally.
    		params.width = 16 * playerLayoutHeight / 9; // 16:9 ratio
        	
        	params.leftMargin = params.rightMargin = (playerLayoutWidth - params.width) / 2;
    	}

    	Logger.debug(this.logTag, "ratioWidth: " + ratioWidth + ", ratioHeight: "
				+ ratioHeight + ", playerLayoutWidth: " + playerLayoutWidth
				+ ", playerLayoutHeight: " + playerLayoutHeight
				+ ", params.width: " + params.width
				+ ", params.height: " + params.height);
    	
    	videoView.setLayoutParams(params);
    	
    	// The player layout then aligns its own margins to the resized video view.
    	this.playerLayout.alignMargins(videoView);
	}

	/**
	 * An offline camera gets a fresh status query; an online camera that is playing replays the
	 * prepared handling, and one that is not playing is started with the stopped state shown.
	 */
	private void retryConnect() {
		if(!this.cameraSession.getCameraInfo().isOnline()) {
			requestPlayerStatus();
		} else {
			if(this.cameraSession.isPlaying()) {
				notifyPlayerPrepared();
			} else {
				this.cameraSession.start();
				showPlayerStopped();
			}
		}
	}
	
	/**
	 * The capacity query runs on the io scheduler and delivers on the main thread; its disposable
	 * is handed to the activity, and results that arrive after onPause are discarded.
	 */
	private void requestDeviceCapacity(final CameraInfo cameraInfo) {
		Disposable capacityRequest = CapacityChecker.requestCapacity(cameraInfo).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean succeeded) throws Exception {
						if (!succeeded) {
							Logger.warn(logTag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
						}
						
						if (!resumed) {
				    		return;
				    	}
						
						if (succeeded) {
							// On success the IoT device is cast to CommonDeviceCapacity and its
							// quality list is stored as the camera items, so the repeated refresh
							// takes the fill branch instead of requesting again.
							List<Resolution> resolutions = ((CommonDeviceCapacity)cameraInfo.getIotDevice()).getVideoQualityList();
							cameraInfo.setItems(resolutions);

							if (resumed) {
								refreshResolutionUi();
							}
						} else {
							Logger.error(logTag, "request capacity error");
						}
					}
		});
		
		this.activity.addDisposable(capacityRequest);
	}

	/**
	 * Queries the device status via a device built by the factory; if the factory returns null the
	 * retry silently does nothing.
	 */
	private void requestPlayerStatus() {
		final CameraInfo cameraInfo = this.cameraSession.getCameraInfo();

		CameraSettings cameraSettings = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
		if (cameraSettings == null) {
			return;
		}
		cameraSettings.queryDeviceStatus(new CameraSettings.ExtendedSettingsCallback() {

			@Override
			public void onSuccess(int status) {
				// Results that arrive after onStop are dropped, so a hidden screen is not
				// repainted.
				if (!started) {
		    		return;
		    	}
				
				// The new status is stored before the online state is read again, and that value
				// then drives the controllers and the choice between restarting playback and
				// hiding the layout.
				cameraInfo.getDeviceInfo().setStatus(status);
				boolean shareEnabled = cameraInfo.isOnline();
				
				ControllerListUtils.setEnabled(stateListeners, shareEnabled);
				
				if (shareEnabled) {
					if (!cameraSession.isPlaying()) {
						cameraSession.start();
						playerLayout.onEditEnd();
					}
				} else {
					hidePlayerLayout();
				}
			}

			@Override
			public void onFailed() {
				if (!started) {
		    		return;
		    	}
				
				// On failure the last known online state still decides the controllers before the
				// layout shows its onDeleteStart state.
				boolean enabled = cameraInfo.isOnline();
				ControllerListUtils.setEnabled(stateListeners, enabled);
				
				playerLayout.onDeleteStart();
			}
		});
	}

    /**
     * The local state is flipped first, so the activity is told muted equals the inverse of the
     * new enabled value.
     */
    public void toggleMicrophone() {
		setMicrophoneState(!this.microphoneEnabled);
		this.activity.setMicrophoneMuted(!this.microphoneEnabled);
	}

    /**
     * Changes only the icon and the flag; muting the audio is left to the caller, as
     * toggleMicrophone does.
     */
    public void setMicrophoneState (boolean microphoneEnabled){
        this.microphoneView.setImageDrawable(this.activity.getDrawable(
        		microphoneEnabled ? R.drawable.icon_microphone : R.drawable.icon_microphone_off));
        
        this.microphoneEnabled = microphoneEnabled;
    }

	/**
	 * Same order as toggleMicrophone: flip the flag, then pass its inverse to the session as the
	 * mute state.
	 */
	public void toggleSpeaker() {
		setSpeakerState(!this.speakerEnabled);
		this.cameraSession.setMute(!this.speakerEnabled);
	}

	public void setSpeakerState (boolean speakerEnabled){
		this.speakerView.setImageDrawable(this.activity.getDrawable(
				speakerEnabled ? R.drawable.icon_speaker : R.drawable.icon_speaker_off));
		this.speakerEnabled = speakerEnabled;
	}

	@Override
	public void onViewHidden() {
		onPause();
		onStop();
		this.rootView.setVisibility(View.INVISIBLE);
	}
}
