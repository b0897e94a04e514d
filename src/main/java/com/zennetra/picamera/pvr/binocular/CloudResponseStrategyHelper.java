/*
 * Adds cloud loading to the strategy helper. It owns the request helper that fetches time items
 * per date, and a TimeRulerUpdateTask whose item source reads the player's time-item store and the
 * activity's state. Requests use the presenter's record type as the query type. The source reports
 * nothing as loaded and ignores updates while the activity is not started.
 */
package com.zennetra.picamera.pvr.binocular;

import com.zennetra.picamera.base.Disposable2;
import com.zennetra.picamera.base.PvrListView;
import com.zennetra.picamera.pvr.PvrPlayerHelper;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.pvr.TimeRulerUpdateTask;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

public class CloudResponseStrategyHelper<T extends TimeItem> extends ResponseStrategyHelper {
    private TimeRulerUpdateTask timeRulerHelper;
    private VideoTimeItemRequestHelper<T> timeItemHelper;

    private PvrPlayerHelper playerBridge = null;
    private BinocularPVRActivity activity = null;

    // The strategy the pending request's response goes to; null when none is pending.
    private PvrListView currentStrategy = null;

    public PvrListView getCurrentStrategy() {
        return currentStrategy;
    }

    public void setCurrentStrategy(PvrListView currentStrategy) {
        this.currentStrategy = currentStrategy;
    }

    // Pooled strategies go back to their pool; the others are dropped.
    public void recycle(PvrListView strategy) {
        // Calls the strategy's own recycle(); a strategy that is not Disposable2 gets no call at
        // all.
        if (strategy instanceof Disposable2) {
            ((Disposable2) strategy).recycle();
        }
    }

    public VideoTimeItemRequestHelper<T> getTimeItemRequestHelper() {
        return timeItemHelper;
    }

    public TimeRulerUpdateTask getTimeRulerHelper() {
        return timeRulerHelper;
    }

    public void queryTimeItems(String dateText, VideoTimeItemRequestHelper.TimeItemCallback<T> callback) {
        // The record type is read from the presenter at call time, so each request follows its
        // current type.
        timeItemHelper.requestTimeItemList(dateText, presenter.getRecordType(), callback);
    }

    public CloudResponseStrategyHelper(BinocularPVRPresenter presenter, VideoTimeItemRequestHelper<T> timeItemHelper) {
        super(presenter);
        this.timeItemHelper = timeItemHelper;
        this.playerBridge = presenter.getPlayer();
        this.activity = presenter.getActivity();
        // Runs after the player, activity and request helper are assigned, since the source
        // created there reads those fields.
        initTimeRulerHelper();
    }

    protected void initTimeRulerHelper() {
        timeRulerHelper = new TimeRulerUpdateTask(new TimeRulerUpdateTask.TimeItemSource<T>() {
            @Override
            public boolean isLoaded(String dateText) {
                if (!activity.isStartedState()) {
                    return false;
                }
                // While the activity is not started, every date is reported as not loaded.
                return playerBridge.getTimeItemStore().hasDate(dateText);
            }

            @Override
            public List<T> getTimeItems(String dateText) {
                return playerBridge.getTimeItemStore().getItemsForDate(dateText);
            }

            @Override
            public VideoTimeItemRequestHelper<T> getFetcher() {
                return timeItemHelper;
            }

            @Override
            public boolean isAttached() {
                return activity.isStartedState();
            }

            @Override
            public void setTimeItems(String dateText, List<T> items) {
                // The passed items are ignored; only the ruler view is invalidated, and nothing
                // happens while the activity is not started.
                if (!activity.isStartedState()) {
                    return;
                }
                activity.getTimeRulerView().invalidate();
            }

            @Override
            public boolean hasMonthData(String pendingDate) {
                return playerBridge.getTimeItemStore().hasMonth(pendingDate);
            }

            @Override
            public boolean hasDateData(String pendingDate) {
                return playerBridge.getTimeItemStore().hasDataOn(pendingDate);
            }

            @Override
            public PVRTimeRulerView getTimeRulerView() {
                return activity.getTimeRulerView();
            }

            @Override
            public int getPageSize() {
                // The record type is what is returned as the page size.
                return presenter.getRecordType();
            }
        });
    }
}
