package com.zennetra.picamera.home.tabmessage;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.StateChangeListener;
import com.zennetra.picamera.message.model.MessageRecord;

/**
 * The messages tab's list over its MessageDataSource. Mode 0: a tap opens the message, the last
 * row asks for the next page. Mode 1 (edit): a tap checks or unchecks the row.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private final MessageDataSource dataSource = new MessageDataSource();
    private int mode = 0;
    private ItemClickListener itemClickListener;
    private StateChangeListener stateChangeListener;

    public MessageAdapter() {
        dataSource.setChangeObserver(this::notifyDataSetChanged);
    }

    public MessageDataSource getDataSource() {
        return dataSource;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageItemView view = new MessageItemView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_202)));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final MessageRecord record = dataSource.getRecord(position);
        holder.view.bindData(record, mode, dataSource.isChecked(record));
        holder.view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (mode == 1) {
                boolean checked = !dataSource.isChecked(record);
                dataSource.setChecked(record, checked);
                notifyItemChanged(pos);
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChanged(mode, checked);
                }
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick((ViewGroup) v.getParent(), v, pos);
            }
        });
        holder.view.setOnRightClickListener(v -> dataSource.deleteRecord(record));
        if (position == dataSource.getCount() - 1) {
            dataSource.loadMore();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MessageItemView view;

        ViewHolder(MessageItemView view) {
            super(view);
            this.view = view;
        }
    }
}
