/*
 * Supplies camera search results to a RecyclerView. Each row is a SearchItemView built in code and
 * bound with its CameraInfo plus the current keyword. Row clicks and help-view clicks are
 * forwarded to an optional ItemClickListener. The list and the keyword are always swapped together
 * through setData, which redraws every row.
 */
package com.zennetra.picamera.home.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.SearchItemView;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
    /**
     * May be null; getItemCount then reports zero, which is why the constructor can be given null.
     */
    private List<CameraInfo> items;
    private ItemClickListener listener;
    private String keyword;

    public SearchAdapter(List<CameraInfo> data) {
        setData(data, null);
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SearchItemView itemView = new SearchItemView(parent.getContext());
        // Match-parent width and wrap-content height are set here because the row view is created
        // without a parent to supply layout params.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        return new SearchViewHolder(itemView);
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        final CameraInfo item = items.get(position);
        ((SearchItemView) holder.itemView).bind(item, keyword);
        // Listeners are reset on every bind because holders are recycled, and each closure
        // captures the item for this position. The listener field is read only at click time, so
        // it may be set after rows are bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, item);
                }
            }
        });
        if (holder.itemView instanceof SearchItemView) {
            ((SearchItemView) holder.itemView).getHelpView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onHelpClick(view, item);
                    }
                }
            });
        }
    }

    /**
     * Replaces the whole list without any diffing, so every visible row rebinds with the new
     * keyword.
     */
    public void setData(List<CameraInfo> items, String keyword) {
        this.keyword = keyword;
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface ItemClickListener {
        void onItemClick(View view, CameraInfo item);

        void onHelpClick(View view, CameraInfo item);
    }
}
