/*
 * Turns the end of a touch seek on the time ruler into a playback seek for one or more presenters.
 * applySeekTime checks each presenter's state and the ruler times held in the base class's state,
 * then calls seekToTime. seekToTime seeks at once when a recording segment covers the time or
 * starts close enough to its right. Otherwise it stores a pending date and seek, which the
 * presenter completes once that day's data is ready. applySeek performs the actual seek with one
 * retry and then resumes playback.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.SeekDirection;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.analytics.Analytics;
import com.zennetra.picamera.report.PVRReporter;
import com.zennetra.picamera.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class TouchSeekTimeHelper extends BaseTouchSeekTimeHelper {

    private static final String TAG8 = "PVRTouchSeekTimeHelper";

    /**
     * Holds each presenter once, in insertion order; every seek step iterates it.
     */
    protected final List<SeekPresenter> presenters = new ArrayList<SeekPresenter>();

    public interface SeekPresenter extends BaseTouchSeekTimeHelper.TimeRulerHost {

        long getStartTime(String dateText);

        long getTimeByDate(String dateText);

        long getZoomStartTime();

        Context getContext();

        String formatTime(long time);

        String formatDate(long time);

        void attachRuler(@NonNull PVRTimeRulerView rulerView);

        boolean isResumed();

        boolean seekTo(long seekTime);

        void setPendingDate(String dateText);

        void prepareSeek();

        void finishSeek();

        boolean isPlaying();

        void setCurrentDate(String dateText);

        void setPendingSeek(long seek);

        void updateRulerTime(long timeMillSec);

        <T extends TimeItem> T getSelectedItem();

        <T extends TimeItem> List<T> getTimeItems();

        boolean hasTimeItems(String dateText);

        boolean hasDataForDate(String dateText);

        boolean isDateCached(String dateText);

        void stopRecord();

        void resetRecordState();

        void loadDate(String dateText);

        void startPlayback();

        void restoreState();

        void onSeekNotReady();
    }

    public TouchSeekTimeHelper(SeekPresenter presenter) {
        super(presenter);
        addPresenter(presenter);
    }

    /**
     * Only the first element is handed to the base class, so the list must not be empty.
     */
    public TouchSeekTimeHelper(List<SeekPresenter> presenterList) {
        super(presenterList.get(0));
        for (int i = 0; i < presenterList.size(); ++i) {
            addPresenter(presenterList.get(i));
        }
    }

    /**
     * Picks the reporter by the type of the presenter's context; any other context only logs an
     * error.
     */
    private void reportSeek(SeekPresenter presenter) {
        Context context = presenter.getContext();
        if (context instanceof PVRActivity) {
            PVRReporter.reportSeekTo(context);
        } else if (context instanceof CloudVideoActivity) {
            Analytics.reportSeekTo(context);
        } else {
            Logger.error(TAG8, "report seek to event. not match activity: " + context.getClass().getSimpleName());
        }
    }

    @Override
    protected void applySeekTime(long timeMillSec, SeekDirection directionInfo) {
        Logger.debug(TAG8, "timeMillSec: " + timeMillSec + ", " + "directionInfo: " + directionInfo);

        // A presenter that is not resumed ends the whole loop with return, and the break
        // statements below also end it. Later presenters are reached only when seekToTime ran for
        // the earlier ones.
        for (SeekPresenter presenter : presenters) {
            if (!presenter.isResumed()) {
                Log.w(TAG8, "onSeekFinish presenter is not resume yet.");
                return;
            }
            presenter.stopRecord();
            presenter.resetRecordState();

            long zoomStartUTCTime = state.getSeekStartRulerTime();
            TimeRulerView rulerView = presenter.getTimeRulerView();
            // After a zoom, the ruler goes back to the presenter's zoom start time, or to the
            // state's seek start time when the presenter reports -1, and no seek is made.
            if (state.isZoomFinished()) {
                long zoomStartTime = presenter.getZoomStartTime();
                rulerView.setCurrentTimeMillSec(-1L == zoomStartTime ? state.getSeekStartRulerTime() : zoomStartTime);
                presenter.updateRulerTime(rulerView.getCurrentTimeMillSec());
                return;
            }
            // A zero start or target time is treated as invalid: the ruler is set to the target
            // and the loop ends without seeking.
            if (0 == zoomStartUTCTime || 0 == timeMillSec) {
                Log.w(TAG8, "onSeekFinish failed. invalid time. zoomStartUTCTime: "
                        + zoomStartUTCTime + ", timeMillSec: " + timeMillSec);
                rulerView.setCurrentTimeMillSec(timeMillSec);
                presenter.updateRulerTime(timeMillSec);
                break;
            }
            // Ending where the drag started is not a seek; while playing, the ruler returns to the
            // presenter's zoom start time instead.
            if (zoomStartUTCTime == timeMillSec) {
                Log.w(TAG8, "onSeekFinish failed. zoomStartUTCTime == timeMillSec");
                if (presenter.isPlaying()) {
                    timeMillSec = presenter.getZoomStartTime();
                }
                rulerView.setCurrentTimeMillSec(timeMillSec);
                presenter.updateRulerTime(timeMillSec);
                break;
            }
            seekToTime(timeMillSec, directionInfo, presenter);
        }
    }

    /**
     * Uses equals, so adding the same presenter twice keeps a single entry.
     */
    public void addPresenter(SeekPresenter presenter) {
        if (!presenters.contains(presenter)) {
            presenters.add(presenter);
        }
    }

    public void clearPresenters() {
        presenters.clear();
    }

    /**
     * 执行seek，失败时刷新刻度后重试一次。
     *
     * @param seekTime 需要seek的时间
     * @param updateTimeRuler 是否先更新刻度
     */
    protected void applySeek(long seekTime, boolean updateTimeRuler, SeekPresenter presenter) {
        boolean done;
        PVRTimeRulerView timeRulerView = presenter.getTimeRulerView();

        // Moving and reattaching the ruler before the first seekTo happens only when the caller
        // asks; the retry path below always does it.
        if (updateTimeRuler) {
            timeRulerView.setCurrentTimeMillSec(seekTime);
            presenter.attachRuler(timeRulerView);
        }
        done = presenter.seekTo(seekTime);
        if (!done) {
            Logger.warn(TAG8, "seekTo return false, update limitation time and retry");
            timeRulerView.setCurrentTimeMillSec(seekTime);
            presenter.attachRuler(timeRulerView);
            done = presenter.seekTo(seekTime);
        }

        // finishSeek runs whether or not a seekTo succeeded; playback is resumed, or
        // onSeekNotReady called, only on success.
        presenter.finishSeek();
        if (done) {
            if (presenter.isPlaying()) {
                presenter.startPlayback();
            } else {
                presenter.onSeekNotReady();
            }
        }
    }

    /*
     * 时间在已有的录像分段中时直接seek，否则先准备数据再seek
     * @return 直接seek到的时间。-1表示没有直接seek
     */
    public long seekToTime(long seekTime, final SeekDirection directionInfo, final SeekPresenter presenter) {
        Logger.debug(TAG8, "seekTo seekTime: " + seekTime + ", directionInfo: " + directionInfo);

        // Every call reports a seek event, including calls that end with a deferred seek.
        reportSeek(presenter);

        final String dateText = presenter.formatDate(seekTime);
        String monthText = DateUtils2.getMonthText(dateText);
        // 选中新的日期，当前日期就变了
        presenter.setCurrentDate(dateText);

        final TimeItem timeItem = presenter.getSelectedItem();

        if (null != timeItem) {
            // Fast path: when the selected segment already covers the time, the ruler is left
            // where it is.
            if (timeItem.contains(seekTime)) {
                // 选中的录像分段包含该时间，不用更新刻度
                applySeek(seekTime, false, presenter);
                return seekTime;
            }
        }

        PVRTimeRulerView timeRulerView = presenter.getTimeRulerView();
        final List<TimeItem> timeItemList = presenter.getTimeItems();
        // Searches the whole list for a covering segment; a hit seeks and moves the ruler.
        if (null != TimeItem.findContaining(timeItemList, seekTime)) {
            // 该时间有录像，直接seek
            applySeek(seekTime, true, presenter);
            return seekTime;
        } else {
            // 打印录像列表日志
            for (int i = 0; i < timeItemList.size(); ++i) {
                Logger.debug(TAG8, "timeItemList[" + i + "] --> " + timeItemList.get(i));
            }

            long viewLeftTime = timeRulerView.getLeftTime();
            long viewRightTime = timeRulerView.getRightTime();
            TimeItem leftTimeItem = TimeItem.findLeft(timeItemList, seekTime);
            TimeItem rightTimeItem = TimeItem.findRight(timeItemList, seekTime);
            Logger.debug(TAG8, "viewLeftTime: " + viewLeftTime +
                    ", viewRightTime: " + viewRightTime + ", leftTimeItem: " + leftTimeItem +
                    ", rightTimeItem: " + rightTimeItem);

            // Snapping applies only when the next segment to the right starts before the ruler's
            // visible right edge. The gap to it is converted to pixels and compared with a
            // dimension. For example, a gap drawn as 80 px against a 120 px threshold snaps the
            // seek to that segment's start and returns that start instead of the requested time.
            if ((directionInfo.getDirection() == 1
                    && null != rightTimeItem && rightTimeItem.getStartTime() < viewRightTime)) {
                // 右侧录像分段在刻度上离选中时间足够近时，吸附到该分段的开始
                int closeSpace = presenter.getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_150);
                long timeSpace = Math.abs(rightTimeItem.getStartTime() - seekTime);
                int distance = timeRulerView.timeLengthToPixels(timeSpace);
                if (distance < closeSpace) {
                    seekTime = rightTimeItem.getStartTime();
                    applySeek(seekTime, true, presenter);
                    return seekTime;
                }
            }

            // Direction 2 uses the lazydimen_100 threshold instead of lazydimen_150; other
            // directions never snap.
            if ((directionInfo.getDirection() == 2)
                    && null != rightTimeItem && rightTimeItem.getStartTime() < viewRightTime) {
                // 同上，使用较小的吸附距离
                int closeSpace = presenter.getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_100);
                long timeSpace = Math.abs(rightTimeItem.getStartTime() - seekTime);
                int distance = timeRulerView.timeLengthToPixels(timeSpace);
                if (distance < closeSpace) {
                    seekTime = rightTimeItem.getStartTime();
                    applySeek(seekTime, true, presenter);
                    return seekTime;
                }
            }

            // From here the seek is deferred: the date becomes pending and the presenter prepares
            // before any data check.
            presenter.setPendingDate(dateText);
            presenter.prepareSeek();
            // Note that hasDataForDate is given the month text here, not the date.
            if (presenter.hasDataForDate(monthText)) {
                // 数据已解析到内存
                if (presenter.hasTimeItems(dateText) && !presenter.isDateCached(dateText)) {
                    // 该天有录像
                    presenter.attachRuler(timeRulerView);
                } else {
                    // 该天无录像，恢复状态
                    presenter.restoreState();
                    // This branch stores no pending seek, so after restoring state the seek is
                    // dropped.
                    return -1;
                }
            } else {
                // The ruler is attached before loadDate requests the month.
                presenter.attachRuler(timeRulerView);
                // 先挂上刻度，再请求该月数据
                presenter.loadDate(monthText);
            }

            // Both remaining paths store the target so the presenter can complete the seek later;
            // -1 tells the caller that no seek happened yet.
            presenter.setPendingSeek(seekTime);
            return -1;
        }
    }
}
