/*
 * Adapter for a single-choice list of picture items. Each row shows an image from the item's
 * subtitle, or from its code when the subtitle is null, plus a select icon when the item is
 * checked. A tap clears every item's checked flag, checks the tapped one, reports it to the
 * listener and redraws all rows. clearSelection and selectFirst let the owning
 * PictureSelectorRecyclerView drive the selection.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class   OptionalAdapter<T extends MenuItem> extends RecyclerView.Adapter<OptionalAdapter.OptionalHolder>  {
    private static final String LOG_TAG = "OptionalAdapter";

    /**
     * The constructor copies the given items into this list, so later changes to the caller's list
     * are not seen. getItems returns this list itself, though, and changes made through it need a
     * notify call before they show.
     */
    private List<T> items = new ArrayList<>();
    private int layoutId;
    private PictureSelectorRecyclerView.ItemSelectedListener itemSelectedListener;
    public OptionalAdapter(@LayoutRes int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.items.clear();
        this.items.addAll(items);
    }

    @MainThread
    public void addItem(T info) {
        this.items.add(info);
        this.notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void clearSelection() {
        for (T info : items) {
            info.setChecked(false);
        }

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    /**
     * Returns null and logs for any position outside 0 to size - 1, for example position 3 in a
     * three-item list.
     */
    public T getItemAt(int position) {
        if (this.items == null) {
            Log.w(LOG_TAG, "getItemAt infoList: null. position: " + position);
        } else if (position < 0 || position > items.size() - 1) {
            Log.w(LOG_TAG, "getItemAt invalid position: " + position + ", infoList.size: " + items.size());
        } else {
            return this.items.get(position);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final OptionalHolder holder, int position) {
        final MenuItem info = items.get(position);
        if (info != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                private static final String TAG = "OptionalAdapter";

                @Override
                public void onClick(View v) {
                    // All flags are cleared first, including this item's, so the toggle below
                    // always ends with the tapped item checked and the listener always receives
                    // true.
                    for (MenuItem tmp : items) {
                        tmp.setChecked(false);
                    }

                    info.setChecked(!info.isChecked());
                    if (itemSelectedListener != null) {
                        // position is the one this row was bound with; notifyDataSetChanged below
                        // rebinds every row, so all select icons are redrawn.
                        itemSelectedListener.onItemSelected(position, info.isChecked());
                    }
                    notifyDataSetChanged();
                }
            });

            // 拍照壁纸url为空
            if(info.getSubtitle() == null) {
                Glide.with(holder.pictureView).asDrawable().load(info.getCode()).into(holder.pictureView);
            } else {
                Glide.with(holder.pictureView).asDrawable().load(info.getSubtitle()).into(holder.pictureView);
            }
            // Both branches are needed because holders are recycled; without clearing, a reused
            // row could keep another item's select icon.
            if (info.isChecked()) {
                Glide.with(holder.selectIconView).asDrawable().load(R.drawable.setting_wallpaper_select_icon).into(holder.selectIconView);
            } else {
                holder.selectIconView.setImageDrawable(null);
            }
        }
    }

    @NonNull
    @Override
    public OptionalHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup , false);
        return new OptionalHolder(view);
    }

    /**
     * Checks the first item after clearing all; with an empty list nothing is checked.
     */
    public void selectFirst() {
        this.clearSelection();

        if (this.items != null &&  items.size() > 0) {
            items.get(0).setChecked(true);
        }

        this.notifyItemChanged(0);
    }

    public void setItemSelectedListener(PictureSelectorRecyclerView.ItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    static class OptionalHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private ImageView selectIconView;

        public OptionalHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.view_picture);
            selectIconView = itemView.findViewById(R.id.view_select_icon);
        }
    }
}
