/*
 * Turns device tilt into a seesaw gesture: orientation readings drive a tilting bar and a circle
 * that rolls and slides, and a large enough tilt reports completion to the listener. Attaching the
 * view registers the orientation listener. Each event is compared with a baseline azimuth and
 * roll, captured after a short warm-up, and the larger of the two changes becomes the swing angle.
 * A swing within the threshold from getSafeConfigRaft animates in proportion. Beyond it, the
 * display is clamped and triggerCompletion suspends sensing, vibrates and posts a delayed message
 * whose handler calls onClick with code 5. Focus and visibility changes suspend input, and on
 * return resetState re-arms the gesture.
 */
package com.calrizo.biz.widget.interaction;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrizo.R;
import com.calrizo.utils.CalrizoDisplayUtil;

/**
 * 跷跷板样式
 */
public class TeetertotterView extends BaseInteractionView {
    /**
     * Added to every azimuth reading once the baseline starts near north, which keeps later
     * differences clear of the 0/360 wrap; zero means no shift.
     */
    private float angleOffset = 0f;

    /**
     * -361 lies outside any degree reading and marks the baseline as not yet captured; resetState
     * restores this value for both fields.
     */
    private float lastAzimuth = -361;
    private float lastRoll = -361;
    /**
     * Threshold in degrees, set by setConfigRaft; zero means unset, and getSafeConfigRaft then
     * falls back to 24.
     */
    private double configRaft = 0;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    private Sensor sensor;
    private Vibrator vibrator;
    /**
     * While true, sensor events are ignored. Completion, focus loss and GONE set it, and only the
     * focus and visibility callbacks clear it.
     */
    private boolean suspended;
    /**
     * Counts skipped events while no baseline exists. It starts at 1, so the events seen at counts
     * 1, 2 and 3 are dropped and the fourth event becomes the baseline.
     */
    private int warmupCount = 1;

    /**
     * Slide widths in dp. The constructor copies one into slideWidth by orientation, and
     * animateSwing uses it as the limit of the circle's travel.
     */
    private int portraitWidth = 102;
    private int landscapeWidth = 64;
    private int slideWidth = 102;
    private boolean isPortrait;

    private RelativeLayout progressContainer;
    private ImageView circleView;

    private ObjectAnimator progressAnimator;
    private ObjectAnimator circleTranslateAnimator;
    private ObjectAnimator circleRotateAnimator;

    /**
     * Main-looper handler; message 2 is the delayed completion sent by triggerCompletion. release
     * nulls it, which turns later triggerCompletion calls into no-ops.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && listener != null) {
                listener.onClick(TeetertotterView.this, 5);
            }
            super.handleMessage(msg);
        }
    };

    public TeetertotterView(Context context, boolean isPortrait, boolean showTip) {
        super(context, showTip);
        this.uiHeight = 150;
        // Assigned before initView, which picks the portrait or landscape layout from this flag.
        this.isPortrait = isPortrait;
        this.slideWidth = isPortrait ? portraitWidth : landscapeWidth;
        initView();
    }

    /**
     * Example: after setConfigRaft(13) this returns 24; before any setConfigRaft call, configRaft
     * is 0 and it also returns 24.
     */
    private float getSafeConfigRaft() {
        return configRaft > 0 ? (float) configRaft : 24f;
    }

    /**
     * Clears the baseline, offset and warm-up so the next events capture a fresh baseline, and
     * returns the bar and circle to rest. The animators are ended first because end() writes their
     * final values, which the zeroing below then replaces.
     */
    private void resetState() {
        angleOffset = 0f;
        lastAzimuth = -361;
        lastRoll = -361;
        warmupCount = 1;
        stopAnimation();
        progressContainer.setRotation(0);
        circleView.setRotation(0);
        circleView.setTranslationX(0);
    }

    private void registerSensors() {
        // The listener and the manager are built once and reused across attachments; only the
        // registration repeats.
        if (sensorListener == null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @SuppressLint("MissingPermission")
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (suspended) {
                        return;
                    }
                    // Warm-up: the first three events after a reset are discarded before any
                    // baseline is taken.
                    if (warmupCount <= 3 && lastAzimuth == -361) {
                        warmupCount += 1;
                        return;
                    }

                    try {
                        float[] values = event.values;
                        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                            float azimuth = values[0]; //azimuth 是偏航相当于一个指南针  z pitch 是x values[1] roll 是y values[2]
                            float pitch = values[1];
                            float roll = values[2];

                            // An all-zero reading is skipped entirely and never becomes the
                            // baseline.
                            if (azimuth == 0.0f && pitch == 0.0f && roll == 0.0f) {
                                return;
                            }

                            float safeRaft = getSafeConfigRaft();

                            //调整偏移量
                            if (lastAzimuth == -361 && lastRoll == -361) {
                                // The first accepted event sets the baseline and draws nothing.
                                // Example with threshold 24: azimuth 350 is within 24 of north, so
                                // angleOffset becomes 48 and the baseline becomes (350 + 48) % 360
                                // = 38.
                                lastAzimuth = azimuth;
                                if (azimuth > 360f - safeRaft || azimuth < safeRaft) {
                                    angleOffset = safeRaft * 2;
                                    lastAzimuth = (lastAzimuth + angleOffset) % 360f;
                                }
                                lastRoll = roll;
                                return;
                            }

                            //摇摆角度
                            float swingAngle;
                            //角度偏移矫正
                            if (angleOffset > 0) {
                                // Applies the same shift as the baseline. Continuing the example,
                                // a later reading of 5 becomes 53, a change of 15 rather than a
                                // jump across 360.
                                azimuth = (azimuth + angleOffset) % 360f;
                            }
                            // Both changes are baseline minus current reading, so they measure
                            // total tilt since the baseline, not motion per event.
                            float azimuthChange = lastAzimuth - azimuth;
                            float rollChange = lastRoll - roll;
                            //选一个变化大的
                            if (Math.abs(azimuthChange) > Math.abs(rollChange)) {
                                swingAngle = azimuthChange;
                            } else {
                                swingAngle = rollChange;
                            }
                            // A chosen azimuth change is negated, giving current minus baseline,
                            // while roll keeps baseline minus current. On equal magnitudes the
                            // roll change is chosen, and it is also negated if its value equals
                            // the azimuth change.
                            if (swingAngle == azimuthChange) {
                                swingAngle = -swingAngle;
                            }
                            boolean full;
                            // Within the threshold, inclusive, the swing is shown in proportion
                            // and nothing completes.
                            full = Math.abs(swingAngle) <= safeRaft;
                            if (full) { //正常翘的摇摆角度
                                animateSwing(swingAngle);
                            } else {
                                // Beyond the threshold, the display is pinned at the full angle on
                                // that side before completion fires.
                                if (swingAngle > safeRaft) //右翻手机
                                {
                                    animateSwing(getSafeConfigRaft());
                                    triggerCompletion();
                                } else //左翻手机
                                {
                                    animateSwing(-getSafeConfigRaft());
                                    triggerCompletion();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(getContext().SENSOR_SERVICE);
        }

        // Without the permission no vibrator is fetched.
        boolean isVibratorPermissionGranted = getContext().checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED;
        if (isVibratorPermissionGranted && vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
        }
        // The sensor is looked up and registered again on every attach; release unregisters it.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Uses the normal sampling rate, with a batching latency of 50 * 1000 microseconds (50
            // ms) where the four-argument overload exists.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL, 50 * 1000);
        } else {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void triggerCompletion() {
        if (handler != null) {
            // Suspends first, so no further sensor event can animate or trigger again while the
            // completion message is pending.
            suspended = true;
            // Completion reaches the listener 100 ms later through message 2.
            handler.sendEmptyMessageDelayed(2, 100L);
            boolean isVibratorPermissionGranted = getContext().checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED;
            if (isVibratorPermissionGranted && vibrator != null && handler != null && suspended) {
                // The pattern {200, 300} with repeat index -1 waits 200 ms, vibrates for 300 ms,
                // and does not repeat.
                vibrator.vibrate(new long[]{200, 300}, -1);
            }
        }
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added to this view, and both lookups below search
        // it.
        rootView = inflater.inflate(isPortrait ? R.layout.calrizo_widget_teetertotter_view : R.layout.calrizo_widget_teetertotter_view_landscape, this, true);

        progressContainer = rootView.findViewById(R.id.calrizo_progressbar_container);
        circleView = rootView.findViewById(R.id.calrizo_iv_def_circle);

        setTitleText(R.string.calrizo_interaction_turn_the_phone);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerSensors();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus only suspends. On regaining focus, the state is reset only if something had
        // suspended it, a finished gesture included, so tilting is recognised again from a new
        // baseline.
        if (!hasWindowFocus) {
            suspended = true;
        } else {
            if (!suspended) {
                return;
            }
            suspended = false;
            resetState();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE suspends; INVISIBLE and VISIBLE both take the resume path.
        if (visibility == View.GONE) {
            suspended = true;
        } else {
            if (!suspended) {
                return;
            }
            suspended = false;
            resetState();
        }
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            // Drops a pending completion message, so onClick with code 5 cannot fire after
            // release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener, sensor);
        }
        sensorManager = null;
        sensorListener = null;
        sensor = null;
        stopAnimation();
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void setConfigRaft(double angle) {
        // Maps the angle onto a 24-degree scale: 13 gives 24, 6.5 gives 12, and 26 gives 48.
        // Results outside 12..48 fall back to 24, so inputs below 6.5 or above 26 behave like 13.
        double raft = (angle / 13) * 24;
        if (raft >= 12 && raft <= 48) {
            this.configRaft = raft;
        } else {
            this.configRaft = 24;
        }
    }

    @Override
    public void setShowActionBarUi(boolean showActionBar) {
        this.uiHeight = showActionBar ? 150 : 130;
    }

    @Override
    public void setSmallUiStyle() {
        try {
            this.uiHeight = 90;
            if (titleView != null) {
                titleView.setTextSize(17);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void stopAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // end() jumps each running animator to its final value. Nulling the animators
            // afterwards makes the next animateSwing start from 0.
            progressAnimator.end();
        }
        if (circleTranslateAnimator != null && circleTranslateAnimator.isRunning()) {
            circleTranslateAnimator.end();
        }
        if (circleRotateAnimator != null && circleRotateAnimator.isRunning()) {
            circleRotateAnimator.end();
        }
        progressContainer.clearAnimation();
        circleView.clearAnimation();
        progressAnimator = null;
        circleTranslateAnimator = null;
        circleRotateAnimator = null;
    }

    private void animateSwing(float swingAngle) {
        // 防止图标颤抖 像素级反应
        if (Math.abs(swingAngle) <= 0.8) {
            return;
        }
        float safeRaft = getSafeConfigRaft();
        // rate lies in (0, 1] because callers pass at most the threshold. Example with threshold
        // 24 and swing 12: rate 0.5 gives a 6-degree bar tilt, half of slideWidth in travel (51 dp
        // in portrait) and a 180-degree circle turn.
        float rate = Math.abs(swingAngle) / safeRaft;
        boolean positive = swingAngle > 0;

        float progressRotation = 12f * rate;
        float distance = CalrizoDisplayUtil.dp2px(slideWidth) * rate;
        float circleRotation = 360f * rate;

        // Negative swings mirror all three targets to the left.
        if (!positive) {
            progressRotation = -progressRotation;
            distance = -distance;
            circleRotation = -circleRotation;
        }

        float progressFrom = 0f;
        // Each new 200 ms linear animation starts from the previous animator's current value and
        // then replaces that animator, so frequent sensor events retarget the motion instead of
        // snapping back to 0.
        if (progressAnimator != null && progressAnimator.getAnimatedValue() instanceof Float) {
            progressFrom = (float) progressAnimator.getAnimatedValue();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ObjectAnimator.ofFloat(progressContainer, View.ROTATION, progressFrom, progressRotation);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(200);
        progressAnimator.start();

        float circleTranslateFrom = 0f;
        if (circleTranslateAnimator != null && circleTranslateAnimator.getAnimatedValue() instanceof Float) {
            circleTranslateFrom = (float) circleTranslateAnimator.getAnimatedValue();
        }
        if (circleTranslateAnimator != null) {
            circleTranslateAnimator.cancel();
        }
        circleTranslateAnimator = ObjectAnimator.ofFloat(circleView, View.TRANSLATION_X, circleTranslateFrom, distance);
        circleTranslateAnimator.setInterpolator(new LinearInterpolator());
        circleTranslateAnimator.setDuration(200);
        circleTranslateAnimator.start();

        float circleRotateFrom = 0f;
        if (circleRotateAnimator != null && circleRotateAnimator.getAnimatedValue() instanceof Float) {
            circleRotateFrom = (float) circleRotateAnimator.getAnimatedValue();
        }
        if (circleRotateAnimator != null) {
            circleRotateAnimator.cancel();
        }
        circleRotateAnimator = ObjectAnimator.ofFloat(circleView, View.ROTATION, circleRotateFrom, circleRotation);
        circleRotateAnimator.setInterpolator(new LinearInterpolator());
        circleRotateAnimator.setDuration(200);
        circleRotateAnimator.start();
    }
}
