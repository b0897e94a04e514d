/*
 * Shows a vertical list of the session's cameras, leaving out those marked hidden, where each row
 * carries its own video player. Playback starts only for rows that are at least half on screen.
 * startVisibleVideos runs once right after the first layout, and later through refreshTask, which
 * is posted to the handler 500 ms after resume, after scrolling stops and after a drag ends; each
 * new post cancels any pending one. Pausing stops the players of the visible rows, and destroying
 * releases those of bound rows. Dragging a row reorders the list and saves the new order through
 * DeviceStore, and the screen is kept on from onStart to onStop.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.CameraListPlayAdapter;
import com.zennetra.picamera.utils.DeviceStore;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraListPlayActivity extends BaseActivity implements MessageHandler.HandlerCallback {

    /**
     * Delay before refreshTask runs. Every scheduling site removes the pending task first, so a
     * burst of events, such as several idle states or a resume right after a drop, leads to a
     * single start pass 500 ms after the last event.
     */
    private static final int PLAY_STATE_DELAY_MS = 500;

    /**
     * Messages are ignored; the handler is used only to post and cancel refreshTask.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    MessageHandler handler = new MessageHandler(this);

    private RecyclerView recyclerView;

    private CameraListPlayAdapter adapter;

    @Override
    protected void initUI() {
        // The list view found here is used by every other method, so initUI has to run before any
        // of them.
        recyclerView = findViewById(R.id.layout_vertical_view);
        setupRecyclerView();
    }

    /**
     * Builds the list in this order: vertical layout, row spacing, the adapter, drag-to-reorder,
     * and the scroll and first-layout listeners that trigger playback. The adapter starts empty,
     * and showDeviceList relies on it having been created here.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewSpacesItemDecoration spaceItemDecoration = new RecyclerViewSpacesItemDecoration("bottom_decoration", getResources().getDimensionPixelOffset(R.dimen.lazydimen_20));
        recyclerView.addItemDecoration(spaceItemDecoration);
        adapter = new CameraListPlayAdapter();
        recyclerView.setAdapter(adapter);

        RecyItemTouchHelperCallback callBack = new RecyItemTouchHelperCallback(adapter);
        //设置拖拽监听
        callBack.setDragListener(new RecyItemTouchHelperCallback.ItemDragListener() {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder holder, int pos) {
                // The row at position 0 is picked up without the raised elevation and vibration
                // that the other rows get.
                if (pos != 0) {
                    // Raising the row lets it cast a shadow over its neighbours while it is
                    // dragged; onItemCleared sets it back to 0.
                    holder.itemView.setTranslationZ(50);
                    callBack.vibrate(holder.itemView.getContext());
                }
            }

            @Override
            public void onItemCleared(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                holder.itemView.setTranslationZ(0);
                // Saves the order after the drop by reading the items from the adapter of the list
                // passed in, which is the CameraListPlayAdapter set above.
                DeviceStore.getInstance().saveItems(((CameraListPlayAdapter)recyclerView.getAdapter()).getItems());

                // Rows may now sit at new positions, so playback for whatever is visible is re-run
                // after the delay.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, PLAY_STATE_DELAY_MS);
            }
        });
        ItemTouchHelper touchHelper = new ItemTouchHelper(callBack);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Logger.d(TAG, "onScrollStateChanged， newState：" + newState);
                // Only the idle state schedules a start, so nothing starts while the list is
                // dragging or settling. Each new idle state resets the 500 ms wait.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, PLAY_STATE_DELAY_MS);
                }
            }
        });

        // This listener runs once. It removes itself on the first layout pass and starts videos at
        // once, because rows only have sizes and positions after layout; later starts come from
        // refreshTask.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.d(TAG, "onGlobalLayout");
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startVisibleVideos();
            }
        });

    }

    /**
     * Asks for a holder at every adapter position, but only rows that currently have a bound
     * holder return one. Players are therefore released only for those rows; the other positions
     * yield null and are skipped.
     */
    private void releaseHolders() {
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null && (viewHolder instanceof CameraListPlayAdapter.CameraListViewHolder)) {
                ((CameraListPlayAdapter.CameraListViewHolder) viewHolder).releasePlayer();
            }
        }
    }

    /**
     * A null list is logged and leaves the adapter's current rows as they are; otherwise the
     * adapter receives the whole list.
     */
    private void showDeviceList(List<CameraInfo> deviceList) {
        Logger.h(TAG, "showDeviceListView: size:" + (deviceList != null ? deviceList.size() : -1));
        if (deviceList == null) {
            Logger.h(TAG, "showDeviceListView: should not be null, check please.");
            return;
        }
        adapter.updateList(deviceList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list_play);

        List<CameraInfo> deviceList = App.getInstance().getSessionHolder().getCameras();
        // Filtering a copy keeps the session's own camera list unchanged.
        List<CameraInfo> list = new ArrayList<>(deviceList);
        Iterator<CameraInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            CameraInfo camera = iterator.next();
            // Null entries pass through; only non-null cameras flagged as hidden are removed.
            if (camera != null && camera.isHidden()) {
                iterator.remove();
            }
        }
        showDeviceList(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Players of bound rows are released when the activity is destroyed, whereas onPause only
        // stops them.
        releaseHolders();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resuming restarts playback of the visible rows after the delay, which mirrors onPause,
        // where they are stopped at once.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, PLAY_STATE_DELAY_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();

        pauseVisibleVideos();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.a(TAG, "onStart()");

        // The screen stays on only while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.a(TAG, "onStop");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cancels a pending start so that no player starts once the activity is no longer visible.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Launches the activity with a plain intent and no extras; the camera list is read from the
     * session in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CameraListPlayActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts the player of each bound row in the visible range whose on-screen part is at least
     * half its height. For example, a 400 px row with 200 px showing starts (200 × 2 = 400 ≥ 400),
     * but with 199 px showing it does not (398 < 400). Rows outside the range are left as they
     * are.
     */
    private void startVisibleVideos() {
        Logger.d(TAG, "changePlayState, getScrollState:" + recyclerView.getScrollState());
        RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();
        if (recyclerViewLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewLayoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            Logger.d(TAG, "first:" + first + ", last:" + last);

            // The layout manager reports NO_POSITION when nothing is visible. Clamping turns that
            // into 0 for first, so an empty list is caught by the test on last.
            first = Math.max(0, first);
            if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION || last < first) {
                Logger.d(TAG, "invalid visible, after correct, first:" + first + ", last:" + last);
                return;
            }
            Rect rect = new Rect();
            for (int i = first; i <= last; i++) {
                int position = i;
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && (viewHolder instanceof CameraListPlayAdapter.CameraListViewHolder)) {
                    // Returns false when no part of the row is on screen. Otherwise rect is filled
                    // with the visible part in screen coordinates, overwriting the previous row's
                    // values.
                    boolean visible = viewHolder.itemView.getGlobalVisibleRect(rect);
                    Logger.d(TAG, "index：" + position + ", height:" + rect.height() + " , getHeight:" + viewHolder.itemView.getHeight() + ", cover:" + visible);
                    if (visible && (rect.height() * 2 >= viewHolder.itemView.getHeight())) { // at least half visible
                        ((CameraListPlayAdapter.CameraListViewHolder) viewHolder).startPlayer();
                    }
                }
            }

        }
    }

    /**
     * Stops the player of every bound row in the visible range, however little of the row shows;
     * rows outside the range are left as they are.
     */
    private void pauseVisibleVideos() {
        Logger.d(TAG, "changePlayState, getScrollState:" + recyclerView.getScrollState());
        RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();
        if (recyclerViewLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewLayoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            Logger.d(TAG, "first:" + first + ", last:" + last);

            // Same clamp and range check as in startVisibleVideos.
            first = Math.max(0, first);
            if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION || last < first) {
                Logger.d(TAG, "invalid visible, after correct, first:" + first + ", last:" + last);
                return;
            }
            for (int i = first; i <= last; i++) {
                int position = i;
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && (viewHolder instanceof CameraListPlayAdapter.CameraListViewHolder)) {
                    ((CameraListPlayAdapter.CameraListViewHolder) viewHolder).stopPlayer();
                }
            }
        }
    }

    /**
     * A single runnable instance, so removeCallbacks can cancel the pending post by identity
     * before each new postDelayed.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            startVisibleVideos();
        }
    };

}
