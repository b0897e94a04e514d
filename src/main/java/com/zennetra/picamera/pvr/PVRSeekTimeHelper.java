/*
 * Turns a finished drag on the PVR time ruler into a seek for every SeekPresenter in presenters.
 * applySeekTime first stops and resets recording and, from the shared gesture state, decides
 * whether the gesture was a zoom, a tap or one with a zero time, in which cases it only moves the
 * ruler. After a real drag it snaps the time with findNearestSeekTime and runs seekToTime on each
 * presenter, which either seeks within loaded time items or stores a pending date and seek time
 * and returns -1.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SeekDirection;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.DateUtils2;

import java.util.Iterator;
import java.util.List;

public class PVRSeekTimeHelper extends TouchSeekTimeHelper {
    private static final String TAG9 = "PVRTouchSeekTimeHelper2";

    public PVRSeekTimeHelper(List<SeekPresenter> presenterList) {
        super(presenterList);
    }

    /**
     * Returns timeMillSec when the seek was applied and -1 when it was deferred or dropped. If the
     * selected item holds the time, applySeek keeps that item; if another loaded item holds it,
     * switchItem is true; otherwise the day's data is missing and the time becomes the pending
     * seek.
     */
    @Override
    public long seekToTime(long timeMillSec, SeekDirection directionInfo, SeekPresenter seekPresenter) {
        Logger.debug(TAG9, "seekTo seekTime: " + timeMillSec + ", directionInfo: " + directionInfo);
        String day = seekPresenter.formatDate(timeMillSec);
        String month = DateUtils2.getMonthText(day);
        seekPresenter.setCurrentDate(day);
        TimeItem selectedItem = seekPresenter.getSelectedItem();
        boolean switchItem;
        if (selectedItem != null && selectedItem.contains(timeMillSec)) {
            switchItem = false;
        } else {
            PVRTimeRulerView timeRulerView = seekPresenter.getTimeRulerView();
            if (TimeItem.findContaining(seekPresenter.getTimeItems(), timeMillSec) == null) {
                seekPresenter.setPendingDate(day);
                seekPresenter.prepareSeek();
                if (seekPresenter.hasDataForDate(month)) {
                    // With the month loaded, a day that has no time items or is already cached
                    // ends the seek by restoring state, without setting a pending seek.
                    if (!seekPresenter.hasTimeItems(day) || seekPresenter.isDateCached(day)) {
                        seekPresenter.restoreState();
                        return -1;
                    }
                    seekPresenter.attachRuler(timeRulerView);
                } else {
                    // The month is not loaded yet, so loading starts and the seek waits as a
                    // pending time.
                    seekPresenter.attachRuler(timeRulerView);
                    seekPresenter.loadDate(month);
                }
                seekPresenter.setPendingSeek(timeMillSec);
                return -1;
            }
            switchItem = true;
        }
        applySeek(timeMillSec, switchItem, seekPresenter);
        return timeMillSec;
    }

    @Override
    protected void applySeekTime(long timeMillSec, SeekDirection directionInfo) {
        Logger.debug(TAG9, "timeMillSec: " + timeMillSec + ", directionInfo: " + directionInfo);
        // state and timeMillSec are the same on every pass, so each presenter takes the same
        // branch: a zoom, a tap or a zero time ends the method on the first presenter, while a
        // real drag continues through all of them, stopping recording on each, before the snap
        // step below.
        for (SeekPresenter seekPresenter : presenters) {
            if (!seekPresenter.isResumed()) {
                Log.w(TAG9, "onSeekFinish presenter is not resume yet.");
                return;
            }

            seekPresenter.stopRecord();
            seekPresenter.resetRecordState();

            // zoomStartUTCTime holds the ruler time recorded at seek start and is compared below
            // with the finish time.
            long zoomStartUTCTime = state.getSeekStartRulerTime();
            TimeRulerView timeRulerView = seekPresenter.getTimeRulerView();
            //执行了缩放则把时间设置成缩放时间
            if(state.isZoomFinished()) {
                // -1 from getZoomStartTime falls back to the ruler time where the seek began.
                long zoomTime = seekPresenter.getZoomStartTime();
                if(-1 == zoomTime) {
                    zoomTime = state.getSeekStartRulerTime();
                }
                timeRulerView.setCurrentTimeMillSec(zoomTime);
                seekPresenter.updateRulerTime(timeRulerView.getCurrentTimeMillSec());
                return;
            } else if (0 != zoomStartUTCTime && 0 != timeMillSec) {
                // Different start and finish times mean the ruler moved, so this presenter is left
                // to the snap step.
                if (zoomStartUTCTime != timeMillSec) {
                    continue;
                }
            } else {
                Log.w(TAG9, "onSeekFinish failed. invalid time. zoomStartUTCTime: " + zoomStartUTCTime + ", timeMillSec: " + timeMillSec);

                //状态不对也要重置再播放的时间
                timeRulerView.setCurrentTimeMillSec(timeMillSec);
                seekPresenter.updateRulerTime(timeMillSec);
                return;
            }

            Log.w(TAG9, "onSeekFinish failed. zoomStartUTCTime == timeMillSec");

            // Start equals finish, so the ruler did not move: a playing presenter keeps its zoom
            // start time and any other takes the touched time.
            long targetTime;
            if(seekPresenter.isPlaying()) {
                targetTime = seekPresenter.getZoomStartTime();
            } else {
                targetTime = timeMillSec;
            }

            timeRulerView.setCurrentTimeMillSec(targetTime);

            seekPresenter.updateRulerTime(targetTime);

            return;
        }

        Iterator<SeekPresenter> iterator;
        // -1 from findNearestSeekTime means no snap, so each presenter seeks to the raw finish
        // time.
        long newTimeMillSec = findNearestSeekTime(timeMillSec, directionInfo);
        for (iterator = presenters.iterator(); iterator.hasNext(); ) {
            SeekPresenter seekPresenter = iterator.next();
            seekToTime(newTimeMillSec == -1 ? timeMillSec : newTimeMillSec, directionInfo, seekPresenter);
        }
    }

    /**
     * Returns timeMillSec at once if any presenter's selected item or time items contain it.
     * Otherwise, for direction 1 or 2, it takes the first item to the right whose start is still
     * before the view's right edge and lies closer than a pixel threshold, keeping the earliest
     * such start over all presenters; -1 means nothing qualified. Example: with a 120 px
     * threshold, a start 40 px away is taken and one 130 px away is skipped.
     */
    private long findNearestSeekTime(long timeMillSec, SeekDirection directionInfo) {
        long newTimeMillSec;
        SeekPresenter seekPresenter;
        PVRTimeRulerView timeRulerView;
        long leftTime;
        long rightTime;
        TimeItem leftTimeItem;
        TimeItem rightTimeItem;
        TimeItem selectedItem;

        List<TimeItem> timeItemList;

        newTimeMillSec = -1;
        for (Iterator<SeekPresenter> iterator = presenters.iterator(); iterator.hasNext(); ) {
            seekPresenter = iterator.next();
            timeRulerView = seekPresenter.getTimeRulerView();
            timeItemList = seekPresenter.getTimeItems();
            selectedItem = seekPresenter.getSelectedItem();

            //时间落在选中的时间段内则直接使用该时间
            if(null != selectedItem && selectedItem.contains(timeMillSec)) {
                newTimeMillSec = timeMillSec;
                break;
            }

            TimeItem timeItem = TimeItem.findContaining(timeItemList, timeMillSec);
            if(timeItem != null) {
                newTimeMillSec = timeMillSec;
                break;
            }

            leftTime = timeRulerView.getLeftTime();
            rightTime = timeRulerView.getRightTime();
            leftTimeItem = TimeItem.findLeft(timeItemList, timeMillSec);
            rightTimeItem = TimeItem.findRight(timeItemList, timeMillSec);

            Logger.debug(TAG9, "viewLeftTime: " + leftTime + ", viewRightTime: " + rightTime + ", leftTimeItem: " + leftTimeItem + ", rightTimeItem: " + rightTimeItem);

            //在阈值距离内取右侧最近片段的起始时间
            if (directionInfo.getDirection() == 1) {
                if (rightTimeItem == null || rightTimeItem.getStartTime() >= rightTime) {
                    continue;
                }

                Context context = seekPresenter.getContext();
                Resources resources = context.getResources();
                int threshold = resources.getDimensionPixelSize(R.dimen.lazydimen_150);
                int distance = timeRulerView.timeLengthToPixels(Math.abs(rightTimeItem.getStartTime() - timeMillSec));

                if(distance >= threshold) {
                    continue;
                }

                if(newTimeMillSec > rightTimeItem.getStartTime() || newTimeMillSec == -1) {
                    newTimeMillSec = rightTimeItem.getStartTime();
                }
            } else if (directionInfo.getDirection() == 2) {
                if (rightTimeItem == null || rightTimeItem.getStartTime() >= rightTime) {
                    continue;
                }

                Context context = seekPresenter.getContext();
                Resources resources = context.getResources();
                int threshold = resources.getDimensionPixelSize(R.dimen.lazydimen_100);
                int distance = timeRulerView.timeLengthToPixels(Math.abs(rightTimeItem.getStartTime() - timeMillSec));

                if (distance >= threshold) {
                    continue;
                }

                if(newTimeMillSec > rightTimeItem.getStartTime() || newTimeMillSec == -1) {
                    newTimeMillSec = rightTimeItem.getStartTime();
                }
            }
        }
        return newTimeMillSec;
    }
}
