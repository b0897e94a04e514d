/*
 * Tracks one touch gesture on the PVR time ruler and hands its result to a subclass. The ruler
 * calls the final listener methods, which record seek and zoom start and finish times, plus the
 * tick level a zoom settled on, into one shared SeekState. onSeekFinish then calls applySeekTime
 * while that state is still filled and clears it afterwards, and onTouchUp clears it as well.
 * onZoomAnchor also reports a zoom event through the reporter that matches the host activity.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.analytics.Analytics;
import com.zennetra.picamera.report.PVRReporter;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SeekDirection;
import com.zennetra.picamera.pvr.view.TickMarkLevel;
import com.zennetra.picamera.pvr.view.TimeRulerView;

public abstract class BaseTouchSeekTimeHelper implements TimeRulerView.SeekListener, TimeRulerView.ZoomListener,
        TimeRulerView.TickListener {
    private static final String TAG = "BaseTouchSeekTimeHelper";

    /**
     * Supplies the ruler view; its width and Context are read each time they are needed rather
     * than kept.
     */
    public interface TimeRulerHost {
        PVRTimeRulerView getTimeRulerView();
    }

    /**
     * Non-static so that isZoomBeyondThreshold can reach timeRulerHost. Ruler fields hold
     * positions on the ruler, Utc fields hold System.currentTimeMillis values, and 0 or null means
     * not recorded since the last reset.
     */
    protected class SeekState {
        private long seekStartRulerTime;
        private long seekFinishRulerTime;

        private long seekStartUtcTime;
        private long seekFinishUtcTime;

        private long zoomStartRulerTime;
        private long zoomFinishRulerTime;

        private long zoomStartUtcTime;
        private long zoomFinishUtcTime;

        private boolean isTickMarkLevelChange = false;
        private boolean hasRestoreTick = false;
        private TickMarkLevel anchorTickLevel;
        private float anchorTickStep;

        /**
         * Converts abs(timeMillSec) into a pixel distance at the anchor level and step and answers
         * whether it exceeds 30% of the view width; a width of 0, no anchor level or a step of 0
         * give false, and the width check keeps the division from dividing by zero. Example: width
         * 1000 px and distance 350 px give 0.35, so true; 300 px gives exactly 0.3, so false.
         */
        private boolean isZoomBeyondThreshold(long timeMillSec) {
            PVRTimeRulerView timeRulerView = timeRulerHost.getTimeRulerView();
            int viewWidth = timeRulerView.getWidth();
            if(0 == viewWidth) {
                return false;
            }
            if(null == anchorTickLevel) {
                return false;
            }

            if(0 == anchorTickStep) {
                return false;
            }

            float distance = timeRulerView.getTickDistance(anchorTickLevel, anchorTickStep, Math.abs(timeMillSec));

            Logger.debug(TAG, "anchorTickMarkLevel.unitTickTimeLength: " + anchorTickLevel.getStepMillis() + ", anchorTickStep: " + anchorTickStep + ", timeMillSec: " + timeMillSec +
                    ",  distance: " + distance + ", timeRulerView.getWidth: " + timeRulerView.getWidth());

            float percent = distance/ (float) (timeRulerView.getWidth());

            if(percent > 0.3f) {
                return true;
            }

            return false;
        }

        public long getSeekStartRulerTime() {
            return seekStartRulerTime;
        }

        /**
         * A zoom counts as done once onZoomChange or onZoomAnchor has set its flag, or once
         * onZoomFinish has stamped a wall-clock time; reset clears all three, so the answer holds
         * only until the gesture ends.
         */
        public boolean isZoomFinished() {
            Logger.debug(TAG, "zoomFinishUTCTime: " + zoomFinishUtcTime);
            if(hasRestoreTick) {
                return true;
            } else if(isTickMarkLevelChange) {
                return true;
            } else {
                return zoomFinishUtcTime > 0;
            }
        }

        public void reset() {
            seekStartRulerTime = 0;
            seekFinishRulerTime = 0;
            seekStartUtcTime = 0;
            seekFinishUtcTime = 0;
            zoomStartRulerTime = 0;
            zoomFinishRulerTime = 0;
            zoomStartUtcTime = 0;
            zoomFinishUtcTime = 0;
            isTickMarkLevelChange = false;
            hasRestoreTick = false;
            anchorTickLevel = null;
            anchorTickStep = 0;
        }

        public void setAnchorTickLevel(TickMarkLevel anchorTickLevel) {
            this.anchorTickLevel = anchorTickLevel;
        }

        public void setAnchorTickStep(float anchorTickStep) {
            this.anchorTickStep = anchorTickStep;
        }

        public void setHasRestoreTick(boolean hasRestoreTick) {
            this.hasRestoreTick = hasRestoreTick;
        }

        public void recordSeekFinish(long timeMillSec) {
            Logger.debug(TAG, "seekFinishRulerTime: " + timeMillSec);
            seekFinishRulerTime = timeMillSec;
            seekFinishUtcTime = System.currentTimeMillis();
        }

        public void recordSeekStart(long timeMillSec) {
            seekStartRulerTime = timeMillSec;
            seekStartUtcTime = System.currentTimeMillis();
        }

        public void setTickMarkLevelChanged(boolean isTickMarkLevelChange) {
            this.isTickMarkLevelChange = isTickMarkLevelChange;
        }

        public void recordZoomFinish(long timeMillSec) {
            Logger.debug(TAG, "zoomFinishRulerTime: " + timeMillSec);
            zoomFinishRulerTime = timeMillSec;
            zoomFinishUtcTime = System.currentTimeMillis();
        }

        public void recordZoomStart(long timeMillSec) {
            zoomStartRulerTime = timeMillSec;
            zoomStartUtcTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "seekStartRulerTime: " + seekStartRulerTime + ", seekFinishRulerTime: " + seekFinishRulerTime + ", seekStartUTCTime: " + seekStartUtcTime +
                    ", seekFinishUTCTime: " + seekFinishUtcTime + ", zoomStartRulerTime: " + zoomStartRulerTime + ", zoomFinishRulerTime: " + zoomFinishRulerTime +
                    ", zoomStartUTCTime: " + zoomStartUtcTime + ", zoomFinishUTCTime: " + zoomFinishUtcTime + ", isTickMarkLevelChange: " + isTickMarkLevelChange +
                    ", hasRestoreTick: " + hasRestoreTick;
        }
    }

    protected SeekState state = new SeekState();
    protected final TimeRulerHost timeRulerHost;

    protected BaseTouchSeekTimeHelper(TimeRulerHost timeRulerHost) {
        this.timeRulerHost = timeRulerHost;
    }

    @Override
    public final void onSeekFinish(long timeMillSec, SeekDirection directionInfo) {
        // The finish is stored first and state is cleared only after applySeekTime returns,
        // because the subclass reads the start time and zoom flags from state; clearing earlier
        // would make every seek look like one with no zoom and no start.
        state.recordSeekFinish(timeMillSec);
        //恢复状态在检测完缩放状态后
        Logger.debug(TAG, "state: " + state);
        applySeekTime(timeMillSec, directionInfo);
        state.reset();
    }

    /**
     * Runs once per seek finish with the ruler time where the finger stopped and the drag
     * direction, while state still holds this gesture's data.
     */
    protected abstract void applySeekTime(long timeMillSec, SeekDirection directionInfo);

    @Override
    public final void onZoomAnchor(TickMarkLevel tickMarkLevel, float tickStep, TickMarkLevel anchorTickMarkLevel) {
        // Stores the new level and step as the anchor and marks the level as changed, which makes
        // isZoomFinished true for the rest of the gesture.
        state.setAnchorTickLevel(tickMarkLevel);
        state.setAnchorTickStep(tickStep);
        state.setTickMarkLevelChanged(true);

        Context context = timeRulerHost.getTimeRulerView().getContext();
        reportZoomEvent(context);
    }

    private void reportZoomEvent(Context context) {
        // Chooses the reporter by the concrete type of the ruler's Context; any other Context is
        // only logged as a warning and nothing is reported.
        if(context instanceof PVRActivity) {
            PVRReporter.reportTimeRulerZoom(context);
        } else if(context instanceof CloudVideoActivity) {
            Analytics.reportTimeRulerZoom(context);
        } else {
            Logger.warn(TAG, "report time ruler zoom event. not match activity: " + context.getClass().getSimpleName());
        }
    }

    @Override
    public final void onZoomChange(TickMarkLevel tickMarkLevel, float tickStep) {
        // Replaces the anchor level and step and sets hasRestoreTick, which also makes
        // isZoomFinished true, but sends no report.
        state.setAnchorTickLevel(tickMarkLevel);
        state.setAnchorTickStep(tickStep);
        state.setHasRestoreTick(true);
    }

    @Override
    public final void onTouchUp() {
        // Clears state even when no seek finished, so a gesture that ends without onSeekFinish
        // leaves nothing behind for the next one.
        state.reset();
    }

    @Override
    public final void onSeekStart(long timeMillSec) {
        state.recordSeekStart(timeMillSec);
    }

    @Override
    public final void onZoomFinish(long timeMillSec) {
        state.recordZoomFinish(timeMillSec);
    }

    @Override
    public final void onZoomStart(long timeMillSec) {
        state.recordZoomStart(timeMillSec);
    }
}
