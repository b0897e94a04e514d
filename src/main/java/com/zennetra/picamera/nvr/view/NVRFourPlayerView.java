/*
 * Hosts four NVRControlPlayerView players inside one ConstraintLayout, laid out either as a 2x2
 * grid or as one player filling the area, together with the landscape controls: a title, a
 * right-side column with speaking-panel, record and snap buttons, and a speaking panel offering
 * push-to-talk and phone-call modes with a call duration timer. The constructor needs an
 * NVRActivity context, and inflateViews binds every child and builds three ToggleBase controls
 * that are later updated together as a list. Orientation changes and channel mode changes rerun
 * refreshControlView, capacity checks and, in multi-window landscape, attach volume and
 * session-state callbacks to the presenter's PlaybackSession. Those callbacks drive the call timer
 * and the speak button's background scale. The phoneCallActive and speakActive flags, each paired
 * with show and hide animators, track which mode button is selected.
 */
package com.zennetra.picamera.nvr.view;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.CameraRecordStopView;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.nvr.NVRCameraPlayerPresenter;
import com.zennetra.picamera.nvr.NVRPlayWindowConfig;
import com.zennetra.picamera.nvr.PlaybackSession;
import com.zennetra.picamera.nvr.listener.OwnerListener;
import com.zennetra.picamera.nvr.listener.ModeListener;
import com.zennetra.picamera.nvr.state.BasicPlayerState;
import com.zennetra.picamera.nvr.state.FullPlayerState;
import com.zennetra.picamera.nvr.state.RecordPlayerState;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.ControllerListUtils;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives button clicks, channel mode changes and ownership changes, and forwards each of them to
 * the views and controls it holds.
 */
public class NVRFourPlayerView extends ConstraintLayout implements View.OnClickListener, ModeListener, OwnerListener {

    private static final String TAG = "NVRFourPlayerView";

    private TextView bottomChannelText;
    private ConstraintLayout fourPlayerLayout = null;
    private NVRFourPlayerLayout playerLayout;
    /**
     * Filled by inflateViews from four layout ids; in grid mode index 0 sits top-left, 1
     * top-right, 2 bottom-left and 3 bottom-right.
     */
    private NVRControlPlayerView[] playerViews = new NVRControlPlayerView[4];

    private LandscapeTitleView titleView;
    private SpreadLayout rightLayoutGuide;
    private ImageView recordButton = null;
    private ImageExView speakingPanelOpener = null;
    private ImageView snapButton = null;
    private View speakingPanel = null;// talk to phone
    private DialingStateImageView speakModeView = null;
    private DialingStateImageView phoneCallModeView = null;
    private TextView speakHintText;
    private TextView phoneCallHintText;

    private TextView durationHintText = null;
    private TextView phoneCallTimerText = null;

    private ImageView shadowGround = null;
    private ImageView fullscreenButton = null;

    /**
     * At most one of these two flags is true at any moment, because startSpeak clears call mode
     * first and startPhoneCall clears speak mode first, and those two methods are the only places
     * that set either flag to true.
     */
    private boolean phoneCallActive = false;
    private boolean speakActive = false;
    private AnimatorSet phoneCallShowAnim;
    private AnimatorSet phoneCallHideAnim;
    private AnimatorSet speakHideAnim;
    private AnimatorSet speakShowAnim;
    private CameraRecordStopView recordStopView;

    /**
     * Holds speakControl, snapControl and recordControl in that order, so ControllerListUtils can
     * set playing, active or owner state on all three at once.
     */
    private List<ToggleBase> viewDelegations;
    private FullPlayerState speakControl;
    private BasicPlayerState snapControl;
    private RecordPlayerState recordControl;
    private RecordPlayerState unusedRecordControl;

    private CameraInfo channelInfo;

    /**
     * Scale that a selected mode button grows to; each show animation runs from 1 to this value
     * and each hide animation runs back to 1.
     */
    private final float pressScale = 1.7368422f;
    /**
     * Fires once every 1000 ms while running; each tick asks the current session to update its
     * duration and writes the formatted result into phoneCallTimerText.
     */
    private CountdownTimer callTimer;
    private NVRActivity activity;

    public NVRFourPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        recordStopView = null;
        viewDelegations = new ArrayList<>();
        speakControl = null;
        snapControl = null;
        recordControl = null;
        unusedRecordControl = null;
        // The timer object is created before activity is assigned, which works because onTick only
        // runs after showPhoneCallTimer has started the timer, and by then the constructor has
        // finished.
        callTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
            @Override
            public void onTick(CountdownTimer timer, long millisUntilFinished) {
                PlaybackSession speaker = activity.getPlayerPresenter().getPlaybackSession();
                if (null != speaker) {
                    speaker.updateDuration();
                    phoneCallTimerText.setText(DeviceUtils.formatDuration(speaker.getDuration()));
                } else {
                    Logger.warn(TAG, "phoneCallDurationTimeTask, speaker is null");
                }
            }

            @Override
            public void onFinish(CountdownTimer timer) {

            }
        });

        // activity has to be assigned before inflateViews runs, because refreshControlView inside
        // it reads activity.getWindowConfig(); any other context type fails construction at this
        // point.
        if (context instanceof NVRActivity) {
            activity = (NVRActivity) context;

            inflateViews();
        } else {
            throw new IllegalArgumentException("context is not NVRActivity");
        }
    }

    /**
     * With immediate true, the controls take the presenter's current playing state at once.
     * Otherwise they are marked not playing right away and rechecked 1000 ms later, so during a
     * switch they show the idle state until the presenter reports again.
     */
    private void refreshViewDelegation(boolean immediate) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                NVRCameraPlayerPresenter playerPresenter = activity.getPlayerPresenter();
                if (null != playerPresenter) {
                    ControllerListUtils.setPlaying(viewDelegations, playerPresenter.isPlayerPlaying());
                } else {
                    Logger.error(TAG, "refreshViewDelegation, playerPresenter is null");
                }
            }
        };
        if (immediate) {
            runnable.run();
        } else {
            ControllerListUtils.setPlaying(viewDelegations, false);
            postDelayed(runnable, 1000);
        }
    }

    /**
     * Attaches volumeListener and speakerSessionListener to the current session, but only in
     * landscape and only in multi-window mode. The delayed path looks up the session when the
     * runnable runs 1000 ms later rather than at call time, so it picks up whatever session the
     * presenter holds by then.
     */
    private void registerSessionListener(boolean immediate) {
        if (!isLandscape()) {
            Logger.debug(TAG, "isScreenOrientationLandscape:true");
            return;
        }

        if (activity.getWindowConfig().isMultiWindow()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final PlaybackSession speaker = getSpeaker();
                    Logger.debug(TAG, "registerSessionListener:" + speaker);
                    if (null != speaker) {
                        speaker.setVolumeCallback(volumeListener);
                        speaker.setSessionStateCallback(speakerSessionListener);
                    } else {
                        Logger.info(TAG, "registerSessionListener, speakerHelper is null");
                    }
                }
            };

            if (immediate) {
                runnable.run();
            } else {
                postDelayed(runnable, 1000);
            }
        } else {
            Logger.debug(TAG, "single window, not set callback ");
        }
    }

    /**
     * Switches to grid mode. Touch handling of playerLayout is turned back on here, while
     * setOneTextureView turns it off. Each player is pinned to one corner of fourPlayerLayout and
     * muted, and windowType 0 is set on it before its views are refreshed.
     */
    public void setFourTextureViews() {
        Logger.debug(TAG, "setFourTextureViews");
        playerLayout.setIgnoreEvent(false);
        playerLayout.reset();
        refreshControlView();

        for (int index = 0; index < playerViews.length; index++) {
            ConstraintSet set = new ConstraintSet();
            set.clone(this);

            switch (index) {
                case 0:
                    set.connect(playerViews[index].getId(), ConstraintSet.LEFT, fourPlayerLayout.getId(), ConstraintSet.LEFT, 0);
                    set.connect(playerViews[index].getId(), ConstraintSet.TOP, fourPlayerLayout.getId(), ConstraintSet.TOP, 0);
                    break;

                case 1:
                    set.connect(playerViews[index].getId(), ConstraintSet.RIGHT, fourPlayerLayout.getId(), ConstraintSet.RIGHT, 0);
                    set.connect(playerViews[index].getId(), ConstraintSet.TOP, fourPlayerLayout.getId(), ConstraintSet.TOP, 0);
                    break;

                case 2:
                    set.connect(playerViews[index].getId(), ConstraintSet.LEFT, fourPlayerLayout.getId(), ConstraintSet.LEFT, 0);
                    set.connect(playerViews[index].getId(), ConstraintSet.BOTTOM, fourPlayerLayout.getId(), ConstraintSet.BOTTOM, 0);
                    break;

                case 3:
                    set.connect(playerViews[index].getId(), ConstraintSet.RIGHT, fourPlayerLayout.getId(), ConstraintSet.RIGHT, 0);
                    set.connect(playerViews[index].getId(), ConstraintSet.BOTTOM, fourPlayerLayout.getId(), ConstraintSet.BOTTOM, 0);
                    break;
            }

            // Half the height and half the width each, so the four corner-pinned players together
            // cover fourPlayerLayout with no gap.
            set.constrainPercentHeight(playerViews[index].getId(), 0.5f);
            set.constrainPercentWidth(playerViews[index].getId(), 0.5f);
            set.applyTo(fourPlayerLayout);

            playerViews[index].getTextureView().setScaled(false);
            playerViews[index].setVisibility(View.VISIBLE);
            playerViews[index].setWindowType(0);
            playerViews[index].refreshAllViews();
            // In the grid every tile is muted, whatever the audio config says; only single view
            // restores the config's mute setting.
            playerViews[index].setMute(true);
        }
    }

    /**
     * Passes the orientation flag, true in landscape, to the connecting and failed status views of
     * all four players.
     */
    private void updateLandscapeStatus(boolean orientation) {
        for (NVRControlPlayerView playerView : playerViews) {
            PlayStatusLayout playerStatusLayout = playerView.getPlayerStatusLayout();
            playerStatusLayout.getConnectingView().setOnLandscape(orientation);
            playerStatusLayout.getFailedView().setOnLandscape(orientation);
        }
    }

    private PlaybackSession.VolumeCallback volumeListener = new PlaybackSession.VolumeCallback() {
        @Override
        public void onVolumeChanged(double volume) {
            // A non-finite value is replaced by 1, and the formula below turns that into
            // sin(-29π/20)/2 + 1.5, about 1.99.
            if (Double.isInfinite(volume) || Double.isNaN(volume)) {
                volume = 1;
            }

            // maps the volume to a background scale between 1.0 and 2.0
            volume = Math.sin((volume - 30) * Math.PI / 20) / 2 + 1.5;
            // Worked values: 30 gives sin(0)/2 + 1.5 = 1.5, 40 gives 1/2 + 1.5 = 2.0, and 20 gives
            // -1/2 + 1.5 = 1.0. The curve repeats every 40 units of input.
            speakModeView.setBackgroundScale((float) volume);
        }
    };

    private PlaybackSession.SessionStateCallback speakerSessionListener = new PlaybackSession.SessionStateCallback() {
        @Override
        public void onStart(int sessionType) {
        }

        @Override
        public void onSessionStarted(int sessionType) {
            // Only session type 2 starts the on-screen call timer; a started session of any other
            // type leaves the panel untouched.
            if (2 == sessionType) {
                NVRFourPlayerView.this.showPhoneCallTimer();
                NVRFourPlayerView.this.speakHintText.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onSessionEnded(int sessionType) {
            if (2 == sessionType) {
                NVRFourPlayerView.this.hidePhoneCallTimer();
            }
        }

        @Override
        public void onSessionError(int sessionType, int what, int errorMessage) {
            // errorMessage is used as a string resource id, so it must be a valid id or getString
            // throws.
            ToastUtil.show(NVRFourPlayerView.this.getContext().getResources().getString(errorMessage));
            Logger.debug(TAG, "onError:" + sessionType);

            // For session type 2 the call button goes back to idle (neither dialing nor on the
            // line) and the click-to-call hint is shown again, so the user can retry.
            if (2 == sessionType) {
                NVRFourPlayerView.this.phoneCallModeView.setDiaLingState(false);
                NVRFourPlayerView.this.phoneCallModeView.setOnTheLineState(false);
                NVRFourPlayerView.this.phoneCallHintText.setText(R.string.click_call);
                NVRFourPlayerView.this.phoneCallHintText.setVisibility(VISIBLE);
            }
        }
    };


    /**
     * Also hides the controllers of the presenter's player view, which is looked up without a null
     * check, so a presenter has to exist whenever the panel is opened.
     */
    private void showSpeakingPanel() {
        speakingPanel.setVisibility(View.VISIBLE);
        speakControl.setShowPanel(true);
        activity.getPlayerPresenter().getPlayerView().hideControllers();
    }

    /**
     * Stopping phone-call mode first deselects the other button. The early return stops a repeat
     * selection from replaying the show animation over a button that is already enlarged.
     */
    private void startSpeak() {
        stopPhoneCall();
        if (speakActive) {
            return;
        }

        speakActive = true;
        speakModeView.setSelected(true);
        speakShowAnim.start();
        speakHintText.setVisibility(View.VISIBLE);
        speakHintText.setText(R.string.press_speak);
    }

    /**
     * bindSpeakPanel calls this during inflation, so phone-call mode is the mode selected when the
     * view is first built; the animators have to exist before the first call.
     */
    private void startPhoneCall() {
        stopSpeak();
        if (phoneCallActive) {
            return;
        }

        phoneCallActive = true;
        phoneCallShowAnim.start();
        phoneCallHintText.setText(R.string.click_call);
        phoneCallHintText.setVisibility(View.VISIBLE);
    }

    /**
     * The hint is hidden even when call mode was not active, so callers can use this just to clear
     * the hint. The timer is hidden only on a real transition from active.
     */
    private void stopPhoneCall() {
        if (phoneCallActive) {
            phoneCallActive = false;
            phoneCallHideAnim.start();
            hidePhoneCallTimer();
        }

        phoneCallHintText.setVisibility(INVISIBLE);
    }

    /**
     * Mirrors stopPhoneCall: the hide animation and deselection run only on a real transition from
     * active, while the hint is always hidden.
     */
    private void stopSpeak() {
        if (speakActive) {
            speakActive = false;
            speakModeView.setSelected(false);
            speakHideAnim.start();
        }

        speakHintText.setVisibility(INVISIBLE);
    }

    /**
     * Gives the call timer view a fixed size measured from the sample text "00:00:00" at the
     * txsize_50 dimension, so the view keeps its size while the digits change.
     */
    private void adjustTimerSize() {
        Paint paint = new Paint();
        Paint.FontMetrics fm = paint.getFontMetrics();

        Rect rect = new Rect();
        paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.txsize_50));
        fm = paint.getFontMetrics();

        View view = findViewById(R.id.view_nvr_phonecall_timer);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        paint.getTextBounds("00:00:00", 0, 8, rect);
        // Width is the measured width of the sample plus 4 pixels of slack.
        layoutParams.width = rect.width() + 4;
        // Height spans the font from top to bottom; for example, with top at -47 and bottom at 12
        // the view would be 59 pixels tall.
        layoutParams.height = (int) Math.abs(fm.bottom - fm.top);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns without doing anything if the timer views are not bound. Cancelling before start
     * makes a repeated call restart the count. With ticks every 1000 ms and Integer.MAX_VALUE
     * passed to start, the timer keeps ticking until hidePhoneCallTimer or a detach cancels it.
     */
    private void showPhoneCallTimer() {
        if (null == durationHintText || null == phoneCallTimerText) {
            return;
        }

        durationHintText.setVisibility(View.VISIBLE);
        phoneCallTimerText.setVisibility(View.VISIBLE);
        // Puts the call button in its on-the-line state; hidePhoneCallTimer clears both this and
        // the dialing state.
        phoneCallModeView.setOnTheLineState(true);

        callTimer.cancel();
        callTimer.start(Integer.MAX_VALUE);

        phoneCallHintText.setVisibility(INVISIBLE);
    }

    /**
     * Returns the call button to idle and stops the ticking, but leaves phoneCallActive unchanged,
     * so call mode stays selected after a hang-up.
     */
    private void hidePhoneCallTimer() {
        if (null == durationHintText || null == phoneCallTimerText) {
            return;
        }

        durationHintText.setVisibility(INVISIBLE);
        phoneCallTimerText.setVisibility(INVISIBLE);
        phoneCallModeView.setDiaLingState(false);
        phoneCallModeView.setOnTheLineState(false);

        callTimer.cancel();
    }

    /**
     * Unlike showSpeakingPanel, this leaves the player view's controllers as they are.
     */
    private void hideSpeakingPanel() {
        speakingPanel.setVisibility(INVISIBLE);
        speakControl.setShowPanel(false);
    }

    /**
     * Builds four 200 ms sets, each animating scaleX and scaleY together; each hide set plays its
     * show set in reverse. They must exist before startSpeak, startPhoneCall, stopSpeak or
     * stopPhoneCall touches them.
     */
    private void createAnimators() {
        ObjectAnimator phonescaleX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", 1f, pressScale);
        ObjectAnimator phonescaleY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", 1f, pressScale);
        phoneCallShowAnim = new AnimatorSet();
        phoneCallShowAnim.playTogether(phonescaleX, phonescaleY);
        phoneCallShowAnim.setDuration(200);

        ObjectAnimator hidephonescaleX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", pressScale, 1f);
        ObjectAnimator hidephonescaleY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", pressScale, 1f);
        phoneCallHideAnim = new AnimatorSet();
        phoneCallHideAnim.playTogether(hidephonescaleX, hidephonescaleY);
        phoneCallHideAnim.setDuration(200);

        ObjectAnimator speakscaleX = ObjectAnimator.ofFloat(speakModeView, "scaleX", 1f, pressScale);
        ObjectAnimator speakscaleY = ObjectAnimator.ofFloat(speakModeView, "scaleY", 1f, pressScale);
        speakShowAnim = new AnimatorSet();
        speakShowAnim.playTogether(speakscaleX, speakscaleY);
        speakShowAnim.setDuration(200);

        ObjectAnimator hidespeakscaleX = ObjectAnimator.ofFloat(speakModeView, "scaleX", pressScale, 1f);
        ObjectAnimator hidespeakscaleY = ObjectAnimator.ofFloat(speakModeView, "scaleY", pressScale, 1f);
        speakHideAnim = new AnimatorSet();
        speakHideAnim.playTogether(hidespeakscaleX, hidespeakscaleY);
        speakHideAnim.setDuration(200);
    }

    /**
     * Binding order matters here: the players must be found before bindStopRecordListener loops
     * over them, playerLayout and the right-side buttons must be bound before initViewControllers
     * wraps them, and the bottom and speak views must exist before refreshControlView registers
     * them with playerLayout.
     */
    public void inflateViews() {
        View.inflate(getContext(), R.layout.layout_four_player_view, this);

        playerViews[0] = findViewById(R.id.view_player_1);
        playerViews[1] = findViewById(R.id.view_player_2);
        playerViews[2] = findViewById(R.id.view_player_3);
        playerViews[3] = findViewById(R.id.view_player_4);

        recordStopView = findViewById(R.id.view_record_stop_four_player);
        bindStopRecordListener();

        bindTitle();
        bindPlayerLayout();
        bindRightLayout();
        bindSpeakPanel();
        bindBottomViews();
        initViewControllers();

        refreshControlView();

        playerLayout.reset();
    }

    /**
     * Passes the device's hasIntercom result to speakControl.setMuted. When the current camera or
     * its device object is null, control falls through to setMuted(false). The device object must
     * be a CommonDeviceCapacity, or the cast throws ClassCastException.
     */
    private void initCapacityUi() {
        CameraInfo camera = activity.getWindowConfig().getCurrentCamera();
        if (null == camera) {
            Logger.error(TAG, "initCapacityUI, camera is null");
        } else {
            CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity) camera.getIotDevice();
            if (null != capacityInterface) {
                if (null != speakControl) {
                    Logger.debug(TAG, "isSupportVoiceIntercom:" + capacityInterface.hasIntercom());
                    speakControl.setMuted(capacityInterface.hasIntercom());
                }
                return;
            }
            Logger.info(TAG, "initCapacityUI capacityInterface is null");
        }
        speakControl.setMuted(false);
    }

    @Override
    public void setDeviceOwner(boolean isOwner) {
        ControllerListUtils.setOwner(viewDelegations, isOwner);

        for (NVRControlPlayerView player : playerViews) {
            player.setDeviceOwner(isOwner);
        }
    }

    /**
     * Returns null when there is no presenter; otherwise returns whatever session the presenter
     * holds, which may itself be null, so every caller checks the result.
     */
    private PlaybackSession getSpeaker() {
        NVRCameraPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        if (null == playerPresenter) {
            return null;
        }

        return playerPresenter.getPlaybackSession();
    }

    private void bindBottomViews() {
        fullscreenButton = findViewById(R.id.view_fullscreen);
        fullscreenButton.setOnClickListener(this);

        shadowGround = findViewById(R.id.view_nvr_shadow_ground);

        bottomChannelText = findViewById(R.id.view_bottom_channel);
    }

    /**
     * Touches on the player layer are handed to fourPlayerLayout's own onTouchEvent, and its
     * return value decides whether the event counts as consumed.
     */
    private void bindPlayerLayout() {
        fourPlayerLayout = findViewById(R.id.layout_four_player);
        playerLayout = findViewById(R.id.layout_four_player_player);
        playerLayout.setPlayerLayerOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(TAG, "onTouch:" + event.toString());
                return fourPlayerLayout.onTouchEvent(event);
            }
        });
    }

    private void bindRightLayout() {
        rightLayoutGuide = findViewById(R.id.view_nvr_right_layout_guide);
        speakingPanelOpener = rightLayoutGuide.findViewById(R.id.view_nvr_speaking_panel_opener);
        recordButton = findViewById(R.id.view_view_control_phone_video_record);
        snapButton = findViewById(R.id.view_nvr_control_snap_picture);

        // Reacts only when the opener leaves the VISIBLE state; making the opener visible never
        // opens the panel.
        speakingPanelOpener.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View view, int visibility) {
                // hide the speaking panel with its opener, unless the user is talking to the phone
                if (visibility != View.VISIBLE) {
                    PlaybackSession speaker = getSpeaker();
                    if (null == speaker || !speaker.isSpeaking()) {
                        hideSpeakingPanel();
                    }
                }
            }
        });

        recordButton.setOnClickListener(this);
        speakingPanelOpener.setOnClickListener(this);
        snapButton.setOnClickListener(this);
    }

    /**
     * Order matters: adjustTimerSize needs phoneCallTimerText bound, createAnimators needs both
     * mode views, and startPhoneCall needs the animators and phoneCallHintText. Speak mode is
     * driven by raw touches (press to talk), while phone-call mode uses plain clicks.
     */
    private void bindSpeakPanel() {
        speakingPanel = findViewById(R.id.layout_nvr_speaking_panel);
        speakModeView = findViewById(R.id.view_nvr_speak_mode);
        phoneCallModeView = findViewById(R.id.view_nvr_phonecall_mode);
        durationHintText = findViewById(R.id.view_nvr_hint_duration);
        phoneCallTimerText = findViewById(R.id.view_nvr_phonecall_timer);
        speakHintText = findViewById(R.id.view_nvr_hint_speak);
        phoneCallHintText = findViewById(R.id.view_nvr_hint_phonecall);

        adjustTimerSize();

        createAnimators();
        startPhoneCall();

        speakModeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(TAG, "speakView:" + event.toString());
                return onSpeakTouch(event);
            }
        });

        phoneCallModeView.setOnClickListener(this);
    }

    /**
     * The first press while speak mode is not selected only selects it. Once speak mode is
     * selected, a press starts talking if RECORD_AUDIO is granted. Release or cancel always stops
     * talking and resets the background scale to 1. Returning true for every action keeps the
     * later UP and CANCEL events coming to this listener.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (speakActive) {
                    speakModeView.setCanScaleBackground(true);
                    speakModeView.setPressed(true);
                    speakHintText.setText(R.string.please_speak);

                    // When the permission is not granted, no talk starts for this press; the user
                    // has to press again once the permission is in place.
                    if (PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        final PlaybackSession speaker = getSpeaker();
                        if (null != speaker) {
                            speaker.startTalk();
                        } else {
                            Logger.warn(TAG, "speaker is null");
                        }
                    } else {
                        PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                    }
                } else {
                    startSpeak();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Every release ends here, including the release of the press that only selected
                // speak mode, so stopTalk may be called without a talk having started.
                speakModeView.setPressed(false);
                speakModeView.setBackgroundScale(1);
                speakModeView.setCanScaleBackground(false);

                final PlaybackSession speaker = getSpeaker();
                if (null != speaker) {
                    speaker.stopTalk();
                } else {
                    Logger.warn(TAG, "speaker is null");
                }

                speakHintText.setText(R.string.press_speak);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * One listener is shared by all four players; whichever player stops recording, recordStopView
     * shows the result for that camera and file.
     */
    private void bindStopRecordListener() {
        final BaseNVRPlayerView.PortraitPresenterListener listener = new BaseNVRPlayerView.PortraitPresenterListener() {
            @Override
            public void onRecordStopped(CameraInfo info, File videoPath, boolean cancel) {
                recordStopView.showRecordStop(info, videoPath, cancel);
            }
        };

        for (NVRControlPlayerView playerView : playerViews) {
            playerView.setStopRecordListener(listener);
        }
    }

    private void bindTitle() {
        titleView = findViewById(R.id.layout_nvr_title);
        titleView.setOnClickListener(this);
    }

    /**
     * Each control wraps playerLayout plus its button, and all three start out as playing and
     * active until refreshViewDelegation or other updates change them.
     */
    private void initViewControllers() {
        speakControl = new FullPlayerState(playerLayout, speakingPanelOpener);
        snapControl = new BasicPlayerState(playerLayout, snapButton);
        recordControl = new RecordPlayerState(playerLayout, recordButton);
        viewDelegations.add(speakControl);
        viewDelegations.add(snapControl);
        viewDelegations.add(recordControl);

        ControllerListUtils.setPlaying(viewDelegations, true);
        ControllerListUtils.setActive(viewDelegations, true);
    }

    private boolean isLandscape() {
        Logger.debug(TAG, "orientation:" + getResources().getConfiguration().orientation);
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onDeviceNameChanged(String deviceName) {
        updateVoiceIntercom(deviceName);
    }

    @Override
    public void onDeviceCapacityUpdated() {
        initCapacityUi();
    }

    /**
     * Brings the status views and background in line with the current orientation; in landscape,
     * refreshLandscapeUi also restores the record state and an ongoing call.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger.debug(TAG, "onAttachedToWindow:");

        boolean landscape = isLandscape();
        updateLandscapeStatus(landscape);
        setBackgroundImage(landscape);
        refreshLandscapeUi();
    }

    /**
     * A view taken away stops counting the call; shown again in landscape during the call,
     * refreshLandscapeUi starts the count again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        callTimer.cancel();
    }

    /**
     * The layout is reset first. In landscape, capacity is rechecked, the toggle controls are
     * refreshed after the delay, and session callbacks are attached at once. refreshControlView
     * runs last, so the auto-hide and ignored-touch sets match the new orientation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        playerLayout.reset();
        boolean landscape = isLandscape();
        updateLandscapeStatus(landscape);
        setBackgroundImage(landscape);
        refreshLandscapeUi();

        if (landscape) {
            initCapacityUi();

            refreshViewDelegation(false);
            registerSessionListener(true);
        }

        refreshControlView();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The fullscreen button asks the activity for sensor landscape, and the title click at
            // the end of this switch asks for sensor portrait; the actual layout change arrives
            // later through onConfigurationChanged.
            case R.id.view_fullscreen: {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
            break;

            case R.id.view_nvr_speaking_panel_opener: {
                toggleSpeakingPanel();
            }
            break;

            case R.id.view_view_control_phone_video_record: {
                onPhoneRecordClick();
            }
            break;

            case R.id.view_nvr_control_snap_picture: {
                onSnapPictureClick();
            }
            break;

            case R.id.view_nvr_phonecall_mode: {
                onPhoneCallClick();
            }
            break;

            case R.id.layout_nvr_title: {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Toggles the panel on its current visibility, so a panel hidden by the opener's visibility
     * listener opens on the next click.
     */
    private void toggleSpeakingPanel() {
        if (speakingPanel.getVisibility() == VISIBLE) {
            hideSpeakingPanel();
        } else {
            showSpeakingPanel();
        }
    }

    /**
     * The first click only selects call mode. Later clicks hang up when the session is both
     * speaking and prepared. Otherwise they check RECORD_AUDIO: a denial is reported to the
     * session, and a grant dials unless the session is already speaking. A session that is
     * speaking but not prepared therefore gets no action.
     */
    private void onPhoneCallClick() {
        if (!phoneCallActive) {
            startPhoneCall();
        } else {
            PlaybackSession speaker = getSpeaker();
            if (null == speaker) {
                Logger.error(TAG, "onPhoneCallClick speaker is null");
            } else {
                Logger.debug(TAG, "speaking:" + speaker.isSpeaking() + ", prepared:" + speaker.isPrepared());
                if (speaker.isSpeaking() && speaker.isPrepared()) {

                    speaker.hangUp();
                    hidePhoneCallTimer();
                    phoneCallHintText.setVisibility(VISIBLE);
                    phoneCallHintText.setText(R.string.click_call);
                } else {
                    int permissionResult = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        speaker.onPermissionDenied(permissionResult);
                    } else {
                        if (speaker.isSpeaking()) {
                            Logger.debug(TAG, "onPhoneCallClick, do nothing");
                        } else {
                            speaker.dial();
                            phoneCallHintText.setText(R.string.dialing);
                        }
                    }
                }
            }
        }
    }


    /**
     * Takes the picture through the presenter's player view; if there is no presenter, only a
     * warning is logged.
     */
    private void onSnapPictureClick() {
        Context context = getContext();
        if (context instanceof NVRActivity) {
            NVRActivity nvrActivity = (NVRActivity) context;
            NVRCameraPlayerPresenter playerPresenter = nvrActivity.getPlayerPresenter();
            if (null != playerPresenter) {
                playerPresenter.getPlayerView().snapPicture();
            } else {
                Logger.warn(TAG, "onSnapPictureClick, playerPresenter is null");
            }
        }
    }

    /**
     * Picks one of two background drawables for the shadow view, depending on orientation.
     */
    private void setBackgroundImage(boolean isScreenOrientationLandscape) {
        if (isScreenOrientationLandscape) {
            shadowGround.setImageResource(R.drawable.l_camera_bg01);
        } else {
            shadowGround.setImageResource(R.drawable.nvr_player_bg02);
        }
    }

    /**
     * Looks up the friend entry keyed by the string received from onDeviceNameChanged and sets
     * speakControl's focus from its intercom privilege.
     */
    private void updateVoiceIntercom(String deviceId) {
        FriendManager friendManager = FriendManager.getInstance();
        boolean supportVoiceIntercom = friendManager.getFriendInfo(deviceId).hasIntercomPrivilege();
        speakControl.setFocused(supportVoiceIntercom);
    }

    /**
     * In multi-window mode the player layout is always shown. In single window it is shown only
     * for an online current camera, and otherwise it is reset and removed from layout. The title
     * falls back to the channel label plus mode + 1, so mode 2 without state text shows the label
     * followed by 3.
     */
    @Override
    public void onModeChanged(int mode) {
        Logger.info(TAG, "onChannelChange:" + mode);

        channelInfo = activity.getWindowConfig().getCurrentCamera();
        if (activity.getWindowConfig().isMultiWindow()) {
            playerLayout.setVisibility(VISIBLE);
        } else {
            if (null != channelInfo && channelInfo.isOnline()) {
                playerLayout.setVisibility(VISIBLE);
            } else {
                resetPlayerLayout();
                playerLayout.setVisibility(GONE);
            }
        }

        if (null == channelInfo
                || TextUtils.isEmpty(channelInfo.getDeviceStateText())) {
            titleView.setText(activity.getString(R.string.channel) + (mode + 1));
        } else {
            titleView.setText(channelInfo.getDeviceStateText());
        }

        // Unlike onConfigurationChanged, callbacks are registered with the 1000 ms delay here, so
        // they attach to the session of the newly selected channel.
        if (isLandscape()) {
            initCapacityUi();

            refreshViewDelegation(false);
            registerSessionListener(false);
        }
    }

    /**
     * Does nothing in portrait.
     */
    public void refreshLandscapeUi() {
        if (isLandscape()) {
            refreshRecordState();
            refreshSpeakPanelUi();
        }
    }

    /**
     * Decides which views playerLayout auto-hides and which touches it ignores. In landscape, the
     * title and right column auto-hide, the fullscreen button is dropped and hidden, and both mode
     * buttons are registered as ignored touch views. Portrait reverses this and hides the title
     * and right column outright.
     */
    public void refreshControlView() {
        NVRPlayWindowConfig windowConfig = activity.getWindowConfig();
        boolean isLandscape = isLandscape();
        Logger.debug(TAG, "refreshControlView, multi window:" + windowConfig.isMultiWindow() + ", landscape:" + isLandscape);

        if (windowConfig.isMultiWindow()) {
            // In multi-window mode the bottom channel text starts hidden and is handed to the
            // auto-hide set in both orientations.
            bottomChannelText.setVisibility(View.GONE);
            if (isLandscape) {
                playerLayout.addAutoHideView(bottomChannelText);
                playerLayout.addAutoHideView(titleView);
                playerLayout.addAutoHideView(rightLayoutGuide);
                playerLayout.removeAutoHideView(fullscreenButton);
                fullscreenButton.setVisibility(GONE);
                playerLayout.addIgnoredTouchView(speakModeView);
                playerLayout.addIgnoredTouchView(phoneCallModeView);
            } else {
                playerLayout.addAutoHideView(bottomChannelText);
                playerLayout.addAutoHideView(fullscreenButton);
                playerLayout.removeAutoHideView(titleView);
                playerLayout.removeAutoHideView(rightLayoutGuide);
                rightLayoutGuide.setVisibility(GONE);
                titleView.setVisibility(GONE);
                playerLayout.removeIgnoredTouchView(speakModeView);
                playerLayout.removeIgnoredTouchView(phoneCallModeView);
            }
        } else {
            if (isLandscape) {
                playerLayout.addAutoHideView(titleView);
                playerLayout.addAutoHideView(rightLayoutGuide);
                playerLayout.removeAutoHideView(fullscreenButton);
                fullscreenButton.setVisibility(GONE);
                playerLayout.addIgnoredTouchView(speakModeView);
                playerLayout.addIgnoredTouchView(phoneCallModeView);
            } else {
                playerLayout.addAutoHideView(fullscreenButton);
                playerLayout.removeAutoHideView(titleView);
                playerLayout.removeAutoHideView(rightLayoutGuide);
                rightLayoutGuide.setVisibility(GONE);
                titleView.setVisibility(GONE);
                playerLayout.removeIgnoredTouchView(speakModeView);
                playerLayout.removeIgnoredTouchView(phoneCallModeView);
            }
        }
    }

    /**
     * Public entry point for resetting the shared player layout.
     */
    public void resetPlayerLayout() {
        playerLayout.reset();
    }

    /**
     * The record button shows the active state only when a presenter exists and reports its player
     * ready; in every other case it shows inactive.
     */
    private void refreshRecordState() {
        NVRCameraPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        if (null != playerPresenter && playerPresenter.isPlayerReady()) {
            recordControl.setRecordState(true);
        } else {
            recordControl.setRecordState(false);
        }
    }

    /**
     * Switches to single view. currentPager must be 0 to 3, because it indexes playerViews
     * directly. Touch handling of playerLayout is turned off and the speaking panel is closed.
     */
    public void setOneTextureView(int currentPager) {
        Logger.debug(TAG, "setOneTextureView：" + currentPager);
        playerLayout.reset();
        playerLayout.setIgnoreEvent(true);
        hideSpeakingPanel();
        refreshControlView();

        for (int index = 0; index < playerViews.length; index++) {
            // windowType 1 marks single view here, where setFourTextureViews uses 0 for the grid.
            playerViews[index].setWindowType(1);

            if (index != currentPager) {
                playerViews[index].setVisibility(INVISIBLE);
                playerViews[index].setMute(true);
            } else {
                playerViews[index].setVisibility(View.VISIBLE);
                // Only the shown player takes the app's mute setting; the three hidden players
                // stay muted.
                playerViews[index].setMute(activity.getAudioConfig().isMuted());
            }
        }

        // Pinning all four edges makes the chosen player fill fourPlayerLayout.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.connect(playerViews[currentPager].getId(), ConstraintSet.LEFT, fourPlayerLayout.getId(), ConstraintSet.LEFT, 0);
        set.connect(playerViews[currentPager].getId(), ConstraintSet.TOP, fourPlayerLayout.getId(), ConstraintSet.TOP, 0);
        set.connect(playerViews[currentPager].getId(), ConstraintSet.RIGHT, fourPlayerLayout.getId(), ConstraintSet.RIGHT, 0);
        set.connect(playerViews[currentPager].getId(), ConstraintSet.BOTTOM, fourPlayerLayout.getId(), ConstraintSet.BOTTOM, 0);
        set.applyTo(fourPlayerLayout);
    }

    /**
     * When the session reports state 2, the call UI is rebuilt: call mode is selected, the timer
     * is shown and the panel opens. showPhoneCallTimer runs after startPhoneCall, so the hint that
     * startPhoneCall shows ends up hidden.
     */
    private void refreshSpeakPanelUi() {
        final PlaybackSession speaker = getSpeaker();
        boolean isTaking = speaker != null && speaker.getState() == 2;
        if (true == isTaking) {
            Logger.debug(TAG, "refreshSpeakPanelUIState:true");
            startPhoneCall();
            showPhoneCallTimer();
            showSpeakingPanel();
        } else {
            Logger.debug(TAG, "refreshSpeakPanelUIState:false");
        }
    }

    public NVRControlPlayerView[] getPlayerViews() {
        return playerViews;
    }


    /**
     * Sets the text of the bottom channel label that refreshControlView manages.
     */
    public void setBottomChannelText(String channelName) {
        bottomChannelText.setText(channelName);
    }

    /**
     * Toggles recording through the presenter's player view. Right after the toggle, the button
     * shows the active state only if the player is ready, and the callback sets it back to
     * inactive when recording stops. Without a presenter the button is set inactive; without a
     * player view nothing changes.
     */
    public void onPhoneRecordClick() {
        NVRCameraPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        if (null == playerPresenter) {
            Logger.error(TAG, "onPhoneRecordClick, player presenter is null");
            recordControl.setRecordState(false);
            return;
        }

        BaseNVRPlayerView playerView = playerPresenter.getPlayerView();
        if (null != playerView) {
            playerView.toggleRecord(new BaseNVRPlayerView.PortraitPresenterListener() {
                @Override
                public void onRecordStopped(CameraInfo info, File path, boolean saved) {
                    recordControl.setRecordState(false);
                }
            });

            if (playerPresenter.isPlayerReady()) {
                recordControl.setRecordState(true);
            } else {
                recordControl.setRecordState(false);
            }
        }
    }
}
