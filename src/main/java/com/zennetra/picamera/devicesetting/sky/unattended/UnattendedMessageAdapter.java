/*
 * Adapts a list of CallRecord to rows of UnattendedMessageItemView and forwards each row click to
 * the ItemClickListener set by the activity. The list is held as given, and the activity reads it
 * back through getMessages to map a clicked position to its record.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.StateChangeListener;
import com.zennetra.picamera.skyhttp.model.CallRecord;

import java.util.List;

public class UnattendedMessageAdapter extends RecyclerView.Adapter<UnattendedMessageAdapter.ViewHolder> {
    private static final String TAG = "UnattendedMessageAdapter";

    private ItemClickListener clickListener;

    private List<CallRecord> messages;

    public UnattendedMessageAdapter(List<CallRecord> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public List<CallRecord> getMessages() {
        return this.messages;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Positions past the end of the list bind null instead of throwing.
        if (position < messages.size()) {
            CallRecord rec = messages.get(position);

            holder.messageView.bindData(rec);
            holder.messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Uses the holder's position at click time rather than the bound position;
                        // RecyclerView reports -1 for a row no longer in the adapter.
                        clickListener.onItemClick((ViewGroup) v.getParent(), v, holder.getAdapterPosition());
                    }
                }
            });

        } else {
            holder.messageView.bindData(null);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup viewGroup = new UnattendedMessageItemView(parent.getContext());
        // A freshly built item view normally has no layout params, so the fallback gives it full
        // width and a fixed height from a dimension resource.
        ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_202));
        }
        viewGroup.setLayoutParams(lp);
        return new ViewHolder(viewGroup);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private UnattendedMessageItemView messageView;

        ViewHolder(View itemView) {
            super(itemView);
            // Always true for holders made by onCreateViewHolder, which builds only
            // UnattendedMessageItemView rows.
            if (itemView instanceof UnattendedMessageItemView) {
                messageView = (UnattendedMessageItemView) itemView;
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    private StateChangeListener itemRenderer;

    public void setItemRenderer(StateChangeListener itemRenderer) {
        this.itemRenderer = itemRenderer;
    }
}
