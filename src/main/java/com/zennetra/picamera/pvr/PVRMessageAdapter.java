/*
 * Shows the messages of one day in a RecyclerView, one fixed-height PVRMessageItemView per
 * MessageRecord taken from the DayMessageInfo the caller sets. The adapter itself is the click
 * listener of every row and turns a click into an adapter position for the ItemClickListener,
 * while hasMore tells a caller whether the day's list has not yet reached its end.
 */
package com.zennetra.picamera.pvr;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.message.model.MessageRecord;
import com.zennetra.picamera.pvr.view.PVRMessageItemView;

public class PVRMessageAdapter extends RecyclerView.Adapter<PVRMessageAdapter.LocalViewHolder> implements View.OnClickListener {
    private static final String TAG = "PVRMessageAdapter";

    /**
     * messageItemView stays null for a view of another type; onCreateViewHolder only ever passes a
     * PVRMessageItemView, so binding can use it directly.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        private PVRMessageItemView messageItemView;
        public LocalViewHolder(View itemView) {
            super(itemView);
            if(itemView instanceof PVRMessageItemView) {
                messageItemView = (PVRMessageItemView) itemView;
            }
        }
    }

    private ItemClickListener itemClickListener = null;
    private DayMessageList.DayMessageInfo dayMessageInfo = null;

    /**
     * Needs dayMessageInfo to be set and position to be in range; each element is cast to
     * MessageRecord.
     */
    public MessageRecord getMessageAt(int position) {
        return (MessageRecord) dayMessageInfo.getMessages().get(position);
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows until setDayMessageInfo has been called, so nothing is bound before data
        // arrives.
        return null == dayMessageInfo ? 0 : dayMessageInfo.getMessages().size();
    }

    public DayMessageList.DayMessageInfo getDayMessageInfo() {
        return dayMessageInfo;
    }

    public boolean hasMore() {
        if(null == dayMessageInfo) {
            Log.w(TAG, "hasMore() dayMessageInfo: " + dayMessageInfo);
            return false;
        }

        return !dayMessageInfo.isEnd();

    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
        MessageRecord messageRecord = (MessageRecord) dayMessageInfo.getMessages().get(position);
        holder.messageItemView.bindMessage(messageRecord);
    }

    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row height comes from a dimension resource and width matches the parent, so every row
        // has the same size.
        int measureHeight = parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_198);
        PVRMessageItemView itemView = new PVRMessageItemView(parent.getContext());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, measureHeight);
        itemView.setLayoutParams(layoutParams);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
        return new LocalViewHolder(itemView);
    }

    public void setDayMessageInfo(@NonNull DayMessageList.DayMessageInfo dayMessageInfo) {
        // Only stores the reference; no notify method is called here, so the caller must refresh
        // the view after changing data.
        this.dayMessageInfo = dayMessageInfo;
    }

    @Override
    public void onClick(View v) {
        if(null != itemClickListener) {
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
            // A position below 0 means the row has no adapter position at that moment, such as
            // while it is being removed, so the click is dropped.
            if(null == viewHolder || viewHolder.getAdapterPosition() < 0) {
                return;
            }

            itemClickListener.onItemClick(recyclerView, v, viewHolder.getAdapterPosition());
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
