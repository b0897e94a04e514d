/*
 * Drives drag-to-reorder and swipe-to-remove for a RecyclerView whose adapter implements
 * DraggableAdapter. ItemTouchHelper asks getMovementFlags for the allowed directions. onMove then
 * swaps entries in the adapter's item list one step at a time, and onSwiped removes one; both
 * notify the adapter and then call notifyDataChanged. When the adapter shows a header view,
 * adapter position 0 is the header, so list indexes are one less than positions and the header is
 * never moved. An optional ItemDragListener hears selection and clear events.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;

import java.util.Collections;
import java.util.List;

public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private static final String TAG = "RecyItemTouchHelperCallback";
    private boolean swipeEnabled; //滑动删除使能标记
    private boolean longPressDragDisabled; //长按拖动禁用标记
    /**
     * Moves and swipes change data only if this adapter also implements DraggableAdapter;
     * otherwise they are just logged.
     */
    private RecyclerView.Adapter adapter;

    private ItemDragListener dragListener;

    /**
     * Gives the callback the live item list, which it reorders in place, and the header view,
     * whose presence shifts indexes by one.
     */
    public interface DraggableAdapter {
        List<com.zennetra.picamera.bean.CameraInfo> getItems();

        void notifyDataChanged();

        View getHeaderView();
    }

    @SuppressWarnings("rawtypes")
    public RecyItemTouchHelperCallback(RecyclerView.Adapter adapter, boolean swipeEnabled, boolean longPressDragDisabled) {
        super();
        this.adapter = adapter;
        this.swipeEnabled = swipeEnabled;
        this.longPressDragDisabled = longPressDragDisabled;

    }

    /**
     * These defaults leave swipe off and long-press drag on.
     */
    @SuppressWarnings("rawtypes")
    public RecyItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        super();
        this.adapter = adapter;
        this.swipeEnabled = false;
        this.longPressDragDisabled = false;
    }

    public interface ItemDragListener {

        public void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState);

        public void onItemCleared(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    }

    public void setDragListener(ItemDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Vibrates for 30 ms when the device has a vibrator, using VibrationEffect on API 26 and up
     * and the older duration call below that.
     */
    public void vibrate(Context mContext) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(vibrationEffect);
            } else {
                vibrator.vibrate(30);
            }
        }
    }

    /**
     * When finished a dragging
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Runs for drags and swipes alike; super restores the item view's default appearance
        // before the listener gets the same view holder.
        super.clearView(recyclerView, viewHolder);

        if (dragListener != null) {
            dragListener.onItemCleared(recyclerView, viewHolder);
        }
    }

    /**
     * set up drag/swipe flags
     *
     * @param recyclerView RecyclerView
     * @param viewHolder   ViewHolder
     * @return makeMovementFlags
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // A grid can drag in all four directions and never swipes. A list drags vertically and may
        // swipe horizontally, which still needs isItemViewSwipeEnabled to return true.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // The flag is stored negated, so passing false leaves long-press drag on.
        return !this.longPressDragDisabled;
    }


    @SuppressWarnings("unchecked")
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        boolean isSwapped = false;
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // With long-press drag disabled, position 0 can never be a drop target, whether or not a
        // header is shown.
        if (longPressDragDisabled && toPosition == 0)
            return isSwapped;

        if (this.adapter instanceof DraggableAdapter) {
            Logger.debug(TAG, "onMoved:fromPosition:" + fromPosition + ", toPosition:" + toPosition);
            DraggableAdapter draggableAdapter = ((DraggableAdapter) this.adapter);
            // A shown header occupies position 0, so any move to or from it is refused.
            if (draggableAdapter.getHeaderView() != null) {
                if (toPosition == 0 || fromPosition == 0) {
                    Logger.debug(TAG, "ignore");
                    return false;
                }
            }
            // Moving down walks the item one slot at a time. Without a header, 0 to 2 swaps
            // indexes 0,1 and then 1,2. With a header, positions are one past indexes, so 1 to 3
            // swaps 0,1 and then 1,2, which leaves the item at index 2.
            if (fromPosition < toPosition) {  // swap from position to target position
                for (int i = fromPosition; i < toPosition; i++) {
                    try {
                        if (draggableAdapter.getHeaderView() == null) {
                            Collections.swap(draggableAdapter.getItems(), i, i + 1);
                        } else {
                            Collections.swap(draggableAdapter.getItems(), i - 1, i);
                        }
                    } catch (Exception e) {
                        // A failed swap is logged and the loop goes on with the next step; the
                        // move is still reported below.
                        Logger.error(TAG, "swap0 error:" + e);
                        e.printStackTrace();
                    }
                }
            } else {
                // Moving up mirrors this: with a header, 3 to 1 swaps indexes 2,1 and then 1,0,
                // which leaves the item at index 0.
                for (int i = fromPosition; i > toPosition; i--) {
                    try {
                        if (draggableAdapter.getHeaderView() == null) {
                            Collections.swap(draggableAdapter.getItems(), i, i - 1);
                        } else {
                            Collections.swap(draggableAdapter.getItems(), i - 1, i - 2);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "swap1 error:" + e);
                        e.printStackTrace();
                    }
                }
            }
            // The adapter is told of the move only after the list holds the new order. Returning
            // true tells ItemTouchHelper the item now sits at the target position.
            this.adapter.notifyItemMoved(fromPosition, toPosition);
            draggableAdapter.notifyDataChanged();
            return true;
        } else {
            Logger.error(TAG, "mAdapter not implement CameraInterface:" + this.adapter);
        }

        return isSwapped;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null viewHolder when an action ends, so listeners must handle
        // null.
        super.onSelectedChanged(viewHolder, actionState);
        if (dragListener != null) {
            dragListener.onItemSelected(viewHolder, actionState);
        }
    }

    /**
     * Swipe action
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Removal maps the adapter position to the list index, minus one when a header is shown.
        // The adapter is notified before the list entry is removed.
        int position = viewHolder.getAdapterPosition();
        // With a header, swiping position 2 removes list index 1.
        if (this.adapter instanceof DraggableAdapter) {
            this.adapter.notifyItemRemoved(position);
            ((DraggableAdapter) this.adapter).getItems().remove(((DraggableAdapter) this.adapter).getHeaderView() != null ? position - 1 : position);
            ((DraggableAdapter) this.adapter).notifyDataChanged();
        } else {
            Logger.error(TAG, "mAdapter not implement CameraInterface：" + this.adapter);
        }

    }


}
