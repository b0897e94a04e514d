/*
 * Each strategy is a PvrListView that remembers what a pending time-item request was for. When
 * setItems receives the result, it passes the result to a different presenter handler.
 * ListStrategy and PlaybackStrategy forward a message record and a seek time, SeekStrategy
 * forwards a seek time, and ReplayStrategy and TextStrategy forward only the items. Seek, list and
 * replay strategies are pooled through StrategyPool, while playback, text and counting strategies
 * are created new. recycleResponseStrategy routes a finished strategy back to its pool, unwrapping
 * a CountingStrategy first.
 */
package com.zennetra.picamera.pvr.binocular;

import android.util.Log;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.base.Disposable2;
import com.zennetra.picamera.base.ListProvider;
import com.zennetra.picamera.base.PvrListView;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.pvr.TimeItem;
import com.zennetra.picamera.utils.RecycleFlag;

import java.util.List;

/**
 * 负责管理所有的Response strategy类，包括对Pools的管理
 */

public class ResponseStrategyHelper {
    private static final String TAG = "ResponseStrategyHelper";
    /**
     * The outer class uses this only in getStrategy and setStrategy.
     */
    private PvrListView strategy = null;
    /**
     * Target of every inner strategy's setItems call.
     */
    protected BinocularPVRPresenter presenter;

    public class ReplayStrategy implements PvrListView, Disposable2 {

        private String dateText;
        private RecycleFlag recycleFlag = new RecycleFlag();

        @Override
        public String getCurrentDate() {
            return dateText;
        }

        @Override
        public void setItems(String dateText, List<? extends TimeItem> items) {
            // The dateText argument is passed on; the stored dateText is only returned by
            // getCurrentDate.
            presenter.handleDayTimeItems(dateText, items);
        }

        @Override
        public void clear() {
            recycleFlag.clear();
        }

        @Override
        public boolean isValid() {
            return recycleFlag.isValid();
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        @Override
        public void recycle() {
            recycleFlag.recycle();
        }

        @Override
        public void reset() {
        }
    }

    public PlaybackStrategy createPlayback() {
        return new PlaybackStrategy();
    }

    /**
     * Not Disposable2, so recycleResponseStrategy only logs it and puts it in no pool.
     */
    public class PlaybackStrategy implements PvrListView {
        private String dateText;
        private MessageRecord messageInfo;
        private long seekTime;

        @Override
        public String getCurrentDate() {
            return dateText;
        }

        @Override
        public void setItems(String dateText, List<? extends TimeItem> items) {
            presenter.handleTimeItemListResultWithTail(dateText, items, messageInfo, seekTime);
        }

        public void setArguments(String dateText, MessageRecord item, long seekTime) {
            this.dateText = dateText;
            this.seekTime = seekTime;
            this.messageInfo = item;
        }

        @Override
        public void reset() {
            this.dateText = null;
            this.seekTime = 0;
            this.messageInfo = null;
        }
    }

    public StrategyPool<ReplayStrategy> replayStrategyPool = null;

    public class ListStrategy implements PvrListView, Disposable2 {

        private String dateText;
        private MessageRecord messageRecord;
        private long seekTime;
        private RecycleFlag recycleFlag = new RecycleFlag();

        @Override
        public String getCurrentDate() {
            return dateText;
        }

        @Override
        public void setItems(String dateText, List<? extends TimeItem> items) {
            presenter.handleTimeItemListResult(dateText, items, this.messageRecord, this.seekTime);
        }

        @Override
        public void clear() {
            recycleFlag.clear();
        }

        @Override
        public boolean isValid() {
            return recycleFlag.isValid();
        }

        public void setArguments(String dateText, MessageRecord messageRecord, long seekTime) {
            this.dateText = dateText;
            this.messageRecord = messageRecord;
            this.seekTime = seekTime;
        }

        @Override
        public void recycle() {
            recycleFlag.recycle();
        }

        @Override
        public void reset() {
            this.dateText = null;
            this.messageRecord = null;
            this.seekTime = 0;
        }
    }

    /**
     * Creates a new ListStrategy when listStrategyPool has none idle.
     */
    private ListProvider<ListStrategy> listStrategyFactory = new ListProvider<ListStrategy>() {

        @Override
        public ListStrategy getHolder() {
            return new ListStrategy();
        }
    };

    public StrategyPool<ListStrategy> listStrategyPool = null;

    public class SeekStrategy implements PvrListView, Disposable2 {

        private String dateText;
        private long seekTime;
        private RecycleFlag recycleFlag = new RecycleFlag();

        @Override
        public String getCurrentDate() {
            return dateText;
        }

        @Override
        public void setItems(String dateText, List<? extends TimeItem> items) {

            presenter.handleTimeItemsAtTime(dateText, items, seekTime);
        }

        @Override
        public void clear() {
            recycleFlag.clear();
        }

        @Override
        public boolean isValid() {
            return recycleFlag.isValid();
        }

        public void setArguments(String dateText, long seekTime) {
            this.dateText = dateText;
            this.seekTime = seekTime;
        }

        @Override
        public void recycle() {
            recycleFlag.recycle();
        }

        @Override
        public void reset() {
            this.dateText = null;
            // Seek resets its time to -1, while the list and playback strategies reset theirs to
            // 0.
            this.seekTime = -1;
        }
    }

    public StrategyPool<SeekStrategy> seekStrategyPool = null;

    public CountingStrategy createCountingStrategy() {
        return new CountingStrategy();
    }

    /**
     * Wraps another strategy and keeps a counter that setStrategy and reset set to zero. Every
     * PvrListView and Disposable2 call is forwarded to the wrapped strategy, so setStrategy must
     * come before getCurrentDate or setItems, which would otherwise throw NullPointerException.
     */
    public class CountingStrategy implements PvrListView, Disposable2 {

        private PvrListView strategy = null;
        private int count = 0;

        @Override
        public String getCurrentDate() {
            return strategy.getCurrentDate();
        }

        @Override
        public void setItems(String dateText, List<? extends TimeItem> items) {
            strategy.setItems(dateText, items);
        }

        @Override
        public void clear() {
            if (strategy instanceof Disposable2) {
                ((Disposable2) strategy).clear();
            }
        }

        @Override
        public boolean isValid() {
            if (strategy instanceof Disposable2) {
                return ((Disposable2) strategy).isValid();
            }
            // If the wrapped strategy is not Disposable2, the wrapper reports false.
            return false;
        }

        public PvrListView getStrategy() {
            return strategy;
        }

        public int getCount() {
            return this.count;
        }

        public void setStrategy(PvrListView strategy) {
            this.strategy = strategy;
            this.count = 0;
        }

        public void increment() {
            this.count += 1;
        }

        @Override
        public void recycle() {
            if (strategy instanceof Disposable2) {
                ((Disposable2) strategy).recycle();
            }
        }

        @Override
        public void reset() {
            this.strategy = null;
            this.count = 0;
        }
    }

    public ListProvider<SeekStrategy> seekStrategyFactory = new ListProvider<SeekStrategy>() {

        @Override
        public SeekStrategy getHolder() {
            return new SeekStrategy();
        }
    };

    public ResponseStrategyHelper(BinocularPVRPresenter presenter) {
        // Field initializers, including the factories declared later in the class, run before this
        // body, so each pool gets a non-null factory. Each pool keeps up to 3 idle strategies.
        seekStrategyPool = new StrategyPool<SeekStrategy>(3, seekStrategyFactory);
        listStrategyPool = new StrategyPool<ListStrategy>(3, listStrategyFactory);
        replayStrategyPool = new StrategyPool<ReplayStrategy>(3, replayStrategyFactory);
        this.presenter = presenter;
    }

    public class TextStrategy implements PvrListView {

        private String text;

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String getCurrentDate() {
            return text;
        }

        @Override
        public void setItems(String dateText, List<? extends TimeItem> items) {
            // The text returned by getCurrentDate plays no part in the delivery.
            presenter.handleRecentTimeItems(dateText, items);
        }

        @Override
        public void reset() {
            this.text = null;
        }
    }

    public TextStrategy createTextStrategy() {
        return new TextStrategy();
    }

    public ListProvider<ReplayStrategy> replayStrategyFactory = new ListProvider<ReplayStrategy>() {

        @Override
        public ReplayStrategy getHolder() {
            return new ReplayStrategy();
        }
    };


    /**
     * Only Disposable2 strategies whose isValid() is false are released; anything else is logged
     * and left out of the pools.
     */
    public void recycleResponseStrategy(PvrListView strategy) {
        if (!(strategy instanceof Disposable2)) {
            Logger.log(TAG, "recycleResponseStrategy strategy is not recyclable. strategy: "+
                    (strategy==null?"null":strategy.getClass().getName()));
            return;
        }
        if (((Disposable2)strategy).isValid()) {
            Log.e(TAG, "recycleResponseStrategy failed. isRecycled: true, strategy: "+strategy.getClass().getName());
            return;
        }

        // The pool is chosen by runtime type; the release calls reset and recycle on the strategy
        // before it enters the pool.
        if(strategy instanceof SeekStrategy) {
            SeekStrategy item = (SeekStrategy)strategy;
            seekStrategyPool.release(item);
        } else if (strategy instanceof ReplayStrategy) {
            ReplayStrategy item = (ReplayStrategy) strategy;
            replayStrategyPool.release(item);
        } else if (strategy instanceof ListStrategy) {
            ListStrategy item = (ListStrategy)strategy;
            listStrategyPool.release(item);
        } else if (strategy instanceof CountingStrategy) {
            // The wrapper itself is not pooled, only what it wraps. For example, a
            // CountingStrategy around a SeekStrategy whose isValid() is false passes the check
            // above, because isValid is forwarded, and the recursive call puts the SeekStrategy
            // into seekStrategyPool.
            recycleResponseStrategy(((CountingStrategy)strategy).getStrategy());
        }
    }

    public PvrListView getStrategy() {
        return strategy;
    }

    public void setStrategy(PvrListView strategy) {
        this.strategy = strategy;
    }
}
