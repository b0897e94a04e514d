/*
 * Runs the playback screen for recorded camera video. It inflates a layout and wires the play and
 * pause, mute, snapshot, record, speed, time-ruler and date-calendar controls, then forwards their
 * actions to a PvrPlayerHelper (player) and a PlayerCore (playControlPresenter) that the owner
 * supplies through setters. The constructor's init pass finds every child view, but many handlers
 * dereference player without a null check, so setPlayer has to run before the user can interact.
 * Orientation and float mode both go through registerControllerView, which decides which children
 * the CameraPortraitPlayerLayout treats as auto-hiding controllers. In float mode
 * dispatchTouchEvent consumes every touch to drag the whole view inside its parent. Player, record
 * and menu callbacks mostly pass their state straight to playerLayout.
 */
package com.zennetra.picamera.pvr.binocular.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.DeviceActionListener;
import com.zennetra.picamera.base.PipModeListener;
import com.zennetra.picamera.base.PlayerCore;
import com.zennetra.picamera.base.RecordCallback;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.ControlPlayerView;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.nvr.listener.OwnerListener;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.pvr.PVRSeekTimeHelper;
import com.zennetra.picamera.pvr.PvrPlayerHelper;
import com.zennetra.picamera.pvr.TextIconItem;
import com.zennetra.picamera.pvr.TouchSeekTimeHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SkyCalendarLayout;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.CountdownTimer;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpeedSelectView;
import com.zennetra.picamera.view.TextViewExView;
import com.zennetra.picamera.view.ZoomableTextureView;
import com.zennetra.picamera.view.ToastUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PVRPlayerView extends ConstraintLayout implements View.OnClickListener, OwnerListener, DeviceActionListener, View.OnTouchListener, PipModeListener, RecordCallback {
    // region Fields
    private static final String TAG = "PVRPlayerView";

    /**
     * Overlay that shows the snapshot animation. It is handed to each new PictureCaptureTask, and
     * touches on it go through onTouch to handleSnapTouch, which opens the saved picture.
     */
    private TextureView snapAnimationView = null;
    /**
     * Latest capture task, or null before the first snapshot. takeSnapshot cancels it while it is
     * still capturing and then replaces it, and handleSnapTouch reads its hit area and saved path.
     */
    protected PictureCaptureTask snapshotTask = null;
    /**
     * Supplies the frame to capture. It uses the player's own snapshot when a player is set and
     * falls back to the texture view's bitmap only when player is null. A null returned by
     * player.takeSnapshot is passed on unchanged, with no fallback.
     */
    protected PictureCaptureTask.BitmapProvider snapshotBitmapProvider = new PictureCaptureTask.BitmapProvider() {
        @Override
        public @Nullable
        Bitmap getBitmap() {
            if (player != null) {
                return player.takeSnapshot();
            }
            return playerTextureView.getBitmap();
        }
    };
    private LandscapeTitleView titleView = null;
    private ImageExView soundMuteView = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView startPauseView = null;
    private PVRTimeRulerView timeRulerView = null;
    private TextView timeText = null;
    private ImageView recordView = null;
    private ImageView snapPictureView = null;
    private TextViewExView speedTextView = null;
    private SpeedSelectView speedSelectView = null;
    /**
     * Filled with eight entries by initSpeedSelect. The picker uses it as its item list, and the
     * mute-icon visibility listener uses it to map player.getSpeed() back to a label.
     */
    private List<TextIconItem> speedList = new ArrayList<>();
    private TextView networkSpeedView = null;
    private View recordClockLayout = null;
    private ImageView recordTimeIcon;
    private TextView recordTimeText;
    private TextView dateText = null;
    private View dateLayout = null;
    private SkyCalendarLayout calendarLayout = null;
    private PopupWindow calendarFilterPopup;
    /**
     * When true, dispatchTouchEvent takes over all touches to drag the view, and
     * registerControllerView unregisters the controllers instead of laying them out.
     */
    private boolean floatMode = false;
    /**
     * Read only inside registerControllerView, so a change shows up at the next orientation
     * change, attach or float-mode change.
     */
    private boolean pipEnable = false;
    /**
     * Time of the last ACTION_DOWN in float mode. An ACTION_UP less than 200 ms later counts as a
     * click.
     */
    private long pressTime = 0L;
    private ImageView fullscreenView = null;
    private ImageView shadowGroundView = null;
    private View timeRulerPivotView = null;
    private ImageView focusBackground;
    private TextView pipText;
    private TextView landscapePipText;
    private TextView networkSpeedText = null;
    private TextView channelText = null;
    private CalendarView.OnCalendarSelectListener calendarSelectListener;
    private CalendarView.OnMonthChangeListener monthChangeListener;
    /**
     * Copy of the listener given to setOnClickListener. Float mode consumes touches before the
     * normal click handling runs, so dispatchTouchEvent calls this copy itself.
     */
    private View.OnClickListener clickListener;
    private ZoomableTextureView playerTextureView;
    /**
     * May be null. The play/pause and speed handlers check it and only log a warning when it is
     * missing.
     */
    private PlayerCore playControlPresenter;
    private CameraInfo cameraInfo = null;

    private ControlPlayerView.OrientationListener orientationChangeListener;
    /**
     * Set by setPlayer. Most playback, record and calendar paths call it without a null check.
     */
    private PvrPlayerHelper player = null;
    /**
     * Cached so that setSmallScreen forwards a change to playerLayout only when the value actually
     * differs.
     */
    private boolean smallScreen = false;
    private BaseNVRPlayerView.PortraitPresenterListener portraitPresenterListener;

    /**
     * 时间格式
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Its time zone is reset to the player's zone on every ruler change before formatting.
     * dateFormat keeps the default zone of the device.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Pool of reusable Date objects. updateDateDisplay borrows one with obtain and returns it with
     * recycle in the same call.
     */
    private DatePool calendarDateHolder = App.getInstance().getTaskQueue();

    /**
     * Raw screen coordinates of the last DOWN or MOVE in float mode. Each MOVE shifts the view by
     * the difference from these values and then resets them, so the drag is applied step by step
     * and does not build up from the start point.
     */
    private int downRawX;
    private int downRawY;
    /**
     * Ticks once every 1000 ms and copies the player's recording-duration text into the clock
     * label. startRecord starts it with Integer.MAX_VALUE, and stopRecord or a failed start stops
     * it.
     */
    private CountdownTimer countdownTimer = new CountdownTimer(1000, TimeUnit.MILLISECONDS, new CountdownTimer.CountdownCallback() {
        @Override
        public void onTick(CountdownTimer timer, long millisUntilFinished) {
            if (player != null) {
                recordTimeText.setText(player.getStreamRecordingDurationText());
            } else {
                Logger.info(TAG, "player is null");
            }
        }

        @Override
        public void onFinish(CountdownTimer timer) {
            //do nothing
        }
    });

    /**
     * The two-argument constructor is the one used for XML inflation. init runs here, so every
     * child view exists before any setter is called.
     */
    public PVRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    // endregion

    // region UI

    /**
     * 设置ControlPlayer某些控件的边距
     */
    private void updateControlMargins(boolean isLandscape) {
        // Landscape and portrait differ only in the bottom margins of the mute icon and the pip
        // label. The casts assume both views sit directly in a ConstraintLayout.
        ViewGroup.MarginLayoutParams params;
        if (isLandscape) {
            params = (ConstraintLayout.LayoutParams) soundMuteView.getLayoutParams();
            // Only newly created params get a left margin. Params that come from the layout keep
            // their own left margin.
            if (params == null) {
                params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
            }
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_51);
            soundMuteView.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) pipText.getLayoutParams();
            if (params == null) {
                params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_46);
            pipText.setLayoutParams(params);
        } else {
            params = (ConstraintLayout.LayoutParams) soundMuteView.getLayoutParams();
            if (params == null) {
                params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
            }
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_24);
            soundMuteView.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) pipText.getLayoutParams();
            if (params == null) {
                params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
            }
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_15);
            pipText.setLayoutParams(params);
        }
    }

    private void showCalendarFilter() {
        // dateLayout only supplies the window token. Gravity.START with zero offsets places the
        // full-screen popup against the start edge of the window.
        calendarFilterPopup.showAtLocation(dateLayout, Gravity.START,0,0);
    }

    private void showRecordClock() {
        recordTimeIcon.setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.VISIBLE);
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        // INVISIBLE rather than GONE keeps the clock's space reserved, so nearby views do not
        // shift when recording stops.
        recordTimeIcon.setVisibility(View.INVISIBLE);
        recordTimeText.setVisibility(View.INVISIBLE);
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    private boolean isLandscape() {
        // Reads the current resource configuration, not the view's measured size, so a
        // landscape-shaped window in portrait configuration still counts as portrait.
        Logger.info(TAG, "orientation:" + getResources().getConfiguration().orientation);
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void initTitleView() {
        titleView = (LandscapeTitleView) findViewById(R.id.layout_title);
        titleView.setText(R.string.pvr_video_playback);
        // Clicks reach onClick under the layout_title case.
        titleView.setOnClickListener(this);
    }

    private void initRecordViews() {
        // Runs first because it looks up the time text view by itself and sizes it before the
        // field references are stored.
        adjustRecordTimeWidth();
        recordClockLayout = findViewById(R.id.layout_record_clock);
        recordTimeIcon = findViewById(R.id.view_phone_record_time_icon);
        recordTimeText = findViewById(R.id.view_phone_record_time_text);
        recordClockLayout.setOnClickListener(this);
    }

    private void adjustRecordTimeWidth() {
        // Sizes the recording-time label to the measured width of "00:00:00", the text startRecord
        // writes first, plus a padding dimension. Its height is set to the font's full line
        // height.
        Paint paint = new Paint();
        TextView textView = findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        Rect rect = new Rect();
        // 8 is the length of "00:00:00", so the whole string is measured.
        paint.getTextBounds("00:00:00", 0, 8, rect);
        layoutParams.width = rect.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        // FontMetrics.top is negative, so the absolute value of bottom minus top gives the full
        // line height.
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        textView.setLayoutParams(layoutParams);
    }

    private void initPlayerControls() {
        playerLayout = findViewById(R.id.layout_landscape_player);
        startPauseView = findViewById(R.id.view_control_player_start);
        soundMuteView = findViewById(R.id.view_sound_mute);
        pipText = findViewById(R.id.view_pip);
        landscapePipText = findViewById(R.id.view_landscape_pip);
        pipText.setOnClickListener(this);
        landscapePipText.setOnClickListener(this);

        // Touches on the player layer are forwarded to the texture view, so its own gesture
        // handling still gets events that land on the layout's layer.
        playerLayout.setPlayerLayerOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return playerTextureView.onTouchEvent(event);
            }
        });
        startPauseView.setOnTouchListener(this);
        soundMuteView.setOnTouchListener(this);
        // When the mute icon becomes visible, which happens as the controllers appear, this
        // refreshes the mute state, the play/pause icon, the quick-action enablement, the date
        // text and the speed label from the player.
        soundMuteView.setOnVisibilityChangedListener(new ImageExView.OnImageVisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull View view, int visibility) {
                if (visibility == View.VISIBLE) {
                    soundMuteView.setSelected(player != null && player.isMuted());
                    // A player that is playing but still has queued items is treated as not ready.
                    // The start icon is shown and the quick actions stay disabled.
                    if (player != null && player.isPlaying() && !player.hasPlayQueueItems()) {
                        enableQuickAccessViews();
                        startPauseView.setImageResource(R.drawable.ic_player_pause);
                    } else {
                        startPauseView.setImageResource(R.drawable.ic_player_start);
                        disableQuickAccessViews();
                    }
                    if (player != null && player.isPlaying()) {
                        Date calendar = new Date();
                        calendar.setTime(player.getCurrentPosition());
                        dateText.setText(dateFormat.format(calendar));
                        for (TextIconItem item : speedList) {
                            // Floats are compared with a 0.01 tolerance. For example, a player
                            // speed of 0.25 matches the "1/4X" entry. If nothing matches, the
                            // label keeps its previous text.
                            if (Math.abs(item.getScale() - player.getSpeed()) < 0.01f) {
                                speedTextView.setText(item.getText());
                                break;
                            }
                        }
                    }
                }
            }
        });

        // setonFailedClick replaces this listener on the same failed view.
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onOfflineLookHelpClick(CameraDeviceStatusView view) {
                CameraOfflineHelpActivity.start(getContext(), cameraInfo);
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onStartUpClick(CameraDeviceStatusView view) {
                // A null device means startup cannot be attempted, so the failure toast is shown
                // at once.
                CameraSettings camera = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
                if (camera != null) {
                    FriendInfo info = FriendManager.getInstance().getFriendInfo(cameraInfo.getIotId());
                    // The operation-permission check from the friend info applies only to
                    // multi-channel devices. Single-channel devices skip it.
                    if (!cameraInfo.isSingleChannel() && !info.hasOperationPermission()) {
                        ToastUtil.show(getResources().getString(R.string.no_operation_permission));
                        return;
                    }
                    camera.setPowerControl(1, 0, new DeviceCallback() {

                        @Override
                        public boolean isMainThread() {
                            return true;
                        }

                        @Override
                        public void onResult(@NonNull DeviceResponse deviceResponse) {
                            if (deviceResponse.isSuccess()) {
                                ToastUtil.show(getResources().getString(R.string.startup_success));
                                // On success the layout's loading state is ended through
                                // onLoadEnd.
                                playerLayout.onLoadEnd();
                            } else {
                                ToastUtil.show(getResources().getString(R.string.startup_failed));
                            }
                        }
                    });

                } else {
                    ToastUtil.show(getResources().getString(R.string.startup_failed));
                }
            }
        });
        // Same id that initPlayerViews uses for networkSpeedText, so both fields refer to one
        // view.
        networkSpeedView = (TextView) findViewById(R.id.view_network_speed);
    }

    private boolean handlePlayPauseTouch(MotionEvent event) {
        // Acts only on ACTION_UP but returns true for every event in the gesture. A view whose
        // touch listener rejects ACTION_DOWN gets no later events, so returning true here is what
        // lets the UP arrive.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            if (playControlPresenter == null) {
                Logger.warn(TAG, "playControlPresenter not init");
                return false;
            }
            // enableQuickAccessViews reads player.isPlaying right after resume, so the quick
            // actions turn on only if the player already reports that it is playing.
            if (playControlPresenter.isStopped()) {
                playControlPresenter.resume();
                enableQuickAccessViews();
                startPauseView.setImageResource(R.drawable.ic_player_pause);
            } else {
                playControlPresenter.pause();
                disableQuickAccessViews();
                startPauseView.setImageResource(R.drawable.ic_player_start);
            }
        }
        return true;
    }

    private boolean handleSnapTouch(MotionEvent event) {
        Logger.info(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (snapshotTask != null) {
            // The DOWN event claims the gesture only when it lands inside the task's current hit
            // area, so touches elsewhere on the overlay fall through.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return snapshotTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String savedPath = snapshotTask.getSavedPath();
                // With a saved file, the overlay is hidden and the gallery opens on the key that
                // TimestampedCache returns for that file. Without one, the UP is still consumed.
                if (!TextUtils.isEmpty(savedPath)) {
                    snapAnimationView.setVisibility(View.GONE);
                    GalleryActivity.start(getContext(), "photo.detail.directly", TimestampedCache.getInstance().put(new File(savedPath)));
                }
                return true;
            }
        }
        // No task yet, or an action other than DOWN or UP, leaves the event unhandled.
        return false;
    }

    private void initPlayerViews() {
        networkSpeedText = (TextView) findViewById(R.id.view_network_speed);
        channelText = findViewById(R.id.view_channel);
        playerTextureView = (ZoomableTextureView) findViewById(R.id.view_player);
        shadowGroundView = (ImageView) findViewById(R.id.view_shadow_ground);
        focusBackground = (ImageView) findViewById(R.id.view_focus_background);
        // Every zoom callback is empty, and the touch callbacks return false.
        playerTextureView.setOnZoomableTextureListener(new ZoomableTextureView.OnZoomListener() {
            @Override
            public void onZoomChanged(ZoomableTextureView texture, float scale) {
            }

            @Override
            public boolean onZoomTouchMove(ZoomableTextureView texture, MotionEvent event) {
                return false;
            }

            @Override
            public boolean onZoomTouchDown(ZoomableTextureView texture, MotionEvent event) {
                return false;
            }

            @Override
            public void onZoomTouchUp(ZoomableTextureView zoomableTextureView, MotionEvent motionEvent) {
            }
        });

        snapAnimationView = findViewById(R.id.view_snap_picture_animation);
        fullscreenView = findViewById(R.id.view_open_fullscreen);
        soundMuteView.setOnTouchListener(this);
        fullscreenView.setOnTouchListener(this);
        // Touches on the overlay go through onTouch, which ignores them while the overlay is not
        // VISIBLE.
        snapAnimationView.setOnTouchListener(this::onTouch);
    }

    private void initQuickAccessViews() {
        recordView = (ImageView) findViewById(R.id.view_control_phone_video_record);
        snapPictureView = (ImageView) findViewById(R.id.view_control_snap_picture);
        speedTextView = (TextViewExView) findViewById(R.id.view_video_speed);
        // All three buttons route to onClick.
        recordView.setOnClickListener(this);
        snapPictureView.setOnClickListener(this);
        speedTextView.setOnClickListener(this);
    }

    private int getScreenHeight() {
        // Used as the drag bounds in float mode. The parent's measured size is preferred, and the
        // display size is used when the parent is not a View.
        if (getParent() != null && getParent() instanceof View) {
            return ((View) getParent()).getMeasuredHeight();
        }

        return getResources().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth() {
        if (getParent() != null && getParent() instanceof View) {
            return ((View) getParent()).getMeasuredWidth();
        }

        return getResources().getDisplayMetrics().widthPixels;
    }

    private boolean handleSoundMuteTouch(MotionEvent event) {
        // Toggles on UP. It flips the selected state, stores it through StartupConfig.setEnabled
        // and mutes or unmutes the player, which must already be set.
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean isSelected = !soundMuteView.isSelected();
            soundMuteView.setSelected(isSelected);
            App.getInstance().getStartupConfig().setEnabled(App.getInstance(), isSelected);
            player.setMute(isSelected);
        }
        return true;
    }

    private void initSpeedSelect() {
        // Clearing first keeps a repeated call from duplicating the eight speeds.
        speedList.clear();
        speedList.add(new TextIconItem("1/8X", 0.125f, R.drawable.camera_multiple_icon_x0_125_selector));
        speedList.add(new TextIconItem("1/4X", 0.25f, R.drawable.camera_multiple_icon_x0_25_selector));
        speedList.add(new TextIconItem("1/2X", 0.5f, R.drawable.camera_multiple_icon_x0_5_selector));
        speedList.add(new TextIconItem("1X", 1f, R.drawable.camera_multiple_icon_x1_selector));
        speedList.add(new TextIconItem("2X", 2f, R.drawable.camera_multiple_icon_x2_selector));
        speedList.add(new TextIconItem("4X", 4f, R.drawable.camera_multiple_icon_x4_selector));
        speedList.add(new TextIconItem("8X", 8f, R.drawable.camera_multiple_icon_x8_selector));
        speedList.add(new TextIconItem("16X", 16f, R.drawable.camera_multiple_icon_x16_selector));

        speedSelectView = findViewById(R.id.view_speed_select);
        // Any touch on the picker keeps the controllers visible. Returning false lets the picker
        // still handle the touch itself.
        speedSelectView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.info(TAG, "on speedSelectView Touch, show controller view");
                playerLayout.showControllers();
                return false;
            }
        });
        speedSelectView.setSpeedInfoList(speedList);
        speedSelectView.setOnItemClickListener(new SpeedSelectView.OnSpeedClickListener() {
            @Override
            public void onSpeedClick(View v, TextIconItem item) {
                playerLayout.showControllers();

                // The picker closes on every choice. The speed changes only while the presenter
                // reports playing; otherwise a toast is shown and the label stays as it was.
                speedSelectView.setVisibility(View.INVISIBLE);
                if (playControlPresenter == null) {
                    Logger.warn(TAG, "playControlPresenter not init");
                    return;
                }

                if (playControlPresenter.isPlaying()) {
                    playControlPresenter.setSpeed(item.getScale());
                    speedTextView.setText(item.getText());
                } else {
                    ToastUtil.show(getResources().getString(R.string.hint_multiple_switch_failed));
                }
            }
        });
        // Hiding the speed label also hides the picker, so the picker is not left open when the
        // controllers go away.
        speedTextView.setOnVisibilityChangedListener(new TextViewExView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(@NonNull View view, int newVisibility) {
                Logger.info(TAG, "on playSpeedView VisibilityChanged:" + newVisibility);
                if (newVisibility != View.VISIBLE) {
                    speedSelectView.setVisibility(INVISIBLE);
                }
            }
        });
    }

    private void showSpeedSelect() {
        speedSelectView.setVisibility(VISIBLE);
        // Passes the current label text so the picker highlights the speed already in use.
        speedSelectView.setSelectText(speedTextView.getText().toString());
    }

    private void disableQuickAccessViews() {
        setQuickAccessViewsEnable(false);
    }

    private void enableQuickAccessViews() {
        // Passes player.isPlaying rather than true, so the quick actions stay disabled while
        // nothing is playing. Requires player to be set.
        setQuickAccessViewsEnable(player.isPlaying());
    }

    private void setQuickAccessViewsEnable(boolean enabled) {
        recordView.setEnabled(enabled);
        snapPictureView.setEnabled(enabled);
        speedTextView.setEnabled(enabled);
    }

    private void init(Context context) {
        // The order matters. initPlayerControls sets playerLayout and soundMuteView, which
        // initSpeedSelect and initPlayerViews use, and initQuickAccessViews sets speedTextView,
        // which initSpeedSelect attaches a listener to.
        inflate(context, R.layout.layout_pvr_player, this);
        initTitleView();
        initRecordViews();
        initPlayerControls();
        initQuickAccessViews();
        initSpeedSelect();
        initTimeRuler();
        initCalendarViews();
        initPlayerViews();
    }

    private void initCalendarViews() {
        initCalendarFilter();
    }

    private void initCalendarFilter() {
        // The popup has its own view tree, so calendarLayout comes from the inflated popup view.
        // dateText and dateLayout come from this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_pvr_landscape_calendar_filter, null);
        // Full-screen and focusable, so touches and the back key go to the popup while it is
        // shown. Disabling clipping lets it extend past the screen edges.
        calendarFilterPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        calendarFilterPopup.setClippingEnabled(false);
        calendarFilterPopup.setAnimationStyle(R.style.slide_right);
        calendarLayout = view.findViewById(R.id.layout_calendar);
        dateText = findViewById(R.id.view_date_text);
        dateLayout = findViewById(R.id.layout_date);
        dateLayout.setClickable(true);
        dateLayout.setOnClickListener(this);
        calendarLayout.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            // One Date instance is reused for every selection instead of allocating a new one.
            private Date selectedDate = new Date();

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Selections made from code, where isClick is false, are ignored. Only taps update
                // the date or notify the listener.
                if (!isClick) {
                    return;
                }

                selectedDate.setTime(calendar.getTimeInMillis());
                // The chosen day as a yyyyMMdd string is compared with player.getSource(). When
                // they match, the date text still updates, but the popup stays open and the outer
                // listener is not called.
                String day8 = new SimpleDateFormat("yyyyMMdd").format(selectedDate);
                dateText.setText(dateFormat.format(selectedDate));
                if (TextUtils.equals(day8, player.getSource())) {
                    Log.w(TAG, "onCalendarSelect has already select current date");
                    return;
                }
                calendarFilterPopup.dismiss();
                if (calendarSelectListener != null) {
                    calendarSelectListener.onCalendarSelect(calendar, isClick);
                } else {
                    Logger.warn(TAG, "onCalendarSelectListener is null");
                }
            }
        });

        calendarLayout.setOnNonSchemeInterceptListener(new CalendarView.OnNonSchemeInterceptListener() {
            @Override
            public void onNonSchemeInterceptClick(Calendar calendar) {
                // Tapping a day with no scheme, meaning no recording data was marked for it, only
                // shows a toast.
                if (!calendar.hasScheme()) {
                    ToastUtil.show(getResources().getString(R.string.the_day_no_found_data));
                }
            }
        });
        calendarLayout.setSkyCalendarLayoutTouchCallback(new SkyCalendarLayout.CalendarTouchCallback() {
            @Override
            public void onCalendarTouch(boolean outSideTouched) {
                // Any touch on the calendar layout, inside or outside, closes the popup.
                calendarFilterPopup.dismiss();
            }

            @Override
            public void onCalendarClick(View monthView) {
                calendarFilterPopup.dismiss();
            }
        });
    }

    private void initTimeRuler() {
        timeRulerView = (PVRTimeRulerView) findViewById(R.id.view_time_ruler);
        timeText = (TextView) findViewById(R.id.view_time_text);
        timeRulerPivotView = findViewById(R.id.view_time_ruler_pivot);
        timeRulerView.addOnLayoutChangeListener(layoutChangeListener);
        timeRulerView.setOnTimeChangeListener(new TimeRulerView.OnTimeChangeListener() {
            private Date selectedDate = new Date();

            @Override
            public void onTimeChanged(long millis) {
                // Changes reported during a drag are skipped. The text and the player update once
                // the ruler settles.
                if (timeRulerView.isDragging()) {
                    return; // ignore scrolling
                }
                selectedDate.setTime(millis);
                // The time is formatted in the player's zone, and player.formatDayTime receives
                // the raw millis.
                timeFormat.setTimeZone(player.getTimeZone());
                timeText.setText(timeFormat.format(selectedDate));
                player.formatDayTime(millis);
            }
        });
    }

    /**
     * Keeps the ruler's pivot at the parent's horizontal centre, measured in the ruler's own
     * coordinates. For example, a parent 1080 px wide with the ruler's left edge at 40 gives a
     * pivot of 500.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ViewGroup parent = (ViewGroup) view.getParent();
            timeRulerView.setRulerPivotMode(parent.getWidth() / 2 - left);
        }
    };
    // endregion

    // region Controller
    private void registerControllerView(boolean landspace) {
        // Float mode hides and unregisters the controllers. Landscape registers the full playback
        // controls, and portrait keeps only mute, fullscreen and, when enabled, the pip label.
        // Each path ends by choosing the shadow image.
        Logger.info(TAG, "registerControllerView:" + landspace);
        if (floatMode) {
            playerLayout.hideControllers();
            playerLayout.hideBackgrounds();
            playerLayout.unregisterControllerView(titleView);
            playerLayout.unregisterControllerView(startPauseView);
            playerLayout.unregisterControllerView(soundMuteView);
            playerLayout.unregisterControllerView(fullscreenView);
            playerLayout.unregisterControllerView(pipText);
            playerLayout.unregisterControllerView(landscapePipText);
            // In float mode portrait switches on small-screen mode and landscape switches it off.
            if (landspace) {
                setSmallScreen(false);
            } else {
                setSmallScreen(true);
            }
            playerLayout.setIgnoreStateViewShow(false);
        } else {
            // Landscape exposes the ruler, date, record, speed and snapshot controls. Fullscreen
            // is not registered because the view is already full screen.
            if (landspace) {
                playerLayout.registerControllerView(titleView);
                playerLayout.registerControllerView(startPauseView);
                playerLayout.registerControllerView(timeRulerView);
                playerLayout.registerControllerView(timeText);
                playerLayout.registerControllerView(recordView);
                playerLayout.registerControllerView(speedTextView);
                playerLayout.registerControllerView(snapPictureView);
                playerLayout.registerControllerView(dateLayout);
                playerLayout.registerControllerView(timeRulerPivotView);

                playerLayout.registerControllerView(soundMuteView);
                playerLayout.unregisterControllerView(fullscreenView);
                // When pip is enabled, the landscape pip label is registered. The portrait pip
                // label is unregistered in either case.
                if (pipEnable) {
                    playerLayout.unregisterControllerView(pipText);
                    playerLayout.registerControllerView(landscapePipText);
                } else {
                    playerLayout.unregisterControllerView(pipText);
                    playerLayout.unregisterControllerView(landscapePipText);
                }
                playerLayout.unregisterControllerView(fullscreenView);
            } else {
                // Title and play/pause are also hidden directly, because once unregistered the
                // layout no longer hides them on its own.
                titleView.setVisibility(View.GONE);
                startPauseView.setVisibility(View.GONE);
                playerLayout.unregisterControllerView(titleView);
                playerLayout.unregisterControllerView(startPauseView);
                playerLayout.unregisterControllerView(timeRulerView);
                playerLayout.unregisterControllerView(timeText);
                playerLayout.unregisterControllerView(recordView);
                playerLayout.unregisterControllerView(speedTextView);
                playerLayout.unregisterControllerView(snapPictureView);
                playerLayout.unregisterControllerView(dateLayout);
                playerLayout.unregisterControllerView(timeRulerPivotView);
                playerLayout.registerControllerView(soundMuteView);
                playerLayout.registerControllerView(fullscreenView);
                if (pipEnable) {
                    playerLayout.registerControllerView(pipText);

                } else {
                    playerLayout.unregisterControllerView(pipText);
                }

                playerLayout.unregisterControllerView(landscapePipText);
            }
            // Outside float mode small-screen mode is always turned off, and the state views are
            // ignored only in landscape.
            setSmallScreen(false);

            playerLayout.setIgnoreStateViewShow(landspace);
        }
        updateShadowBackground(landspace);
    }

    public void setChannelInfo(String name, OnClickListener clickListener) {
        // Sets both the label and its click listener. setTitleOnClick can later replace only the
        // listener.
        channelText.setText(name);
        channelText.setOnClickListener(clickListener);
    }

    private void updateShadowBackground(boolean isLandSpace) {
        if (isLandSpace) {
            shadowGroundView.setImageResource(R.drawable.l_camera_bg01);
        } else {
            shadowGroundView.setImageResource(R.drawable.nvr_player_bg02);
        }
    }

    private void updateDateDisplay() {
        long currentTime;
        // With a playback source, the date comes from the player's position; with an empty source,
        // today's clock time is used. The same time also becomes the calendar's selected day.
        if (!TextUtils.isEmpty(player.getSource())) {
            currentTime = player.getPosition();
        } else {
            currentTime = System.currentTimeMillis();
        }
        // The Date is borrowed from the shared pool and returned after formatting, so no reference
        // to it is kept.
        Date date = calendarDateHolder.obtain();
        date.setTime(currentTime);
        dateText.setText(dateFormat.format(date));
        calendarLayout.setSelectedCalendarTime(currentTime);
        calendarDateHolder.recycle(date);
    }

    private void updatePipText() {
        // Both pip labels get the same on/off text from isP2pEnabled. Nothing changes while no
        // orientation listener is set.
        if (orientationChangeListener != null) {
            String pipText = orientationChangeListener.isP2pEnabled() ?
                    getResources().getString(R.string.p2p_on) : getResources().getString(R.string.p2p_off);
            this.pipText.setText(pipText);
            this.landscapePipText.setText(pipText);
        }
    }
    // endregion

    // region Callbacks
    @Override
    public void onRecordSaved(long recordTimeSeconds, String path) {
        // Writes the saved path into the recording-time label.
        recordTimeText.setText(path);
    }

    @Override
    public void onEditStart() {
        playerLayout.onEditStart();
    }

    public boolean startRecord() {
        // On success the clock is shown from "00:00:00" and starts ticking. On failure the clock
        // is hidden, the timer stopped and a toast shown. recordView's selected state mirrors the
        // result, and onClick uses it to choose between start and stop.
        boolean started = player.startRecord(getContext());

        if (started) {
            showRecordClock();
            recordTimeText.setText("00:00:00");
            countdownTimer.start(Integer.MAX_VALUE);
        } else {
            hideRecordClock();
            countdownTimer.stop();
            ToastUtil.show(getContext().getString(R.string.record_failed));
        }
        recordView.setSelected(started);
        return started;
    }

    public void stopRecord() {
        // Does nothing unless the player reports an active stream recording. The file from
        // player.stopRecord goes to onRecordResult marked as successful.
        if (player.isStreamRecording()) {
            onRecordResult(cameraInfo, player.stopRecord(), true);
            countdownTimer.stop();
            hideRecordClock();
            recordView.setSelected(false);
        }
    }

    @Override
    public void onRecordStart() {
        recordView.setSelected(true);
        // Shows the duration text right away instead of waiting for the next timer tick.
        recordTimeText.setText(player.getStreamRecordingDurationText());
        showRecordClock();
    }

    @Override
    public void onPauseRecord() {
        // Pause, resume, stop and error all deselect the record button, hide the clock and report
        // a stop with no file and success false. onFileSaved does the same but passes the file and
        // true.
        recordView.setSelected(false);
        hideRecordClock();
        playerLayout.onRecordStop(player.getCurrentItem(), null, false);
    }

    @Override
    public void onResumeRecord() {
        recordView.setSelected(false);
        hideRecordClock();
        playerLayout.onRecordStop(player.getCurrentItem(), null, false);
    }

    @Override
    public void onStopRecord() {
        recordView.setSelected(false);
        hideRecordClock();
        playerLayout.onRecordStop(player.getCurrentItem(), null, false);
    }

    @Override
    public void onError() {
        recordView.setSelected(false);
        hideRecordClock();
        playerLayout.onRecordStop(player.getCurrentItem(), null, false);
    }

    @Override
    public void onFileSaved(File file) {
        recordView.setSelected(false);
        hideRecordClock();
        playerLayout.onRecordStop(player.getCurrentItem(), file, true);
    }

    @Override
    public void onErrorDismiss() {
        playerLayout.onErrorDismiss();
    }

    public void updateCalendarScheme(PvrPlayerHelper playPresenter) {
        // Builds a four-digit year plus two-digit month string that is used only in the log line.
        String monthStr = String.format(Locale.UK, "%04d%02d", calendarLayout.getDisplayYear(), calendarLayout.getDisplayMonth());
        // Every stored recording time, in the default zone, becomes a scheme Calendar keyed by its
        // toString, so entries with the same key replace each other. The date display is refreshed
        // afterwards from the player's position.
        long[] dataList = playPresenter.getTimeItemStore().getAllTimes(TimeZone.getDefault());
        Logger.info(TAG, "month: " + monthStr + ", dataList size: " + dataList.length);
        Map<String, Calendar> schemeDate = new ArrayMap<String, Calendar>();
        for (long it : dataList) {
            Calendar calendar = new Calendar(it, String.valueOf(it));
            schemeDate.put(calendar.toString(), calendar);
        }
        calendarLayout.setSchemeCalender(schemeDate);

        updateDateDisplay();
    }

    @Override
    public void onLoadStart() {
        playerLayout.onLoadStart();
    }

    @Override
    public void onLoadEnd() {
        playerLayout.onLoadEnd();
    }

    @Override
    public void onRefresh() {
        playerLayout.onRefresh();
    }

    @Override
    public void onDeviceCapacityUpdated() {

    }

    @Override
    public void onRefreshComplete() {
        playerLayout.onRefreshComplete();
    }

    // The listener names this callback onFileCaptured.
    @Override
    public void onFileCaptured(CameraInfo info, File file, boolean success) {
        onRecordResult(info, file, success);
    }

    public void onRecordResult(CameraInfo info, File file, boolean success) {
        // Used by both stopRecord and onFileCaptured. The layout is told first, and the portrait
        // listener is notified only when one is set.
        playerLayout.onRecordStop(info, file, success);
        if (portraitPresenterListener != null) {
            portraitPresenterListener.onRecordStopped(info, file, success);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onDismiss() {
        playerLayout.onDismiss();
    }

    @Override
    public void onConfirm() {
        playerLayout.onConfirm();
    }

    @Override
    public void onShowMenu() {
        playerLayout.onShowMenu();
    }

    @Override
    public void onHideMenu() {
        playerLayout.onHideMenu();
    }

    @Override
    public void onDeviceNameChanged(String name) {

    }

    @Override
    public void onEditEnd() {
        // Hides the controllers before passing the edit end on to the layout.
        playerLayout.hideControllers();
        playerLayout.onEditEnd();
    }

    @Override
    public void onDeleteStart() {
        playerLayout.onDeleteStart();
    }

    public void hidePlayControlView() {
        Logger.debug(TAG, "hidePlayControlView");
        playerLayout.hideControllers();
    }

    @Override
    public void onSwipe() {
        playerLayout.onSwipe();
    }

    @Override
    public void onScrollEnd() {
        playerLayout.onScrollEnd();
    }
    // endregion

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger.debug(TAG, "isFloatMode:" + floatMode + " event:" + event);
        // In float mode every event is consumed here and children get none. Otherwise normal
        // dispatch runs.
        if (floatMode) {
            Logger.debug(TAG, "event1:" + event);
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    pressTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves the view by the raw delta, then clamps it into the parent's bounds
                    // while keeping its size. For example, a 300 px wide view at left 10 dragged
                    // by -30 gives l = -20, which is clamped to l = 0 and r = 300.
                    int deltaX = (int) event.getRawX() - downRawX;
                    int deltaY = (int) event.getRawY() - downRawY;
                    int l = getLeft() + deltaX;
                    int t = getTop() + deltaY;
                    int r = getRight() + deltaX;
                    int b = getBottom() + deltaY;
                    if (l < 0) {
                        l = 0;
                        r = 0 + getWidth();
                    }
                    if (r > getScreenWidth()) {
                        r = getScreenWidth();
                        l = r - getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = 0 + getHeight();
                    }
                    if (b > getScreenHeight()) {
                        b = getScreenHeight();
                        t = b - getHeight();
                    }
                    // Repositions by calling layout directly, without changing the layout params.
                    layout(l, t, r, b);

                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    // An UP within 200 ms of the DOWN fires the stored click listener, whether or
                    // not the finger moved.
                    if (clickListener != null && System.currentTimeMillis() - pressTime < 200) {
                        clickListener.onClick(this);
                    }
                    break;
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_date:
                showCalendarFilter();
                break;
            case R.id.layout_record_clock:
                // Tapping the running recording clock stops the recording.
                stopRecord();
                break;
            case R.id.view_control_phone_video_record:
                // The button's selected state, kept in sync by startRecord, stopRecord and the
                // record callbacks, decides between stopping and starting.
                if (recordView.isSelected()) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.view_control_snap_picture:
                takeSnapshot();
                break;
            case R.id.view_video_speed:
                showSpeedSelect();
                break;
            case R.id.layout_title:
                if (orientationChangeListener != null) {
                    // Passes request code 7 to the orientation listener along with this view.
                    orientationChangeListener.onActionRequested(this, 7);
                } else {
                    Logger.warn(TAG, "orientationChangeListener is null, ignore click");
                }
                break;
            case R.id.view_pip:
            case R.id.view_landscape_pip:
                if (orientationChangeListener != null) {
                    // Lets the listener move the player between its parent and pip, then refreshes
                    // both pip labels from the new p2p state.
                    orientationChangeListener.onPipToggle((ViewGroup) getParent(), this);
                    updatePipText();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Controllers are re-registered for the new orientation and the margins updated. The
        // calendar popup, if it has been created, is dismissed on every configuration change.
        boolean landScape = isLandscape();
        registerControllerView(landScape);
        updateControlMargins(landScape);

        if (calendarFilterPopup != null) {
            calendarFilterPopup.dismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Applies the margins and controller set for the orientation at attach time, and fills the
        // pip text now that a listener may be set.
        updateControlMargins(isLandscape());
        registerControllerView(isLandscape());
        updatePipText();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides the controllers on detach so they are not left showing when the view is attached
        // again.
        playerLayout.hideControllers();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Views that are not VISIBLE get no handling and the event is not consumed.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        // Every visible touch is first reported to the layout with view_resolution as the id to
        // intercept, before the per-view handling below.
        playerLayout.onViewClick(view, R.id.view_resolution);

        if (view == soundMuteView) {
            return handleSoundMuteTouch(event);
        } else if (view == startPauseView) {
            return handlePlayPauseTouch(event);
        } else if (view == snapAnimationView) {
            return handleSnapTouch(event);
        } else if (view == fullscreenView) {
            playerLayout.hideControllers();
            if (orientationChangeListener != null) {
                // Passes request code 6 to the orientation listener. The event is consumed even
                // when no listener is set.
                orientationChangeListener.onActionRequested(this, 6);
            } else {
                Logger.warn(TAG, "orientationChangeListener is null, ignore click");
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onViewClick(View view, int... idsToIntercept) {
        playerLayout.onViewClick(view, idsToIntercept);
    }

    @Override
    public void onItemSelect(CameraInfo info, MessageRecord msg) {
        playerLayout.onItemSelect(info, msg);
    }

    @Override
    public void onItemLongPress(CameraInfo info, MessageRecord msg) {
        playerLayout.onItemLongPress(info, msg);
    }

    public void takeSnapshot() {
        // The cast requires an Activity context. Any result other than PERMISSION_GRANTED stops
        // here, and the snapshot is not retried later.
        int permission = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // A capture still running is cancelled, so only the newest task draws on the overlay.
        if (snapshotTask != null && snapshotTask.isCapturing()) {
            snapshotTask.cancel();
        }

        // The animation runs from the full view rectangle down to a third of it at the top-left.
        // For example, a 900 by 600 view shrinks to 300 by 200.
        snapshotTask = new PictureCaptureTask(snapAnimationView);
        snapshotTask.setCallback(snapshotBitmapProvider);
        snapshotTask.setStartRect(0, 0, getWidth(), getHeight());
        snapshotTask.setFinishRect(0, 0, getWidth() / 3, getHeight() / 3);
        snapAnimationView.setVisibility(View.VISIBLE);
        snapAnimationView.bringToFront();
        // The capture runs on a new background thread, not on the UI thread.
        Thread thread = new Thread(snapshotTask);
        thread.start();
    }

    public void setCameraInfo(CameraInfo info) {
        // Stored for the offline-help and startup listeners and also passed to the layout.
        this.cameraInfo = info;
        playerLayout.setCameraInfo(info);
    }

    // region Public Methods

    public void setChannel(String channelName) {
        channelText.setText(channelName);
    }

    public void setChannelVisible(boolean visible) {
        channelText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDeviceOwner(boolean isOwner) {

    }

    @Override
    public void setFloatMode(boolean floatMode) {
        // Controllers are re-registered at once for the current orientation, and the focus
        // background's selected state follows float mode.
        this.floatMode = floatMode;
        registerControllerView(isLandscape());
        focusBackground.setSelected(floatMode);
    }

    public void setOnCalendarSelectListener(CalendarView.OnCalendarSelectListener calendarSelectListener) {
        this.calendarSelectListener = calendarSelectListener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Also keeps a copy, because float mode calls the listener from dispatchTouchEvent.
        super.setOnClickListener(l);
        this.clickListener = l;
    }

    public void setOnMonthChangeListener(CalendarView.OnMonthChangeListener monthChangeListener) {
        // The listener goes straight to the calendar layout.
        calendarLayout.setOnMonthChangeListener(monthChangeListener);
    }

    public void setOrientationChangeListener(ControlPlayerView.OrientationListener l) {
        orientationChangeListener = l;
    }

    @Override
    public void setPipEnable(boolean pipEnable) {
        // Takes effect the next time registerControllerView runs.
        this.pipEnable = pipEnable;
    }

    public void setPlayControlPresenter(PlayerCore presenter) {
        playControlPresenter = presenter;
    }


    public void setPlayer(PvrPlayerHelper player) {
        // Requires a non-null player. The ruler's upper limit is today's date parsed by the
        // player, and its zone is the player's zone.
        this.player = player;
        timeRulerView.setLimitMaxTime(player.parseDayMillisAlt(DeviceUtils.getTodayDate()));
        timeRulerView.setTimeZone(player.getTimeZone());
    }

    // region Public Setters

    public void setPortraitPresenterListener(BaseNVRPlayerView.PortraitPresenterListener listener) {
        this.portraitPresenterListener = listener;
    }

    public void setSeekTimeHelperCallback(List<TouchSeekTimeHelper.SeekPresenter> seekPresenters) {
        // One helper instance serves as the ruler's zoom, tick-level and seek listener.
        PVRSeekTimeHelper helper = new PVRSeekTimeHelper(seekPresenters);
        timeRulerView.setOnTouchZoomListener(helper);
        timeRulerView.setOnTickMarkLevelChangeListener(helper);
        timeRulerView.setOnTouchSeekTimeListener(helper);
    }

    public void setSmallScreen(boolean smallScreen) {
        // Repeated values are ignored, so playerLayout only sees real changes.
        if (this.smallScreen == smallScreen) {
            return;
        }
        Logger.info(TAG, "setSmallScreen, smallScreen : " + smallScreen);

        this.smallScreen = smallScreen;
        playerLayout.setOnSmallScreen(this.smallScreen);
    }

    public void setTitleOnClick(View.OnClickListener l) {
        channelText.setOnClickListener(l);
    }

    public void setonFailedClick(View.OnClickListener l) {
        // Replaces the listener that initPlayerControls set on the same failed view.
        playerLayout.getFailedView().setOnClickListener(l);
    }

    public boolean isSmallScreen() {
        return smallScreen;
    }
    // endregion

    public ControlPlayerView.OrientationListener getOrientationChangeListener() {
        return orientationChangeListener;
    }

    public ZoomableTextureView getTextureView() {
        return playerTextureView;
    }

    public PVRTimeRulerView getTimeRulerView() {
        return timeRulerView;
    }

    // endregion

    public void setNetworkSpeed(int speed) {
        // Zero or negative speeds hide the label but keep its space, because INVISIBLE is used
        // rather than GONE.
        if (speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(DeviceUtils.formatNetworkSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }
}
