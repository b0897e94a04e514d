/*
 * Drives the portrait layout of a camera stream screen. It binds views under the activity's
 * portrait root, turns touches and clicks into calls on the shared IjkPlayerHelper, and mirrors
 * player callbacks back onto those views. init() must run first: it looks up and wires the views,
 * inflates the control panel and builds the controller list that later callbacks enable, select
 * and reset as a group through ControllerListUtils. onResume reloads resolutions, record time,
 * control enablement and the title, and fetches the device's OSD name on an IO thread when it is
 * not yet known. hide() runs onPause and onStop and hides the root; onConfigurationChangedForInit
 * shows it again and replays onStart and onResume.
 */
package com.zennetra.picamera.onvif;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerBase;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.bean.BooleanSetting;
import com.zennetra.picamera.bean.Resolution;
import com.zennetra.picamera.bean.StreamResolution;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.state.PanoramaButtonState;
import com.zennetra.picamera.camera.state.PlayerStartedViewState;
import com.zennetra.picamera.camera.state.PlayStartController;
import com.zennetra.picamera.camera.state.PlayerLayoutForceHideState;
import com.zennetra.picamera.camera.state.PlayerLayoutSelectState;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.camera.view.SkyCameraOnvifControlLayout;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.SoundCloseHintView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.report.CallStateHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraPortraitPresenter
        implements PlayerBase,
        View.OnClickListener,
        View.OnTouchListener,
        RockerView.DirectionCallback {
    private static final String TAG = CameraPortraitPresenter.class.getSimpleName();
    /**
     * Camera position, passed through to the settings screen when the title's settings button is
     * clicked.
     */
    private int cameraIndex;

    private ViewGroup rootView = null;
    private CameraPortraitTitleLayout titleLayout = null;
    private SoundCloseHintView soundHintView = null;

    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView muteIcon = null;
    private ImageView playIcon = null;
    private ImageView fullscreenIcon = null;
    private CameraResolutionView resolutionView = null;
    private EdgeEffectView edgeEffectView = null;

    private View pauseStateLayout = null;
    private View pauseStateView = null;

    private TextView networkSpeedText = null;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    private View recordClockLayout = null;

    private EntryView recordEntry = null;
    private EntryView cloudVideoEntry = null;
    private PortraitPhoneTalkLayout talkLayout = null;
    private PortraitPhoneCallView phoneCallView;
    private PortraitSpeakingView speakingView;

    private EntryView pvrEntry = null;
    private EntryView snapPictureEntry = null;

    private TextureView snapTextureView = null;

    private SkyCameraOnvifControlLayout controlLayout = null;

    /**
     * Toggle states switched together through ControllerListUtils; empty until initControllers
     * runs, so the group calls have no effect before init().
     */
    private List<ToggleBase> controllers = new ArrayList<>();
    private PanoramaButtonState panoramaButtonState = null;
    private PlayerLayoutForceHideState resolutionController = null;
    private PlayerLayoutSelectState muteController = null;
    private PlayerStartedViewState playerController = null;
    private PlayStartController playStartController = null;

    /**
     * Guard flags so that repeated onStop or onPause calls do their work only once per onStart or
     * onResume.
     */
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Current snapshot animation task. It is replaced on each snapshot, cancelled when a new one
     * starts while it is still capturing or when the presenter pauses, and consulted by
     * onSnapTouch.
     */
    private PictureCaptureTask snapshotCapturer = null;

    private CameraOnvifActivity activity = null;
    private IjkPlayerHelper player = null;

    /**
     * Holds the OSD name request; cleared in onPause, so a request still in flight no longer
     * updates the title.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Lets the capture task pull the current frame from the activity.
     */
    private PictureCaptureTask.BitmapProvider bitmapProvider = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.captureBitmap();
        }
    };

    public CameraPortraitPresenter(CameraOnvifActivity activity, IjkPlayerHelper player, int idx) {
        this.activity = activity;
        this.player = player;
        this.cameraIndex = idx;
    }

    /**
     * Handles touches on the snapshot animation overlay. On ACTION_DOWN it returns whether the
     * point lies inside the animating thumbnail; returning false lets the touch fall through, and
     * Android then sends no further events of that gesture here. On ACTION_UP it opens the gallery
     * on the saved picture, handing the file over as a TimestampedCache key, and consumes the
     * event even if nothing was saved yet. All other actions, and the case of no capture task,
     * return false.
     */
    private boolean onSnapTouch(MotionEvent event) {
        Logger.info(TAG, String.format("action: %s, x: %s, y: %s", event.getAction(), event.getX(), event.getY()));
        // 正在截图动画已经初始化完成
        if (snapshotCapturer != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                boolean inAnimation = snapshotCapturer.containsPoint(event.getX(), event.getY());
                return inAnimation;
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String filePath = snapshotCapturer.getSavedPath();

                if (!TextUtils.isEmpty(filePath)) {
                    File capturedFile = new File(filePath);
                    GalleryActivity.start(activity, "photo.detail.directly",
                            TimestampedCache.getInstance().put(capturedFile));
                }
                return true;
            }
        }
        return false;
    }

    private int getLayoutType() {
        return 1;
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the record time text a fixed size measured from the sample "00:00:00" in the view's
     * own text size. The width is the sample's bounds plus the lazydimen_20 padding, and the
     * height is the font's top-to-bottom span. It runs at the start of initPlayerViews and reads
     * the view straight from rootView.
     */
    private void adjustRecordTimeView() {
        View recordTimeView = rootView.findViewById(R.id.view_phone_video_record_time_text);

        Paint paint = new Paint();
        paint.setTextSize(((TextView) recordTimeView).getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();

        ViewGroup.LayoutParams params = recordTimeView.getLayoutParams();
        Rect bound = new Rect();
        String text = "00:00:00";
        paint.getTextBounds(text, 0, text.length(), bound);
        params.width = bound.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int) Math.abs(fm.bottom - fm.top);
        recordTimeView.setLayoutParams(params);
    }

    /**
     * Starts the snapshot animation. If WRITE_EXTERNAL_STORAGE is not granted at this moment, the
     * method returns after PermissionUtils's request and nothing is captured. Otherwise any
     * running capture is cancelled, and a new task animates from the full player rect down to a
     * third of it; with integer division, 1080x607 shrinks to 360x202. The overlay is shown and
     * the shutter sound played before the task starts on its own thread.
     */
    private void takeSnapshot() {
        int permission = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        playerLayout.hideControllers();
        if (snapshotCapturer != null && snapshotCapturer.isCapturing()) {
            snapshotCapturer.cancel();
        }

        snapshotCapturer = new PictureCaptureTask(snapTextureView);
        snapshotCapturer.setCallback(bitmapProvider);
        snapshotCapturer.setStartRect(0, 0, this.playerLayout.getWidth(), this.playerLayout.getHeight());
        snapshotCapturer.setFinishRect(0, 0, this.playerLayout.getWidth() / 3, this.playerLayout.getHeight() / 3);

        snapTextureView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().play(R.raw.screenshot);
        Thread thread = new Thread(snapshotCapturer);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Consumes every touch on the mute icon, and does nothing else while the player is not
     * playing. On ACTION_UP it flips the player's current mute state and pushes the new value to
     * the stored setting, the icon's selection, the player and CallStateHelper, in that order.
     */
    private boolean onMuteTouch(MotionEvent event) {
        if (!player.isPlaying()) {
            return true;
        }

        BooleanSetting setting = activity.getMuteSetting();
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean mute = !player.isMuted();
            setting.setEnabled(activity, mute);
            muteController.updateSelected(mute);
            player.setMuted(mute);
            CallStateHelper.notifyMute(activity, mute);
        }

        Logger.info(TAG, "##mute: " + setting.isEnabled());
        return true;
    }

    private void initLayoutDefaults() {

    }

    private void initPlayerDefaults() {
    }

    /**
     * Only the PVR entry can be enabled, and only when the device exists and reports a non-empty
     * look-back URL. The snapshot, record, cloud video and talk views are always disabled here.
     */
    private void refreshControlsEnabled() {
        snapPictureEntry.setEnabled(false);
        if (activity.getDevice() != null && !TextUtils.isEmpty(activity.getDevice().getLookBackUrl())) {
            pvrEntry.setEnabled(true);
        } else {
            pvrEntry.setEnabled(false);
        }
        recordEntry.setEnabled(false);
        cloudVideoEntry.setEnabled(false);
        talkLayout.setEnabled(false);
        phoneCallView.setEnabled(false);
        speakingView.setEnabled(false);
    }

    /**
     * The stub is replaced by its inflated layout, so a second call would no longer find it; this
     * runs once per root view. The presenter registers as the rocker listener, the source of
     * onDirection calls, only when the activity has a PTZ delegate.
     */
    private void initControlPanel() {
        ViewStub panelStub = rootView.findViewById(R.id.view_stub_sky_camera_control);
        View rootLayout = panelStub.inflate();
        controlLayout = rootLayout.findViewById(R.id.view_sky_control_panel);
        PtzControlDelegate ptzControlDelegate = activity.getPtzControlDelegate();
        controlLayout.setDevice(activity.getDevice());
        if (ptzControlDelegate != null) {
            controlLayout.setPtzControlDelegate(ptzControlDelegate);
            ptzControlDelegate.setRockerListener(this);
        }
    }

    /**
     * snapTextureView is found here, so init() must run before takeSnapshot or onPause use it.
     */
    private void initTouchListeners() {
        snapTextureView = rootView.findViewById(R.id.view_snap_picture_animation);

        snapTextureView.setOnTouchListener(this);

        soundHintView = rootView.findViewById(R.id.view_sound_setting_hint);
        soundHintView.setOnClickListener(this);
    }

    /**
     * Restores a normal window for portrait: it clears the fullscreen and no-limits flags, makes
     * the system UI visible and shows the action bar if there is one.
     */
    private void setFullScreenFlags() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void startControllers() {
        ControllerListUtils.setEnabled(controllers, true);
    }

    private void stopControllers() {
        ControllerListUtils.setActive(controllers, true);
    }

    /**
     * Looks up the player controls and routes touches on the play, mute and fullscreen icons to
     * onTouch. The resolution list and selection are copied from the player at init;
     * loadResolutions fills them later if they are still empty.
     */
    private void initPlayerViews() {
        adjustRecordTimeView();
        playerLayout = (CameraPortraitPlayerLayout) rootView.findViewById(R.id.layout_portrait_player);

        recordTimeIcon = rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);

        muteIcon = rootView.findViewById(R.id.view_sound_mute);
        resolutionView = rootView.findViewById(R.id.view_resolution);
        fullscreenIcon = rootView.findViewById(R.id.view_open_fullscreen);
        playIcon = rootView.findViewById(R.id.view_player_start);

        networkSpeedText = rootView.findViewById(R.id.view_network_speed);


        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playIcon.setOnTouchListener(this);
        muteIcon.setOnTouchListener(this);
        fullscreenIcon.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);

        recordClockLayout.setOnClickListener(this);

        resolutionView.setResolutions(player.getResolutions());
        resolutionView.setSelectedPosition(player.getResolutionIndex());
        resolutionView.notifyChanged();
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
            @Override
            public void onResolutionClick(Resolution resolution) {
                // A resolution change is refused while recording, and the view's selection is set
                // back to the player's current index so the two stay in step.
                if (player.isRecording()) {
                    ToastUtil.show(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(player.getResolutionIndex());
                    return;
                }
                player.changeResolution(resolution);
            }
        });
        edgeEffectView = rootView.findViewById(R.id.view_edge_effect);
    }

    /**
     * The pause overlay swallows all touches, so the player beneath does not react while paused.
     * Its button resumes the stream in the same steps as the resume branch of onPlayTouch.
     */
    private void initPauseState() {
        pauseStateLayout = rootView.findViewById(R.id.layout_player_pause_state);
        pauseStateView = rootView.findViewById(R.id.view_player_pause_state);
        pauseStateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pauseStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.openStream();
                playStartController.setActive(true);
                CallStateHelper.notifyPause(activity, true);
                pauseStateLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void initEmptyState() {
    }

    /**
     * Initializes the shared SoundPlayer here so the shutter sound in takeSnapshot can play. Only
     * the snapshot and PVR entries get click handling.
     */
    private void initEntryViews() {
        snapPictureEntry = rootView.findViewById(R.id.view_control_snap_picture);
        pvrEntry = rootView.findViewById(R.id.view_control_open_pvr);
        recordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = rootView.findViewById(R.id.view_control_open_cloud_video);
        talkLayout = rootView.findViewById(R.id.view_open_speak_panel);
        phoneCallView = talkLayout.getPhoneCallView();
        speakingView = talkLayout.getSpeakingView();

        SoundPlayer.getInstance().init(activity);

        snapPictureEntry.setOnClickListener(this);
        pvrEntry.setOnClickListener(this);
    }

    private void initTitleLayout() {
        titleLayout = rootView.findViewById(R.id.layout_title);
        titleLayout.setShareViewVisible(View.GONE);
        titleLayout.setTitle("");
        // Back does nothing in portrait. A title click opens the activity's title menu, and
        // settings opens the settings screen for this device and camera index.
        titleLayout.setOnClickListener(new CameraPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onBackClick() {
            }

            @Override
            public void onTitleClick() {
                activity.showTitleMenu();
            }

            @Override
            public void onSettingsClick() {
                CameraOnvifSettingsActivity.open(activity, activity.getDevice(), cameraIndex);
            }


        });
    }

    /**
     * Must run after initPlayerViews, because the states wrap playerLayout, resolutionView,
     * muteIcon and playIcon. Every controller starts deselected until the player reports prepared
     * or ready.
     */
    private void initControllers() {
        panoramaButtonState = new PanoramaButtonState(activity.getPlayerContainer());

        resolutionController = new PlayerLayoutForceHideState(playerLayout, resolutionView);
        muteController = new PlayerLayoutSelectState(playerLayout, muteIcon);

        controllers.add(resolutionController);
        controllers.add(muteController);
        controllers.add(playerController);
        controllers.add(panoramaButtonState);
        playStartController = new PlayStartController(playIcon);
        controllers.add(playStartController);

        ControllerListUtils.setSelected(controllers, false);
    }

    /**
     * Toggles fullscreen on ACTION_UP and consumes every event of the gesture.
     */
    private boolean onFullscreenTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            CallStateHelper.notifyFullscreen(activity);
            activity.toggleFullscreen();
        }
        return true;
    }

    /**
     * Toggles playback on ACTION_UP. Pausing first passes an active recording to createRecordFile,
     * then stops playback, deselects the controllers and shows the pause overlay. Resuming reopens
     * the stream and hides the overlay. CallStateHelper.notifyPause gets false on pause and true
     * on resume.
     */
    private boolean onPlayTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (player.isPlaying()) {
                if (player.isRecording()) {
                    player.createRecordFile();
                }
                
                player.stopPlayback();
                ControllerListUtils.setSelected(controllers, false);
                CallStateHelper.notifyPause(activity, false);
                pauseStateLayout.setVisibility(View.VISIBLE);
                playerLayout.hideControllers();
            } else {
                player.openStream();
                playStartController.setActive(true);
                CallStateHelper.notifyPause(activity, true);
                pauseStateLayout.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Shows the clock with the player's duration text while recording and hides it otherwise;
     * INVISIBLE keeps its layout space.
     */
    private void refreshRecordTime() {
        if (player.isRecording()) {
            showRecordClock();
            recordTimeText.setText(player.getRecordingDurationText());
        } else {
            hideRecordClock();
        }
    }

    private void resumePlayer() {
        playerLayout.hideControllers();
    }

    private void refreshMuteState() {
        boolean isPlaying = player.isPlaying();
        playStartController.setActive(isPlaying);
    }

    private void loadResolutions() {
        // Build the resolution list from the device's RTSP streams when none is set yet.
        if (resolutionView.getResolutions() == null || resolutionView.getResolutions().isEmpty()) {
            OnvifDevice device = activity.getDevice();
            if (device != null) {
                Map<String, String> rtspMap = device.getRtspMap();
                if (!rtspMap.isEmpty()) {
                    List<Resolution> resolutions = new ArrayList<>();
                    Set<Map.Entry<String, String>> entries = rtspMap.entrySet();
                    String[] names = activity.getResources().getStringArray(R.array.stream_url_list);
                    int i = 0;
                    // Names come from stream_url_list by position, and the last name is reused
                    // once the array runs out. For example, 3 streams and 2 names give names[0],
                    // names[1], names[1] with indices 0, 1, 2, in the map's iteration order.
                    for (Map.Entry<String, String> e : entries) {
                        StreamResolution resolution = new StreamResolution();
                        resolution.setUrl(e.getValue());
                        resolution.setName(i < names.length ? names[i] : names[names.length - 1]);
                        resolution.setIndex(i++);
                        resolutions.add(resolution);
                    }
                    // The player's own list is replaced so that its indices match the view's.
                    player.getResolutions().clear();
                    player.getResolutions().addAll(resolutions);
                    resolutionView.setResolutions(resolutions);
                }
            }
            // Also reached when the device or its stream map is empty, which still selects index
            // 0.
            resolutionView.setSelectedPosition(0);
            player.selectResolution(0);
        }
        // Always syncs the view's selection with the player's index, which also covers a list that
        // was already loaded.
        resolutionView.setSelectedPosition(player.getResolutionIndex());
    }

    private void relayoutPlayer() {
        // Sizes the player container from the layout's "H,w:h" ratio; other ratios than 16:9 are centered as 16:9.
        final String ratioStr = "H,";
        final int ratioWidth = 16;
        final int ratioHeight = 9;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        String dimension = params.dimensionRatio;
        if (TextUtils.isEmpty(dimension) || !dimension.contains(ratioStr)) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: " + "[" + dimension + "]");
            return;
        }

        // For example, "H,16:9" becomes "16:9" and splits into ["16", "9"]; a part that isn't an
        // integer makes Integer.parseInt throw.
        String[] values = dimension.replace(ratioStr, "").trim().split(":");
        if (values == null || 2 != values.length) {
            Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: " + "[" + dimension + "]");
            return;
        }
        int layoutRatioWidth = Integer.parseInt(values[0]);
        int layoutRatioHeight = Integer.parseInt(values[1]);
        // Zero parts are rejected because each is later used as a divisor.
        if (layoutRatioWidth == 0 || layoutRatioHeight == 0) {
            Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: " + "[" + dimension + "]");
            return;
        }
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int playerLayoutWidth = metrics.widthPixels;
        // The height follows the screen width; 1080 px at 16:9 gives 1080 * 9 / 16 = 607.
        int playerLayoutHeight = playerLayoutWidth * layoutRatioHeight / layoutRatioWidth;

        FrameLayout playerContainer = activity.getPlayerContainer();
        ViewGroup.MarginLayoutParams playerParams = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
        // Places the container just below the title bar.
        playerParams.topMargin = titleLayout.getLayoutParams().height;
        if (ratioWidth == layoutRatioWidth && ratioHeight == layoutRatioHeight) {
            playerParams.width = playerLayoutWidth;
            playerParams.height = playerLayoutHeight;
            playerParams.rightMargin = 0;
            playerParams.leftMargin = 0;
        } else {
            // A layout ratio other than 16:9 keeps its computed height and gets a 16:9 width,
            // centered by equal side margins. For example, 1080 px at 21:9 gives height 462, width
            // 462 * 16 / 9 = 821 and margins of 129.
            playerParams.height = playerLayoutHeight;
            playerParams.width = playerLayoutHeight * ratioWidth / ratioHeight;
            playerParams.leftMargin = (playerLayoutWidth - playerParams.width) / 2;
            playerParams.rightMargin = playerParams.leftMargin;
        }

        Logger.info(TAG, "ratioWidth: " + layoutRatioWidth + ", ratioHeight: " + layoutRatioHeight
                + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + playerParams.width + ", params.height: " + playerParams.height);
        playerContainer.setLayoutParams(playerParams);

        // Lets the player layout align to the container's new position and size.
        playerLayout.alignMargins(playerContainer);
    }

    /**
     * Runs from the failed view's click. If the player already reports playing, only the prepared
     * UI is reapplied; otherwise the player restarts and the layout is refreshed.
     */
    private void retryPlay() {
        if (player.isPlaying()) {
            onPlayerPrepared();
        } else {
            player.restart();
            refreshPlayer();
        }
    }

    /**
     * Fetches the OSD name off the main thread and stores it on the device only when it is
     * non-empty. The source emits no items, only completion, so onComplete on the main thread
     * reads the name back from the device to set the title. Errors only print a stack trace,
     * leaving the title as it was.
     */
    private void requestDeviceName() {
        Logger.debug(TAG, "requestDeviceName");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String osdName = OnvifUtils.getOsdName(activity.getDevice());
                Logger.debug(TAG, String.format("response osdName is:%s, field osd:%s", osdName, activity.getDevice().getOsdName()));
                if (!TextUtils.isEmpty(osdName)) {
                    activity.getDevice().setOsdName(osdName);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String osdName) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (!TextUtils.isEmpty(activity.getDevice().getOsdName())) {
                            titleLayout.setTitle(activity.getDevice().getOsdName());
                        } else {
                            Logger.info(TAG, "OSD Name is empty!");
                        }
                    }
                });
    }

    /**
     * Must run once before any other call. It finds the portrait root, wires the views in
     * dependency order and builds the controllers, then sets control enablement and enables the
     * controllers.
     */
    @Override
    public void init() {
        rootView = (ViewGroup) activity.findViewById(R.id.layout_portrait_presenter_root);
        rootView.setVisibility(View.VISIBLE);

        initLayoutDefaults();
        initTitleLayout();
        initPlayerViews();
        initPauseState();
        initEntryViews();
        initPlayerDefaults();
        initTouchListeners();
        initControlPanel();
        initControllers();
        stopControllers();

        initEmptyState();
        refreshControlsEnabled();
        startControllers();
    }

    @Override
    public void refreshPlayer() {
        playerLayout.onEditEnd();
    }

    /**
     * Re-entry path after hide(): it restores the window, shows the root, resizes the player and
     * replays onStart and onResume, which set the started and resumed flags again.
     */
    @Override
    public void onConfigurationChangedForInit() {
        Logger.info(TAG, "onConfigurationChangedForInit()");
        setFullScreenFlags();
        rootView.setVisibility(View.VISIBLE);
        relayoutPlayer();
        onStart();
        onResume();
    }

    @Override
    public void refreshControls() {
        refreshControlsEnabled();
    }

    @Override
    public void pausePlayer() {
        playerLayout.onDeleteStart();
    }

    @Override
    public void stopPlayer() {
        playerLayout.onShowMenu();
        ControllerListUtils.setEnabled(controllers, false);
    }

    @Override
    public void resetPlayer() {
        playerLayout.onRefresh();
    }

    @Override
    public void onPlayerIdle() {
    }

    @Override
    public void stopPlayback() {
        playerLayout.onLoadEnd();
    }

    /**
     * On error the controllers are enabled again and reset to their defaults.
     */
    @Override
    public void onPlayerError() {
        playerLayout.onDeleteStart();
        ControllerListUtils.setEnabled(controllers, true);
        ControllerListUtils.reset(controllers);
    }

    /**
     * Here the mute selection follows the player's live mute state. onPlayerReady uses the stored
     * setting instead and also activates the mute control.
     */
    @Override
    public void onPlayerPrepared() {
        Logger.info(TAG, "notifyPlayerPrepared");

        playerLayout.onSwipe();
        ControllerListUtils.setEnabled(controllers, true);
        ControllerListUtils.setSelected(controllers, true);
        muteController.updateSelected(player.isMuted());
    }

    @Override
    public void onPlayerComplete() {

    }

    @Override
    public void onPlayerReady() {
        playerLayout.onSwipe();
        ControllerListUtils.setEnabled(controllers, true);
        ControllerListUtils.setSelected(controllers, true);
        BooleanSetting setting = activity.getMuteSetting();
        muteController.updateSelected(setting.isEnabled());
        muteController.setActive(true);
    }

    @Override
    public void onDevicePropertyUpdate() {
        Logger.info(TAG, "notifyDevicePropertyValueUpdate");
    }

    /**
     * Zero or negative speeds hide the text; INVISIBLE keeps its space so the layout does not
     * shift.
     */
    @Override
    public void updateNetworkSpeed(int speed) {
        if (speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(DeviceUtils.formatNetworkSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlaybackPosition(long millis) {

    }

    /**
     * Matches the controller changes of the pause branch in onPlayTouch, but shows no pause
     * overlay.
     */
    @Override
    public void onPlayerStopped() {
        playerLayout.onDismiss();
        playerLayout.hideControllers();
        playStartController.setActive(true);
        ControllerListUtils.setSelected(controllers, false);
    }

    @Override
    public void onMuteChanged() {
        BooleanSetting setting = activity.getMuteSetting();
        Logger.info(TAG, "mute: " + setting.isEnabled());
        muteController.updateSelected(setting.isEnabled());
    }

    @Override
    public RecordCallback getRecordCallback() {
        return null;
    }

    @Override
    public void onPlayerResumed() {
        ControllerListUtils.setEnabled(controllers, true);
    }

    /**
     * The failed view is matched by identity before the id switch, so a click on it retries
     * playback. The snapshot is reported to CallStateHelper before takeSnapshot runs, so it is
     * reported even when the permission turns out to be missing.
     */
    @Override
    public void onClick(View view) {
        if (view == playerLayout.getFailedView()) {
            retryPlay();
            return;
        }
        switch (view.getId()) {
            case R.id.view_control_snap_picture: {
                CallStateHelper.notifySnapshot(activity);
                takeSnapshot();
                break;
            }
            case R.id.view_control_open_pvr:
                activity.showPvr(true);
                break;
            default:
                break;
        }
    }

    /**
     * relayoutPlayer reads playerLayout and titleLayout, so init() must have run before this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreenFlags();
        relayoutPlayer();
    }

    @Override
    public void onDestroy() {
        if (controlLayout != null) {
            controlLayout.onDestroy();
        }
    }

    /**
     * Guarded by resumed, so a second call, such as hide() followed by the activity's own pause,
     * does nothing. It cancels a running snapshot, hides its overlay and drops any pending OSD
     * name request.
     */
    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        if (snapshotCapturer != null) {
            snapshotCapturer.cancel();
            snapTextureView.setVisibility(View.INVISIBLE);
        }
        disposables.clear();
        if (controlLayout != null) {
            controlLayout.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Refreshes the state that may have changed while away. The title uses the device's cached OSD
     * name and fetches it only when that is empty; activity.getDevice() must be non-null here.
     */
    @Override
    public void onResume() {
        resumed = true;
        refreshRecordTime();
        resumePlayer();
        loadResolutions();
        refreshMuteState();

        initEmptyState();
        refreshControlsEnabled();
        startControllers();
        if (controlLayout != null) {
            controlLayout.onResume();
        }
        String osdName = activity.getDevice().getOsdName();
        if (TextUtils.isEmpty(osdName)) {
            requestDeviceName();
        } else {
            titleLayout.setTitle(osdName);
        }
    }

    @Override
    public void onStart() {
        started = true;
        if (controlLayout != null) {
            controlLayout.onStart();
        }
    }

    /**
     * Only clears the started flag, and only once per onStart.
     */
    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
    }

    /**
     * Touches on views that aren't visible are left unhandled. Every other touch is first reported
     * to playerLayout.onViewClick, then dispatched by view identity; views not matched return
     * false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onViewClick(view, R.id.view_resolution);

        if (view == muteIcon) {
            return onMuteTouch(event);
        } else if (view == playIcon) {
            return onPlayTouch(event);
        } else if (view == snapTextureView) {
            return onSnapTouch(event);
        } else if (view == fullscreenIcon) {
            return onFullscreenTouch(event);
        }
        return false;
    }

    @Override
    public void release() {

    }

    /**
     * Maps the rocker's edge direction 0 to 3 onto the top, right, bottom and left edge glow.
     * Other values, and calls made before the view is found, are ignored.
     */
    @Override
    public void onDirection(int direction) {
        Logger.info(TAG, "onArrivedEdge: " + direction);
        if (edgeEffectView == null) {
            return;
        }
        switch (direction) {
            case 0:
                edgeEffectView.showTopEdge();
                break;
            case 1:
                edgeEffectView.showRightEdge();
                break;
            case 2:
                edgeEffectView.showBottomEdge();
                break;
            case 3:
                edgeEffectView.showLeftEdge();
                break;
            default:
                break;
        }
    }

    /**
     * Reverse of onConfigurationChangedForInit: pauses and stops through the same guarded paths,
     * then hides the root without releasing any views.
     */
    @Override
    public void hide() {
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }
}
